/*
 * Gson model for the home screen feed: a list of titled sections, each holding its movies.
 */
package com.talleza.lib.videoproviders.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Home {
	@SerializedName("home")
	public ArrayList<HomeItem> homeItems = new ArrayList<HomeItem>();
	
	public static class HomeItem{
		@SerializedName("title")
		public String title = "";
		
		@SerializedName("movies")
		public List<Movie> movies = new ArrayList<Movie>();
	}
}
