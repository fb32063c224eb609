/*
 * Gson model of a push payload, plus static helpers that cancel system notifications and route a
 * tapped notification to a screen. handleNotification reads an action and an action_id and picks
 * the activity to start. It then clears the matching group through NotificationsSingleton, whether
 * or not an activity was started.
 */
package com.tv.free.canales.model;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.tv.free.canales.WebViewActivity;
import com.tv.free.canales.profile.ChatActivity;
import com.tv.free.canales.profile.PublicProfileActivity;
import com.tv.free.canales.util.NotificationsSingleton;
import com.tv.free.canales.util.Util;

public class PushNotification {

	/**
	 * Has no SerializedName annotation, unlike the fields below, and defaults to 0.
	 */
	public int id = 0;

	@SerializedName("title")
	public String title = "";

	@SerializedName("subtitle")
	public String subtitle = "";

	@SerializedName("vibrate")
	public int vibrate = 0;

	@SerializedName("sound")
	public int sound = 0;

	@SerializedName("icon")
	public String icon = "";

	@SerializedName("action")
	public String action = "";

	@SerializedName("action_id")
	public String action_id = "";

	public static void cancelNotification(Context ctx, int notifyId) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
		nMgr.cancel(notifyId);
	}

	public static void cancelAllNotification(Context ctx) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
		nMgr.cancelAll();
	}

	/**
	 * Each branch needs a non-empty action_id, so a known action with an empty id starts nothing.
	 * "message" and "profile" both pass the id as "user_id", and "alert" passes it as "url".
	 */
	public static void handleNotification(Context mContext, String action, String action_id) {
		Boolean startActivity = false;
		Intent intent = new Intent();

		if (!TextUtils.isEmpty(action)) {
			Util.log("DBG Activity PushNotification action " + action + " action_id " + action_id);

			if (action.equals("message") && !TextUtils.isEmpty(action_id)) {
				intent.setClass(mContext, ChatActivity.class);
				intent.putExtra("user_id", action_id);
				startActivity = true;
			}

			if (action.equals("profile") && !TextUtils.isEmpty(action_id)) {
				intent.setClass(mContext, PublicProfileActivity.class);
				intent.putExtra("user_id", action_id);
				startActivity = true;
			}

			if (action.equals("alert") && !TextUtils.isEmpty(action_id)) {
				intent.setClass(mContext, WebViewActivity.class);
				intent.putExtra("url", action_id);
				startActivity = true;
			}
		}

		if (startActivity) {
			mContext.startActivity(intent);
		}

		// Group key is action and id joined by an underscore, e.g. action "message" with id "42"
		// gives "message_42". It is cleared even when no activity was launched.
		String notification_group = action + "_" + action_id;
		NotificationsSingleton.getInstance().clearNotifications(mContext, notification_group);
	}
}
