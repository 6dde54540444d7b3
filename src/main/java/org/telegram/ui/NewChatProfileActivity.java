/*
 * Shows a one-to-one chat's profile screen: avatar, names, email and signature, plus rows for
 * nickname, session secret, read-then-destroy timer, mute, pinning, background, history search,
 * clearing, reporting and contact deletion. onFragmentCreate reads the ids and registers
 * observers, createView inflates the layout and wires clicks, and onResume and several
 * notifications call updateProfileData to refill the view from MessagesController and stored
 * settings. Row clicks write settings straight away to preferences, storage, the server or
 * TgConstantUtils. The mute state moves through mType, which getShowType reads from preferences
 * and setNotificationType writes back. onFragmentDestroy removes the observers and posts
 * destroySettingChanged if the timer index moved since the last refresh.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.NotificationsController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.support.util.L;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.PointSeekBar;
import org.telegram.ui.Components.dialog.MessageDialog;
import org.telegram.ui.Components.dialog.SessionSecretDialog;
import org.telegram.ui.profile.EditNickNameActivity;
import org.telegram.util.BitmapUtils;
import org.telegram.util.TgConstantUtils;

public class NewChatProfileActivity extends BaseFragment implements View.OnClickListener, NotificationCenter.NotificationCenterDelegate, PointSeekBar.OnPointSeekBarChangedListener {

    /**
     * Both ids come from the fragment arguments and are 0 when absent; user_id 0 makes
     * updateProfileData do nothing, and dialog_id is the key for pinning, history search and
     * clearing.
     */
    private int user_id;
    private long dialog_id;

    private Context mContext;
    private CommonItemView mCivGrouping, mCivModifyNickname, mCivSessionSecret, mCivReadThenDestroy;
    private CommonItemView mCivNotification, mCivPinToTop;
    private CommonItemView mCivSetChatBg, mCivSearchHistory, mCivClearHistory, mCivComplaintReporting, mCivDeleteContacts;
    private TextView tvEmail, tvSignature, tvDuration;
    private PointSeekBar mPointSeekBar;
    private View mLlReadDestroyTip;
    private TextView mTvNickname, mTvUsername, tvAction;
    private BackupImageView mIvHead;
    /**
     * Cached dialog entry for dialog_id; null when dialog_id is 0 or not in dialogs_dict, and
     * re-read after each pin toggle.
     */
    private TLRPC.TL_dialog mDialog;
    /**
     * Destroy-timer index seen at the last contact refresh; stays -1 until the contact branch of
     * updateProfileData runs, and onFragmentDestroy compares it with the stored index.
     */
    private int bakIndex = -1;
    private boolean userBlocked;
    /**
     * When true, the action button of a contact opens a ChatActivity instead of just closing this
     * screen.
     */
    private boolean fromChannel;

    public NewChatProfileActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // Missing keys default to 0 or false, so a bundle without user_id skips the user check
        // below.
        user_id = arguments.getInt("user_id", 0);
        dialog_id = arguments.getLong("dialog_id", 0);
        fromChannel = arguments.getBoolean("fromChannel", false);
        if (user_id != 0) {
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
            // Returning false stops the fragment from being created when the user isn't cached,
            // which keeps the later getUser calls from running on an unknown id.
            if (user == null) {
                return false;
            }
        }
        if (dialog_id != 0) {
            mDialog = MessagesController.getInstance(currentAccount).dialogs_dict.get(dialog_id);
        }
        // Observers are registered only once creation has succeeded, matching the four removals in
        // onFragmentDestroy.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.SearchHistoryMove);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.closeChatProfile);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.delContacts);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.userInfoDidLoaded);
        return true;
    }

    @Override
    public View createView(Context context) {
        mContext = context;
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("ChatProfile", R.string.ChatProfile));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button id set up by setBackButtonImage.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // The inflated layout is wrapped in a FrameLayout so that fragmentView keeps a fixed
        // container type.
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        View view = LayoutInflater.from(context).inflate(R.layout.activity_new_chat_profile, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);

        return fragmentView;
    }

    /**
     * Looks up every row and text view and routes all their clicks to onClick; the seek bar
     * reports to onProgressChanged. This must run before updateProfileData, which writes into
     * these views.
     */
    private void initView(View view) {
        mCivGrouping = view.findViewById(R.id.civ_grouping);
        mCivModifyNickname = view.findViewById(R.id.civ_modify_nickname);
        tvEmail = view.findViewById(R.id.tv_email);
        tvSignature = view.findViewById(R.id.tv_signature);
        mCivSessionSecret = view.findViewById(R.id.civ_session_secret);
        mCivReadThenDestroy = view.findViewById(R.id.civ_read_then_destroy);
        mLlReadDestroyTip = view.findViewById(R.id.ll_read_destroy_tip);
        mPointSeekBar = view.findViewById(R.id.pointSeekBar);
        mPointSeekBar.setOnSeekBarChangedListener(this);
        tvDuration = view.findViewById(R.id.tv_duration);
        mCivNotification = view.findViewById(R.id.civ_notification);
        mCivPinToTop = view.findViewById(R.id.civ_PinToTop);
        mTvNickname = view.findViewById(R.id.tv_nickname);
        mIvHead = view.findViewById(R.id.iv_head);
        mTvUsername = view.findViewById(R.id.tv_username);
        mCivSetChatBg = view.findViewById(R.id.civ_set_chat_bg);
        mCivSearchHistory = view.findViewById(R.id.civ_search_history);
        mCivClearHistory = view.findViewById(R.id.civ_clear_history);
        mCivComplaintReporting = view.findViewById(R.id.civ_complaint_reporting);
        mCivDeleteContacts = view.findViewById(R.id.civ_delete_contacts);
        tvAction = view.findViewById(R.id.tv_action);

        mCivGrouping.setOnClickListener(this);
        mCivModifyNickname.setOnClickListener(this);
        mCivSessionSecret.setOnClickListener(this);
        mCivReadThenDestroy.setOnClickListener(this);
        mCivNotification.setOnClickListener(this);
        mCivPinToTop.setOnClickListener(this);
        mCivSetChatBg.setOnClickListener(this);
        mCivSearchHistory.setOnClickListener(this);
        mCivClearHistory.setOnClickListener(this);
        mCivComplaintReporting.setOnClickListener(this);
        mCivDeleteContacts.setOnClickListener(this);
        tvAction.setOnClickListener(this);
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        super.onActivityResultFragment(requestCode, resultCode, data);
        // A screen opened with request code 1 that returns RESULT_OK takes this profile off the
        // back stack.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            removeSelfFromStack();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civ_PinToTop:
                // Toggles pinning: it pins when no dialog is cached or it isn't pinned yet, then
                // re-reads the dialog so the switch shows the new state.
                MessagesController.getInstance(currentAccount).pinDialog(dialog_id, mDialog == null || !mDialog.pinned, null, 0);
                mDialog = MessagesController.getInstance(currentAccount).dialogs_dict.get(dialog_id);
                mCivPinToTop.setSwitchChecked(mDialog.pinned);
                break;
            case R.id.civ_clear_history: // 清除聊天记录
                showDeleteMsgHistoryDialog();
                break;
            case R.id.civ_complaint_reporting:
                reporting(this, user_id);
                break;
            case R.id.civ_delete_contacts:
                String title = LocaleController.getString("RemoveContact", R.string.RemoveContact);
                String str = LocaleController.formatString("RemoveContactAndMsg", R.string.RemoveContactAndMsg, UserObject.getUserName(MessagesController.getInstance(currentAccount).getUser(user_id)));
                // The confirmation text names the user; only a confirm press deletes the dialog
                // with mode 0 and then removes the user from contacts.
                new MessageDialog(mContext).setMessageTitle(title).setMessageContent(str).setMessageContentGravity(Gravity.LEFT)
                        .setConfirmText(LocaleController.getString("Delete", R.string.Delete))
                        .setConfirmTextColor(R.color.color_f33925)
                        .setButtonClickListener(confirmed -> {
                            if (!confirmed) return;
                            ArrayList<TLRPC.User> users = new ArrayList<>();
                            users.add(MessagesController.getInstance(currentAccount).getUser(user_id));
                            MessagesController.getInstance(currentAccount).deleteDialog(user_id, 0);
                            ContactsController.getInstance(currentAccount).deleteContact(users);
                        }).show();
                break;
            case R.id.civ_modify_nickname: // 修改好友昵称
            case R.id.civ_grouping: // 分组
                // Nickname and grouping share one target screen, which gets only the user id.
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", user_id);
                presentFragment(new EditNickNameActivity(bundle));
                break;
            case R.id.civ_notification: // 消息免打扰
                // Flips between type 5 and type 1; because mType comes from getShowType, a stored
                // 1-hour mute (type 2) counts as not 5 and so goes to 5.
                setNotificationType(mType == 5 ? 1 : 5);
                break;
            case R.id.civ_read_then_destroy: // 阅后即焚
                // Enabling stores index 0 and shows the first duration text; disabling stores -1,
                // resets the seek bar to 0 and logs a "read" analytics event. The seek bar can be
                // moved only while the switch is on.
                boolean isChecked = !mCivReadThenDestroy.isSwitchChecked();
                mCivReadThenDestroy.setSwitchChecked(isChecked);
                mLlReadDestroyTip.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                TgConstantUtils.saveDestroyTimeIndex(user_id, isChecked ? 0 : -1);
                if (!isChecked) {
                    mPointSeekBar.setProgress(0);
                    MobclickAgent.onEvent(ApplicationLoader.applicationContext, "read");
                }
                mPointSeekBar.setEnabled(isChecked);
                tvDuration.setText(isChecked ? TgConstantUtils.DESTROY_TIME_TEXT[0] : "");
                break;
            case R.id.civ_search_history: // 查找聊天内容
                Bundle _bundle = new Bundle();
                _bundle.putLong("dialog_id", dialog_id);
                presentFragment(new SearchHistoryActivity(_bundle));
                break;
            case R.id.civ_session_secret: // 与我的会话秘钥
                // The secret dialog opens only when getSessionKey finds a non-empty key; otherwise
                // the row just loses its arrow.
                if (user_id != 0 && !TextUtils.isEmpty(getSessionKey(user_id))) {
                    SessionSecretDialog sessionSecretDialog = new SessionSecretDialog(getParentActivity());
                    sessionSecretDialog.setUserId(user_id);
                    sessionSecretDialog.show();
                } else {
                    mCivSessionSecret.hideRightArrow();
                }
                break;
            case R.id.civ_set_chat_bg: // 聊天背景设置
                presentFragment(new ChatBackgroundActivity(), false);
                break;
            case R.id.tv_action:

                // Nothing happens for an uncached user. Live contacts either open a ChatActivity
                // (from a channel) or close this screen; anyone else goes to
                // SendAgreeFriendActivity with the serialized user and type 0.
                TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
                if (user != null) {
                    if (user.contact && !user.deleted) {
                        if (fromChannel) { // 来至频道聊天
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt("user_id", user_id);
                            presentFragment(new ChatActivity(bundle1));
                        } else {
                            finishFragment();
                        }
                    } else {
                        Bundle bundle2 = new Bundle();
                        bundle2.putSerializable("user", user);
                        bundle2.putInt("type", 0);
                        presentFragment(new SendAgreeFriendActivity(bundle2));
                    }
                }

                break;
        }
    }

    /** Asks for a reason and reports the user; the profile screens of a chat and of a user share it. */
    public static void reporting(BaseFragment fragment, int user_id) {
        // Static so other profile screens can call it with their own fragment; the account and
        // context both come from that fragment.
        Context context = fragment.getParentActivity();
        int currentAccount = fragment.getCurrentAccount();
        List<TLRPC.TL_feedback_types> datas = getDatas();
        // One-element array so the lambdas below can replace the choice; the first option (code
        // 200000) is reported if the user picks nothing.
        final TLRPC.TL_feedback_types[] type = {datas.get(0)};
        new MessageDialog(context).setMessageTitle(LocaleController.getString("ComplaintReportingTitle", R.string.ComplaintReportingTitle)).setMessageContentGravity(Gravity.LEFT)
                .setConfirmText(LocaleController.getString("OK", R.string.OK))
                .setTitleBold()
                .setConfirmTextColor(R.color.blue).setCancelTextColor(R.color.color_131313)
                .setMessageAdapter(context, datas)
                .setItemClickListener((data, position) -> {
                    type[0] = data;
                    L.e("-----------------------" + type[0].code);
                    L.e("-----------------------" + type[0].type);
                    L.e("-----------------------" + user_id);
                })
                .setButtonClickListener(confirmed -> {
                    if (!confirmed) return;
                    // feedback_type 2 with report_user set to the decimal id and report_chat empty
                    // marks a report about a user; the reporter's own phone goes in phone_number.
                    TLRPC.AuthFeedBackRequest feedBackRequest = new TLRPC.AuthFeedBackRequest();
                    feedBackRequest.content = "";
                    feedBackRequest.feedback_id = type[0].code;
                    feedBackRequest.feedback_type = 2;
                    L.e("-----------------------" + type[0].code);
                    TLRPC.User currentUser = MessagesController.getInstance(currentAccount).getUser(UserConfig.getInstance(currentAccount).getClientUserId());
                    feedBackRequest.phone_number = currentUser.phone;
                    feedBackRequest.report_user = user_id + "";
                    feedBackRequest.report_chat = "";
                    // The reply comes on a network thread, so handling moves to the UI thread
                    // before any toast or dialog.
                    ConnectionsManager.getInstance(currentAccount).sendRequest(feedBackRequest, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                        // A TL_boolTrue reply shows success; any other reply without an error, or
                        // an error with null text, shows nothing.
                        if (response instanceof TLRPC.TL_boolTrue) {
                            ToastUtil.show(LocaleController.getString("ReportSuccess", R.string.ReportSuccess));
                        } else if (error != null) {
                            if (error.text != null) {
                                // Error texts are matched in this order by substring, except
                                // FLOOD_WAIT by prefix, and the first match wins; e.g.
                                // "PHONE_NUMBER_BANNED" reaches the banned variant of the
                                // invalid-number alert.
                                if (error.text.contains("PHONE_NUMBER_INVALID")) {
                                    needShowInvalidAlert(fragment, feedBackRequest.phone_number, false);
                                } else if (error.text.contains("PHONE_PASSWORD_FLOOD")) {
                                    needShowAlert(fragment, LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("FloodWait", R.string.FloodWait));
                                } else if (error.text.contains("PHONE_NUMBER_FLOOD")) {
                                    needShowAlert(fragment, LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("PhoneNumberFlood", R.string.PhoneNumberFlood));
                                } else if (error.text.contains("PHONE_NUMBER_BANNED")) {
                                    needShowInvalidAlert(fragment, feedBackRequest.phone_number, true);
                                } else if (error.text.contains("PHONE_CODE_EMPTY") || error.text.contains("PHONE_CODE_INVALID")) {
                                    needShowAlert(fragment, LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("InvalidCode", R.string.InvalidCode));
                                } else if (error.text.contains("PHONE_CODE_EXPIRED")) {
                                    needShowAlert(fragment, LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("CodeExpired", R.string.CodeExpired));
                                } else if (error.text.startsWith("FLOOD_WAIT")) {
                                    needShowAlert(fragment, LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("FloodWait", R.string.FloodWait));
                                } else if (error.code != -1000){
                                    needShowAlert(fragment, LocaleController.getString("AppName", R.string.AppName), error.text);
                                } else {
                                    needShowAlert(fragment, LocaleController.getString("AppName", R.string.AppName), error.text);
                                }
                            }
                        }
                    }));
                }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up changes made on screens opened from here, such as
        // nickname edits.
        updateProfileData();
    }


    /**
     * Builds a new list on each call with seven options, codes 200000 to 200006 labelled
     * UserReport1 to UserReport7; list order sets the dialog order and the default choice.
     */
    private static List<TLRPC.TL_feedback_types> getDatas() {
        List<TLRPC.TL_feedback_types> list = new ArrayList<>();
        TLRPC.TL_feedback_types types = new TLRPC.TL_feedback_types();
        types.code = 200000;
        types.type = LocaleController.getString("UserReport1", R.string.UserReport1);
        list.add(types);

        TLRPC.TL_feedback_types types1 = new TLRPC.TL_feedback_types();
        types1.code = 200001;
        types1.type = LocaleController.getString("UserReport2", R.string.UserReport2);
        list.add(types1);

        TLRPC.TL_feedback_types types2 = new TLRPC.TL_feedback_types();
        types2.code = 200002;
        types2.type = LocaleController.getString("UserReport3", R.string.UserReport3);
        list.add(types2);

        TLRPC.TL_feedback_types types3 = new TLRPC.TL_feedback_types();
        types3.code = 200003;
        types3.type = LocaleController.getString("UserReport4", R.string.UserReport4);
        list.add(types3);

        TLRPC.TL_feedback_types types4 = new TLRPC.TL_feedback_types();
        types4.code = 200004;
        types4.type = LocaleController.getString("UserReport5", R.string.UserReport5);
        list.add(types4);

        TLRPC.TL_feedback_types types5 = new TLRPC.TL_feedback_types();
        types5.code = 200005;
        types5.type = LocaleController.getString("UserReport6", R.string.UserReport6);
        list.add(types5);

        TLRPC.TL_feedback_types types6 = new TLRPC.TL_feedback_types();
        types6.code = 200006;
        types6.type = LocaleController.getString("UserReport7", R.string.UserReport7);
        list.add(types6);
        return list;
    }

    /**
     * Does nothing without a parent activity; banned picks the banned-number message, otherwise
     * the invalid-number one.
     */
    private static void needShowInvalidAlert(BaseFragment fragment, String phoneNumber, boolean banned) {
        if (fragment.getParentActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getParentActivity());
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        if (banned) {
            builder.setMessage(LocaleController.getString("BannedPhoneNumber", R.string.BannedPhoneNumber));
        } else {
            builder.setMessage(LocaleController.getString("InvalidPhoneNumber", R.string.InvalidPhoneNumber));
        }
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        fragment.showDialog(builder.create());
    }

    private static void needShowAlert(BaseFragment fragment, String title, String text) {
        // A null text or a detached fragment shows no dialog.
        if (text == null || fragment.getParentActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getParentActivity());
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        fragment.showDialog(builder.create());
    }

    // 聊天消息免打扰操作
    private void setNotificationType(int type) {
        mType = type;
        if (type == 1) { // 关闭
            mCivNotification.setSwitchChecked(true);
        } else if (type == 2) { // 一小时
            mCivNotification.setRightText(LocaleController.formatString("Hour", R.string.Hour, 1));
        } else if (type == 3) { // 三小时
            mCivNotification.setRightText(LocaleController.formatString("Hour", R.string.Hour, 3));
        } else if (type == 4) { // 五天
            mCivNotification.setRightText(LocaleController.formatString("Day", R.string.Day, 5));
        } else if (type == 5) { // 开启
            mCivNotification.setSwitchChecked(false);
        }
        // Type 1 writes notify2_ 0, zero dialog flags and fresh default notify settings, then
        // syncs to the server.
        if (type == 1) {
            SharedPreferences.Editor editor = MessagesController.getNotificationsSettings(currentAccount).edit();
            editor.putInt("notify2_" + user_id, 0);
            MessagesStorage.getInstance(currentAccount).setDialogFlags(user_id, 0);
            editor.commit();
            TLRPC.TL_dialog dialog = MessagesController.getInstance(currentAccount).dialogs_dict.get(user_id);
            if (dialog != null) {
                dialog.notify_settings = new TLRPC.TL_peerNotifySettings();
            }
            NotificationsController.getInstance(currentAccount).updateServerNotificationsSettings(user_id);
        } else {
            // Works out the mute end in seconds from server time: type 2 adds 3600, type 3 adds
            // 10800, type 4 adds 432000, and type 5 uses Integer.MAX_VALUE.
            int currentTime = ConnectionsManager.getInstance(currentAccount).getCurrentTime();
            if (type == 2) {
                currentTime += 60 * 60;
            } else if (type == 3) {
                currentTime += 60 * 60 * 3;
            } else if (type == 4) {
                currentTime += 60 * 60 * 24 * 5;
            } else if (type == 5) {
                currentTime = Integer.MAX_VALUE;
            }
            SharedPreferences.Editor editor = MessagesController.getNotificationsSettings(currentAccount).edit();
            long flags;
            // Type 5 stores notify2_ 2 with flags 1; timed types store notify2_ 3, the end time
            // and flags with the time in the high 32 bits, e.g. time 1000 gives 1000 << 32 | 1 =
            // 4294967296001.
            if (type == 5) {
                editor.putInt("notify2_" + user_id, 2);
                flags = 1;
            } else {
                editor.putInt("notify2_" + user_id, 3);
                editor.putInt("notifyuntil_" + user_id, currentTime);
                flags = ((long) currentTime << 32) | 1;
            }
            // Pending notifications for the dialog are cleared, storage and preferences updated,
            // and the in-memory dialog given mute_until before the server sync, so all of them
            // agree first.
            NotificationsController.getInstance(currentAccount).removeNotificationsForDialog(user_id);
            MessagesStorage.getInstance(currentAccount).setDialogFlags(user_id, flags);
            editor.commit();
            // The user id is used directly as the dialogs_dict key for this chat.
            TLRPC.TL_dialog dialog = MessagesController.getInstance(currentAccount).dialogs_dict.get(user_id);
            if (dialog != null) {
                dialog.notify_settings = new TLRPC.TL_peerNotifySettings();
                dialog.notify_settings.mute_until = currentTime;
            }
            NotificationsController.getInstance(currentAccount).updateServerNotificationsSettings(user_id);
        }
    }


    // 删除历史操作
    private void showDeleteMsgHistoryDialog() {
        MessageDialog dialog = new MessageDialog(getParentActivity());
        dialog.setMessageContent(LocaleController.getString("AreYouSureClearHistory", R.string.AreYouSureClearHistory));
        dialog.setConfirmText(LocaleController.getString("Delete", R.string.Delete));
        dialog.setConfirmTextColor(R.color.red);
        dialog.setButtonClickListener(confirmed -> {
            if (confirmed) {
                // Mode 1 here, unlike mode 0 in contact deletion; the toast appears right after
                // the call without waiting for a result.
                MessagesController.getInstance(currentAccount).deleteDialog(dialog_id, 1);
                ToastUtil.show(LocaleController.getString("HistoryCleared", R.string.HistoryCleared));
            }
        });
        dialog.show();
    }

    /**
     * Returns the cached secret for uid if present; otherwise takes keys from the dialog stored
     * under uid, or else under -uid, and caches any non-empty result. Never returns null: a
     * missing key comes back as "".
     */
    private String getSessionKey(int uid) {
        long dialog_id = uid;
        String keys = TgConstantUtils.readSecret(dialog_id);
        if (keys == null) {
            if (MessagesController.getInstance(currentAccount).dialogs_dict.get(dialog_id) == null) {
                if (MessagesController.getInstance(currentAccount).dialogs_dict.get(-uid) != null) {
                    keys = MessagesController.getInstance(currentAccount).dialogs_dict.get(-uid).getKeys();
                }
            } else {
                keys = MessagesController.getInstance(currentAccount).dialogs_dict.get(dialog_id).getKeys();
            }
            if (!TextUtils.isEmpty(keys)) {
                TgConstantUtils.saveSecret(dialog_id, keys);
            }
        }
        return keys == null ? "" : keys;
    }

    // 更新资料
    private void updateProfileData() {
        // With user_id 0 nothing is refreshed; otherwise the user is read from the cache that
        // onFragmentCreate checked.
        if (user_id != 0) {
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
            // Verified users show the app launcher icon with 4dp rounded corners instead of their
            // photo.
            if (user.verified) {
                mIvHead.setImage(null, "50_50", BitmapUtils.round(BitmapFactory.decodeResource(mIvHead.getResources(), R.drawable.ic_launcher), AndroidUtilities.dp(4)));
            } else {
                TLRPC.FileLocation photo = null;
                TLRPC.FileLocation photoBig = null;
                if (user.photo != null) {
                    photo = user.photo.photo_small;
                    photoBig = user.photo.photo_big;
                }
                AvatarDrawable avatarDrawable = new AvatarDrawable(user, true);
                avatarDrawable.setColor(Theme.getColor("avatar_backgroundInProfileBlue"));
                mIvHead.setRoundRadius(AndroidUtilities.dp(4));
                mIvHead.setImage(photo, "50_50", avatarDrawable);
                // The small avatar is hidden while the photo viewer is showing this user's big
                // photo.
                mIvHead.getImageReceiver().setVisible(!PhotoViewer.isShowingImage(photoBig), false);
            }
            mTvNickname.setText(user.first_name);
            // getShowType also updates mType, which the next mute toggle reads.
            mCivNotification.setSwitchChecked(getShowType() != 5);
            userBlocked = MessagesController.getInstance(currentAccount).blockedUsers.indexOfKey(user_id) >= 0;
            // For user id 777000 every row is hidden and only the action button stays, with fixed
            // texts.
            if (user_id == 777000) {
                mCivGrouping.setVisibility(View.GONE);
                mCivModifyNickname.setVisibility(View.GONE);
                mCivSessionSecret.setVisibility(View.GONE);
                mCivReadThenDestroy.setVisibility(View.GONE);
                mLlReadDestroyTip.setVisibility(View.GONE);
                mCivNotification.setVisibility(View.GONE);
                mCivPinToTop.setVisibility(View.GONE);
                mCivSetChatBg.setVisibility(View.GONE);
                mCivSearchHistory.setVisibility(View.GONE);
                mCivClearHistory.setVisibility(View.GONE);
                mCivComplaintReporting.setVisibility(View.GONE);
                mCivDeleteContacts.setVisibility(View.GONE);
                tvAction.setVisibility(View.VISIBLE);
                mTvUsername.setText("Hilamg官方服务号");
                tvAction.setText("发送消息");
            } else {
                mTvUsername.setText("Hilamg号:" + user.username);
                String email = user.getEmail();
                if (!TextUtils.isEmpty(email)) {
                    tvEmail.setText(email);
                } else {
                    tvEmail.setText("");
                }
                TLRPC.TL_userFull userFull = MessagesController.getInstance(currentAccount).getUserFull(user_id);
                if (userFull != null && !TextUtils.isEmpty(userFull.about)) {
                    tvSignature.setText(userFull.about);
                } else {
                    tvSignature.setText(R.string.EmptySingnature);
                }
                // Only live contacts get the personal rows; the complaint row is not touched here
                // and keeps its layout visibility.
                if (user.contact && !user.deleted) {
                    mCivGrouping.setVisibility(View.VISIBLE);
                    mCivModifyNickname.setVisibility(View.VISIBLE);
                    mCivSessionSecret.setVisibility(View.VISIBLE);
                    String sessionKey = getSessionKey(user_id);
                    mCivSessionSecret.setRightText(TextUtils.isEmpty(sessionKey) ? "暂未建立对话" : "");
                    int destroyTimeIndex = TgConstantUtils.getDestroyTimeIndex(user_id);
                    // A stored index of -1 means the timer is off; the seek bar is clamped to 0
                    // and the duration text left empty.
                    mPointSeekBar.setProgress(Math.max(0,destroyTimeIndex));
                    // Records the index shown now so onFragmentDestroy can tell whether the user
                    // changed it.
                    bakIndex = destroyTimeIndex;
                    boolean isRead = destroyTimeIndex >= 0;
                    mPointSeekBar.setEnabled(isRead);
                    mCivReadThenDestroy.setSwitchChecked(isRead);
                    mLlReadDestroyTip.setVisibility(isRead ? View.VISIBLE : View.GONE);
                    tvDuration.setText(isRead ? TgConstantUtils.DESTROY_TIME_TEXT[destroyTimeIndex] : "");
                    mCivNotification.setVisibility(View.VISIBLE);
                    mCivPinToTop.setVisibility(View.VISIBLE);
                    mCivSetChatBg.setVisibility(View.VISIBLE);
                    mCivSearchHistory.setVisibility(View.VISIBLE);
                    mCivClearHistory.setVisibility(View.VISIBLE);
                    mCivDeleteContacts.setVisibility(View.VISIBLE);
                    tvAction.setText("发送消息");
                } else {
                    mCivGrouping.setVisibility(View.GONE);
                    mCivModifyNickname.setVisibility(View.GONE);
                    mCivSessionSecret.setVisibility(View.GONE);
                    mCivReadThenDestroy.setVisibility(View.GONE);
                    mLlReadDestroyTip.setVisibility(View.GONE);
                    mCivNotification.setVisibility(View.GONE);
                    mCivPinToTop.setVisibility(View.GONE);
                    mCivSetChatBg.setVisibility(View.GONE);
                    mCivSearchHistory.setVisibility(View.GONE);
                    mCivClearHistory.setVisibility(View.GONE);
                    mCivDeleteContacts.setVisibility(View.GONE);
                    tvAction.setText("添加好友");
                }

                if (mDialog != null) {
                    mCivPinToTop.setSwitchChecked(mDialog.pinned);
                }
            }
        }

    }

    /**
     * Last mute type, 1 to 5; shared by getShowType, setNotificationType and the mute click.
     */
    private int mType;

    /**
     * Maps stored preferences to a mute type: notify2_ 0 gives 1, notify2_ 2 gives 5, and notify2_
     * 3 with a finite end time is graded by seconds left. For example 1800 s gives 2, 7200 s gives
     * 3, two days gives 4, and a past end gives 1.
     */
    private int getShowType() {
        SharedPreferences preferences = MessagesController.getNotificationsSettings(currentAccount);
        int notifyOverride = preferences.getInt("notify2_" + user_id, 0);
        int until = preferences.getInt("notifyuntil_" + user_id, 0);
        // Other combinations leave mType as it was, including a remaining time of a year or more.
        if (notifyOverride == 3 && until != Integer.MAX_VALUE) {
            int currentTime = ConnectionsManager.getInstance(currentAccount).getCurrentTime();
            int seconds = until - currentTime;
            if (seconds <= 0) {
                mType = 1;
            } else if (seconds < 60 * 60) {
                mType = 2;
            } else if (seconds < 60 * 60 * 24) {
                mType = 3;
            } else if (seconds < 60 * 60 * 24 * 365) {
                mType = 4;
            }
        } else if (notifyOverride == 0) {
            mType = 1;
        } else if (notifyOverride == 2) {
            mType = 5;
        }
        return mType;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.SearchHistoryMove);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.closeChatProfile);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.delContacts);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.userInfoDidLoaded);
        // Posts destroySettingChanged only if the stored timer index differs from the one seen at
        // the last refresh.
        int index = TgConstantUtils.getDestroyTimeIndex(user_id);
        if (bakIndex != index) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.destroySettingChanged);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.SearchHistoryMove) {
            removeSelfFromStack();
        } else if (id == NotificationCenter.closeChatProfile) {
            removeSelfFromStack();
        } else if (id == NotificationCenter.delContacts || id == NotificationCenter.userInfoDidLoaded && (Integer) args[0] == user_id) {
            updateProfileData();
        }
    }

    @Override
    public void onProgressChanged(PointSeekBar seekBar, int value) {
        // Out-of-range values are ignored, so each saved index can be used directly to index
        // DESTROY_TIME_TEXT.
        if (value >= 0 && value < TgConstantUtils.DESTROY_TIME_TEXT.length) {
            TgConstantUtils.saveDestroyTimeIndex(user_id, value);
            tvDuration.setText(TgConstantUtils.DESTROY_TIME_TEXT[value]);
        }
    }
}
