/*
 * Shows an alert dialog with a localized title, a content line, a Cancel button that dismisses it,
 * and a Delete button whose action the caller supplies. The views are looked up in onCreate, so
 * the setters and getters work on null fields until the dialog has been created.
 */
package org.telegram.ui.Components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.LocaleController;

public class CommonDialog extends Dialog {
    private TextView mTvCancel;
    private TextView mTvDelete;
    private TextView mTvTitle;
    private TextView mTvContent;

    public CommonDialog(Context context) {
        super(context, R.style.common_dialog_no_frame);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_bottom);
        setCanceledOnTouchOutside(true);
        mTvTitle = findViewById(R.id.tv_title);
        mTvTitle.setText(LocaleController.getString("Alert", R.string.Alert));
        mTvContent = findViewById(R.id.tv_content);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvCancel.setText(LocaleController.getString("Cancel", R.string.Cancel));
        mTvDelete = findViewById(R.id.tv_delete);
        mTvDelete.setText(LocaleController.getString("Delete", R.string.Delete));

        // Only Cancel gets a default action. Delete does nothing until setDelListener is called,
        // and even then it does not dismiss the dialog.
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
    }

    public void setContent(CharSequence content) {
        mTvContent.setText(content);
    }

    public void setDelListener(View.OnClickListener listener) {
        mTvDelete.setOnClickListener(listener);
    }

    public TextView getTvCancel() {
        return mTvCancel;
    }

    public TextView getTvDelete() {
        return mTvDelete;
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    public TextView getTvContent() {
        return mTvContent;
    }
}
