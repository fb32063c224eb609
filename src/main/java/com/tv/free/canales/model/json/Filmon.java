/*
 * Gson model of a Filmon channel response, reduced to one RTMP URL built from the first
 * low-quality stream and the channel id.
 */
package com.tv.free.canales.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Filmon {

	public static String URL_MODEL = "__HOST__/live/?id=__ID__/__VID__.low.stream";

	@SerializedName("data")
	public Data data = new Data();

	public static class Data {
		@SerializedName("id")
		public String id = "";

		@SerializedName("streams")
		public List<Stream> streams = new ArrayList<Stream>();
	}

	public static class Stream {
		@SerializedName("url")
		public String url = "";

		@SerializedName("quality")
		public String quality = "";
	}

	public String getUrl() {
		Stream currentStream = null;
		for (Stream s : data.streams) {
			if (s.quality.equals("low")) {
				currentStream = s;
				break;
			}
		}

		try {
			if (currentStream != null) {
				String[] tmp = currentStream.url
						.split("\\/live\\/");

				String url = URL_MODEL;
				url = url.replace("__HOST__", tmp[0].replace("http", "rtmp"));
				url = url.replace("__VID__", data.id);
				url = url.replace("__ID__", tmp[1].split("id=")[1].trim());
				return url;
			}
		} catch (Exception e) {
		}

		// Reached when no stream has quality "low", or when the URL lacks "/live/" or "id=" and
		// the indexing throws.
		return "";
	}
}
