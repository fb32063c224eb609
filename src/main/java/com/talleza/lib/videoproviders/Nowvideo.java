package com.talleza.lib.videoproviders;

import com.talleza.lib.util.Network;
import com.talleza.lib.util.Utilities;

public class Nowvideo {
	
	public static String parseUrl(String video_id){
		String final_url = "";
		try{
			String filekey = Network.convertStreamToString(Network.Get("http://www.nowvideo.eu/video/" + video_id)).split("flashvars.filekey=\"")[1].split("\";")[0].trim();
			String dataURL = Network.convertStreamToString(Network.Get("http://www.nowvideo.eu/api/player.api.php?file=" + video_id + "&key=" + filekey));
			String[] urlSplit = dataURL.split("&");
			Utilities.log("DataUrl " + urlSplit[0].replace("url=", "").trim());
			final_url = urlSplit[0].replace("url=", "").trim();
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return final_url;
	}
	
}
