package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.telegram.AppHarness.server;
import static org.telegram.AppHarness.waitFor;

import android.view.View;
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

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Test
    public void tabsSwitchAndIndicatorFollowsAndBadgeCountsUnread() throws Exception {
        String peer = AppHarness.newAccount("secret123");
        LaunchActivity activity = AppHarness.signIn();
        ActionBarLayout layout = activity.getActionBarLayout();
        server.sendMessage(server.userIdOf(peer), AppHarness.userId(), "hello");

        int[] tabs = {R.id.bt_contacts, R.id.bt_shopping_mall, R.id.bt_mine, R.id.bt_chats};
        Class<?>[] screens = {HilamgContactsActivity.class, ShoppingMallActivity.class, MineActivity.class, HilamgDialogsActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(screens[i], layout.getLastFragment().getClass());
            assertEquals(1, layout.fragmentsStack.size());
            for (int tab : tabs) {
                assertEquals(tab == tabs[i], activity.findViewById(tab).isSelected());
            }
        }
        TextView badge = (TextView) ((ViewGroup) activity.findViewById(R.id.bt_chats).getParent()).getChildAt(1);
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
    }

    @Test
    public void eachMeRowOpensItsOwnScreen() throws Exception {
        LaunchActivity activity = AppHarness.signIn();
        ActionBarLayout layout = activity.getActionBarLayout();
        activity.findViewById(R.id.bt_mine).performClick();
        ViewGroup rows = activity.findViewById(R.id.ll_mine);
        HashSet<Class<?>> opened = new HashSet<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).performClick();
            ShadowLooper.idleMainLooper();
            BaseFragment top = layout.getLastFragment();
            assertFalse(top instanceof MineActivity);
            assertFalse(activity.findViewById(R.id.bt_mine).isShown());
            opened.add(top.getClass());
            layout.closeLastFragment();
            ShadowLooper.idleMainLooper();
            assertTrue(layout.getLastFragment() instanceof MineActivity);
        }
        assertEquals(rows.getChildCount(), opened.size());
    }
}
