/*
 * Keeps a clear button in step with a text field. The constructor sets the button's first
 * visibility and makes a tap empty the field, and afterTextChanged updates visibility after each
 * edit. The constructor does not register the watcher, so the caller must still pass it to
 * addTextChangedListener.
 */
package org.telegram.messenger.support;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/** Shows the clear button of a field while it holds text; the button empties the field. */
public class MuTextWatcher implements TextWatcher {

    private final View clearView;

    public MuTextWatcher(EditText editText, View clearView) {
        this.clearView = clearView;
        clearView.setVisibility(TextUtils.isEmpty(editText.getText()) ? View.GONE : View.VISIBLE);
        clearView.setOnClickListener(v -> editText.setText(""));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Emptying the field with the button also lands here once the watcher is registered, which
        // hides the button.
        clearView.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
