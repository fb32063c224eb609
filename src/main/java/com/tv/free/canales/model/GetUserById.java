/*
 * Gson model for a single-user reply: a nullable user plus that user's activity entries, which
 * default to an empty list.
 */
package com.tv.free.canales.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetUserById {

	/** Stays null when the answer holds no user (ChatActivity checks for it). */
	@SerializedName("user")
	public User user;

	@SerializedName("activity")
	public ArrayList<GetActivity.UserActivity> activity = new ArrayList<GetActivity.UserActivity>();
}
