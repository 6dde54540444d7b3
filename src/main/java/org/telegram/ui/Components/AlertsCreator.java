/*
 * Provides static helpers for common dialogs. One returns a builder titled with the app name and
 * holding a message, which the caller still has to create and show. The other builds an input
 * dialog with a text field and an optional grey note, shows it through the given fragment, and
 * returns it already shown. Its OK button passes the trimmed text to a Handler.Callback as the
 * message object. Cancel, or OK with an empty field, closes the dialog without calling the
 * callback.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;

public class AlertsCreator {

    /** A builder with the app's name as title and the given message. */
    public static AlertDialog.Builder createSimpleAlert(Context context, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setMessage(text);
        return builder;
    }

    /**
     * Shows a dialog with a title, a text field (with the hint) and a note under it. OK with a
     * non-empty field hands its text to the callback as msg.obj; the dialog is returned.
     */
    public static AlertDialog createInputDialog(BaseFragment fragment, String title, String hint, String note, Handler.Callback callback) {
        Context context = fragment.getParentActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setSingleLine(true);
        layout.addView(editText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // A null or empty note adds no view, so the field sits alone.
        if (!TextUtils.isEmpty(note)) {
            TextView noteView = new TextView(context);
            noteView.setText(note);
            noteView.setTextColor(0xff999999);
            noteView.setPadding(0, AndroidUtilities.dp(6), 0, 0);
            layout.addView(noteView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(layout);
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialog, which) -> {
            // Trimming means text made only of spaces never reaches the callback; a null callback
            // is also allowed.
            String text = editText.getText().toString().trim();
            if (text.length() > 0 && callback != null) {
                // The message comes from the shared pool with its fields reset, and only obj is
                // filled in. The callback is called directly, not posted to a Handler.
                Message message = Message.obtain();
                message.obj = text;
                callback.handleMessage(message);
            }
        });
        AlertDialog dialog = builder.create();
        // The dialog is already on screen when it is returned; callers can keep it, for example to
        // dismiss it.
        fragment.showDialog(dialog);
        return dialog;
    }
}
