/*
 * Gson model of a CastAlba player config, turned into one RTMP-style connection string.
 */
package com.tv.free.canales.model.json;

import com.google.gson.annotations.SerializedName;

public class CastAlba {
	
	@SerializedName("flashplayer")
	public String flashplayer = "";
	
	@SerializedName("file")
	public String file = "";
	
	@SerializedName("streamer")
	public String streamer = "";
	
	@SerializedName("logo.link")
	public String uri = "";
	
	public String getUrl() {
		String url = streamer + "/" + file;
		url += " app=live pageUrl=" + uri;
		url += " swfUrl=" + flashplayer;
		url += " tcUrl=" + streamer;
		url += " playPath=" + file;
		url += " conn=S:OK live=1 "; 

		return url;
	}

}
