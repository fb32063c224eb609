/*
 * Gson model of a dialog config with title, message, button labels and two links; enabled defaults
 * to false.
 */
package com.tv.free.canales.model;

import com.google.gson.annotations.SerializedName;

public class VPN {

	@SerializedName("title")
	public String title = "";

	@SerializedName("message")
	public String message = "";

	@SerializedName("url")
	public String url = "";

	@SerializedName("video_url")
	public String video_url = "";

	@SerializedName("ok_button")
	public String ok_button = "";

	@SerializedName("cancel_button")
	public String cancel_button = "";

	@SerializedName("enabled")
	public Boolean enabled = false;
}
