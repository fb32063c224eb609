/*
 * Movie record from the movies table plus its rows in movies_links, also parsed from JSON. The
 * static methods read and update those tables through the shared Database instance. getMovie and
 * getFavorites attach links to movies built by getByCursor, and getMovie also resolves actors from
 * the comma-separated staff text. getDownloads expands each downloaded movie into one entry per
 * downloaded link. Ids pass through Database.escape before being placed in the SQL.
 */
package com.talleza.lib.videoproviders.model;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.talleza.lib.functions.Database;
import com.talleza.lib.util.Utilities;
import com.talleza.lib.util.downloadmanager.DownloadStatus;
import com.talleza.lib.util.downloadmanager.DownloadTask;
import com.talleza.lib.videoproviders.MovieLink;
import com.talleza.lib.videoproviders.VideoProvider;

import java.util.ArrayList;
import java.util.List;

public class Movie {
	@SerializedName("id")
	public String id = "";
	
	@SerializedName("category_name")
	public String category_name = "";
	
	/**
	 * Has no initializer, so links stays null until JSON or a loader fills it. Loaders create the
	 * list only when at least one link row exists.
	 */
	@SerializedName("links")
	public List<MovieLink> links;
	
	@SerializedName("name")
	public String name = "";
	
	@SerializedName("extra_name")
	public String extra_name = "";
	
	@SerializedName("thumbnail")
	public String thumbnail = "";
	
	@SerializedName("picture")
	public String picture = "";
	
	@SerializedName("description")
	public String description = "";
	
	@SerializedName("duration")
	public String duration = "";
	
	@SerializedName("year")
	public String year = "";
	
	@SerializedName("director")
	public String director = "";
	
	@SerializedName("rating")
	public int rating = 0;
	
	@SerializedName("staff")
	public String staff = "";
	
	/**
	 * Null until JSON fills it or getMovie creates it while walking staff.
	 */
	@SerializedName("actors")
	public List<Actor> actors;
	
	/**
	 * favorite, file_size and download_status mirror table columns and are not named for JSON.
	 * file_size is set only by getDownloads, in whole megabytes.
	 */
	public int favorite = 0;
	
	public int file_size = 0;
	
	public int download_status = 0; 
	
	public DownloadStatus mDownloadStatus = new DownloadStatus();

	public static void changeDownloadStatus(Context mContext, String id, int status){
		Database mDatabase = Database.getInstance(mContext);
		mDatabase.execSQL("UPDATE movies SET download_status="+status+" WHERE id=" + Database.escape(id));
	}
	
	public static void setFavorite(Context mContext, String id, String favorite){
		Database mDatabase = Database.getInstance(mContext);
		// favorite is inserted unquoted, so it must be a number such as "1" or "0". The same value
		// is copied to all of the movie's links.
		mDatabase.execSQL("UPDATE movies SET favorite="+favorite+" WHERE id=" + Database.escape(id));
		mDatabase.execSQL("UPDATE movies_links SET favorite="+favorite+" WHERE movie_id=" + Database.escape(id));
	}
	
	/**
	 * True when a row with this id has favorite=1; any exception during the query gives false.
	 */
	public static Boolean isFavorite(Context mContext, String id){
		Boolean isfav = false;
		Database mDatabase = Database.getInstance(mContext);
		Cursor cursor;
		try{
			cursor = mDatabase.rawQuery("SELECT * FROM movies WHERE favorite=1 AND id=" + Database.escape(id),null);
			if(cursor != null){
				if(cursor.getCount() > 0){
					isfav = true;
				}
			}
			cursor.close();
		}catch(Exception e){
			
		}
		return isfav;
	}
	
