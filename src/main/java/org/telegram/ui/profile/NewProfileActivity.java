/*
 * Shows a user's contact-information screen as a fragment: avatar, name, status, tags, signature,
 * email, and action buttons that change with whether the user is a contact. It also holds per-user
 * settings for timed message deletion and a stored session key. onFragmentCreate reads the
 * arguments and registers notification observers. createView builds the action-bar menu and calls
 * init to bind the views. onResume refreshes the profile from the MessagesController cache and
 * asks the server for the user's tags. Server replies and notifications come back to
 * updateProfileData on the UI thread, and onFragmentDestroy unregisters the same observer sets it
 * registered.
 */
package org.telegram.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.AddFriendProfileActivity;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.ChatBackgroundActivity;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.PointSeekBar;
import org.telegram.ui.Components.dialog.SessionSecretDialog;
import org.telegram.ui.Components.voip.VoIPHelper;
import org.telegram.ui.MediaActivity;
import org.telegram.ui.NewChatProfileActivity;
import org.telegram.ui.PhotoViewer;
import org.telegram.ui.UserPostActivity;
import org.telegram.util.BitmapUtils;
import org.telegram.util.TgConstantUtils;

/**
 * Serves three listener roles at once: NotificationCenter events drive didReceivedNotification,
 * taps on the bound views go to onClick, and the deletion-time seek bar reports to
 * onProgressChanged.
 */
