/*
 * Builds the "me" tab from a layout whose ll_mine group holds the rows and makes this fragment the
 * click listener of every direct child of that group. onClick maps the clicked view's id to the
 * screen to push on the stack. A child whose id is not in the switch does nothing when tapped.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellalix.hilamg.R;

import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.BaseFragment;

/** The "me" tab: one row for each of the user's own screens that nothing else opens. */
public class MineActivity extends BaseFragment implements View.OnClickListener {

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("Me", R.string.Me));
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_mine, null, false);
        ViewGroup rows = fragmentView.findViewById(R.id.ll_mine);
        // Only direct children get the listener, so a row nested deeper inside a child would not
        // respond.
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).setOnClickListener(this);
        }
        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_change_name:
            case R.id.mine_change_last_name:
                Bundle args = new Bundle();
                // Both name rows open one screen: type 0 for the first-name row, 1 for the
                // last-name row.
                args.putInt("type", v.getId() == R.id.mine_change_name ? 0 : 1);
                presentFragment(new NewChangeNameActivity(args));
                break;
            case R.id.mine_change_email:
                // An account registered without an email binds a first one.
                presentFragment(TextUtils.isEmpty(getUserConfig().getCurrentUser().email) ? new BindEmailActivity() : new ChangeEmailActivity());
                break;
            case R.id.mine_edit_user_info:
                presentFragment(new EditUserInfoActivity());
                break;
            case R.id.mine_change_phone:
                presentFragment(new ChangePhoneFinalActivity());
                break;
            case R.id.mine_lock_pwd:
                // Passes 0 as the lock screen's argument, unchanged.
                presentFragment(new LockPwdActivity(0));
                break;
            case R.id.mine_currency:
                presentFragment(new HilamgCurrencyActivity());
                break;
            case R.id.mine_feedback:
                presentFragment(new FeedbackActivity());
                break;
            case R.id.mine_publish_moment:
                // The publish screen reports its result to the screen that opened it.
                PublishMomentActivity publishMoment = new PublishMomentActivity(null);
                publishMoment.setTargetFragment(this, 0);
                presentFragment(publishMoment);
                break;
            case R.id.mine_earn_gold:
                presentFragment(new EarnGoldActivity());
                break;
            case R.id.mine_edit_amount:
                presentFragment(new EditAmountActivity());
                break;
            case R.id.mine_membership:
                presentFragment(new MembershipActivity());
                break;
        }
    }
}
