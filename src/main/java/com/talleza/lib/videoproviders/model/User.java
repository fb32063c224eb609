/*
 * Manages the signed-in user as a single row in the local user table, plus registration through
 * the device's Google account. A user counts as signed in only when that table holds exactly one
 * row; the reads treat zero or several rows as no user. register and getUser take the email from
 * the first Google account and hand it to Api. save writes the current fields as a new row, and
 * logout deletes every row and then ends the process.
 */
package com.talleza.lib.videoproviders.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.talleza.lib.functions.Api;
import com.talleza.lib.functions.Database;
import com.talleza.lib.util.Utilities;

import java.io.InputStream;

public class User {
	
	@SerializedName("id")
	public String id = "";
	
	@SerializedName("email")
	public String email = "";
	
	@SerializedName("name")
	public String name = "";
	
	/**
	 * Returns false for zero rows, for more than one row, and when the query throws.
	 */
	public static Boolean isLogged(Context mContext) {
		Boolean logged = false;
		try {
			Database db = Database.getInstance(mContext);
			String query = "SELECT * FROM user";
			Cursor mCursor = db.rawQuery(query, null);
			if (mCursor != null) {
				if(mCursor.getCount() == 1) logged = true;
				mCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logged;
	}
	
	public static void logout(Context mContext) {
		try {
			Database db = Database.getInstance(mContext);
			db.execSQL("DELETE FROM user");
			// Ends the whole process right after the delete, so nothing that follows this call
			// runs.
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns "" unless exactly one row exists; with one row it returns that row's id column.
	 */
	public static String getUserId(Context mContext) {
		String user_id = "";
		try {
			Database db = Database.getInstance(mContext);
			String query = "SELECT * FROM user";
			Cursor mCursor = db.rawQuery(query, null);
			if (mCursor != null) {
				if(mCursor.getCount() == 1) {
					mCursor.moveToFirst();
					user_id = mCursor.getString(mCursor.getColumnIndex("id"));
					Utilities.log("Logged user_id = "+user_id);
				}
				mCursor.close();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user_id;
	}
	
	/**
	 * With anything other than exactly one row, the fields keep their previous values, which start
	 * as "".
	 */
	public void setUser(Context mContext) {
		try {
			Database db = Database.getInstance(mContext);
			String query = "SELECT * FROM user";
			Cursor mCursor = db.rawQuery(query, null);
			if (mCursor != null) {
				if(mCursor.getCount() == 1) {
					mCursor.moveToFirst();
					id = mCursor.getString(mCursor.getColumnIndex("id"));
					email = mCursor.getString(mCursor.getColumnIndex("email"));
					name = mCursor.getString(mCursor.getColumnIndex("name"));
				}
				mCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * With no Google accounts, accounts[0] throws an index exception; it is swallowed and null is
	 * returned.
	 */
	public static Account getPrimaryGoogleAccount(Context mContext) {
		Account account = null;
		try {
			AccountManager manager = AccountManager.get(mContext);
		 	Account[] accounts = manager.getAccountsByType("com.google");
		 	account = accounts[0];
		} catch (Exception e) {
			
		}
	 	return account;
	}
	
	/**
	 * Uses the first Google account's name as the email; without one, nothing is registered.
	 */
	public static void register(Context mContext,String lang) {
		Account mAccount = getPrimaryGoogleAccount(mContext);
		if (mAccount == null) return;
		String email = mAccount.name;
		Utilities.log("Email "+email);
		Api.register(mContext, email, lang);
	}
	
	/**
	 * null without a Google account, as when the request fails.
	 */
	public static InputStream getUser(Context mContext,String lang) {
		Account mAccount = getPrimaryGoogleAccount(mContext);
		if (mAccount == null) return null;
		String email = mAccount.name;
		return Api.getUser(mContext, email, lang);
	}
	
	public void save(Context mContext) {
		Database db = Database.getInstance(mContext);
		// Each value goes through Database.escape before being concatenated into the SQL text.
		db.execSQL("INSERT INTO user (id,email,name) VALUES ("+Database.escape(id)+", "+Database.escape(email)+", "+Database.escape(name)+")");
	}

}
