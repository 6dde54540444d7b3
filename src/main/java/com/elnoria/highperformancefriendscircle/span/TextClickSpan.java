/*
 * Styles a clickable run of text for one TLRPC.friend_circle_DynamicInfo and reports taps through
 * NotificationCenter. The pressed flag, set from outside, only changes the look on the next draw
 * pass. There updateDrawState paints the base_B5B5B5 background while pressed and a transparent
 * one otherwise, always with the link colour and no underline.
 */
package com.elnoria.highperformancefriendscircle.span;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.vellalix.hilamg.R;

import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

/**
 * 可点击文字的Span,点击时发送 ClickUpdate 通知
 */
public class TextClickSpan extends ClickableSpan {

    /**
     * 是否按下
     */
    private boolean mPressed;
    private TLRPC.friend_circle_DynamicInfo mInfo;
    private Context mContext;

    public TextClickSpan(Context context, TLRPC.friend_circle_DynamicInfo info) {
        mContext = context;
        mInfo = info;
    }

    /**
     * Only stores the flag; the new background shows once the text is redrawn and updateDrawState
     * runs.
     */
    public void setPressed(boolean pressed) {
        this.mPressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        //按下时设置背景色
        ds.bgColor = mPressed ? ContextCompat.getColor(mContext, R.color.base_B5B5B5) : 0x00000000;
        //设置文字颜色
        ds.setColor(ContextCompat.getColor(mContext, R.color.base_697A9F));
        //去除下划线
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // Posts ClickUpdate with the stored info on the selected account's NotificationCenter;
        // listeners for that event handle it, and the span does no other work.
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.ClickUpdate, mInfo);
    }

}
