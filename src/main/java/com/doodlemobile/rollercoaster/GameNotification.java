/*
 * Sets and cancels one wake-up alarm that broadcasts to LoginFor24Notification, with a delay
 * chosen from how many reminders have fired. Both methods build an identical PendingIntent (same
 * target, request code 0). Because of that, cancel matches the alarm set earlier, and each new set
 * replaces the previous one.
 */
package com.doodlemobile.rollercoaster;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

public class GameNotification {
	
	private static final long Hour24 = 24*3600*1000;
	private static final long Hour8 = 8*3600*1000;
	private static final int[] Days = new int[]{1,1,1,3,7};
	private static final long Day7 = 24*3600*7*1000;
	private static final long Sceond10 = 10*1000;
	/**
	 * For a count of 1 or more, Days is cycled: counts 1 to 3 give 24 h, 4 gives 72 h, 5 gives 168
	 * h, and 6 wraps back to 24 h.
	 */
	private static long GetDelayTime(int lastDialyLoginDay){
		if(lastDialyLoginDay >= 1){
			return Hour24*Days[(lastDialyLoginDay-1)%5];
		}else{
			// delay until 19:00 today, or 19:00 tomorrow if that has passed
			Time now = new Time();
            now.setToNow();
            int secondOfDay = now.hour*3600+now.minute*60+now.second;
            int secondDelay = secondOfDay;
            int secondFixed = 19*3600;
            // Example: at 20:30:00, secondOfDay is 73800 and the target is 154800 (19:00 the next
            // day), giving a delay of 81000 s.
            if(now.hour>=19){
            	secondFixed = 43*3600;
            }
            secondDelay = secondFixed-secondDelay;
            return secondDelay*1000;
		}
	}
	
	public static AlarmManager getAlarmManager(Context context){
		return (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	}
	public static void setNificationFor24HoursNoLogin(Context context,int lastLoginDay) {
		AlarmManager am = getAlarmManager(context);
		Intent intent = new Intent(context,LoginFor24Notification.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);	
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+GetDelayTime(lastLoginDay), pi);
	}
	
	public static void cancelNificationFor24HoursNoLogin(Context context){
		AlarmManager am = getAlarmManager(context);
		Intent intent = new Intent(context,LoginFor24Notification.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		am.cancel(pi);
	}
}
