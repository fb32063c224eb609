/*
 * Gson model holding the list under the "searches" key.
 */
package com.talleza.lib.videoproviders.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Searches {
	@SerializedName("searches")
	public List<String> searches = new ArrayList<String>();
}
