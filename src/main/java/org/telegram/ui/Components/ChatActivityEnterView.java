/*
 * Builds a horizontal bar with a text field that grows up to four lines and a send button beside
 * it. The button is enabled only while the field holds non-blank text. A click trims the text,
 * clears the field and hands the trimmed text to the delegate. The delegate is set after
 * construction and may be null, in which case a send only clears the field.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;

/** The bottom bar of a chat: the message field and the send button. */
public class ChatActivityEnterView extends LinearLayout {

    /**
     * Callbacks to the owning chat; of these, this class itself calls only onMessageSend.
     */
    public interface ChatActivityEnterViewDelegate {
        void onMessageSend(CharSequence message);

        /** A button of the chat's bars; what the number means is up to the chat. */
        void didPressedButton(int button);
    }

    private final EditText messageEditText;
    private final TextView sendButton;
    /**
     * May stay null; every use checks for it.
     */
    private ChatActivityEnterViewDelegate delegate;

    public ChatActivityEnterView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xffffffff);
        setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(6), AndroidUtilities.dp(8), AndroidUtilities.dp(6));

        messageEditText = new EditText(context);
        messageEditText.setHint(LocaleController.getString("TypeMessage", R.string.TypeMessage));
        messageEditText.setMaxLines(4);
        messageEditText.setTextSize(16);
        // Width 0 with weight 1 gives the field all the width the button leaves over.
        addView(messageEditText, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f));

        sendButton = new TextView(context);
        sendButton.setText(LocaleController.getString("Send", R.string.Send));
        sendButton.setTextSize(16);
        sendButton.setTextColor(0xffffffff);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setBackgroundResource(R.drawable.selector_blue_corner_4dp);
        sendButton.setPadding(AndroidUtilities.dp(14), AndroidUtilities.dp(8), AndroidUtilities.dp(14), AndroidUtilities.dp(8));
        // Starts disabled because the field starts empty; the text watcher turns it on.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(v -> sendMessage());
        // The six-argument overload takes margins, so 8 gives an 8dp gap between the field and the
        // button.
        addView(sendButton, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 8, 0, 0, 0));

        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the same trim as sendMessage, so text of only spaces keeps the button off,
                // and the button is enabled exactly when a send would go through.
                sendButton.setEnabled(s.toString().trim().length() > 0);
            }
        });
    }

    public void setDelegate(ChatActivityEnterViewDelegate value) {
        delegate = value;
    }

    private void sendMessage() {
        String text = messageEditText.getText().toString().trim();
        // Blank text stops here without clearing the field or calling the delegate.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The text is already captured, so clearing first is safe; the clear fires
        // afterTextChanged, which disables the button again before the delegate runs.
        messageEditText.setText("");
        if (delegate != null) {
            delegate.onMessageSend(text);
        }
    }
}
