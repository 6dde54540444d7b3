/*
 * Shows goods in a two-column grid, with one pager page per category loaded from the server.
 * requestItemTypes fetches the categories and puts a local category-0 entry first. It then builds
 * the title indicator and the pager, and loads page 1 through queryGoods. The no-argument
 * queryGoods finds the visible page by its position tag. The overload that takes a view sends a
 * SearchItemRequest built from currentType and pageIndex. Pull, load-more, page swipes, the
 * category dialog, returns from the post and detail screens, and the ShoppingMallUpdate
 * notification all set pageIndex (and sometimes the category) before a query runs, because the
 * request reads those fields. Page-1 replies replace infos and get a new ProductAdapter, while
 * later pages append. The fragment also shows an advert dialog a few seconds after resume and
 * reports the non-muted unread count to the hosting bottom-tab activity.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellalix.hilamg.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.ProductAdapter;
import org.telegram.ui.Adapters.TypeAdapter;
import org.telegram.ui.Components.IBottomTabActivity;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.SpaceItemDecoration;
import org.telegram.ui.Components.dialog.AdvertDialog;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.ProductTypeDialog;

/**
 * Registered for updateInterfaces and ShoppingMallUpdate in onFragmentCreate, and removed from
 * both in onFragmentDestroy.
 */
