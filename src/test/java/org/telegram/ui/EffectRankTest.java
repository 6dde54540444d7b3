/*
 * Drives the effect ranking screens in a running LaunchActivity against the AppHarness server.
 * Each test first seeds accounts, effect values, invites or contacts on the server, then signs in
 * and presents a screen on the action bar stack. It polls with waitFor until the views show the
 * expected text. The helpers share the activity field, so they work only after a test has signed
 * in. They read the top fragment, resolve localized labels, tap list rows with synthetic touches
 * and pick items from the overflow menu.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.AppHarness.clickText;
import static org.telegram.AppHarness.find;
import static org.telegram.AppHarness.server;
import static org.telegram.AppHarness.waitFor;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellalix.hilamg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.telegram.AppHarness;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.profile.NewProfileActivity;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.Components.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

/** The effect ranking, its description, the own effect detail and the invite records (another version's screens). */
@RunWith(RobolectricTestRunner.class)
public class EffectRankTest {

    /**
     * Assigned by each test from AppHarness.signIn; last() and menu() dereference it, so it must
     * be set before they are used.
     */
    private LaunchActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        QrcodeTest.forgetFileRoots();
    }

    private BaseFragment last() {
        // The top of the fragment stack; right after presentFragment or a click that opens a
        // screen, this is the new screen.
        return activity.getActionBarLayout().getLastFragment();
    }

    private static String text(int id, String key) {
        // Resolves the label in the current locale, so text comparisons don't depend on which
        // language is active.
        return LocaleController.getString(key, id);
    }

    private static int account(String nick) {
        // Appends nanoTime modulo 100000000 (at most eight digits) to the lowercased nick, e.g.
        // "ann12345678", so repeated accounts get distinct logins and e-mails on the shared
        // server; returns the id the server assigns.
        String login = nick.toLowerCase() + System.nanoTime() % 100000000;
        return server.createAccount(login, "secret123", nick, login + "@mail.test");
    }

    /** Taps a row of a list that reports clicks from touches. */
    private void tapRow(RecyclerView list, int position) {
        // A pause longer than a double tap's, so that taps on two rows are two taps.
        ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getDoubleTapTimeout(), java.util.concurrent.TimeUnit.MILLISECONDS);
        // findViewByPosition returns null for a row that is not laid out, so the row must already
        // be on screen.
        View row = list.getLayoutManager().findViewByPosition(position);
        // The centre of the row in the list's own coordinates, where the touches are dispatched.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time, so DOWN and then UP 20 ms later at the same point
        // read as one tap gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the queued click handling and any fragment transition before the caller asserts on
        // last().
        ShadowLooper.idleMainLooper();
    }

    /**
     * Collects trimmed SimpleTextView texts in view-tree order, which lets the ranking order be
     * compared as a list.
     */
    private static List<String> names(View root) {
        List<String> names = new ArrayList<>();
        for (SimpleTextView view : find(root, SimpleTextView.class)) {
            names.add(String.valueOf(view.getText()).trim());
        }
        return names;
    }

    private static boolean shows(View root, String text) {
        // An exact match after trimming; text that only contains the target does not count.
        return find(root, TextView.class).stream().anyMatch(t -> t.getText().toString().trim().equals(text));
    }

    private void menu(String item) {
        // The first ActionBarMenuItem is the overflow button. Its alert dialog item is chosen by
        // label, so the menu text must match the localized string exactly.
        find(last().getFragmentView(), ActionBarMenuItem.class).get(0).performClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        menu.clickOnItem(java.util.Arrays.asList(menu.getItems()).indexOf(item));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rankListsJoinQuitDescriptionDetailUsersAndVipUpsell() throws Exception {
        // Ann 9000.5, Ben 8000 and the signed-in user 8500 give the expected order Ann, me, Ben.
        int ann = account("Ann");
        int ben = account("Ben");
        server.addEffect(ann, 9000.5f, "Invite a friend");
        server.addEffect(ben, 8000f, "Invite a friend");
        activity = AppHarness.signIn();
        int me = AppHarness.userId();
        server.addEffect(me, 8500f, "Daily sign-in");
        // Only Ben becomes a contact. That is why tapping his row (position 2) opens a chat, while
        // Ann's row opens a profile.
        server.makeContacts(me, ben);
        String myName = server.user(me).first_name;
        activity.getActionBarLayout().presentFragment(new HilamgRankActivity(), false);
        View root = last().getFragmentView();
        waitFor(() -> find(root, RecyclerListView.class).size() > 0);
        RecyclerListView day = find(root, RecyclerListView.class).get(0);
        waitFor(() -> names(day).size() >= 3 && names(day).subList(0, 3).equals(List.of("Ann", myName, "Ben")));
        // The bar with the user's own rank is the root's last child, outside the list.
        ViewGroup ownRow = (ViewGroup) ((ViewGroup) root).getChildAt(((ViewGroup) root).getChildCount() - 1);
        // The rank bar shows the value with one decimal, so 8500f reads "+8500.0".
        waitFor(() -> shows(ownRow, myName) && shows(ownRow, "+8500.0"));

        // Quitting swaps the own row to the not-joined text, and joining again removes it; the
        // waits make the server round trip finish first.
        menu(text(R.string.QuitEffectRank, "QuitEffectRank"));
        waitFor(() -> shows(ownRow, text(R.string.NotJoined, "NotJoined")));
        menu(text(R.string.JoinEffectRank, "JoinEffectRank"));
        waitFor(() -> !shows(ownRow, text(R.string.NotJoined, "NotJoined")));

        menu(text(R.string.RankDesc, "RankDesc"));
        // The description item pushes the description screen directly on top.
        assertEquals(HilamgRankDescActivity.class, last().getClass());
        RecyclerView desc = find(last().getFragmentView(), RecyclerView.class).get(0);
        // The server's effect rule, its name and its description text, is shown in the description
        // list.
        waitFor(() -> shows(desc, "Invite a friend") && shows(desc, "Each friend who binds your invite code"));
        // The level table comes in its own answer, which may land after the rules: scroll to the end as it grows.
        waitFor(() -> {
            desc.scrollToPosition(desc.getAdapter().getItemCount() - 1);
            return shows(desc, "1000");
        });
        // Back to the ranking, so the list rows are on screen for tapping.
        activity.getActionBarLayout().closeLastFragment();

        tapRow(day, 0);
        assertEquals(NewProfileActivity.class, last().getClass());
        // The profile receives the tapped user's id in its "user_id" argument.
        assertEquals(ann, last().getArguments().getInt("user_id"));
        activity.getActionBarLayout().closeLastFragment();
        tapRow(day, 2);
        assertEquals(ChatActivity.class, last().getClass());
        activity.getActionBarLayout().closeLastFragment();

        // The own rank bar is clickable and opens the detail screen.
        ownRow.performClick();
        assertEquals(HilamgEffectDetailActivity.class, last().getClass());
        View detail = last().getFragmentView();
        // The detail screen formats the same 8500 with two decimals, unlike the one decimal on the
        // rank bar.
        waitFor(() -> shows(detail, "Daily sign-in") && shows(detail, "+8500.00"));
        clickText(detail, text(R.string.InviteRecord, "InviteRecord"));
        assertEquals(HilamgInviteRecordActivity.class, last().getClass());
        activity.getActionBarLayout().closeLastFragment();
        // Two closes pop the invite records and then the detail, which returns to the ranking.
        activity.getActionBarLayout().closeLastFragment();

        // The upsell's "go to open" text is looked up under the ranking root and opens the VIP
        // screen.
        clickText(root, text(R.string.GoToOpen, "GoToOpen"));
        assertEquals(HilamgVipActivity.class, last().getClass());
        assertEquals(2, activity.getActionBarLayout().fragmentsStack.size());
    }

    @Test
    public void rankDescWithoutEffectRulesShowsTheWholeLevelTable() throws Exception {
        activity = AppHarness.signIn();
        // setEffectSettings returns the rules it replaces; they are kept so the finally block can
        // put them back for later tests.
        String[][] rules = server.setEffectSettings(new String[0][]);
        try {
            activity.getActionBarLayout().presentFragment(new HilamgRankDescActivity(), false);
            RecyclerView desc = find(last().getFragmentView(), RecyclerView.class).get(0);
            waitFor(() -> {
                // Scrolls to the current last item on each poll, because the list keeps growing
                // while the level table arrives.
                desc.scrollToPosition(desc.getAdapter().getItemCount() - 1);
                return shows(desc, "1000");
            });
            // The level header and level 1 (from 0) come right after the empty rules table.
            assertTrue(shows(desc, text(R.string.Level, "Level")) && shows(desc, text(R.string.EffectValueRange, "EffectValueRange")));
            // "1" is the first level and "0" its lower bound.
            assertTrue(shows(desc, "1") && shows(desc, "0"));
        } finally {
            // Restores the saved rules even if an assertion failed.
            server.setEffectSettings(rules);
        }
    }

    @Test
    public void inviteRecordsPageOpenUsersAndShowTheInviteCard() throws Exception {
        activity = AppHarness.signIn();
        int me = AppHarness.userId();
        int friend = 0;
        // Twelve guests each name the signed-in user as inviter. The 2 ms sleep spaces their
        // creation, and the list is then expected to show the last one, Guest11, first.
        for (int i = 0; i < 12; i++) {
            friend = account("Guest" + i);
            server.setInviter(friend, me);
            Thread.sleep(2);
        }
        // Only the last guest created (Guest11) becomes a contact, so row 0 opens a chat and row 1
        // opens a profile.
        server.makeContacts(me, friend);
        Bundle args = new Bundle();
        // The screen takes the user's level from its "user_level" argument.
        args.putInt("user_level", 2);
        activity.getActionBarLayout().presentFragment(new HilamgInviteRecordActivity(args), false);
        View root = last().getFragmentView();
        RecyclerListView list = find(root, RecyclerListView.class).get(0);
        waitFor(() -> shows(root, "Invited 12 friends") && list.getChildCount() > 0);
        // The count waited on next reaches 12 only after this scroll, which loads the rows beyond
        // the first answer.
        list.scrollBy(0, 200);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        // After scrolling back, row 0 is the newest invitee.
        assertTrue(shows(list, "Guest11"));
        tapRow(list, 0);
        assertEquals(ChatActivity.class, last().getClass());
        // The chat opened from the contact's row carries the guest's id.
        assertEquals(friend, last().getArguments().getInt("user_id"));
        activity.getActionBarLayout().closeLastFragment();
        tapRow(list, 1);
        assertEquals(NewProfileActivity.class, last().getClass());
        activity.getActionBarLayout().closeLastFragment();

        clickText(root, text(R.string.GoInvite, "GoInvite"));
        // The invite card is the latest dialog, and its decor view is searched for the card text.
        View card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(shows(card, "Hilamg: " + server.user(me).username));
        clickText(card, text(R.string.Share, "Share"));
        // Share starts a chooser; the wrapped intent in EXTRA_INTENT is the ACTION_SEND one.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Storage permission is granted before Download, so saving succeeds and shows the success
        // toast.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickText(card, text(R.string.Download, "Download"));
        assertEquals(text(R.string.SaveSuccess, "SaveSuccess"), ShadowToast.getTextOfLatestToast());
        // Dismissed so that the next GoInvite dialog is the latest one found.
        ShadowDialog.getLatestDialog().dismiss();

        // Without a username there is no card: the user is sent to set one.
        UserConfig.getInstance(0).getCurrentUser().username = null;
        // With no username the dialog offers the settings link instead of the card.
        clickText(root, text(R.string.GoInvite, "GoInvite"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text(R.string.GoToSettings, "GoToSettings"));
        assertEquals(ChangeUsernameActivity.class, last().getClass());
        String name = "named" + System.nanoTime() % 100000000;
        find(last().getFragmentView(), EditText.class).get(0).setText(name);
        clickText(last().getFragmentView(), text(R.string.Done, "Done"));
        // Done saves the username and pops back to the invite records.
        waitFor(() -> last() instanceof HilamgInviteRecordActivity);
        assertEquals(name, server.user(me).username);
        // The new name is stored both on the server and in the local current user.
        assertEquals(name, UserConfig.getInstance(0).getCurrentUser().username);
    }
}
