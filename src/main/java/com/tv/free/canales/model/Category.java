/*
 * Holds one category as Gson parses it and as Categories reads it from the table; each field stays
 * "" or 0 when the reply omits it.
 */
package com.tv.free.canales.model;

import com.google.gson.annotations.SerializedName;

public class Category {

	@SerializedName("name")
	public String name = "";

	@SerializedName("hidden")
	public int hidden = 0;

	@SerializedName("xxx")
	public int xxx = 0;

	@SerializedName("icon")
	public String icon = "";

	@SerializedName("message")
	public String message = "";

	@SerializedName("msg_bg_color")
	public String msg_bg_color = "";

	@SerializedName("msg_text_color")
	public String msg_text_color = "";
}
