/*
 * Builds a share card for the current account: a white card with the avatar, name, an ID line and
 * a QR code of a profile link, with Share and Save buttons below it. createView lays out the card
 * through addQrcodeView. When the parent LaunchActivity has an action-bar layout, createView also
 * tints it with one of two gradients, chosen by whether the user has a digital ID, and
 * onFragmentDestroy clears that tint. A getMyInvite request runs on creation and hides the
 * invite-code menu item when the server reports an inviter; that menu item opens a dialog whose
 * input goes to bindInviteCode. Share and Save both capture shareLayout through its drawing cache:
 * Share writes a PNG and opens a chooser, and Save hands the bitmap to FileUtils.
 */
package org.telegram.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellalix.hilamg.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;

import org.telegram.common.model.CommonResp;
import org.telegram.common.utils.FileUtils;
import org.telegram.common.utils.LevelUtils;
import org.telegram.common.utils.QrcodeUtils;
import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

public class HilamgQrcodeActivity extends BaseFragment {

    /**
     * The card container. Its drawing cache is the image that both Save and Share capture, so only
     * views added here appear in the picture; the avatar, its white backing and the two buttons
     * are added to the parent layout and stay out of it.
     */
    private FrameLayout shareLayout;
    /**
     * Created in addQrcodeView and filled in createView, so addQrcodeView must run before the code
     * that sets its text.
     */
    private TextView usernameText;
    /**
     * Kept so the dialog's own callback can dismiss it after handing the input on.
     */
    private AlertDialog inputDialog;
    /**
     * Hidden once the server reports an inviter or a bind succeeds; this removes the only way to
     * open the invite-code dialog.
     */
    private ActionBarMenuItem menuItem;
    /**
     * Read from the "auto_share" argument and consumed once in onResume; the no-argument
     * constructor leaves it false.
     */
    private boolean autoShare;

    public HilamgQrcodeActivity() {
    }

    /**
     * args is read directly, so this constructor needs a non-null Bundle.
     */
    public HilamgQrcodeActivity(Bundle args) {
        super(args);
        autoShare = args.getBoolean("auto_share");
    }

