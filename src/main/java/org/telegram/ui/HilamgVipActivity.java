/*
 * Builds the VIP center screen. A header shows the current user's avatar, name, badge and VIP
 * status over a background image, followed by a list of subscription plans and VIP rights, and a
 * footer with the selected plan's total and a pay button. createView lays out the views, then
 * sends two requests: getPaymentInfo fills mPaymentInfoMap grouped by each entry's sub_id, and
 * getUserExtra fills userExtra, each posting its result to the UI thread where the plan row is
 * rebound. The plan cards' click listener writes selectPlanIndex, which drives the highlighted
 * card, the footer sum, the first-open badge, one rights label and the payment list the pay button
 * hands to HilamgPaymentActivity.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.vellalix.hilamg.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.telegram.common.utils.LevelUtils;
import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.pay.PaymentInfo;
import org.telegram.pay.UserExtra;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

public class HilamgVipActivity extends BaseFragment {

    /**
     * Icons for the seven VIP rights, kept in the same order as textArray. updateRightsView
     * indexes both arrays with the same value, so adding or reordering an entry must be done in
     * both.
     */
    private static final int[] iconIdArray = new int[]{
            R.drawable.ic_online_state, R.drawable.ic_msg_state, R.drawable.ic_vip_mark,
            R.drawable.ic_both_delete, R.drawable.ic_accelerate, R.drawable.ic_double_speed,
            R.drawable.ic_no_advert
    };

    private FrameLayout avatarContainer;
    private BackupImageView avatarImage;
    private SimpleTextView statusTextView;
    private SimpleTextView nameTextView;
    private RecyclerListView listView;
    private TextView sumText;
    private TextView payButton;
    /**
     * Zero-based index of the chosen plan card (0 to 2). The matching key in mPaymentInfoMap is
     * selectPlanIndex + 1 as a string, so index 0 reads the "1" list.
     */
    private int selectPlanIndex = 0;
    /**
     * Payment options grouped by their sub_id string. Written by the getPaymentInfo callback and
     * read by plan binding and the pay button; empty until that request succeeds.
     */
    private Map<String, ArrayList<PaymentInfo>> mPaymentInfoMap = new ArrayMap<>();
    /**
     * Last parsed extra user data. It outlives the view, so a later createView reuses it instead
     * of sending another request.
     */
    private UserExtra userExtra;
    /**
     * Labels for the rights grid, index-aligned with iconIdArray. Slot 4 is swapped for the
     * Accelerate1_6 string when the third plan is selected.
     */
    private String[] textArray = new String[]{
            LocaleController.getString("HideOnlineState", R.string.HideOnlineState),
            LocaleController.getString("HideMsgState", R.string.HideMsgState),
            LocaleController.getString("VipMark", R.string.VipMark),
            LocaleController.getString("BothDelete", R.string.BothDelete),
            LocaleController.getString("Accelerate1_3", R.string.Accelerate1_3),
            LocaleController.getString("DoubleSpeedPlay", R.string.DoubleSpeedPlay),
            LocaleController.getString("NoAdvert", R.string.NoAdvert)
    };

    @Override
    public View createView(Context context) {
        // The shared action bar is hidden and dropped so the background image reaches the top of
        // the screen; a standalone back button and title are drawn over it instead.
        actionBar.setVisibility(View.GONE);
        actionBar = null;
        BackDrawable backDrawable = new BackDrawable(false);

        fragmentView = new FrameLayout(context);
        fragmentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        View topView = new View(context);
        // The header height keeps the background's 1125:570 width-to-height ratio with integer
        // math. For example, a screen 1080 pixels wide gives 1080 * 570 / 1125 = 547 pixels. The
        // list below starts at this same offset.
        int topImageHeight = AndroidUtilities.getRealScreenSize().x * 570 / 1125;
        frameLayout.addView(topView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topImageHeight));
        topView.setBackgroundResource(R.drawable.ic_vip_bg);

        ImageView backButton = new ImageView(context);
        backButton.setContentDescription(LocaleController.getString("AccDescrGoBack", R.string.AccDescrGoBack));
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        backButton.setBackgroundDrawable(backDrawable);
        backButton.setPadding(AndroidUtilities.dp(1), 0, 0, 0);
        FrameLayout.LayoutParams layoutParams = LayoutHelper.createFrame(54, 54, Gravity.TOP | Gravity.LEFT);
        // Adding the status bar height keeps the back button below the system bar, because the
        // content is drawn from the top of the window.
        layoutParams.topMargin = AndroidUtilities.getStatusBarHeight(context) + AndroidUtilities.dp(16);
        layoutParams.leftMargin = AndroidUtilities.dp(16);
        frameLayout.addView(backButton, layoutParams);
        backButton.setOnClickListener(view -> finishFragment());

        SimpleTextView titleTextView = new SimpleTextView(context);
        titleTextView.setGravity(Gravity.LEFT);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(18);
        titleTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        layoutParams = LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 54, Gravity.TOP | Gravity.LEFT);
        layoutParams.topMargin = AndroidUtilities.getStatusBarHeight(context) + AndroidUtilities.dp(16);
        layoutParams.leftMargin = AndroidUtilities.dp(72);
        frameLayout.addView(titleTextView, layoutParams);
        titleTextView.setText(LocaleController.getString("VipCenter", R.string.VipCenter));

        TextView orderTextView = new TextView(context);
        orderTextView.setGravity(Gravity.RIGHT);
        orderTextView.setTextColor(Color.WHITE);
        orderTextView.setTextSize(14);
        orderTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        layoutParams = LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 54, Gravity.TOP | Gravity.RIGHT);
        layoutParams.topMargin = AndroidUtilities.getStatusBarHeight(context) + AndroidUtilities.dp(16);
        layoutParams.rightMargin = AndroidUtilities.dp(16);
        frameLayout.addView(orderTextView, layoutParams);
        orderTextView.setText(LocaleController.getString("OrderRecord", R.string.OrderRecord));
        orderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the order history screen, passing a null argument.
                presentFragment(new BillActivity(null));
            }
        });

        TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();

        nameTextView = new SimpleTextView(context);
        nameTextView.setTextColor(Color.WHITE);
        nameTextView.setTextSize(18);
        nameTextView.setGravity(Gravity.LEFT);
        nameTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        nameTextView.setLeftDrawableTopPadding(-AndroidUtilities.dp(1.3f));
        frameLayout.addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 100, 110, 48, 0));
        nameTextView.setText(ContactsController.formatName(user));

        // A badge bitmap built from the digital id and VIP icon is shown to the right of the name
        // for users who are VIP or have a digital id. Everyone else gets no right drawable.
        if (UserObject.isVip(user) || UserObject.hasDigitalId(user)) {

            Bitmap bitmap = LevelUtils.createDigitalVipLevelBitmap(UserObject.getDigitalId(user), UserObject.getVipIcon(user), -1, 48);
            nameTextView.setRightDrawable(new BitmapDrawable(bitmap));

        } else {
            nameTextView.setRightDrawable(null);
        }

        statusTextView = new SimpleTextView(context);
        statusTextView.setTextSize(14);
        statusTextView.setTextColor(Color.WHITE);
        statusTextView.setText(LocaleController.getString("OpenVipTips", R.string.OpenVipTips));
        frameLayout.addView(statusTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 100, 140, 48, 0));
        avatarContainer = new FrameLayout(context);
        avatarContainer.setPivotX(0);
        avatarContainer.setPivotY(0);
        frameLayout.addView(avatarContainer, LayoutHelper.createFrame(64, 64, Gravity.TOP | Gravity.LEFT, 15, 101, 0, 0));

        avatarImage = new BackupImageView(context);
        avatarImage.setRoundRadius(AndroidUtilities.dp(SharedConfig.bubbleRadius));
        avatarImage.setPivotX(0);
        avatarImage.setPivotY(0);
        avatarContainer.addView(avatarImage, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // The round stroke around the avatar is drawn only for VIP users.
        avatarImage.getImageReceiver().hasRoundStroke = UserObject.isVip(user);

        TLRPC.FileLocation photo = user.photo != null ? user.photo.photo_small : null;
        TLRPC.FileLocation photoBig = user.photo != null ? user.photo.photo_big : null;

        AvatarDrawable avatarDrawable = new AvatarDrawable();
        avatarDrawable.setProfile(true);
        avatarDrawable.setTextSize(AndroidUtilities.dp(12));
        avatarDrawable.setSmallSize(false);
        avatarDrawable.setInfo(user);

        // The big photo is preferred, and the small one is used only when no big one exists. With
        // neither, the location is built from null and the AvatarDrawable serves as the
        // placeholder.
        ImageLocation imageLocation = ImageLocation.getForLocal(photoBig != null ? photoBig : photo);

        avatarImage.setImage(imageLocation, "50_50", avatarDrawable, null);
        listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);
        layoutParams = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.START | Gravity.TOP);
        layoutParams.topMargin = topImageHeight;
        // The 75 dp bottom margin leaves room for the footer, which holds the 1 dp divider, the
        // sum text and the pay button.
        layoutParams.bottomMargin = AndroidUtilities.dp(75);
        frameLayout.addView(listView, layoutParams);

        View shadowView = new View(context);
        shadowView.setBackgroundColor(Theme.getColor(Theme.key_divider));
        frameLayout.addView(shadowView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1f, Gravity.BOTTOM, 0, 0, 0, 74));

        sumText = new TextView(context);
        sumText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        frameLayout.addView(sumText, LayoutHelper.createFrame(150, 28, Gravity.BOTTOM, 16, 0, 0, 18));
        // Shows the label with a price of "0" until the selected plan is bound and setSumText is
        // called with its cost.
        setSumText("0");

        payButton = new TextView(context);
        // Only the label depends on VIP status; the click path is the same either way.
        if (UserObject.isVip(user)) {
            payButton.setText(LocaleController.getString("RechargeNow", R.string.RechargeNow));
        } else {
            payButton.setText(LocaleController.getString("OpenNow", R.string.OpenNow));
        }
        payButton.setTextColor(Color.WHITE);
        payButton.setGravity(Gravity.CENTER);
        payButton.setBackgroundDrawable(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(4), 0xff1da2f1, 0xff0d88d2));
        frameLayout.addView(payButton, LayoutHelper.createFrame(150, 46, Gravity.BOTTOM | Gravity.END, 0f, 0, 16, 14f));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Passes the payment options for the selected card, looked up by its one-based
                // key; for the second card (selectPlanIndex 1) this is the list under "2". The
                // lookup returns null if the server sent no options with that sub_id.
                bundle.putParcelableArrayList("payments", mPaymentInfoMap.get(String.valueOf(selectPlanIndex + 1)));
                presentFragment(new HilamgPaymentActivity(bundle), true);
            }
        });
        // Stays disabled until updatePaymentView runs after payment info has been parsed, so the
        // button cannot be pressed while the map is still empty.
        payButton.setEnabled(false);

        // Payment info is fetched on every view creation, while user extra data is fetched only if
        // it is not already held.
        getPaymentInfo();

        if (userExtra == null) {
            getUserExtra();
        } else {
            updateVipTime(userExtra);
        }

        return fragmentView;
    }

    /**
     * Asks the server for the current user's extra data, which arrives as a TL_dataJSON whose data
     * string is parsed into UserExtra. An error shows a toast with the server's text or a generic
     * failure message. The status line is updated on the UI thread only when parsing yields a
     * non-null vip section, because updateVipTime reads fields of vip directly.
     */
    private void getUserExtra() {
        TLRPC.TL_hilamg_getUserExtra req = new TLRPC.TL_hilamg_getUserExtra();
        req.id = new TLRPC.TL_inputUserSelf();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                if (error != null) {
                    if (!TextUtils.isEmpty(error.text)) {
                        ToastUtils.showShort(error.text);
                    } else {
                        ToastUtils.showShort(LocaleController.getString("GetVipFailed", R.string.GetVipFailed));
                    }
                    return;
                }

                if (response != null) {
                    TLRPC.TL_dataJSON dataJSON = (TLRPC.TL_dataJSON) response;

                    userExtra = JSON.parseObject(dataJSON.data, UserExtra.class);
                    if (userExtra == null || userExtra.vip == null) {
                        ToastUtils.showShort(LocaleController.getString("GetVipFailed", R.string.GetVipFailed));
                        return;
                    }

                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            updateVipTime(userExtra);
                        }
                    });
                } else {
                    ToastUtils.showShort(LocaleController.getString("GetVipFailed", R.string.GetVipFailed));
                }
            }
        });
    }

    /**
     * Computes the remaining VIP time in seconds as start plus validity minus
     * userExtra.server_time, so the server's clock is used rather than the device's. If the time
     * has run out, nothing changes and the default tips text remains. Whole days come from integer
     * division: 90000 seconds gives 1 day and uses VipValidTimeFormat, while 3600 seconds gives 0
     * days and uses the less-than-one-day string. The plan row is rebound too, since the
     * first-open badge depends on userExtra.
     */
    private void updateVipTime(UserExtra userExtra) {
        long remainTime = userExtra.vip.start_time + userExtra.vip.valid_time - userExtra.server_time;
        if (remainTime <= 0) {
            return;
        }
        int days = (int) (remainTime / (24 * 60 * 60));
        if (days == 0 && (remainTime % (24 * 60 * 60)) > 0) {
            statusTextView.setText(LocaleController.formatString("VipValidTimeLessThanOneDay", R.string.VipValidTimeLessThanOneDay, days));
        } else {
            statusTextView.setText(LocaleController.formatString("VipValidTimeFormat", R.string.VipValidTimeFormat, days));
        }

        adapter.notifyItemChanged(1);
    }

    /**
     * Requests the payment form, whose native_params.data holds a JSON array parsed into
     * PaymentInfo entries. An error, missing data or an empty list shows a toast and returns
     * before the map is touched. On success the map is rebuilt, then the pay button and plan row
     * are refreshed on the UI thread.
     */
    private void getPaymentInfo() {
        TLRPC.TL_payments_getPaymentForm req = new TLRPC.TL_payments_getPaymentForm();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                if (error != null) {
                    if (!TextUtils.isEmpty(error.text)) {
                        ToastUtils.showShort(error.text);
                    } else {
                        ToastUtils.showShort(LocaleController.getString("GetPaymentFailed", R.string.GetPaymentFailed));
                    }
                    return;
                }

                TLRPC.TL_payments_paymentForm paymentForm = (TLRPC.TL_payments_paymentForm) response;
                if (paymentForm.native_params == null || TextUtils.isEmpty(paymentForm.native_params.data)) {
                    ToastUtils.showShort(LocaleController.getString("GetPaymentFailed", R.string.GetPaymentFailed));
                    return;
                }

                List<PaymentInfo> paymentList = JSON.parseArray(paymentForm.native_params.data, PaymentInfo.class);
                if (paymentList == null || paymentList.isEmpty()) {
                    ToastUtils.showShort(LocaleController.getString("GetPaymentFailed", R.string.GetPaymentFailed));
                    return;
                }
                // Cleared first so a repeated response replaces the groups rather than appending
                // duplicate entries to them.
                mPaymentInfoMap.clear();
                // Groups entries by sub_id, keeping server order inside each group. Only the first
                // entry of a group is shown on its card, while the whole group goes to the payment
                // screen.
                for (PaymentInfo info : paymentList) {
                    ArrayList<PaymentInfo> list = mPaymentInfoMap.get(info.sub_id);
                    if (list == null) {
                        list = new ArrayList<>();
                        mPaymentInfoMap.put(info.sub_id, list);
                    }
                    list.add(info);
                }
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        updatePaymentView();
                    }
                });
            }
        });
    }

    /**
     * Called on the UI thread after the map is filled. It enables paying and rebinds position 1 so
     * the plan cards show the new prices.
     */
    private void updatePaymentView() {
        payButton.setEnabled(true);
        adapter.notifyItemChanged(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // White header text sits on the background image, so light status bar icons are used while
        // this screen is visible; onPause switches back to dark icons for the next screen.
        AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), false);
    }

    @Override
    public void onPause() {
        super.onPause();
        AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), true);
    }

    /**
     * Appends the price to the formatted PaySum label and enlarges everything after the first "¥"
     * by 1.5 times. If the label has no "¥", indexOf returns -1, the span starts at 0 and the
     * whole text is enlarged.
     */
    private void setSumText(String price) {
        String text = LocaleController.formatString("PaySum", R.string.PaySum) + price;
        SpannableString spannableString = new SpannableString(text);
        int startIndex = text.indexOf("¥");
        spannableString.setSpan(new RelativeSizeSpan(1.5f), startIndex + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sumText.setText(spannableString);
    }

    /**
     * Fixed seven-row list: row 0 is the plans title, 1 the three plan cards, 2 the rights title
     * and description, 3 to 5 rows of three rights each, and 6 a 25 dp spacer. Row 6 falls through
     * to the spacer branch because its view type is 6.
     */
    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public int getItemCount() {
            return 7;
        }

        @Override
        public int getItemViewType(int position) {
            // Mapping positions 4 and 5 to type 3 lets all three rights rows reuse one holder
            // layout; every other position uses its own number as its type.
            if (position == 4 || position == 5) {
                return 3;
            }
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            Context context = parent.getContext();
            if (viewType == 0) {
                int pad = AndroidUtilities.dp(16);
                TextView titleText = new TextView(context);
                titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                titleText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
                titleText.setPadding(pad, AndroidUtilities.dp(20), 0, pad);
                titleText.setText(LocaleController.getString("VipPlan", R.string.VipPlan));
                view = titleText;
            } else if (viewType == 1) {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(124)));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                int pad = AndroidUtilities.dp(16);
                linearLayout.setPadding(pad, 0, pad, 0);
                View[] planViewArray = new View[3];
                // Selecting a different card updates the cards and footer at once through
                // updatePlanView, while clicking the already selected card leaves them as they
                // are. The second rights row is refreshed in either case, because its middle label
                // depends on whether the third plan is chosen.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < planViewArray.length; i++) {
                            if (planViewArray[i] == v && selectPlanIndex != i) {
                                selectPlanIndex = i;
                                updatePlanView(linearLayout);
                                break;
                            }
                        }
                        // When row 4 is laid out, the bound view is updated directly; otherwise
                        // notifying the adapter lets onBindViewHolder apply the new label once the
                        // row is bound.
                        View view = listView.getLayoutManager().findViewByPosition(4);
                        if (view instanceof ViewGroup) {
                            updateRightsView((ViewGroup) view, 1);
                        } else {
                            adapter.notifyItemChanged(4);
                        }
                    }
                };
                for (int i = 0; i < 3; i++) {
                    planViewArray[i] = createPlanView(context, i, linearLayout);
                    planViewArray[i].setOnClickListener(clickListener);
                }
                // The first card starts selected to match the initial selectPlanIndex of 0. Later
                // binds set the selected state from selectPlanIndex.
                planViewArray[0].setSelected(true);
                view = linearLayout;
            } else if (viewType == 2) {
                LinearLayout linearLayout = new LinearLayout(context);
                view = linearLayout;
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                int pad = AndroidUtilities.dp(16);
                TextView titleText = new TextView(context);
                titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                titleText.setText(LocaleController.getString("VipRights", R.string.VipRights));
                titleText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
                titleText.setPadding(pad, 2 * pad, 0, 0);
                linearLayout.addView(titleText);
                TextView descText = new TextView(context);
                descText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                descText.setText(LocaleController.getString("VipRightsDesc", R.string.VipRightsDesc));
                descText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText6));
                descText.setPadding(pad, AndroidUtilities.dp(4), 0, 0);
                linearLayout.addView(descText);
            } else if (viewType == 3) {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                int pad = AndroidUtilities.dp(16);
                linearLayout.setPadding(pad, 0, pad, 0);
                // Each rights row gets three equal-weight cells; their icons and labels are filled
                // in by updateRightsView at bind time.
                for (int i = 0; i < 3; i++) {
                    linearLayout.addView(createRightsView(context));
                }
                view = linearLayout;
            } else {
                view = new View(context);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(25)));
            }
            return new RecyclerListView.Holder(view);
        }

        // Builds one plan card, adds it to parent and returns it. Cards share the width by weight
        // 1, and only the middle card (index 1) gets 12 dp side margins to space it from both
        // neighbours. The card's children carry tags so updatePlanView can find them without
        // holding references.
        private View createPlanView(Context context, int index, ViewGroup parent) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // The selector draws a light grey stroke normally and a blue stroke when the card's
            // selected state is set.
            linearLayout.setBackgroundDrawable(Theme.createSimpleSelectorRoundRectStrokeDrawable(16, 0xffe9e9e9, 0xff1DA2F1));
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            int margin = index == 1 ? 12 : 0;
            parent.addView(linearLayout, LayoutHelper.createLinear(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f, margin, 0, margin, 0));

            TextView firstOpenTextView = new TextView(context);
            firstOpenTextView.setBackgroundColor(Color.parseColor("#ff1da2f1"));
            firstOpenTextView.setTag("first_open");
            firstOpenTextView.setTextColor(Color.WHITE);
            firstOpenTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            firstOpenTextView.setText(LocaleController.getString("FirstOpen", R.string.FirstOpen));
            firstOpenTextView.setGravity(Gravity.CENTER);
            firstOpenTextView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline is twice the view's height, so only the top corners fall inside
                    // the view and get rounded, leaving the badge's bottom edge square.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight() * 2, 16);
                }
            });
            firstOpenTextView.setClipToOutline(true);
            linearLayout.addView(firstOpenTextView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 20));

            TextView durationTextView = new TextView(context);
            durationTextView.setTag("duration");
            durationTextView.setGravity(Gravity.CENTER);
            durationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            durationTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            linearLayout.addView(durationTextView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 8f, 0f, 0f));

            TextView currentPriceTextView = new TextView(context);
            currentPriceTextView.setTag("current_price");
            currentPriceTextView.setGravity(Gravity.CENTER);
            currentPriceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            currentPriceTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            currentPriceTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            linearLayout.addView(currentPriceTextView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 8f, 0f, 0f));

            TextView originalPriceTextView = new TextView(context);
            originalPriceTextView.setTag("original_price");
            originalPriceTextView.setGravity(Gravity.CENTER);
            originalPriceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // Draws the original price crossed out beneath the current price.
            originalPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            originalPriceTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            linearLayout.addView(originalPriceTextView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 8f, 0f, 0f));
            return linearLayout;
        }

        // Binds the three cards from mPaymentInfoMap using keys "1" to "3". A card whose key has
        // no entries is made invisible but keeps its place in the row, so the other cards do not
        // move. Before payment info arrives, every card is invisible.
        private void updatePlanView(ViewGroup parent) {
            for (int i = 0; i < 3; i++) {
                List<PaymentInfo> infoList = mPaymentInfoMap.get(String.valueOf(i + 1));
                View view = parent.getChildAt(i);
                if (infoList == null || infoList.isEmpty()) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                    updatePlanView(view, infoList.get(0), selectPlanIndex == i);
                }
            }
        }

        private void updatePlanView(View view, PaymentInfo info, boolean selected) {
            // The first-open badge shows only on the selected card, and only when there is no VIP
            // record or its start_time is not positive. The card shows the title as its duration,
            // "¥" plus cost as the current price, and price inside the OriginalPriceFormat string.
            updatePlanView(view, selected && (userExtra == null || userExtra.vip == null || userExtra.vip.start_time <= 0), info.title, "¥" + info.amount.cost, LocaleController.formatString("OriginalPriceFormat", R.string.OriginalPriceFormat, info.amount.price), selected);
            // Keeps the footer sum in step with whichever card is bound as selected.
            if (selected) {
                setSumText(info.amount.cost);
            }
        }

        // Pushes the values into the tagged children. INVISIBLE rather than GONE keeps the badge's
        // 20 dp, so all cards line up whether or not the badge shows.
        private void updatePlanView(View view, boolean firstOpen, String duration, String currentPrice, String originalPrice, boolean selected) {
            TextView firstOpenTextView = view.findViewWithTag("first_open");
            firstOpenTextView.setVisibility(firstOpen ? View.VISIBLE : View.INVISIBLE);
            view.setSelected(selected);
            TextView durationTextView = view.findViewWithTag("duration");
            durationTextView.setText(duration);
            TextView currentPriceTextView = view.findViewWithTag("current_price");
            currentPriceTextView.setText(currentPrice);
            TextView originalPriceTextView = view.findViewWithTag("original_price");
            originalPriceTextView.setText(originalPrice);
        }

        // One rights cell: a 42 dp icon above a centred label. Child 0 is the ImageView and child
        // 1 the TextView, an order updateRightsView relies on for its j == 1 check.
        private View createRightsView(Context context) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            ImageView imageView = new ImageView(context);
            linearLayout.addView(imageView, LayoutHelper.createLinear(42, 42, Gravity.CENTER));
            int pad = AndroidUtilities.dp(10);
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, pad, 0, 0);
            textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            linearLayout.addView(textView);
            // 40 dp top padding, four times the 10 dp gap between icon and label.
            linearLayout.setPadding(0, 4 * pad, 0, 0);
            return linearLayout;
        }

        // Fills a row's cells from iconIdArray and textArray at an offset of cells-per-row times
        // index plus the cell number. With three cells, row index 1 covers items 3 to 5. Cells
        // whose offset reaches the seven items are left unfilled, so row index 2 fills only its
        // first cell, item 6. Each cell gets a click listener carrying its item number.
        private void updateRightsView(ViewGroup parent, int index) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                ViewGroup view = (ViewGroup) parent.getChildAt(i);
                for (int j = 0; j < view.getChildCount(); j++) {
                    View child = view.getChildAt(j);
                    if (parent.getChildCount() * index + i >= iconIdArray.length) {
                        break;
                    }
                    if (child instanceof ImageView) {
                        ((ImageView) child).setImageResource(iconIdArray[parent.getChildCount() * index + i]);
                    } else if (child instanceof TextView) {
                        // The middle cell of row index 1 is item 4. When the third plan is
                        // selected, its label becomes Accelerate1_6 instead of Accelerate1_3.
                        if (i == 1 && j == 1 && selectPlanIndex == 2) {
                            ((TextView) child).setText(LocaleController.getString("Accelerate1_6", R.string.Accelerate1_6));
                        } else {
                            ((TextView) child).setText(textArray[parent.getChildCount() * index + i]);
                        }
                    }
                }
                final int finalIndex = parent.getChildCount() * index + i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickView(v, finalIndex);
                    }
                });
            }
        }

        // Only the first right (item 0) opens a screen, PrivacyControlActivity with argument 0;
        // the other items do nothing on click.
        private void onClickView(View view, int index) {
            if (index == 0) {
                presentFragment(new PrivacyControlActivity(0));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rows 0, 2 and 6 are static and need no binding. Rows 3 to 5 map to rights row
            // indexes 0 to 2.
            if (position == 1) {
                updatePlanView((ViewGroup) holder.itemView);
            } else if (position == 3) {
                updateRightsView((ViewGroup) holder.itemView, 0);
            } else if (position == 4) {
                updateRightsView((ViewGroup) holder.itemView, 1);
            } else if (position == 5) {
                updateRightsView((ViewGroup) holder.itemView, 2);
            }
        }
    };
}
