/*
 * Shows extra actions for the contact given in the "user_id" argument: one row opens
 * EditNickNameActivity for that user, another asks for confirmation and then deletes the contact.
 * onFragmentCreate returns false when MessagesController does not know the user; otherwise it
 * listens for delContacts until the fragment is destroyed. A confirmed delete removes the dialog
 * with the user and the contact entry. The screen removes itself from the stack when a delContacts
 * notification lists this user.
 */
package org.telegram.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.vellalix.hilamg.R;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

/** The more menu of a contact ("user_id"): its remark and tags, and deleting the contact. */
public class ProfileEditActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Read in onFragmentCreate, before createView; both rows and the notification check depend on
     * it.
     */
    private int user_id;

    public ProfileEditActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        user_id = arguments.getInt("user_id", 0);
        // Returning here comes before addObserver, so a fragment that does not start leaves no
        // observer registered.
        if (MessagesController.getInstance(currentAccount).getUser(user_id) == null) {
            return false;
        }
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.delContacts);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.delContacts);
    }

    @Override
    public View createView(Context context) {
        actionBar.setAllowOverlayTitle(true);
        createBackActionBar(LocaleController.getString("ContactInformation", R.string.ContactInformation));
        LinearLayout layout = createVerticalLayout(context);
        layout.setBackgroundColor(0xfff5f5f5);

        CommonItemView remark = new CommonItemView(context);
        remark.setLeftText(LocaleController.getString("SetUpNotesAndGroups", R.string.SetUpNotesAndGroups));
        remark.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putInt("user_id", user_id);
            // The editor gets the same "user_id" key that this screen was opened with.
            presentFragment(new EditNickNameActivity(args));
        });
        layout.addView(remark, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50, 0, 8, 0, 0));

        CommonItemView delete = new CommonItemView(context);
        delete.setLeftText(LocaleController.getString("RemoveContact", R.string.RemoveContact));
        // This is the last row, so its bottom divider is hidden.
        delete.showBottomLine(false);
        delete.setOnClickListener(v -> confirmDelete(context));
        layout.addView(delete, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50, 0, 8, 0, 0));
        return fragmentView;
    }

    private void confirmDelete(Context context) {
        // The user is fetched when the row is tapped; it supplies the name in the dialog text and
        // the one-item list passed to deleteContact.
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
        new MessageDialog(context).setMessageTitle(LocaleController.getString("RemoveContact", R.string.RemoveContact))
                .setMessageContent(LocaleController.formatString("RemoveContactAndMsg", R.string.RemoveContactAndMsg, UserObject.getUserName(user)))
                .setMessageContentGravity(Gravity.LEFT)
                .setConfirmText(LocaleController.getString("Delete", R.string.Delete))
                .setConfirmTextColor(R.color.color_f33925)
                .setButtonClickListener(confirmed -> {
                    // Nothing happens when the user cancels; only confirming deletes.
                    if (confirmed) {
                        ArrayList<TLRPC.User> users = new ArrayList<>();
                        users.add(user);
                        // The dialog with the user is deleted first, then the contact; closing the
                        // screen waits for the delContacts notification.
                        MessagesController.getInstance(currentAccount).deleteDialog(user_id, 0);
                        ContactsController.getInstance(currentAccount).deleteContact(users);
                    }
                }).show();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // args[0] is read as a list of user ids, and only a list holding this contact closes the
        // screen: deleting user 42 closes the page open for 42 but not one for 7.
        if (id == NotificationCenter.delContacts && ((List<Integer>) args[0]).contains(user_id)) {
            removeSelfFromStack();
        }
    }
}
