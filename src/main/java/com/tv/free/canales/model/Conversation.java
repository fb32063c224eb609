/*
 * One conversation entry from the server: the sender, the text and the sender's profile, which
 * defaults to an empty User.
 */
package com.tv.free.canales.model;

import com.google.gson.annotations.SerializedName;

public class Conversation {

	@SerializedName("from_user")
	public String from_user = "";

	@SerializedName("message")
	public String message = "";

	@SerializedName("profile")
	public User profile = new User();
}
