/*
 * Category stored in the categories table keyed by id, and also parsed from JSON. total_movies has
 * no SerializedName and is not touched by the database code here.
 */
package com.talleza.lib.videoproviders.model;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.talleza.lib.functions.Database;

import java.util.ArrayList;

public class Category {
	@SerializedName("id")
	public String id = "";
	
	@SerializedName("name")
	public String name = "";
	
	@SerializedName("lang")
	public String lang = "";
	
	public int total_movies = 0;

	public void setOnDatabase(Context mContext){
		Database mDatabase = Database.getInstance(mContext);
		// Insert-or-ignore followed by an update acts as an upsert: a new id is inserted, while an
		// existing one keeps its row but gets name and lang refreshed.
		mDatabase.execSQL("INSERT OR IGNORE INTO categories (id,name,lang) VALUES (" + Database.escape(id) + "," + Database.escape(name) + "," + Database.escape(lang) +");");
		mDatabase.execSQL("UPDATE categories SET name=" + Database.escape(name) + ",lang=" + Database.escape(lang) + " WHERE id=" + Database.escape(id) );
	}
	
	public static ArrayList<Category> getCategories(Context mContext, String home_view_news_title, String home_view_most_title){
		ArrayList<Category> categories = new ArrayList<Category>();
		Database mDatabase = Database.getInstance(mContext);
		
		Cursor cursor = mDatabase.rawQuery("SELECT * FROM categories ORDER BY `name` ASC",null);
		
		// Two synthetic entries always lead the list. The first uses the news title as both id and
		// name; the second uses the fixed id "MasVisto" with the most-viewed title. Stored
		// categories follow, sorted by name.
		Category catnews = new Category();
		catnews.id = home_view_news_title;
		catnews.name = home_view_news_title;
		catnews.lang = "";
		categories.add(catnews);
		
		Category catplus = new Category();
		catplus.id = "MasVisto";
		catplus.name = home_view_most_title;
		catplus.lang = "";
		categories.add(catplus);
		
		if(cursor != null){
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					Category cat = new Category();
					cat.id = cursor.getString(cursor.getColumnIndex("id"));
					cat.name = cursor.getString(cursor.getColumnIndex("name"));
					cat.lang = cursor.getString(cursor.getColumnIndex("lang"));
					categories.add(cat);
				}
			}
			cursor.close();
		}
		return categories;
	}
}
