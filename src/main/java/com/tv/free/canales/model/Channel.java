/*
 * Describes one channel, filled by Gson from the server, by Channels.query from the channels
 * table, or as a local video by Channels.getLocalVideos. The int flags hold 0 or 1 as stored in
 * the table. The type string selects the playback kind through exact-match tests, and a "host:"
 * prefix carries an extra value after it.
 */
package com.tv.free.canales.model;

import com.google.gson.annotations.SerializedName;

public class Channel {

	@SerializedName("id")
	public String id = "";

	@SerializedName("category")
	public String category = "";

	@SerializedName("name")
	public String name = "";

	@SerializedName("icon")
	public String icon = "";

	@SerializedName("country")
	public String country = "";

	@SerializedName("data")
	public String data = "";

	@SerializedName("type")
	public String type = "";

	@SerializedName("favorite")
	public int favorite = 0;

	@SerializedName("special_channel")
	public int special_channel = 0;

	@SerializedName("xxx")
	public int xxx = 0;

	@SerializedName("bsplayer")
	public int bsplayer = 0;

	@SerializedName("is_stream")
	public int is_stream = 0;

	@SerializedName("is_serie")
	public int is_serie = 0;

	@SerializedName("visits")
	public int visits = 0;

	@SerializedName("published")
	public int published = 0;

	/**
	 * This is not a table column, and only getLocalVideos sets it to true.
	 */
	public boolean isLocalVideo = false;

	public int positionInAdapter = 0;

	public boolean isHost() {
		return type.startsWith("host:");
	}

	/**
	 * Call this only when isHost is true: it cuts the first five characters, so "host:abc" gives
	 * "abc", and a type shorter than five characters throws.
	 */
	public String returnLoadBalancer() {
		return type.substring("host:".length());
	}

	public boolean isVaughnlive() {
		return type.equals("vaughnlive");
	}

	public boolean isShidurlive() {
		return type.equals("shidurlive");
	}

	public boolean isCastAlba() {
		return type.equals("castalba");
	}

	public boolean isFilmon() {
		return type.equals("filmon");
	}

	public boolean is9Stream() {
		return type.equals("9stream");
	}

	public boolean isTotalPlay() {
		return type.equals("totalplay");
	}
}
