/*
 * Robolectric tests of the bottom tab bar and of the me page. The first test seeds three unread
 * messages from two peers, signs in, and walks every ordered pair of the four tabs. After each
 * switch it checks that only the target screen is on the stack and only its button is selected. It
 * then opens one chat and expects the unread badge to drop from 3 to 2. The second test clicks
 * each row of the me page and requires each row to open a different screen.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.telegram.AppHarness.server;
import static org.telegram.AppHarness.waitFor;

import android.view.ViewGroup;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.AppHarness;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Cells.DialogCell;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Test
    public void eachTabReachesEveryOtherAndBadgeCountsUnread() throws Exception {
        String login = AppHarness.newAccount("secret123");
        int me = server.userIdOf(login);
        int peer = server.userIdOf(AppHarness.newAccount("secret123"));
        server.sendMessage(peer, me, "hello");
        server.sendMessage(peer, me, "again");
        server.sendMessage(server.userIdOf(AppHarness.newAccount("secret123")), me, "hi");
        LaunchActivity activity = AppHarness.signIn(login, "secret123");
        ActionBarLayout layout = activity.getActionBarLayout();
        // The badge is the second child of the chats button's parent view.
        TextView badge = (TextView) ((ViewGroup) activity.findViewById(R.id.bt_chats).getParent()).getChildAt(1);
        // 3 counts every seeded message: two from the first peer and one from the second.
        waitFor(() -> badge.isShown() && "3".equals(badge.getText().toString()));

        int[] tabs = {R.id.bt_chats, R.id.bt_contacts, R.id.bt_shopping_mall, R.id.bt_mine};
        Class<?>[] screens = {HilamgDialogsActivity.class, HilamgContactsActivity.class, ShoppingMallActivity.class, MineActivity.class};
        // Four tabs give twelve ordered pairs. Tapping the from tab first makes each switch start
        // from a known tab.
        for (int from = 0; from < tabs.length; from++) {
            for (int to = 0; to < tabs.length; to++) {
                if (to == from) {
                    continue;
                }
                tap(activity, tabs[from]);
                tap(activity, tabs[to]);
                assertEquals(screens[to], layout.getLastFragment().getClass());
                // A size of one shows that switching tabs replaces the stack instead of pushing
                // onto it.
                assertEquals(1, layout.fragmentsStack.size());
                for (int tab : tabs) {
                    assertTrue(activity.findViewById(tab).isShown());
                    assertEquals(tab == tabs[to], activity.findViewById(tab).isSelected());
                }
            }
        }

        tap(activity, R.id.bt_chats);
        // One dialog cell is expected per peer, so two in all.
        waitFor(() -> AppHarness.find(layout.getLastFragment().getFragmentView(), DialogCell.class).size() == 2);
        for (DialogCell cell : AppHarness.find(layout.getLastFragment().getFragmentView(), DialogCell.class)) {
            // Only the second peer's chat contains "hi", so exactly that cell is opened.
            if (ScreenSteps.texts(cell).contains("hi")) {
                cell.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue(layout.getLastFragment() instanceof ChatActivity);
        waitFor(() -> ScreenSteps.texts(layout.getLastFragment().getFragmentView()).contains("hi"));
        layout.getLastFragment().getActionBar().getBackButton().performClick();
        // Reading that chat clears its single unread message: 3 - 1 = 2.
        waitFor(() -> badge.isShown() && "2".equals(badge.getText().toString()));
    }

    /** Taps a tab, which must be on screen. */
    private static void tap(LaunchActivity activity, int tab) {
        // Asserting visibility first makes a hidden tab bar fail here instead of receiving a click
        // it could not get on a device.
        assertTrue(activity.findViewById(tab).isShown());
        activity.findViewById(tab).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachMeRowOpensItsOwnScreen() throws Exception {
        LaunchActivity activity = AppHarness.signIn();
        ActionBarLayout layout = activity.getActionBarLayout();
        // Clicking the me tab puts the ll_mine rows in place for the loop.
        activity.findViewById(R.id.bt_mine).performClick();
        ViewGroup rows = activity.findViewById(R.id.ll_mine);
        HashSet<String> opened = new HashSet<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).performClick();
            ShadowLooper.idleMainLooper();
            BaseFragment top = layout.getLastFragment();
            assertFalse(top instanceof MineActivity);
            // The tab bar is hidden while a row's screen is on top.
            assertFalse(activity.findViewById(R.id.bt_mine).isShown());
            // the first and last name rows open one editor, each with its own type
            opened.add(top.getClass().getName() + (top.getArguments() == null ? "" : top.getArguments().getInt("type", -1)));
            // Each opened screen is closed, and MineActivity must be back on top before the next
            // row is clicked.
            layout.closeLastFragment();
            ShadowLooper.idleMainLooper();
            assertTrue(layout.getLastFragment() instanceof MineActivity);
        }
        // The keys are distinct only if no two rows open the same class with the same type, so the
        // counts match.
        assertEquals(rows.getChildCount(), opened.size());
    }
}
