/*
 * Plain data holder for a push notification's id, message text and user id.
 */
package com.tv.free.canales.events;

public class NewPush {
	public int notification_id;
	public String message;
	public String user_id;
}
