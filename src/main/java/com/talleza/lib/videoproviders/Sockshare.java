/*
 * Resolves a sockshare id with the same three-request flow as the putlocker resolver. It posts the
 * form hash back with the free-user confirm value, fetches the get_file.php query found in the
 * response, and reads the media:content url from the result. Any failed step returns "".
 */
package com.talleza.lib.videoproviders;

import com.talleza.lib.util.Network;
import com.talleza.lib.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Sockshare {

	public static String parseUrl(String video_id){
		String final_url = "";
		try{

			String html = Network.convertStreamToString(Network.Get("http://www.sockshare.com/file/" + video_id));

			// The hash is whatever sits between the post form tag and " name="hash">, after the
			// hidden-input prefix is removed.
			String hash = html.split("<form method=\"post\">")[1].split("\" name=\"hash\">")[0].replace("<input type=\"hidden\" value=\"","").trim();
			Utilities.log("PutLocker hash " + hash);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("hash", hash + ""));
	        nameValuePairs.add(new BasicNameValuePair("confirm", "Continue as Free User"));
	        html = Network.Post("http://www.sockshare.com/file/" + video_id, nameValuePairs, "","", true);
	        // Regex split: the ? only makes the preceding p optional, so data keeps the leading
	        // ?query that is appended to get_file.php below.
	        String data = html.split("get_file.php?")[1].split("',")[0];
	        String get_file_url = "http://www.sockshare.com/get_file.php" + data.replace("',", "").trim();
	        Utilities.log("PutLocker get_file " + get_file_url);
	        String getVideoMediaHtml = Network.convertStreamToString(Network.Get(get_file_url));
	        // Cuts the media:content url attribute up to " type=" and decodes &amp; to &.
	        final_url = getVideoMediaHtml.split("<media:content url=\"")[1].split("\" type=\"")[0].trim().replace("&amp;", "&");
	        Utilities.log("Sockshare FinalUrl " + final_url);
		}catch (Exception e){
			e.printStackTrace();
		}

		return final_url;
	}

}
