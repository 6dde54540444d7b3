/*
 * Shows a three-tab leaderboard of "effect" scores (day, week, all) in a ViewPager, with a fixed
 * row at the bottom for the current account's own entry. Each page is a list filled by a server
 * "getEffectSort" request. After a page of rank rows arrives, a users.getUsers request attaches
 * full user objects to those rows and repaints them. A separate "getMyEffect" request fills
 * myEffectRankVo, which updateMyEffect binds to the bottom row for whichever tab is selected. The
 * tab strip and the pager drive each other, pull-to-refresh reloads the own entry and the current
 * tab's first page, and network callbacks parse off the UI thread and reach views only through
 * runOnUIThread.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellalix.hilamg.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.telegram.common.model.CommonResp;
import org.telegram.common.model.EffectRankItemResp;
import org.telegram.common.model.EffectRankListResp;
import org.telegram.common.model.EffectRankVo;
import org.telegram.common.utils.LevelUtils;
import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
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
import org.telegram.ui.ActionBar.ActionBarMenuSubItem;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.FilterTabsView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.profile.NewProfileActivity;

public class HilamgRankActivity extends BaseFragment {
    /**
     * The index into this array is the tab, pager position and per-tab slot everywhere in this
     * class: 0 day, 1 week, 2 all. The string at that index is sent as the request "type", and the
     * same index picks effectDay, effectWeek or effectAll as the row score. Its length sizes
     * viewArray, dataArray and lastRequestTime.
     */
    private static final String[] TYPE_EFFECT_RANK = new String[]{"day", "week", "all"};

    /**
     * Kept so updateMyEffect can switch this menu entry's label between join and quit once the own
     * entry is known.
     */
    private ActionBarMenuSubItem toggleEffectRankMenu;
    /**
     * Bottom row for the current account, built with the same builder as list rows but bound only
     * by updateMyEffect.
     */
    private EffectRankHolder holder;

    private ViewPager viewPager;
    private SwipeRefreshLayout refreshLayout;
    /**
     * One list per tab, created lazily by the pager adapter and kept after destroyItem so a page
     * that comes back reuses its view and adapter.
     */
    private RecyclerListView[] viewArray = new RecyclerListView[TYPE_EFFECT_RANK.length];
    @SuppressWarnings("unchecked")
    private List<EffectRankVo>[] dataArray = new List[viewArray.length];
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return viewArray.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A cached list that is still attached to an earlier container is detached first,
            // because addView on a view that already has a parent throws.
            if (viewArray[position] == null) viewArray[position] = createListView(container.getContext(), position);
            else if (viewArray[position].getParent() != null)
                ((ViewGroup) viewArray[position].getParent()).removeView(viewArray[position]);
            // The adapter is attached once per list and bound to that tab's dataArray list, so
            // later data updates reach it through the shared reference.
            if (viewArray[position].getAdapter() == null) setupAdapter(viewArray[position], position);
            container.addView(viewArray[position]);
            // Every instantiation asks for page 1 of 100 rows, so a page that re-enters the
            // pager's window reloads from the top; with pageNo 1 the throttle in getEffectSort
            // does not apply.
            getEffectSort(position, 1, 100);
            return viewArray[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays cached in viewArray for the next instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    /**
     * Per-tab time of the last rank request in milliseconds, read by the throttle in
     * getEffectSort; set to Long.MAX_VALUE once a page came back shorter than requested.
     */
    private long[] lastRequestTime = new long[viewArray.length];

    /**
     * Own leaderboard entry from getMyEffect; null until the first successful response, and
     * updateMyEffect does nothing while it is null.
     */
    private EffectRankVo myEffectRankVo;

    @Override
    public View createView(Context context) {
        // One blue shared by the header block and the tab strip so they read as a single colored
        // area.
        final int backcolor = Color.parseColor("#ff1da2f1");
        // The fragment's standard action bar is hidden and the field cleared; a transparent local
        // action bar is built below and layered over the custom header instead.
        actionBar.setVisibility(View.GONE);
        actionBar = null;

        FrameLayout contentView = new FrameLayout(context);
        contentView.setBackgroundColor(0xffffffff);
        fragmentView = contentView;

        // status bar plus the 54dp title row
        final int headerHeight = AndroidUtilities.dp(54) + AndroidUtilities.getStatusBarHeight(context);

        View headView = new View(context);
        headView.setBackgroundColor(backcolor);
        // The colored block is 57dp taller than the header so it also sits behind the tab strip
        // placed at headerHeight.
        contentView.addView(headView, new FrameLayout.LayoutParams(LayoutHelper.MATCH_PARENT, headerHeight + AndroidUtilities.dp(57)));

        ActionBar actionBar = createActionBar(context);
        actionBar.setBackgroundColor(Color.TRANSPARENT);
        actionBar.parentFragment = this;
        contentView.addView(actionBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        // Sub-item 11 opens the rank description screen and 12 toggles participation on the
        // server; item 1 itself has no branch and only opens its sub-menu.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == 11) {
                    presentFragment(new HilamgRankDescActivity());
                } else if (id == 12) {
                    updateEffectActive();
                }
            }
        });
        ActionBarMenu menu = actionBar.createMenu();
        ActionBarMenuItem menuItem = menu.addItem(1, R.drawable.ic_ab_other);
        menuItem.setIconColor(0xffffffff);
        menuItem.setContentDescription(LocaleController.getString("AccDescrMoreOptions", R.string.AccDescrMoreOptions));
        menuItem.addSubItem(11, 0, LocaleController.getString("RankDesc", R.string.RankDesc));
        // Starts with the join label; updateMyEffect relabels it once the own entry has loaded.
        toggleEffectRankMenu = menuItem.addSubItem(12, 0, LocaleController.getString("JoinEffectRank", R.string.JoinEffectRank));

        ImageView backButton = new ImageView(context);
        backButton.setContentDescription(LocaleController.getString("AccDescrGoBack", R.string.AccDescrGoBack));
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        backButton.setBackgroundDrawable(new BackDrawable(false));
        backButton.setPadding(AndroidUtilities.dp(1), 0, 0, 0);
        FrameLayout.LayoutParams backButtonLayoutParams = LayoutHelper.createFrame(54, 54, Gravity.TOP | Gravity.LEFT);
        // Status bar height plus 16dp puts the back button in the title row below the status bar.
        backButtonLayoutParams.topMargin = AndroidUtilities.getStatusBarHeight(context) + AndroidUtilities.dp(16);
        backButtonLayoutParams.leftMargin = AndroidUtilities.dp(16);
        contentView.addView(backButton, backButtonLayoutParams);
        backButton.setOnClickListener(view -> finishFragment());

        SimpleTextView textView = new SimpleTextView(context);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(0xffffffff);
        textView.setTextSize(18);
        textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        FrameLayout.LayoutParams frameLayoutParams = LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 54, Gravity.TOP | Gravity.LEFT);
        frameLayoutParams.topMargin = AndroidUtilities.getStatusBarHeight(context) + AndroidUtilities.dp(16);
        // Equal 72dp side margins keep the title clear of the back button on the left and the menu
        // on the right.
        frameLayoutParams.leftMargin = frameLayoutParams.rightMargin = AndroidUtilities.dp(72);
        contentView.addView(textView, frameLayoutParams);
        textView.setText(LocaleController.getString("EffectRank", R.string.EffectRank));

        ImageView trophyImage = new ImageView(context);
        trophyImage.setImageResource(R.drawable.ic_trophy);
        FrameLayout.LayoutParams frameLayoutParams1 = LayoutHelper.createFrame(64, 64f);
        frameLayoutParams1.gravity = Gravity.TOP | Gravity.END;
        // The trophy sits at the header's bottom edge on the right, in the 76dp the tab strip
        // leaves free through its right margin.
        frameLayoutParams1.topMargin = headerHeight;
        frameLayoutParams1.rightMargin = AndroidUtilities.dp(12);
        contentView.addView(trophyImage, frameLayoutParams1);

        FilterTabsView tabsView = new FilterTabsView(context);
        tabsView.setBackgroundColor(backcolor);
        FrameLayout.LayoutParams layoutParams = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 57f);
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.topMargin = headerHeight;
        layoutParams.rightMargin = AndroidUtilities.dp(76);
        contentView.addView(tabsView, layoutParams);

        //开通vip
        boolean isVip = UserObject.isVip(UserConfig.getInstance(currentAccount).getCurrentUser());
        // Accounts without VIP get a promotion banner under the tabs, and the list's top margin
        // below grows by 52dp to make room for it.
        if (!isVip) {
            addOpenVipView(contentView, headerHeight);
        }

        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.setBackgroundColor(0xffffffff);
        FrameLayout.LayoutParams refreshLayoutParams = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT);
        refreshLayoutParams.gravity = Gravity.TOP | Gravity.START;
        // Example with a 24dp status bar: headerHeight is 78dp, so the list starts at 78+56 =
        // 134dp for VIP accounts and at 186dp otherwise, just under the banner, which spans 144dp
        // to 186dp.
        refreshLayoutParams.topMargin = headerHeight
                + AndroidUtilities.dp(56)
                + (isVip ? 0 : AndroidUtilities.dp(52));
        // The 86dp bottom margin keeps the list above the fixed own-entry row and its divider.
        refreshLayoutParams.bottomMargin = AndroidUtilities.dp(86);
        contentView.addView(refreshLayout, refreshLayoutParams);

        viewPager = new ViewPager(context);
        // The pager sits inside the refresh layout so a pull on any page triggers one refresh
        // handler.
        refreshLayout.addView(viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // A swipe moves the tab highlight and rebinds the bottom row, because its rank
                // label and score depend on the selected tab.
                tabsView.selectTabWithId(i, 1f);
                updateMyEffect();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Pull-to-refresh is off while the pager is being dragged or settling, so a
                // horizontal swipe is not taken as a pull.
                refreshLayout.setEnabled(i == ViewPager.SCROLL_STATE_IDLE);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped later by getUserList's callback, or earlier by
                // getEffectSort when the rank list fails or comes back empty.
                getMyEffect();
                getEffectSort(viewPager.getCurrentItem(), 1, 100);
            }
        });

        View lineView = new View(context);
        lineView.setBackgroundColor(Theme.getColor("dialogGrayLine"));
        lineView.setAlpha(0.5f);
        // The 86dp bottom margin puts this line at the top edge of the fixed own-entry row.
        contentView.addView(lineView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1f, Gravity.BOTTOM, 0f, 0f, 0f, 86f));
        holder = createEffectRankHolder(context);
        contentView.addView(holder.itemView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 86, Gravity.BOTTOM | Gravity.START));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Passes whatever own entry is held at tap time; it is filled by getMyEffect.
                bundle.putSerializable("effect_rank", myEffectRankVo);
                presentFragment(new HilamgEffectDetailActivity(bundle));
            }
        });
        // Only onPageSelected acts, moving the pager; with the pager's own listener this keeps
        // tabs and pages in sync in both directions.
        tabsView.setDelegate(new FilterTabsView.FilterTabsViewDelegate() {
            @Override
            public boolean canPerformActions() {
                return true;
            }

            @Override
            public void onPageScrolled(float progress) {
            }

            @Override
            public void onSamePageSelected() {
            }

            @Override
            public boolean isTabMenuVisible() {
                return false;
            }

            @Override
            public void onPageReorder(int fromId, int toId) {
            }

            @Override
            public boolean didSelectTab(FilterTabsView.TabView tabView, boolean selected) {
                return false;
            }

            @Override
            public void onPageSelected(int i, boolean forward) {
                viewPager.setCurrentItem(i);
            }

            @Override
            public int getTabCounter(int tabId) {
                return 0;
            }

            @Override
            public void onDeletePressed(int id) {
            }
        });
        // Tab ids 0 to 2 match pager positions and TYPE_EFFECT_RANK indices, which is what lets
        // onPageSelected pass an index straight to selectTabWithId and setCurrentItem.
        tabsView.addTab(0, 0, LocaleController.getString("DayRank", R.string.DayRank));
        tabsView.addTab(1, 1, LocaleController.getString("WeekRank", R.string.WeekRank));
        tabsView.addTab(2, 2, LocaleController.getString("ChampionRank", R.string.ChampionRank));
        tabsView.animateColorsTo("#FFFFFFFF", "#FFFFFFFF", "#FFFFFFFF", "actionBarTabSelector", "actionBarDefault");
        tabsView.finishAddingTabs(false);

        // Only the own entry is requested here; page lists load as the pager instantiates each
        // page.
        getMyEffect();

        return fragmentView;
    }

    /**
     * Builds a rounded banner with a speaker icon, a one-line message and a button that opens the
     * VIP screen. It sits 66dp below the header and is 42dp high, so it ends 108dp below the
     * header, which matches the 56dp plus 52dp the list's top margin adds when this banner is
     * shown.
     */
    private void addOpenVipView(ViewGroup contentView, int headerHeight) {
        Context context = contentView.getContext();
        FrameLayout openVipLayout = new FrameLayout(context);
        FrameLayout.LayoutParams openVipLayoutParams = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 42f);
        openVipLayoutParams.gravity = Gravity.TOP | Gravity.START;
        openVipLayoutParams.leftMargin = openVipLayoutParams.rightMargin = AndroidUtilities.dp(16);
        openVipLayoutParams.topMargin = headerHeight + AndroidUtilities.dp(66);
        contentView.addView(openVipLayout, openVipLayoutParams);
        openVipLayout.setBackgroundDrawable(Theme.createRoundRectDrawable(AndroidUtilities.dp(6), Color.parseColor("#cff0f0f0")));

        ImageView speakIcon = new ImageView(context);
        speakIcon.setImageResource(R.drawable.ic_speaker);
        openVipLayout.addView(speakIcon, LayoutHelper.createFrame(20, 20f, Gravity.START | Gravity.CENTER_VERTICAL, 12f, 0f, 0f, 0f));

        SimpleTextView textView = new SimpleTextView(context);
        textView.setTextColor(0xFF000000);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextSize(14);
        textView.setText(LocaleController.getString("OpenVipAccelerateEffect", R.string.OpenVipAccelerateEffect));
        // Text that does not fit scrolls; the 82dp end margin keeps it clear of the 70dp button
        // and its 6dp margin.
        textView.setScrollNonFitText(true);
        openVipLayout.addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL, 38f, 0f, 82f, 0f));

        TextView goToOpenView = new TextView(context);
        goToOpenView.setText(LocaleController.getString("GoToOpen", R.string.GoToOpen));
        goToOpenView.setGravity(Gravity.CENTER);
        goToOpenView.setTextColor(0xffffffff);
        goToOpenView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        goToOpenView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        goToOpenView.setBackgroundDrawable(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(4), 0xff1da2f1, 0xff0d88d2));
        openVipLayout.addView(goToOpenView, LayoutHelper.createFrame(70, 30, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0, 6, 0));

        goToOpenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentFragment(new HilamgVipActivity(), true);
            }
        });
    }

    /**
     * The click handler reads the row from dataArray at the captured tab index, so it always sees
     * the current contents of the list the adapter shows. Rows whose user has not been attached by
     * getUserList yet ignore taps. The account's own row opens the detail screen with
     * myEffectRankVo rather than the row's entry; other users open a chat when they are contacts
     * and a profile otherwise, keyed by userId.
     */
    private RecyclerListView createListView(Context context, final int index) {
        RecyclerListView listView = new RecyclerListView(context);
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                EffectRankVo effectRankVo = dataArray[index].get(position);
                TLRPC.User user = effectRankVo.user;
                if (user == null) {
                    return;
                }
                if (user.self) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("effect_rank", myEffectRankVo);
                    presentFragment(new HilamgEffectDetailActivity(bundle));
                } else {
                    Bundle args = new Bundle();
                    args.putInt("user_id", effectRankVo.userId);
                    if (UserObject.isContact(effectRankVo.user)) {
                        presentFragment(new ChatActivity(args));
                    } else {
                        presentFragment(new NewProfileActivity(args));
                    }
                }
            }
        });
        return listView;
    }

    /**
     * Creates the tab's list when getEffectSort has not already done so, so the adapter and later
     * responses share one list object.
     */
    private void setupAdapter(RecyclerListView listView, int index) {
        listView.setLayoutManager(new LinearLayoutManager(listView.getContext()));
        List<EffectRankVo> data = dataArray[index];
        if (data == null) {
            data = new ArrayList<>();
            dataArray[index] = data;
        }
        listView.setAdapter(new EffectRankAdapter(data, index));
    }

    /**
     * Holds the row's views; rankImage and rankText occupy the same spot, and binding fills one
     * and blanks the other.
     */
    private static class EffectRankHolder extends RecyclerView.ViewHolder {

        ImageView rankImage;
        TextView rankText;
        BackupImageView avatarImage;
        ViewGroup container;
        SimpleTextView nameText;
        TextView descText;
        TextView scoreText;
        View lineView;

        public EffectRankHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Builds the 86dp row used both by the lists and by the fixed own-entry row. The start margins
     * laid out here are rank slot 16dp, avatar 52dp and text column 112dp; scaleTextWidth later
     * moves the avatar and column only in the fixed row.
     */
    private static EffectRankHolder createEffectRankHolder(Context context) {
        FrameLayout itemView = new FrameLayout(context);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(LayoutHelper.MATCH_PARENT, AndroidUtilities.dp(86)));

        EffectRankHolder holder = new EffectRankHolder(itemView);
        holder.rankImage = new ImageView(context);
        holder.rankImage.setPadding(AndroidUtilities.dp(4), 0, AndroidUtilities.dp(4), 0);
        itemView.addView(holder.rankImage, LayoutHelper.createFrame(32, 24f, Gravity.START | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

        holder.rankText = new TextView(context);
        holder.rankText.setTextColor(Theme.getColor("dialogTextGray2"));
        holder.rankText.setTextSize(14);
        holder.rankText.setGravity(Gravity.CENTER);
        holder.rankText.setMaxLines(1);
        itemView.addView(holder.rankText, LayoutHelper.createFrame(32, 24f, Gravity.START | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

        holder.avatarImage = new BackupImageView(context);
        holder.avatarImage.setRoundRadius(AndroidUtilities.dp(SharedConfig.bubbleRadius));
        holder.avatarImage.setPivotX(0);
        holder.avatarImage.setPivotY(0);
        itemView.addView(holder.avatarImage, LayoutHelper.createFrame(44, 44f, Gravity.START | Gravity.CENTER_VERTICAL, 52, 0, 0, 0));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        holder.container = linearLayout;
        // The 72dp end margin leaves room for the 50dp score and its 16dp margin on the right.
        itemView.addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.START, 112, 18, 72, 18));

        holder.nameText = new SimpleTextView(context);
        holder.nameText.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        holder.nameText.setTextSize(16);
        holder.nameText.setScrollNonFitText(true);
        holder.nameText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        linearLayout.addView(holder.nameText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        holder.descText = new TextView(context);
        holder.descText.setTextColor(Theme.getColor("dialogTextGray2"));
        holder.descText.setTextSize(14);
        holder.descText.setMaxLines(1);
        holder.descText.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout.addView(holder.descText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.START, 0, 6, 0, 0));

        holder.scoreText = new TextView(context);
        holder.scoreText.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        holder.scoreText.setTextSize(14);
        holder.scoreText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        holder.scoreText.setMaxLines(1);
        itemView.addView(holder.scoreText, LayoutHelper.createFrame(50, LayoutHelper.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));

        holder.lineView = new View(context);
        holder.lineView.setBackgroundColor(Theme.getColor("dialogGrayLine"));
        holder.lineView.setAlpha(0.5f);
        itemView.addView(holder.lineView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1f, Gravity.BOTTOM, 16, 0, 16, 0));

        return holder;
    }

    /**
     * Adapter for one tab; type is the tab index and picks which score field a row shows. data is
     * the same list object held in dataArray.
     */
    private static class EffectRankAdapter extends RecyclerView.Adapter<EffectRankHolder> {

        private List<EffectRankVo> data;
        private int type;

        public EffectRankAdapter(List<EffectRankVo> data, int type) {
            this.data = data;
            this.type = type;
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public EffectRankHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createEffectRankHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(@NonNull EffectRankHolder holder, int position) {
            EffectRankVo vo = data.get(position);
            // Ranks are one-based by position, so the first three rows get the trophy images.
            bindEffectRankHolder(holder, position + 1, type, vo, true);
            // Overrides the divider set by bindEffectRankHolder so the last row has none.
            holder.lineView.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Re-lays out the fixed row for its rank label. wide is true for the negative, text-label
     * ranks: the rank text becomes 36dp wide, the avatar moves to 62dp and the column to 122dp.
     * Otherwise they are 24dp, 50dp and 110dp. Example: a rank of 7 gives 24dp, 50dp and 110dp,
     * while "not joined" gives the wide layout.
     */
    private static void scaleTextWidth(boolean wide, View rankTextView, View avatarView, View containerView) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) avatarView.getLayoutParams();
        lp.leftMargin = AndroidUtilities.dp(wide ? 62 : 50);
        avatarView.setLayoutParams(lp);

        lp = (FrameLayout.LayoutParams) containerView.getLayoutParams();
        lp.leftMargin = AndroidUtilities.dp(wide ? 122 : 110);
        containerView.setLayoutParams(lp);

        lp = (FrameLayout.LayoutParams) rankTextView.getLayoutParams();
        lp.width = AndroidUtilities.dp(wide ? 36 : 24);
        rankTextView.setLayoutParams(lp);
    }

    /**
     * Fills a row from an entry. Ranks 1 to 3 show the orange, gray and brown trophy images with
     * empty text. Other non-negative ranks show the number at 18sp with no image. Negative ranks
     * show a 12sp label instead: -1 for not in the rank and -2 for not joined. The score comes
     * from the tab's field with a literal "+" prefix.
     */
    private static void bindEffectRankHolder(EffectRankHolder holder, int rank, int type, EffectRankVo vo, boolean showDivider) {
        if (rank >= 0) {
            if (rank == 1) {
                holder.rankImage.setImageResource(R.drawable.ic_trophy_orange);
                holder.rankText.setText("");
            } else if (rank == 2) {
                holder.rankImage.setImageResource(R.drawable.ic_trophy_gray);
                holder.rankText.setText("");
            } else if (rank == 3) {
                holder.rankImage.setImageResource(R.drawable.ic_trophy_brown);
                holder.rankText.setText("");
            } else {
                holder.rankImage.setImageDrawable(null);
                holder.rankText.setTextSize(18);
                holder.rankText.setText(String.valueOf(rank));
            }
        } else {
            holder.rankImage.setImageDrawable(null);
            holder.rankText.setTextSize(12);
            if (rank == -1) {
                holder.rankText.setText(LocaleController.getString("NotInRank", R.string.NotInRank));
            } else if (rank == -2) {
                holder.rankText.setText(LocaleController.getString("NotJoined", R.string.NotJoined));
            }
        }

        // Until getUserList attaches a user, the row shows the entry's firstName and a fully
        // transparent avatar; after that the avatar, name and VIP ring come from the user object.
        if (vo.user != null) {
            holder.avatarImage.getImageReceiver().setAlpha(1.0f);
            setAvatar(vo.user, holder.avatarImage);
            // The round stroke marks VIP users.
            holder.avatarImage.getImageReceiver().hasRoundStroke = UserObject.isVip(vo.user);
            setName(holder.nameText, UserObject.getUserName(vo.user), vo.user, vo.level);
        } else {
            holder.avatarImage.getImageReceiver().setAlpha(0.0f);
            setName(holder.nameText, vo.firstName, null, vo.level);
        }

        // The second line appears only when the user has a username; when it is GONE the name
        // alone is vertically centered by the column's gravity.
        if (vo.user != null && !TextUtils.isEmpty(vo.user.username)) {
            holder.descText.setText("Hilamg: " + vo.user.username);
            holder.descText.setVisibility(View.VISIBLE);
        } else {
            holder.descText.setVisibility(View.GONE);
        }

        // For a type outside 0 to 2 the score text is left as it was.
        if (type == 0) {
            holder.scoreText.setText("+" + vo.effectDay);
        } else if (type == 1) {
            holder.scoreText.setText("+" + vo.effectWeek);
        } else if (type == 2) {
            holder.scoreText.setText("+" + vo.effectAll);
        }

        // List rows pass true, and the adapter then hides the divider on the last row.
        holder.lineView.setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the name followed by two spaces and a right-side badge bitmap that LevelUtils builds
     * from the digital id, VIP icon and level at size 48. user is null for rows whose user object
     * has not loaded yet.
     */
    private static void setName(SimpleTextView nameText, String name, TLRPC.User user, int level) {
        SpannableStringBuilder nameBuilder = new SpannableStringBuilder(name + "  ");
        String digitalId = UserObject.getDigitalId(user);
        int vipIcon = UserObject.getVipIcon(user);
        Bitmap bitmap = LevelUtils.createDigitalVipLevelBitmap(digitalId, vipIcon, level, 48);
        Drawable rightLevelDrawable = new BitmapDrawable(bitmap);
        nameText.setRightDrawable(rightLevelDrawable);
        nameText.setText(nameBuilder);
    }

    /**
     * A fresh placeholder drawable built from the user's info shows until the photo loads through
     * the "50_50" filter.
     */
    private static void setAvatar(TLRPC.User user, BackupImageView avatarImage) {
        AvatarDrawable avatarDrawable = new AvatarDrawable();
        avatarDrawable.setProfile(true);
        avatarDrawable.setTextSize(AndroidUtilities.dp(12));
        avatarDrawable.setSmallSize(false);
        avatarDrawable.setInfo(user);
        avatarImage.setImage(ImageLocation.getForUser(user, false), "50_50", avatarDrawable, null);
    }

    /**
     * Requests one page of the tab's ranking and merges the result through updateEffectRankList.
     * The throttle skips the request only when the tab already has rows, the page is beyond the
     * first and the last request was under 3000ms ago; then the spinner is stopped after 500ms.
     * Example: after a short page sets lastRequestTime to Long.MAX_VALUE, nowTime minus that is
     * negative and so below 3000, which blocks further pages for that tab.
     */
    private void getEffectSort(final int index, final int pageNo, final int pageSize) {
        List<EffectRankVo> datas = dataArray[index];
        if (datas == null) {
            datas = new ArrayList<>();
            dataArray[index] = datas;
        }
        long nowTime = System.currentTimeMillis();
        if (!datas.isEmpty() && pageNo > 1 && (nowTime - lastRequestTime[index]) < 3000) {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 500);
            return;
        }
        // Stamped before sending, so a second call inside 3 seconds is throttled even if the first
        // response has not come back.
        lastRequestTime[index] = nowTime;
        final TLRPC.TL_hilamg_api api = new TLRPC.TL_hilamg_api();
        api.method = "getEffectSort";
        JSONObject body = new JSONObject();
        // For index 1, page 1 and size 100 the body is {"type":"week","pageNo":1,"pageSize":100}.
        body.put("type", TYPE_EFFECT_RANK[index]);
        body.put("pageNo", pageNo);
        body.put("pageSize", pageSize);
        api.body = body.toJSONString();
        ConnectionsManager.getInstance(currentAccount).sendRequest(api, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                // Parsing runs on the network callback thread; changes to the shared list and
                // views happen only inside the UI-thread runnable.
                final List<EffectRankVo> parsedList = parseEffectSort(response, error);
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure or an empty page the existing rows stay, no user fetch
                        // follows, and the spinner is stopped here.
                        if (parsedList == null || parsedList.isEmpty()) {
                            refreshLayout.setRefreshing(false);
                            return;
                        }
                        updateEffectRankList(parsedList, index, pageNo, pageSize);
                    }
                });
            }
        });
    }

    /**
     * Turns the response into rank rows or returns null after a toast. The failure cases are a
     * transport error (server text when present), a non-JSON response, an empty payload, a parse
     * result of null, a nonzero code (server msg when present) and missing data or list. Only code
     * 0 with a list returns it, and that list may be empty.
     */
    private List<EffectRankVo> parseEffectSort(TLObject response, TLRPC.TL_error error) {
        if (error != null) {
            if (!TextUtils.isEmpty(error.text)) {
                ToastUtils.showShort(error.text);
            } else {
                ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            }
            return null;
        }
        if (!(response instanceof TLRPC.TL_dataJSON)) {
            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            return null;
        }
        String data = ((TLRPC.TL_dataJSON) response).data;
        if (TextUtils.isEmpty(data)) {
            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            return null;
        }
        EffectRankListResp rankListResp = JSON.parseObject(data, EffectRankListResp.class);
        if (rankListResp == null) {
            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            return null;
        }
        if (rankListResp.code != 0) {
            if (!TextUtils.isEmpty(rankListResp.msg)) {
                ToastUtils.showShort(rankListResp.msg);
            } else {
                ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            }
            return null;
        }
        EffectRankListResp.EffectRankListVo rankListVo = rankListResp.data;
        if (rankListVo == null || rankListVo.list == null) {
            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            return null;
        }
        return rankListVo.list;
    }


    /**
     * Page 1 replaces the tab's rows: the same row count notifies a range change, and a different
     * count resets the adapter. Later pages append and notify an insertion. Example: 100 existing
     * rows plus a page of 40 inserts at 100 with count 40, and since 40 is below the page size of
     * 100, further paging for the tab is blocked.
     */
    private void updateEffectRankList(List<EffectRankVo> data, int index, int pageNo, int pageSize) {
        if (pageNo == 1) {
            int oldSize = dataArray[index].size();
            dataArray[index].clear();
            dataArray[index].addAll(data);
            if (oldSize == data.size()) {
                viewArray[index].getAdapter().notifyItemRangeChanged(0, data.size());
            } else {
                viewArray[index].getAdapter().notifyDataSetChanged();
            }
        } else {
            int oldSize = dataArray[index].size();
            dataArray[index].addAll(data);
            viewArray[index].getAdapter().notifyItemRangeInserted(oldSize, data.size());
        }
        if (data.size() < pageSize) {
            lastRequestTime[index] = Long.MAX_VALUE;
        }
        // Only the users of the newly received page are fetched.
        getUserList(data, index);
    }

    /**
     * Fetches users for the given rows and attaches each one to its row by id. The map keeps one
     * row per userId, so if an id appears twice only the later row gets its user, though the id is
     * still requested twice.
     */
    private void getUserList(List<EffectRankVo> data, final int index) {
        TLRPC.TL_users_getUsers req = new TLRPC.TL_users_getUsers();
        final Map<Integer, EffectRankVo> map = new ArrayMap<>();
        for (EffectRankVo vo : data) {
            map.put(vo.userId, vo);
            TLRPC.TL_inputUser inputUser = new TLRPC.TL_inputUser();
            inputUser.user_id = vo.userId;
            req.id.add(inputUser);
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                final ArrayList<TLRPC.User> userList = parseUserList(response, error, map);
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is stopped here whether the user fetch succeeded or not.
                        refreshLayout.setRefreshing(false);
                        if (userList == null || userList.isEmpty()) return;
                        // Fetched users go into the shared MessagesController cache before the tab
                        // repaints with the rows that now carry them.
                        MessagesController.getInstance(currentAccount).putUsers(userList, false);
                        viewArray[index].getAdapter().notifyDataSetChanged();
                    }
                });
            }
        });
    }


    /**
     * Returns every user in the response, attaching it to its row when the id is in the map, or
     * returns null after a toast for an error or a non-vector response. Rows are updated on the
     * network thread, before the UI-thread repaint, and each vector element is cast to TLRPC.User.
     */
    private ArrayList<TLRPC.User> parseUserList(TLObject response, TLRPC.TL_error error, Map<Integer, EffectRankVo> map) {
        if (error != null) {
            if (!TextUtils.isEmpty(error.text)) {
                ToastUtils.showShort(error.text);
            } else {
                ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            }
            return null;
        }
        if (!(response instanceof TLRPC.Vector)) {
            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            return null;
        }
        TLRPC.Vector vector = (TLRPC.Vector) response;
        ArrayList<TLRPC.User> userList = new ArrayList<>();
        for (Object object : vector.objects) {
            TLRPC.User user = (TLRPC.User) object;
            userList.add(user);
            EffectRankVo vo = map.get(user.id);
            if (vo == null) continue;
            vo.user = user;
        }
        return userList;
    }

    /**
     * Requests the account's own entry with an empty body and runs the same failure checks as
     * parseEffectSort, each ending in a toast. On success it overwrites the entry's user, userId,
     * firstName and isVip with values from the logged-in account before handing it to the UI
     * thread.
     */
    private void getMyEffect() {
        final TLRPC.TL_hilamg_api api = new TLRPC.TL_hilamg_api();
        api.method = "getMyEffect";
        api.body = "";
        ConnectionsManager.getInstance(currentAccount).sendRequest(api, new RequestDelegate() {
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
                String data = ((TLRPC.TL_dataJSON) response).data;
                if (TextUtils.isEmpty(data)) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }
                EffectRankItemResp rankItemResp = JSON.parseObject(data, EffectRankItemResp.class);
                if (rankItemResp == null) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }
                if (rankItemResp.code != 0) {
                    if (!TextUtils.isEmpty(rankItemResp.msg)) {
                        ToastUtils.showShort(rankItemResp.msg);
                    } else {
                        ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    }
                    return;
                }
                EffectRankVo vo = rankItemResp.data;
                if (vo == null) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }
                vo.user = UserConfig.getInstance(currentAccount).getCurrentUser();
                vo.userId = vo.user.id;
                vo.firstName = UserObject.getUserName(vo.user);
                vo.isVip = UserObject.isVip(vo.user) ? 1 : 0;
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Published on the UI thread, once filled, together with the rebind.
                        myEffectRankVo = vo;
                        updateMyEffect();
                    }
                });
            }
        });
    }

    /**
     * Picks the fixed row's rank for the selected tab. If any of the three row numbers is -1 the
     * rank is -2, not joined, whatever the tab. Otherwise it is the tab's row number when positive
     * and -1, not in the rank, when not. Example: rowNum 5, rowWeekNum 0, rowAllNum 12 gives 5 on
     * the day tab, -1 on the week tab and 12 on the all tab.
     */
    private void updateMyEffect() {
        if (myEffectRankVo == null) return;
        int currentItem = viewPager.getCurrentItem();
        int rank;
        if (myEffectRankVo.rowNum == -1 || myEffectRankVo.rowWeekNum == -1 || myEffectRankVo.rowAllNum == -1) {
            rank = -2;
        } else {
            rank = -1;
            if (currentItem == 0) {
                if (myEffectRankVo.rowNum > 0) {
                    rank = myEffectRankVo.rowNum;
                }
            } else if (currentItem == 1) {
                if (myEffectRankVo.rowWeekNum > 0) {
                    rank = myEffectRankVo.rowWeekNum;
                }
            } else if (currentItem == 2) {
                if (myEffectRankVo.rowAllNum > 0) {
                    rank = myEffectRankVo.rowAllNum;
                }
            }
        }

        // false keeps the divider hidden on this row; the separate line view above it serves
        // instead.
        bindEffectRankHolder(holder, rank, currentItem, myEffectRankVo, false);
        // Negative ranks show text labels, which need the wider rank slot.
        scaleTextWidth(rank < 0, holder.rankText, holder.avatarImage, holder.container);
        // The menu label depends on rowNum alone: -1 offers join, any other value offers quit.
        if (myEffectRankVo != null && myEffectRankVo.rowNum == -1) {
            toggleEffectRankMenu.setText(LocaleController.getString("JoinEffectRank", R.string.JoinEffectRank));
        } else {
            toggleEffectRankMenu.setText(LocaleController.getString("QuitEffectRank", R.string.QuitEffectRank));
        }
    }

    /**
     * Asks the server to toggle the account's participation and, on code 0, reloads the own entry
     * so the bottom row and the menu label follow; the page lists are not reloaded here. Failures
     * end in a toast as in the other requests.
     */
    private void updateEffectActive() {
        final TLRPC.TL_hilamg_api api = new TLRPC.TL_hilamg_api();
        api.method = "updateEffectActive";
        api.body = "";
        ConnectionsManager.getInstance(currentAccount).sendRequest(api, new RequestDelegate() {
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
                String data = ((TLRPC.TL_dataJSON) response).data;
                if (TextUtils.isEmpty(data)) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }
                CommonResp resp = JSON.parseObject(data, CommonResp.class);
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
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        getMyEffect();
                    }
                });
            }
        });
    }

    /**
     * Returning false turns off the swipe-back gesture on this screen, so horizontal drags reach
     * the pager instead.
     */
    @Override
    public boolean isSwipeBackEnabled(MotionEvent event) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Light-status-bar mode is turned off while this screen with its blue header is shown, and
        // onStop and onFragmentDestroy turn it back on.
        AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), false);
    }

    @Override
    public void onStop() {
        super.onStop();
        AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), true);
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), true);
    }
}
