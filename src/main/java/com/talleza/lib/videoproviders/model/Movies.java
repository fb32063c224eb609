/*
 * Persists a batch of movies into a local SQLite store, along with each movie's links and actors.
 * The static method runs three separate insert passes over the same list, one each for movies,
 * movies_links and actors. Each pass prepares a statement through Database.startTransaction, binds
 * and executes it once per row, and ends with endTransaction. Because the inserts use INSERT OR
 * IGNORE, a row that conflicts with an existing key is skipped, so saving the same list twice adds
 * nothing new. The instance method is a shortcut that saves this object's own list.
 */
package com.talleza.lib.videoproviders.model;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import com.talleza.lib.functions.Database;
import com.talleza.lib.util.Utilities;
import com.talleza.lib.videoproviders.MovieLink;

import java.util.ArrayList;
import java.util.List;

public class Movies {

	public List<Movie> movies = new ArrayList<Movie>();

	public static void setOnDatabase(Context mContext,List<Movie> movies) {
		try {
			Database db = Database.getInstance(mContext);
			
			try {
				String query = "INSERT OR IGNORE INTO movies (id,category_name,name,extra_name,thumbnail,picture,description,duration,year,staff,director,rating) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
				// One prepared statement is reused for every movie; each execute inserts the
				// values currently bound.
				SQLiteStatement stmt = db.startTransaction(query);
				for (Movie m : movies) {
					stmt.bindString(1, m.id);
					// bindString rejects null, so one null movie field stops this pass in the
					// catch; the link and actor passes still run.
					stmt.bindString(2, m.category_name);
					stmt.bindString(3, m.name);
					stmt.bindString(4, m.extra_name);
					stmt.bindString(5, m.thumbnail);
					stmt.bindString(6, m.picture);
					stmt.bindString(7, m.description);
					stmt.bindString(8, m.duration);
					stmt.bindString(9, m.year);
					stmt.bindString(10, m.staff);
					stmt.bindString(11, m.director);
					stmt.bindLong(12,m.rating);
					stmt.execute();
				}
				stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs in finally, so the transaction is ended even when a bind or execute throws
				// partway through the list.
				db.endTransaction();
			}
			
			try {
				String query = "INSERT OR IGNORE INTO movies_links (id,movie_id,url,lang,title,reported,platform) VALUES (?,?,?,?,?,?,?)";
				SQLiteStatement stmt = db.startTransaction(query);
				for (Movie m : movies) {
					// Links may be null; such movies add no link rows.
					if(m.links!=null) for (MovieLink l : m.links) {
						// Appending "" turns every link field into text, so a null field is stored
						// as the string "null" rather than throwing.
						stmt.bindString(1, l.id + "");
						stmt.bindString(2, l.movie_id+ "");
						stmt.bindString(3, l.url+ "");
						stmt.bindString(4, l.lang+ "");
						stmt.bindString(5, l.title+ "");
						stmt.bindString(6, l.reported+ "");
						stmt.bindString(7, l.platform+ "");
						Utilities.log(query);
						stmt.execute();
					}
				}
				stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			
			try {
				// Actors shared by several movies are bound once per movie, and OR IGNORE skips
				// the repeats if the id is a key.
				String query = "INSERT OR IGNORE INTO actors (id,name,url) VALUES (?,?,?)";
				SQLiteStatement stmt = db.startTransaction(query);
				for (Movie m : movies) {
					if(m.actors!=null) {
						for (Actor actor : m.actors) {
							stmt.bindString(1, actor.id + "");
							stmt.bindString(2, actor.name+ "");
							stmt.bindString(3, actor.url+ "");
							Utilities.log(query);
							stmt.execute();
						}
					}
				}
				stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void setOnDatabase(Context mContext) {
		Movies.setOnDatabase(mContext,movies);
	}
	
}
