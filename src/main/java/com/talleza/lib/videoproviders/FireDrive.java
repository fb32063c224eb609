/*
 * Resolves a file id to a download link by loading its page with Jsoup and reading the href of the
 * links inside the element whose id is download_menu; any failure returns "".
 */
package com.talleza.lib.videoproviders;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FireDrive {
	public static String parseUrl(String video_id) {
		String url = "";
		try {
	        String urlD = "http://www.firedrive.com/file/" + video_id;
			Document doc = Jsoup.connect(urlD).get();
			Element downloadMenu = doc.getElementById("download_menu");
			Elements links = downloadMenu.select("a");
			// Elements.attr returns the value from the first matched link that has the attribute,
			// so with several anchors the first href wins.
			url = links.attr("href");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
}
