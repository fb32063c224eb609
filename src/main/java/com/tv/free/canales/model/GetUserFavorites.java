/*
 * Gson wrapper for a "favorites" array of strings, empty by default.
 */
package com.tv.free.canales.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetUserFavorites {

	@SerializedName("favorites")
	public ArrayList<String> favorites = new ArrayList<String>();
}
