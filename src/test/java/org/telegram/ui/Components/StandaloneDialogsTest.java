/*
 * Builds dialogs and custom views directly on a LaunchActivity made for each test, then drives
 * them with performClick. Robolectric's shadows stand in for toasts, dialogs and popups, and the
 * main looper clock is advanced by hand. Each test covers one group of components: the update
 * dialog with its postpone, forced-download and failure paths; the list popup and the loading
 * dots; a menu item view; the small confirmation dialogs; and the radio item, tab menu and numeric
 * keypad. Only the update test uses the harness server, which it starts itself to serve the
 * package file.
 */
package org.telegram.ui.Components;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.AppHarness.waitFor;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellalix.hilamg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.telegram.AppHarness;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.dialog.IDialog;
import org.telegram.ui.Components.dialog.ListSelectionDialog;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.LogReportDialog;
import org.telegram.ui.Components.dialog.TabTopMenu;
import org.telegram.ui.Components.dialog.TipDialog;
import org.telegram.ui.Components.dialog.UpdateAppDialog;
import org.telegram.ui.Components.dialog.VerifiyCodeTipDialog;
import org.telegram.ui.LaunchActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The dialogs and views that no screen opens, through their own public calls. */
@RunWith(RobolectricTestRunner.class)
public class StandaloneDialogsTest {

    /**
     * Rebuilt by setUp before each test; every dialog and view here uses it as context.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs can attach their
        // windows to it.
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    /**
     * Builds the update the dialog reads: a fixed version and notes, force set to 0 or 1, and a
     * download url that may be null when nothing will be downloaded.
     */
    private TLRPC.TL_help_appUpdate update(int force, String url) {
        TLRPC.TL_help_appUpdate update = new TLRPC.TL_help_appUpdate();
        update.version = "2.0.1";
        update.text = "Faster chats";
        update.ForceUpdate = force;
        update.url = url;
        return update;
    }

