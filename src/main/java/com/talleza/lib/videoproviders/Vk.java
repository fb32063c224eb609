/*
 * Builds direct MP4 addresses for a video page. It splits the page's HTML at "var vars =" and "var
 * fixed_player_size", parses the object between them into VkJson, and joins host, "u" plus uid,
 * "/videos/" and vtag. getPath returns that base, parseUrl the first reachable quality, and
 * parseUrlMultiple all reachable ones; exists is a standalone HEAD probe. Only getPath and exists
 * catch failures; the two parse methods let a fetch or parse failure reach the caller.
 */
package com.talleza.lib.videoproviders;

import com.google.gson.Gson;
import com.talleza.lib.util.Network;
import com.talleza.lib.util.Utilities;
import com.talleza.lib.videoproviders.json.VkJson;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class Vk {
	
	public static String getPath(String url){
		String path = "";
		try{
			String[] obtainvkurl = Network.convertStreamToString(Network.Get(url)).split("var vars =");
			String json = obtainvkurl[1].split("var fixed_player_size")[0].trim();
			Gson gSon = new Gson();
			VkJson mVkJson = gSon.fromJson(json, VkJson.class);
			// For host "h/", uid "7" and vtag "ab" this gives "h/u7/videos/ab". Any failure leaves
			// the empty string.
			path = mVkJson.host + "u" + mVkJson.uid + "/videos/" + mVkJson.vtag;
		}catch(Exception e){
			
		}
		return path;
	}
	
	public static String parseUrl(String url){
		String[] obtainvkurl = Network.convertStreamToString(Network.Get(url)).split("var vars =");
		String json = obtainvkurl[1].split("var fixed_player_size")[0].trim();
		
		
		Gson gSon = new Gson();
		VkJson mVkJson = gSon.fromJson(json, VkJson.class);
		String url720 = mVkJson.host + "u" + mVkJson.uid + "/videos/" + mVkJson.vtag + ".720.mp4";
		String url480 = mVkJson.host + "u" + mVkJson.uid + "/videos/" + mVkJson.vtag + ".480.mp4";
		String url360 = mVkJson.host + "u" + mVkJson.uid + "/videos/" + mVkJson.vtag + ".360.mp4";
		String url240 = mVkJson.host + "u" + mVkJson.uid + "/videos/" + mVkJson.vtag + ".240.mp4";
		
		String Url = "";
		
		// Checks run from the lowest quality upward, so the smallest reachable file is returned.
		// An empty string means none of the four passed checkUrl.
		if(Network.checkUrl(url240)){
			Utilities.log("ValidUrl url240");
			Url = url240;	
		}else if(Network.checkUrl(url360)){
			Utilities.log("ValidUrl url360");
			Url = url360;	
		}else if(Network.checkUrl(url480)){
			Utilities.log("ValidUrl url480");
			Url = url480;	
		}else if(Network.checkUrl(url720)){
			Utilities.log("ValidUrl 720");
			Url = url720;	
		}
		
		return Url;
	}
	
	public static HashMap<String,String> parseUrlMultiple(String url){
		HashMap<String,String> Urls = new HashMap<String,String>();
		String[] obtainvkurl = Network.convertStreamToString(Network.Get(url)).split("var vars =");
		String json = obtainvkurl[1].split("var fixed_player_size")[0].trim();
		
		
		Gson gSon = new Gson();
		VkJson mVkJson = gSon.fromJson(json, VkJson.class);
		String url720 = mVkJson.host + "u" + mVkJson.uid + "/videos/" + mVkJson.vtag + ".720.mp4";
		String url480 = mVkJson.host + "u" + mVkJson.uid + "/videos/" + mVkJson.vtag + ".480.mp4";
		String url360 = mVkJson.host + "u" + mVkJson.uid + "/videos/" + mVkJson.vtag + ".360.mp4";
		String url240 = mVkJson.host + "u" + mVkJson.uid + "/videos/" + mVkJson.vtag + ".240.mp4";
		
		// Each quality is probed on its own, so the map holds from zero to four entries, keyed
		// "720p" down to "240p".
		if(Network.checkUrl(url720)){
			Utilities.log("ValidUrl 720");
			Urls.put("720p", url720);
		}
		if(Network.checkUrl(url480)){
			Utilities.log("ValidUrl url480");
			Urls.put("480p", url480);
		}
		if(Network.checkUrl(url360)){
			Utilities.log("ValidUrl url360");
			Urls.put("360p", url360);
		}
		if(Network.checkUrl(url240)){
			Utilities.log("ValidUrl url240");
			Urls.put("240p", url240);
		}
		
		return Urls;
	}
	
	public static boolean exists(String URLName){
        try {
            // setFollowRedirects is static and changes the default for every HttpURLConnection
            // created afterwards in the process, so a redirect answer counts as missing here.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con = 
               (HttpURLConnection) new URL(URLName).openConnection();
            con.setRequestMethod("HEAD");
            // Only status 200 counts; any other code or an exception gives false.
            return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        }
        catch (Exception e) {
           return false;
        }
    }
	
}
