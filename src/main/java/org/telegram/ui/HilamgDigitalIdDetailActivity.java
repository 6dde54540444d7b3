/*
 * Shows one digital ID, drawing its digit string as one image per digit, along with owner details.
 * Which controls appear depends on whether the ID belongs to the current user and on the `type`
 * argument. The confirm button sends either `confirmNum` (type 1) or `displayNum` (otherwise).
 * Both replies go through `handleConfirmNum`, which stores the ID on the current user, posts
 * `closeDigital` and closes the screen. Settings requests `allNum` and opens
 * `HilamgDigitalIdsActivity` with type 2 and the returned list. Dark status-bar icons are applied
 * on resume and light ones restored on destroy.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellalix.hilamg.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.telegram.common.ErrorHandler;
import org.telegram.common.model.ChoiceNumResp;
import org.telegram.common.model.DigitalIdVo;
import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

public class HilamgDigitalIdDetailActivity extends BaseFragment {

    /**
     * Comes from the "digital_id" argument. `createView` reads `vo.prettyNum` without a null
     * check, so callers must always supply it.
     */
    private DigitalIdVo vo;
    /**
     * Defaults to the current account's user when "user_id" is absent. `createView` compares it
     * with that same id to decide whether this is the viewer's own ID.
     */
    private int userId;
    private int type; // 0:数字ID; 1:选择数字ID; 2:更换数字ID
    private LinearLayout llContentContainer;
    private FrameLayout flPhoto;

    /**
     * Indexed by digit value, so entry n is the image for the character n in `prettyNum`.
     */
    private static final int[] numberIds = new int[]{
            R.mipmap.ic_number_0,
            R.mipmap.ic_number_1,
            R.mipmap.ic_number_2,
            R.mipmap.ic_number_3,
            R.mipmap.ic_number_4,
            R.mipmap.ic_number_5,
            R.mipmap.ic_number_6,
            R.mipmap.ic_number_7,
            R.mipmap.ic_number_8,
            R.mipmap.ic_number_9,
    };
    /**
     * All screen state is read here from the bundle, before any view exists, so `createView` can
     * rely on these fields.
     */
    public HilamgDigitalIdDetailActivity(Bundle args) {
        super(args);
        vo = args.getParcelable("digital_id");
        type = args.getInt("type", 0);
        userId = args.getInt("user_id", UserConfig.getInstance(currentAccount).clientUserId);
    }

    @Override
    public View createView(Context context) {
        // The layout supplies its own title bar, so the framework action bar is hidden and
        // dropped.
        actionBar.setVisibility(View.GONE);
        actionBar = null;
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_digital_id_detail, null);

        boolean isMy = userId == UserConfig.getInstance(currentAccount).clientUserId;

        TextView tvTitle = fragmentView.findViewById(R.id.tv_title);

        // Type 2 and type 1 titles take precedence over ownership; the own/other distinction only
        // decides the title for type 0 or any other value.
        if(type == 2) {
            tvTitle.setText(LocaleController.getString("MyOtherDigitalId", R.string.MyOtherDigitalId));
        } else if(type == 1) {
            tvTitle.setText(LocaleController.getString("SelectDigitalId", R.string.SelectDigitalId));
        } else if(isMy) {
            tvTitle.setText(LocaleController.getString("MyDigitalId", R.string.MyDigitalId));
        } else {
            tvTitle.setText(LocaleController.getString("DigitalId", R.string.DigitalId));
        }

        // Real metrics include the system bars and give the full physical width used to scale the
        // bottom base view.
        DisplayMetrics dm = new DisplayMetrics();
        getParentActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        View tlBar = fragmentView.findViewById(R.id.fl_title_bar);
        ViewGroup.MarginLayoutParams tlBarMlp = (ViewGroup.MarginLayoutParams)tlBar.getLayoutParams();
        // The layout draws under the status bar, so the title bar is pushed down by the status bar
        // height.
        tlBarMlp.topMargin = AndroidUtilities.statusBarHeight;
        tlBar.setLayoutParams(tlBarMlp);

        View baseView = fragmentView.findViewById(R.id.vw_bottom_base);
        ViewGroup.MarginLayoutParams baseMlp = (ViewGroup.MarginLayoutParams) baseView.getLayoutParams();
        // Keeps a 158:720 height-to-width ratio: a 1080 px wide screen gives 158*1080/720 = 237
        // px. Multiplying before dividing avoids losing precision to integer division.
        baseMlp.height = 158 * dm.widthPixels / 720;
        baseView.setLayoutParams(baseMlp);

        llContentContainer = fragmentView.findViewById(R.id.ll_content_container);
        // Content starts below the status bar plus the 52dp title bar, so nothing is covered.
        llContentContainer.setPadding(0, AndroidUtilities.statusBarHeight + AndroidUtilities.dp(52), 0, 0);

        TextView tvNotice = fragmentView.findViewById(R.id.tv_notice);
        tvNotice.setText(LocaleController.getString("ConfirmDigitalIdNotice", R.string.ConfirmDigitalIdNotice));

        View llInfoContainer = fragmentView.findViewById(R.id.ll_info_container);
        View llMenuContainer = fragmentView.findViewById(R.id.ll_menu_container);
        View ivConfirm = fragmentView.findViewById(R.id.ivConfirm);

        // Own ID with type 2 hides only the menu. Own ID with type 1 shows the notice and hides
        // both menu and info. Own ID otherwise hides confirm and keeps the menu. Another user's ID
        // hides confirm and menu, leaving info only.
        if(isMy) {
            if(type == 2) {
                llMenuContainer.setVisibility(View.GONE);
            } else if(type == 1) {
                tvNotice.setVisibility(View.VISIBLE);
                llMenuContainer.setVisibility(View.GONE);
                llInfoContainer.setVisibility(View.GONE);
            } else {
                // The scroll view is taken as the content container's parent, and its params are
                // assumed to be margin params. The 52dp bottom margin keeps content clear of the
                // visible menu bar.
                View scrollView = (View) llContentContainer.getParent();
                ViewGroup.MarginLayoutParams slp = (ViewGroup.MarginLayoutParams)scrollView.getLayoutParams();
                slp.bottomMargin = AndroidUtilities.dp(52);
                scrollView.setLayoutParams(slp);
                ivConfirm.setVisibility(View.GONE);
            }
        } else {
            ivConfirm.setVisibility(View.GONE);
            llMenuContainer.setVisibility(View.GONE);
        }

        ivConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both requests send the same object and share one reply handler; only the API
                // method name differs.
                if(type == 1) {
                    confirmNum(vo);
                } else {
                    displayNum(vo);
                }
            }
        });

        fragmentView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });

        fragmentView.findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the QR code screen with a flag asking it to start sharing immediately.
                Bundle args = new Bundle();
                args.putBoolean("auto_share", true);
                presentFragment(new HilamgQrcodeActivity(args), true);
            }
        });

        fragmentView.findViewById(R.id.fl_setting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Settings here means choosing another ID: it fetches the available list rather
                // than opening a settings page.
                getAllNum();
            }
        });

        flPhoto = fragmentView.findViewById(R.id.fl_photo);
        LinearLayout hll = new LinearLayout(context);
        hll.setOrientation(LinearLayout.HORIZONTAL);
        flPhoto.addView(hll, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Each character maps to an image by subtracting 48, the code of '0', and out-of-range
        // values are clamped. For example, 'A' (65) gives 17 and becomes 9, while '-' (45) gives
        // -3 and becomes 0. An empty string adds no images.
        for (int i = 0; i < vo.prettyNum.length(); i++) {
            ImageView img = new ImageView(context);
            int idx = vo.prettyNum.charAt(i) - 48;
            if(idx < 0) {
                idx = 0;
            } else if(idx > 9) {
                idx = 9;
            }
            img.setImageResource(numberIds[idx]);
            hll.addView(img);
        }

        // Info is filled only when visible, which skips the own-ID type 1 case where the container
        // was hidden above.
        if(llInfoContainer.getVisibility() == View.VISIBLE) {
            TLRPC.User user  = MessagesController.getInstance(currentAccount).getUser(userId);
            TextView tvName = fragmentView.findViewById(R.id.tv_name);
            tvName.setText(UserObject.getUserName(user));

            TextView tvOrderId = fragmentView.findViewById(R.id.tv_order_id);
            tvOrderId.setText(vo.orderId);

            TextView tvCreateTime = fragmentView.findViewById(R.id.tv_create_time);
            // `createTime` is treated as epoch milliseconds and shown as year.month.day
            // hour:minute:second.
            tvCreateTime.setText(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA).format(new Date(vo.createTime)));
        }

        TextView tvShare = fragmentView.findViewById(R.id.tv_share);
        tvShare.setText(LocaleController.getString("Share", R.string.Share));
        TextView tvSetting = fragmentView.findViewById(R.id.tv_setting);
        tvSetting.setText(LocaleController.getString("Settings", R.string.Settings));

        TextView tvDesc0 = fragmentView.findViewById(R.id.tv_desc0);
        tvDesc0.setText(LocaleController.getString("UniqueNumber", R.string.UniqueNumber));
        TextView tvDesc1 = fragmentView.findViewById(R.id.tv_desc1);
        tvDesc1.setText(LocaleController.getString("PermanentDepositCertificate", R.string.PermanentDepositCertificate));
        TextView tvDesc2 = fragmentView.findViewById(R.id.tv_desc2);
        tvDesc2.setText(LocaleController.getString("NonCopy", R.string.NonCopy));
        TextView tvDesc3 = fragmentView.findViewById(R.id.tv_desc3);
        tvDesc3.setText(LocaleController.getString("UnEditable", R.string.UnEditable));

        TextView tvLabel0 = fragmentView.findViewById(R.id.tv_label0);
        tvLabel0.setText(LocaleController.getString("Owner", R.string.Owner));
        TextView tvLabel1 = fragmentView.findViewById(R.id.tv_label1);
        tvLabel1.setText(LocaleController.getString("CollectionCode", R.string.CollectionCode));
        TextView tvLabel2 = fragmentView.findViewById(R.id.tv_label2);
        tvLabel2.setText(LocaleController.getString("CreateTime", R.string.CreateTime));

        return fragmentView;
    }

    /**
     * Sends no body. The callback runs off the UI thread, which is why `handleAllNum` posts its
     * navigation through `runOnUIThread`.
     */
    private void getAllNum() {
        TLRPC.TL_hilamg_api req = new TLRPC.TL_hilamg_api();
        req.method = "allNum";

        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {

            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                handleAllNum(response, error);
            }
        }, ConnectionsManager.RequestFlagFailOnServerErrors);
    }

    /**
     * Checks the reply in order and stops at the first failure, each with one toast. The order is:
     * error (its text if any, otherwise a generic message), non-JSON response, empty payload,
     * unparsable payload, nonzero code. An empty or missing list gets its own message instead of
     * the generic error.
     */
    private void handleAllNum(TLObject response, TLRPC.TL_error error) {
        if(error != null) {
            if(!TextUtils.isEmpty(error.text)) {
                ToastUtils.showShort(error.text);
                return;
            } else {
                ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                return;
            }
        }

        if(!(response instanceof TLRPC.TL_dataJSON)) {
            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            return;
        }

        String json = ((TLRPC.TL_dataJSON) response).data;
        if(TextUtils.isEmpty(json)) {
            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            return;
        }

        ChoiceNumResp resp = JSON.parseObject(json, ChoiceNumResp.class);
        if(resp == null) {
            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            return;
        }

        if(resp.code != 0) {
            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            return;
        }

        if(resp.data == null || resp.data.isEmpty()) {
            ToastUtils.showShort(LocaleController.getString("NoMoreDigitalId", R.string.NoMoreDigitalId));
            return;
        }

        // `putParcelableArrayList` requires an `ArrayList`, so the parsed list is copied into one.
        final ArrayList<DigitalIdVo> choiceList = new ArrayList<>(resp.data);
        AndroidUtilities.runOnUIThread(new Runnable() {

            @Override
            public void run() {
                Bundle args = new Bundle();
                // Type 2 tells the list screen it is choosing a replacement ID.
                args.putInt("type", 2);
                args.putParcelableArrayList("choice_list", choiceList);
                presentFragment(new HilamgDigitalIdsActivity(args), true);
            }
        });
    }

    /**
     * The whole object is serialized by fastjson as the request body.
     */
    private void displayNum(DigitalIdVo vo) {
        TLRPC.TL_hilamg_api req = new TLRPC.TL_hilamg_api();
        req.method = "displayNum";
        req.body = JSON.toJSONString(vo);

        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {

            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                handleConfirmNum(response, error, vo);
            }
        }, ConnectionsManager.RequestFlagFailOnServerErrors);
    }

    /**
     * Sent only for type 1; the serialized ID is the body, as in `displayNum`.
     */
    private void confirmNum(DigitalIdVo vo) {
        TLRPC.TL_hilamg_api req = new TLRPC.TL_hilamg_api();
        req.method = "confirmNum";
        req.body = JSON.toJSONString(vo);

        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {

            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                handleConfirmNum(response, error, vo);
            }
        }, ConnectionsManager.RequestFlagFailOnServerErrors);
    }

    /**
     * Validates like `handleAllNum`, except that a nonzero code is passed to
     * `ErrorHandler.handleError` instead of a generic toast. The payload is read as a loose
     * `JSONObject`, not a typed response.
     */
    private void handleConfirmNum(TLObject response, TLRPC.TL_error error, DigitalIdVo vo) {
        if(error != null) {
            if(!TextUtils.isEmpty(error.text)) {
                ToastUtils.showShort(error.text);
                return;
            } else {
                ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                return;
            }
        }

        if(!(response instanceof TLRPC.TL_dataJSON)) {
            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            return;
        }
        TLRPC.TL_dataJSON dataJSON = (TLRPC.TL_dataJSON) response;
        if(TextUtils.isEmpty(dataJSON.data)) {
            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            return;
        }

        JSONObject resp = JSON.parseObject(dataJSON.data);
        if(resp == null || resp.isEmpty()) {
            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            return;
        }

        // "code" is read as an `Integer` and unboxed into an `int`.
        int code = resp.getInteger("code");
        if(code != 0) {
            ErrorHandler.handleError(code);
            return;
        }

        // A server-supplied `createTime` replaces the one in the passed object, so the stored ID
        // carries the server's time. Without that key the existing value is kept.
        JSONObject data = resp.getJSONObject("data");
        if(data != null && data.containsKey("createTime")) {
            vo.createTime = data.getLong("createTime");
        }

        // Stored on the current user from `getUserConfig`, independent of `userId`.
        UserObject.setDigitalId(getUserConfig().getCurrentUser(), vo);
        ToastUtils.showShort(LocaleController.getString("ConfirmNumSuccess", R.string.ConfirmNumSuccess));

        AndroidUtilities.runOnUIThread(new Runnable() {

            @Override
            public void run() {
                // `closeDigital` is posted before finishing so that other screens listening for it
                // can close in the same step.
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.closeDigital);
                finishFragment();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The 200 ms delay re-applies dark status-bar icons after resume, as `false` is passed to
        // `setLightStatusBar`.
        fragmentView.postDelayed(new Runnable() {

            @Override
            public void run() {
                AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), false);
            }
        }, 200);
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Restores light status-bar icons when the screen is destroyed.
        AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), true);
    }

    @Override
    public boolean isSwipeBackEnabled(MotionEvent event) {
        // Swipe-back is disabled, so the screen closes only through the back button or after a
        // successful confirmation.
        return false;
    }
}
