/*
 * Resolves an allmyvideos video id to playable stream URLs by scraping the host's page.
 * getAllMyVideosJson fetches the page, reads the hidden fname field, posts it back with the other
 * form fields, then cuts the argument of the jwConfig(...) call out of the response and parses it
 * with Gson. parseUrl and parseUrlMultiple both read only the first playlist entry. The single
 * version takes that entry's last source, and the multiple version maps every source label to its
 * file. Failures are caught and printed, so callers get "" or an empty map instead of an
 * exception.
 */
package com.talleza.lib.videoproviders;

import com.google.gson.Gson;
import com.talleza.lib.util.Network;
import com.talleza.lib.util.Utilities;
import com.talleza.lib.videoproviders.json.AllMyVideosJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AllMyVideos {
	
	/**
	 * Returns null if any fetch, split or parse step fails. A missing marker makes a split return
	 * one element, so the [1] index throws and lands in the catch.
	 */
	private static AllMyVideosJson getAllMyVideosJson(String video_id){
		AllMyVideosJson mAllMyVideosJson = null;
		try{
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
	        nameValuePairs.add(new BasicNameValuePair("op", "download1"));
	        nameValuePairs.add(new BasicNameValuePair("usr_login", "usr_login"));
	        nameValuePairs.add(new BasicNameValuePair("id", video_id));
	        nameValuePairs.add(new BasicNameValuePair("referer", ""));
	        nameValuePairs.add(new BasicNameValuePair("method_free", "1"));
	        // Takes the text between name="fname" value=" and the next "> in the GET response,
	        // e.g. name="fname" value="clip.mp4"> gives clip.mp4.
	        String fname = Network.convertStreamToString(Network.Get("http://allmyvideos.net/" + video_id)).split("name=\"fname\" value=\"")[1].split("\">")[0].trim();
	        nameValuePairs.add(new BasicNameValuePair("fname", fname + ""));
	        Utilities.log("Allmyvideos " + fname);
	        // Keeps what follows the first "jwConfig(" up to the first "));", with newlines
	        // removed, and hands that to Gson.
	        String json = Network.Post("http://allmyvideos.net/" + video_id, nameValuePairs, "", "", true).split("jwConfig\\(")[1].split("\\)\\);")[0].replace("\n","").trim();
	        Utilities.log("Allmyvideos json " + json);
	        Gson mGson = new Gson();
	        mAllMyVideosJson = mGson.fromJson(json, AllMyVideosJson.class);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return mAllMyVideosJson;
	}
	
	public static String parseUrl(String video_id){
		String url = "";
		try{
			AllMyVideosJson mAllMyVideosJson = getAllMyVideosJson(video_id);
    		// Uses the last entry of the first playlist item's sources and appends
    		// "&direct=false". A null result from getAllMyVideosJson or an empty list throws,
    		// which is caught and leaves "".
    		url = mAllMyVideosJson.playlist.get(0).sources.get(mAllMyVideosJson.playlist.get(0).sources.size()-1).file + "&direct=false";
		}catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	public static HashMap<String,String>parseUrlMultiple(String video_id){
		HashMap<String,String> urls = new HashMap<String,String>();
		try{
			AllMyVideosJson mAllMyVideosJson = getAllMyVideosJson(video_id);
    		for(AllMyVideosJson.Sources source : mAllMyVideosJson.playlist.get(0).sources){
    			// If two sources share a label, the later one overwrites the earlier one in the
    			// map.
    			urls.put(source.label, source.file + "&direct=false");
    			Utilities.log("Allmyvideos label " + source.label + " file " + source.file);
    		}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return urls;
	}
	
}