public class ShoppingMallActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private SmartRefreshLayout refreshLayout;
    private MagicIndicator indicator;
    private ViewPager pager;
    private LayoutInflater inflater;
    private ImageView type;
    /**
     * Position in itemTypes and in the pager, which line up one to one. It is -1 until the
     * categories arrive.
     */
    private int currentIndex = -1;
    /**
     * Holds a category value from itemTypes, not a list index. When it is -1, requests send
     * category 0.
     */
    private int currentType = -1;
    private LoadingDialog dialog;
    /**
     * One-based page number sent as request.page. A value of 1 means the reply replaces the list;
     * anything higher appends to it.
     */
    private int pageIndex = 1;
    /**
     * Sent as per_page with every goods request.
     */
    private int pageSize = 12;
    /**
     * The shown page's list; page 1 of any category starts a new one, so other pages keep theirs.
     */
    private List<TLRPC.GoodsInfo> infos = new ArrayList<>();
    private CommonNavigator navigator;
    private AdvertDialog mAdDialog;

    //分类
    private List<TLRPC.ItemType> itemTypes = new ArrayList<>();
    /**
     * Built in initView; item clicks arrive at onItemClickListener with the position in itemTypes.
     */
    private ProductTypeDialog productTypeDialog;

    private ProductAdapter productAdapter;
    /**
     * Set by saveSelfArgs. It makes initIndicator build a new navigator and setAdapter build a new
     * adapter even for later pages. setAdapter clears it again.
     */
    private boolean isKilled = false;
    /**
     * Id of the last request sent, for goods or for categories. The error paths check it before
     * cancelling.
     */
    private int currentRequestId = -1;

    /**
     * pos indexes itemTypes and equals the pager position. refresh moves the title highlight, and
     * setCurrentItem switches the page. A ViewPager fires onPageSelected only when the item
     * actually changes, so the explicit queryGoods covers the case where the page already shown is
     * picked again.
     */
    private TypeAdapter.OnItemClickListener onItemClickListener = (pos) -> {
        productTypeDialog.dismiss();
        currentType = itemTypes.get(pos).category;
        currentIndex = pos;
        pageIndex = 1;
        refresh();
        pager.setCurrentItem(pos);
        queryGoods();
    };

    /**
     * Page events are passed on to the indicator so its titles follow swipes.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            indicator.onPageScrolled(position,positionOffset,positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            indicator.onPageSelected(position);
            // pageIndex and currentType must be reset before queryGoods, because it builds the
            // request from them.
            pageIndex = 1;
            currentIndex = position;
            currentType = itemTypes.get(position).category;
            queryGoods();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            indicator.onPageScrollStateChanged(state);
        }
    };

    /**
     * One title per itemTypes entry. Its count is read when initIndicator sets or notifies it, so
     * itemTypes must be filled first.
     */
    private CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {

        @Override
        public int getCount() {
            return itemTypes.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
            titleView.setTextSize(14);
            titleView.setNormalColor(getParentActivity().getResources().getColor(R.color.color_999999));
            titleView.setSelectedColor(getParentActivity().getResources().getColor(R.color.color_131313));
            titleView.setText(itemTypes.get(index).type_name);
            // A title tap does not query directly. The goods load comes from onPageSelected when
            // the index differs from the current page.
            titleView.setOnClickListener(view -> {
                currentType = itemTypes.get(index).category;
                currentIndex = index;
                pager.setCurrentItem(index);
                pageIndex = 1;
                refresh();
            });
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // A null indicator means no indicator shape is drawn under the titles.
            return null;
        }
    };
    /**
     * Runs the delayed advert. Its callbacks are cleared in onPause and in onFragmentDestroy.
     */
    private Handler mHandler = new Handler();

    @Override
    public View createView(Context context) {
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("Unused", R.string.Unused));
        // Menu item id 10 is matched in onItemClick below to open PostActivity.
        actionBar.createMenu().addItem(10, LocaleController.getString("Post", R.string.Post),R.color.blue);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == 10) {
                    PostActivity fragment = new PostActivity(null);
                    // After a post, reload page 1 of the current category so the new item can
                    // appear.
                    fragment.setOnPostListener(() -> {
                        pageIndex = 1;
                        queryGoods();
                    });
                    presentFragment(fragment);
                }
            }
        });
        actionBar.setBackgroundColor(Color.parseColor("#F8F8F8"));
        fragmentView = new FrameLayout(context);

         View view = LayoutInflater.from(context).inflate(R.layout.activity_shopping_mail,null);
         ((FrameLayout) fragmentView).addView(view , LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
         // The loading dialog needs the parent activity, and it must exist before initView starts
         // the category request whose reply calls dialog.show().
         dialog = new LoadingDialog(getParentActivity());
         dialog.setContent(LocaleController.getString("Loading", R.string.Loading));
         initView(view);

        return fragmentView;
    }

    /**
     * Wires the views, then starts the category request that drives the first goods load.
     */
    private void initView(View view){
        productTypeDialog = new ProductTypeDialog(getParentActivity());
        productTypeDialog.setOnItemClickListener(onItemClickListener);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        indicator = view.findViewById(R.id.indicator_container);
        type = view.findViewById(R.id.type);
        pager = view.findViewById(R.id.pager);
        type.setOnClickListener((v)->{
            // Entry 0 is the local category, so a size above 1 means the server returned at least
            // one category.
            if (itemTypes != null && itemTypes.size() > 1){
                productTypeDialog.show();
            }else {
                ToastUtil.show(LocaleController.getString("NoGoodsTypeData", R.string.NoGoodsTypeData));
            }
        });
        initRefreshLayout();
        requestItemTypes();
    }

    private void initRefreshLayout(){
        refreshLayout.setRefreshHeader(new ClassicsHeader(getParentActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getParentActivity()));

        refreshLayout.setOnRefreshListener((layout) -> {
            // Without categories there is nothing to page through. The spinner is closed at once
            // and the category fetch is tried again.
            if (itemTypes == null || itemTypes.size() == 0){
                refreshLayout.finishRefresh(true);
                requestItemTypes();
            }else {
                pageIndex = 1;
                queryGoods();
            }
        });

        refreshLayout.setOnLoadMoreListener((layout) ->{
            // Without categories, the load-more gesture is simply ended.
            if (itemTypes == null || itemTypes.size() == 0){
                refreshLayout.finishLoadMore(true);
            }else {

                // A failed request steps pageIndex back, so the next load-more asks again.
                pageIndex += 1;
                queryGoods();
            }
        });
    }


    /**
     * view is one pager page. The grid and the empty-state view are looked up inside it, so each
     * page keeps its own.
     */
    private void queryGoods(View view){
        RecyclerView products = view.findViewById(R.id.products);
        View nothing = view.findViewById(R.id.nothing);
        dialog.show();
        TLRPC.SearchItemRequest request = new TLRPC.SearchItemRequest();
        // The -1 "nothing picked yet" value is sent as category 0.
        request.category = currentType == -1 ? 0 : currentType;
        request.page = pageIndex;
        request.per_page = pageSize;
        // The callback arrives off the main thread, so all view work is posted to the UI thread.
        currentRequestId = ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response , error)-> AndroidUtilities.runOnUIThread(()->{
            dialog.dismiss();
            // A reply overtaken by a category switch or a reload only ends its load-more gesture.
            if (request.category != (currentType == -1 ? 0 : currentType) || request.page != pageIndex){
                // For example, a page-2 reply for category 5 that arrives after a switch to
                // category 7 (pageIndex reset to 1) stops here and changes nothing on screen.
                refreshLayout.finishLoadMore(false);
                return;
            }
            if (error == null){
                TLRPC.SearchItemResponse resp = (TLRPC.SearchItemResponse) response;
                // Page 1 ends the pull gesture, later pages end the load-more gesture, matching
                // the gesture that asked.
                if (pageIndex == 1){
                    infos = new ArrayList<>();
                    infos.addAll(resp.item_list);
                    refreshLayout.finishRefresh(true);
                }else {
                    infos.addAll(resp.item_list);
                    refreshLayout.finishLoadMore(true);
                    // An empty later page only shows a toast. pageIndex stays advanced, so the
                    // next load-more asks for the following page.
                    if (resp.item_list.size() == 0){
                        ToastUtil.show(LocaleController.getString("NoMore", R.string.NoMore));
                    }
                }

                if (infos.size() == 0){
                    nothing.setVisibility(View.VISIBLE);
                }else {
                    nothing.setVisibility(View.GONE);
                }
                // setAdapter decides whether to build a new adapter or notify the existing one,
                // based on pageIndex.
                setAdapter(infos , products);
            }else {
                if (currentRequestId != -1){
                    ConnectionsManager.getInstance(currentAccount).cancelRequestsForGuid(currentRequestId);
                    ToastUtil.show("获取商品失败,请下拉刷新重试");
                }
                // For example, if page 3 fails, pageIndex goes back to 2, so the next load-more
                // asks for 3 again.
                if (pageIndex == 1){
                    refreshLayout.finishRefresh(false);
                }else {
                    refreshLayout.finishLoadMore(false);
                    pageIndex--;
                }
                // With nothing listed, the error text goes into the empty-state view. Otherwise a
                // toast is shown and the loaded items stay visible. Error code 900 gets the
                // time-out text.
                if (infos.size() == 0){
                    if (error.code == 900){
                        TextView text = nothing.findViewById(R.id.text_nothing);
                        text.setText(LocaleController.getString("GetGoodsTimeOut", R.string.GetGoodsTimeOut));
                    }else {
                        TextView text = nothing.findViewById(R.id.text_nothing);
                        text.setText(LocaleController.getString("NoProduct", R.string.NoProduct));
                    }
                    nothing.setVisibility(View.VISIBLE);
                }else {
                    if (error.code == 900){
                        ToastUtil.show(LocaleController.getString("GetGoodsTimeOut", R.string.GetGoodsTimeOut));
                    }else {
                        ToastUtil.show(LocaleController.getString("GetGoodsError", R.string.GetGoodsError));}
                }
            }

        }));

    }

    //初始化指示器
    private void initIndicator(){
        // Returns early while the fragment is finishing or has no activity, because the navigator
        // needs one.
        if ( isFinishing() ) return;
        Activity activity = getParentActivity();
        if ( activity == null ) return;

        // The first call, or the first call after saveSelfArgs, builds and binds a new navigator.
        // Later calls only refresh the titles.
        if ( navigator == null || isKilled ) {
            navigator = new CommonNavigator(activity);
            navigator.setAdapter(adapter);
            indicator.setNavigator(navigator);
            ViewPagerHelper.bind(indicator,pager);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    //初始化ViewPager
    private void initViewPager(){
        // Runs after a category load succeeds. The getAdapter check in requestItemTypes keeps it
        // from running twice.
        pager.addOnPageChangeListener(onPageChangeListener);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return itemTypes.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The inflater is created lazily on first use, once an activity is available.
                if (inflater == null && getParentActivity() != null){
                    inflater = LayoutInflater.from(getParentActivity());
                }
                View view  = inflater.inflate(R.layout.page_product_shopp_mall , null);
                view.setTag(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }
    private void setAdapter(List<TLRPC.GoodsInfo> goodsList , RecyclerView products){
        // While finishing, reply data is not bound to views.
        if ( isFinishing() ) return;
        // Later pages keep the adapter built for page 1 and only notify it. A missing adapter
        // falls through and one is built.
        if (pageIndex != 1 && !isKilled){
            if (productAdapter != null){
                productAdapter.notifyDataSetChanged();
                return;
            }
        }

        if (isKilled){
            isKilled=false;
        }
            // Page 1, or the first bind after saveSelfArgs, gets a fresh adapter over goodsList.
            productAdapter = new ProductAdapter(getParentActivity(),goodsList);
            productAdapter.setOnItemClickListener((pos)->{
                // Reads from the list this adapter was built with. The detail screen receives only
                // the item_id.
                TLRPC.GoodsInfo info = goodsList.get(pos);
                Bundle bundle = new Bundle();
                bundle.putInt("id",info.item_id);
                ProductDetailsActivity fragment = new ProductDetailsActivity(bundle);
                // Returning from details reloads page 1 of the current category.
                fragment.setOnBackListener(()->{
                    pageIndex = 1;
                    queryGoods();
                });
                presentFragment(fragment);
            });
            products.setLayoutManager(new GridLayoutManager(getParentActivity() , 2));
            products.setItemAnimator(new DefaultItemAnimator());
            // The same page view can be bound again, and decorations would stack. They are added
            // only while the grid has none.
            if (products.getItemDecorationCount() == 0){
                products.addItemDecoration(new SpaceItemDecoration(2 , AndroidUtilities.dp(10) , true));
            }
            products.setAdapter(productAdapter);

    }

    /**
     * Moves the title highlight to currentIndex with zero scroll offset. navigator must already
     * exist, so this only works after initIndicator.
     */
    private void refresh(){
        navigator.onPageSelected(currentIndex);
        navigator.onPageScrolled(currentIndex, 0.0F, 0);

    }

    private void requestItemTypes(){
        TLRPC.ItemTypeListRequest request = new TLRPC.ItemTypeListRequest();
        // The reply is handled on the UI thread, since it touches the pager and dialogs.
        currentRequestId = ConnectionsManager.getInstance(currentAccount).sendRequest(request , (response , error )-> AndroidUtilities.runOnUIThread(()->{
            if (error == null){
                // A second answer, to a pull made while the first was on its way, finds the pager
                // set up and is dropped.
                if (pager.getAdapter() != null){
                    return;
                }
                TLRPC.ItemTypeListResponse resp = (TLRPC.ItemTypeListResponse) response;
                // A local entry with category 0 goes first, so index 0 lists all goods. For
                // example, 3 server categories give 4 entries, 4 pages and 4 titles.
                TLRPC.ItemType type = new TLRPC.ItemType();
                type.type_id = 0;
                type.category = 0;
                type.type_name = "所有商品";
                itemTypes.add(type);
                itemTypes.addAll(resp.item_types);
                productTypeDialog.setItemTypes(itemTypes);

                // Both calls read itemTypes.size(), so they come after the list is filled.
                initIndicator();
                initViewPager();

                // Starts at the first page and first category, both pointing at the local entry.
                pageIndex = 1;
                currentType = 0;
                currentIndex = 0;
                queryGoods();
            }else {
                // A failed fetch leaves itemTypes empty, so the next pull or queryGoods asks
                // again.
                if (currentRequestId != -1){
                    ConnectionsManager.getInstance(currentAccount).cancelRequestsForGuid(currentRequestId);
                }
                ToastUtil.show("获取商品分类失败,请下拉刷新重试");
            }
        }));
    }

    private void showAd(Activity activity) {
        // The advert appears 3000 ms later, only if ad data is present and no advert dialog is
        // already showing.
        mHandler.postDelayed(() -> {
            if (ApplicationLoader.adResp != null && ApplicationLoader.adResp.ad != null) {
                if (mAdDialog != null && mAdDialog.isShowing()) return;
                mAdDialog = new AdvertDialog(activity, ApplicationLoader.adResp.ad.ad_content,ApplicationLoader.adResp.ad.id);
                mAdDialog.show();
                mAdDialog.setOnJumpListener(new AdvertDialog.OnJumpListener() {
                    @Override
                    public void onJump() {
                        // The user is looked up in the cache only to read the id. The fallback
                        // uses the same id 777000.
                        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(777000);
                        Bundle args = new Bundle();
                        // The chat needs only the id; the account may not be cached yet.
                        args.putInt("user_id", user != null ? user.id : 777000);
                        presentFragment(new ChatActivity(args));
                    }
                });
            }
        }, 3000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume schedules the advert again. onPause removes it if the user leaves within
        // the delay.
        showAd(getParentActivity());

        Activity parentActivity = getParentActivity();
        // Only a host that implements IBottomTabActivity is told to show the tabs and highlight
        // this one.
        if ( parentActivity instanceof IBottomTabActivity ) {
            IBottomTabActivity activity = ((IBottomTabActivity) parentActivity);
            activity.onBottomTabVisibility(true);
            activity.showIndicator(R.id.bt_shopping_mall);
        }
    }

    @Override
    public boolean onFragmentCreate() {
        // These registrations must match the removals in onFragmentDestroy.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.ShoppingMallUpdate);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Drops a pending advert so it cannot appear after the fragment is gone. Open dialogs are
        // then dismissed.
        mHandler.removeCallbacksAndMessages(null);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.ShoppingMallUpdate);
        if (dialog.isShowing()){
            dialog.dismiss();
        }
        if (productTypeDialog.isShowing()){
            productTypeDialog.dismiss();
        }
        if (mAdDialog != null && mAdDialog.isShowing()){
            mAdDialog.dismiss();
        }
    }
    @Override
    public void saveSelfArgs(Bundle args) {
        // Marks that the saved state may be restored into new views, so initIndicator and
        // setAdapter rebuild instead of reusing.
        isKilled = true;
        super.saveSelfArgs(args);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending advert delay. onResume schedules it again.
        if (mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }

    }

    private void queryGoods(){
        // Until the visible page has been instantiated and tagged, there is nowhere to show
        // results, so nothing is sent.
        if (pager.findViewWithTag(pager.getCurrentItem()) == null){
            return;
        }
        // With no categories, fetch them first. Their reply calls queryGoods again with page 1.
        if (itemTypes == null || itemTypes.size() == 0 ){
            requestItemTypes();
        }else {
            queryGoods(pager.findViewWithTag(pager.getCurrentItem()));
        }
    }

    /**
     * Adds up unread_count over non-muted dialogs. For example, unread counts 2, 5 and 4 with the
     * second muted give 6. Nothing is sent when the list is null or empty.
     */
    private void setUnreadCount() {
        int unreadCount = 0;
        ArrayList<TLRPC.TL_dialog> dialogs = getDialogsArray();
        if (dialogs != null && dialogs.size() > 0) {
            for (int a = 0; a < dialogs.size(); a++) {
                TLRPC.TL_dialog dialog = dialogs.get(a);
                if (MessagesController.getInstance(currentAccount).isDialogMuted(dialog.id)) {
                    continue;
                }
                unreadCount += dialog.unread_count;
            }
            Activity parentActivity = getParentActivity();
            if ( parentActivity instanceof IBottomTabActivity ) {
                ((IBottomTabActivity) parentActivity).setUnReadCount(unreadCount);
            }
        }
    }

    private ArrayList<TLRPC.TL_dialog> getDialogsArray() {
        return MessagesController.getInstance(currentAccount).dialogs;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Unread changes update the bottom-tab badge. ShoppingMallUpdate reloads the goods list.
        if (id == NotificationCenter.updateInterfaces) {
            setUnreadCount();
        } else if ( id == NotificationCenter.ShoppingMallUpdate) {
            // Reloads from page 1, so the list is replaced rather than a page appended again.
            pageIndex = 1;
            queryGoods();
        }
    }
}
