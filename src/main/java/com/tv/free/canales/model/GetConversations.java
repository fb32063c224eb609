/*
 * Gson wrapper for a "conversations" array of Conversation entries, empty by default.
 */
package com.tv.free.canales.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetConversations {

	@SerializedName("conversations")
	public ArrayList<Conversation> conversations = new ArrayList<Conversation>();
}
