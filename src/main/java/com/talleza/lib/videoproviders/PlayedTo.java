/*
 * Resolves a played.to id by fetching the video page, copying its hidden fname and hash values
 * into a form together with fixed op, id and imhuman fields, and posting it back. The stream URL
 * is then cut from the player setup in the POST response. Any failed step is caught and leaves "".
 */
package com.talleza.lib.videoproviders;

import com.talleza.lib.util.Network;
import com.talleza.lib.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PlayedTo {
	
	public static String parseUrl(String video_id){
		String final_url = "";
		try{
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
	        nameValuePairs.add(new BasicNameValuePair("op", "download1"));
	        nameValuePairs.add(new BasicNameValuePair("usr_login", ""));
	        nameValuePairs.add(new BasicNameValuePair("id", video_id + ""));
	        nameValuePairs.add(new BasicNameValuePair("referer", ""));
	        nameValuePairs.add(new BasicNameValuePair("imhuman", "Continue to Video"));
	        String html = Network.convertStreamToString(Network.Get("http://played.to/" + video_id));
	        Utilities.log("html " + html);
	        //fname and hash -> post
	        String fname = html.split("name=\"fname\" value=\"")[1].split("\">")[0];
	        // Same cut as fname: the text between name="hash" value=" and the next "> is kept
	        // untrimmed.
	        String hash = html.split("name=\"hash\" value=\"")[1].split("\">")[0];
	        nameValuePairs.add(new BasicNameValuePair("fname", fname + ""));
	        nameValuePairs.add(new BasicNameValuePair("hash", hash + ""));
	        Utilities.log("PlayedTo fname " + fname);
	        Utilities.log("PlayedTo hash " + hash);
	        // The POST goes to the same page URL, and its body replaces the first page's HTML.
	        html = Network.Post("http://played.to/" + video_id, nameValuePairs, "","", true);
	        
	        final_url = html.split("\"flvplayer\"")[1].split("file:")[1].split("image")[0].replace("\"", "").replace(",", "").trim();
	        
	        Utilities.log("PlayedTo " + final_url);
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return final_url;
	}
	
}
