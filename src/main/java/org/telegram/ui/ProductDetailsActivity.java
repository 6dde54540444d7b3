/*
 * Shows one goods item in a scrolling column that stays empty until the server answers
 * GetItemRequest for the "id" argument. showGoods then adds the price, description, seller name
 * and one full-width image per photo. If the seller is another user, it also adds a button that
 * opens a chat with them. The OnBackListener fires from onFragmentDestroy, so the caller hears
 * whenever this screen is destroyed.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

/**
 * One item of the mall (argument "id"), loaded from the server: description, price, seller and
 * photos; another user's item offers a chat with its seller. The back listener runs on closing.
 */
public class ProductDetailsActivity extends BaseFragment {

    public interface OnBackListener {
        void onBack();
    }

    private OnBackListener onBackListener;
    /**
     * Column inside the ScrollView; filled once, by showGoods.
     */
    private LinearLayout content;

    public ProductDetailsActivity(Bundle args) {
        super(args);
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    @Override
    public View createView(Context context) {
        createBackActionBar(LocaleController.getString("GoodsDetails", R.string.GoodsDetails));
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(0xffffffff);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = AndroidUtilities.dp(16);
        content.setPadding(pad, pad, pad, pad);
        scrollView.addView(content);
        fragmentView = scrollView;

        TLRPC.GetItemRequest req = new TLRPC.GetItemRequest();
        // A missing "id" reads as 0 and is still sent.
        req.item_id = getArguments().getInt("id");
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                ToastUtil.show(LocaleController.getString("GetGoodsError", R.string.GetGoodsError));
            } else if (getParentActivity() != null) {
                showGoods((TLRPC.GoodsInfo) response);
            }
        }));
        return fragmentView;
    }

    private void showGoods(TLRPC.GoodsInfo goods) {
        Context context = getParentActivity();
        // The price is getMoney() followed by the CNY text, in large red type.
        content.addView(text(context, goods.getMoney() + LocaleController.getString("CNY", R.string.CNY), 20, 0xffff3a30));
        content.addView(text(context, goods.desc, 16, 0xff131313));
        // Seller info can be absent; then neither the name nor the contact button appears.
        if (goods.user_info != null) {
            content.addView(text(context, goods.user_info.user_name, 14, 0xff999999));
        }
        for (String photo : goods.photos) {
            ImageView imageView = new ImageView(context);
            // Keeps each photo's aspect ratio at full width; the gray shape shows while Glide
            // loads.
            imageView.setAdjustViewBounds(true);
            Glide.with(context).load(photo).placeholder(R.drawable.shape_gray_d8d8d8_radius4).into(imageView);
            content.addView(imageView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 0));
        }
        // No contact button on the user's own goods, compared by the current account's id.
        if (goods.user_info != null && goods.user_info.user_id != UserConfig.getInstance(currentAccount).getClientUserId()) {
            TextView contact = text(context, LocaleController.getString("ContactSeller", R.string.ContactSeller), 16, 0xffffffff);
            contact.setGravity(Gravity.CENTER);
            contact.setBackgroundResource(R.drawable.bg_btn_blue);
            contact.setOnClickListener(v -> {
                Bundle args = new Bundle();
                // Opens a private chat with the seller by passing their id as "user_id".
                args.putInt("user_id", goods.user_info.user_id);
                presentFragment(new ChatActivity(args));
            });
            content.addView(contact, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 44, 0, 16, 0, 0));
        }
    }

    /**
     * Shared row builder: text size in dp and 4dp padding above and below.
     */
    private static TextView text(Context context, String value, int size, int color) {
        TextView textView = new TextView(context);
        textView.setText(value);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        textView.setTextColor(color);
        textView.setPadding(0, AndroidUtilities.dp(4), 0, AndroidUtilities.dp(4));
        return textView;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Runs after the base cleanup, once per destroy.
        if (onBackListener != null) {
            onBackListener.onBack();
        }
    }
}
