/*
 * Gson model of a user; the strings default to "" and following defaults to false when the reply
 * omits them.
 */
package com.tv.free.canales.model;

import com.google.gson.annotations.SerializedName;

public class User {

	@SerializedName("id")
	public String id = "";

	@SerializedName("name")
	public String name = "";

	@SerializedName("avatar")
	public String avatar = "";

	@SerializedName("gcm")
	public String gcm = "";

	@SerializedName("following")
	public boolean following = false;
}
