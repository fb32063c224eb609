/*
 * Maps the short platform code carried by a MovieLink to a file extension or MIME type, a display
 * host name, and the parser that resolves its playable address. All three methods compare
 * link.platform against the same eight codes in the same order, and an unknown code falls through
 * every branch to an empty string. A null platform throws NullPointerException from the first
 * equals call in the first two methods, while getMovieUrl catches it and returns an empty string.
 */
package com.belsalio.provider;

import com.talleza.lib.videoproviders.Moevideo;
import com.talleza.lib.videoproviders.MovieLink;
import com.talleza.lib.videoproviders.PlayedTo;
import com.talleza.lib.videoproviders.Putlocker;
import com.talleza.lib.videoproviders.Streamcloud;
import com.talleza.lib.videoproviders.Vk;
import com.talleza.lib.videoproviders.Youtube;

public class VideoProviders {
	/**
	 * Platform codes matched against MovieLink.platform by the three methods below; adding a
	 * platform means adding a branch to each of them.
	 */
	public static String VK="vk";
	public static String YOUTUBE="yt";
	public static String NOWVIDEO="nv";
	public static String PUTLOCKER="pl";
	public static String MOEVIDEO="mv";
	public static String ALLMYVIDEOS="amv";
	public static String PLAYEDTO="ply";
	public static String STREAMCLOUD="sc";
	
	/**
	 * Returns the MIME type when mime is true, otherwise the extension; e.g. code "nv" gives
	 * "video/x-flv" or ".flv", and an unmatched code gives "" either way.
	 */
	public static String getPlatformVideoData(MovieLink link, boolean mime){
		String extension = "";
		String mimetype = "";
		if(link.platform.equals(VideoProviders.VK)){
			extension = ".mp4";
			mimetype = "video/mp4";
		}else if(link.platform.equals(VideoProviders.YOUTUBE)){
			extension = ".mp4";
			mimetype = "video/mp4";
		}else if(link.platform.equals(VideoProviders.NOWVIDEO)){
			extension = ".flv";
			mimetype = "video/x-flv";
		}else if(link.platform.equals(VideoProviders.PUTLOCKER)){
			extension = ".flv";
			mimetype = "video/x-flv";
		}else if(link.platform.equals(VideoProviders.MOEVIDEO)){
			extension = ".flv";
			mimetype = "video/x-flv";
		}else if(link.platform.equals(VideoProviders.ALLMYVIDEOS)){
			extension = ".mp4";
			mimetype = "video/mp4";
		}else if(link.platform.equals(VideoProviders.PLAYEDTO)){
			extension = ".mp4";
			mimetype = "video/mp4";
		}else if(link.platform.equals(VideoProviders.STREAMCLOUD)){
			extension = ".mp4";
			mimetype = "video/mp4";
		}
		// Reusing mimetype as the return slot lets one branch table serve both answers.
		if(!mime)
			mimetype = extension;
		
		return mimetype;
	}
	
	/**
	 * Returns the host name shown for the link's platform, or an empty string for an unknown code.
	 */
	public static String getPlatformName(MovieLink link){
		String platform = "";
		if(link.platform.equals(VideoProviders.VK)){
			platform = "vk.com";
		}else if(link.platform.equals(VideoProviders.YOUTUBE)){
			platform = "youtube.com";
		}else if(link.platform.equals(VideoProviders.NOWVIDEO)){
			platform = "nowvideo.eu";
		}else if(link.platform.equals(VideoProviders.PUTLOCKER)){
			platform = "putlocker.com";
		}else if(link.platform.equals(VideoProviders.MOEVIDEO)){
			platform = "moevideo.net";
		}else if(link.platform.equals(VideoProviders.ALLMYVIDEOS)){
			platform = "allmyvideos.net";
		}else if(link.platform.equals(VideoProviders.PLAYEDTO)){
			platform =  "played.to";
		}else if(link.platform.equals(VideoProviders.STREAMCLOUD)){
			platform = "streamcloud.eu";
		}
		return platform;
	}
	
	/**
	 * Delegates to the platform's parser with link.url; any exception from a parser or from the
	 * dispatch leaves the empty default, so callers must treat "" as failure.
	 */
	public static String getMovieUrl(MovieLink link){
		String videourl = "";
		try {
			if(link.platform.equals(VideoProviders.VK)){
				videourl = Vk.parseUrl(link.url);
			}else if(link.platform.equals(VideoProviders.YOUTUBE)){
				videourl = Youtube.parseUrl(link.url);
			}else if(link.platform.equals(VideoProviders.NOWVIDEO)){
				videourl = Nowvideosx.parseUrl(link.url);
			}else if(link.platform.equals(VideoProviders.PUTLOCKER)){
				videourl = Putlocker.parseUrl(link.url);
			}else if(link.platform.equals(VideoProviders.MOEVIDEO)){
				videourl = Moevideo.parseUrl(link.url);
			}else if(link.platform.equals(VideoProviders.ALLMYVIDEOS)){
				videourl = AllMyVideosN.parseUrl(link.url);
			}else if(link.platform.equals(VideoProviders.PLAYEDTO)){
				videourl = PlayedTo.parseUrl(link.url);
			}else if(link.platform.equals(VideoProviders.STREAMCLOUD)){
				videourl = Streamcloud.parseUrl(link.url);
			}
		}catch(Exception e){}
		return videourl;
	}
}
