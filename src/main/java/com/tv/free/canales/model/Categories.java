/*
 * Stores the server's category list in the local categories table and reads the visible rows back
 * as Category objects. setOnDatabase writes every parsed entry with one statement run between
 * Database.startTransaction and endTransaction. getCategories reads the same columns back, using
 * Channels.text to turn SQL NULL into "".
 */
package com.tv.free.canales.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.annotations.SerializedName;
import com.tv.free.canales.util.Database;

import java.util.ArrayList;

public class Categories {

	/**
	 * Gson fills this from the "categories" array; it starts empty, so a reply without that array
	 * writes nothing.
	 */
	@SerializedName("categories")
	public ArrayList<Category> categories = new ArrayList<Category>();

	public void setOnDatabase(Context mContext) {
		Database db = Database.getInstance(mContext);
		SQLiteStatement insert = db.startTransaction("INSERT OR REPLACE INTO categories (name, hidden, xxx, icon, "
				+ "message, msg_bg_color, msg_text_color) VALUES (?, ?, ?, ?, ?, ?, ?)");
		try {
			for (Category cat : categories) {
				// bindString rejects null, so missing text is stored as "". Bind positions 1 to 7
				// follow the column order of the INSERT.
				insert.bindString(1, cat.name == null ? "" : cat.name);
				insert.bindLong(2, cat.hidden);
				insert.bindLong(3, cat.xxx);
				// The array order must stay icon, message, msg_bg_color, msg_text_color to match
				// positions 4 to 7.
				String[] texts = { cat.icon, cat.message, cat.msg_bg_color, cat.msg_text_color };
				for (int i = 0; i < texts.length; i++) {
					insert.bindString(i + 4, texts[i] == null ? "" : texts[i]);
				}
				insert.executeInsert();
			}
		} finally {
			insert.close();
			// endTransaction runs in finally, so it also runs when an insert throws.
			db.endTransaction();
		}
	}

	/**
	 * The stored categories that are not hidden, in the server's order (adult ones included).
	 */
	public static ArrayList<Category> getCategories(Context mContext) {
		ArrayList<Category> result = new ArrayList<Category>();
		// rowid order is storage order, so the list follows the order in which setOnDatabase last
		// wrote the rows.
		Cursor c = Database.getInstance(mContext).rawQuery("SELECT * FROM categories WHERE hidden = 0 ORDER BY rowid", null);
		while (c.moveToNext()) {
			Category cat = new Category();
			cat.name = Channels.text(c, "name");
			cat.hidden = c.getInt(c.getColumnIndex("hidden"));
			cat.xxx = c.getInt(c.getColumnIndex("xxx"));
			cat.icon = Channels.text(c, "icon");
			cat.message = Channels.text(c, "message");
			cat.msg_bg_color = Channels.text(c, "msg_bg_color");
			cat.msg_text_color = Channels.text(c, "msg_text_color");
			result.add(cat);
		}
		c.close();
		return result;
	}
}
