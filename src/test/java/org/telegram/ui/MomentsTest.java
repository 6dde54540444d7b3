/*
 * Drives the moments and personal-gallery screens under Robolectric. Each test starts AppHarness's
 * server and signs in a new account, Mia, keeping its id and login for server checks and a second
 * sign-in. Pictures are written as PNG files to the cache, and giveFromGallery hands them over by
 * answering the activity-for-result the app started. touch and longPress send raw touch events to
 * list rows so their tap and long-press handlers run. Results are checked both on screen and on
 * the server, with waitFor where answers arrive asynchronously.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.AppHarness.server;
import static org.telegram.AppHarness.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elnoria.highperformancefriendscircle.beans.FriendCircleBean;
import com.vellalix.hilamg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.AppHarness;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.Switch;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import byc.imagewatcher.ImageWatcher;

@RunWith(RobolectricTestRunner.class)
public class MomentsTest extends ScreenSteps {

    private int me;
    /**
     * Filled by account in setUp and reused when a test signs in again.
     */
    private final String[] login = new String[1];

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        me = account("Mia", login);
        signIn(login[0]);
    }

    /** A picture whose width tells it apart from the others. */
    private static File image(String name, int width) throws Exception {
        // Written under the cache directory with the given name, so a file of the same name is
        // overwritten.
        Bitmap bitmap = Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888);
        File file = new File(ApplicationLoader.applicationContext.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the system picker that the screen started, with these images. */
    private void giveFromGallery(File... images) {
        // Takes the latest start-for-result the activity recorded; if the screen started none, the
        // result is null and this line fails.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The first file seeds the ClipData, with an empty label, and the rest are added as items.
        // At least one image must therefore be given, and the result carries them as clip data
        // rather than as a single data URI.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(images[0]));
        for (int i = 1; i < images.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(images[i])));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
    }

    private List<View> shown(int id) {
        // Only views with the id that are shown count, so hidden or detached cells of the photo
        // grid are left out.
        return AppHarness.find(view(R.id.rvPhoto), View.class).stream()
                .filter(v -> v.getId() == id && v.isShown()).collect(Collectors.toList());
    }

    private static String string(String key, int res) {
        return LocaleController.getString(key, res);
    }

    private static void touch(RecyclerView list, int position, long holdMs) {
        // The row must be laid out; a position with no view on screen makes this fail.
        View child = list.getLayoutManager().findViewByPosition(position);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // With holdMs of 0 the up follows at once, which is a tap. Otherwise the looper clock
        // moves on by holdMs so the list's long-press callback can fire before the up.
        if (holdMs > 0) {
            ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void longPress(RecyclerView list, int position) {
        // Holding past the tap timeout and then the long-press timeout, with 50 ms to spare, makes
        // the press count as long.
        touch(list, position, ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 50);
    }

    private static View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void publishMomentWithPhotosPlaceAndRange() throws Exception {
        click(activity.findViewById(R.id.bt_mine));
        click(R.id.mine_publish_moment);
        assertTrue(last() instanceof PublishMomentActivity);
        // Publishing with no text and no photos is refused with the MomentIsEmpty toast.
        menu(10);
        waitToast(string("MomentIsEmpty", R.string.MomentIsEmpty));

        click(shown(R.id.ivPhoto).get(0));
        // The first photo cell opens a dialog, and its gallery choice starts the picker answered
        // below.
        AppHarness.clickText(latestDialog(), string("FromGalley", R.string.FromGalley));
        giveFromGallery(image("a.png", 61), image("b.png", 62), image("c.png", 63));
        assertEquals(3, shown(R.id.ivDelete).size());
        // Deleting the second of three photos leaves two delete icons but three photo cells, one
        // more cell than there are photos.
        click(shown(R.id.ivDelete).get(1));
        assertEquals(2, shown(R.id.ivDelete).size());
        assertEquals(3, shown(R.id.ivPhoto).size());

        click(shown(R.id.ivPhoto).get(0));
        ImageWatcher watcher = (ImageWatcher) view(R.id.image_watcher);
        assertEquals(View.VISIBLE, watcher.getVisibility());
        // Back first closes the image viewer and stays on PublishMomentActivity.
        activity.onBackPressed();
        assertEquals(View.GONE, watcher.getVisibility());
        assertTrue(last() instanceof PublishMomentActivity);

        click(R.id.llLocation);
        // The place screen has two fields, name then address; menu(1) saves them, and only the
        // name shows on the row.
        List<EditText> place = AppHarness.find(last().getFragmentView(), EditText.class);
        place.get(0).setText("Harbour Cafe");
        place.get(1).setText("1 Quay Street");
        menu(1);
        assertEquals("Harbour Cafe", text(R.id.tvLocation));
        click(R.id.llRange);
        // Choosing OnlySelf reaches the server as visible_range 2.
        AppHarness.clickText(last().getFragmentView(), string("OnlySelf", R.string.OnlySelf));
        assertEquals(string("OnlySelf", R.string.OnlySelf), text(R.id.tvRange));

        type("Sunny day at the harbour");
        menu(10);
        // A successful publish returns to MineActivity, and the server keeps the moment under this
        // user.
        waitFor(() -> last() instanceof MineActivity);
        TLRPC.TL_friend_circle_publishDynamic moment = server.moments(me).get(0);
        assertEquals("Sunny day at the harbour", moment.content);
        assertEquals(2, moment.visible_range);

        // A reader of the moment gets its place and its two photos at the download address.
        TLRPC.friend_circle_UserDynamic dynamic = new TLRPC.friend_circle_UserDynamic();
        dynamic.publish_content = moment.content;
        dynamic.publish_urls = moment.media_urls;
        dynamic.location = moment.location;
        // FriendCircleBean is fed the published fields as a reader would receive them, and each of
        // its small image URLs must point at a file the server holds.
        FriendCircleBean bean = new FriendCircleBean(dynamic);
        assertEquals("Harbour Cafe", bean.getLocation());
        assertEquals(2, bean.getImageUrlList().size());
        for (String url : bean.getSmallImageUrlList()) {
            assertTrue(url.startsWith(server.downloadUrl()));
            assertNotNull(server.file(url.substring(server.downloadUrl().length())));
        }
    }

    @Test
    public void personalGalleryAddsShowsHidesAndDeletesPhotos() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        present(new HilamgPersonalGalleryActivity());
        // The gallery has two pages, and its album grid starts with a single cell, which opens
        // PhotoAlbumPickerActivity when tapped.
        assertEquals(2, AppHarness.find(last().getFragmentView(), ViewPager.class).get(0).getChildCount());
        RecyclerListView grid = AppHarness.find(last().getFragmentView(), RecyclerListView.class).get(0);
        waitFor(() -> grid.getChildCount() == 1);
        // A file uploaded elsewhere, as a chat's media is, stays out of the album.
        boolean[] uploaded = new boolean[1];
        // The observer only flags the end of the upload so the wait knows it is over, and it is
        // removed right after.
        NotificationCenter.NotificationCenterDelegate seen = (id, account, args) -> uploaded[0] = true;
        NotificationCenter.getInstance(0).addObserver(seen, NotificationCenter.FileDidUpload);
        FileLoader.getInstance(0).uploadFile(image("chat.png", 65).getPath(), false, false, 0);
        waitFor(() -> uploaded[0]);
        NotificationCenter.getInstance(0).removeObserver(seen, NotificationCenter.FileDidUpload);

        touch(grid, 0, 0);
        assertTrue(last() instanceof PhotoAlbumPickerActivity);
        // A click on the picker's view starts the system picker, answered with one image. The app
        // returns to the gallery, and the server album holds one photo, not two, so the chat
        // upload stayed out.
        click(last().getFragmentView());
        giveFromGallery(image("album.png", 64));
        assertTrue(last() instanceof HilamgPersonalGalleryActivity);
        waitFor(() -> server.albumSize(me) == 1);
        // The actions are offered once the album, reloaded from the stand-in, knows the photo.
        waitFor(() -> {
            // The album reloads asynchronously, so long presses repeat until one brings up the
            // actions dialog.
            longPress(grid, 0);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        AppHarness.clickText(latestDialog(), string("ShowImage", R.string.ShowImage));
        waitToast(string("ShowImageSuccess", R.string.ShowImageSuccess));
        longPress(grid, 0);
        AppHarness.clickText(latestDialog(), string("HideImage", R.string.HideImage));
        waitToast(string("HideImageSuccess", R.string.HideImageSuccess));

        // A tap on the photo opens PhotoViewer with one image; closePhoto and an idle loop shut it
        // before the next press.
        touch(grid, 0, 0);
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        assertEquals(1, AppHarness.find(viewer.getWindow().getDecorView(), BackupImageView.class).size());
        PhotoViewer.getInstance().closePhoto();
        ShadowLooper.idleMainLooper();

        longPress(grid, 0);
        AppHarness.clickText(latestDialog(), string("DeleteImage", R.string.DeleteImage));
        // Deleting empties the server's album and brings the grid back to its single cell.
        waitFor(() -> server.albumSize(me) == 0 && grid.getChildCount() == 1);

        // menu(1) leaves the gallery for a WebviewActivity.
        menu(1);
        assertTrue(last() instanceof WebviewActivity);
    }

    @Test
    public void personalGallerySuggestsAndUnsuggestsGroup() throws Exception {
        // Hikers has two members, this user and Bob, while Cyclists has only this user.
        int hikers = server.createGroup("Hikers", me, account("Bob", new String[1]));
        server.createGroup("Cyclists", me);
        // signed in again, the chats tab loads the new groups' dialogs
        signIn(login[0]);
        waitFor(() -> texts().containsAll(List.of("Hikers", "Cyclists")));
        // The first pass turns the suggestion on and the second turns it off, each on a freshly
        // opened gallery.
        for (boolean suggest : new boolean[]{true, false}) {
            present(new HilamgPersonalGalleryActivity());
            AppHarness.find(last().getFragmentView(), ViewPager.class).get(0).setCurrentItem(1);
            ShadowLooper.idleMainLooper();
            // The second RecyclerListView is the chats list on page 1.
            RecyclerListView chats = AppHarness.find(last().getFragmentView(), RecyclerListView.class).get(1);
            assertTrue(texts(chats).containsAll(List.of("Hikers", "Cyclists")));
            View row = row(chats, "Hikers");
            Switch toggle = AppHarness.find(row, Switch.class).get(0);
            // Waits until the switch shows the state before the tap: unchecked on the first pass,
            // and checked on the second once the first pass's suggestion has loaded.
            waitFor(() -> toggle.isChecked() != suggest);
            // Tapping the row flips the suggestion, so the server's list for this user must then
            // contain Hikers exactly when suggest is true.
            touch(chats, chats.getChildAdapterPosition(row), 0);
            waitFor(() -> server.suggestedChats(me).contains(hikers) == suggest);
            back();
        }
    }
}
