/*
 * Bottom-sheet dialog that shows the key of one peer's encrypted conversation as a QR image and as
 * text, names the peer in two tip lines, and offers a switch stored per peer. setUserId must run
 * before show, because every lookup keys on peer, which is 0 until set. The key comes from
 * TgConstantUtils storage first and is cached there when it is found in the dialog list.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.zxing.util.CodeUtils;
import com.vellalix.hilamg.R;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.util.TgConstantUtils;

public class SessionSecretDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private int peer;
    private View root;
    private CommonItemView civ;

    public SessionSecretDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public SessionSecretDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void show() {
        if (root == null) {
            // Inflated only on the first show; later shows reuse this view tree, so anything an
            // earlier show set on it stays unless it is set again.
            this.root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_sesion_secret, null);
        }
        setContentView(root);
        Window window = getWindow();
        // Clearing the background and the decor padding, then setting full width and bottom
        // gravity, makes the layout span the screen edge to edge at the bottom.
        window.setBackgroundDrawable(null);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.horizontalMargin = 0;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        initView();
        super.show();
    }

    private void initView() {
        View close = root.findViewById(R.id.tv_close);
        close.setOnClickListener(this);
        civ = root.findViewById(R.id.civ_switch);
        civ.setOnClickListener(this);
        // The switch starts from the value saved for this peer by earlier toggles.
        civ.setSwitchChecked(TgConstantUtils.readSecretEnable(peer));
        initQrCode();
        // The name is the chat's username when the peer is a known chat that has one, else the
        // user's username; a null result becomes empty so the tips still read, with an empty name.
        TLRPC.Chat chat = MessagesController.getInstance(0).getChat(peer);
        String name = "";
        if (chat != null) {
            name = chat.username;
        }

        if (TextUtils.isEmpty(name)) {
            TLRPC.User user = MessagesController.getInstance(0).getUser(peer);
            if (user != null) {
                name = user.username;
            }
        }

        if (name == null) {
            name = "";
        }

        TextView tv_tip1 = root.findViewById(R.id.tv_tip1);
        tv_tip1.setText("这是您与“" + name + "”加密对话加密密钥的可视化图片。");

        TextView tv_tip2 = root.findViewById(R.id.tv_tip2);
        tv_tip2.setText("如果这张图看起来和“" + name + "”设备上的图片完全 一致，端对端加密则是安全的。");
    }


    private void initQrCode() {
        String sessionQrcode = TgConstantUtils.readSecret(peer);
        // Only when nothing is stored, the dialog entry is tried under peer and then under -peer,
        // and a non-empty key found there is saved so later shows read it from storage.
        if (sessionQrcode == null) {
            if (MessagesController.getInstance(0).dialogs_dict.get(peer) != null) {
                sessionQrcode = MessagesController.getInstance(0).dialogs_dict.get(peer).getKeys();
            } else if (MessagesController.getInstance(0).dialogs_dict.get(-peer) != null) {
                sessionQrcode = MessagesController.getInstance(0).dialogs_dict.get(-peer).getKeys();
            }

            if (!TextUtils.isEmpty(sessionQrcode)) {
                TgConstantUtils.saveSecret(peer, sessionQrcode);
            }
        }

        if (sessionQrcode == null)
            sessionQrcode = "";
        ImageView ivQrcodePhoto = root.findViewById(R.id.ivQrcodePhoto);

        // An empty key hides the image and returns before the text view is filled, so that view
        // keeps its layout text or a key set by an earlier show.
        if (TextUtils.isEmpty(sessionQrcode)) {
            ivQrcodePhoto.setVisibility(View.GONE);
            return;
        } else {
            // The QR bitmap is 200 in size and drawn in the given blue; a null bitmap hides the
            // image while the key text is still set below.
            Bitmap qrBitmap = CodeUtils.createQRCode(sessionQrcode, 200, Color.parseColor("#349bc6"));
            if (qrBitmap != null) {
                ivQrcodePhoto.setImageBitmap(qrBitmap);
                // A show without a key hid it; the view is reused, so it is shown again here.
                ivQrcodePhoto.setVisibility(View.VISIBLE);
            } else {
                ivQrcodePhoto.setVisibility(View.GONE);
            }
        }

        TextView tvSessionQrcode = root.findViewById(R.id.tv_session_secret);
        tvSessionQrcode.setText(sessionQrcode == null ? "" : sessionQrcode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                dismiss();
                break;
            case R.id.civ_switch:
                // The switch is flipped by hand here, then its new state is both saved for the
                // peer and posted, so listeners and the next show agree.
                civ.setSwitchChecked(!civ.isSwitchChecked());
                TgConstantUtils.saveSecretEnable(peer, civ.isSwitchChecked());
                NotificationCenter.getInstance(0).postNotificationName(NotificationCenter.toggleSessionSecretShowMessage, civ.isSwitchChecked());
                break;
        }
    }

    public void setUserId(int id) {
        peer = id;
    }
}
