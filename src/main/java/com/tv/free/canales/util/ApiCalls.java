/*
 * Turns the raw API streams from Api into Channels and Categories models using one shared Gson
 * instance. getNews also removes unpublished entries when the test resource is "0".
 */
package com.tv.free.canales.util;

import android.content.Context;

import com.google.gson.Gson;
import com.bridador.free.R;
import com.tv.free.canales.model.Categories;
import com.tv.free.canales.model.Channels;

import java.io.InputStreamReader;
import java.io.Reader;

public class ApiCalls {
	static Gson gson = new Gson();

	public static Channels getChannels(Context mContext) {
		Reader reader = new InputStreamReader(Api.getChannels(mContext, mContext.getString(R.string.lang)));
		return gson.fromJson(reader, Channels.class);
	}

	public static Channels getNews(Context mContext) {
		Channels channels;
		Reader reader = new InputStreamReader(Api.getNews(mContext, mContext.getString(R.string.lang)));
		channels = gson.fromJson(reader, Channels.class);
		if (mContext.getString(R.string.test).equals("0")) {
			// After removing index i, the loop steps i back so the element that shifted into that
			// slot is checked too. With published flags 0,0,1, index 0 is removed twice and the
			// third entry is kept.
			for (int i=0; i<channels.channels.size(); i++) {
				if (channels.channels.get(i).published == 0) {
					channels.channels.remove(i);
					i--;
				}
			}
			return channels;
		} else {
			return channels;
		}
	}
	
	public static Categories getCategories(Context mContext) {
		Reader reader = new InputStreamReader(Api.getCategories(mContext, mContext.getString(R.string.lang)));
        return gson.fromJson(reader, Categories.class);
    }
}
