/*
 * Checks the keep-alive service under Robolectric: app startup must have requested
 * NotificationsService, and starting it must post a foreground notification with the keepAliveTips
 * text that opens LaunchActivity when tapped. Destroying the service must lead to a new start
 * request.
 */
package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.ui.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationsServiceTest {

    @Test
    public void appStartsServiceWhoseNotificationOpensLaunchActivityAndWhichComesBack() {
        Application app = RuntimeEnvironment.getApplication();
        // The test does not start the service itself; it reads the start that application startup
        // already recorded.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationsService.class.getName(), started.getComponent().getClassName());

        ServiceController<NotificationsService> controller = Robolectric.buildService(NotificationsService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(app.getString(com.vellalix.hilamg.R.string.keepAliveTips), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());

        // After destroy and one main-looper pass, the next recorded start must again name this
        // service, so work run on the main looper restarts it.
        controller.destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(NotificationsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
