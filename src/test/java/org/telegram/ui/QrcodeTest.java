/*
 * Robolectric tests, run with native graphics so that bitmaps hold real pixels, for the QR share
 * card and for the two handlers that route scanned links. The class keeps its own activity field
 * and small helpers instead of ScreenSteps. scan finds the card's 800-pixel bitmap and decodes it
 * with ZXing. bindInviteCode enters a code through the dialog behind the first action-bar item.
 * waitToast polls until the latest toast matches. setUp clears FileProvider's static root cache
 * before each test so that shared content URIs resolve against that test's files directory.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.AppHarness.clickText;
import static org.telegram.AppHarness.find;
import static org.telegram.AppHarness.server;
import static org.telegram.AppHarness.waitFor;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.vellalix.hilamg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.AppHarness;
import org.telegram.common.QrcodeHandler;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.profile.NewProfileActivity;
import org.telegram.ui.group.GroupInfoActivity;
import org.telegram.util.IntentHandler;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The share card (another version's screen; its test opens it) and the two readers of scanned links. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrcodeTest {

    /**
     * Assigned in each test from AppHarness.signIn; last and the screen steps read it.
     */
    private LaunchActivity activity;

    /** FileProvider keeps the roots of the first test's files directory for the whole JVM; each test has its own. */
    static void forgetFileRoots() throws ReflectiveOperationException {
        // sCache is FileProvider's private static map of authorities to path strategies; clearing
        // it makes the next lookup build its roots from the current context.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        // Must run before anything in the test shares a file.
        forgetFileRoots();
    }

    private BaseFragment last() {
        return activity.getActionBarLayout().getLastFragment();
    }

    private static String text(int id, String key) {
        // Looks up the app's localized string for the resource, so the test compares toasts
        // against the same text the app shows.
        return LocaleController.getString(key, id);
    }

    /** The link in the QR code that the card shows. */
    private static String scan(View root) throws Exception {
        for (ImageView view : find(root, ImageView.class)) {
            // Only the card's code image has a bitmap exactly 800 pixels wide; if there is none,
            // the method returns null.
            if (view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 800) {
                Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                // 800 × 800 = 640,000 ARGB ints, the form RGBLuminanceSource takes.
                int[] pixels = new int[800 * 800];
                bitmap.getPixels(pixels, 0, 800, 0, 0, 800, 800);
                // The card's code has no quiet zone, so it is read as a pure code rather than searched for.
                return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(800, 800, pixels))),
                        java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
            }
        }
        return null;
    }

    private void bindInviteCode(String code) {
        // The first menu item opens the invite-code dialog; the code goes into its first EditText,
        // and OK submits it.
        find(last().getActionBar(), ActionBarMenuItem.class).get(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(code);
        clickText(dialog.getWindow().getDecorView(), "OK");
    }

    private void waitToast(String text) {
        // Matches the whole toast text and waits until the latest toast equals it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cardShowsLinkBindsInviteCodeSharesAndSaves() throws Exception {
        String inviter = AppHarness.newAccount("secret123");
        activity = AppHarness.signIn();
        int me = AppHarness.userId();
        activity.getActionBarLayout().presentFragment(new HilamgQrcodeActivity(), false);
        View root = last().getFragmentView();
        String link = scan(root);
        // The link has to start with the user share prefix and end with an empty chat_id and the
        // signed-in user's id; it is passed as the assertion message so a mismatch shows it.
        assertTrue(link, link.startsWith("http://share.example?type=user&username=") && link.endsWith("&chat_id=&user_id=" + me));

        // Kept so the test can later check that the button hides once an inviter is bound.
        ActionBarMenuItem addCode = find(last().getActionBar(), ActionBarMenuItem.class).get(0);
        // Three attempts in turn: the user's own username is refused, a name made unique with
        // nanoTime matches no account, and the real inviter's login is accepted.
        bindInviteCode(server.user(me).username);
        waitToast(text(R.string.InviteCodeCannotBeMine, "InviteCodeCannotBeMine"));
        bindInviteCode("nobody" + System.nanoTime());
        waitToast(text(R.string.InvalidHilamgId, "InvalidHilamgId"));
        bindInviteCode(inviter);
        waitToast(text(R.string.BindInviteCodeSuccess, "BindInviteCodeSuccess"));
        waitFor(() -> addCode.getVisibility() == View.INVISIBLE);
        // The server has recorded the inviter's id against the signed-in user.
        assertEquals(server.userIdOf(inviter), server.inviterOf(me));

        clickText(root, text(R.string.Share, "Share"));
        // Share starts a chooser, and the ACTION_SEND intent is wrapped inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The attached stream is a content URI under the app's FileProvider authority, which
        // resolves only after forgetFileRoots.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://com.vellalix.hilamg.provider/"));

        // Saving needs the storage permission: first it is asked for, then the card is saved.
        clickText(root, text(R.string.Save, "Save"));
        // The first Save opens a dialog whose text asks for the storage permission.
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.TextView.class).stream()
                .anyMatch(t -> t.getText().toString().equals(text(R.string.PermissionStorage, "PermissionStorage"))));
        ShadowDialog.getLatestDialog().dismiss();
        // Granting the permission on the shadow application lets the second Save go through.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickText(root, text(R.string.Save, "Save"));
        // The toast is read without waiting, since the save reports success before the click
        // returns.
        assertEquals(text(R.string.SaveSuccess, "SaveSuccess"), ShadowToast.getTextOfLatestToast());
        // A media store that makes no row: the save says it failed.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        clickText(root, text(R.string.Save, "Save"));
        assertEquals(text(R.string.UnknownError, "UnknownError"), ShadowToast.getTextOfLatestToast());

        // Opened again, the card knows the inviter is bound.
        activity.getActionBarLayout().closeLastFragment();
        // A new card instance hides the button once it learns the binding from the server, so the
        // state does not come from the closed screen.
        activity.getActionBarLayout().presentFragment(new HilamgQrcodeActivity(), false);
        ActionBarMenuItem again = find(last().getActionBar(), ActionBarMenuItem.class).get(0);
        waitFor(() -> again.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void qrcodeHandlerOpensTheUserOfAShareLink() throws Exception {
        String otherLogin = AppHarness.newAccount("secret123");
        int other = server.userIdOf(otherLogin);
        activity = AppHarness.signIn();
        BaseFragment chats = last();
        // A link that is not a share link gives the InvalidLink toast.
        QrcodeHandler.handle(chats, "mailto:someone@mail.test");
        waitToast(text(R.string.InvalidLink, "InvalidLink"));
        // A link with the user's own id opens nothing, so the chats screen stays on top.
        QrcodeHandler.handle(chats, "http://share.example?type=user&username=me&chat_id=&user_id=" + AppHarness.userId());
        assertSame(chats, last());

        // Another user's id opens that user's profile with user_id in its arguments, and the user
        // is cached by then.
        QrcodeHandler.handle(chats, "http://share.example?type=user&username=x&chat_id=&user_id=" + other);
        waitFor(() -> last() instanceof NewProfileActivity);
        assertEquals(other, last().getArguments().getInt("user_id"));
        assertEquals(other, MessagesController.getInstance(0).getUser(other).id);
    }

    @Test
    public void intentHandlerRoutesScannedCodes() throws Exception {
        String myLogin = AppHarness.newAccount("secret123"), friendLogin = AppHarness.newAccount("secret123"), strangerLogin = AppHarness.newAccount("secret123");
        int friend = server.userIdOf(friendLogin), stranger = server.userIdOf(strangerLogin);
        // Hikers includes the signed-in account and the friend; Climbers does not include the
        // signed-in account.
        int hikers = server.createGroup("Hikers", server.userIdOf(myLogin), friend), climbers = server.createGroup("Climbers", friend, stranger);
        activity = AppHarness.signIn(myLogin, "secret123");
        // The contact is made after sign-in, so contacts are reloaded and the test waits until the
        // friend is cached.
        server.makeContacts(AppHarness.userId(), friend);
        ContactsController.getInstance(0).loadContacts();
        waitFor(() -> MessagesController.getInstance(0).getUser(friend) != null);
        BaseFragment chats = last();

        // A URL with no query parameters parses to null.
        assertNull(IntentHandler.parse("https://app.example"));
        // A bare query string also parses, and the malformed "==" pair does not stop qrcode_type
        // from being read.
        assertEquals("1", IntentHandler.parse("qrcode_type=1&==").getString("qrcode_type"));
        Bundle args = IntentHandler.parse("hilamg://scan?qrcode_type=1&owner_id=" + friend);
        assertEquals(String.valueOf(friend), args.getString("owner_id"));
        // Type 1 with a contact's owner_id opens a chat with that user.
        IntentHandler.handleQrcodeArgs(chats, args);
        assertEquals(ChatActivity.class, last().getClass());
        assertEquals(friend, last().getArguments().getInt("user_id"));

        // Type 1 with someone who is not a contact opens the add-friend screen instead.
        IntentHandler.handleQrcodeArgs(chats, IntentHandler.parse("qrcode_type=1&owner_id=" + stranger));
        assertEquals(AddFriendProfileActivity.class, last().getClass());
        // a group of the user's opens its chat; another group shows its info, asked from the server
        waitFor(() -> MessagesController.getInstance(0).getChat(hikers) != null);
        // The user's own group opens its chat, titled with the group's name.
        IntentHandler.handleQrcodeArgs(chats, IntentHandler.parse("http://app.example?qrcode_type=2&chat_id=" + hikers));
        assertEquals(ChatActivity.class, last().getClass());
        assertEquals("Hikers", last().getActionBar().getTitleTextView().getText().toString());
        // A group the user is not in opens GroupInfoActivity, which fills its name and member
        // count from the server, so the test waits for both.
        IntentHandler.handleQrcodeArgs(chats, IntentHandler.parse("http://app.example?qrcode_type=2&chat_id=" + climbers));
        assertEquals(GroupInfoActivity.class, last().getClass());
        View info = last().getFragmentView();
        waitFor(() -> find(info, TextView.class).stream().map(t -> t.getText().toString()).collect(Collectors.toList())
                .containsAll(List.of("Climbers", "2 members")));
        // Type 3 is not routed and gives the NotFoundQrcode toast.
        IntentHandler.handleQrcodeArgs(chats, IntentHandler.parse("qrcode_type=3"));
        waitFor(() -> text(R.string.NotFoundQrcode, "NotFoundQrcode").equals(ShadowToast.getTextOfLatestToast()));
    }
}
