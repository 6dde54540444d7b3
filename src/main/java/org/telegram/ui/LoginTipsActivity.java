/*
 * Shows a fixed tips screen inflated from a layout, with an action bar back button that closes the
 * fragment.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.vellalix.hilamg.R;

import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

public class LoginTipsActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        // The layout is inflated without attaching it to a parent and becomes the fragment's root
        // view directly.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_login_tips, null, false);
        initView(fragmentView);
        return fragmentView;
    }

    private void initView(View view) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_left_hl);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button item.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

    }
}
