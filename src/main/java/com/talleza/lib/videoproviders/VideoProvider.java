/*
 * Maps the short platform code stored in MovieLink.platform to a file extension or MIME type, a
 * host name, the resolver that produces a playable URL, and whether several qualities are offered.
 * Each method is an if/else chain of equals calls on the platform, so a null platform throws. Only
 * getMovieUrl catches that throw. Unknown codes give "", null or false depending on the method.
 */
package com.talleza.lib.videoproviders;

import com.belsalio.provider.Nowvideosx;

import java.util.HashMap;

public class VideoProvider {
	
	public static String VK = "vk";
	public static String YOUTUBE = "yt";
	public static String NOWVIDEO = "nv";
	public static String PUTLOCKER = "pl";
	public static String MOEVIDEO = "mv";
	public static String ALLMYVIDEOS = "amv";
	public static String PLAYEDTO = "ply";
	public static String STREAMCLOUD = "sc";
	public static final String VIDSPOT = "vds";
	public static final String TUMI = "tumi";
	public static final String VIDEOMEGA = "vdmg";
	public static final String SOCKSHARE = "sockshare";
		
	/**
	 * Returns the extension, or the MIME type when mimetype is true. For example, "nv" gives
	 * ".flv" or "video/x-flv", and an unknown code gives "" either way.
	 */
	public static String getPlatformVideoData(MovieLink mMovieLink, boolean mimetype){
		String data = "";
		String mime = "";
		if(mMovieLink.platform.equals(VK)){
			data = ".mp4";
			mime = "video/mp4";
		}else if(mMovieLink.platform.equals(YOUTUBE)){
			data = ".mp4";
			mime = "video/mp4";
		}else if(mMovieLink.platform.equals(NOWVIDEO)){
			data = ".flv";
			mime = "video/x-flv";
		}else if(mMovieLink.platform.equals(PUTLOCKER)){
			data = ".mp4";
			mime = "video/mp4";
		}else if(mMovieLink.platform.equals(MOEVIDEO)){
			data = ".flv";
			mime = "video/x-flv";
		}else if(mMovieLink.platform.equals(ALLMYVIDEOS)){
			data = ".mp4";
			mime = "video/mp4";
		}else if(mMovieLink.platform.equals(PLAYEDTO)){
			data = ".mp4";
			mime = "video/mp4";
		}else if(mMovieLink.platform.equals(STREAMCLOUD)){
			data = ".mp4";
			mime = "video/mp4";
		}else if(mMovieLink.platform.equals(VIDSPOT)){
			data = ".mp4";
			mime = "video/mp4";
		}else if(mMovieLink.platform.equals(TUMI)){
			data = ".mp4";
			mime = "video/mp4";
		}else if(mMovieLink.platform.equals(VIDEOMEGA)){
			data = ".mp4";
			mime = "video/mp4";
		}else if(mMovieLink.platform.equals(SOCKSHARE)){
			data = ".mp4";
			mime = "video/mp4";
		}
		
		if(mimetype){
			data = mime;
		}
		
		return data;
	}
	
	/**
	 * Returns the host name for a code, or "" when the code matches none.
	 */
	public static String getPlatformName(MovieLink mMovieLink){
		String server = "";
		if(mMovieLink.platform.equals(VK)){
			server = "vk.com";
		}else if(mMovieLink.platform.equals(YOUTUBE)){
			server = "youtube.com";
		}else if(mMovieLink.platform.equals(NOWVIDEO)){
			server = "nowvideo.eu";
		}else if(mMovieLink.platform.equals(PUTLOCKER)){
			server = "putlocker.com";
		}else if(mMovieLink.platform.equals(MOEVIDEO)){
			server = "moevideo.net";
		}else if(mMovieLink.platform.equals(ALLMYVIDEOS)){
			server = "allmyvideos.net";
		}else if(mMovieLink.platform.equals(PLAYEDTO)){
			server = "played.to";
		}else if(mMovieLink.platform.equals(STREAMCLOUD)){
			server = "streamcloud.eu";
		}else if(mMovieLink.platform.equals(VIDSPOT)){
			server = "vidspot.net";
		}else if(mMovieLink.platform.equals(TUMI)){
			server = "tumi.tv";
		}else if(mMovieLink.platform.equals(VIDEOMEGA)){
			server = "videomega.tv";
		}else if(mMovieLink.platform.equals(SOCKSHARE)){
			server = "sockshare.com";
		}
		
		return server;
	}
	
