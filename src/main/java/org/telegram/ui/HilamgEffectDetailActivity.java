/*
 * Shows the current user's activity value and today's records. The fragment reads an EffectRankVo
 * from its arguments and uses it for the total, the level badge and a first figure for today.
 * createView builds a fixed, absolutely positioned layout and then calls getMyEffectRecord, which
 * sends a TL_hilamg_api request. On success, that method parses the JSON reply with fastjson and
 * posts setMyEffectRecord to the UI thread. setMyEffectRecord refills the list adapter's backing
 * data and replaces today's figure with the sum of the records. It writes the todayEffectValue
 * field that createView assigns, which is why the request is sent only at the end of createView.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.vellalix.hilamg.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.telegram.common.model.EffectRankVo;
import org.telegram.common.model.EffectRecordResp;
import org.telegram.common.model.EffectRecordVo;
import org.telegram.common.utils.LevelUtils;
import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

public class HilamgEffectDetailActivity extends BaseFragment {
    /**
     * Read once in the constructor from the "effect_rank" key. createView and the invite-record
     * click read its level, effectAll and effectDay, so callers must put a serialized EffectRankVo
     * under that key.
     */
    private EffectRankVo myEffectRankVo;

    /**
     * Backing list for the adapter. It is replaced only inside setMyEffectRecord, which runs on
     * the UI thread, so the adapter never sees it change in the middle of a layout pass.
     */
    private List<EffectRecordVo> data = new ArrayList<>();
    /**
     * Single view type: each row shows a record's remark on the left and its value on the right.
     */
    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();

            FrameLayout layout = new FrameLayout(context);
            // Rows have a fixed 60dp height, whatever the text length. Each TextView is also
            // limited to one line.
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(60)));

            EffectRecordHolder holder = new EffectRecordHolder(layout);

            holder.labelText = new TextView(context);
            holder.labelText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            holder.labelText.setTextSize(14);
            holder.labelText.setMaxLines(1);
            holder.labelText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            // The 120dp end margin keeps a long remark from running under the value text, which is
            // pinned to the end edge with the mirrored 120/20 margins.
            layout.addView(holder.labelText, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.START | Gravity.CENTER_VERTICAL, 20, 0, 120, 0));

            holder.valueText = new TextView(context);
            holder.valueText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            holder.valueText.setTextSize(14);
            holder.valueText.setMaxLines(1);
            holder.valueText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            layout.addView(holder.valueText, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.END | Gravity.CENTER_VERTICAL, 120, 0, 20, 0));

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            EffectRecordHolder h = (EffectRecordHolder) holder;

            // position indexes straight into data, so getItemCount must keep returning
            // data.size(). setMyEffectRecord calls notifyDataSetChanged after every replacement to
            // keep the two in step.
            EffectRecordVo record = data.get(position);

            h.labelText.setText(record.remark);
            // The raw value is printed with String.valueOf. This is unlike the header sum, which
            // setMyEffectRecord formats to two decimals.
            h.valueText.setText(String.valueOf(record.effectValue));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    };

    public HilamgEffectDetailActivity(Bundle args) {
        super(args);

        myEffectRankVo = (EffectRankVo) args.getSerializable("effect_rank");
    }

    @Override
    public View createView(Context context) {
        // The shared action bar is hidden and dropped because this screen draws its own back
        // button and title over the background image. Code here must not touch actionBar after
        // this point.
        actionBar.setVisibility(View.GONE);
        actionBar = null;

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Color.parseColor("#f6f7f8"));
        fragmentView = frameLayout;

        // 背景图
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_bg_effect);
        int width = AndroidUtilities.getRealScreenSize().x;
        // Keeps the background at the 1125:840 aspect ratio of the full screen width. For example,
        // a 1080px screen gives 1080 * 840 / 1125 = 806px. The multiplication comes before the
        // division so integer division does not throw away the fraction early.
        int imageHeight = width * 840 / 1125;
        frameLayout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));

        // 返回按钮
        ImageView backButton = new ImageView(context);
        backButton.setContentDescription(LocaleController.getString("AccDescrGoBack", R.string.AccDescrGoBack));
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        backButton.setBackgroundDrawable(new BackDrawable(false));
        backButton.setPadding(AndroidUtilities.dp(1), 0, 0, 0);
        FrameLayout.LayoutParams backButtonParams = LayoutHelper.createFrame(54, 54, Gravity.LEFT | Gravity.TOP);
        // The status bar height is added because the content is laid out from the top of the
        // window. Without it, the button would sit under the status bar.
        backButtonParams.topMargin = AndroidUtilities.getStatusBarHeight(context) + AndroidUtilities.dp(16);
        backButtonParams.leftMargin = AndroidUtilities.dp(16);
        frameLayout.addView(backButton, backButtonParams);
        backButton.setOnClickListener(view -> finishFragment());

        //title
        SimpleTextView titleTextView = new SimpleTextView(context);
        titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(18);
        titleTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        FrameLayout.LayoutParams titleTextViewParams = LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, 54, Gravity.LEFT | Gravity.TOP);
        titleTextViewParams.topMargin = AndroidUtilities.getStatusBarHeight(context) + AndroidUtilities.dp(16);
        // The 72dp side margins clear the back button, which ends at 16 + 54 = 70dp from the left,
        // and keep the title centred by mirroring the margin on the right.
        titleTextViewParams.leftMargin = titleTextViewParams.rightMargin = AndroidUtilities.dp(72);
        frameLayout.addView(titleTextView, titleTextViewParams);
        titleTextView.setText(LocaleController.getString("TodayEffect", R.string.TodayEffect));

        //邀请记录
        TextView recordTextView = new TextView(context);
        recordTextView.setGravity(Gravity.CENTER);
        recordTextView.setTextColor(Color.WHITE);
        recordTextView.setTextSize(12);
        int padding = AndroidUtilities.dp(12);
        recordTextView.setPadding(padding, 0, padding, 0);
        float radius = 64;
        // RoundRectShape takes x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left. Only the two left corners get 64, in raw pixels rather than dp, giving a
        // tab that sits flush against the right edge.
        ShapeDrawable sp = new ShapeDrawable(new RoundRectShape(new float[]{radius, radius, 0, 0, 0, 0, radius, radius}, null, null));
        sp.getPaint().setColor(Color.parseColor("#33ffffff"));
        recordTextView.setBackgroundDrawable(sp);
        recordTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        FrameLayout.LayoutParams recordTextViewParams = LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, 32, Gravity.TOP | Gravity.RIGHT);
        recordTextViewParams.topMargin = AndroidUtilities.getStatusBarHeight(context) + AndroidUtilities.dp(60);
        frameLayout.addView(recordTextView, recordTextViewParams);
        recordTextView.setText(LocaleController.getString("InviteRecord", R.string.InviteRecord));
        recordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The invite-record screen receives only the level from the rank object, under the
                // "user_level" key.
                bundle.putInt("user_level", myEffectRankVo.level);
                presentFragment(new HilamgInviteRecordActivity(bundle));
            }
        });

        //总活跃值
        SimpleTextView allValueTextView = new SimpleTextView(context);
        allValueTextView.setGravity(Gravity.CENTER);
        allValueTextView.setTextColor(Color.WHITE);
        allValueTextView.setTextSize(40);
        allValueTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        frameLayout.addView(allValueTextView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 136, 0, 0));
        // The total is shown exactly as received. Unlike today's figure, the record response never
        // updates it.
        allValueTextView.setText(String.valueOf(myEffectRankVo.effectAll));

        //我的活跃值
        TextView myValueTextView = new TextView(context);
        myValueTextView.setGravity(Gravity.CENTER);
        myValueTextView.setTextColor(Color.WHITE);
        myValueTextView.setTextSize(14);
        myValueTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        frameLayout.addView(myValueTextView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 192, 0, 0));
        String myValue = LocaleController.getString("MyEffect", R.string.MyEffect);
        TLRPC.User currentUser = UserConfig.getInstance(currentAccount).getCurrentUser();
        // Two trailing spaces: the span below covers only the last one and draws the badge in its
        // place, leaving the first as a gap after the label.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(myValue + "  ");
        // The badge is built from the current user's digital id, VIP icon and the level from the
        // rank object, so it reflects the account selected by currentAccount.
        Bitmap bitmap = LevelUtils.createDigitalVipLevelBitmap(UserObject.getDigitalId(currentUser), UserObject.getVipIcon(currentUser), myEffectRankVo.level, 48);
        Drawable drawable = new BitmapDrawable(bitmap);
        // ImageSpan draws with the drawable's bounds. Without setBounds, the badge would have zero
        // size and not appear.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(drawable);
        spannableStringBuilder.setSpan(imageSpan, spannableStringBuilder.length() - 1, spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        myValueTextView.setText(spannableStringBuilder);

        //活跃值背景
        FrameLayout cardLayout = new FrameLayout(context);
        cardLayout.setBackgroundDrawable(Theme.createRoundRectDrawable(16, Theme.getColor(Theme.key_windowBackgroundWhite)));
        // The card starts 240dp down and is 340dp tall, so it ends at 580dp. The tips text below
        // is placed at 600dp, leaving a 20dp gap. If the card height changes, that offset must
        // change with it.
        frameLayout.addView(cardLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 340, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 16, 240, 16, 0));

        View plateBackground = new View(context);
        plateBackground.setBackgroundDrawable(Theme.createRoundRectDrawable(16, Color.parseColor("#ff1da2f1")));
        // The blue plate, the rise label and today's value share the 20dp top offset and 36dp
        // height, so both texts are centred vertically on the plate. Their 32dp side margins inset
        // them 12dp inside the plate's 20dp margins.
        cardLayout.addView(plateBackground, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 36, Gravity.START | Gravity.TOP, 20, 20, 20, 0));

        TextView riseTextView = new TextView(context);
        riseTextView.setTextColor(Color.WHITE);
        riseTextView.setTextSize(14);
        riseTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        riseTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        riseTextView.setCompoundDrawablePadding(AndroidUtilities.dp(6));
        Drawable arrowDrawable = riseTextView.getResources().getDrawable(R.drawable.ic_rise_arrow);
        arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(), arrowDrawable.getIntrinsicHeight());
        riseTextView.setCompoundDrawables(arrowDrawable, null, null, null);
        cardLayout.addView(riseTextView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, 36, Gravity.START | Gravity.TOP, 32, 20, 0, 0));
        riseTextView.setText(LocaleController.getString("TodayEarnEffect", R.string.TodayEarnEffect));

        // Stored in a field rather than a local because setMyEffectRecord rewrites it once the
        // records arrive.
        todayEffectValue = new TextView(context);
        todayEffectValue.setTextColor(Color.WHITE);
        todayEffectValue.setTextSize(14);
        todayEffectValue.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        todayEffectValue.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        cardLayout.addView(todayEffectValue, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, 36, Gravity.END | Gravity.TOP, 0, 20, 32, 0));
        // Today's figure starts as the value passed in and is overwritten with the summed records
        // when the request succeeds. If the request fails, this initial value stays.
        todayEffectValue.setText("+" + myEffectRankVo.effectDay);

        RecyclerListView recyclerListView = new RecyclerListView(context);
        recyclerListView.setLayoutManager(new LinearLayoutManager(context));
        recyclerListView.setAdapter(adapter);
        // The list starts at 66dp, which is 20 + 36 + 10, placing it 10dp under the plate. It has
        // a 20dp bottom margin inside the fixed-height card.
        cardLayout.addView(recyclerListView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP, 0, 66, 0, 20));

        TextView tipsTextView = new TextView(context);
        tipsTextView.setTextColor(Theme.getColor(Theme.key_dialogTextGray2));
        tipsTextView.setTextSize(12);
        tipsTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        frameLayout.addView(tipsTextView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP, 16, 600, 16, 30));
        tipsTextView.setText(LocaleController.getString("EffectRecordTips", R.string.EffectRecordTips));

        // Sent only after todayEffectValue and the adapter's RecyclerView exist, because the
        // success path writes to both.
        getMyEffectRecord();

        return fragmentView;
    }

    private void getMyEffectRecord() {
        TLRPC.TL_hilamg_api req = new TLRPC.TL_hilamg_api();
        // The server method is chosen by name with an empty body. The reply is expected as a
        // TL_dataJSON carrying a JSON envelope with code, msg and data.
        req.method = "getMyEffectRecord";
        req.body = "";
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject returnResponse, TLRPC.TL_error error) {
                // Checks run in order: transport error, wrong response type, empty JSON, non-zero
                // code, then missing data. Each failure shows a toast and returns, leaving the
                // current list and today's figure unchanged. Server texts are preferred, with
                // UnknownError as the fallback.
                if (error != null) {
                    if (!TextUtils.isEmpty(error.text)) {
                        ToastUtils.showShort(error.text);
                    } else {
                        ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    }
                    return;
                }

                if (!(returnResponse instanceof TLRPC.TL_dataJSON)) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }

                String json = ((TLRPC.TL_dataJSON) returnResponse).data;
                if (TextUtils.isEmpty(json)) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }

                EffectRecordResp resp = JSON.parseObject(json, EffectRecordResp.class);
                // A code of 0 means success. Any other code is reported with the server's msg when
                // it is present.
                if (resp.code != 0) {
                    if (!TextUtils.isEmpty(resp.msg)) {
                        ToastUtils.showShort(resp.msg);
                    } else {
                        ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    }
                    return;
                }

                if (resp.data == null) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }

                // Updating the adapter and today's TextView touches views, so that work is posted
                // to the UI thread instead of running in the request callback.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        setMyEffectRecord(resp.data);
                    }
                });
            }
        });
    }

    /**
     * Assigned in createView and written again by setMyEffectRecord.
     */
    private TextView todayEffectValue;

    /**
     * Replaces the rows rather than appending, so repeated responses never duplicate entries. An
     * empty list clears the rows and shows "+0.00".
     */
    private void setMyEffectRecord(List<EffectRecordVo> list) {
        data.clear();
        data.addAll(list);
        adapter.notifyDataSetChanged();

        // Sums every record's value into a float. For example, 1.5 and 2.25 give 3.75, shown as
        // "+3.75". Locale.CHINA fixes '.' as the decimal separator whatever the device locale.
        float effect = 0;
        for (EffectRecordVo vo : list) {
            effect += vo.effectValue;
        }

        todayEffectValue.setText(String.format(Locale.CHINA, "+%.2f", effect));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the light-status-bar flag to false while the screen is visible, as the status bar
        // sits over the background image. onStop sets it back to true for the screens that follow.
        AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), false);
    }

    @Override
    public void onStop() {
        super.onStop();
        AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), true);
    }

    /**
     * The views are created and assigned by onCreateViewHolder right after construction. The
     * constructor only passes the row layout to RecyclerView.ViewHolder.
     */
    private static class EffectRecordHolder extends RecyclerView.ViewHolder {

        private TextView labelText;
        private TextView valueText;

        public EffectRecordHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
