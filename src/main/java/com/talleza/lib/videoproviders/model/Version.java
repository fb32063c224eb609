/*
 * Gson model for an app version string and its APK download URL.
 */
package com.talleza.lib.videoproviders.model;

import com.google.gson.annotations.SerializedName;

public class Version {
	
	@SerializedName("app_version")
	public String app_version = "";
	
	
	@SerializedName("apk_url")
	public String apk_url = "";

}
