/*
 * Moves channels between the server, the local channels table and the device's video store.
 * setOnDatabase writes a parsed list while keeping stored favourites and visits. getChannels and
 * getChannelById turn rows back into Channel objects through the private query method, and
 * getLocalVideos builds channels from MediaStore instead. Small writes go through execute, which
 * Filters also uses, and every reader relies on text to map SQL NULL to "".
 */
package com.tv.free.canales.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.provider.MediaStore;

import com.google.gson.annotations.SerializedName;
import com.tv.free.canales.util.Database;
import com.tv.free.canales.util.Util;

import java.util.ArrayList;
import java.util.HashSet;

public class Channels {

	@SerializedName("channels")
	public ArrayList<Channel> channels = new ArrayList<Channel>();

	public static Channels getAllChannels(Context mContext) {
		return getChannels(mContext, "", "");
	}

	/**
	 * "" lists every channel; "favorites", "streams", "streams_favorites" (favourite streams) and
	 * "local" (the device's videos) are special. A category once played is ordered by visits.
	 * The last argument is "" at every caller.
	 */
	public static Channels getChannels(Context mContext, String category, String search) {
		if (category.equals("local")) {
			return getLocalVideos(mContext);
		}
		ArrayList<String> args = new ArrayList<String>();
		String where;
		// The special names map to fixed SQL. Any other name is bound as a ? argument and is never
		// pasted into the query text.
		if (category.equals("")) {
			where = "1";
		} else if (category.equals("favorites")) {
			where = "favorite = 1";
		} else if (category.equals("streams")) {
			where = "is_stream = 1";
		} else if (category.equals("streams_favorites")) {
			where = "is_stream = 1 AND favorite = 1";
		} else {
			where = "category = ?";
			args.add(category);
		}
		// The preference key is "order_" plus the category, for example "order_news", or just
		// "order_" for the full list. When the preference is set, the most visited channels come
		// first and rowid breaks ties.
		String order = Util.readSharedPreference(mContext, "order_" + category, false) ? "visits DESC, rowid" : "rowid";
		return query(mContext, "SELECT * FROM channels WHERE " + where + " ORDER BY " + order,
				args.toArray(new String[args.size()]));
	}

	public static Channel getChannelById(Context mContext, String id) {
		ArrayList<Channel> found = query(mContext, "SELECT * FROM channels WHERE id = ?", new String[] { id }).channels;
		// A missing id yields a fresh Channel with default fields, never null.
		return found.size() > 0 ? found.get(0) : new Channel();
	}

	public static void updateVisits(Context mContext, String id) {
		// This counter feeds the visits ordering in getChannels.
		execute(mContext, "UPDATE channels SET visits = visits + 1 WHERE id = ?", id);
	}

	public static void deleteChannel(Context mContext, String id) {
		execute(mContext, "DELETE FROM channels WHERE id = ?", id);
	}

	public static void changeFavoriteStatus(Context mContext, String id, int favorite) {
		// execute binds only strings, so the flag is passed as its decimal text.
		execute(mContext, "UPDATE channels SET favorite = ? WHERE id = ?", String.valueOf(favorite), id);
	}

