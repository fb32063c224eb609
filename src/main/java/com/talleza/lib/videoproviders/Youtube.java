/*
 * Turns a video id into a single stream URL by fetching the public video info endpoint and reading
 * its url_encoded_fmt_stream_map field, a comma-separated list of URL-encoded streams. The first
 * stream tagged with itag 17, 22, 37 or 18 is split into parameters and rebuilt as its url
 * followed by the remaining parameters.
 */
package com.talleza.lib.videoproviders;

import android.net.Uri;

import com.talleza.lib.util.Network;
import com.talleza.lib.util.Utilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Youtube {
	
	public static String parseUrl(String video_id){
		String final_url = "";
		HashMap<String,String> url_hash = new  HashMap<String,String>();
		String video_info = Network.convertStreamToString(Network.Get("http://www.youtube.com/get_video_info?&video_id=" + video_id));
		try{
			// Element 0 is the field's value, which ends at the next raw '&'. A missing field
			// throws and yields the empty string.
			String[] url_encoded_fmt_stream_map = video_info.split("url_encoded_fmt_stream_map=")[1].split("&");
			// Take the first stream with one of the supported itags
			for(String field_video : Uri.decode(url_encoded_fmt_stream_map[0]).split(",")){
				if(Uri.decode(field_video).contains("itag=17") || Uri.decode(field_video).contains("itag=22") || Uri.decode(field_video).contains("itag=37") || Uri.decode(field_video).contains("itag=18") ){
					for(String field_video_param : Uri.decode(field_video).split("&") ){
						String[] keyValue = field_video_param.split("=");
						// The key is the text before the first '='; the value is the parameter
						// with "key=" removed, decoded again.
						url_hash.put(keyValue[0], Uri.decode(field_video_param.replace(keyValue[0] + "=","")));
					}
					final_url = url_hash.get("url") + "&";
					url_hash.remove("fallback_host");
					url_hash.remove("type");
					url_hash.remove("url");
					url_hash.remove("quality");
					Iterator<Map.Entry<String, String>> it = url_hash.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, String> pairs = it.next();
				        // sig is renamed to signature. Every appended pair ends with '&', so the
				        // result keeps a trailing '&'.
				        if(pairs.getKey().equals("sig")){
				        	final_url += "signature=" + pairs.getValue() + "&";
						}else{
							final_url += pairs.getKey() + "=" + pairs.getValue() + "&";
						}
				        Utilities.log("ParseUrl " + pairs.getKey() + "=" + pairs.getValue());
				        it.remove(); // avoids a ConcurrentModificationException
				    }
					return final_url;					
				}
			}
			// When no stream matches, the whole decoded field is returned instead.
			final_url = Uri.decode(url_encoded_fmt_stream_map[0]);
		}catch(Exception ex){
			final_url = "";
		}
		return final_url;
	}
	

}
