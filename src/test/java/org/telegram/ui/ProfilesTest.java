/*
 * Robolectric tests that create accounts on AppHarness's in-process server, sign in through the
 * ScreenSteps helpers, and drive a contact's profile and the screens it opens, checking both the
 * views and what the server stored. Most tests begin with openAnnsProfile, which fills the shared
 * annId and annLogin fields that later assertions and nameOfAnn read, so it has to run first in
 * those tests. setUp starts a fresh server before every test. Some tests call serverDown partway
 * through so that requests fail, and then start the server again.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.telegram.AppHarness.server;
import static org.telegram.AppHarness.waitFor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.vellalix.hilamg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.AppHarness;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import androidx.recyclerview.widget.RecyclerView;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.ui.Components.dialog.SessionSecretDialog;
import org.telegram.ui.profile.EditNickNameActivity;
import org.telegram.ui.profile.NewProfileActivity;
import org.telegram.ui.profile.ProfileEditActivity;
import org.telegram.util.TgConstantUtils;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CompletableFuture;

/** A contact's profile and the screens it opens; remark and tags; the own name; the one-value editor. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest extends ScreenSteps {

    /**
     * Set by openAnnsProfile; tests that never call it leave it at zero.
     */
    private int annId;
    private String annLogin;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so no test sees accounts or messages left by another.
        AppHarness.startServer();
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40x30 bitmap compressed as PNG is enough for the server to store as a profile
        // photo or a sent photo; each call returns a new array.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Meg signs in with Ann as a contact who has a photo, sent a photo and a text, and posted goods; Ann's profile is opened from the contacts. */
    private void openAnnsProfile() throws Exception {
        // The one-element arrays are out-parameters: account writes the new login into slot 0 and
        // returns the user id.
        String[] ann = new String[1], meg = new String[1];
        annId = account("Ann", ann);
        annLogin = ann[0];
        int megId = account("Meg", meg);
        server.makeContacts(annId, megId);
        server.setProfilePhoto(annId, png());
        server.sendPhoto(annId, megId, png());
        server.sendMessage(annId, megId, "Hello Meg");
        server.addGoods(annId, 1, "Old bike", 1200);
        signInSeeing(meg[0], annId);
        // Waits until the client has loaded the dialog with Ann before the contacts row is tapped.
        waitFor(() -> MessagesController.getInstance(0).dialogs_dict.get(annId) != null);
        click(contactsRow("Ann"));
        assertTrue(last() instanceof NewProfileActivity);
        assertEquals("Ann", text(R.id.tv_name));
    }

    @Test
    public void contactProfileShowsTheContactAndItsRows() throws Exception {
        openAnnsProfile();
        // The expected texts are built from annLogin: the login follows a fixed prefix, and the
        // email is the login at mail.test.
        assertEquals("Hilamg号：" + annLogin, text(R.id.tv_user_name));
        assertEquals("last seen recently", text(R.id.tv_state));
        assertEquals("No signature yet", text(R.id.tv_signature));
        assertEquals(annLogin + "@mail.test", text(R.id.tv_email_name));
        // Ann is already a contact, so the add-contact button and the reporting row are hidden
        // while the grouping row is shown.
        assertEquals(View.GONE, view(R.id.tv_add_contact).getVisibility());
        assertEquals(View.GONE, view(R.id.civ_complaint_reporting).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rl_grouping).getVisibility());

        // The session-secret row opens its dialog, which is dismissed before the next tap.
        click(R.id.civ_session_secret);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SessionSecretDialog);
        ShadowDialog.getLatestDialog().dismiss();

        click(R.id.civ_read_then_destroy);
        // Tapping the row stores index 0 straight away, and tv_time shows it as 5.
        assertEquals(0, TgConstantUtils.getDestroyTimeIndex(annId));
        assertEquals("5", text(R.id.tv_time));
        View seekBar = view(R.id.seekBar);
        // A down and an up at x = width − 1 on the bar's vertical centre move the seek bar to its
        // last step, which is stored as index 6 and shown as 300.
        float y = seekBar.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            seekBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, seekBar.getWidth() - 1, y, 0));
        }
        assertEquals(6, TgConstantUtils.getDestroyTimeIndex(annId));
        assertEquals("300", text(R.id.tv_time));
        // turned off, it stays off when read back from the settings
        TgConstantUtils.disableDestroyMsg(annId);
        // An index of −1 is how the settings report the timer as off.
        assertEquals(-1, TgConstantUtils.getDestroyTimeIndex(annId));

        click(R.id.iv_head);
        // The cached user's big photo location is the key that PhotoViewer is checked against,
        // both after opening and after closing.
        TLRPC.FileLocation photo = MessagesController.getInstance(0).getUser(annId).photo.photo_big;
        assertTrue(PhotoViewer.isShowingImage(photo));
        PhotoViewer.getInstance().closePhoto();
        // Idling the main looper lets the close finish before the viewer is checked again.
        ShadowLooper.idleMainLooper();
        assertFalse(PhotoViewer.isShowingImage(photo));

        click(R.id.tv_voice_communication);
        waitToast("Calls are not available");

        // Menu item 10 on the profile opens the edit screen, and the first CommonItemView there
        // leads to the nickname editor.
        menu(10);
        assertTrue(last() instanceof ProfileEditActivity);
        click(AppHarness.find(last().getFragmentView(), CommonItemView.class).get(0));
        assertTrue(last() instanceof EditNickNameActivity);
    }

    @Test
    public void contactProfileOpensMediaBackgroundPostsAndChat() throws Exception {
        openAnnsProfile();
        click(R.id.civ_media_file);
        assertTrue(last() instanceof MediaActivity);
        // The grid is filled asynchronously, so the test waits for its first child before
        // counting.
        RecyclerView grid = AppHarness.find(last().getFragmentView(), RecyclerView.class).get(0);
        waitFor(() -> grid.getChildCount() > 0);
        // One item: the photo sent in openAnnsProfile is the only media in the chat, because the
        // text message does not count.
        assertEquals(1, grid.getAdapter().getItemCount());
        // Tapping the tile opens PhotoViewer in a dialog, which is closed before going back.
        click(grid.getChildAt(0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        PhotoViewer.getInstance().closePhoto();
        back();

        click(R.id.civ_set_im_bg);
        assertTrue(last() instanceof ChatBackgroundActivity);
        ViewGroup swatches = (ViewGroup) last().getFragmentView();
        // Swatch index 2 becomes the stored background colour and gets the check mark.
        click(swatches.getChildAt(2));
        assertEquals(ChatBackgroundActivity.COLORS[2], ChatBackgroundActivity.getBackgroundColor());
        assertEquals("\u2713", texts(swatches.getChildAt(2)).get(0));
        back();

        click(R.id.civ_post_product);
        assertTrue(last() instanceof UserPostActivity);
        // The list loads from the server; "Old bike" is the goods item added in openAnnsProfile.
        waitFor(() -> texts().contains("Old bike"));
        back();

        click(R.id.tv_send_message);
        assertTrue(last() instanceof ChatActivity);
        // Opening the chat from the profile takes the profile off the fragment stack.
        assertTrue(activity.getActionBarLayout().fragmentsStack.stream().noneMatch(f -> f instanceof NewProfileActivity));
        // The chat uses the colour picked earlier in this test, so the background step has to come
        // before the chat step.
        assertEquals(ChatBackgroundActivity.COLORS[2], ((ColorDrawable) last().getFragmentView().getBackground()).getColor());
    }

    @Test
    public void remarkAndTagsAreSavedThroughEditNickName() throws Exception {
        openAnnsProfile();
        click(R.id.rl_grouping);
        assertTrue(last() instanceof EditNickNameActivity);
        // The hint turns visible once the editor has finished loading.
        waitFor(() -> view(R.id.tv_hint).getVisibility() == View.VISIBLE);
        EditText remark = (EditText) view(R.id.et_first_name);
        // An empty remark is refused with a toast and nothing is saved.
        remark.setText("");
        menu(10);
        waitToast("Invalid first name");

        click(R.id.rl_group);
        assertTrue(last() instanceof MoveToGroupingActivity);
        // Three checkboxes means the server offers three tags; only "Friends" is ticked.
        waitFor(() -> AppHarness.find(last().getFragmentView(), CheckBox.class).size() == 3);
        AppHarness.clickText(last().getFragmentView(), "Friends");
        menu(1);
        assertTrue(last() instanceof EditNickNameActivity);
        // After menu 1 confirms the choice, the editor's container lists just the chosen tag.
        assertEquals(java.util.List.of("Friends"), texts(view(R.id.ll_container)));
        remark.setText("Annie");
        // Saving shows the success toast and goes back to the profile, which then shows the new
        // remark and tag.
        menu(10);
        waitToast("修改分组成功");
        waitFor(() -> last() instanceof NewProfileActivity && text(R.id.tv_tag_name).equals("Friends"));
        assertEquals("Annie", text(R.id.tv_name));

        // the remark is kept on the stand-in: a fresh load of the user shows it
        MessagesController.getInstance(0).cleanup();
        present(new NewProfileActivity(userArgs(annId)));
        waitFor(() -> text(R.id.tv_name).equals("Annie"));
    }

    /** Ann's name as the stand-in gives it to the signed-in user, asked off the main thread. */
    private String nameOfAnn() throws Exception {
        // Asks users.getUsers for the single id in annId.
        TLRPC.TL_users_getUsers req = new TLRPC.TL_users_getUsers();
        TLRPC.TL_inputUser in = new TLRPC.TL_inputUser();
        in.user_id = annId;
        req.id.add(in);
        CompletableFuture<String> name = new CompletableFuture<>();
        // A null response completes the future with null, which callers read as the rename not
        // having arrived yet.
        ConnectionsManager.getInstance(0).sendRequest(req, (r, e) -> name.complete(r == null ? null : ((TLRPC.User) ((TLRPC.Vector) r).objects.get(0)).first_name));
        // Blocks with no timeout until the callback completes the future.
        return name.get();
    }

    @Test
    public void editNickNameKeepsTheTypedRemarkAndEndsFailedSaves() throws Exception {
        openAnnsProfile();
        click(R.id.rl_grouping);
        waitFor(() -> view(R.id.tv_hint).getVisibility() == View.VISIBLE);
        ((EditText) view(R.id.et_first_name)).setText("Annie");
        click(R.id.rl_group);
        waitFor(() -> AppHarness.find(last().getFragmentView(), CheckBox.class).size() == 3);
        AppHarness.clickText(last().getFragmentView(), "Friends");
        menu(1);
        // The remark typed before choosing tags is still in the field after returning from the tag
        // list.
        assertEquals("Annie", text(R.id.et_first_name));

        // the remark cannot be sent: the wait dialog closes with the failure
        serverDown();
        // With the server down the save fails; the test checks for the failure toast and that the
        // wait dialog has closed.
        menu(10);
        waitToast("Failed to edit note");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the remark is saved, then the tags' member lists cannot be fetched: the tap's answers
        // wait on the main looper while the stand-in is asked for the remark
        AppHarness.startServer();
        // The tap goes to the action-bar view directly, so the main looper does not run here; the
        // loop then asks the server up to 500 times, 10 ms apart (about 5 s), until it holds
        // "Annie".
        last().getActionBar().findViewById(10).performClick();
        for (int i = 0; i < 500 && !"Annie".equals(nameOfAnn()); i++) {
            Thread.sleep(10);
        }
        // Stopping the server only after the remark is saved makes the member-list fetch that
        // follows fail.
        serverDown();
        waitToast("请求失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the failure the editor stays open and its dialog is closed.
        assertTrue(last() instanceof EditNickNameActivity);
    }

    @Test
    public void avatarTapBeforeTheUserArrives() throws Exception {
        String[] meg = new String[1];
        account("Meg", meg);
        int bobId = account("Bob", new String[1]);
        signIn(meg[0]);
        // The server stops before the profile is shown, so Bob's user never reaches the client.
        serverDown();
        present(new NewProfileActivity(userArgs(bobId)));
        assertTrue(view(R.id.iv_head).isShown());
        // Tapping the avatar with no user loaded leaves the profile open and does not throw.
        click(R.id.iv_head);
        assertTrue(last() instanceof NewProfileActivity);
    }

    @Test
    public void ownNameChangesFromTheMePage() throws Exception {
        String[] nia = new String[1];
        int niaId = account("Nia", nia);
        signIn(nia[0]);
        click(activity.findViewById(R.id.bt_mine));
        click(R.id.mine_change_name);
        assertTrue(last() instanceof NewChangeNameActivity);
        // The name editor opens filled in with the current first name.
        assertEquals("Nia", text(R.id.et_input));
        click(R.id.iv_delete);
        assertEquals("", text(R.id.et_input));
        // Confirming an empty field is refused with a toast and the editor stays open.
        menu(1);
        waitToast("Nickname cannot be empty");
        type("Neo");
        menu(1);
        // A valid name goes back to the me page; the server's copy changes asynchronously, so the
        // test waits for it.
        assertTrue(last() instanceof MineActivity);
        waitFor(() -> "Neo".equals(server.user(niaId).first_name));

        assertTrue(view(R.id.mine_change_last_name).isShown());
        click(R.id.mine_change_last_name);
        // The last-name editor starts empty, and saving a last name leaves the first name
        // unchanged.
        assertEquals("", text(R.id.et_input));
        type("Smith");
        menu(1);
        waitFor(() -> "Smith".equals(server.user(niaId).last_name));
        assertEquals("Neo", server.user(niaId).first_name);
    }

    @Test
    public void editTagReturnsItsTextToTheTarget() throws Exception {
        // A bare LaunchActivity with no sign-in, stored in the inherited field that present and
        // text use.
        activity = org.robolectric.Robolectric.buildActivity(LaunchActivity.class).setup().get();
        String[] result = new String[1];
        BaseFragment target = new BaseFragment() {
            @Override
            public View createView(android.content.Context context) {
                fragmentView = new FrameLayout(context);
                return fragmentView;
            }

            @Override
            public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
                // Records the request code and the returned text as "code:text", which is checked
                // after saving.
                result[0] = requestCode + ":" + data.getStringExtra("text");
            }
        };
        present(target);
        Bundle args = new Bundle();
        args.putString("title", "Job");
        args.putString("label", "Job");
        args.putString("text", "Baker");
        EditTagActivity editor = new EditTagActivity(args);
        // Request code 7 is what the target has to get back.
        editor.setTargetFragment(target, 7);
        present(editor);
        assertEquals("Baker", text(R.id.etInput));
        click(R.id.ivDelete);
        type("Painter");
        menu(10);
        // Menu 10 hands "Painter" back with code 7 and closes the editor, which leaves the target
        // on top.
        assertEquals("7:Painter", result[0]);
        assertTrue(last() == target);
    }
}
