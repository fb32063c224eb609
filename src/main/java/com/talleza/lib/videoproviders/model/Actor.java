/*
 * Actor record mapped both from JSON and from rows of the actors table.
 */
package com.talleza.lib.videoproviders.model;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.talleza.lib.functions.Database;

public class Actor {
	@SerializedName("id")
	public int id = 0;
	
	@SerializedName("name")
	public String name = "";
	
	@SerializedName("url")
	public String url = "";
	
	/**
	 * Returns the last row whose name matches, or a fresh Actor with id 0 and an empty name when
	 * none does or the cursor is null. Callers test the name to tell the cases apart.
	 */
	public static Actor getActor(Context mContext, String name){
		Actor mActor = new Actor();
		Database mDatabase = Database.getInstance(mContext);
		Cursor cursor = mDatabase.rawQuery("SELECT * FROM actors WHERE name=" + Database.escape(name),null);
		if(cursor != null){
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					mActor = getByCursor(cursor);
				}	
			}
			cursor.close();
		}
		return mActor;
	}
	
	/**
	 * Reads the current row, so the cursor must already be positioned on one.
	 */
	public static Actor getByCursor(Cursor mCursor){
		Actor mActor = new Actor();
		mActor.id = mCursor.getInt(mCursor.getColumnIndex("id"));
		mActor.name = mCursor.getString(mCursor.getColumnIndex("name"));
		mActor.url = mCursor.getString(mCursor.getColumnIndex("url"));
		return mActor;
	}
}
