package org.telegram.ui;

import android.content.Context;
import android.text.TextUtils;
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

/** Real-name verification of the wallet: the name and the id card number go to the server. */
public class RealNameAuthActivity extends BaseFragment {

    private EditText etName;
    private EditText etIdNumber;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("RealNameAuth", R.string.RealNameAuth));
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

        etName = new EditText(context);
        etName.setHint(LocaleController.getString("RealNameHint", R.string.RealNameHint));
        layout.addView(etName, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        etIdNumber = new EditText(context);
        etIdNumber.setHint(LocaleController.getString("IdNumberHint", R.string.IdNumberHint));
        layout.addView(etIdNumber, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 12, 0, 0));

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

    private void submit() {
        String name = etName.getText().toString().trim();
        String number = etIdNumber.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
            ToastUtil.show(LocaleController.getString("InvalidParams", R.string.InvalidParams));
            return;
        }
        TLRPC.WalletRealNameAuthRequest req = new TLRPC.WalletRealNameAuthRequest();
        req.real_name = name;
        req.id_number = number;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null && ((TLRPC.WalletCommonResponse) response).error_code == 0) {
                ToastUtil.show(LocaleController.getString("RealNameAuthSuccess", R.string.RealNameAuthSuccess));
                finishFragment();
            } else if (error == null) {
                ToastUtil.show(LocaleController.getString("InvalidParams", R.string.InvalidParams));
            } else {
                ToastUtil.show(LocaleController.getString("UnknownError", R.string.UnknownError));
            }
        }));
    }
}
