/*
 * Shows a vertical list of digital ID cards, draws each card's number as a row of digit images
 * over a card background, and opens a detail screen for the card that is tapped. The list comes
 * from the "choice_list" argument. When that list is empty and type is 1, createView sends a
 * "choiceNum" request instead, and handleChoiceNum parses the JSON reply and appends it on the UI
 * thread. Once the list holds at least two entries, the notice text names the first two numbers.
 * The screen observes closeDigital from onFragmentCreate until onFragmentDestroy and removes
 * itself from the stack when that notification arrives.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.vellalix.hilamg.R;

import java.util.ArrayList;

import org.telegram.common.model.ChoiceNumResp;
import org.telegram.common.model.DigitalIdVo;
import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

public class HilamgDigitalIdsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * createView looks up each of these layout ids and stores the result in flPhotos at the same
     * index, so both arrays share one length.
     */
    private static final int[] photoIds = {R.id.fl_photo1, R.id.fl_photo2, R.id.fl_photo3, R.id.fl_photo4, R.id.fl_photo5};
    /**
     * Entry d is the image for digit d, so onBindViewHolder can use a character's offset from '0'
     * directly as the index.
     */
    private static final int[] numberIds = new int[]{R.mipmap.ic_number_0, R.mipmap.ic_number_1, R.mipmap.ic_number_2,
            R.mipmap.ic_number_3, R.mipmap.ic_number_4, R.mipmap.ic_number_5, R.mipmap.ic_number_6, R.mipmap.ic_number_7,
            R.mipmap.ic_number_8, R.mipmap.ic_number_9};
    private RecyclerView rvPhoto;
    private TextView tvNotice;

    /**
     * Backs the adapter. It is filled either from the constructor arguments or from the choiceNum
     * reply, and that reply is appended on the UI thread.
     */
    private ArrayList<DigitalIdVo> choiceList = new ArrayList<>();
    private FrameLayout[] flPhotos = new FrameLayout[photoIds.length];

    /**
     * A value of 1 shows the notice and allows fetching when no list was passed in. The value is
     * also forwarded to the detail screen.
     */
    private int type;

    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            FrameLayout frameLayout = new FrameLayout(context);
            // Every card has a fixed size of 299x200 dp, with a 30 dp gap below it.
            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(
                    AndroidUtilities.dp(299), AndroidUtilities.dp(200));
            marginLayoutParams.bottomMargin = AndroidUtilities.dp(30);
            frameLayout.setLayoutParams(marginLayoutParams);

            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.ic_digest_card);
            // The background sits at child index 0 so the digit row lands at index 1, which is the
            // index onBindViewHolder reads back.
            frameLayout.addView(imageView, 0, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

            // Row of digit images drawn over the card background
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            frameLayout.addView(linearLayout, 1, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

            // Five empty digit slots are created up front, and binding fills the first
            // prettyNum.length() of them.
            for (int i = 0; i < 5; i++) {
                ImageView iv = new ImageView(context);
                linearLayout.addView(iv, i);
            }

            return new RecyclerView.ViewHolder(frameLayout) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            DigitalIdVo vo = choiceList.get(position);
            FrameLayout flCard = (FrameLayout) holder.itemView;
            LinearLayout linearLayout = (LinearLayout) flCard.getChildAt(1);
            for (int i = 0; i < vo.prettyNum.length(); i++) {
                ImageView iv = (ImageView) linearLayout.getChildAt(i);
                // Map each character to a digit image, clamping non-digits into 0..9
                int index = vo.prettyNum.charAt(i) - '0';
                if (index < 0) {
                    index = 0;
                } else if (index > 9) {
                    index = 9;
                }
                iv.setImageResource(numberIds[index]);
            }
            // A recycled card may have shown a longer number: its slots past this one are emptied.
            for (int i = vo.prettyNum.length(); i < linearLayout.getChildCount(); i++) {
                ((ImageView) linearLayout.getChildAt(i)).setImageDrawable(null);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The position is read when the click happens rather than taken from the
                    // bind-time position. This way it follows the holder's current place in the
                    // list.
                    bundle.putParcelable("digital_id", choiceList.get(holder.getAdapterPosition()));
                    bundle.putInt("type", type);
                    presentFragment(new HilamgDigitalIdDetailActivity(bundle));
                }
            });
        }

        @Override
        public int getItemCount() {
            return choiceList.size();
        }
    };

    public HilamgDigitalIdsActivity(Bundle args) {
        super(args);
        // If the list is missing or empty, choiceList stays empty, and createView takes that as
        // the cue to fetch from the server when type is 1.
        ArrayList<DigitalIdVo> list = args.getParcelableArrayList("choice_list");
        if (list != null && !list.isEmpty()) {
            choiceList.addAll(list);
        }
        type = args.getInt("type");
    }

    @Override
    public boolean onFragmentCreate() {
        // This observer is paired with the removeObserver call in onFragmentDestroy.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.closeDigital);
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        // The action bar is hidden and dropped, because the title bar comes from the inflated
        // layout instead.
        actionBar.setVisibility(View.GONE);
        actionBar = null;

        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_digital_ids, null);
        TextView tvTitle = fragmentView.findViewById(R.id.tv_title);
        tvTitle.setText(LocaleController.getString("SelectDigitalId", R.string.SelectDigitalId));
        TextView tvSelect = fragmentView.findViewById(R.id.tv_select);
        tvSelect.setText(LocaleController.getString("PleaseSelectDigitalId", R.string.PleaseSelectDigitalId));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getParentActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        // Bottom decoration keeps a 196:720 height-to-screen-width ratio
        View base = fragmentView.findViewById(R.id.vw_bottom_base);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) base.getLayoutParams();
        // For example, on a screen 1080 px wide the height becomes 1080 * 196 / 720 = 294 px.
        layoutParams.height = displayMetrics.widthPixels * 196 / 720;
        base.setLayoutParams(layoutParams);

        View titleBar = fragmentView.findViewById(R.id.fl_title_bar);
        int titleHeight = AndroidUtilities.dp(42 + 10);
        LinearLayout linearLayout = fragmentView.findViewById(R.id.ll_content_container);
        // The content fills at least the screen height minus the status bar. Its top padding
        // clears the status bar plus the 52 dp title bar, and its bottom padding equals the
        // decoration height so the last card is not covered.
        linearLayout.setMinimumHeight(displayMetrics.heightPixels - AndroidUtilities.statusBarHeight);
        linearLayout.setPadding(0, AndroidUtilities.statusBarHeight + titleHeight, 0, base.getLayoutParams().height);

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
        // The title bar is pushed down below the status bar so it lines up with the content's top
        // padding.
        marginLayoutParams.topMargin = AndroidUtilities.statusBarHeight;
        titleBar.setLayoutParams(marginLayoutParams);

        View ivBack = fragmentView.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });

        for (int i = 0; i < photoIds.length; i++) {
            flPhotos[i] = fragmentView.findViewById(photoIds[i]);
        }
        rvPhoto = fragmentView.findViewById(R.id.rv_photo);
        rvPhoto.setLayoutManager(new LinearLayoutManager(context));
        rvPhoto.setAdapter(adapter);

        tvNotice = fragmentView.findViewById(R.id.tv_notice);
        tvNotice.setVisibility(type == 1 ? View.VISIBLE : View.GONE);

        // A passed-in list is shown as it is. An empty list triggers a fetch only when type is 1;
        // for other types it stays empty.
        if (choiceList.isEmpty()) {
            if (type == 1) {
                getChoiceNum();
            }
        } else {
            updateChoiceNum();
        }

        return fragmentView;
    }

    private void getChoiceNum() {
        TLRPC.TL_hilamg_api req = new TLRPC.TL_hilamg_api();
        req.method = "choiceNum";
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                handleChoiceNum(response, error);
            }
        }, ConnectionsManager.RequestFlagFailOnServerErrors);
    }

    /**
     * This runs on the request callback, not the UI thread. Every failure path shows a toast and
     * returns before choiceList is changed. The list, adapter and notice updates are posted to the
     * UI thread, since the adapter reads the list while laying out.
     */
    private void handleChoiceNum(TLObject response, TLRPC.TL_error error) {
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

        String data = ((TLRPC.TL_dataJSON) response).data;
        if (TextUtils.isEmpty(data)) {
            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            return;
        }

        // fastjson maps the reply text onto ChoiceNumResp.
        ChoiceNumResp resp = JSON.parseObject(data, ChoiceNumResp.class);
        if (resp == null) {
            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            return;
        }

        // Only a code of 0 counts as success; any other code shows the generic error.
        if (resp.code != 0) {
            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            return;
        }

        if (resp.data == null || resp.data.isEmpty()) {
            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            return;
        }

        // This step is reached only after every check has passed, so the list grows only with a
        // non-empty data array.
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                choiceList.addAll(resp.data);
                // The whole list is refreshed because the new entries are appended after any that
                // are already there.
                adapter.notifyDataSetChanged();
                updateChoiceNum();
            }
        });
    }

    private void updateChoiceNum() {
        // With fewer than two entries the notice is left unchanged, since the format needs both
        // the first and the second number.
        if (choiceList.size() < 2) {
            return;
        }
        tvNotice.setText(LocaleController.formatString("SelectDigitalIdNoticeFormat", R.string.SelectDigitalIdNoticeFormat,
                choiceList.get(0).prettyNum, choiceList.get(1).prettyNum));
    }

    @Override
    public void onResume() {
        super.onResume();
        // After 200 ms the status bar is switched to non-light mode for this screen. The change is
        // posted on fragmentView, so it depends on createView having run.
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
        // This reverses the onResume change by setting the status bar back to light mode as the
        // screen goes away.
        AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), true);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.closeDigital);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.closeDigital) {
            // The screen is removed from the fragment stack without a finish animation. This lets
            // another screen close this list when closeDigital is posted.
            removeSelfFromStack();
        }
    }
}
