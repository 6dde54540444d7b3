/*
 * Drives the shopping mall screens end to end under Robolectric, against the server that
 * AppHarness starts before each test. Each test seeds accounts, goods, ads, deliveries or files on
 * AppHarness.server and signs in as a new user through signInNew. It then clicks through
 * ShoppingMallActivity, PostActivity, ProductDetailsActivity and related screens with helpers
 * inherited from ScreenSteps. It polls with waitFor because answers arrive asynchronously.
 * products and count read the list of the pager's current page, while dialogView and pickType find
 * dialogs among those Robolectric recorded.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.AppHarness.server;
import static org.telegram.AppHarness.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.vellalix.hilamg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.AppHarness;
import org.telegram.advert.AdvertHelper;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Adapters.MySoldAdapter;
import org.telegram.ui.Components.dialog.AdvertDialog;
import org.telegram.ui.Components.dialog.ProductTypeDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import stub.server.StandInServer;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

@RunWith(RobolectricTestRunner.class)
public class MallTest extends ScreenSteps {

    /**
     * User id of the account that signInNew last created; posted goods are looked up on the server
     * under it.
     */
    private int me;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
    }

    private void signInNew(String nick) throws Exception {
        // account fills login[0] with the login to sign in with and returns the new user's id.
        String[] login = new String[1];
        me = account(nick, login);
        signIn(login[0]);
    }

    private ShoppingMallActivity openMall() {
        // The mall button must be visible before the click, so a missing tab fails here rather
        // than on a later cast.
        assertTrue(activity.findViewById(R.id.bt_shopping_mall).isShown());
        click(activity.findViewById(R.id.bt_shopping_mall));
        return (ShoppingMallActivity) last();
    }

    /** The goods list of the mall's current category page. */
    private RecyclerView products() {
        ViewPager pager = (ViewPager) view(R.id.pager);
        // Pages are found by a tag equal to their position as an Integer, since findViewWithTag
        // compares with equals; a page not yet created gives null.
        View page = pager.findViewWithTag(pager.getCurrentItem());
        return page == null ? null : page.findViewById(R.id.products);
    }

    private int count() {
        RecyclerView list = products();
        // -1 means no list or no adapter yet, kept apart from 0 for a loaded but empty page;
        // waitFor(count() >= 0) therefore waits just for the adapter.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static View dialogView(Class<? extends Dialog> type) {
        // Scans every dialog Robolectric has seen, not only the latest, since another dialog may
        // have opened after the wanted one; it throws if none of the type is still showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog.getWindow().getDecorView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }

    /** Picks a category in the categories dialog once it shows it. */
    private static void pickType(String name) {
        // The categories arrive asynchronously, so the wait holds until the latest dialog is a
        // showing ProductTypeDialog that lists the name, and only then clicks it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProductTypeDialog && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(name));
        AppHarness.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name);
    }

    @Test
    public void mallListsGoodsByTypePagedAndOpensDetails() throws Exception {
        String[] login = new String[1];
        int seller = account("Sam", login);
        // Thirteen books in category 3, priced 1 to 13, plus one coat in category 2: one book more
        // than the 12 that a page holds here, so the books need paging.
        for (int i = 1; i <= 13; i++) {
            server.addGoods(seller, 3, "Book " + i, i);
        }
        server.addGoods(seller, 2, "Wool coat", 50);
        signInNew("Meg");
        openMall();
        // The first page, across categories, shows 12 items with the coat among them.
        waitFor(() -> count() == 12 && texts(products()).contains("Wool coat"));

        AppHarness.clickText(view(R.id.indicator_container), "Books");
        // The Books tab is pager item 3; its first page holds 12 books including Book 13, and Book
        // 1 only comes with the load-more below.
        waitFor(() -> ((ViewPager) view(R.id.pager)).getCurrentItem() == 3 && count() == 12 && texts(products()).contains("Book 13"));
        ((SmartRefreshLayout) view(R.id.refreshLayout)).autoLoadMore();
        waitFor(() -> count() == 13);
        // RecyclerView only creates rows near the visible area, so the list is scrolled to the
        // 13th row before its text is read.
        products().scrollToPosition(12);
        ShadowLooper.idleMainLooper();
        assertTrue(texts(products()).contains("Book 1"));
        ((SmartRefreshLayout) view(R.id.refreshLayout)).autoLoadMore();
        // With all 13 books shown, another load-more brings nothing: the NoMore toast appears and
        // the count stays 13.
        waitToast(LocaleController.getString("NoMore", R.string.NoMore));
        assertEquals(13, count());

        // The type button opens the categories dialog, and choosing Clothes narrows the list to
        // the single coat.
        click(R.id.type);
        pickType("Clothes");
        waitFor(() -> count() == 1 && texts(products()).contains("Wool coat"));
        row(products(), "Wool coat").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(last() instanceof ProductDetailsActivity);
        waitFor(() -> texts().containsAll(List.of("Wool coat", "50 CNY", "Sam")));
        AppHarness.clickText(last().getFragmentView(), LocaleController.getString("ContactSeller", R.string.ContactSeller));
        // Contact Seller opens a screen whose user_id argument is the seller's id.
        assertEquals(seller, last().getArguments().getInt("user_id"));
    }

    @Test
    public void mallPagesKeepTheirGoodsThroughRepeatedAnswersFailuresSwitchesAndUpdates() throws Exception {
        // A server of its own, so that the goods of the other cases change no count here.
        StandInServer shared = server;
        AppHarness.server = StandInServer.start();
        try {
            String[] login = new String[1];
            int seller = account("Sam", login);
            for (int i = 1; i <= 13; i++) {
                server.addGoods(seller, 3, "Book " + i, i);
            }
            server.addGoods(seller, 2, "Wool coat", 50);
            signInNew("Liz");
            // A pull while the categories are on their way asks for them again; each is listed once.
            assertTrue(activity.findViewById(R.id.bt_shopping_mall).isShown());
            activity.findViewById(R.id.bt_shopping_mall).performClick();
            SmartRefreshLayout refresh = (SmartRefreshLayout) view(R.id.refreshLayout);
            // autoRefresh returns true when the pull starts, and here it starts right after the
            // click, before the first answers are in.
            assertTrue(refresh.autoRefresh());
            waitFor(() -> count() == 12);
            // The pause gives a second, late answer time to arrive, so a doubled list or tab would
            // show in the checks that follow.
            Thread.sleep(500);
            waitFor(() -> count() == 12);
            assertEquals(1, texts(view(R.id.indicator_container)).stream().filter("Books"::equals).count());

            ViewPager pager = (ViewPager) view(R.id.pager);
            AppHarness.clickText(view(R.id.indicator_container), "Books");
            waitFor(() -> pager.getCurrentItem() == 3 && count() == 12 && texts(products()).contains("Book 13"));
            // A failed load-more ends its gesture, and the next one asks for the same page.
            serverDown();
            assertTrue(refresh.autoLoadMore());
            waitToast(LocaleController.getString("GetGoodsError", R.string.GetGoodsError));
            AppHarness.startServer();
            assertTrue(refresh.autoLoadMore());
            waitFor(() -> count() == 13);
            // An update reloads page 1 rather than appending the last page again.
            ((ShoppingMallActivity) last()).didReceivedNotification(NotificationCenter.ShoppingMallUpdate, 0);
            waitFor(() -> count() == 12);

            // A load-more answered after the user picked another category only ends its gesture,
            // and the page left keeps its own goods.
            assertTrue(refresh.autoLoadMore());
            AppHarness.clickText(view(R.id.indicator_container), "Clothes");
            waitFor(() -> count() == 1 && texts(products()).contains("Wool coat"));
            // autoLoadMore returns false while an earlier gesture is still running, so it is
            // retried until the one started on Books has ended.
            waitFor(refresh::autoLoadMore);
            waitToast(LocaleController.getString("NoMore", R.string.NoMore));
            assertEquals(1, count());
            // Books, the page tagged 3, still has its 12 goods: the late answer was appended to no
            // list.
            assertEquals(12, ((RecyclerView) pager.findViewWithTag(3).findViewById(R.id.products)).getAdapter().getItemCount());
        } finally {
            // This test's server is stopped and the shared one is put back in AppHarness before
            // startServer, so the following tests use the shared server.
            server.stop();
            AppHarness.server = shared;
            AppHarness.startServer();
        }
    }

    @Test
    public void postGoodsChecksFieldsUploadsPhotoAndShowsInMall() throws Exception {
        signInNew("Pat");
        openMall();
        // Waits only for the first page's adapter to exist, whatever it holds.
        waitFor(() -> count() >= 0);
        // menu(10) opens PostActivity and menu(1) submits. Each submit with a field missing shows
        // that field's hint toast, in the order description, price, category, and posts nothing.
        menu(10);
        assertTrue(last() instanceof PostActivity);
        menu(1);
        waitToast(LocaleController.getString("GoodsDescHint", R.string.GoodsDescHint));
        List<EditText> fields = AppHarness.find(last().getFragmentView(), EditText.class);
        fields.get(0).setText("Brass lamp");
        menu(1);
        waitToast(LocaleController.getString("GoodsPriceHint", R.string.GoodsPriceHint));
        fields.get(1).setText("30");
        menu(1);
        waitToast(LocaleController.getString("Categories", R.string.Categories));
        // Three refused submits left the server without goods for this user.
        assertTrue(server.goodsOf(me).isEmpty());

        AppHarness.clickText(last().getFragmentView(), LocaleController.getString("Categories", R.string.Categories));
        pickType("Home");
        File image = new File(ApplicationLoader.applicationContext.getCacheDir(), "lamp.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 30 × 30 PNG in the cache directory is the photo the picker returns.
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(last().getFragmentView().findViewById(R.id.ivPhoto));
        // Tapping the photo slot starts an activity for result, and answering it with the file's
        // URI hands the image to the screen.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        menu(1);
        // A complete submit uploads the photo, posts the goods and returns to the mall.
        waitFor(() -> last() instanceof ShoppingMallActivity);

        TLRPC.GoodsInfo goods = server.goodsOf(me).get(0);
        assertEquals("Brass lamp", goods.desc);
        assertEquals(30, goods.money);
        String photo = goods.photos.get(0);
        // The stored photo URL starts with the server's download address, and the rest of it names
        // a file the server holds.
        assertNotNull(server.file(photo.substring(server.downloadUrl().length())));
        waitFor(() -> texts(products()).contains("Brass lamp"));
    }

    @Test
    public void advertFromServerPopsUpInMallAndJumpsToServiceChat() throws Exception {
        long adId = server.addAd("Spring sale");
        try {
            signInNew("Ada");
            // The chats tab's dialogs answer makes the service account known; the ad comes with sign-in.
            waitFor(() -> MessagesController.getInstance(0).getUser(777000) != null
                    && ApplicationLoader.adResp != null && ApplicationLoader.adResp.ad != null && ApplicationLoader.adResp.ad.id == adId);
            openMall();
            // Advances the main looper three seconds so the delayed popup has time to show.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            View popup = dialogView(AdvertDialog.class);
            String jump = LocaleController.getString("AdvertJump", R.string.AdvertJump);
            assertTrue(texts(popup).containsAll(List.of("Spring sale", jump)));
            AppHarness.clickText(popup, jump);
            assertTrue(last() instanceof ChatActivity);
            assertEquals(777000, last().getArguments().getInt("user_id"));
            // Back in the mall, the ad shows again; with the service account not cached, as after a
            // new login, the jump still opens its chat.
            back();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            popup = dialogView(AdvertDialog.class);
            // Clearing MessagesController's caches forgets user 777000, so the second jump must
            // open the chat without the cached user.
            MessagesController.getInstance(0).cleanup();
            AppHarness.clickText(popup, jump);
            assertTrue(last() instanceof ChatActivity);
            assertEquals(777000, last().getArguments().getInt("user_id"));
        } finally {
            // Removing the ad in finally keeps it from reaching any later sign-in, including the
            // one just below.
            server.removeAd(adId);
        }
        // With no ad on the server, a new sign-in gets none and the mall shows no popup.
        signInNew("Bea");
        waitFor(() -> ApplicationLoader.adResp != null && ApplicationLoader.adResp.ad == null);
        openMall();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Any AdvertDialog still showing fails the test.
            assertFalse(dialog instanceof AdvertDialog && dialog.isShowing());
        }
    }

    /**
     * Builds an order with the given description, the price on both the order and its item, seller
     * Sam, buyer 777000 and the given trade state; only the fields set here are filled.
     */
    private static TLRPC.OrderInfo order(String desc, long money, int tradeState) {
        TLRPC.OrderInfo order = new TLRPC.OrderInfo();
        order.item_info = new TLRPC.GoodsInfo();
        order.item_info.desc = desc;
        order.item_info.money = order.money = money;
        order.seller = new TLRPC.UserInfo();
        order.seller.user_name = "Sam";
        order.seller.user_photo = new TLRPC.UserProfilePhoto();
        order.buyer = new TLRPC.UserInfo();
        order.buyer.user_id = 777000;
        order.trade_state = tradeState;
        return order;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void soldOrdersButtonsCallListenersAndLogisticsShowTracking() throws Exception {
        // Tracking for id SF1001 with two steps, each a status and a time; the second order below
        // carries this id.
        server.addDelivery("SF1001", "SF Express", "Shipped", "2024-05-01 10:00", "Delivered", "2024-05-02 09:30");
        signInNew("Sid");
        List<TLRPC.OrderInfo> orders = List.of(order("Desk lamp", 120, 3), order("Chair", 80, 5), order("Vase", 10, 2));
        orders.get(1).rec_deliver_id = "SF1001";
        List<String> calls = new ArrayList<>();
        // The adapter is tested without its screen. The listener records each call as text, except
        // onViewLogistics, which presents the logistics screen for the order at that position.
        MySoldAdapter adapter = new MySoldAdapter(activity, orders);
        adapter.setOnClickListener(new MySoldAdapter.OnClickListener() {
            public void onContact(int position) { calls.add("contact " + position); }
            public void onCancel(int position) { calls.add("cancel " + position); }
            public void onToDeliver(int position) { calls.add("deliver " + position); }
            public void onViewLogistics(int position) { present(new LogisticsDetailsActivity(orders.get(position), false)); }
            public void onDelete(int position) { calls.add("delete " + position); }
            public void onRefundDetail(int position) { calls.add("refund " + position); }
            public void onOrderDetail(int position) { calls.add("detail " + position); }
        });
        List<View> rows = new ArrayList<>();
        // A raw reference lets createViewHolder and bindViewHolder take the adapter's holder type
        // without naming it.
        @SuppressWarnings("rawtypes") RecyclerView.Adapter list = adapter;
        for (int i = 0; i < orders.size(); i++) {
            // Each order gets its own holder, inflated into a throwaway FrameLayout parent with
            // view type 0 and bound by position.
            RecyclerView.ViewHolder holder = list.createViewHolder(new FrameLayout(activity), 0);
            list.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        // Trade state 3 shows WaitPay and the price as "120 CNY"; its first button calls onContact
        // and its third onCancel, both with position 0.
        assertEquals(LocaleController.getString("WaitPay", R.string.WaitPay), ((TextView) rows.get(0).findViewById(R.id.state)).getText().toString());
        assertEquals("120 CNY", ((TextView) rows.get(0).findViewById(R.id.price)).getText().toString());
        rows.get(0).findViewById(R.id.btn_1).performClick();
        rows.get(0).findViewById(R.id.btn_3).performClick();
        assertEquals(List.of("contact 0", "cancel 0"), calls);
        // The same row bound again to an order in no known state keeps none of the old buttons.
        RecyclerView.ViewHolder recycled = list.createViewHolder(new FrameLayout(activity), 0);
        list.bindViewHolder(recycled, 0);
        // The first bind showed state 3's buttons, so all three being gone after this bind means
        // binding hides any button the new state does not use.
        list.bindViewHolder(recycled, 2);
        for (int id : new int[]{R.id.btn_1, R.id.btn_2, R.id.btn_3}) {
            assertEquals(View.GONE, recycled.itemView.findViewById(id).getVisibility());
        }

        // In the second row, trade state 5 labels the third button View Logistics, and clicking it
        // opens the tracking screen for that order's delivery id.
        TextView viewLogistics = rows.get(1).findViewById(R.id.btn_3);
        assertEquals(LocaleController.getString("ViewLogistics", R.string.ViewLogistics), viewLogistics.getText().toString());
        viewLogistics.performClick();
        assertTrue(last() instanceof LogisticsDetailsActivity);
        waitFor(() -> texts().containsAll(List.of("SF Express", "SF1001", "Shipped", "Delivered")));
        assertTrue(texts().containsAll(List.of("Chair", "80 CNY")));
        // iv_back closes the tracking screen before the refund view is presented.
        click(R.id.iv_back);
        // A refund view of an order with no return delivery says there is none.
        present(new LogisticsDetailsActivity(orders.get(1), true));
        assertEquals(View.VISIBLE, view(R.id.tv_empty).getVisibility());
        assertEquals(View.GONE, view(R.id.recyclerView).getVisibility());
    }

    @Test
    public void findOpensMallPageOfTheSetting() throws Exception {
        // An HTML page on the server, whose URL is saved as shopping_mall_url in the global
        // settings, is what the Find screen's link must load.
        server.putFile("mall.html", "<html><title>Mall</title></html>".getBytes());
        String url = server.downloadUrl() + "/mall.html";
        MessagesController.getGlobalMainSettings().edit().putString("shopping_mall_url", url).commit();
        try {
            signInNew("Fay");
            present(new FindActivity());
            // FindActivity marks the mall tab button as selected.
            assertTrue(activity.findViewById(R.id.bt_shopping_mall).isSelected());
            click(R.id.tvCai);
            assertTrue(last() instanceof H5Activity);
            // The H5Activity's fragment view is the WebView, and its last loaded URL must be the
            // one from the setting.
            assertEquals(url, shadowOf((WebView) last().getFragmentView()).getLastLoadedUrl());
        } finally {
            // Removing the setting in finally keeps it from reaching later tests.
            MessagesController.getGlobalMainSettings().edit().remove("shopping_mall_url").commit();
        }
    }

    @Test
    public void splashAdNeedsTheAdSdkAndShownAdsCountPerDay() throws Exception {
        signInNew("Ann");
        // Drains every activity start recorded so far, so the null below concerns only
        // showSplashAd.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops what sign-in started
        }
        AdvertHelper.showSplashAd(activity);
        // showSplashAd starts no activity here.
        assertNull(shadowOf(activity).getNextStartedActivity());

        SharedPreferences prefs = activity.getSharedPreferences("advert", Context.MODE_PRIVATE);
        // A count stored under a past day's key, in the same yyyyMMdd form used for today's.
        prefs.edit().putInt("20000101", 3).commit();
        AdvertHelper.showSplashAdSuccess();
        AdvertHelper.showSplashAdSuccess();
        // Two successes leave only today's key, with count 2: the past day's entry is dropped and
        // the count starts afresh.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE).format(new Date());
        assertEquals(Set.of(today), prefs.getAll().keySet());
        assertEquals(2, prefs.getInt(today, 0));
        assertFalse(prefs.contains("20000101"));
    }
}
