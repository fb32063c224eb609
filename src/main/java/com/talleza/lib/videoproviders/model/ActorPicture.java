/*
 * Gson model for a search response: responseData holds a results list, each result carrying one
 * picture url, all defaulting to empty.
 */
package com.talleza.lib.videoproviders.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ActorPicture {
	@SerializedName("responseData")
	public ResponseData responseData = new ResponseData();
	
	public static class ResponseData{
		@SerializedName("results")
		public List<Pic> results = new ArrayList<Pic>();
	}
	
	public static class Pic{
		@SerializedName("url")
		public String url = "";
	}
}
