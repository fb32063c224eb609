/*
 * Gson model pairing a published app version string with its APK download URL; both default to
 * empty.
 */
package com.tv.free.canales.model;

import com.google.gson.annotations.SerializedName;

public class Version {

	@SerializedName("app_version")
	public String app_version = "";

	@SerializedName("apk_url")
	public String apk_url = "";
}
