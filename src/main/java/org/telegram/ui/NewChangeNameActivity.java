/*
 * Lets the logged-in user edit one half of their name, either the first or the last name depending
 * on the integer "type" argument. createView reads the type, sets the title and fills the single
 * input from the cached user, falling back to UserConfig's current user; that user is kept in
 * mUser. The done item calls saveName, which builds an account update carrying both names: the
 * edited one comes from the input and the other from mUser. Before the request is sent, saveName
 * writes the new names into local objects, saves the config and posts UI notifications. The server
 * reply can only add an error toast, because the screen closes at once.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

public class NewChangeNameActivity extends BaseFragment {

    private static final int done_button = 1;

    /**
     * Only the value 0 selects the first name; every other value edits the last name, since both
     * methods test just == 0.
     */
    private int mType = 0;         // 0 first name  1 last name

    private View doneButton;
    private EditText mEtInput;
    private ImageView mIvDelete;

    /**
     * Filled in createView; saveName takes the half of the name that is not being edited from this
     * object.
     */
    private TLRPC.User mUser;

    public NewChangeNameActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        // The arguments bundle must be present; Bundle.getInt returns 0 for a missing "type" key,
        // so a bundle without it edits the first name.
        mType = getArguments().getInt("type");
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        if (mType == 0) {
            actionBar.setTitle(LocaleController.getString("SortFirstName", R.string.SortFirstName));
        } else {
            actionBar.setTitle(LocaleController.getString("SortLastName", R.string.SortLastName));
        }
        actionBar.getTitleTextView().setGravity(Gravity.CENTER);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {

            @Override
            public void onItemClick(int id) {
                // -1 is the action bar's back button id.
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button) {
                    saveName();
                }
            }
        });

        doneButton = actionBar.createMenu().addItem(done_button, LocaleController.getString("Done", R.string.Done), R.color.blue);

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_change_name, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);

        // Prefers the user object from MessagesController's cache and falls back to the copy held
        // by UserConfig.
        mUser = MessagesController.getInstance(currentAccount).getUser(UserConfig.getInstance(currentAccount).getClientUserId());
        if (mUser == null) {
            mUser = UserConfig.getInstance(currentAccount).getCurrentUser();
        }

        if (mUser != null) {
            if (mType == 0) {
                mEtInput.setText(mUser.first_name);
            } else {
                mEtInput.setText(mUser.last_name);
            }
            // Places the cursor after the existing text so the user can keep typing at the end.
            mEtInput.setSelection(mEtInput.length());
        }
        return fragmentView;
    }

    private void saveName() {
        // Input made only of whitespace is rejected, but any other input is sent untrimmed (see
        // the two getText calls below).
        if (TextUtils.isEmpty(mEtInput.getText().toString().trim())) {
            ToastUtil.showLong(LocaleController.getString("NickNameIsEmpty", R.string.NickNameIsEmpty));
            return;
        }
        // This user object is looked up separately from mUser; it is the one whose names are
        // compared and overwritten below.
        TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();
        if (user == null) {
            ToastUtil.showLong(LocaleController.getString("InvalidUser", R.string.InvalidUser));
            return;
        }
        String firstName;
        String lastName;
        if (mType == 0) {
            firstName = mEtInput.getText().toString();
            // If no user was found in createView, the other half becomes "", so saving would send
            // an empty last name (or first name on the other branch).
            lastName = mUser == null ? "" : mUser.last_name;
        } else {
            firstName = mUser == null ? "" : mUser.first_name;
            lastName = mEtInput.getText().toString();

        }

        // Closes without a request only if both stored names are non-null and equal; a stored null
        // last_name never matches, so a request is still sent in that case.
        if (user.first_name != null && user.first_name.equals(firstName)
                && user.last_name != null && user.last_name.equals(lastName)) {
            finishFragment();
            return;
        }

        TLRPC.TL_account_updateProfile req = new TLRPC.TL_account_updateProfile();
        req.flags = 3;
        req.first_name = firstName;
        // The local names change before the server answers, and nothing below restores them if the
        // request fails.
        user.first_name = firstName;
        req.last_name = lastName;
        user.last_name = lastName;

        TLRPC.User existUser = MessagesController.getInstance(currentAccount).getUser(UserConfig.getInstance(currentAccount).getClientUserId());
        if (existUser != null) {
            existUser.first_name = req.first_name;
            existUser.last_name = req.last_name;
        }
        // Saving and posting these notifications lets other screens show the new name right away.
        UserConfig.getInstance(currentAccount).saveConfig(true);
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.mainUserInfoChanged);
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, MessagesController.UPDATE_MASK_NAME);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, final TLRPC.TL_error error) {
                // The delegate is not assumed to run on the UI thread, so the toast is posted
                // there; a reply without an error shows nothing.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            // Code 400 gets the invalid-name message; every other error code gets
                            // the generic one.
                            if (error.code == 400)
                                ToastUtil.showLong(LocaleController.getString("InvalidNickName", R.string.InvalidNickName));
                            else
                                ToastUtil.showLong(LocaleController.getString("UnknownError", R.string.UnknownError));
                        }
                    }
                });
            }
        });
        // Runs right after sending, without waiting for the reply.
        finishFragment();
    }

    private void initView(View view) {
        mEtInput = view.findViewById(R.id.et_input);
        mIvDelete = view.findViewById(R.id.iv_delete);
        // The delete icon only empties the input; nothing is saved until done is tapped.
        mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtInput.setText("");
            }
        });
    }
}