	/**
	 * Calls the resolver for the platform with the stored url as its id. The putlocker code is
	 * resolved by FireDrive and the nowvideo code by Nowvideosx. Exceptions, including a null
	 * platform, are swallowed and leave "".
	 */
	public static String getMovieUrl(MovieLink mMovieLink){
		String url = "";
		try{
			if(mMovieLink.platform.equals(VK)){
				url = Vk.parseUrl(mMovieLink.url);
			}else if(mMovieLink.platform.equals(VIDSPOT)){
				url = Vidspot.parseUrl(mMovieLink.url);
			}else if(mMovieLink.platform.equals(VIDEOMEGA)){
				url = VideoMega.parseUrl(mMovieLink.url);
			}else if(mMovieLink.platform.equals(TUMI)){
				url = Tumitv.parseUrl(mMovieLink.url);
			}else if(mMovieLink.platform.equals(YOUTUBE)){
				url = Youtube.parseUrl(mMovieLink.url);
			}else if(mMovieLink.platform.equals(NOWVIDEO)){
				url = Nowvideosx.parseUrl(mMovieLink.url);
			}else if(mMovieLink.platform.equals(PUTLOCKER)){
				url = FireDrive.parseUrl(mMovieLink.url);
			}else if(mMovieLink.platform.equals(MOEVIDEO)){
				url = Moevideo.parseUrl(mMovieLink.url);
			}else if(mMovieLink.platform.equals(ALLMYVIDEOS)){
				url = AllMyVideos.parseUrl(mMovieLink.url);
			}else if(mMovieLink.platform.equals(PLAYEDTO)){
				url = PlayedTo.parseUrl(mMovieLink.url);
			}else if(mMovieLink.platform.equals(STREAMCLOUD)){
				url = Streamcloud.parseUrl(mMovieLink.url);
			}else if(mMovieLink.platform.equals(SOCKSHARE)){
				url = Sockshare.parseUrl(mMovieLink.url);
			}
		}catch (Exception e){}
		
		return url;
	}
	
	/**
	 * Only vk, vidspot and allmyvideos are handled. Every other code returns null, not an empty
	 * map, and nothing here catches exceptions.
	 */
	public static HashMap<String,String> getMultipleQualityUrls(MovieLink mMovieLink){
		HashMap<String,String> urls = null;
		if(mMovieLink.platform.equals(VK)){
			urls = Vk.parseUrlMultiple(mMovieLink.url);
		}else if(mMovieLink.platform.equals(VIDSPOT)){
			urls = Vidspot.parseUrlMultiple(mMovieLink.url);
		}else if(mMovieLink.platform.equals(ALLMYVIDEOS)){
			urls = AllMyVideos.parseUrlMultiple(mMovieLink.url);
		}
		return urls;
	}
	
	/**
	 * True only for vk, vidspot and allmyvideos, the same three platforms getMultipleQualityUrls
	 * handles. The other branches set the same false as the default.
	 */
	public static Boolean canHaveMultipleSizesOfVideo(MovieLink mMovieLink){
		Boolean val = false;
		if(mMovieLink.platform.equals(VK)){
			val = true;
		}else if(mMovieLink.platform.equals(VIDSPOT)){
			val = true;
		}else if(mMovieLink.platform.equals(VIDEOMEGA)){
			val = false;
		}else if(mMovieLink.platform.equals(TUMI)){
			val = false;
		}else if(mMovieLink.platform.equals(YOUTUBE)){
			val = false;
		}else if(mMovieLink.platform.equals(NOWVIDEO)){
			val = false;
		}else if(mMovieLink.platform.equals(PUTLOCKER)){
			val = false;
		}else if(mMovieLink.platform.equals(MOEVIDEO)){
			val = false;
		}else if(mMovieLink.platform.equals(ALLMYVIDEOS)){
			val = true;
		}else if(mMovieLink.platform.equals(PLAYEDTO)){
			val = false;
		}else if(mMovieLink.platform.equals(STREAMCLOUD)){
			val = false;
		}else if(mMovieLink.platform.equals(SOCKSHARE)){
			val = false;
		}
		return val;
	}
}