	/**
	 * Returns an empty Movie when no row matches. orderAsc sets the order of links by id.
	 */
	public static Movie getMovie(Context mContext, String id, Boolean orderAsc){
		Movie mMovie = new Movie();
		Database mDatabase = Database.getInstance(mContext);
		Cursor cursor = mDatabase.rawQuery("SELECT * FROM movies WHERE id=" + Database.escape(id),null);
		if(cursor != null){
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					mMovie = Movie.getByCursor(cursor);
					String orderBy = "";
					if(orderAsc){
						orderBy = " ORDER BY id ASC";
					}else{
						orderBy = " ORDER BY id DESC";
					}
					Cursor linksCursor = mDatabase.rawQuery("SELECT * FROM movies_links WHERE movie_id=" + Database.escape(id)  + orderBy,null);
					if(linksCursor != null){
						if(linksCursor.getCount() > 0){
							if(mMovie.links == null){
								mMovie.links = new ArrayList<MovieLink>();
							}
							while(linksCursor.moveToNext()){
								MovieLink mLink = MovieLink.getByCursor(linksCursor);
								mMovie.links.add(mLink);
							}
						}
						linksCursor.close();
					}
					// Each comma-separated name is trimmed and looked up. Names without a matching
					// actor row are dropped, because getActor then returns an empty name.
					for(String actor_name : mMovie.staff.split(",")){
						if(mMovie.actors == null){
							mMovie.actors = new ArrayList<Actor>();
						}
						Actor act = Actor.getActor(mContext, actor_name.trim());
						if(act.name != null && act.name.length() > 0 ){
							mMovie.actors.add(act);
						}
					}
				}	
			}
			cursor.close();
		}
		return mMovie;		
	}
	
	/**
	 * Same as getMovie without actors or link ordering, for every movie with favorite=1.
	 */
	public static List<Movie> getFavorites(Context mContext){
		List<Movie> movies = new ArrayList<Movie>();
		Database mDatabase = Database.getInstance(mContext);
		Cursor cursor = mDatabase.rawQuery("SELECT * FROM movies WHERE favorite= 1",null);
		if(cursor != null){
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					Movie mMovie = Movie.getByCursor(cursor);
					Cursor linksCursor = mDatabase.rawQuery("SELECT * FROM movies_links WHERE movie_id=" + Database.escape(mMovie.id) ,null);
					if(linksCursor != null){
						if(linksCursor.getCount() > 0){
							if(mMovie.links == null){
								mMovie.links = new ArrayList<MovieLink>();
							}
							while(linksCursor.moveToNext()){
								MovieLink mLink = MovieLink.getByCursor(linksCursor);
								mMovie.links.add(mLink);
							}
						}
						linksCursor.close();
					}
					movies.add(mMovie);
				}	
			}
			cursor.close();
		}
		return movies;
	}
	
	/**
	 * Builds one list entry per link with download_status above 0, not one per movie. Each entry
	 * is a fresh copy of the movie row, so entries don't share fields. Movies come in ascending
	 * download_status order.
	 */
	public static List<Movie> getDownloads(Context mContext){
		List<Movie> movies = new ArrayList<Movie>();
		Database mDatabase = Database.getInstance(mContext);
		Cursor cursor = mDatabase.rawQuery("SELECT * FROM movies WHERE download_status > 0 ORDER BY download_status ASC",null);
		if(cursor != null){
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					Movie mMovie = Movie.getByCursor(cursor);
					Cursor linksCursor = mDatabase.rawQuery("SELECT * FROM movies_links WHERE download_status > 0 AND movie_id=" + Database.escape(mMovie.id) ,null);
					if(linksCursor != null){
						if(linksCursor.getCount() > 0){
							while(linksCursor.moveToNext()){
								MovieLink mLink = MovieLink.getByCursor(linksCursor);
								
								Utilities.log("DLink  id " + mLink.id);
								
								Movie new_movie = Movie.getByCursor(cursor);
								new_movie.extra_name = (mLink.title + " " + mLink.lang).trim();
								new_movie.category_name = VideoProvider.getPlatformName(mLink) + " (" + VideoProvider.getPlatformVideoData(mLink, true) + ")";
								// Converts bytes to whole megabytes by integer division: 5,242,880
								// gives 5, and 3,000,000 gives 2.
								new_movie.file_size = mLink.file_size/1024/1024;
								new_movie.mDownloadStatus = DownloadTask.getDownloadStatus(mContext, mLink.id);
								
								// && binds before ||, so an entry is kept unless statusCode is 2
								// and fileSizeInMB is 0 or less. Such a link is passed to
								// MovieLink.changeDownloadStatus with 0 and -1 and left out of the
								// list.
								if(new_movie.mDownloadStatus.statusCode == 2 && new_movie.mDownloadStatus.fileSizeInMB > 0 || new_movie.mDownloadStatus.statusCode != 2 ){
									new_movie.links = new ArrayList<MovieLink>();
									new_movie.links.add(mLink);
									movies.add(new_movie);	
								}else{
									MovieLink.changeDownloadStatus(mContext, mLink.id, 0, -1);
								}
							}
						}
						linksCursor.close();
					}
				}	
			}
			cursor.close();
		}
		return movies;
	}
	
	/**
	 * Fills only the scalar columns of the current row; links, actors and file_size stay unset.
	 * The cursor must already sit on a row.
	 */
	public static Movie getByCursor(Cursor nCursor){
		Movie nMovie = new Movie();
		nMovie.id = nCursor.getString(nCursor.getColumnIndex("id"));
		nMovie.category_name = nCursor.getString(nCursor.getColumnIndex("category_name"));
		nMovie.name = nCursor.getString(nCursor.getColumnIndex("name"));
		nMovie.extra_name = nCursor.getString(nCursor.getColumnIndex("extra_name"));
		nMovie.thumbnail = nCursor.getString(nCursor.getColumnIndex("thumbnail"));
		nMovie.picture = nCursor.getString(nCursor.getColumnIndex("picture"));
		nMovie.description = nCursor.getString(nCursor.getColumnIndex("description"));
		nMovie.duration = nCursor.getString(nCursor.getColumnIndex("duration"));
		nMovie.year = nCursor.getString(nCursor.getColumnIndex("year"));
		nMovie.staff = nCursor.getString(nCursor.getColumnIndex("staff"));
		nMovie.director = nCursor.getString(nCursor.getColumnIndex("director"));
		nMovie.favorite = nCursor.getInt(nCursor.getColumnIndex("favorite"));
		nMovie.download_status = nCursor.getInt(nCursor.getColumnIndex("download_status"));
		nMovie.rating = nCursor.getInt(nCursor.getColumnIndex("rating"));
		return nMovie;
	}
}