    @Test
    public void updateDialogPostponesForcesAndRefusesUnsignedDownload() throws Exception {
        UpdateAppDialog later = new UpdateAppDialog(activity, update(0, null));
        later.show();
        assertEquals("2.0.1", ((TextView) later.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("Faster chats", ((TextView) later.findViewById(R.id.tv_content)).getText().toString());
        // Cancel on a non-forced update closes the dialog and sets the app-wide no-prompt flag.
        later.findViewById(R.id.tv_cancel).performClick();
        assertTrue(ApplicationLoader.isNoPrompt);
        assertFalse(later.isShowing());

        byte[] notAPackage = "not a signed package".getBytes("UTF-8");
        // The served file is plain bytes rather than a signed package, so the download completes
        // but the check that follows fails.
        AppHarness.startServer().putFile("hilamg-2.0.1.apk", notAPackage);
        UpdateAppDialog forced = new UpdateAppDialog(activity, update(1, AppHarness.server.downloadUrl() + "/hilamg-2.0.1.apk"));
        forced.show();
        assertEquals(View.GONE, forced.findViewById(R.id.tv_cancel).getVisibility());
        // Storage permissions and the install-packages allowance are granted up front, so the
        // click goes straight to downloading.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        forced.findViewById(R.id.tv_update_now).performClick();
        assertEquals(View.VISIBLE, forced.findViewById(R.id.ll_progress).getVisibility());
        // After the progress row, a toast reports the failed check. The file is still written as
        // hilamg.apk under the external files dir with exactly the served bytes, and no install
        // activity is started.
        waitFor(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
        File apk = new File(activity.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()), "hilamg.apk");
        assertArrayEquals(notAPackage, Files.readAllBytes(apk.toPath()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a failed download says so and offers the update again
        UpdateAppDialog missing = new UpdateAppDialog(activity, update(1, AppHarness.server.downloadUrl() + "/gone.apk"));
        missing.show();
        missing.findViewById(R.id.tv_update_now).performClick();
        waitFor(() -> missing.findViewById(R.id.tv_update_now).isShown());
        assertEquals(View.GONE, missing.findViewById(R.id.ll_progress).getVisibility());
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listSelectionShowsTheNewListAndLoadingDotsStopWhenDismissed() {
        FrameLayout anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
        ListSelectionDialog list = new ListSelectionDialog(activity);
        // Showing, dismissing and showing again with a new list checks that the popup rebinds.
        // Afterwards the RecyclerView holds three rows and the third reads Blue, not a leftover of
        // the first list.
        list.show(List.of("Men", "Women"), anchor, (parent, v, position, id) -> { });
        ShadowLooper.idleMainLooper();
        list.dismiss();
        list.show(List.of("Red", "Green", "Blue"), anchor, (parent, v, position, id) -> { });
        ShadowLooper.idleMainLooper();
        RecyclerView rows = list.getContentView().findViewById(R.id.rvSelection);
        assertEquals(3, rows.getChildCount());
        assertEquals("Blue", ((TextView) rows.getChildAt(2).findViewById(R.id.tvSelection)).getText().toString());

        // The dots animate by swapping backgrounds on a timer: after 500 ms of idle clock the
        // first dot's drawable has changed. After dismiss, two seconds change nothing, and showing
        // the dialog again restarts the swaps.
        LoadingDialog loading = new LoadingDialog(activity);
        loading.show();
        View dot = loading.findViewById(R.id.pointOne);
        Drawable shown = dot.getBackground();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNotSame(shown, dot.getBackground());
        loading.dismiss();
        Drawable last = dot.getBackground();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertSame(last, dot.getBackground());
        loading.show();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNotSame(last, dot.getBackground());
    }

    @Test
    public void mineItemMadeInCodeTakesItsContent() {
        // Built in code with only a context, the item still fills its name view and turns the
        // count 3 into text.
        MineItemView item = new MineItemView(activity);
        item.setContent("Wallet", R.drawable.ic_launcher, 3);
        assertEquals("Wallet", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("3", ((TextView) item.findViewById(R.id.tv_num)).getText().toString());
    }

    @Test
    public void smallDialogsShowTheirTextsAndClose() {
        TipDialog tip = new TipDialog(activity);
        // The button is found by the text given to setBtn, and clicking it dismisses the dialog.
        tip.setContent("Saved");
        tip.setBtn("Fine");
        tip.show();
        assertEquals("Saved", ((TextView) tip.findViewById(R.id.content)).getText().toString());
        AppHarness.clickText(tip.getWindow().getDecorView(), "Fine");
        assertFalse(tip.isShowing());

        VerifiyCodeTipDialog verify = new VerifiyCodeTipDialog(activity);
        verify.show();
        verify.findViewById(R.id.got_it).performClick();
        assertFalse(verify.isShowing());

        List<String> yes = new ArrayList<>();
        LogReportDialog report = new LogReportDialog(activity);
        report.setContent("Send the log?");
        report.setOnYesListener(() -> yes.add("yes"));
        report.show();
        assertEquals("Send the log?", ((TextView) report.findViewById(R.id.content)).getText().toString());
        // No dismisses without calling the yes listener. After showing again, yes calls it once
        // and dismisses.
        report.findViewById(R.id.no).performClick();
        assertTrue(yes.isEmpty());
        report.show();
        report.findViewById(R.id.yes).performClick();
        assertEquals(1, yes.size());
        assertFalse(report.isShowing());

        CommonDialog common = new CommonDialog(activity);
        common.show();
        // Content is set after show. The delete listener appends to the same list, so "delete"
        // lands at index 1 after the earlier "yes"; cancel then dismisses.
        common.setContent("Delete this?");
        common.setDelListener(v -> yes.add("delete"));
        common.getTvDelete().performClick();
        assertEquals("delete", yes.get(1));
        common.getTvCancel().performClick();
        assertFalse(common.isShowing());

        // An empty anonymous subclass is enough: once shown, the base IDialog holds the given
        // layout's views in mRootView and dismisses by itself.
        IDialog plain = new IDialog(activity, R.layout.dialog_tip) {
        };
        plain.show();
        assertTrue(plain.mRootView.findViewById(R.id.btn) != null);
        plain.dismiss();
        assertFalse(plain.isShowing());
    }

    @Test
    public void radioItemMenuAndKeypad() {
        CustomRadioItem item = new CustomRadioItem(activity);
        // setText's second argument sets the checked state along with the label; setChecked
        // changes it later.
        item.setText("Everybody", true);
        RadioButton radio = item.findViewById(R.id.radio);
        assertEquals("Everybody", radio.getText().toString());
        assertTrue(radio.isChecked());
        item.setChecked(false);
        assertFalse(radio.isChecked());

        List<String> picked = new ArrayList<>();
        FrameLayout anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
        // The menu is a PopupWindow fetched as the application's latest popup. A scan tap calls
        // only onScan and closes the menu.
        TabTopMenu.show(anchor, true, new TabTopMenu.OnFriendChatMenuListener() {
            public void onNewContactClick() { picked.add("contact"); }
            public void onCreateGroupClick() { picked.add("group"); }
            public void onScan() { picked.add("scan"); }
            public void onReceipt() { picked.add("receipt"); }
        });
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.menu_scan).performClick();
        assertEquals(List.of("scan"), picked);
        assertFalse(menu.isShowing());

        // Inflated without a parent, since only its key handling is exercised.
        KeyBoardView keypad = (KeyBoardView) LayoutInflater.from(activity).inflate(R.layout.view_keyboard, null);
        List<String> values = new ArrayList<>();
        keypad.setOnKeyClickListener(new KeyBoardView.OnKeyClickListener() {
            public void onNumber(int number, String value) { values.add(value); }
            public void onDelete(String value) { values.add(value); }
            public void onDian(String value) { values.add(value); }
            public void onEnter(String value) { values.add("enter " + value); }
        });
        // Traced against the expected list: enter and point on empty text emit nothing, 0 emits 0,
        // and 5 replaces the lone 0. Point then gives 5., and the second point is ignored. 1 and 2
        // give 5.1 and 5.12, 3 is dropped at two decimals, delete gives 5.1, and enter reports
        // 5.1.
        for (int key : new int[]{R.id.enter, R.id.dian, R.id.number0, R.id.number5, R.id.dian, R.id.dian, R.id.number1, R.id.number2, R.id.number3, R.id.delete, R.id.enter}) {
            keypad.findViewById(key).performClick();
        }
        ShadowLooper.idleMainLooper();
        // no enter or point on empty text; a digit replaces a lone 0; one point; two decimals at most
        assertEquals(List.of("0", "5", "5.", "5.1", "5.12", "5.1", "enter 5.1"), values);
    }
}
