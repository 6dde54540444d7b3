/*
 * Shows a scrolling help page about effect ranking: three titled text sections, then an
 * effect-settings table and a level table that are both filled from the server. createView sets up
 * the action bar and a RecyclerListView bound to one anonymous adapter, then sends
 * getEffectSetting and getLevelSetting together. Each request's callback checks the reply step by
 * step, shows a toast and stops at the first failure, and otherwise posts the parsed list to the
 * UI thread. There, updateEffectSetting or updateLevelSetting replaces settingList or levelList
 * and redraws the whole list. The adapter works out every row's type, position and text from the
 * sizes of those two lists, so those two lists are the only state the parts share.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.vellalix.hilamg.R;

import java.util.ArrayList;
import java.util.List;

import org.telegram.common.model.EffectSettingListResp;
import org.telegram.common.model.EffectSettingVo;
import org.telegram.common.model.LevelSettingListResp;
import org.telegram.common.model.LevelSettingVo;
import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

/**
 * Both lists start empty and are filled only by the network callbacks, so until a reply arrives
 * the page shows its seven fixed rows.
 */
public class HilamgRankDescActivity extends BaseFragment {

    /**
     * Positions for S effect settings (S > 0) and L levels (L > 0): 0 to 4 are titles and text, 5
     * is a heading, 6 is the effect table header, 7 to S+6 are effect rows, S+7 is a divider, S+8
     * is a heading, S+9 is the level table header, then L level rows, then a final divider. With
     * S = 0 there is no divider or heading after the effect header: the level header is at 7.
     */
    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        // Builds one layout per type from getItemViewType: 0 is a title with a blue bar, 1 is body
        // text, 2 is a bold heading, 3 is a four-column effect row, 4 is a two-column level row
        // and 5 is a thin divider. Types 0, 3 and 4 return their own holders so binding can reach
        // the inner TextViews. The others are wrapped in RecyclerListView.Holder and bound through
        // itemView.
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View view;
            switch (viewType) {
                case 0:
                    FrameLayout frameLayout = new FrameLayout(context);
                    TitleHolder titleHolder = new TitleHolder(frameLayout);
                    // The frame wraps its content, so this minimum keeps the title row 50dp tall
                    // around the 16sp text and the 16-high bar.
                    frameLayout.setMinimumHeight(AndroidUtilities.dp(50));

                    View vLine = new View(context);
                    vLine.setBackground(Theme.createRoundRectDrawable(20, Color.parseColor("#ff259bda")));

                    // The bar is 4 wide at start offset 16 and centred vertically. The text below
                    // starts at offset 26, so it sits 6 past the bar's end at 20.
                    frameLayout.addView(vLine, LayoutHelper.createFrame(4, 16, Gravity.START | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

                    TextView textView1 = new TextView(context);
                    // Kept in the holder because binding casts to TitleHolder and sets this view's
                    // text; itemView here is the FrameLayout.
                    titleHolder.textView = textView1;
                    textView1.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
                    textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    textView1.setTextSize(16);
                    frameLayout.addView(textView1, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL, 26, 0, 0, 0));
                    return titleHolder;
                case 1:
                    TextView textView2 = new TextView(context);
                    view = textView2;
                    textView2.setTextColor(Theme.getColor(Theme.key_dialogTextGray2));
                    textView2.setTextSize(14);
                    textView2.setLineSpacing(0, 1.25f);

                    // The 16dp start padding lines body text up with the start offset of the title
                    // bars in type 0 rows.
                    textView2.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
                    view = textView2;
                    break;
                case 2:
                    TextView textView3 = new TextView(context);
                    view = textView3;
                    textView3.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
                    textView3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    textView3.setTextSize(16);
                    textView3.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
                    // Same 50dp minimum as the title rows, with the text centred vertically inside
                    // it.
                    textView3.setMinimumHeight(AndroidUtilities.dp(50));

                    textView3.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
                    view = textView3;
                    break;
                case 3:
                    frameLayout = new FrameLayout(context);
                    ContentHolder contentHolder = new ContentHolder(frameLayout);
                    view = frameLayout;
                    // 设置左右外边距
                    RecyclerView.LayoutParams lp3 = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    // These 16dp side margins match the divider rows' margins, so the table
                    // borders and the divider that follows end at the same left and right edges.
                    lp3.leftMargin = lp3.rightMargin = AndroidUtilities.dp(16);
                    view.setLayoutParams(lp3);
                    int textColor = Theme.getColor(Theme.key_windowBackgroundWhiteBlackText);
                    // Cells start at 0, 60, 150 and 210 with widths 60, 90 and 60, so each start
                    // equals the previous start plus its width. The last cell fills from 210 to
                    // the end. Changing a width means moving every later start here and the
                    // matching line offsets below.
                    contentHolder.textViewArray[0] = addTextView(frameLayout, 60, Gravity.START, textColor, 0, 0, 0, 0);
                    contentHolder.textViewArray[1] = addTextView(frameLayout, 90, Gravity.START, textColor, 60, 0, 0, 0);
                    // This blue is only the initial colour; binding resets column 2's colour and
                    // typeface on every bind because the header row reuses this same layout.
                    contentHolder.textViewArray[2] = addTextView(frameLayout, 60, Gravity.START, Color.parseColor("#ff259bda"), 150, 0, 0, 0);
                    contentHolder.textViewArray[3] = addTextView(frameLayout, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END, textColor, 210, 0, 0, 0);
                    // Vertical lines sit at each cell start and at the end edge. Only a top line
                    // is drawn, so the next row's top line, or the following divider row, closes
                    // the bottom edge.
                    addLineView(frameLayout, true, Gravity.START, 0, 0, 0, 0);
                    addLineView(frameLayout, true, Gravity.START, 60, 0, 0, 0);
                    addLineView(frameLayout, true, Gravity.START, 150, 0, 0, 0);
                    addLineView(frameLayout, true, Gravity.START, 210, 0, 0, 0);
                    addLineView(frameLayout, true, Gravity.END, 0, 0, 0, 0);
                    addLineView(frameLayout, false, Gravity.TOP, 0, 0, 0, 0);
                    // Returned here rather than through the shared return at the end, because
                    // binding needs the ContentHolder and its textViewArray.
                    return contentHolder;
                case 4:
                    frameLayout = new FrameLayout(context);
                    ContentHolder contentHolder2 = new ContentHolder(frameLayout);
                    view = frameLayout;
                    // 设置左右外边距
                    RecyclerView.LayoutParams lp4 = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    lp4.leftMargin = lp4.rightMargin = AndroidUtilities.dp(16);
                    view.setLayoutParams(lp4);
                    int textColor2 = Theme.getColor(Theme.key_windowBackgroundWhiteBlackText);
                    // Two cells: the level at start 0 with width 60, and the value filling from 60
                    // to the end, with lines at 0, 60 and the end edge. Only slots 0 and 1 of
                    // textViewArray are set, and type 4 binding uses only those two.
                    contentHolder2.textViewArray[0] = addTextView(frameLayout, 60, Gravity.START, textColor2, 0, 0, 0, 0);
                    contentHolder2.textViewArray[1] = addTextView(frameLayout, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END, textColor2, 60, 0, 0, 0);
                    addLineView(frameLayout, true, Gravity.START, 0, 0, 0, 0);
                    addLineView(frameLayout, true, Gravity.START, 60, 0, 0, 0);
                    addLineView(frameLayout, true, Gravity.END, 0, 0, 0, 0);
                    addLineView(frameLayout, false, Gravity.TOP, 0, 0, 0, 0);
                    return contentHolder2;
                case 5:
                    View vCoverView = new View(parent.getContext());
                    view = vCoverView;
                    vCoverView.setBackgroundColor(Theme.getColor(Theme.key_divider));
                    vCoverView.setAlpha(0.5f);
                    // A row 1dp high with 16dp side margins like the tables and 16dp below, which
                    // leaves a gap after a table before the next heading or the end of the list.
                    RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(1));
                    lp.rightMargin = lp.leftMargin = lp.bottomMargin = AndroidUtilities.dp(16);
                    vCoverView.setLayoutParams(lp);
                    break;
                default:
                    view = new View(context);
                    view.setMinimumHeight(AndroidUtilities.dp(30));
                    break;
            }
            return new RecyclerListView.Holder(view);
        }

        // Adds a cell to the row frame and returns it for the holder. The gravity argument only
        // places the cell in the frame; the text itself is always centred. With MATCH_PARENT
        // height every cell is as tall as the row, so the tallest text sets the row height and the
        // others centre within it.
        private TextView addTextView(FrameLayout frameLayout, int width, int gravity, int textColor, int startLeft, int marginTop, int marginRight, int marginBottom) {
            TextView textView = new TextView(frameLayout.getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(12);
            textView.setTextColor(textColor);
            frameLayout.addView(textView, LayoutHelper.createFrame(width, FrameLayout.LayoutParams.MATCH_PARENT, gravity, startLeft, marginTop, marginRight, marginBottom));
            int padding = AndroidUtilities.dp(2);
            // This gives 2dp at the sides and 4dp above and below each cell's text.
            textView.setPadding(padding, padding * 2, padding, padding * 2);
            return textView;
        }

        // Adds a 1-unit border line: a vertical line is 1 wide and as tall as the row, and a
        // horizontal line spans the row and is 1 tall. Gravity and start offset place it, so
        // Gravity.END with offset 0 puts a line on the right edge.
        private void addLineView(FrameLayout frameLayout, boolean vertical, int gravity, int startLeft, int marginTop, int marginRight, int marginBottom) {
            View lineView = new View(frameLayout.getContext());
            lineView.setBackgroundColor(Theme.getColor(Theme.key_divider));
            lineView.setAlpha(0.5f);
            if (vertical) {
                // The minimum height on vertical lines keeps a table row at least 36dp tall even
                // when all its texts are short.
                lineView.setMinimumHeight(AndroidUtilities.dp(36));
            }
            frameLayout.addView(lineView, LayoutHelper.createFrame(vertical ? 1 : FrameLayout.LayoutParams.MATCH_PARENT, vertical ? FrameLayout.LayoutParams.MATCH_PARENT : 1, gravity, startLeft, marginTop, marginRight, marginBottom));
        }

        // Fills rows by view type and by absolute position, so its position arithmetic must stay
        // in step with getItemViewType. Table holders are recycled between header and data rows,
        // so each bind resets the background, the texts and column 2's style instead of relying on
        // values set at creation.
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int viewType = holder.getItemViewType();
            switch (viewType) {
                case 0:
                    TitleHolder titleHolder = (TitleHolder) holder;
                    // Titles are at fixed positions 0, 2 and 4; getItemViewType sends no other
                    // position to type 0.
                    if (position == 0) {
                        titleHolder.textView.setText(LocaleController.getString("JoinEffectRankDesc", R.string.JoinEffectRankDesc));
                    } else if (position == 2) {
                        titleHolder.textView.setText(LocaleController.getString("RankSortRule", R.string.RankSortRule));
                    } else if (position == 4) {
                        titleHolder.textView.setText(LocaleController.getString("HowToEarnEffect", R.string.HowToEarnEffect));
                    }
                    break;
                case 1:
                    TextView textView = (TextView) holder.itemView;
                    // Body text is only at positions 1 and 3, each under the title before it.
                    if (position == 1) {
                        textView.setText(LocaleController.getString("RankWarning", R.string.RankWarning));
                    } else if (position == 3) {
                        textView.setText(LocaleController.getString("RankSortRuleDetail", R.string.RankSortRuleDetail));
                    }
                    break;
                case 2:
                    textView = (TextView) holder.itemView;
                    if (position == 5) {
                        textView.setText(LocaleController.getString("GrowSystem", R.string.GrowSystem));
                    } else if (position == settingList.size() + 5 + 3) {
                        textView.setText(LocaleController.getString("RankAndLevelTable", R.string.RankAndLevelTable));
                    }
                    break;
                case 3:
                    ContentHolder contentHolder = (ContentHolder) holder;
                    TextView[] textViewArray = contentHolder.textViewArray;
                    // Position 6, the table header, gives -1. Data rows start at 7, so position 9
                    // shows settingList.get(2).
                    int rowIndex = position - 7;
                    if (rowIndex == -1) {
                        // The header gets the gray section colour. Data rows are set back to
                        // opaque white because the same holder may have shown the header before.
                        contentHolder.itemView.setBackgroundColor(Theme.getColor(Theme.key_graySection));
                    } else {
                        contentHolder.itemView.setBackgroundColor(0xffffffff);
                    }
                    for (int i = 0; i < textViewArray.length; i++) {
                        if (rowIndex == -1) {
                            if (i == 0) {
                                textViewArray[i].setText(LocaleController.getString("UserAction", R.string.UserAction));
                            } else if (i == 1) {
                                textViewArray[i].setText(LocaleController.getString("EffectSource", R.string.EffectSource));
                            } else if (i == 2) {
                                textViewArray[i].setText(LocaleController.getString("EffectValue", R.string.EffectValue));
                            } else if (i == 3) {
                                textViewArray[i].setText(LocaleController.getString("Description", R.string.Description));
                            }
                        } else if (rowIndex < settingList.size()) {
                            EffectSettingVo settingVo = settingList.get(rowIndex);
                            if (i == 0) {
                                textViewArray[i].setText(settingVo.remark);
                            } else if (i == 1) {
                                textViewArray[i].setText(settingVo.effectSource);
                            } else if (i == 2) {
                                textViewArray[i].setText(settingVo.effectValue);
                            } else if (i == 3) {
                                textViewArray[i].setText(settingVo.effectExplain);
                            }
                        }
                    }
                    // The header cell uses plain text colour and the regular face; data cells in
                    // this column use blue bold.
                    textViewArray[2].setTextColor(rowIndex == -1 ? Theme.getColor(Theme.key_windowBackgroundWhiteBlackText) : Color.parseColor("#ff259bda"));
                    textViewArray[2].setTypeface(rowIndex == -1 ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
                    break;
                case 4:
                    contentHolder = (ContentHolder) holder;
                    textViewArray = contentHolder.textViewArray;
                    // The level header's position is 7 plus the S effect rows plus, when S > 0,
                    // the divider and heading. With S = 3 the header is at 12 and gives 0, and
                    // position 13 gives 1. With S = 0 the header is at 7.
                    rowIndex = position - (7 + settingList.size() + (settingList.isEmpty() ? 0 : 2));
                    contentHolder.itemView.setBackgroundColor(rowIndex == 0 ? Theme.getColor(Theme.key_graySection) : 0xffffffff);
                    if (rowIndex == 0) {
                        textViewArray[0].setText(LocaleController.getString("Level", R.string.Level));
                        textViewArray[1].setText(LocaleController.getString("EffectValueRange", R.string.EffectValueRange));
                    } else {
                        textViewArray[0].setText(String.valueOf(rowIndex));
                        // The level number is the 1-based row index, not a field of
                        // LevelSettingVo. The second column shows only minEffectValue of
                        // levelList.get(rowIndex - 1), or 0 if that index is outside the list.
                        textViewArray[1].setText(String.valueOf(rowIndex - 1 < levelList.size() ? levelList.get(rowIndex - 1).minEffectValue : 0));
                    }
                    break;
                // Divider rows carry no content, so nothing is bound.
                case 5:
                    break;
            }
        }

        // The 7 fixed rows are the five text rows, the heading at 5 and position 6. S > 0 adds S
        // effect rows plus 2 more for the divider and the second heading. L > 0 adds L level rows
        // plus 2 more for the level header and the final divider. Example: S = 3 and L = 4 give 7
        // + 2 + 3 + 4 + 2 = 18, with the last position at 17.
        @Override
        public int getItemCount() {
            return 7 + (settingList.isEmpty() ? 0 : 2) + settingList.size() + levelList.size() + (levelList.isEmpty() ? 0 : 2);
        }

        // Checks run in order and the first match wins. With S = 3 and L = 4: 6 to 9 are type 3,
        // 10 is a divider, 11 is a heading, 12 to 16 are type 4 and 17 is the final divider. With
        // both lists empty the count is 7, so position 6 is last and the divider check claims it
        // before the effect-table check. With S > 0 and L = 0, the last position S + 8 goes to the
        // heading check first.
        @Override
        public int getItemViewType(int position) {
            if (position == 0 || position == 2 || position == 4) {
                return 0;
            } else if (position == 1 || position == 3) {
                return 1;
            } else if (position == 5 || !settingList.isEmpty() && position == settingList.size() + 5 + 3) {
                return 2;
            } else if (!settingList.isEmpty() && position == settingList.size() + 5 + 2 || position == getItemCount() - 1) {
                return 5;
            } else if (position > 5 && position < settingList.size() + 5 + 2) {
                return 3;
            } else {
                // Everything left is the level table: its header and its rows.
                return 4;
            }
        }
    };

    /**
     * Holds the cell TextViews in column order; effect rows fill all four slots and level rows
     * only the first two.
     */
    private static class ContentHolder extends RecyclerView.ViewHolder {
        TextView[] textViewArray = new TextView[4];

        public ContentHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Keeps the title TextView, since itemView for type 0 is the surrounding FrameLayout.
     */
    private static class TitleHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    /**
     * Both lists change only on the UI thread, in the update methods, which is also where the
     * adapter reads them. Their sizes drive every position calculation in the adapter.
     */
    private List<EffectSettingVo> settingList = new ArrayList<>();
    private List<LevelSettingVo> levelList = new ArrayList<>();

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setTitle(LocaleController.getString("RankDesc", R.string.RankDesc));
        actionBar.setCastShadows(false);
        // Only item id -1 is handled, and it closes this fragment.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        fragmentView = new FrameLayout(context);

        // The list scrolls vertically. The adapter already reports rows for the empty lists, so
        // the fixed text shows while the requests are pending.
        RecyclerListView listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);
        ((FrameLayout) fragmentView).addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Both requests go out at once and may answer in either order. Each update redraws the
        // whole list from both list sizes, so the final layout does not depend on which reply
        // arrives first.
        getEffectSetting();
        getLevelSetting();
        return fragmentView;
    }

    /**
     * Sends the TL_hilamg_api call named getEffectSetting with an empty body. The callback checks
     * in turn the transport error, the reply type, an empty payload, the JSON parse, the result
     * code and the data. Each failure shows one toast and returns, leaving settingList as it was.
     */
    private void getEffectSetting() {
        TLRPC.TL_hilamg_api request = new TLRPC.TL_hilamg_api();
        request.method = "getEffectSetting";
        request.body = "";
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                if (error != null) {
                    // The server's error text is shown when present; otherwise the generic
                    // UnknownError string is used.
                    if (!TextUtils.isEmpty(error.text)) {
                        ToastUtils.showShort(error.text);
                    } else {
                        ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    }
                    return;
                }
                // Only a TL_dataJSON reply is accepted, and its data field carries the JSON text.
                if (!(response instanceof TLRPC.TL_dataJSON)) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }

                String result = ((TLRPC.TL_dataJSON) response).data;
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }

                // fastjson maps the text onto EffectSettingListResp, where code 0 means success
                // and data carries the list.
                EffectSettingListResp resp = JSON.parseObject(result, EffectSettingListResp.class);
                if (resp == null) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }

                // For a non-zero code, the server's msg is shown when present, with the generic
                // string as a fallback.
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

                // settingList is changed only inside this posted Runnable, on the UI thread, where
                // the adapter also reads it.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        updateEffectSetting(resp.data);
                    }
                });
            }
        });
    }

    /**
     * Replaces the list rather than appending, so a repeated reply does not duplicate rows. An
     * empty list removes the effect rows, the divider and the second heading.
     */
    private void updateEffectSetting(List<EffectSettingVo> list) {
        settingList.clear();
        settingList.addAll(list);
        // The rows below the effect table move and the count changes, so every row is rebound.
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the same request form and check sequence as getEffectSetting, with method
     * getLevelSetting and LevelSettingListResp. Any failure leaves levelList unchanged.
     */
    private void getLevelSetting() {
        TLRPC.TL_hilamg_api request = new TLRPC.TL_hilamg_api();
        request.method = "getLevelSetting";
        request.body = "";
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, new RequestDelegate() {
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

                String result = ((TLRPC.TL_dataJSON) response).data;
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }

                // Parsed like the effect reply: code 0 means success and data is the level list in
                // order, where index i is shown as level i + 1.
                LevelSettingListResp resp = JSON.parseObject(result, LevelSettingListResp.class);
                if (resp == null) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }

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

                // Posted for the same reason as the effect update: levelList must change only on
                // the UI thread.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        updateLevelSetting(resp.data);
                    }
                });
            }
        });
    }

    /**
     * Replaces the level rows; an empty list leaves no level header or level rows.
     */
    private void updateLevelSetting(List<LevelSettingVo> list) {
        levelList.clear();
        levelList.addAll(list);
        // The level table adds its header, rows and final divider, so the count changes.
        adapter.notifyDataSetChanged();
    }
}
