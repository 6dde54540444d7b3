/*
 * Lets the user enter a receipt amount and an optional note. A TextWatcher keeps the amount field
 * positive and no larger than 200000 by removing the offending character, and input filters limit
 * its length. Confirm converts the amount to hundredths and posts it with the note through
 * NotificationCenter, then closes the screen. The note is edited in a dialog that also switches
 * the label text between add and modify.
 */
package org.telegram.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellalix.hilamg.R;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.MessageDialog;
import org.telegram.util.DecimalDigitsInputFilter;

public class EditAmountActivity extends BaseFragment {

    /**
     * tvRemarkContent holds the current note, which is read when confirming. tvRemarkLabel opens
     * the note dialog.
     */
    private TextView tvRemarkContent, tvRemarkLabel;
    private EditText etAmount;

    /**
     * Sets up a light action bar with a left-aligned title. The inflated layout sits in a
     * FrameLayout that serves as fragmentView.
     */
    @Override
    public View createView(Context context) {

        Theme.createProfileResources(context);

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("ReceiptAmount", R.string.ReceiptAmount));
        actionBar.setBackgroundColor(Color.parseColor("#f5f5f5"));
        actionBar.getTitleTextView().setGravity(Gravity.LEFT);

        fragmentView = new FrameLayout(context);

        View view = LayoutInflater.from(context).inflate(R.layout.activity_edit_amount, null);
        ((FrameLayout) fragmentView).addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {

                // -1 is the id the ActionBar sends for its back button.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {

        tvRemarkContent = view.findViewById(R.id.tvRemarkContent);
        tvRemarkLabel = view.findViewById(R.id.tvRemarkLabel);
        tvRemarkLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current note is passed in so the dialog opens already filled.
                showAddRemarkDialog(tvRemarkContent.getText().toString());
            }
        });

        // A local captured by both the confirm listener and the TextWatcher, which turns it on and
        // off.
        TextView tvConfirm = view.findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                double fee = Double.parseDouble(etAmount.getText().toString());
                // A second check against the 200000 cap: it shows a one-button dialog whose button
                // only dismisses it, and nothing is posted.
                if (fee > 200000) {

                    MessageDialog messageDialog = new MessageDialog(getParentActivity());
                    messageDialog.setMessageContent(LocaleController.getString("PwdErrorTwo", R.string.PwdErrorTwo));
                    messageDialog.setConfirmText(LocaleController.getString("OK", R.string.OK));
                    messageDialog.hideCancelButton();
                    messageDialog.setButtonClickListener(v1 -> messageDialog.dismiss());
                    messageDialog.show();
                    return;
                }

                setReceiptAmount();

            }
        });

        etAmount = view.findViewById(R.id.etAmount);
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The selection is read before any edit so the over-cap branch knows where the
                // user was typing.
                int startS = etAmount.getSelectionStart();
                int endS = etAmount.getSelectionEnd();

                if (TextUtils.isEmpty(editable)) {
                    tvConfirm.setEnabled(false);
                    return;
                } else {
                    // A lone "." becomes "0.". setText runs the watcher again with "0.", which
                    // parses to 0 and so disables confirm.
                    if (editable.toString().equals(".")) {
                        etAmount.setText("0.");
                        etAmount.setSelection(etAmount.getText().length());
                    } else {

                        char c = editable.charAt(0);
                        // A leading zero not followed by "." is dropped, so "05" becomes "5".
                        // delete runs the watcher again on the new text, so this pass returns
                        // rather than go on with stale values.
                        if (c == '0' && editable.length() >= 2) {
                            if (editable.charAt(1) != '.') {
                                editable.delete(0, 1);
                                etAmount.setSelection(etAmount.getText().length());
                                return;
                            }
                        }

                        double amount = Double.parseDouble(editable.toString());

                        if (amount > 0) {
                            // Over the cap, one character is removed at the caret: the last one if
                            // the caret is at the end, the first if it is at the start, otherwise
                            // the one before it. A selected range is removed instead. For example,
                            // typing "1" after "200000" gives "2000001", which goes back to
                            // "200000". Each delete runs the watcher again to re-check the result.
                            if (amount > 200000) {
                                if (startS == endS) {
                                    if (startS == editable.length()) {
                                        editable.delete(editable.length() - 1, editable.length());
                                    } else if (startS == 0) {
                                        editable.delete(0, 1);
                                    } else {
                                        editable.delete(startS - 1, startS);
                                    }

                                } else {
                                    editable.delete(startS, endS);
                                }
                            }

                            tvConfirm.setEnabled(true);
                        } else {
                            tvConfirm.setEnabled(false);
                        }
                    }
                }

            }
        });

        // LengthFilter(9) caps the field at nine characters, which is exactly enough for
        // "200000.00".
        etAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2),
                new InputFilter.LengthFilter(9)});
    }

    /**
     * Any parse failure is logged and leaves amount at 0, which is then rejected with a toast like
     * any other non-positive value.
     */
    private void setReceiptAmount() {
        String amountStr = etAmount.getText().toString().trim();
        int amount = 0;
        try {
            double f = Double.parseDouble(amountStr);
            // Converts to hundredths, rounded to the cent, so "12.5" gives 1250 and "0.53" 53.
            amount = (int) Math.round(f * 100);
        } catch (Throwable e) {
            FileLog.e(Log.getStackTraceString(e));
        }

        // For example, "0.00" rounds to 0 and is rejected here.
        if (amount <= 0) {
            Toast.makeText(getParentActivity(), LocaleController.getString("InvalidAmount", R.string.InvalidAmount),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Observers receive the amount in hundredths and the note text, which is empty if no note
        // was added. The screen closes only after the post.
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.setReceiptAmount,
                amount, tvRemarkContent.getText().toString());
        finishFragment();
    }

    // 添加备注
    private void showAddRemarkDialog(String content) {

        // Touching outside does not close the dialog, so only the cancel and done buttons dismiss
        // it. The dialog reuses the transfer-explain layout with a new title.
        Dialog dialog = new Dialog(getParentActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_transfer_explain);

        TextView tv_title = dialog.findViewById(R.id.tv_title);
        tv_title.setText(LocaleController.getString("AddReceiptNote", R.string.AddReceiptNote));
        EditText et_content = dialog.findViewById(R.id.et_content);
        // An existing note is filled in with the caret at its end. An empty one leaves the field
        // as the layout defines it.
        if (!TextUtils.isEmpty(content)) {
            et_content.setText(content);
            et_content.setSelection(content.length());
        }

        TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
        TextView tv_done = dialog.findViewById(R.id.tv_done);
        dialog.show();

        tv_cancel.setOnClickListener(v -> dialog.dismiss());
        tv_done.setOnClickListener(v -> {

            // An empty note clears and hides the note view and resets the label to "add note".
            // Otherwise the note is shown and the label switches to "Modify".
            if (TextUtils.isEmpty(et_content.getText())) {

                tvRemarkContent.setText("");
                tvRemarkContent.setVisibility(View.GONE);
                tvRemarkLabel.setText(LocaleController.getString("AddReceiptNote", R.string.AddReceiptNote));
            } else {

                tvRemarkContent.setText(et_content.getText().toString());
                tvRemarkContent.setVisibility(View.VISIBLE);
                tvRemarkLabel.setText(LocaleController.getString("Modify", R.string.Modify));
            }

            dialog.dismiss();
        });
    }
}
