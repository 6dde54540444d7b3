/*
 * Runs as a foreground service that keeps an ongoing notification showing the current account's
 * avatar and a keep-alive text. The first onStartCommand builds that notification once per
 * instance, guarded by isShown, and asks to be recreated after being killed. Dismissing the
 * notification starts the same service again through its delete intent, and onDestroy removes the
 * notification and, unless the pushService setting is false, sends a start broadcast.
 */
package org.telegram.messenger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.IBinder;

import java.io.File;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

public class NotificationsService extends Service {
    /**
     * True once startForeground has been called for this instance; reset in onDestroy.
     */
    private boolean isShown = false;

    public NotificationsService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the first onStartCommand, so it precedes the account and user lookups in
        // showNotification.
        ApplicationLoader.postInitApplication();
    }

    /***
     * Android创建圆形bitmap
     */
    private static Bitmap createCircleBitmap(Bitmap bitmap) {
        // 原图宽
        int width = bitmap.getWidth();
        // 原图高
        int height = bitmap.getHeight();
        // 创建待输出bitmap
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // 创建画布
        Canvas canvas = new Canvas(result);
        // 创建画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);// 抗锯齿
        paint.setFilterBitmap(true);// 对位图进行滤波处理
        // The diameter is the shorter side; a 200×100 image gets a circle of radius 50 centered at
        // (100, 50).
        int diameter = width > height ? height : width;
        // The opaque circle acts as a mask: with SRC_IN the later bitmap draw keeps only pixels
        // inside it, leaving the corners transparent.
        canvas.drawCircle(width / 2, height / 2, diameter / 2, paint);// 正圆

        // 设置相交模式为结果根据原图(bitmap参数)截取
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 设置滤波
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // 开始绘制
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.save();
        // 返回带有阿尔法通道的位图,可以保存为png
        return result;
    }

    private void showNotification() {
        Notification.Builder builder = new Notification.Builder(this);
        Intent notificationIntent = new Intent(this, LaunchActivity.class);
        Intent keepLiveIntent = new Intent(this, NotificationsService.class);
        String channelId = NotificationsService.class.getName();

        Bitmap avatarBitmap = null;

        // Looks up the logged-in user of the selected account; with no user or no photo, the
        // launcher icon is used instead.
        TLRPC.User user = MessagesController.getInstance(UserConfig.selectedAccount)
                .getUser(UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId());
        if(user != null && user.photo != null){
            if(user.photo.photo_big != null){
                // Cached avatars are found by the name volume_id_local_id.jpg in the cache
                // directory; the big photo is tried first, the small one only if the big one is
                // missing or fails to decode.
                File avatarFile = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE) ,user.photo.photo_big.volume_id + "_" + user.photo.photo_big.local_id + ".jpg");
                if(avatarFile.exists()){
                    avatarBitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
                }
            }
            if(avatarBitmap == null && user.photo.photo_small != null){
                File avatarFile = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE) ,user.photo.photo_small.volume_id + "_" + user.photo.photo_small.local_id + ".jpg");
                if(avatarFile.exists()){
                    avatarBitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
                }
            }
        }

        // The delete intent starts this service again, so a dismissed notification leads back to
        // onStartCommand; both pending intents carry FLAG_IMMUTABLE, since newer Android versions
        // require a mutability flag.
        builder.setLargeIcon(avatarBitmap == null ? BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round) : createCircleBitmap(avatarBitmap))
                .setContentTitle("")//设置标题
                .setSmallIcon(R.drawable.notification)//必须设置，否则无法显示通知
                .setAutoCancel(false)
                .setContentText(getText(R.string.keepAliveTips))
                .setDeleteIntent(PendingIntent.getService(this, 0, keepLiveIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setWhen(System.currentTimeMillis());//设置通知时间

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            // The channel is created only when missing, so these settings apply only the first
            // time; later runs reuse the existing channel as it stands.
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                notificationChannel = new NotificationChannel(channelId, getResources().getString(R.string.keepAlive), importance);
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setShowBadge(false);
                // High importance, but with lights, vibration, badge and sound all turned off.
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            builder.setChannelId(channelId);
        }
        Notification notification = builder.build();
        // Assigning flags replaces any set by the builder; ongoing and no-clear keep the user from
        // swiping the notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
        notification.sound = null;
        // The same fixed id is used on every start, so a repeated call reuses this notification.
        startForeground(Integer.MAX_VALUE, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isShown) {
            showNotification();
            isShown = true;
        }
        // START_STICKY asks the system to recreate the service after it is killed; a fresh
        // instance starts with isShown false and shows the notification again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true removes the notification along with the foreground status.
        stopForeground(true);
        isShown = false;
        SharedPreferences preferences = MessagesController.getGlobalNotificationsSettings();
        // A missing pushService value counts as true, so the start broadcast is sent by default.
        if (preferences.getBoolean("pushService", true)) {
            Intent intent = new Intent("org.telegram.start");
            sendBroadcast(intent);
        }
    }
}
