/*
 * Gson model for the three player values joined into a video file address.
 */
package com.talleza.lib.videoproviders.json;

import com.google.gson.annotations.SerializedName;

public class VkJson {
	@SerializedName("uid")
	public String uid = "";
	
	@SerializedName("vtag")
	public String vtag = "";
	
	@SerializedName("host")
	public String host = "";
}
