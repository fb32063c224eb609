/*
 * Fetches the cdn page for a ref id, URL-decodes the string passed to
 * document.write(unescape(...)), reads the file: value from the decoded player code and appends
 * &start=0; failures return "".
 */
package com.talleza.lib.videoproviders;

import com.talleza.lib.util.Network;
import com.talleza.lib.util.Utilities;

import java.net.URLDecoder;

public class VideoMega {
	
	public static String parseUrl(String video_id){
		String final_url = "";
		try{
			String html = Network.convertStreamToString(Network.Get("http://videomega.tv/cdn.php?ref=" + video_id));
			String encodeUrl = html.split("document.write\\(unescape\\(\"")[1].split("\"\\)\\);")[0];
			Utilities.log("ENCODED " + encodeUrl);
			// URLDecoder turns %XX sequences into characters and also turns + into a space.
			String decoded = URLDecoder.decode(encodeUrl,"UTF-8");
			final_url = decoded.split("file: \"")[1].split("\" ,flashplayer")[0].trim();
			final_url += "&start=0";
			Utilities.log("VideoMega url " + final_url);
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return final_url;
	}
	
}
