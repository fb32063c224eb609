/*
 * Posts a single form field r, an array text that names the video id twice, to an API endpoint and
 * cuts the link out of the raw response. There is no try/catch here, so a failed post or a missing
 * marker propagates to the caller.
 */
package com.talleza.lib.videoproviders;

import com.talleza.lib.util.Network;
import com.talleza.lib.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Moevideo {
	
	public static String parseUrl(String video_id){
		List<NameValuePair>  nameValuePairs = new ArrayList<NameValuePair>(1);
        String r = "[\"tVL0gjqo5\",[\"preview/flv_image\",{\"uid\":\"" + video_id + "\"}],[\"preview/flv_link\",{\"uid\":\"" + video_id + "\"}]]";
        nameValuePairs.add(new BasicNameValuePair("r", r + ""));
        String html = Network.Post("http://api.letitbit.net", nameValuePairs, "", "", true);
        String final_url = html.split("link")[1].split("width")[0].replace("\"", "").replaceFirst(":", "").replace(",", "").replace("\\/","/").trim().replace("http//", "http://");
        Utilities.log("Moevideo " + final_url);
        return final_url;
	}
	
}
