/*
 * Keeps process-wide, in-memory state for push notifications: per-group lists of received
 * notifications and a per-user flag telling whether that user's chat window is open. getInstance
 * lazily creates one shared instance, and nothing is persisted.
 */
package com.tv.free.canales.util;

import android.content.Context;

import com.tv.free.canales.model.PushNotification;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationsSingleton {
	private static NotificationsSingleton instance = null;
	private HashMap<String, ArrayList<PushNotification>> notifications = new HashMap<String, ArrayList<PushNotification>>();
	private HashMap<String, Boolean> activeChatWindow = new HashMap<String, Boolean>();

	public static NotificationsSingleton getInstance(){
		if(instance == null) instance = new NotificationsSingleton();
		return instance;
	}

	public void setActiveChatWindowStatus(String withUser, Boolean status){
		activeChatWindow.put(withUser, status);
	}

	public Boolean getIfIsActiveChatWindow(String withUser){
		// A user never set, or set to false, counts as inactive.
		if(activeChatWindow.containsKey(withUser) && activeChatWindow.get(withUser).booleanValue()){
			return true;
		}else return false;
	}

	/**
	 * Appends to the group's list, creating it on first use; duplicates are kept.
	 */
	public void setNotification(String group, PushNotification notification){
		ArrayList<PushNotification> list = new ArrayList<PushNotification>(); 
		if(notifications.containsKey(group)) list = notifications.get(group);
		list.add(notification);
		notifications.put(group, list);
	}

	/**
	 * Returns the stored list itself, so changes by the caller alter the stored group; an unknown
	 * group gets a fresh empty list that is not stored.
	 */
	public ArrayList<PushNotification> getNotificationsByGroup(String group){
		ArrayList<PushNotification> list = new ArrayList<PushNotification>(); 
		if(notifications.containsKey(group))
			list = notifications.get(group);
		return list;
	}

	public int getNotificationsCount(String group){
		int number =0;
		if(notifications.containsKey(group))
			number = notifications.get(group).size();
		return number;
	}



	public void clearNotifications(Context ctx, String group) {
		ArrayList<PushNotification> groupList = getNotificationsByGroup(group);

		// Only the first notification's id is cancelled, then the whole group is dropped from
		// memory.
		if(groupList.size() > 0)
			PushNotification.cancelNotification(ctx, groupList.get(0).id);

		notifications.remove(group);
	}
}
