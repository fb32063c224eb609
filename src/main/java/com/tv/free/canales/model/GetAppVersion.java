/*
 * Gson model for an app-version reply: one int and three strings, each left at 0 or "" when the
 * reply omits it.
 */
package com.tv.free.canales.model;

import com.google.gson.annotations.SerializedName;

public class GetAppVersion {

	@SerializedName("app_version_ordinal")
	public int app_version_ordinal = 0;

	@SerializedName("app_version_nominal")
	public String app_version_nominal = "";

	@SerializedName("app_version_play")
	public String app_version_play = "";

	@SerializedName("app_version_alternative")
	public String app_version_alternative = "";
}
