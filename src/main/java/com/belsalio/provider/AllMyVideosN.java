/*
 * Resolves a video id or page address to a direct media link by downloading the embed page and
 * cutting the link out of its markup.
 */
package com.belsalio.provider;

import com.talleza.lib.util.Network;

import java.io.InputStream;

public class AllMyVideosN {
	
	public static String parseUrl(String video_id){
		String link="";
		String url="";
		try{
			if(video_id != null && !video_id.contains("html"))
				url = String.format("http://allmyvideos.net/embed-%s.html", video_id);
			else url = video_id;
			
			InputStream inputVideo=Network.Get(url);
			String strVideo = Network.convertStreamToString(inputVideo);
			// Takes the "file" value after the "playlist" marker; a missing marker throws and
			// leaves the empty default.
			link = strVideo.split("\"playlist\"")[1].split("\"file\" : \"")[1].split("\",")[0];
			
		}catch(Exception e){}
		return  link;

	}
}
