/*
 * Walks the digital-id purchase and selection screens. Each test signs in through AppHarness and
 * buys numbers through the Alipay SDK, whose result the test presets to paid. It then picks a
 * number from the offered cards, confirms it and checks both the harness server and the local
 * current user. The screens switch after delayed posts, so helpers advance Robolectric's clock in
 * steps while waiting. activity is assigned by each test's sign-in, every helper reads the
 * fragment stack through it, and tearDown clears the preset pay result after each test.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.AppHarness.server;
import static org.telegram.AppHarness.waitFor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.vellalix.hilamg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.telegram.AppHarness;
import org.telegram.common.model.DigitalIdVo;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.ui.ActionBar.BaseFragment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Another version's digital-id screens; nothing opens the first of each path, so the tests do. */
@RunWith(RobolectricTestRunner.class)
public class DigitalIdsTest {

    private LaunchActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs QrcodeTest's reset of file roots before each test; the share check later passes
        // through HilamgQrcodeActivity.
        QrcodeTest.forgetFileRoots();
    }

    @After
    public void tearDown() {
        PayTask.setTestResult(null);
    }

    private BaseFragment last() {
        // Needs activity, which each test assigns through AppHarness.signIn before any helper
        // runs.
        return activity.getActionBarLayout().getLastFragment();
    }

    /** waitFor, letting delayed posts (the screens wait 500 ms before switching) come due. */
    private static void waitDelayed(BooleanSupplier condition) {
        // Each poll advances the main looper clock by 100 ms before testing the condition, so a
        // condition behind a 500 ms post turns true after about five polls.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** Taps the first card of the list on top, then confirms it on the detail screen; returns its number. */
    private String chooseFirstAndConfirm() {
        // Idling lets the list screen's delayed posts run; the wait then holds until at least one
        // card is laid out before the first is tapped.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        RecyclerView cards = last().getFragmentView().findViewById(R.id.rv_photo);
        waitFor(() -> cards.getChildCount() > 0);
        cards.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals(HilamgDigitalIdDetailActivity.class, last().getClass());
        // The number is read from the detail screen's arguments under digital_id, so it names what
        // is being confirmed.
        String number = ((DigitalIdVo) last().getArguments().getParcelable("digital_id")).prettyNum;
        last().getFragmentView().findViewById(R.id.ivConfirm).performClick();
        // Confirming ends on the chats list, which the callers' stack-size checks build on.
        waitFor(() -> last() instanceof DialogsActivity);
        return number;
    }

    private void open(BaseFragment fragment) {
        // Pushes the fragment, then idles 250 ms so its posted setup runs before anything is read.
        activity.getActionBarLayout().presentFragment(fragment, false);
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
    }

    /** Buys a nice number as a user does, paying with Alipay set to paid by this test's own call; the choices open. */
    private void buyNumber() {
        open(new HilamgBuyDigitalIdActivity());
        View buy = last().getFragmentView();
        // The buy button is used only once it is enabled and visible and the price reads ¥128.00,
        // that is, after the price has loaded.
        waitFor(() -> buy.findViewById(R.id.tv_digest_open).isEnabled() && buy.findViewById(R.id.tv_digest_open).isShown()
                && ((TextView) buy.findViewById(R.id.tv_price)).getText().toString().equals("¥128.00"));
        buy.findViewById(R.id.tv_digest_open).performClick();
        assertEquals(HilamgPaymentActivity.class, last().getClass());
        // The Alipay app is marked installed, and the SDK result is preset to paid with an order
        // number built from System.nanoTime, so repeated purchases differ.
        WalletJobsTest.installApp("com.eg.android.AlipayGphone");
        PayTask.setTestResult(WalletJobsTest.alipayPaid("N" + System.nanoTime()));
        // Taps the visible text matching the localized Alipay label and then Payment, idling after
        // each so the choice applies before the next tap.
        for (String label : new String[]{LocaleController.getString("Alipay", R.string.Alipay), LocaleController.getString("Payment", R.string.Payment)}) {
            AppHarness.find(last().getFragmentView(), TextView.class).stream().filter(t -> t.isShown() && label.contentEquals(t.getText())).findFirst().get().performClick();
            ShadowLooper.idleMainLooper();
        }
        // The paid order leaves five numbers; back on the buy screen they are offered.
        waitDelayed(() -> last() instanceof HilamgDigitalIdsActivity);
    }

    /**
     * Detail-screen arguments: a DigitalIdVo carrying only the number, plus the type int.
     */
    private static Bundle args(String number, int type) {
        Bundle args = new Bundle();
        DigitalIdVo vo = new DigitalIdVo();
        vo.prettyNum = number;
        args.putParcelable("digital_id", vo);
        args.putInt("type", type);
        return args;
    }

    @Test
    public void buyShowsPriceOpensPaymentThenChoosesAndClaimsANumber() throws Exception {
        activity = AppHarness.signIn();
        int me = AppHarness.userId();
        buyNumber();
        RecyclerView cards = last().getFragmentView().findViewById(R.id.rv_photo);
        // The paid order fills the adapter with five numbers, and the notice begins with a fixed
        // phrase.
        waitFor(() -> cards.getAdapter().getItemCount() == 5 && cards.getChildCount() > 0);
        assertTrue(((TextView) last().getFragmentView().findViewById(R.id.tv_notice)).getText().toString().startsWith("Choose one of "));

        String number = chooseFirstAndConfirm();
        assertEquals(LocaleController.getString("ConfirmNumSuccess", R.string.ConfirmNumSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(number, server.digitalId(me));
        // The confirmed number is stored both on the server and on the local current user, and it
        // is five characters long.
        assertEquals(number, UserObject.getDigitalId(UserConfig.getInstance(0).getCurrentUser()));
        assertEquals(5, number.length());
    }

    @Test
    public void ownIdListsOtherIdsSetsTheDisplayedOneAndShares() throws Exception {
        activity = AppHarness.signIn();
        int me = AppHarness.userId();
        buyNumber();
        String first = chooseFirstAndConfirm();
        // After confirming, only the chats list remains on the stack.
        assertEquals(1, activity.getActionBarLayout().fragmentsStack.size());

        // With one id there is no other to list.
        open(new HilamgDigitalIdDetailActivity(args(first, 0)));
        // fl_setting asks for other ids; with a single id a toast reports that there are none and
        // the detail screen stays, so it is closed here.
        last().getFragmentView().findViewById(R.id.fl_setting).performClick();
        waitFor(() -> LocaleController.getString("NoMoreDigitalId", R.string.NoMoreDigitalId).equals(ShadowToast.getTextOfLatestToast()));
        activity.getActionBarLayout().closeLastFragment();

        buyNumber();
        String second = chooseFirstAndConfirm();
        assertEquals(second, server.digitalId(me));

        // The second id is now current. From its detail screen, fl_setting opens the list, whose
        // first card is the first id, and confirming it switches back.
        open(new HilamgDigitalIdDetailActivity(args(second, 0)));
        last().getFragmentView().findViewById(R.id.fl_setting).performClick();
        waitFor(() -> last() instanceof HilamgDigitalIdsActivity);
        assertEquals(first, chooseFirstAndConfirm());
        assertEquals(first, server.digitalId(me));

        open(new HilamgDigitalIdDetailActivity(args(first, 0)));
        // Share pushes the QR screen above the chats list, making a stack of 2. After a delay that
        // screen starts a chooser wrapping an ACTION_SEND intent.
        last().getFragmentView().findViewById(R.id.tv_share).performClick();
        assertEquals(HilamgQrcodeActivity.class, last().getClass());
        assertEquals(2, activity.getActionBarLayout().fragmentsStack.size());
        waitDelayed(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
