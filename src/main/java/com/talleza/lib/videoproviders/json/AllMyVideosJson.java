/*
 * Gson model for the player configuration: a playlist of entries, each with sources carrying a
 * file URL and a label. Absent keys keep the empty defaults.
 */
package com.talleza.lib.videoproviders.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllMyVideosJson {
	@SerializedName("playlist")
	public List<Playlist> playlist = new ArrayList<Playlist>();
	
	public static class Playlist{
		@SerializedName("sources")
		public List<Sources> sources = new ArrayList<Sources>();
	}
	
	public static class Sources{
		@SerializedName("file")
		public String file = "";
		
		@SerializedName("label")
		public String label = "";
	}
}
