/*
 * Resolves a streamcloud id by reading fname from the video page and building a form with it,
 * fixed op, referer, empty hash and imhuman values. After an 11-second pause it posts the form to
 * the same URL and cuts the file: value out of the flashplayer setup. Errors are logged with their
 * message and leave "".
 */
package com.talleza.lib.videoproviders;

import com.talleza.lib.util.Network;
import com.talleza.lib.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Streamcloud {
	
	
	public static String parseUrl(String video_id){
		String url = "";
		try{
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
	        
	        nameValuePairs.add(new BasicNameValuePair("op", "download1"));
	        nameValuePairs.add(new BasicNameValuePair("usr_login", ""));
	        nameValuePairs.add(new BasicNameValuePair("id", video_id));
	        
	        String fname = Network.convertStreamToString(Network.Get("http://streamcloud.eu/" + video_id)).split("name=\"fname\" value=\"")[1].split("\">")[0];
	        nameValuePairs.add(new BasicNameValuePair("fname", fname + ""));
	        // A fixed referer string is sent in the form, whatever the id.
	        String referer = "http://www.cinemp.com/search?q=duro+de+matar";
	        nameValuePairs.add(new BasicNameValuePair("referer", referer + ""));
	        nameValuePairs.add(new BasicNameValuePair("hash", ""));
	        nameValuePairs.add(new BasicNameValuePair("imhuman", "Watch video now"));

	      Utilities.log("streamcloud " + fname);
	      
	      // Blocks the calling thread for 11 seconds between the page fetch and the post, so this
	      // must run off any thread that must stay responsive.
	      Thread.sleep(11000);
	      
	      String html = Network.Post("http://streamcloud.eu/" + video_id, nameValuePairs, "", "", true);
	      // Only logs; if the marker is absent, the split below throws and the catch returns "".
	      if(html.contains("flashplayer")){
	    	  Utilities.log("streamcloud flashplayer");
	      }
	      url = html.split("flashplayer")[1].split("file:")[1].split("image")[0].replace("\"", "").replace(",", "").trim();
	      Utilities.log("streamcloud " + url);
		}catch (Exception e) {
			Utilities.log("streamcloud error" + e.getMessage());
			e.printStackTrace();
		}
		return url;
	}
}
