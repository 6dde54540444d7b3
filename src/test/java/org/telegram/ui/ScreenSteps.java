/*
 * Shared step helpers for Robolectric UI tests that drive the app against the AppHarness server.
 * signIn or signInSeeing stores the LaunchActivity in the activity field, and every instance
 * helper reads the top fragment of that activity's ActionBarLayout, so one of them must run before
 * any other instance helper. Clicks, presents and back presses each drain the main looper
 * afterwards, so the screen or dialog they open is in place before the next check. Text lookups
 * gather only shown TextViews, and contactsRow and row use them to find a list row by its visible
 * text.
 */
package org.telegram.ui;

import static org.telegram.AppHarness.server;
import static org.telegram.AppHarness.waitFor;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.telegram.AppHarness;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/** Steps through the screens for the contact, request and profile tests. */
abstract class ScreenSteps {

    /**
     * Both account and signIn use this password, so any account made here can be signed into with
     * signIn.
     */
    static final String PASSWORD = "secret123";
    LaunchActivity activity;

    /** A new account with this nickname; login[0] gets its login. */
    static int account(String nick, String[] login) {
        // The login is the lower-cased nickname plus the last eight decimal digits of
        // System.nanoTime(): "Ann" at nanoTime 1234567890123 gives "ann67890123". The result goes
        // back through login[0] because the return value is already the account id.
        login[0] = nick.toLowerCase() + System.nanoTime() % 100000000;
        // Returns the id the harness server gives the new account; the mail address is built from
        // the same login.
        return server.createAccount(login[0], PASSWORD, nick, login[0] + "@mail.test");
    }

    void signIn(String login) throws Exception {
        // An account that is already activated is cleared first, so AppHarness.signIn starts from
        // a signed-out config.
        if (UserConfig.getInstance(UserConfig.selectedAccount).isClientActivated()) {
            UserConfig.getInstance(UserConfig.selectedAccount).clearConfig();
        }
        activity = AppHarness.signIn(login, PASSWORD);
    }

    /** Signs in and waits until the chats list has loaded this user. */
    void signInSeeing(String login, int userId) throws Exception {
        signIn(login);
        // Polls account 0's MessagesController until it holds this user, which shows the signed-in
        // session has loaded it.
        waitFor(() -> MessagesController.getInstance(0).getUser(userId) != null);
    }

    /** Opens the contacts tab and waits for the row that shows the text. */
    View contactsRow(String text) {
        // The tab button is looked up on the activity, not on the top fragment, because the tab
        // bar belongs to LaunchActivity.
        click(activity.findViewById(com.vellalix.hilamg.R.id.bt_contacts));
        // Waits for both conditions: the fragment switch and the arrival of the row's text.
        waitFor(() -> last() instanceof ContactsActivity && texts().contains(text));
        // Takes the first RecyclerView in the contacts screen as the list to search.
        View list = AppHarness.find(last().getFragmentView(), androidx.recyclerview.widget.RecyclerView.class).get(0);
        return row(list, text);
    }

    /** New friends, from the contacts tab's header. */
    void openNewFriends() {
        // The "New friends" header row is found by its text, and its own tv_new_friend child is
        // what gets clicked.
        click(contactsRow("New friends").findViewById(com.vellalix.hilamg.R.id.tv_new_friend));
    }

    static Bundle userArgs(int userId) {
        Bundle args = new Bundle();
        args.putInt("user_id", userId);
        return args;
    }

    /**
     * Pushes the fragment onto the stack and then idles the main looper, so work posted while the
     * fragment opens has run before the caller checks it.
     */
    void present(BaseFragment fragment) {
        activity.getActionBarLayout().presentFragment(fragment, false);
        ShadowLooper.idleMainLooper();
    }

    BaseFragment last() {
        return activity.getActionBarLayout().getLastFragment();
    }

    View view(int id) {
        return last().getFragmentView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void click(int id) {
        click(view(id));
    }

    static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    void menu(int itemId) {
        click(last().getActionBar().findViewById(itemId));
    }

    void back() {
        // The back button of the top fragment's action bar closes that fragment, and idling lets
        // the fragment below take its place.
        last().getActionBar().getBackButton().performClick();
        ShadowLooper.idleMainLooper();
    }

    void type(String text) {
        // Only the first EditText of the top screen receives the text, so this suits screens with
        // a single input.
        AppHarness.find(last().getFragmentView(), EditText.class).get(0).setText(text);
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : AppHarness.find(root, TextView.class)) {
            // Views that are not shown, including those whose ancestors are hidden, are skipped,
            // so the list matches what is on screen.
            if (view.isShown()) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    List<String> texts() {
        return texts(last().getFragmentView());
    }

    /** The row of a list that shows the text. */
    View row(View list, String text) {
        for (View child : AppHarness.find(list, View.class)) {
            // Only direct children of the list count. The first child whose shown texts include
            // the text is returned.
            if (child.getParent() == list && texts(child).contains(text)) {
                return child;
            }
        }
        // Failing with AssertionError makes a missing row fail the test like any other assertion.
        throw new AssertionError("no row with " + text);
    }

    static void clickInDialog(String text) {
        // Searches the decor view of the most recently shown dialog, so the dialog must already be
        // open.
        AppHarness.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    static void waitToast(String expected) {
        // Polls until the latest toast has exactly this text; a toast shown earlier with other
        // text does not satisfy it.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Points the app at a closed port, as when the network is down; a sign-in points it back. */
    static void serverDown() {
        // commit writes the setting synchronously, so the next request already uses the
        // unreachable address on port 1.
        MessagesController.getGlobalMainSettings().edit().putString("server_url", "http://127.0.0.1:1").commit();
    }
}
