/*
 * Holds one row of the movies_links table and offers static helpers that read a row into the
 * object or update a row's download status, size, progress and file path. The @SerializedName
 * annotations fix the JSON keys Gson uses for the catalogue fields, while favorite and the
 * download fields are filled here from the cursor. Every helper gets the shared Database through
 * Database.getInstance and builds its SQL by concatenation, and only the path goes through
 * Database.escape.
 */
package com.talleza.lib.videoproviders;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.talleza.lib.functions.Database;

public class MovieLink {

	@SerializedName("id")
	public int id = 0;
	@SerializedName("movie_id")
	public String movie_id = "";
	@SerializedName("url")
	public String url = "";
	@SerializedName("lang")
	public String lang = "";
	@SerializedName("title")
	public String title = "";
	@SerializedName("platform")
	public String platform = "";
	@SerializedName("reported")
	public int reported = 0;

	public int favorite = 0;
	public int download_status = 0;
	public int file_size = 0;
	public int download_progress = 0;
	public String file_path = "";

	public static void changeDownloadStatus(Context mContext, int id, int status, int file_size){
		Database mDatabase = Database.getInstance(mContext);
		// A negative file_size, for example -1, updates only the status and leaves the stored size
		// as it was.
		if(file_size > -1){
			mDatabase.execSQL("UPDATE movies_links SET download_status=" + status + ", file_size=" + file_size + " WHERE id=" + id);
		}else{
			mDatabase.execSQL("UPDATE movies_links SET download_status=" + status + " WHERE id=" + id);
		}
	}
	public static void changeLinkPath(Context mContext, int id, String path){
		Database mDatabase = Database.getInstance(mContext);
		mDatabase.execSQL("UPDATE movies_links SET file_path=" + Database.escape(path) + " WHERE id=" + id);
	}

	public static void changeDownloadProgress(Context mContext, int id, int progress){
		Database mDatabase = Database.getInstance(mContext);
			mDatabase.execSQL("UPDATE movies_links SET download_progress=" + progress + " WHERE id=" + id);
	}

	/**
	 * When no row matches, returns a fresh MovieLink with defaults (id 0, empty strings) rather
	 * than null. If several rows matched, the last one read would win.
	 */
	public static MovieLink getLink(Context mContext, int id){
		MovieLink mlink = new MovieLink();
		Database mDatabase = Database.getInstance(mContext);
        Cursor mCursor = mDatabase.rawQuery("SELECT * FROM movies_links WHERE id=" + id,null);
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                	mlink = getByCursor(mCursor);
                }
            }
            mCursor.close();
        }
        return mlink;
	}

	/**
	 * Reads the row the cursor is currently on, so the caller must have moved it there. Every
	 * named column must be present in the query result.
	 */
	public static MovieLink getByCursor(Cursor mCursor){
		MovieLink mMovieLink = new MovieLink();
		mMovieLink.id = mCursor.getInt(mCursor.getColumnIndex("id"));
		mMovieLink.movie_id = mCursor.getString(mCursor.getColumnIndex("movie_id"));
		mMovieLink.url = mCursor.getString(mCursor.getColumnIndex("url"));
		mMovieLink.lang = mCursor.getString(mCursor.getColumnIndex("lang"));
		mMovieLink.title = mCursor.getString(mCursor.getColumnIndex("title"));
		mMovieLink.platform = mCursor.getString(mCursor.getColumnIndex("platform"));
		mMovieLink.favorite = mCursor.getInt(mCursor.getColumnIndex("favorite"));
		mMovieLink.download_status = mCursor.getInt(mCursor.getColumnIndex("download_status"));
		mMovieLink.file_path = mCursor.getString(mCursor.getColumnIndex("file_path"));
		mMovieLink.file_size = mCursor.getInt(mCursor.getColumnIndex("file_size"));
		mMovieLink.reported = mCursor.getInt(mCursor.getColumnIndex("reported"));
		mMovieLink.download_progress = mCursor.getInt(mCursor.getColumnIndex("download_progress"));
		return mMovieLink;
	}

}
