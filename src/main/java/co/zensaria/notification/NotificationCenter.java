/*
 * Shows and updates one system notification for a picture upload. startPictureUploadNotification
 * must run before finishPictureUploadNotification: the start call creates the builder and stores
 * it in onGoingNotifications under NOTIFICATION_ID_UPLOAD, and the finish call looks it up there
 * and reconfigures it. Both calls post the built notification through
 * pushSingleInstanceNotification under the current nextNotifId. Posting again under the same id
 * replaces the upload notification rather than adding a second one.
 */
package co.zensaria.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import co.zensaria.R;
import co.zensaria.activity.PublishStripeActivity;
import co.zensaria.activity.TimelineActivity;

public class NotificationCenter {

    public static final int NOTIFICATION_ID_UPLOAD = 1;

    /**
     * Builders kept by key so a later call can change a notification already on screen; key 1
     * holds the upload builder.
     */
    private final SparseArray<NotificationCompat.Builder> onGoingNotifications = new SparseArray<>();
    private final NotificationManager notificationManager;
    private final Context context;
    /**
     * Id actually posted to NotificationManager; it starts at 100 and is changed only by
     * pushNotification, which adds 1 before each post.
     */
    private int nextNotifId = 100;

    public NotificationCenter(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    public void startPictureUploadNotification() {
        // check if the builder is already registered
        NotificationCompat.Builder notificationBuilder = onGoingNotifications.get(NOTIFICATION_ID_UPLOAD);
        // A repeated start reuses the stored builder, so settings from an earlier finish, such as
        // auto-cancel, stay on it.
        if (notificationBuilder == null) { // need to create notification
            notificationBuilder = new NotificationCompat.Builder(context);
            onGoingNotifications.put(NOTIFICATION_ID_UPLOAD, notificationBuilder);
        }
        notificationBuilder
                .setContentTitle(context.getString(R.string.sharing_strip_))
                .setContentText(context.getString(R.string.strip_upload_in_progress))
                .setSmallIcon(R.drawable.ic_stat_upload);

        Intent pictureUploadIntent = new Intent(context, TimelineActivity.class);
        pictureUploadIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code -1 with FLAG_UPDATE_CURRENT means a matching pending intent is kept and its
        // extras are overwritten, not duplicated.
        PendingIntent contentIntent = PendingIntent.getActivity(context, -1, pictureUploadIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);
        // Max 0 and progress 0 with indeterminate true show a spinning bar with no percentage.
        notificationBuilder.setProgress(0, 0, true);
        pushSingleInstanceNotification(notificationBuilder.build());
    }

    public void finishPictureUploadNotification(int stripeId, boolean failed) {
        // Returns null when startPictureUploadNotification was never called, and the next line
        // then throws NullPointerException.
        NotificationCompat.Builder builder = onGoingNotifications.get(NOTIFICATION_ID_UPLOAD);
        builder.setAutoCancel(true);
        if(failed) {
            builder.setContentText(context.getString(R.string.picture_upload_failed));

            // On failure, tapping the notification opens the publish screen for stripeId instead
            // of the timeline.
            Intent retryUploadIntent = PublishStripeActivity.createIntent(context, stripeId, false);
            PendingIntent contentIntent = PendingIntent.getActivity(context, -1, retryUploadIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
        } else {
            builder.setContentText(context.getString(R.string.upload_completed_));
        }
        // Indeterminate false with max 0 takes the progress bar off the notification.
        builder.setProgress(0, 0, false);
        pushSingleInstanceNotification(builder.build());
    }

    private void pushSingleInstanceNotification(Notification notification) {
        notificationManager.notify(nextNotifId, notification);
    }

    private int pushNotification(NotificationCompat.Builder notificationBuilder, boolean persist) {
        nextNotifId++;
        notificationManager.notify(nextNotifId, notificationBuilder.build());
        if(persist) {
            onGoingNotifications.put(nextNotifId, notificationBuilder);
        }
        return nextNotifId;
    }


}
