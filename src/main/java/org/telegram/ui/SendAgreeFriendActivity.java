/*
 * Sets up a contact request with one user, shown as an avatar, name and username above a note and
 * one button. onFragmentCreate finds the user from a passed User, the cache or a TL_users_getUsers
 * request. With type 1 the note is the text the user sent, and the button sends
 * UserAddOkContactsRequest. Otherwise the note is editable, and the button sends
 * UserAddContactsRequest. showUser is called after the views exist and after a late load, so the
 * header fills whichever comes last.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.util.NumberUtils;

/**
 * A contact request with one user: type 0 sends one with a note, type 1 agrees to the user's
 * request. The user comes as "user" (a TLRPC.User), else by id as "user_id" or "owner_id" (text).
 */
public class SendAgreeFriendActivity extends BaseFragment {

    /**
     * 1 selects agree mode, anything else send mode; read once in onFragmentCreate.
     */
    protected int type;
    /**
     * Note shown in agree mode; set only when a User object was passed, from its verify_info.
     */
    protected String requestNote;
    /**
     * Still 0 after resolving means no user, and creation is refused.
     */
    private int userId;
    /**
     * Stays null until loadUser answers when the user was not cached.
     */
    private TLRPC.User user;
    private BackupImageView avatarView;
    private TextView nameView;
    private TextView usernameView;
    /**
     * Created only when type is not 1, the only case in which the button calls send.
     */
    private EditText noteField;

    public SendAgreeFriendActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        type = arguments.getInt("type", 0);
        // A passed User takes priority over ids and also supplies the note.
        user = (TLRPC.User) arguments.getSerializable("user");
        if (user != null) {
            userId = user.id;
            requestNote = user.verify_info;
        } else {
            // "user_id" wins; when it is absent, the "owner_id" text converted by
            // NumberUtils.toInt is the fallback.
            userId = arguments.getInt("user_id", NumberUtils.toInt(arguments.getString("owner_id")));
            // Cache lookup; may return null, which triggers loadUser below.
            user = MessagesController.getInstance(currentAccount).getUser(userId);
        }
        if (userId == 0) {
            return false;
        }
        // Creation goes on without the user; the header is filled when the reply arrives.
        if (user == null) {
            loadUser();
        }
        return super.onFragmentCreate();
    }

    private void loadUser() {
        TLRPC.TL_users_getUsers req = new TLRPC.TL_users_getUsers();
        TLRPC.TL_inputUser inputUser = new TLRPC.TL_inputUser();
        inputUser.user_id = userId;
        req.id.add(inputUser);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Only a non-empty vector counts; its first entry is stored in MessagesController and
            // shown. Any other reply leaves the header empty.
            if (response instanceof TLRPC.Vector && !((TLRPC.Vector) response).objects.isEmpty()) {
                user = (TLRPC.User) ((TLRPC.Vector) response).objects.get(0);
                MessagesController.getInstance(currentAccount).putUser(user, false);
                showUser();
            }
        }));
    }

    @Override
    public View createView(Context context) {
        actionBar.setAllowOverlayTitle(true);
        // The title matches the mode: FriendRequest for type 1, AddContactChat otherwise.
        createBackActionBar(LocaleController.getString(type == 1 ? "FriendRequest" : "AddContactChat", type == 1 ? R.string.FriendRequest : R.string.AddContactChat));

        LinearLayout layout = createVerticalLayout(context);
        layout.setBackgroundColor(0xffffffff);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        avatarView = new BackupImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(4));
        header.addView(avatarView, LayoutHelper.createLinear(56, 56));
        LinearLayout names = new LinearLayout(context);
        names.setOrientation(LinearLayout.VERTICAL);
        nameView = text(context, 18, 0xff131313);
        usernameView = text(context, 13, 0xff999999);
        names.addView(nameView);
        names.addView(usernameView);
        // Zero width with weight 1 lets the name column fill the row beside the 56dp avatar, 12dp
        // from it.
        header.addView(names, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, 12, 0, 0, 0));
        layout.addView(header, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 16, 16, 16));

        TextView label = text(context, 14, 0xff999999);
        label.setText(LocaleController.getString("VerifyInfo", R.string.VerifyInfo));
        layout.addView(label, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 8, 16, 4));
        if (type == 1) {
            TextView note = text(context, 16, 0xff131313);
            // Falls back to the PleaseAccept text when the sender left no note.
            note.setText(TextUtils.isEmpty(requestNote) ? LocaleController.getString("PleaseAccept", R.string.PleaseAccept) : requestNote);
            layout.addView(note, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 0, 16, 0));
        } else {
            noteField = new EditText(context);
            noteField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            // The hint shows the text send will use if the field is left empty.
            noteField.setHint(LocaleController.getString("PleaseAccept", R.string.PleaseAccept));
            layout.addView(noteField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 0, 16, 0));
        }

        TextView button = text(context, 16, 0xffffffff);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.selector_blue_corner_4dp);
        button.setText(LocaleController.getString(type == 1 ? "Agree" : "Send", type == 1 ? R.string.Agree : R.string.Send));
        button.setOnClickListener(v -> {
            if (type == 1) {
                agree();
            } else {
                send();
            }
        });
        layout.addView(button, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 44, 16, 24, 16, 0));
        // Fills the header now if the user is already known.
        showUser();
        return fragmentView;
    }

    private static TextView text(Context context, int size, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        view.setTextColor(color);
        return view;
    }

    private void showUser() {
        // The user is missing until loadUser answers, and nameView is missing before createView;
        // the other call fills the header later.
        if (user == null || nameView == null) {
            return;
        }
        nameView.setText(UserObject.getUserName(user));
        // Without a username the second line is left blank.
        usernameView.setText(TextUtils.isEmpty(user.username) ? "" : LocaleController.formatString("HilamgId", R.string.HilamgId, user.username));
        // Uses the small photo with the "50_50" filter; the AvatarDrawable shows when there is no
        // photo and while loading.
        avatarView.setImage(user.photo != null ? user.photo.photo_small : null, "50_50", new AvatarDrawable(user, true));
    }

    /** Sends the request with the note, or with the default text when the note is empty. */
    private void send() {
        TLRPC.UserAddContactsRequest req = new TLRPC.UserAddContactsRequest();
        req.user_id = userId;
        String note = noteField.getText().toString().trim();
        req.verify_info = note.isEmpty() ? LocaleController.getString("PleaseAccept", R.string.PleaseAccept) : note;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                ToastUtil.show(error.text);
            } else if (((TLRPC.ReturnUnifyResponse) response).is_success == 0) {
                ToastUtil.show(LocaleController.getString("FriendRequestSent", R.string.FriendRequestSent));
                finishFragment();
            } else {
                ToastUtil.show(LocaleController.getString("FriendRequestFailed", R.string.FriendRequestFailed));
            }
        }));
    }

    /** Agrees to the user's request; the contacts are loaded again and addContacts is posted. */
    private void agree() {
        TLRPC.UserAddOkContactsRequest req = new TLRPC.UserAddOkContactsRequest();
        req.user_id = userId;
        req.state = 1;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                ToastUtil.show(error.text);
            } else if (((TLRPC.ReturnUnifyResponse) response).is_success == 0) {
                ToastUtil.show(LocaleController.getString("FriendAdded", R.string.FriendAdded));
                ContactsController.getInstance(currentAccount).loadContacts();
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.addContacts);
                finishFragment();
            } else {
                ToastUtil.show(LocaleController.getString("FriendRequestFailed", R.string.FriendRequestFailed));
            }
        }));
    }
}
