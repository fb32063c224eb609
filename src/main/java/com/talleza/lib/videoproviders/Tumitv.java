package com.talleza.lib.videoproviders;

import com.talleza.lib.util.Network;
import com.talleza.lib.util.Utilities;

public class Tumitv {
	
	public static String parseUrl(String video_id){
		String final_url = "";
		try{
			String html = Network.convertStreamToString(Network.Get("http://tumi.tv/embed-" + video_id + "-640x362.html"));
			final_url = "http" + html.split("file: \"http")[1].split("\"")[0].trim();
			Utilities.log("Tumitv url " + final_url);
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return final_url;
	}
	
}
