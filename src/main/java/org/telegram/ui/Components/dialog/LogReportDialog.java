/*
 * A yes/no dialog inflates its layout on the first show and reuses it on later shows. Each show
 * applies the latest non-null content text. Clicking yes calls the listener and then dismisses,
 * while no only dismisses.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vellalix.hilamg.R;

public class LogReportDialog extends Dialog implements View.OnClickListener {
    private View root;
    private TextView yes, no, txt_content;
    private String content;

    private OnYesListener onYesListener;

    public LogReportDialog(@NonNull Context context) {
        super(context);
    }

    public LogReportDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOnYesListener(OnYesListener onYesListener) {
        this.onYesListener = onYesListener;
    }

    @Override
    public void show() {
        if (root == null) {
            root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_send_log, null);
            yes = root.findViewById(R.id.yes);
            no = root.findViewById(R.id.no);
            txt_content = root.findViewById(R.id.content);
            yes.setOnClickListener(this);
            no.setOnClickListener(this);
        }
        // Null content leaves the previous text, or the layout's own text, in place.
        if (content != null) {
            txt_content.setText(content);
        }
        // The same root is set as content on every show.
        setContentView(root);
        super.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.yes) {
            // A listener must be set through setOnYesListener before yes is clicked, because it is
            // called here without a null check.
            onYesListener.onYes();
        }
        dismiss();
    }

    public interface OnYesListener {
        void onYes();
    }
}
