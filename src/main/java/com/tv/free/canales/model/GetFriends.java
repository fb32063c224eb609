/*
 * Gson wrapper for a "friends" array of User entries.
 */
package com.tv.free.canales.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetFriends {

	@SerializedName("friends")
	public ArrayList<User> friends = new ArrayList<User>();
}
