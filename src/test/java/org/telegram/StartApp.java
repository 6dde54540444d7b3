/*
 * Walks the app once through its first screens under Robolectric, with native drawing at a fixed
 * 360x640 dp xhdpi size. It starts from StartActivity, follows the login intent into
 * LaunchActivity and signs in a new account created on the server that AppHarness starts. It then
 * opens the contacts, mall and me tabs, saving a numbered PNG at each stop.
 */
package org.telegram;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.vellalix.hilamg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.StartActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): runs the app from StartActivity under Robolectric, as the host
 * would, and saves a PNG of each screen it reaches under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Counts the screens saved so far; save increments it before writing, so files are numbered
     * 01, 02 and so on in the order they were taken.
     */
    private int screen;

    @Test
    public void run() throws Exception {
        AppHarness.startServer();
        String login = AppHarness.newAccount("secret123");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        save(start, "start");
        start.findViewById(R.id.tv_start).performClick();
        // Clicking start makes Robolectric record the next activity intent instead of running it,
        // so LaunchActivity is built from that same intent.
        Intent next = shadowOf(start).getNextStartedActivity();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
        ((EditText) launch.findViewById(R.id.et_account)).setText(login);
        ((EditText) launch.findViewById(R.id.et_password)).setText("secret123");
        save(launch, "login");
        launch.findViewById(R.id.tv_confirm).performClick();
        // Sign-in finishes only after the server answers, so the main looper is run until the
        // chats fragment is on top.
        AppHarness.waitFor(() -> launch.getActionBarLayout().getLastFragment() instanceof DialogsActivity);
        save(launch, "chats");
        int[] tabs = {R.id.bt_contacts, R.id.bt_shopping_mall, R.id.bt_mine};
        String[] names = {"contacts", "mall", "me"};
        // tabs and names are parallel arrays, so after start, login and chats the files are
        // 04-contacts, 05-mall and 06-me.
        for (int i = 0; i < tabs.length; i++) {
            launch.findViewById(tabs[i]).performClick();
            save(launch, names[i]);
        }
    }

    private void save(Activity activity, String name) throws Exception {
        // Runs the posted layout and click work first so the drawing shows the result of the last
        // click.
        ShadowLooper.idleMainLooper();
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs does nothing when the folder already exists, and the path is relative to the test
        // run's working directory.
        dir.mkdirs();
        // %02d pads the counter to two digits, so the third save writes
        // target/screens/03-chats.png.
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++screen, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
