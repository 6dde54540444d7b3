/*
 * Robolectric tests of StartActivity's two launch paths. On first launch the start button is
 * visible, and clicking it records isGuideFinish, starts LaunchActivity with fromIntro set and
 * finishes the start screen. Once isGuideFinish is stored, the button is invisible and the screen
 * forwards to LaunchActivity by itself after a delay.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.vellalix.hilamg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.MessagesController;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void firstLaunchStartButtonOpensLaunchActivity() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        View start = activity.findViewById(R.id.tv_start);
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();

        assertTrue(MessagesController.getGlobalMainSettings().getBoolean("isGuideFinish", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromIntro", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchForwardsAfterOneSecond() {
        // Stored before the activity is built, so StartActivity reads it during setup and takes
        // the later-launch path.
        MessagesController.getGlobalMainSettings().edit().putBoolean("isGuideFinish", true).commit();
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_start).getVisibility());

        // The two steps bound the delay: nothing has started after 900 ms, but after 1100 ms in
        // total LaunchActivity has started.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
