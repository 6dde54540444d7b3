/*
 * Base for one screen on an ActionBarLayout stack: it holds the screen's ActionBar, its view, its
 * arguments and the account it works for, plus lifecycle hooks for subclasses to override. The
 * layout binds the screen through setParentLayout, which creates the ActionBar, and calls
 * createView when the screen reaches the top. The navigation helpers forward to that layout and do
 * nothing while the screen is unbound or after onFragmentDestroy has marked it finished. The
 * screen keeps at most one ordinary dialog and one loading dialog; pause closes the first and
 * destroy closes both.
 */
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.ui.Components.dialog.LoadingDialog;

/** One screen of the ActionBarLayout stack: its ActionBar and its view. */
public class BaseFragment {

    /**
     * Set only by onFragmentDestroy and never cleared.
     */
    private boolean isFinished;
    protected View fragmentView;
    protected ActionBarLayout parentLayout;
    protected ActionBar actionBar;
    protected Bundle arguments;
    /**
     * Taken from the selected account when the screen is constructed; a later switch of account
     * does not change it.
     */
    protected int currentAccount = UserConfig.selectedAccount;
    /**
     * The dialog shown by showDialog; its dismiss listener or dismissCurrentDialog clears it.
     */
    protected Dialog visibleDialog;
    private LoadingDialog loadingDialog;
    private BaseFragment targetFragment;
    private int targetRequestCode;

    public BaseFragment() {
    }

    public BaseFragment(Bundle args) {
        arguments = args;
    }

    public View createView(Context context) {
        return null;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public int getCurrentAccount() {
        return currentAccount;
    }

    public View getFragmentView() {
        return fragmentView;
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    protected void setParentLayout(ActionBarLayout layout) {
        // Moving to another layout or to null drops the old view and bar, while rebinding to the
        // same layout keeps them.
        if (parentLayout != layout) {
            parentLayout = layout;
            fragmentView = null;
            actionBar = null;
        }
        // A bound screen always ends up with an ActionBar, and the bar's parentFragment points
        // back to this screen.
        if (parentLayout != null && actionBar == null) {
            actionBar = createActionBar(parentLayout.getContext());
            actionBar.parentFragment = this;
        }
    }

    public ActionBar createActionBar(Context context) {
        return new ActionBar(context);
    }

    /** The action bar of a simple screen: the back arrow, the title, and the back arrow closes the screen. */
    protected void createBackActionBar(String title) {
        // actionBar exists only once the screen is bound, so call this from createView or later.
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        finishOnBack(title);
    }

    protected void createBackActionBar(Drawable backButton, String title) {
        actionBar.setBackButtonDrawable(backButton);
        finishOnBack(title);
    }

    private void finishOnBack(String title) {
        actionBar.setTitle(title);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 closes the screen and every other id is ignored. Setting this
                // listener replaces any earlier one on the bar.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
    }

    /** A vertical LinearLayout that becomes this screen's view. */
    protected LinearLayout createVerticalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Stored as fragmentView, so ActionBarLayout reuses this view instead of calling
        // createView again.
        fragmentView = layout;
        return layout;
    }

    public void finishFragment() {
        if (isFinished || parentLayout == null) {
            return;
        }
        // closeLastFragment closes whatever screen is on top, so this closes this screen only
        // while it is the top one.
        parentLayout.closeLastFragment();
    }

    public void removeSelfFromStack() {
        if (isFinished || parentLayout == null) {
            return;
        }
        parentLayout.removeFragmentFromStack(this);
    }

    public boolean isFinishing() {
        return isFinished;
    }

    public boolean onFragmentCreate() {
        return true;
    }

    public void onFragmentDestroy() {
        // Once this is set, later finishFragment and removeSelfFromStack calls do nothing.
        isFinished = true;
        dismissCurrentDialog();
        dismissLoadingDialog();
    }

    public void onResume() {
    }

    public void onPause() {
        dismissCurrentDialog();
    }

    public void onStop() {
    }

    public boolean onBackPressed() {
        // The default true lets ActionBarLayout close the screen on back; a subclass returns false
        // to keep it.
        return true;
    }

    public boolean isSwipeBackEnabled(MotionEvent event) {
        return true;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /** Screens that take a picture from the camera or the gallery open their choice here. */
    public void pickPhoto() {
    }

    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void saveSelfArgs(Bundle args) {
    }

    public void restoreSelfArgs(Bundle args) {
    }

    public boolean presentFragment(BaseFragment fragment) {
        // False while the screen is unbound, or when the layout refuses the new screen.
        return parentLayout != null && parentLayout.presentFragment(fragment, false);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        return parentLayout != null && parentLayout.presentFragment(fragment, removeLast);
    }

    public Activity getParentActivity() {
        // Null until the screen is bound.
        return parentLayout != null ? parentLayout.parentActivity : null;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (parentLayout != null) {
            parentLayout.parentActivity.startActivityForResult(intent, requestCode);
        }
    }

    public void setTargetFragment(BaseFragment fragment, int requestCode) {
        targetFragment = fragment;
        targetRequestCode = requestCode;
    }

    public BaseFragment getTargetFragment() {
        return targetFragment;
    }

    public int getTargetRequestCode() {
        return targetRequestCode;
    }

    public Dialog showDialog(Dialog dialog) {
        // Returns null without showing anything when the screen is unbound or the activity is gone
        // or finishing.
        if (dialog == null || parentLayout == null || getParentActivity() == null || getParentActivity().isFinishing()) {
            return null;
        }
        // Only one dialog at a time: any earlier dialog is closed first.
        dismissCurrentDialog();
        visibleDialog = dialog;
        // This replaces any dismiss listener the caller had set. The identity check stops a late
        // dismiss of an older dialog from clearing a newer one.
        visibleDialog.setOnDismissListener(d -> {
            if (visibleDialog == d) {
                visibleDialog = null;
            }
        });
        visibleDialog.show();
        return visibleDialog;
    }

    public void dismissCurrentDialog() {
        if (visibleDialog != null) {
            visibleDialog.dismiss();
            visibleDialog = null;
        }
    }

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    public void showLoadingDialog(String text) {
        // Callers also show and hide it from their upload threads; a dialog lives on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidUtilities.runOnUIThread(() -> showLoadingDialog(text));
            return;
        }
        if (getParentActivity() == null) {
            return;
        }
        // A new loading dialog replaces any earlier one; a null text leaves LoadingDialog's own
        // content in place.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog(getParentActivity());
        if (text != null) {
            loadingDialog.setContent(text);
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Off the main thread, the dismiss is posted to the main thread and this call returns at
        // once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidUtilities.runOnUIThread(this::dismissLoadingDialog);
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void hideLoadingDialog() {
        dismissLoadingDialog();
    }

    public MessagesController getMessagesController() {
        // Each of these getters looks up the per-account instance for currentAccount.
        return MessagesController.getInstance(currentAccount);
    }

    public UserConfig getUserConfig() {
        return UserConfig.getInstance(currentAccount);
    }

    public ConnectionsManager getConnectionsManager() {
        return ConnectionsManager.getInstance(currentAccount);
    }
}
