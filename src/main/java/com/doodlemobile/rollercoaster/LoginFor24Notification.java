/*
 * Receives the reminder alarm, posts a notification that opens MainActivity, then schedules the
 * next reminder. NotifyTimes is a static field, so it lasts only as long as the process and starts
 * again at 1 after a restart. It decides both which tips are used and the next delay.
 */
package com.doodlemobile.rollercoaster;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Random;

public class LoginFor24Notification extends BroadcastReceiver{
    
	private static int NotifyTimes = 1;
	
	private static final String[] Tips = new String[]{"Tap here to play the new challenge and have fun!",
    	    "A new Daily Challenge is waiting for you!",
    	    "Come back and try the latest Daily Challenge!",
    	    "Hey,haven't you finish the Daily Challenge of today?",
    	    "Play Roller Coaster 3D and have a wonderful time!",
    	    "Knock knock!Here is Roller Coaster 3D with lots of interesting challenge\ufffd\ufffd",
    	    "Whatever the weather is,Roller Coaster 3D is always waiting here!",
    	    "It's been a long time!Come back and play all the challenge unlocked!",
    };
	private static final int NOTIFICATION_ID = 1;
	
	private void notificationMessage(Context context) {
		String text;
		// The first four reminders draw from Tips 0 to 4. Later ones draw from Tips 5 to 7, since
		// nextInt(3)+5 yields 5, 6 or 7.
		if(NotifyTimes<=4){
			int index = new Random().nextInt(5);
			text = Tips[index];
		}else{
			int index = new Random().nextInt(3)+5;
			text = Tips[index];
		}
		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.app_icon;
		notification.setLatestEventInfo(context, "Roller Coaster 3D",
				text, contentIntent);
		// Auto-cancel removes the notification when it is tapped. Reusing NOTIFICATION_ID replaces
		// an earlier reminder instead of stacking a new one.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(NOTIFICATION_ID, notification);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		notificationMessage(context);
		// The count is passed before it is incremented, so the first delivery schedules with 1 (24
		// h) and the fifth with 5 (7 days).
		GameNotification.setNificationFor24HoursNoLogin(context,NotifyTimes);
		NotifyTimes++;
	}
	
	
}
