/*
 * Keeps the user's selected country names in the selected_countries table and can read them all,
 * add one or remove one. Writes go through Channels.execute.
 */
package com.tv.free.canales.model;

import android.content.Context;
import android.database.Cursor;

import com.tv.free.canales.util.Database;

import java.util.ArrayList;

public class Filters {

	public static ArrayList<String> getSelectedCountries(Context mContext) {
		ArrayList<String> countries = new ArrayList<String>();
		// There is no ORDER BY, so the list comes back in whatever order the table returns.
		Cursor c = Database.getInstance(mContext).rawQuery("SELECT name FROM selected_countries", null);
		while (c.moveToNext()) {
			countries.add(c.getString(0));
		}
		c.close();
		return countries;
	}

	public static void addSelectedCountry(Context mContext, String name) {
		// OR IGNORE silently skips an insert that would break a table constraint instead of
		// throwing.
		Channels.execute(mContext, "INSERT OR IGNORE INTO selected_countries (name) VALUES (?)", name);
	}

	public static void removeSelectedCountry(Context mContext, String name) {
		Channels.execute(mContext, "DELETE FROM selected_countries WHERE name = ?", name);
	}
}
