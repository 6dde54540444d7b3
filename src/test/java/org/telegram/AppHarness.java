package org.telegram;

import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.LaunchActivity;

import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/** Starts the server stand-in once, points the app at it, and signs in through the login screen. */
public final class AppHarness {

    public static StandInServer server;
    private static int accounts;

    public static StandInServer startServer() throws Exception {
        if (server == null) {
            server = StandInServer.start();
        }
        MessagesController.getGlobalMainSettings().edit()
                .putString("server_url", server.apiUrl())
                .putString("cdn_upload_files_url", server.uploadUrl())
                .putString("cdn_download_url", server.downloadUrl())
                .commit();
        return server;
    }

    /** A new account on the stand-in; returns its login. */
    public static String newAccount(String password) throws Exception {
        String login = "user" + System.nanoTime() % 1000000 + "x" + (++accounts);
        startServer().createAccount(login, password, "Nick " + accounts, login + "@mail.test");
        return login;
    }

    /** Signs a new account in through NewLoginActivity and returns the activity on the chats tab. */
    public static LaunchActivity signIn() throws Exception {
        return signIn(newAccount("secret123"), "secret123");
    }

    public static LaunchActivity signIn(String login, String password) throws Exception {
        startServer();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_account)).setText(login);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> activity.getActionBarLayout().getLastFragment() instanceof DialogsActivity);
        return activity;
    }

    /** Clicks the view under root that shows the text, such as a dialog's item. */
    public static void clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
            ShadowLooper.idleMainLooper();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** The views of a type under root, in layout order. */
    public static <T extends View> java.util.List<T> find(View root, Class<T> type) {
        java.util.ArrayList<T> found = new java.util.ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    public static int userId() {
        return UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId();
    }

    /** Waits until the requests sent so far are answered and their answers handled: requests go in order. */
    public static void waitForAnswers() {
        java.util.concurrent.atomic.AtomicBoolean handled = new java.util.concurrent.atomic.AtomicBoolean();
        org.telegram.tgnet.ConnectionsManager.getInstance(0).sendRequest(new org.telegram.tgnet.TLRPC.TL_messages_getDialogs(),
                (response, error) -> org.telegram.messenger.AndroidUtilities.runOnUIThread(() -> handled.set(true)));
        waitFor(handled::get);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // One frame of the clock a turn, so that layout passes (a list's scroll) run while waiting.
        waitFor(condition, 16);
    }

    /** As waitFor, moving the looper's clock by frameMillis a turn (0: the clock stands still). */
    public static void waitFor(BooleanSupplier condition, long frameMillis) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper(frameMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
