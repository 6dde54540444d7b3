package org.telegram.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/** Sets the wallet's 6-digit pay password, typed twice, on the server. */
public class SetPasswordActivity extends BaseFragment {

    private EditText etPassword;
    private EditText etAgain;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("SetPayPassword", R.string.SetPayPassword));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = AndroidUtilities.dp(20);
        layout.setPadding(pad, pad, pad, pad);
        fragmentView = layout;

        etPassword = passwordField(context, LocaleController.getString("PayPasswordHint", R.string.PayPasswordHint));
        layout.addView(etPassword, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        etAgain = passwordField(context, LocaleController.getString("PayPasswordAgainHint", R.string.PayPasswordAgainHint));
        layout.addView(etAgain, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 12, 0, 0));

        TextView tvSubmit = new TextView(context);
        tvSubmit.setText(LocaleController.getString("Submit", R.string.Submit));
        tvSubmit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvSubmit.setTextColor(0xffffffff);
        tvSubmit.setGravity(Gravity.CENTER);
        tvSubmit.setBackgroundDrawable(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(4), 0xff1da2f1, 0xff0d88d2));
        tvSubmit.setOnClickListener(v -> submit());
        layout.addView(tvSubmit, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 44, 0, 32, 0, 0));
        return fragmentView;
    }

    private static EditText passwordField(Context context, String hint) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        return editText;
    }

    private void submit() {
        String password = etPassword.getText().toString();
        if (!password.matches("\\d{6}")) {
            ToastUtil.show(LocaleController.getString("PayPasswordSixDigits", R.string.PayPasswordSixDigits));
            return;
        }
        if (!password.equals(etAgain.getText().toString())) {
            ToastUtil.show(LocaleController.getString("PayPasswordMismatch", R.string.PayPasswordMismatch));
            return;
        }
        TLRPC.WalletSetPayPasswordRequest req = new TLRPC.WalletSetPayPasswordRequest();
        req.password = password;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null && ((TLRPC.WalletCommonResponse) response).error_code == 0) {
                ToastUtil.show(LocaleController.getString("SetPayPasswordSuccess", R.string.SetPayPasswordSuccess));
                finishFragment();
            } else if (error == null) {
                ToastUtil.show(LocaleController.getString("NoPermission", R.string.NoPermission));
            } else {
                ToastUtil.show(LocaleController.getString("UnknownError", R.string.UnknownError));
            }
        }));
    }
}