public class NewProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate,
        View.OnClickListener, PointSeekBar.OnPointSeekBarChangedListener {
    /**
     * The profile's user, read from the "user_id" argument. Zero means no user, which skips the
     * user-specific observers, the profile refresh, the avatar viewer and the session-key dialog.
     */
    private int user_id;
    /**
     * Optional chat id from the "dialog_id" argument. For an encrypted chat its upper 32 bits
     * carry the encrypted chat id. The send-message button compares it with user_id, and the media
     * list uses it in place of user_id when it is nonzero.
     */
    private long dialog_id;
    private boolean creatingChat;
    private TLRPC.EncryptedChat currentEncryptedChat;
    private boolean isContact;
    /**
     * Set from "basic_info"; when true, init hides the "other" section and updateProfileData hides
     * the username line.
     */
    private boolean basic;
    private BackupImageView ivHead;
    private TextView tvName;
    private TextView tvState;
    private RelativeLayout mRlGrouping;// 名称
    private TextView tvEmail;
    private TextView mTvTagName;//标签名
    private TextView tvSignature;
    private CommonItemView civ_media_file;
    private TextView tvUserName;
    private CommonItemView mCivComplaintReporting;
    private TextView tvSendMessage;
    private TextView tvAddContact;
    private TextView tvVoiceCommunication;
    private View other;
    private CommonItemView civReadThenDestroy;
    private View ll_read_destroy;
    private CommonItemView civ_session_secret;
    private AvatarDrawable avatarDrawable;
    private CommonItemView civ_set_im_bg;
    private PointSeekBar pointSeekBar;
    private TextView tvTime;
    private CommonItemView civPostProduct;
    private View ll_read_destroy_tip;

    /**
     * Five per-type media counts, where -1 means the count is unknown; the media-file click
     * combines each slot with the matching slot of mediaMergeCount.
     */
    private int[] mediaCount = new int[]{-1, -1, -1, -1, -1};
    private int[] mediaMergeCount = new int[]{-1, -1, -1, -1, -1};

    /**
     * Destroy-time index as read in init, kept so onFragmentDestroy can tell whether the stored
     * setting changed while the screen was open; -1 until init runs.
     */
    private int bakIndex = -1;

    public NewProfileActivity(Bundle args) {
        super(args);
    }

    /**
     * When true, the displayed name prefers the user's nickname over the regular user name.
     */
    private boolean fromChannel = false;
    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        // A missing "user_id" yields 0, which the rest of the class treats as "no user".
        user_id = arguments.getInt("user_id", 0);
        basic = arguments.getBoolean("basic_info", false);
        fromChannel = arguments.getBoolean("fromChannel", false);
        // User-specific observers are added only for a nonzero user; onFragmentDestroy removes
        // them under the same condition, so the two blocks must change together or an observer is
        // left registered or removed twice.
        if (user_id != 0) {
            dialog_id = arguments.getLong("dialog_id", 0);
            if (dialog_id != 0) {
                // The shift keeps the upper half of the dialog id; for example 5L << 32 gives an
                // encrypted chat id of 5.
                currentEncryptedChat = MessagesController.getInstance(currentAccount).getEncryptedChat((int) (dialog_id >> 32));
            }
            // A user absent from the local cache is requested from the server; the reply fills the
            // cache and refreshes the screen later, so the first render may show nothing.
            if (MessagesController.getInstance(currentAccount).getUser(user_id) == null) {
                getUser(user_id);
            }
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.contactsDidLoaded);
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.encryptedChatCreated);
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.encryptedChatUpdated);
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.blockedUsersDidLoaded);
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.botInfoDidLoaded);
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.userInfoDidLoaded);

        }

        // These five observers are registered for every profile, and onFragmentDestroy removes
        // them without checking user_id.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.mediaCountDidLoaded);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.closeChats);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.delContacts);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.addContacts);
        return true;
    }

    /**
     * Builds a users.getUsers request for one id, stores every returned user in the
     * MessagesController cache, then redraws the profile from that cache.
     */
    private void getUser(int user_id) {
        TLRPC.TL_users_getUsers req = new TLRPC.TL_users_getUsers();
        TLRPC.TL_inputUser inputUser = new TLRPC.TL_inputUser();
        inputUser.user_id = user_id;
        // Sends the id with a zero access hash, so the request relies on the server accepting the
        // id alone.
        inputUser.access_hash = 0L;
        req.id.add(inputUser);
        // The response arrives off the UI thread; the lambda moves both the cache writes and the
        // view update onto the UI thread.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.Vector vector = ((TLRPC.Vector) response);
                for (int i = 0; i < vector.objects.size(); i++) {
                    // Each object in the returned vector is cast to TLRPC.User and put into the
                    // cache; an error reply changes nothing and leaves the screen as it was.
                    MessagesController.getInstance(currentAccount).putUser((TLRPC.User) vector.objects.get(i), false);
                }
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // updateProfileData touches the views bound in init, so it runs only when
                        // the fragment has an action bar.
                        if (actionBar != null) {
                            updateProfileData();
                        }
                    }
                });
            }
        }));
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Mirrors the unconditional registrations in onFragmentCreate.
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.mediaCountDidLoaded);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.closeChats);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.delContacts);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.addContacts);

        if (user_id != 0) {
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.contactsDidLoaded);
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.encryptedChatCreated);
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.encryptedChatUpdated);
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.blockedUsersDidLoaded);
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.botInfoDidLoaded);
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.userInfoDidLoaded);
            // Also stops any pending full-user load for this user, since its result would arrive
            // after the screen is gone.
            MessagesController.getInstance(currentAccount).cancelLoadFullUser(user_id);
        }
        // Compares the stored index with the one read in init. For example, opening with deletion
        // off (-1) and switching it on (0) makes them differ, so destroySettingChanged is posted
        // once on close.
        int destroyTimeIndex = TgConstantUtils.getDestroyTimeIndex(user_id);
        if (bakIndex != destroyTimeIndex) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.destroySettingChanged);
        }
    }

    @Override
    public View createView(Context context) {
        // The menu depends on the cached user when the view is built. Verified users get no menu
        // item, non-contacts get an "Edit" text item (id 11), and contacts other than the current
        // account get an overflow icon (id 10).
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
        isContact = user != null && user.contact && !user.deleted;
        if (user != null && !user.verified) {
            if (!isContact) {
                actionBar.createMenu().addItem(11, LocaleController.getString("Edit", R.string.Edit), R.color.blue);
            } else {
                if (user_id != UserConfig.getInstance(currentAccount).getClientUserId()) {
                    actionBar.createMenu().addItem(10, R.drawable.ic_ab_other);
                }
            }
        }

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        // Inflated with no parent, so the layout's root parameters are not applied; the view is
        // added below with explicit MATCH_PARENT sizes.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_new_profile, null);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("ContactInformation", R.string.ContactInformation));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button. Ids 10 and 11 match the menu items added above and open
                // the profile editor and the nickname editor respectively.
                if (id == -1) {
                    finishFragment();
                } else if (id == 10) {
                    Bundle args = new Bundle();
                    args.putInt("user_id", user_id);
                    presentFragment(new ProfileEditActivity(args), false);
                } else if (id == 11) {
                    Bundle args = new Bundle();
                    args.putInt("user_id", user_id);
                    presentFragment(new EditNickNameActivity(args), false);
                }
            }
        });
        // init must run before the view is attached and before onResume, because updateProfileData
        // writes into the fields it binds.
        init(view);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return fragmentView;
    }

    private void init(View view) {
        ivHead = view.findViewById(R.id.iv_head);
        tvName = view.findViewById(R.id.tv_name);
        tvState = view.findViewById(R.id.tv_state);
        tvUserName=view.findViewById(R.id.tv_user_name);
        mRlGrouping = view.findViewById(R.id.rl_grouping);
        tvEmail = view.findViewById(R.id.tv_email_name);
        mTvTagName=view.findViewById(R.id.tv_tag_name);
        tvSignature = view.findViewById(R.id.tv_signature);
        mCivComplaintReporting = view.findViewById(R.id.civ_complaint_reporting);
        tvVoiceCommunication =  view.findViewById(R.id.tv_voice_communication);
        // Button labels are set in code from localized strings, overriding any text in the layout.
        tvVoiceCommunication.setText(LocaleController.getString("Calls", R.string.Calls));
        tvSendMessage =  view.findViewById(R.id.tv_send_message);
        tvSendMessage.setText(LocaleController.getString("SendMsg", R.string.SendMsg));
        tvAddContact =  view.findViewById(R.id.tv_add_contact);
        tvAddContact.setText(LocaleController.getString("AddContactChat", R.string.AddContactChat));
        civPostProduct = view.findViewById(R.id.civ_post_product);
        civPostProduct.setLeftText(LocaleController.getString("PostProduct", R.string.PostProduct));

        ivHead.setOnClickListener(this);
        civPostProduct.setOnClickListener(this);

        //read destroy message
        ll_read_destroy = view.findViewById(R.id.ll_read_destroy);
        civReadThenDestroy = view.findViewById(R.id.civ_read_then_destroy);
        civReadThenDestroy.showBottomLine(false);
        civReadThenDestroy.setOnClickListener(this);

        civ_session_secret = view.findViewById(R.id.civ_session_secret);
        civ_session_secret.setOnClickListener(this);

        // Looks up the session key once at build time; when none is found the row shows a fixed
        // notice text, otherwise its right text is empty.
        String sessionKey = getSessionKey(user_id);
        civ_session_secret.setRightText(TextUtils.isEmpty(sessionKey) ? "暂未建立对话" : "");
        tvTime = view.findViewById(R.id.tv_time);

        civ_media_file = view.findViewById(R.id.civ_media_file);
        civ_media_file.setOnClickListener(this);
        civ_media_file.showBottomLine(true);
        civ_set_im_bg = view.findViewById(R.id.civ_set_im_bg);
        civ_set_im_bg.setOnClickListener(this);
        civ_set_im_bg.showBottomLine(false);
        ll_read_destroy_tip = view.findViewById(R.id.ll_read_destroy_tip);

        tvVoiceCommunication.setOnClickListener(this);
        tvSendMessage.setOnClickListener(this);
        tvAddContact.setOnClickListener(this);
        mRlGrouping.setOnClickListener(this);
        mCivComplaintReporting.setOnClickListener(this);
        pointSeekBar = view.findViewById(R.id.seekBar);
        pointSeekBar.setOnSeekBarChangedListener(this);
        other = view.findViewById(R.id.other);
        // Basic mode hides the whole "other" block.
        other.setVisibility(basic ? View.GONE : View.VISIBLE);
        // A negative stored index means timed deletion is off. The seek bar cannot show -1, so it
        // is clamped to 0. The label and tip appear only for an index of 0 or more, which also
        // keeps the DESTROY_TIME_TEXT lookup in range.
        int destroyTimeIndex = TgConstantUtils.getDestroyTimeIndex(user_id);
        pointSeekBar.setProgress(Math.max(0, destroyTimeIndex));
        // Snapshot for the change check in onFragmentDestroy.
        bakIndex = destroyTimeIndex;
        boolean hasDestroyTime = destroyTimeIndex >= 0;
        pointSeekBar.setEnabled(hasDestroyTime);

        civReadThenDestroy.setSwitchChecked(hasDestroyTime);
        ll_read_destroy_tip.setVisibility(hasDestroyTime ? View.VISIBLE : View.GONE);
        tvTime.setText(hasDestroyTime ? TgConstantUtils.DESTROY_TIME_TEXT[destroyTimeIndex] : "");

        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
        // The timed-deletion section is hidden when the profile is the current account's own user;
        // it stays visible if the user is not yet cached.
        if (user != null && user.self) ll_read_destroy.setVisibility(View.GONE);

    }

    /**
     * Returns the session key for a user id, never null. It first reads the locally saved secret;
     * if none is saved, it takes the keys of the dialog stored under the positive id, or else
     * under the negated id. A non-empty result found this way is saved for the next call.
     */
    private String getSessionKey(int uid) {
        String keys = TgConstantUtils.readSecret(uid);
        if (keys == null) {
            // fall back to the dialog keys, stored under the positive or the negated id
            if (MessagesController.getInstance(currentAccount).dialogs_dict.get((long) uid) == null) {
                if (MessagesController.getInstance(currentAccount).dialogs_dict.get((long) -uid) != null) {
                    keys = MessagesController.getInstance(currentAccount).dialogs_dict.get((long) -uid).getKeys();
                }
            } else {
                keys = MessagesController.getInstance(currentAccount).dialogs_dict.get((long) uid).getKeys();
            }
            if (!TextUtils.isEmpty(keys)) TgConstantUtils.saveSecret(uid, keys);
        }
        // A null result becomes an empty string, so callers only need an emptiness check.
        return keys == null ? "" : keys;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume so edits made in screens opened from here, such as the
        // nickname or tag editors, show on return.
        updateProfileData();
        updateTagData();
    }

    /**
     * Asks the server for the user's contact tags and shows their names joined by commas.
     */
    private void updateTagData() {
        TLRPC.UserGetContactsTagRequest contactsTagRequest = new TLRPC.UserGetContactsTagRequest();
        contactsTagRequest.user_id = user_id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(contactsTagRequest, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.UserGetContactsTagResponse resp = (TLRPC.UserGetContactsTagResponse) response;
                String userTags = "";
                // Commas go only between names; for example, tags "A" and "B" give "A,B", and an
                // empty or null list gives an empty label.
                if (resp.tags != null && resp.tags.size() > 0) {
                    for (int i = 0; i < resp.tags.size(); i++) {
                        if (!TextUtils.isEmpty(userTags)) {
                            userTags += ",";
                        }
                        userTags += resp.tags.get(i).tag_name;
                    }
                }
                if (!TextUtils.isEmpty(userTags)) {
                    mTvTagName.setText(userTags);
                } else {
                    mTvTagName.setText("");
                }
            }
        }), 10);
    }

    /**
     * Redraws the profile views from the cached user and full-user info. It does nothing when
     * user_id is 0 or the user is not cached yet, and relies on init having bound the views.
     */
    final void updateProfileData() {
        if (user_id == 0) return;
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
        if (user == null) return;
        // Verified users show the app launcher icon with 4dp rounded corners instead of their own
        // photo.
        if (user.verified) {
            ivHead.setImage(null, "50_50",
                    BitmapUtils.round(BitmapFactory.decodeResource(ivHead.getResources(), R.drawable.ic_launcher),
                            AndroidUtilities.dp(4)));
        } else {
            TLRPC.FileLocation photoSmall = user.photo != null ? user.photo.photo_small : null;
            TLRPC.FileLocation photoBig = user.photo != null ? user.photo.photo_big : null;
            // The avatar drawable is the placeholder shown while photo_small loads, or when the
            // user has no photo.
            avatarDrawable = new AvatarDrawable();
            avatarDrawable.setProfile(true);
            avatarDrawable.setInfo(user);
            ivHead.setRoundRadius(AndroidUtilities.dp(4));
            ivHead.setImage(photoSmall, "78_78", avatarDrawable);
            // While the photo viewer shows this user's big photo the header image stays hidden;
            // willHidePhotoViewer makes it visible again.
            ivHead.getImageReceiver().setVisible(!PhotoViewer.isShowingImage(photoBig), false);
        }

        // Contact state is recomputed from the fresh user, so adding or deleting the contact
        // switches the button set on the next refresh.
        isContact = user.contact && !user.deleted;
        // Contacts get call, message and grouping; non-contacts get add-contact, message and
        // complaint reporting instead.
        if (isContact) {
            tvVoiceCommunication.setVisibility(View.VISIBLE);
            tvAddContact.setVisibility(View.GONE);
            tvSendMessage.setVisibility(View.VISIBLE);
            mCivComplaintReporting.setVisibility(View.GONE);
            mRlGrouping.setVisibility(View.VISIBLE);
        } else {
            tvAddContact.setVisibility(View.VISIBLE);
            mRlGrouping.setVisibility(View.GONE);
            tvSendMessage.setVisibility(View.VISIBLE);

            tvVoiceCommunication.setVisibility(View.GONE);
            mCivComplaintReporting.setVisibility(View.VISIBLE);
        }

        // For user id 777000 the add-contact button is hidden even though the user is not a
        // contact.
        if (user.id == 777000) {
            tvAddContact.setVisibility(View.GONE);
        }

        String phoneNumber;
        // A formatted number longer than 10 characters keeps only four characters: the span that
        // starts 9 from the end and stops 5 from the end. For a 15-character string that is the
        // characters at indices 6 through 9, framed by asterisks.
        if (user == null || user.phone == null || user.phone.length() == 0) {
            phoneNumber = LocaleController.getString("NumberUnknown", R.string.NumberUnknown);
        } else {
            phoneNumber = PhoneFormat.getInstance().format("+" + user.phone);
            if (phoneNumber.length() > 10) {
                phoneNumber = "*****"
                        + phoneNumber.substring(phoneNumber.length() - 9, phoneNumber.length() - 5)
                        + "****";
            }
        }

        String email = user.getEmail();
        // The email view is written only when the email is non-empty, so any earlier text remains
        // otherwise.
        if (user != null && !TextUtils.isEmpty(email)) {
            tvEmail.setText(email);
        }

        // Profiles opened from a channel prefer the nickname and fall back to the regular user
        // name when it is empty.
        if (fromChannel) {
            if (!TextUtils.isEmpty(user.getNickName())) {
                tvName.setText(user.getNickName());
            } else {
                tvName.setText(UserObject.getUserName(user));
            }
        } else {
            tvName.setText(UserObject.getUserName(user));
        }

        // The username line appears only when a username exists and the screen is not in basic
        // mode.
        if (!TextUtils.isEmpty(user.username) && !basic) {
            tvUserName.setVisibility(View.VISIBLE);
            tvUserName.setText(String.format("Hilamg号：%s", user.username));
        } else {
            tvUserName.setVisibility(View.GONE);
        }

        tvState.setText(LocaleController.formatUserStatus(currentAccount, user));
        // The full-user record may not be loaded yet; until it is, the signature shows the
        // empty-signature string, and a later userInfoDidLoaded notification refreshes it.
        TLRPC.TL_userFull userFull = MessagesController.getInstance(currentAccount).getUserFull(user_id);
        //个性签名
        if (userFull != null && !TextUtils.isEmpty(userFull.about)) {
            tvSignature.setText(userFull.about);
        } else {
            tvSignature.setText(R.string.EmptySingnature);
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches taps by view id; every view given this listener in init has a case below.
        switch (v.getId()) {
            case R.id.civ_post_product:
                Bundle bundle = new Bundle();
                bundle.putInt("id", user_id);
                presentFragment(new UserPostActivity(bundle));
                break;
            case R.id.tv_voice_communication:
                TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
                // The call starts only for a cached user and passes the full-user record as
                // currently cached.
                if (user != null) VoIPHelper.startCall(user, getParentActivity(), MessagesController.getInstance(currentAccount).getUserFull(user.id));
                break;
            case R.id.tv_send_message:
                Bundle args = new Bundle();
                args.putInt("user_id", user_id);
                // When the profile was opened for the chat already under this user's id, the chat
                // is not reopened. The target fragment gets result code 1 with RESULT_OK,
                // closeChatProfile is posted, and this screen closes.
                if (user_id == dialog_id) {
                    BaseFragment fragment = getTargetFragment();
                    if (fragment != null) {
                        fragment.onActivityResultFragment(1, Activity.RESULT_OK, null);
                    }
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.closeChatProfile);
                    finishFragment();
                } else {
                    // Otherwise other chats are closed through closeChats and a new ChatActivity
                    // is opened, but only if checkCanOpenChat allows it.
                    if (MessagesController.getInstance(currentAccount).checkCanOpenChat(args, this)) {
                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.closeChats);
                        presentFragment(new ChatActivity(args), true);
                    }
                }
                break;
            case R.id.tv_add_contact:
                user = MessagesController.getInstance(currentAccount).getUser(user_id);
                Bundle extras = new Bundle();
                // Passes the cached user object, which may be null if it has not loaded yet.
                extras.putSerializable("user", user);
                presentFragment(new AddFriendProfileActivity(extras));
                break;
            case R.id.iv_head: {
                if (user_id != 0) {
                    user = MessagesController.getInstance(currentAccount).getUser(user_id);
                    // The user is missing until the server's answer fills the cache.
                    if (user != null && user.photo != null && user.photo.photo_big != null) {
                        PhotoViewer.getInstance().setParentActivity(getParentActivity());
                        PhotoViewer.getInstance().openPhoto(user.photo.photo_big, provider);
                    }
                }
                break;
            }
            case R.id.civ_set_im_bg:
                presentFragment(new ChatBackgroundActivity(), false);
                break;
            case R.id.civ_media_file:
                Bundle bundle1 = new Bundle();
                if (user_id != 0) {
                    // Media is listed for dialog_id when set, else for the user's own id; with
                    // user_id 0 no dialog id is passed.
                    bundle1.putLong("dialog_id", dialog_id != 0 ? dialog_id : user_id);
                }
                int[] totalMediaCount = new int[5];
                // Each slot is the sum of the two counts when both are known, the known one when
                // only one is, and -1 when neither is. For example, 3 and -1 give 3, while 2 and 5
                // give 7.
                for (int a = 0; a < 5; a++) {
                    if (mediaCount[a] >= 0 && mediaMergeCount[a] >= 0) {
                        totalMediaCount[a] = mediaCount[a] + mediaMergeCount[a];
                    } else if (mediaCount[a] >= 0) {
                        totalMediaCount[a] = mediaCount[a];
                    } else if (mediaMergeCount[a] >= 0) {
                        totalMediaCount[a] = mediaMergeCount[a];
                    } else {
                        totalMediaCount[a] = -1;
                    }
                }
                presentFragment(new MediaActivity(bundle1, totalMediaCount));
                break;
            case R.id.civ_read_then_destroy:
                // Switching on stores index 0, the first deletion time; switching off stores -1.
                // Turning it off also resets the seek bar to 0 and logs a "read" analytics event,
                // and the seek bar is usable only while the switch is on.
                boolean checked = !civReadThenDestroy.isSwitchChecked();
                civReadThenDestroy.setSwitchChecked(checked);
                ll_read_destroy_tip.setVisibility(checked ? View.VISIBLE : View.GONE);
                TgConstantUtils.saveDestroyTimeIndex(user_id, checked ? 0 : -1);
                if (!checked) {
                    pointSeekBar.setProgress(0);
                    MobclickAgent.onEvent(ApplicationLoader.applicationContext, "read");
                }
                pointSeekBar.setEnabled(checked);
                tvTime.setText(checked ? TgConstantUtils.DESTROY_TIME_TEXT[0] : "");
                break;
            case R.id.civ_session_secret:
                // Without a user or a stored key, the row only drops its arrow and no dialog
                // opens.
                if (user_id == 0 || TextUtils.isEmpty(getSessionKey(user_id))) {
                    civ_session_secret.hideRightArrow();
                    break;
                }
                SessionSecretDialog dialog = new SessionSecretDialog(getParentActivity());
                dialog.setUserId(user_id);
                dialog.show();
                break;
            case R.id.civ_complaint_reporting:
                NewChatProfileActivity.reporting(this, user_id);
                break;
            case R.id.rl_grouping:
                Bundle args2 = new Bundle();
                args2.putInt("user_id", user_id);
                presentFragment(new EditNickNameActivity(args2));
                break;

        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.updateInterfaces) {
            int mask = (Integer) args[0];
            // The profile refreshes when the update mask has any of the bits 1, 2, 4 or 0x20 set;
            // for example, 0x24 triggers a refresh and 8 alone does not.
            if (user_id != 0 && ((mask & 2) != 0 || (mask & 1) != 0 || (mask & 4) != 0 || (mask & 0x20) != 0)) {
                updateProfileData();
            }
        } else if (id == NotificationCenter.encryptedChatCreated) {
            if (creatingChat) {
                AndroidUtilities.runOnUIThread(() -> {
                    // This fragment unregisters itself from closeChats before posting that
                    // notification, then opens the new encrypted chat by its id.
                    NotificationCenter.getInstance(currentAccount).removeObserver(NewProfileActivity.this, NotificationCenter.closeChats);
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.closeChats);
                    TLRPC.EncryptedChat chat = (TLRPC.EncryptedChat) args[0];
                    Bundle args1 = new Bundle();
                    args1.putInt("enc_id", chat.id);
                    presentFragment(new ChatActivity(args1), true);
                });
            }
        } else if (id == NotificationCenter.encryptedChatUpdated) {
            TLRPC.EncryptedChat chat = (TLRPC.EncryptedChat) args[0];
            // Only an update for the chat this profile was opened with replaces the stored
            // encrypted chat.
            if (currentEncryptedChat != null && chat.id == currentEncryptedChat.id) {
                currentEncryptedChat = chat;
            }
        } else if (id == NotificationCenter.didReceivedNewMessages) {

            long did = (Long) args[0];

            if (did == dialog_id) {
                ArrayList<MessageObject> arr = (ArrayList<MessageObject>) args[1];
                for (int a = 0; a < arr.size(); a++) {
                    MessageObject obj = arr.get(a);
                    if (currentEncryptedChat != null && obj.messageOwner.action != null && obj.messageOwner.action instanceof TLRPC.TL_messageEncryptedAction) {
                        if (obj.messageOwner.action.encryptedAction instanceof TLRPC.TL_decryptedMessageActionSetMessageTTL) {
                            TLRPC.TL_decryptedMessageActionSetMessageTTL action = (TLRPC.TL_decryptedMessageActionSetMessageTTL) obj.messageOwner.action.encryptedAction;
                        }
                    }
                }
            }
        } else if (id == NotificationCenter.contactsDidLoaded || id == NotificationCenter.addContacts || id == NotificationCenter.userInfoDidLoaded) {
            // Contact list loads, contact additions and full-user loads all lead to a plain
            // refresh from the cache.
            updateProfileData();
        } else if (id == NotificationCenter.delContacts) {
            // Missing or empty payloads are ignored.
            if (args == null || args.length <= 0) return;
            List<Integer> delIds = (List<Integer>) args[0];
            if (delIds == null || delIds.size() <= 0) return;
            for (Integer del: delIds) {
                // The Integer is unboxed, so the ids are compared by value. When this profile's
                // user is among the deleted contacts, the fragment removes itself from the
                // navigation stack.
                if (del == user_id) {
                    removeSelfFromStack();
                    return;
                }
            }
        }
    }

    /**
     * Tells the photo viewer where the header avatar sits so it can animate from and back to it;
     * only the current user's big photo is matched.
     */
    private PhotoViewer.PhotoViewerProvider provider = new PhotoViewer.EmptyPhotoViewerProvider() {
        @Override
        public PhotoViewer.PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            if (fileLocation == null) {
                return null;
            }
            TLRPC.FileLocation photoBig = null;
            if (user_id == 0) {
                return null;
            } else {
                TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
                if (user != null && user.photo != null && user.photo.photo_big != null) {
                    photoBig = user.photo.photo_big;
                }
            }

            // A file location matches when its local id, volume id and dc id all equal those of
            // the user's cached big photo; any other location returns null, so the viewer has no
            // source view.
            if (photoBig != null && photoBig.local_id == fileLocation.local_id && photoBig.volume_id == fileLocation.volume_id && photoBig.dc_id == fileLocation.dc_id) {
                int[] coords = new int[2];
                ivHead.getLocationInWindow(coords);
                PhotoViewer.PlaceProviderObject object = new PhotoViewer.PlaceProviderObject();
                object.viewX = coords[0];
                // Before Lollipop the window coordinates include the status bar, so its height is
                // subtracted from the y position.
                object.viewY = coords[1] - (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? AndroidUtilities.statusBarHeight : 0);
                object.parentView = ivHead;
                object.imageReceiver = ivHead.getImageReceiver();
                if (user_id != 0) {
                    object.dialogId = user_id;
                }
                // The thumbnail is the bitmap currently shown in the header, so the animation
                // starts from what is on screen.
                object.thumb = object.imageReceiver.getBitmapSafe();
                object.size = -1;
                object.radius = ivHead.getImageReceiver().getRoundRadius();
                object.scale = ivHead.getScaleX();
                return object;
            }
            return null;
        }

        @Override
        public void willHidePhotoViewer() {
            // Restores the header image that updateProfileData hid while the viewer was showing.
            ivHead.getImageReceiver().setVisible(true, true);
        }
    };

    @Override
    public void onProgressChanged(PointSeekBar pointSeekBar, int p) {
        Log.d("NewProfile", "p: " + p + ", max: " + pointSeekBar.getMax());
        // Only indexes inside DESTROY_TIME_TEXT are saved and shown; any value outside that range
        // leaves both the stored setting and the label unchanged.
        if (p >= 0 && p < TgConstantUtils.DESTROY_TIME_TEXT.length) {
            TgConstantUtils.saveDestroyTimeIndex(user_id, p);
            tvTime.setText(TgConstantUtils.DESTROY_TIME_TEXT[p]);
        }
    }
}
