/*
 * Works as a bottom dialog that lets the user pick one of two withdrawal methods, each with its
 * own check-mark image. payIndex, given in the constructor, selects which mark is visible whenever
 * initView builds or reuses the layout: 1 shows the wechat mark and any other value shows the
 * alipay mark. A tap on either option moves the mark, stores the new index and passes it to the
 * OnChooseListener before the dialog dismisses; the close view only dismisses.
 */
package org.telegram.ui.Components.dialog;

import android.content.Context;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.vellalix.hilamg.R;

public class WithdrawalPaymentDialog extends BaseBottomDialog implements View.OnClickListener {

    private OnChooseListener onChooseListener;
    private ImageView choose_wechat;
    private ImageView choose_alipay;
    private ImageView close;
    private View alipay;
    private View wechat;
    /**
     * Selected method: 1 for the wechat option, 2 for the alipay option, updated on each choice.
     */
    private int payIndex;

    public void setOnChooseListener(OnChooseListener onChooseListener) {
        this.onChooseListener = onChooseListener;
    }

    private View root;

    public WithdrawalPaymentDialog(@NonNull Context context, int payIndex) {
        super(context);
        this.payIndex = payIndex;
    }

    /**
     * Inflates and wires the layout only on the first call, but reapplies the check mark from
     * payIndex on every call.
     */
    @Override
    protected View initView() {
        if (root == null) {
            root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_withdrawal_choose, null);
            alipay = root.findViewById(R.id.alipay);
            wechat = root.findViewById(R.id.wechat);
            close = root.findViewById(R.id.close);
            alipay.setOnClickListener(this);
            wechat.setOnClickListener(this);
            close.setOnClickListener(this);
            choose_wechat = root.findViewById(R.id.choose_wechat);
            choose_alipay = root.findViewById(R.id.choose_alipay);
            close = root.findViewById(R.id.close);
        }
        if (payIndex == 1) {
            choose_alipay.setVisibility(View.GONE);
            choose_wechat.setVisibility(View.VISIBLE);
        } else {
            choose_alipay.setVisibility(View.VISIBLE);
            choose_wechat.setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    public void onClick(View v) {
        // Any click dismisses; only the alipay or wechat option also updates payIndex and reports
        // 2 or 1 to the listener.
        switch (v.getId()) {
            case R.id.alipay:
                choose_alipay.setVisibility(View.VISIBLE);
                choose_wechat.setVisibility(View.GONE);
                payIndex = 2;
                onChooseListener.onChoose(2);
                break;
            case R.id.wechat:
                choose_alipay.setVisibility(View.GONE);
                choose_wechat.setVisibility(View.VISIBLE);
                payIndex = 1;
                onChooseListener.onChoose(1);
                break;
        }
        dismiss();
    }

    public interface OnChooseListener {
        void onChoose(int index);
    }
}
