/*
 * Gson model holding the uid, vtag and host fields of a JSON reply.
 */
package com.talleza.lib.videoproviders.model;

import com.google.gson.annotations.SerializedName;

public class VkJson {
	
	@SerializedName("uid")
	public String uid = "";
	
	@SerializedName("vtag")
	public String vtag = "";
	
	@SerializedName("host")
	public String host = "";

}
