/*
 * Builds the action strip shown above a chat. It has a notification toggle, a bottom sheet for the
 * read-then-destroy timer, a phone button and a "more" button that are passed on to other objects,
 * and a label that shows a per-peer secret key. setUserId is the main set-up call: it stores
 * user_id and dialogId, picks peerId (the chat id, or else the user id), loads and caches the
 * secret key, and decides what is visible. Notification changes are written under preference keys
 * built from user_id, and also go to storage flags, the cached dialog and the server. The hidden
 * flag makes toggleShow and setUserId only hide the view, and the height listener lets the parent
 * re-read getCurrentHeight.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.NotificationsController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.dialog.SessionSecretDialog;
import org.telegram.util.TgConstantUtils;

public class ChatTopMenuLayout extends LinearLayout implements View.OnClickListener {
    /**
     * When true, toggleShow and setUserId only set the whole view to GONE; setForceHidden sets it
     * and setUserId recomputes it.
     */
    private boolean hidden;
    private OnHeightChangedListener onHeightChangedListener;
    private View rl_top_menu;
    private View rl_top_phone;
    private View rl_top_read_then_destroy;
    private TextView tvMute;
    private TextView tvSecurityCode;
    private int user_id;
    private Drawable notifyIcon;
    private Drawable muteIcon;
    /**
     * Notification button state: 1 means notifications on, 5 means muted with no end, and 2 to 4
     * are timed mutes as classified by getShowType.
     */
    private int mType;
    /**
     * The account is captured once at construction; every controller, storage and preference
     * lookup in this view uses it.
     */
    protected int currentAccount = UserConfig.selectedAccount;
    private ChatActivity baseFragment;
    private ChatActivityEnterView.ChatActivityEnterViewDelegate delegate;
    private TextView tvTime;

    public ChatTopMenuLayout(Context context, ChatActivity chatActivity) {
        super(context);
        notifyIcon = context.getDrawable(R.drawable.ic_tg_notify);
        muteIcon = context.getDrawable(R.drawable.ic_tg_notify_mute);
        baseFragment = chatActivity;
        inflate(context, R.layout.chat_top_menu_layout, this);
        findViewById(R.id.tv_top_notify).setOnClickListener(this);
        rl_top_read_then_destroy = findViewById(R.id.rl_top_read_then_destroy);
        findViewById(R.id.tv_top_read_then_destroy).setOnClickListener(this);
        rl_top_phone = findViewById(R.id.rl_top_phone);
        findViewById(R.id.tv_top_phone).setOnClickListener(this);
        findViewById(R.id.tv_top_about).setOnClickListener(this);
        tvSecurityCode = findViewById(R.id.tv_security);
        rl_top_menu = findViewById(R.id.rl_top_menu);
        tvMute = findViewById(R.id.tv_top_notify);
        TLRPC.Chat currentChat = chatActivity != null ? chatActivity.getCurrentChat() : null;
        // This is only a first value (the chat id or 0); setUserId recomputes peerId before the
        // key label is filled.
        peerId = currentChat != null ? currentChat.id : 0;
        //点击显示密钥
        tvSecurityCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionSecretDialog sessionSecret = new SessionSecretDialog(getContext());
                sessionSecret.setUserId(peerId);
                sessionSecret.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_about:
                if (baseFragment != null) {
                    baseFragment.clickMore();
                }
                break;
            case R.id.tv_top_notify:
                // Any state other than 5, including timed mutes 2 to 4 and the initial 0, goes to
                // 1 (on); only 5 goes back to 1. For example, mType 3 becomes 1.
                setNotificationType(mType == 5 ? 1 : 5);
                break;
            case R.id.tv_top_phone:
                // The phone tap is forwarded as button 7; with no delegate set, the tap does
                // nothing.
                if (delegate != null) {
                    delegate.didPressedButton(7);
                }
                break;
            case R.id.tv_top_read_then_destroy:
                showReadThenDestroyDialog(v.getContext());
                break;
        }
    }

    /**
     * The destroy-time index saved when the sheet opened; on dismiss it is compared with the
     * stored index to decide whether to post destroySettingChanged.
     */
    private int bakIndex = -1;
    /**
     * Key for the secret and destroy-time settings: the current chat id when there is one,
     * otherwise user_id.
     */
    private int peerId;

    /**
     * Every change on the seek bar or the switch is saved right away; the dismiss listener only
     * decides whether listeners should be told.
     */
    private void showReadThenDestroyDialog(Context context) {
        BottomSheet.Builder builder = new BottomSheet.Builder(context);
        builder.setApplyTopPadding(false);
        builder.setApplyBottomPadding(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_read_then_destroy_setting, null);
        tvTime = view.findViewById(R.id.tv_time);
        TextView tipView = view.findViewById(R.id.tv_read_destroy_tip);
        CommonItemView switchItem = view.findViewById(R.id.civ_read_then_destroy);
        switchItem.showBottomLine(false);
        TLRPC.Chat chat = baseFragment != null ? baseFragment.getCurrentChat() : null;
        Log.e("wrx", "showReadThenDestroyDialog userId: " + user_id + ", chatId: " + (chat != null ? chat.id : 0));

        // A negative stored index means the feature is off. The bar is clamped to position 0 in
        // that case, because a negative progress is not shown.
        int destroyTimeIndex = TgConstantUtils.getDestroyTimeIndex(peerId);
        PointSeekBar bar = view.findViewById(R.id.seekBar);
        bar.setProgress(Math.max(0, destroyTimeIndex));
        bar.setOnSeekBarChangedListener(new PointSeekBar.OnPointSeekBarChangedListener() {
            @Override
            public void onProgressChanged(PointSeekBar seekBar, int progress) {
                // The bounds check keeps saving and text lookup inside DESTROY_TIME_TEXT.
                if (progress >= 0 && progress < TgConstantUtils.DESTROY_TIME_TEXT.length) {
                    TgConstantUtils.saveDestroyTimeIndex(peerId, progress);
                    tvTime.setText(TgConstantUtils.DESTROY_TIME_TEXT[progress]);
                }
            }
        });
        bakIndex = destroyTimeIndex;
        boolean open = bakIndex >= 0;
        bar.setEnabled(open);
        tipView.setText(open ? R.string.read_then_destroy_tip_for_open : R.string.read_then_destroy_tip_for_close);
        tipView.setTextColor(Color.parseColor(open ? "#272E3F" : "#909399"));
        switchItem.setSwitchChecked(open);
        // When the feature is on, the stored index is used directly as the index into the text
        // array.
        tvTime.setText(open ? TgConstantUtils.DESTROY_TIME_TEXT[destroyTimeIndex] : "");
        // Turning the switch on saves index 0 and shows DESTROY_TIME_TEXT[0]; turning it off saves
        // -1 and clears the text. For example, going from -1 to on stores 0.
        switchItem.setOnClickListener(v -> {
            boolean checked = !switchItem.isSwitchChecked();

            switchItem.setSwitchChecked(checked);
            tipView.setText(checked ? R.string.read_then_destroy_tip_for_open : R.string.read_then_destroy_tip_for_close);
            TgConstantUtils.saveDestroyTimeIndex(peerId, checked ? 0 : -1);
            if (!checked) {
                // Moving the bar back to 0 when turned off means the next switch-on (which saves
                // 0) matches the bar's position.
                bar.setProgress(0);
            }
            bar.setEnabled(checked);
            tvTime.setText(checked ? TgConstantUtils.DESTROY_TIME_TEXT[0] : "");
        });

        builder.setCustomView(view);
        BottomSheet bottomSheet = builder.create();
        bottomSheet.setBackgroundColor(Color.TRANSPARENT);
        bottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The stored index is read again, so only a net change posts the notification. For
                // example, opening at 2, sliding to 4 and back to 2 posts nothing.
                int destroyTimeIndex = TgConstantUtils.getDestroyTimeIndex(peerId);
                if (bakIndex != destroyTimeIndex) {
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.destroySettingChanged);
                }
            }
        });
        bottomSheet.show();
    }


    /**
     * Returns the pixel height for the rows that are visible: 84dp for both rows, 50dp for the
     * menu row alone, 34dp for the key label alone, 0 when the view or both rows are hidden.
     */
    public int getCurrentHeight() {
        if (getVisibility() != VISIBLE) {
            return 0;
        } else if (rl_top_menu.getVisibility() == VISIBLE && tvSecurityCode.getVisibility() == VISIBLE) {
            return AndroidUtilities.dp(84);
        } else if (rl_top_menu.getVisibility() == VISIBLE) {
            return AndroidUtilities.dp(50);
        } else if (tvSecurityCode.getVisibility() == VISIBLE) {
            return AndroidUtilities.dp(34);
        } else {
            return 0;
        }
    }

    /**
     * Flips the menu row between visible and gone, hides the read-then-destroy and phone items for
     * groups, and then tells the listener so the parent can lay out again from getCurrentHeight.
     */
    public void toggleShow() {
        if (hidden) {
            setVisibility(GONE);
            return;
        }
        boolean show = rl_top_menu.getVisibility() != VISIBLE;
        rl_top_menu.setVisibility(show ? VISIBLE : GONE);
        //查看是否群组，群组不显示阅后即焚
        boolean isGroup = baseFragment.isGroup();
        rl_top_read_then_destroy.setVisibility(isGroup ? GONE : VISIBLE);
        rl_top_phone.setVisibility(isGroup ? GONE : VISIBLE);
        if (onHeightChangedListener != null) {
            onHeightChangedListener.onHeightChanged();
        }
    }

    public void setOnHeightChangedListener(OnHeightChangedListener onHeightChangedListener) {
        this.onHeightChangedListener = onHeightChangedListener;
    }

    /**
     * The listener is called so the parent can take in the height change from the key label.
     */
    public void hideSessionSecret(boolean hide) {
        tvSecurityCode.setVisibility(hide ? GONE : VISIBLE);
        if (onHeightChangedListener != null) {
            onHeightChangedListener.onHeightChanged();
        }
    }

    private long dialogId;

    public void setDelegate(ChatActivityEnterView.ChatActivityEnterViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Call this before the toggle or the key label is used: it sets user_id, which the
     * notification keys depend on, and peerId, which the secret and destroy settings depend on.
     */
    public void setUserId(int uid, long dialogId) {
        user_id = uid;
        this.dialogId = dialogId;
        if (hidden) {
            setVisibility(GONE);
            return;
        }
        // getShowType also sets mType from the stored preferences, so the first tap toggles from
        // the saved state.
        Drawable drawable = getShowType() == 5 ? muteIcon : notifyIcon;
        tvMute.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);

        TLRPC.Chat chat = baseFragment != null ? baseFragment.getCurrentChat() : null;
        // peerId is reset so an earlier value cannot carry over: the chat id wins, and user_id is
        // used when there is no chat.
        peerId = 0;
        if (chat != null) {
            peerId = chat.id;
        }
        if (peerId == 0) {
            peerId = user_id;
        }

        try {
            // The cached secret is tried first. The dialog keyed by peerId is tried next, then the
            // one keyed by -peerId. A non-empty result is saved so later calls hit the cache.
            String secretKey = TgConstantUtils.readSecret(peerId);
            if (secretKey == null) {
                if (MessagesController.getInstance(currentAccount).dialogs_dict.get(peerId) == null) {
                    if (MessagesController.getInstance(currentAccount).dialogs_dict.get(-peerId) != null) {
                        secretKey = MessagesController.getInstance(currentAccount).dialogs_dict.get(-peerId).getKeys();
                    }
                } else {
                    secretKey = MessagesController.getInstance(currentAccount).dialogs_dict.get(peerId).getKeys();
                }
                if (!TextUtils.isEmpty(secretKey))
                    TgConstantUtils.saveSecret(peerId, secretKey);
            }

            if (secretKey == null)
                secretKey = "";
            tvSecurityCode.setText("私密对话密钥: " + secretKey);
            boolean secretEnable = TgConstantUtils.readSecretEnable(peerId);
            // The key label is shown only when the secret is enabled for the peer and dialogId is
            // positive.
            tvSecurityCode.setVisibility(secretEnable && dialogId > 0 ? VISIBLE : GONE);
            // This replaces any value set earlier by setForceHidden; the view is hidden only for
            // this one user id.
            hidden = user_id == 777000;
            setVisibility(hidden ? GONE : VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private TLRPC.User currentUser;

    public void setForceHidden(boolean hidden) {
        this.hidden = hidden;
        setVisibility(hidden ? GONE : VISIBLE);
    }

    /**
     * 获取当前免打扰类型
     */
    private int getShowType() {
        // Reads notify2_ and notifyuntil_ under user_id. A type of 3 with a finite end is sorted
        // by seconds left: 0 or less gives 1, under 3600 gives 2, under 86400 gives 3, under a
        // year gives 4. For example, 7200 seconds gives 3. Type 0 gives 1 and type 2 gives 5. Any
        // other case keeps the previous mType.
        SharedPreferences preferences = MessagesController.getNotificationsSettings(currentAccount);

        int notifyType = preferences.getInt("notify2_" + user_id, 0);
        int notifyUntil = preferences.getInt("notifyuntil_" + user_id, 0);
        if (notifyType == 3 && notifyUntil != Integer.MAX_VALUE) {
            int secondsLeft = notifyUntil - ConnectionsManager.getInstance(currentAccount).getCurrentTime();
            if (secondsLeft <= 0) {
                mType = 1;
            } else if (secondsLeft < 60 * 60) {
                mType = 2;
            } else if (secondsLeft < 60 * 60 * 24) {
                mType = 3;
            } else if (secondsLeft < 60 * 60 * 24 * 365) {
                mType = 4;
            }
        } else if (notifyType == 0) {
            mType = 1;
        } else if (notifyType == 2) {
            mType = 5;
        }
        return mType;
    }

    /**
     * 设置当前免打扰类型
     *
     * @param mType 当前的按钮类型
     */
    private void setNotificationType(int mType) {
        // Updates the icon, then writes the new state to preferences, dialog flags, the cached
        // dialog and the server, all under user_id.
        this.mType = mType;

        //结合notify2_X和notifyuntil_X字段可以表示以下4种通知状态
        if (mType == 1) {
            //0：通知,消息来的时候，会响铃、震动。消息通知会显示在通知栏上，且会显示在聊天列表顶部。
            tvMute.setCompoundDrawablesRelativeWithIntrinsicBounds(null, notifyIcon, null, null);
        } else if (mType == 5) {
            //2：永远不通知,消息来的时候，不会响铃和震动。消息通知不会显示在通知栏。
            tvMute.setCompoundDrawablesRelativeWithIntrinsicBounds(null, muteIcon, null, null);
        }

        // Turning on writes notify2_ as 0 and clears the stored dialog flags. The cached dialog
        // gets a fresh settings object before the server is updated.
        if (mType == 1) {
            //开启通知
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
            //关闭或者开启不一样
            int muteUntil = ConnectionsManager.getInstance(currentAccount).getCurrentTime();

            if (mType == 2) {
                muteUntil += 60 * 60;
            } else if (mType == 3) {
                muteUntil += 60 * 60 * 3;
            } else if (mType == 4) {
                muteUntil += 60 * 60 * 5 * 24;
            } else if (mType == 5) {
                muteUntil = Integer.MAX_VALUE;
            }
            SharedPreferences.Editor editor = MessagesController.getNotificationsSettings(currentAccount).edit();
            // Bit 0 marks the dialog as muted. For timed mutes the end time is also packed into
            // the upper 32 bits; for example, muteUntil 1000 gives 1 | (1000L << 32). For type 5
            // the flags stay 1 and notifyuntil_ is not written.
            long flags = 1;
            if (mType == 5) {
                editor.putInt("notify2_" + user_id, 2);
            } else {
                editor.putInt("notify2_" + user_id, 3);
                editor.putInt("notifyuntil_" + user_id, muteUntil);
                flags |= ((long) muteUntil) << 32;
            }
            // Notifications already shown for this dialog are removed as the mute starts.
            NotificationsController.getInstance(currentAccount).removeNotificationsForDialog(user_id);

            MessagesStorage.getInstance(currentAccount).setDialogFlags(user_id, flags);
            editor.commit();
            TLRPC.TL_dialog dialog = MessagesController.getInstance(currentAccount).dialogs_dict.get(user_id);
            // The cached dialog gets the new mute end, so in-memory state matches before the
            // server update is sent.
            if (dialog != null) {
                dialog.notify_settings = new TLRPC.TL_peerNotifySettings();
                dialog.notify_settings.mute_until = muteUntil;
            }
            NotificationsController.getInstance(currentAccount).updateServerNotificationsSettings(user_id);
        }
    }

    /**
     * Called after toggleShow and hideSessionSecret change what is visible, at which point
     * getCurrentHeight already reflects the new layout.
     */
    public interface OnHeightChangedListener {
        void onHeightChanged();
    }
}