	/**
	 * Inserts or replaces every channel; a row already stored keeps its favourite flag and visits.
	 * A list that holds catalogue channels (the backend's) also deletes the catalogue channels it no
	 * longer lists; the user's own streams stay.
	 */
	public void setOnDatabase(Context mContext) {
		Database db = Database.getInstance(mContext);
		SQLiteStatement insert = db.startTransaction("INSERT OR REPLACE INTO channels (id, category, name, icon, "
				+ "country, data, type, favorite, special_channel, xxx, bsplayer, is_stream, is_serie, visits) "
				+ "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, COALESCE((SELECT favorite FROM channels WHERE id = ?1), ?8), "
				+ "?9, ?10, ?11, ?12, ?13, COALESCE((SELECT visits FROM channels WHERE id = ?1), ?14))");
		try {
			// Collects the ids of catalogue entries (is_stream 0) in the new list. A null id
			// counts as "", which is the same value the insert below stores for it.
			HashSet<String> listed = new HashSet<String>();
			for (Channel c : channels) {
				if (c.is_stream == 0) listed.add(c.id == null ? "" : c.id);
			}
			Cursor stored = Database.myWritableDb.rawQuery("SELECT id FROM channels WHERE is_stream = 0", null);
			// An empty set skips the purge, so a list holding only user streams, or nothing at
			// all, deletes no stored catalogue row. Otherwise every stored catalogue id missing
			// from the set is deleted; for example, stored a, b, c with listed a, c removes b.
			while (!listed.isEmpty() && stored.moveToNext()) {
				if (!listed.contains(stored.getString(0))) {
					Database.myWritableDb.delete("channels", "id = ?", new String[] { stored.getString(0) });
				}
			}
			stored.close();
			// The INSERT reuses ?1 inside both subqueries, which read the old favourite and visits
			// before the row is replaced. COALESCE falls back to ?8 or ?14 only when no row with
			// that id exists. For example, a stored row with favorite 1 and visits 5 stays at 1
			// and 5 even when the list sends 0 and 0.
			for (Channel c : channels) {
				String[] texts = { c.id, c.category, c.name, c.icon, c.country, c.data, c.type };
				for (int i = 0; i < texts.length; i++) {
					insert.bindString(i + 1, texts[i] == null ? "" : texts[i]);
				}
				// The order must match ?8 to ?14: favorite, special_channel, xxx, bsplayer,
				// is_stream, is_serie, visits.
				long[] numbers = { c.favorite, c.special_channel, c.xxx, c.bsplayer, c.is_stream, c.is_serie, c.visits };
				for (int i = 0; i < numbers.length; i++) {
					insert.bindLong(i + 8, numbers[i]);
				}
				insert.executeInsert();
			}
		} finally {
			insert.close();
			db.endTransaction();
		}
	}

	/**
	 * Runs one statement with string arguments bound from position 1 onward, between its own
	 * startTransaction and endTransaction. The finally block closes the statement and ends the
	 * transaction even when execution throws.
	 */
	static void execute(Context mContext, String sql, String... args) {
		Database db = Database.getInstance(mContext);
		SQLiteStatement statement = db.startTransaction(sql);
		try {
			statement.bindAllArgsAsStrings(args);
			statement.execute();
		} finally {
			statement.close();
			db.endTransaction();
		}
	}

	/**
	 * Returns "" for SQL NULL so that model fields keep their empty-string defaults.
	 */
	static String text(Cursor c, String column) {
		String value = c.getString(c.getColumnIndex(column));
		return value == null ? "" : value;
	}

	/**
	 * The column names must match the channels table. isLocalVideo and positionInAdapter keep
	 * their defaults.
	 */
	private static Channels query(Context mContext, String sql, String[] args) {
		Channels result = new Channels();
		Cursor c = Database.getInstance(mContext).rawQuery(sql, args);
		while (c.moveToNext()) {
			Channel chan = new Channel();
			chan.id = text(c, "id");
			chan.category = text(c, "category");
			chan.name = text(c, "name");
			chan.icon = text(c, "icon");
			chan.country = text(c, "country");
			chan.data = text(c, "data");
			chan.type = text(c, "type");
			chan.favorite = c.getInt(c.getColumnIndex("favorite"));
			chan.special_channel = c.getInt(c.getColumnIndex("special_channel"));
			chan.xxx = c.getInt(c.getColumnIndex("xxx"));
			chan.bsplayer = c.getInt(c.getColumnIndex("bsplayer"));
			chan.is_stream = c.getInt(c.getColumnIndex("is_stream"));
			chan.is_serie = c.getInt(c.getColumnIndex("is_serie"));
			chan.visits = c.getInt(c.getColumnIndex("visits"));
			result.channels.add(chan);
		}
		c.close();
		return result;
	}

	private static Channels getLocalVideos(Context mContext) {
		Channels result = new Channels();
		String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA };
		Cursor c = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, MediaStore.Video.Media.TITLE);
		// The content resolver can return null, and an empty list is returned in that case.
		if (c == null) {
			return result;
		}
		while (c.moveToNext()) {
			Channel chan = new Channel();
			String title = text(c, MediaStore.Video.Media.TITLE);
			// The id is the MediaStore row id plus "-local", so 42 becomes "42-local". The
			// category, type and flags keep their defaults.
			chan.id = text(c, MediaStore.Video.Media._ID) + "-local";
			// An empty or null title falls back to the display name, because text has already
			// turned null into "".
			chan.name = title.length() > 0 ? title : text(c, MediaStore.Video.Media.DISPLAY_NAME);
			chan.data = text(c, MediaStore.Video.Media.DATA);
			chan.isLocalVideo = true;
			result.channels.add(chan);
		}
		c.close();
		return result;
	}
}
