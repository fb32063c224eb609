/*
 * Turns incoming cloud messages into notifications and acts on some of them. onHandleIntent reads
 * the payload fields into a PushNotification and hands it to sendNotification; send-error and
 * deleted types are ignored. Notifications sharing an action and action_id form a group kept in
 * the shared NotificationsSingleton; a later one reuses the stored id and shows every subtitle in
 * inbox style. The ban_user and activate_app actions end the process, and message pushes are also
 * posted on EventBus so an open chat screen can react.
 */
package com.tv.free.canales;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.talleza.lib.util.Utilities;
import com.bridador.free.R;
import com.tv.free.canales.events.NewPush;
import com.tv.free.canales.model.PushNotification;
import com.tv.free.canales.profile.ProfileFragment;
import com.tv.free.canales.util.NotificationsSingleton;
import com.tv.free.canales.util.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class GcmIntentService extends IntentService {

	/**
	 * Shared store of grouped notifications, read and written from sendNotification.
	 */
	private NotificationsSingleton notificationSingleton = NotificationsSingleton.getInstance();

	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	
	public static final String TAG = "PushNotifications";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// Only a non-empty plain message produces a notification; the other types fall through to
		// the wakeful completion.
		if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

			// Errores de envío: se ignoran

		} else if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

			// Mensajes borrados en el servidor: se ignoran

		} else if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			
			Log.v(TAG, "Received: " + extras.toString());
			PushNotification push = new PushNotification();
			push.title = extras.getString("title");
			push.subtitle = extras.getString("subtitle");
			// Bundle.getInt returns 0 when the key is missing, so sound and vibrate default to 0.
			push.sound = extras.getInt("sound");
			push.vibrate = extras.getInt("vibrate");
			push.action = extras.getString("action");
			push.action_id = extras.getString("action_id");
			push.icon = extras.getString("icon");
			
			try {
				sendNotification(push);
				Utilities.log("ActivateApp send");
			} catch (Exception e) {
				Utilities.log("ActivateApp exception");
				e.printStackTrace();
			}
			
			
		}

		// Called after every intent, whatever its type, to signal the receiver that handling is
		// done.
		GcmBroadcastReceiver.completeWakefulIntent(intent);

	}

	private void sendNotification(PushNotification push) {
		
		// The group key joins action and action_id, so action "message" with id "42" gives
		// "message_42".
		String notification_group = push.action+"_"+push.action_id;
		
		// The cast applies before the division, so the millisecond count is narrowed to int first
		// and then divided by 1000.
		int notificationId = (int) System.currentTimeMillis()/1000;
		
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("push_action", push.action);
		intent.putExtra("push_action_id", push.action_id);
		// A time-based action makes each intent differ, so FLAG_UPDATE_CURRENT does not overwrite
		// the extras of an older pending intent.
		intent.setAction(Long.toString(System.currentTimeMillis()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		
		mBuilder.setSmallIcon(Util.getDrawableByString(this,push.icon));
		mBuilder.setContentTitle(push.title);

		mBuilder.setAutoCancel(true);
		
		// With two stored notifications in the group, the inbox lists three subtitles, _NUM_
		// becomes 3, and push.id takes the last stored id so notify replaces the existing
		// notification.
		if(notificationSingleton.getNotificationsCount(notification_group) != 0) {
			//Si hay alguna notificacion anterior de ese mismo, utilizo el estilo InboxStyle
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			ArrayList<PushNotification> notifications = notificationSingleton.getNotificationsByGroup(notification_group);
			for(PushNotification not : notifications) {
				inboxStyle.addLine(not.subtitle);
				mBuilder.setStyle(inboxStyle);
				push.id = not.id;
			}
			inboxStyle.addLine(push.subtitle);
			int totalMessagesInGroup = notifications.size()+1;
			mBuilder.setContentText(getString(R.string.group_pushes_subtitle).replace("_NUM_", totalMessagesInGroup+"") ).setNumber(totalMessagesInGroup);
		} else {
			//Si es el primero con esta caracteristica, utilizo el estilo BigTextStyle
			mBuilder.setStyle(new NotificationCompat.BigTextStyle()
			.bigText(push.subtitle));
			mBuilder.setContentText(push.subtitle);
			if(push.action.equals("message")) {
				mBuilder.setPriority(Notification.PRIORITY_HIGH);
			}
			// The first notification of a group gets a fresh id, which later group members then
			// reuse.
			push.id = notificationId;
		}
		
		mBuilder.setContentIntent(contentIntent);
		Notification notification = mBuilder.build();

		//Vibracion por defecto
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		
		// Both this and activate_app end the process before any notify call, so they show no
		// notification.
		if(push.action.equals("ban_user")) {
			Util.clearApplicationData(getApplicationContext());
			System.exit(0);
			Util.log("Ban user!!");
		}

		if(push.action.equals("activate_app")) {
			ProfileFragment.setPermissionGranted(getApplicationContext(), true);
			System.exit(0);
		}
		
		
		// In this method, only message pushes are stored in the group, and they are shown only
		// when the sender's chat window is not active.
		if(push.action.equals("message")) {
			NewPush event = new NewPush();
			event.user_id = push.action_id;
			event.message = push.subtitle;
			event.notification_id = notificationId;
			EventBus.getDefault().post(event);
			if(!NotificationsSingleton.getInstance().getIfIsActiveChatWindow(push.action_id)){
				notificationSingleton.setNotification(notification_group,push);
				mNotificationManager.notify(push.id, notification);
			}
		} else {
			// Actions other than message are shown without being added to their group.
			mNotificationManager.notify(push.id, notification);
		}
	}
}
