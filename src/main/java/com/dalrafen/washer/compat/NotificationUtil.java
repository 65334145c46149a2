/*
 * Posts and updates status bar notifications through NotificationCompat builders. Each create call
 * returns its builder so that later updates can reuse it under the same id. mNotifyManager is
 * assigned only in createNotification, so update and cancel depend on an earlier create on the
 * same instance. ProgressNotify does the same for notifications with a progress bar, and its
 * finish method re-posts them in a completed state.
 */
package com.dalrafen.washer.compat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dalrafen.washer.Application;
import com.dalrafen.washer.R;

public class NotificationUtil {
	/**
	 * Null until createNotification has run on this instance.
	 */
	private NotificationManager mNotifyManager;

	
	public NotificationCompat.Builder createNotification(int id, Intent intent,
														 String stateBar, String title, String content, int iconResId,
														 boolean isLong, boolean isAutoCancel, boolean isVoice) {
		mNotifyManager = (NotificationManager) Application.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(Application.getInstance());
		builder.setSmallIcon(iconResId);
		builder.setTicker(stateBar);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setOngoing(isLong);
		builder.setAutoCancel(isAutoCancel);
		if (isVoice) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}

		// The notification id also serves as the request code. FLAG_UPDATE_CURRENT replaces the
		// extras of an existing matching PendingIntent instead of creating a new one.
		PendingIntent pendIntent = PendingIntent.getActivity(
				Application.getInstance(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendIntent);
		Notification notification = builder.build();
		mNotifyManager.notify(id, notification);
			
		// The builder is returned so that update can change the text without rebuilding the icon,
		// title and flags.
		return builder;
	}
	
	public void update(int id, NotificationCompat.Builder builder, String content, Intent intent){
		builder.setContentText(content);
		// Like createNotification, the id is the request code and the new extras replace the old.
		PendingIntent pendIntent = PendingIntent.getActivity(
				Application.getInstance(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendIntent);
		mNotifyManager.notify(id, builder.build());
		
	}
	
	public void cancel(int id) {
		mNotifyManager.cancel(id);
	}
	
	/* 进度通知类 */
	public static class ProgressNotify {
		/**
		 * Like the outer field, this is set only by createNotification, so update, finish and
		 * cancel need that call first.
		 */
		private NotificationManager mNotifyManager;
		
		
		public NotificationCompat.Builder createNotification(int id, Intent activityIntent,
				Intent broadcastIntent, CharSequence stateBar, CharSequence title,
				CharSequence content, int iconResId, int progress) {
			mNotifyManager = (NotificationManager) Application.getInstance()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(Application.getInstance());
			builder.setSmallIcon(iconResId);
			builder.setTicker(stateBar);
			builder.setContentTitle(title);
			builder.setContentText(content);
			builder.setOngoing(false);
			builder.setAutoCancel(false); // Don't auto cancel
			// The maximum is fixed at 100, so progress is read as a percentage; 45 shows a bar
			// that is 45% full.
			builder.setProgress(100, progress, false);
			
			PendingIntent pendIntent;
			// The activity intent wins. The broadcast intent is used only when activityIntent is
			// null.
			if(activityIntent != null)
			{
				pendIntent = PendingIntent.getActivity(
						Application.getInstance(), id, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			else
			{
				pendIntent = PendingIntent.getBroadcast(
						Application.getInstance(), id, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			builder.setContentIntent(pendIntent);
			
			mNotifyManager.notify(id, builder.build());
				
			return builder;
		}
		
		public void update(int id, NotificationCompat.Builder builder, CharSequence content, int progress){
			builder.setContentText(content)
					.setProgress(100, progress, false);
			// After the first update the notification becomes ongoing, so the user cannot dismiss
			// it while progress continues.
			builder.setAutoCancel(false).setOngoing(true);

			mNotifyManager.notify(id, builder.build());
		}
		
		public NotificationCompat.Builder finish(int id, NotificationCompat.Builder builder,
				CharSequence title, CharSequence content,
				Intent intent, boolean isLong) {
			// Cancels, then re-posts under the same id at 100 with the accept icon. The ticker
			// shows the download_finish string, the passed intent becomes the activity intent, and
			// isLong keeps it ongoing.
			mNotifyManager.cancel(id);
			NotificationCompat.Builder finished = createNotification(id, intent, null, Application.getInstance().getText(R.string.download_finish),
					title, content, R.mipmap.ic_action_accept, 100);
			// createNotification has already posted this as not ongoing; this second notify under
			// the same id replaces it with isLong applied.
			mNotifyManager.notify(id, finished.setOngoing(isLong).build());
			// Callers should use this new builder for any later calls, not the one they passed in.
			return finished;
		}
		
		public void cancel(int id) {
			mNotifyManager.cancel(id);
		}
	}
	
}