    /**
     * Wraps a single FrameLayout in a scroll view, which becomes fragmentView. It styles the
     * action bar with a white back arrow, title and menu text, builds the card, sets the ID line
     * and the gradient, and finally starts getMyInvite.
     */
    @Override
    public View createView(Context context) {
        BackDrawable backDrawable = new BackDrawable(false);
        actionBar.setBackButtonDrawable(backDrawable);
        backDrawable.setColor(Color.WHITE);
        actionBar.setTitle(LocaleController.getString("ShareMyPage", R.string.ShareMyPage));
        actionBar.setTitleColor(Color.WHITE);
        actionBar.setCastShadows(false);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button; id 0 is the single menu item added below.
                if (id == -1) {
                    finishFragment();
                } else if(id == 0) {
                    showInputInviteCodeDialog();
                }
            }
        });

        // A transparent bar leaves what lies behind it visible, including the gradient set further
        // down on the parent's action-bar layout.
        actionBar.setBackgroundColor(Color.TRANSPARENT);

        ActionBarMenu menu = actionBar.createMenu();
        // Id 0 matches the branch in the click handler above that opens the invite-code dialog.
        menuItem = menu.addItem(0, LocaleController.getString("AddInviteCode", R.string.AddInviteCode));
        menuItem.getTextView().setTextColor(Color.WHITE);

        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        fragmentView = scrollView;
        scrollView.setBackgroundColor(Color.TRANSPARENT);

        FrameLayout frameLayout = new FrameLayout(context);
        scrollView.addView(frameLayout);

        // The digital ID is preferred as the saved file's name, and the username is the fallback.
        // For example, a user with no digital ID and the username "alice" gets a Save file named
        // from "alice". shareLink repeats the same fallback.
        TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();
        String userDigitalId = UserObject.getDigitalId(user);
        if (TextUtils.isEmpty(userDigitalId)) {
            userDigitalId = user.username;
        }
        // Must come before the branch below, which writes to usernameText, a view that only exists
        // once this call returns.
        addQrcodeView(frameLayout, user, user.first_name, userDigitalId, LocaleController.getString("ScanToAddUser", R.string.ScanToAddUser));

        FrameLayout actionBarLayout = ((LaunchActivity) getParentActivity()).getActionBarLayout();
        // When the parent has no action-bar layout, neither the gradient nor the ID line is set,
        // so that line stays empty.
        if (actionBarLayout != null) {
            if (UserObject.hasDigitalId(user)) {
                // With a digital ID, the ID line shows only a badge: a one-space string whose
                // single character is replaced by an image.
                SpannableStringBuilder username = new SpannableStringBuilder(" ");
                Bitmap digitalVipLevelBitmap = LevelUtils.createDigitalVipLevelBitmap(UserObject.getDigitalId(user), 0, -1, 64);
                Drawable drawable = new BitmapDrawable(digitalVipLevelBitmap);
                // ImageSpan draws its drawable using the drawable's bounds, so without this line
                // the badge would take no size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                // For the one-character string this covers the range 0 to 1, so the whole text is
                // the image.
                username.setSpan(new ImageSpan(drawable), username.length() - 1, username.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                usernameText.setText(username);

                actionBarLayout.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{Color.parseColor("#EC7100"), Color.parseColor("#FFA51E")}));
            } else {
                // Without a digital ID the line is plain text with the username, and the other
                // gradient is used.
                usernameText.setText("Hilamg: " + user.username);

                actionBarLayout.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{Color.parseColor("#2760C2"), Color.parseColor("#4899E4")}));
            }
        }

        // Runs on every view creation, so the menu item's visibility is rechecked each time the
        // screen is built.
        getMyInvite();

        return fragmentView;
    }

    /**
     * Calls the "getMyInvite" API method. Each failure ends with a short toast: the transport
     * error's text, or a generic message when the reply is not TL_dataJSON, its data is empty,
     * parsing gives null, or the code is nonzero. In that last case the server's msg is shown when
     * it has one.
     */
    private void getMyInvite() {
        TLRPC.TL_hilamg_api apiRequest = new TLRPC.TL_hilamg_api();
        apiRequest.method = "getMyInvite";
        ConnectionsManager.getInstance(currentAccount).sendRequest(apiRequest, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                if (error != null) {
                    if (!TextUtils.isEmpty(error.text)) {
                        ToastUtils.showShort(error.text);
                    } else {
                        ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    }
                    return;
                }

                if (!(response instanceof TLRPC.TL_dataJSON)) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }

                String json = ((TLRPC.TL_dataJSON) response).data;
                if (TextUtils.isEmpty(json)) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }

                CommonResp commonResp = JSON.parseObject(json, CommonResp.class);
                if (commonResp == null) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }

                if (commonResp.code != 0) {
                    if (!TextUtils.isEmpty(commonResp.msg)) {
                        ToastUtils.showShort(commonResp.msg);
                    } else {
                        ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    }
                    return;
                }

                // data is cast to Integer. A null or zero value means there is no inviter, and the
                // menu item stays visible; any other value hides it.
                Integer inviterId = (Integer) commonResp.data;
                if (inviterId != null && inviterId != 0) {
                    // The view change is posted through runOnUIThread rather than made directly
                    // inside the request delegate.
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            menuItem.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens an input dialog built by AlertsCreator from three localized strings. The text it
     * delivers in Message.obj goes to bindInviteCode. The dialog is dismissed right after the
     * request is sent, before any reply arrives, so the result appears only as a toast.
     */
    private void showInputInviteCodeDialog() {
        inputDialog = AlertsCreator.createInputDialog(this,
                LocaleController.getString("InputInviteCode", R.string.InputInviteCode),
                LocaleController.getString("InputOtherSideHilamgNo", R.string.InputOtherSideHilamgNo),
                LocaleController.getString("InputWillCannotModify", R.string.InputWillCannotModify),
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // No check is made here, so whatever string the dialog delivers is sent as
                        // the code unchanged.
                        String inputContent = (String) msg.obj;
                        bindInviteCode(inputContent);
                        inputDialog.dismiss();
                        return false;
                    }
                });
    }

    /**
     * Sends the code to the "bindUserInvite" method and runs the same checks as getMyInvite on the
     * reply. The reply's code then picks the toast: 301, 302 and 303 map to fixed messages for
     * invalid parameters, an invalid ID and the user's own code. 0 shows success and hides the
     * menu item. Any other code shows the server's msg, or the generic error if msg is empty.
     */
    private void bindInviteCode(String code) {
        TLRPC.TL_hilamg_api hilamgApi = new TLRPC.TL_hilamg_api();
        hilamgApi.method = "bindUserInvite";
        // The code is put in as a string; for example, typing 12345 gives the body
        // {"hilamgId":"12345"}.
        JSONObject body = new JSONObject();
        body.put("hilamgId", code);
        hilamgApi.body = body.toJSONString();
        ConnectionsManager.getInstance(currentAccount).sendRequest(hilamgApi, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                if (error != null) {
                    if (!TextUtils.isEmpty(error.text)) {
                        ToastUtils.showShort(error.text);
                    } else {
                        ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    }
                    return;
                }

                if (!(response instanceof TLRPC.TL_dataJSON)) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }

                String json = ((TLRPC.TL_dataJSON) response).data;
                if (TextUtils.isEmpty(json)) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }

                CommonResp commonResp = JSON.parseObject(json, CommonResp.class);
                if (commonResp == null) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }

                if (commonResp.code == 301) {
                    ToastUtils.showShort(LocaleController.getString("InvalidParams", R.string.InvalidParams));
                } else if (commonResp.code == 302) {
                    ToastUtils.showShort(LocaleController.getString("InvalidHilamgId", R.string.InvalidHilamgId));
                } else if (commonResp.code == 303) {
                    ToastUtils.showShort(LocaleController.getString("InviteCodeCannotBeMine", R.string.InviteCodeCannotBeMine));
                } else if (commonResp.code == 0) {
                    ToastUtils.showShort(LocaleController.getString("BindInviteCodeSuccess", R.string.BindInviteCodeSuccess));
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            menuItem.setVisibility(View.INVISIBLE);
                        }
                    });
                } else {
                    if (!TextUtils.isEmpty(commonResp.msg)) {
                        ToastUtils.showShort(commonResp.msg);
                    } else {
                        ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    }
                }
            }
        });
    }

    /**
     * Paints the strip between the card's upper and lower parts: a white rectangle with a
     * half-circle notch cut from each end, and a grey dashed line between the notches. With the
     * caller's 325dp by 25dp size, the radius is 12.5dp. The circles are centred on the left and
     * right edges at mid-height, so each removes a semicircle, and the line runs from 12.5dp to
     * 312.5dp.
     */
    private void setLayerDrawable(View view, int width, int height) {
        // Closed path shape
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.lineTo(0, 0);

        // The circle on the left side to deduct from closed path
        float circleRadius = height / 2f;
        Path leftCircle = new Path();
        leftCircle.addCircle(0, circleRadius, circleRadius, Path.Direction.CCW);
        // DIFFERENCE subtracts the circle from the rectangle; because the circle's centre sits on
        // the edge, only its inner half cuts in.
        path.op(leftCircle, Path.Op.DIFFERENCE);

        // The circle on the right side to deduct from closed path
        Path rightCircle = new Path();
        rightCircle.addCircle(width, circleRadius, circleRadius, Path.Direction.CCW);
        path.op(rightCircle, Path.Op.DIFFERENCE);

        // Shape
        PathShape shape = new PathShape(path, width, height);
        ShapeDrawable bgShape = new ShapeDrawable(shape);
        bgShape.setBounds(0, 0, width, height);
        bgShape.getPaint().setColor(Color.WHITE);
        bgShape.getPaint().setStyle(Paint.Style.FILL);

        // Dashed line
        GradientDrawable lineDrawable = new GradientDrawable();
        lineDrawable.setShape(GradientDrawable.LINE);
        // Inset by the radius on both sides so the dashes stop where the notches begin.
        lineDrawable.setBounds((int) circleRadius, 0, (int) (width - circleRadius), height);
        int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, view.getResources().getDisplayMetrics());
        // Dash and gap are each eight stroke widths. For example, at a density of 2 the stroke is
        // 2px, with 16px dashes and 16px gaps.
        lineDrawable.setStroke(strokeWidth, Color.parseColor("#E8E8E8"), strokeWidth * 8, strokeWidth * 8);

        // Layer composition
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{bgShape, lineDrawable});
        // Layer 1 is the dashed line; it gets the same radius inset inside the LayerDrawable.
        drawable.setLayerInset(1, (int) circleRadius, 0, (int) circleRadius, 0);

        view.setBackground(drawable);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
    }

    /**
     * Builds the card inside shareLayout from three stacked white pieces: a top block from 0 to
     * 120dp, the notched strip from 120 to 145dp, and a bottom block from 145dp down. Texts and
     * the QR code go at fixed top margins. object chooses the avatar source, a User or a Chat; any
     * other type leaves the avatar image unset. fileName is used only as the name for Save.
     */
    private void addQrcodeView(FrameLayout parentLayout, Object object, String title, String fileName, String desc) {
        Context context = parentLayout.getContext();
        shareLayout = new FrameLayout(context);
        // Clipping is turned off so children that reach past the card's edges are not cut.
        shareLayout.setClipChildren(false);
        shareLayout.setClipToPadding(false);
        shareLayout.setClipToOutline(false);
        // The card is 325dp wide and starts 80dp from the top. Its wrap-content height comes from
        // the lowest child: the description at 405dp, plus 20dp of height and a 20dp margin, gives
        // 445dp.
        parentLayout.addView(shareLayout, LayoutHelper.createFrame(325, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 80, 0, 0));

        View topView = new View(context);
        topView.setBackground(Theme.createRoundRectDrawable(new float[] { 32, 32, 32, 32, 0, 0, 0, 0 }, Color.WHITE));
        shareLayout.addView(topView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 120));

        View middleView = new View(context);
        // The pixel sizes passed here match the 325dp by 25dp given to the layout on the next
        // line. The path is built once at these sizes, so changing one of them means changing the
        // other.
        setLayerDrawable(middleView, AndroidUtilities.dp(325), AndroidUtilities.dp(25));
        shareLayout.addView(middleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 25, Gravity.TOP, 0, 120, 0, 0));

        View bottomView = new View(context);
        bottomView.setBackground(Theme.createRoundRectDrawable(new float[] { 0, 0, 0, 0, 32, 32, 32, 32 }, Color.WHITE));
        // MATCH_PARENT height from a 145dp top margin lets this piece fill to the card's bottom,
        // whatever the content height.
        shareLayout.addView(bottomView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 145, 0, 0));

        View avatarBgView = new View(context);
        avatarBgView.setBackgroundDrawable(Theme.createRoundRectDrawable(9, Color.WHITE));
        // The 84x48dp backing at 38dp sits 2dp wider on each side and 2dp higher than the 80x80dp
        // avatar at 40dp, so it shows as a white rim behind the avatar's top. Both overlap the
        // card, which starts at 80dp.
        parentLayout.addView(avatarBgView, LayoutHelper.createFrame(84, 48, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 38, 0, 0));

        BackupImageView avatarImageView = new BackupImageView(context);
        avatarImageView.setRoundRadius(AndroidUtilities.dp(SharedConfig.bubbleRadius));
        AvatarDrawable avatarDrawable = new AvatarDrawable();
        avatarDrawable.setTextSize(AndroidUtilities.dp(12));
        avatarDrawable.setSmallSize(false);
        parentLayout.addView(avatarImageView, LayoutHelper.createFrame(80, 80, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 40, 0, 0));

        TextView nameTextView = new TextView(context);
        nameTextView.setTextSize(18);
        nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The name sits at 56dp and the ID line at 92dp, inside the top block below the
        // overlapping avatar.
        shareLayout.addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 32, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 56, 0, 0));

        usernameText = new TextView(context);
        usernameText.setTextSize(14);
        usernameText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        usernameText.setTextColor(Theme.getColor(Theme.key_dialogTextGray2));
        shareLayout.addView(usernameText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 32, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 92, 0, 0));

        TextView promiseTitleView = new TextView(context);
        promiseTitleView.setTextSize(14);
        promiseTitleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        promiseTitleView.setTextColor(Theme.getColor(Theme.key_dialogTextGray2));
        int padding = AndroidUtilities.dp(14);
        promiseTitleView.setPadding(padding, 0, padding, 0);
        promiseTitleView.setText(LocaleController.getString("OurPromise", R.string.OurPromise));
        // At 145dp this title starts just below the notched strip.
        shareLayout.addView(promiseTitleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 20, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 145, 0, 0));

        ImageView qRCodeView = new ImageView(context);
        // The 200dp QR code starts at 185dp and ends at 385dp, leaving 20dp above the description
        // at 405dp.
        shareLayout.addView(qRCodeView, LayoutHelper.createFrame(200, 200, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 185, 0, 0));

        TextView promiseDescView = new TextView(context);
        promiseDescView.setTextSize(12);
        promiseDescView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        promiseDescView.setTextColor(Theme.getColor(Theme.key_dialogTextGray2));
        promiseDescView.setPadding(padding, 0, padding, 0);
        shareLayout.addView(promiseDescView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 20, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 405, 0, 20));

        if (object instanceof TLRPC.User) {
            final TLRPC.User user = (TLRPC.User) object;
            avatarDrawable.setInfo(user);
            avatarImageView.setImage(ImageLocation.getForUser(user, false), "50_50", avatarDrawable, object);
        } else if (object instanceof TLRPC.Chat) {
            TLRPC.Chat chat = (TLRPC.Chat) object;
            avatarDrawable.setInfo(chat);
            avatarImageView.setImage(ImageLocation.getForChat(chat, false), "50_50", avatarDrawable, object);
        }

        nameTextView.setText(title);
        promiseDescView.setText(desc);

        TLRPC.User currentUser = getUserConfig().getCurrentUser();
        // A user with a digital ID gets the gold logo. The decoded logo and the link from
        // createLink are passed to QrcodeUtils to make the QR bitmap.
        int logoId = UserObject.hasDigitalId(currentUser) ? R.drawable.ic_logo_gold : R.drawable.ic_logo;
        qRCodeView.setImageBitmap(QrcodeUtils.createQRCodeBitmap(createLink(), BitmapFactory.decodeResource(context.getResources(), logoId)));

        TextView shareBtn = new TextView(context);
        Drawable shareDraw = shareBtn.getResources().getDrawable(R.drawable.layer_share_qrcode);
        shareDraw.setBounds(0, 0, shareDraw.getIntrinsicWidth(), shareDraw.getIntrinsicHeight());
        shareBtn.setCompoundDrawables(null, shareDraw, null, null);
        shareBtn.setGravity(Gravity.CENTER);
        shareBtn.setCompoundDrawablePadding(AndroidUtilities.dp(8));
        shareBtn.setText(LocaleController.getString("Share", R.string.Share));
        shareBtn.setTextSize(12);
        shareBtn.setTextColor(Color.WHITE);
        // The two buttons share the 560dp top margin and an 80dp inset from opposite sides; they
        // are outside shareLayout, so they never appear in a saved or shared image.
        parentLayout.addView(shareBtn, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM, 80, 560, 0, 40));
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLink();
            }
        });

        TextView downloadBtn = new TextView(context);
        Drawable downloadDraw = shareBtn.getResources().getDrawable(R.drawable.layer_download_qrcode);
        downloadDraw.setBounds(0, 0, downloadDraw.getIntrinsicWidth(), downloadDraw.getIntrinsicHeight());
        downloadBtn.setCompoundDrawables(null, downloadDraw, null, null);
        downloadBtn.setGravity(Gravity.CENTER);
        downloadBtn.setCompoundDrawablePadding(AndroidUtilities.dp(8));
        downloadBtn.setText(LocaleController.getString("Save", R.string.Save));
        downloadBtn.setTextSize(12);
        downloadBtn.setTextColor(Color.WHITE);
        parentLayout.addView(downloadBtn, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.END | Gravity.TOP, 0, 560, 80, 40));
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission, this tap only shows a dialog. Agree requests the
                // permission with request code 104, and Decline just closes the dialog. Either way
                // nothing is saved on this tap, so the user has to tap Save again.
                if (getParentActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = AlertsCreator.createSimpleAlert(getParentActivity(), LocaleController.getString("PermissionStorage", R.string.PermissionStorage));
                    builder.setPositiveButton(LocaleController.getString("Agree", R.string.Agree), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getParentActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 104);
                        }
                    });
                    builder.setNegativeButton(LocaleController.getString("Decline", R.string.Decline), null);
                    builder.show();
                } else {
                    // The cache is read between enabling and disabling it, so the bitmap reaches
                    // saveImageToGallery before the cache is turned off. The toast reflects the
                    // boolean that the call returns.
                    shareLayout.setDrawingCacheEnabled(true);
                    boolean saved = FileUtils.saveImageToGallery(getParentActivity(), shareLayout.getDrawingCache(), fileName);
                    shareLayout.setDrawingCacheEnabled(false);

                    ToastUtils.showShort(saved ? LocaleController.getString("SaveSuccess", R.string.SaveSuccess) : LocaleController.getString("UnknownError", R.string.UnknownError));
                }
            }
        });
    }

    /**
     * Uses the same ID fallback as createView for the file name. buildDrawingCache forces a render
     * of the card, and the bitmap is made from the cache before the cache is disabled on the
     * following line.
     */
    private void shareLink() {
        TLRPC.User currentUser = getUserConfig().getCurrentUser();
        String userDigitalId = UserObject.getDigitalId(currentUser);
        if (TextUtils.isEmpty(userDigitalId)) {
            userDigitalId = currentUser.username;
        }
        shareLayout.setDrawingCacheEnabled(true);
        shareLayout.buildDrawingCache();
        showInviteDialog(Bitmap.createBitmap(shareLayout.getDrawingCache()), userDigitalId);
        shareLayout.setDrawingCacheEnabled(false);
    }

    /**
     * Writes the image as fileName + ".png" in the app's external "media" folder, replacing any
     * earlier file with the same name. Any exception is only logged and the user sees nothing.
     */
    private void showInviteDialog(Bitmap bitmap, String fileName) {
        try {
            Activity parentActivity = getParentActivity();
            File path = parentActivity.getExternalFilesDir("media");

            File shareFile = new File(path, fileName + ".png");
            try (FileOutputStream out = new FileOutputStream(shareFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/png");

            // The authority is the package name plus ".provider". It must match a FileProvider
            // declared for the app with a path covering the "media" folder, or getUriForFile
            // throws and the catch below handles it.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(parentActivity, parentActivity.getPackageName() + ".provider", shareFile));
            // Lets the receiving app read the content URI; setFlags replaces any flags set earlier
            // on the intent.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            getParentActivity().startActivityForResult(Intent.createChooser(intent, "二维码"), 500);

            // Reached only when every step above succeeded, so the "invite" analytics event is
            // recorded only for shares whose chooser was started.
            MobclickAgent.onEvent(ApplicationLoader.applicationContext, "invite");
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    private String createLink() {
        TLRPC.User currentUser = getUserConfig().getCurrentUser();
        String linkPrefix = getMessagesController().linkPrefix;
        if (TextUtils.isEmpty(linkPrefix)) {
            linkPrefix = "share.example";
        }
        String link = "http://" + linkPrefix + "?type=user&username=" + currentUser.username + "&chat_id=&user_id=" + currentUser.id;
        FileLog.d("createLink : " + link);
        return link;
    }

    @Override
    public void onResume() {
        super.onResume();
        AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), false);
        if (autoShare) {
            autoShare = false;
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    shareLink();
                }
            }, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), true);
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        FrameLayout actionBarLayout = ((LaunchActivity) getParentActivity()).getActionBarLayout();
        if (actionBarLayout != null) {
            actionBarLayout.setBackgroundColor(0);
        }
    }

}
