/*
 * Walks the general settings reached from the mine tab's currency entry. It signs in, toggles the
 * push service switch, sets online-state privacy to nobody, switches language both ways, clears
 * the cache, opens the FAQ page and the about screen. It checks the visible texts and also stored
 * preferences, the server's privacy value, a stopped service and a deleted cache file. The steps
 * run in one order and rely on back() returning to the settings list between sections.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.AppHarness.server;
import static org.telegram.AppHarness.waitFor;

import android.text.format.Formatter;
import android.webkit.WebView;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.AppHarness;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationsService;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Components.CommonItemView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {

    /**
     * Set by signIn at the start of the test; top(), texts(), row() and back() all read it.
     */
    private LaunchActivity activity;

    private BaseFragment top() {
        return activity.getActionBarLayout().getLastFragment();
    }

    private List<String> texts() {
        // Texts of every TextView in the top fragment, used for membership checks.
        return AppHarness.find(top().getFragmentView(), TextView.class).stream().map(t -> t.getText().toString()).collect(Collectors.toList());
    }

    /** Taps the settings row that shows the text. */
    private void row(String text) {
        // Picks the first TextCell holding a TextView with exactly this text; get() throws if none
        // matches, which fails the test.
        AppHarness.find(top().getFragmentView(), TextCell.class).stream()
                .filter(cell -> AppHarness.find(cell, TextView.class).stream().anyMatch(t -> text.contentEquals(t.getText())))
                .findFirst().get().performClick();
        ShadowLooper.idleMainLooper();
    }

    private void back() {
        // Pops the top fragment as the back key would, then runs the pending work.
        activity.getActionBarLayout().onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void generalSettingsScreens() throws Exception {
        activity = AppHarness.signIn();
        int me = AppHarness.userId();
        activity.findViewById(R.id.bt_mine).performClick();
        activity.findViewById(R.id.mine_currency).performClick();
        assertTrue(top() instanceof HilamgCurrencyActivity);

        row(activity.getString(R.string.NotificationsAndSounds));
        CommonItemView pushService = AppHarness.find(top().getFragmentView(), CommonItemView.class).get(0);
        // Push service starts on, matching the preference default of true read below.
        assertTrue(pushService.isSwitchChecked());
        pushService.performClick();
        assertFalse(pushService.isSwitchChecked());
        assertFalse(MessagesController.getGlobalNotificationsSettings().getBoolean("pushService", true));
        // Turning the switch off both saves false and stops NotificationsService.
        assertEquals(NotificationsService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        back();

        row(activity.getString(R.string.PrivacySettings));
        row(activity.getString(R.string.PrivacyOnlineState));
        assertTrue(top() instanceof PrivacyControlActivity);
        row(activity.getString(R.string.PrivacyNobody));
        // Picking Nobody sends the choice to the server, which stores it as 2.
        waitFor(() -> server.privacy(me) == 2);
        back();
        back();

        row(activity.getString(R.string.Language));
        row("简体中文");
        // Choosing a language returns straight to the settings list and saves "language" in the
        // main settings.
        assertTrue(top() instanceof HilamgCurrencyActivity);
        assertEquals("zh", LocaleController.getInstance().getCurrentLocaleInfo().shortName);
        assertEquals("zh", MessagesController.getGlobalMainSettings().getString("language", null));
        row(activity.getString(R.string.Language));
        row("English");
        assertEquals("en", LocaleController.getInstance().getCurrentLocaleInfo().shortName);

        // A 5000-byte file in the cache dir, so the cache size shown is not zero before clearing.
        File cached = new File(activity.getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[5000]);
        }
        row(activity.getString(R.string.ClearCache));
        assertTrue(top() instanceof CacheControlActivity);
        assertFalse(texts().contains(Formatter.formatFileSize(activity, 0)));
        // The same label on the cache screen clears it; afterwards the file is gone and a zero
        // size is shown.
        row(activity.getString(R.string.ClearCache));
        assertFalse(cached.exists());
        assertTrue(texts().contains(Formatter.formatFileSize(activity, 0)));
        back();

        row(activity.getString(R.string.Faq));
        assertTrue(top() instanceof WebviewActivity);
        // The FAQ screen is a WebView loading the help page URL.
        assertEquals("http://www.help-center.example/question.html", shadowOf((WebView) top().getFragmentView()).getLastLoadedUrl());
        back();
        row(activity.getString(R.string.About));
        // The about screen shows the app name and the version line.
        assertTrue(texts().containsAll(List.of(activity.getString(R.string.AppName), "Version 1.0")));
    }
}
