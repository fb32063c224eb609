/*
 * Gson wrapper for an "activity" array of UserActivity entries, each holding the user_id, parsed,
 * avatar and activity_type strings, which default to "".
 */
package com.tv.free.canales.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetActivity {

	@SerializedName("activity")
	public ArrayList<UserActivity> activity = new ArrayList<UserActivity>();

	/**
	 * GetUserById also uses this type, and UsersActivitiesActivity opens a profile from its
	 * user_id.
	 */
	public static class UserActivity {

		@SerializedName("user_id")
		public String user_id = "";

		@SerializedName("parsed")
		public String parsed = "";

		@SerializedName("avatar")
		public String avatar = "";

		@SerializedName("activity_type")
		public String activity_type = "";
	}
}
