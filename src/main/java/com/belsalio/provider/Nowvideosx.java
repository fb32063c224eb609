/*
 * Resolves a video id to a stream address in two requests: the video page supplies a key, then a
 * player API call with the id and key returns a query string whose first field is the link.
 */
package com.belsalio.provider;

import com.talleza.lib.util.Network;
import com.talleza.lib.util.Utilities;

import java.io.InputStream;

public class Nowvideosx {

	
	public static String parseUrl(String fulldata) {		
		try{
			String filekey="";
			String link="";
			String key="";
								
			InputStream input=Network.Get("http://www.nowvideo.eu/video/"+fulldata);
			String str = Network.convertStreamToString(input);
			filekey=str.split("flashvars.filekey=")[1].split(";")[0].trim();
			
			// filekey holds the text assigned to flashvars.filekey; the page is split on that text
			// and the quoted value after its next occurrence becomes the key.
			key=str.split(filekey)[1].split("\";")[0].trim().replace("=\"", "");
			
			
			link= Network.convertStreamToString(Network.Get("http://www.nowvideo.eu/api/player.api.php?file="+fulldata+"&key="+key));
			String[] value=link.split("&");
			Utilities.log("DataUrl " + value[0].replace("url=", "").trim());
			// Strips the "url=" prefix from the first &-separated field; on any failure the stack
			// trace is printed and an empty string is returned.
			return value[0].replace("url=", "").trim();
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";

	}
	

	
}
