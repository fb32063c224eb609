/*
 * Gson wrapper for an "avatars" array of strings, empty when the array is absent.
 */
package com.tv.free.canales.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetAvatars {

	@SerializedName("avatars")
	public ArrayList<String> avatars = new ArrayList<String>();
}
