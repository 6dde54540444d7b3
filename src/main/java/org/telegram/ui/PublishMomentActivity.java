/*
 * Composes a post with text, up to nine photos, an optional venue and a visibility range, then
 * publishes it. Photos from the camera, the gallery or a content picker all go through
 * handleImage. handleImage keeps mPhotoList as the photo paths followed by one empty string, which
 * is the grid's add slot until nine photos fill the list. The publish button either sends text
 * alone through publishMoment, or first runs uploadPhoto on a background thread. uploadPhoto
 * re-encodes and posts the photos, parses the returned image URLs and passes them to
 * publishMoment. publishMoment sends a TL request, and handlePublishResult reports success to the
 * target fragment and closes the screen.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import byc.imagewatcher.ImageWatcher;

import com.bumptech.glide.Glide;
import com.elnoria.highperformancefriendscircle.others.GlideSimpleTarget;
import com.vellalix.hilamg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.bean.MediaUrlList;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.CommonAdapter;
import org.telegram.ui.Components.ImageUpdater;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.holder.PhotoHolder;
import org.telegram.util.BitmapUtils;
import org.telegram.common.utils.DigestUtils;
import org.telegram.util.GsonUtil;
import org.telegram.util.IntentUtils;
import org.telegram.util.OkHttpUtils;

public class PublishMomentActivity extends BaseFragment implements View.OnClickListener {

    /**
     * Request code given to AllowRangeActivity, so that its result reaches the range branch of
     * onActivityResultFragment.
     */
    private static final int CODE_RANGE_TYPE = 2;

    /**
     * Sent as visible_range when publishing; setRangeType shows a label only for 0, 1 and 2 and
     * leaves the label unchanged for any other value.
     */
    private int mRangeType = 1; // 0所有人 1好友 2只自己
    private ImageWatcher image_watcher;
    private CommonAdapter<CommonAdapter.CommonHolder<String>> mAdapter;
    private EditText etContent;
    private TextView tvLocation;
    private TextView tvRange;
    /**
     * Null until a venue is picked; publishMoment serializes it with Gson either way.
     */
    private LocationBean mLocation;
    private ImageUpdater imageUpdater = new ImageUpdater();
    /**
     * The adapter renders this list directly, so each change here is followed by a matching notify
     * call; pickPhoto reads its last element, which requires the list never to be empty once
     * createView has seeded it.
     */
    private List<String> mPhotoList = new LinkedList<>();

    public PublishMomentActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        imageUpdater.parentFragment = this;
        imageUpdater.returnOnly = true;
        // A gallery pick may hold several photos, and each one goes through handleImage in turn,
        // which skips duplicates and non-JPEG/PNG paths; a camera shot arrives as a Uri that is
        // first resolved to a file path.
        imageUpdater.setOnGallerySelectListener(new ImageUpdater.OnGallerySelectListener() {
            @Override
            public void onSelect(List<SendMessagesHelper.SendingMediaInfo> photos) {
                if (photos == null || photos.isEmpty()) {
                    return;
                }
                for (SendMessagesHelper.SendingMediaInfo ph : photos) {
                    handleImage(ph.path);
                }
            }

            @Override
            public void onCamera(Object photoUri) {
                Uri uri = (Uri) photoUri;
                handleImage(IntentUtils.getImagePath(uri, null, getParentActivity()));
            }
        });
        return super.onFragmentCreate();
    }

    @Override
    public void pickPhoto() {
        if (getParentActivity() == null) {
            return;
        }
        // Index 0 opens the camera; index 1 opens the gallery, limited to the number of photos
        // that still fit.
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setItems(new CharSequence[]{
                LocaleController.getString("FromCamera", R.string.FromCamera),
                LocaleController.getString("FromGalley", R.string.FromGalley)
        }, (dialog, which) -> {
            if (which == 0) {
                imageUpdater.openCamera();
            } else if (which == 1) {
                // the trailing empty entry is the "add" slot and does not count towards the 9-photo limit
                int k = TextUtils.isEmpty(mPhotoList.get(mPhotoList.size() - 1)) ? 1 : 0;
                // With three photos plus the add slot, the size is 4 and k is 1, so 9 - 4 + 1 = 6
                // more photos may be picked; with eight photos plus the slot, the limit is 1.
                imageUpdater.openGallery(false, 9 - mPhotoList.size() + k);
            }
        });
        showDialog(builder.create());
    }

    @Override
    public void saveSelfArgs(Bundle args) {
        // Keeps the camera output path in the saved state so that restoreSelfArgs can put it back
        // when the fragment is recreated.
        if (imageUpdater != null && imageUpdater.currentPicturePath != null) {
            args.putString("path", imageUpdater.currentPicturePath);
        }
    }

    @Override
    public void restoreSelfArgs(Bundle args) {
        if (imageUpdater != null) {
            imageUpdater.currentPicturePath = args.getString("path");
        }
    }

    @Override
    public boolean onBackPressed() {
        // The viewer gets the back press first; when it consumes the press this returns false and
        // the screen stays, otherwise it returns true and the normal back handling goes ahead.
        return !image_watcher.handleBackPressed();
    }

    @Override
    public View createView(Context context) {
        String publish = LocaleController.getString("Publish", R.string.Publish);
        // Item id 10 is the publish button handled in the click listener below; its text view is
        // restyled as a bold button sized 56 by 32 dp.
        ActionBarMenuItem item = actionBar.createMenu().addItem(10, publish, R.color.white);
        TextView textView = item.getTextView();
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setBackgroundResource(R.drawable.shape_blue_radius4);
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        params.height = AndroidUtilities.dp2(32);
        params.width = AndroidUtilities.dp2(56);
        textView.setLayoutParams(params);
        actionBar.setBackButtonImage(R.drawable.icon_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(publish);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back arrow; as in onBackPressed, the viewer may consume the press,
                // and only otherwise does the fragment finish.
                if (id == -1) {
                    if (!image_watcher.handleBackPressed()) {
                        finishFragment();
                    }
                } else if (id == 10) {
                    // A size of 1 means the list holds nothing but the add slot, so the post goes
                    // out as text only; otherwise the upload runs off the main thread because
                    // uploadPhoto makes a blocking network call.
                    if (mPhotoList.size() == 1) {
                        publishMoment(null);
                    } else {
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                uploadPhoto();
                            }
                        });
                    }
                }
            }
        });
        fragmentView = new FrameLayout(context);
        FrameLayout flRootView = (FrameLayout) fragmentView;
        flRootView.addView(LayoutInflater.from(context).inflate(R.layout.activity_publish_moment, null), LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RecyclerView rvPhoto = fragmentView.findViewById(R.id.rvPhoto);
        GridLayoutManager layoutManager = new GridLayoutManager(rvPhoto.getContext(), 3);
        rvPhoto.setLayoutManager(layoutManager);
        // Seeds the add slot, so the grid first shows a single tappable empty cell.
        mPhotoList.add("");
        // The adapter shares mPhotoList itself, and this fragment is passed as the click listener
        // that onClick serves for the ivPhoto and ivDelete views, whose tags carry photo paths.
        mAdapter = new CommonAdapter<>(mPhotoList, PhotoHolder.class, this);
        rvPhoto.setAdapter(mAdapter);

        fragmentView.findViewById(R.id.llLocation).setOnClickListener(this);
        fragmentView.findViewById(R.id.llRange).setOnClickListener(this);
        tvLocation = fragmentView.findViewById(R.id.tvLocation);
        tvRange = fragmentView.findViewById(R.id.tvRange);

        etContent = flRootView.findViewById(R.id.etContent);

        image_watcher = flRootView.findViewById(R.id.image_watcher);
        // showPhoto hands the viewer local file Uris, and Glide loads each one into a target that
        // reports to the viewer's callback.
        image_watcher.setLoader(new ImageWatcher.Loader() {
            @Override
            public void load(Context context, Uri uri, ImageWatcher.LoadCallback loadCallback) {
                Glide.with(context).asDrawable().load(uri).into(new GlideSimpleTarget(loadCallback));
            }
        });
        // Shows the label for the initial range value before any result arrives.
        setRangeType();
        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llLocation:
                selectLocation();
                break;
            case R.id.llRange:
                selectRange();
                break;
            case R.id.ivPhoto:
                String photo = (String) v.getTag();
                // An empty tag marks the add slot, which opens the picker; any other tag is the
                // path of the photo to view.
                if (TextUtils.isEmpty(photo)) {
                    pickPhoto();
                } else {
                    showPhoto((ImageView) v, photo);
                }
                break;
            case R.id.ivDelete:
                deletePhoto((String) v.getTag());
                break;
        }
    }

    private void selectLocation() {
        // The picked media is treated as a venue; its title is shown, and the whole venue is kept
        // in mLocation for publishMoment.
        GDLocationActivity activity = new GDLocationActivity(0);
        activity.setDelegate(new GDLocationActivity.AMAPLocationActivityDelegate() {
            @Override
            public void didSelectLocation(TLRPC.MessageMedia location) {
                mLocation = new LocationBean((TLRPC.TL_messageMediaVenue) location);
                tvLocation.setText(mLocation.title);
            }
        });
        presentFragment(activity);
    }

    private void selectRange() {
        // The current range is passed as range_type so the chooser opens on it; the choice comes
        // back through onActivityResultFragment under CODE_RANGE_TYPE.
        BaseFragment fragment = new AllowRangeActivity();
        fragment.setTargetFragment(this, CODE_RANGE_TYPE);
        Bundle args = new Bundle();
        args.putInt("range_type",mRangeType);
        fragment.setArguments(args);
        presentFragment(fragment, false);
    }

    /**
     * Opens the viewer over every photo, starting at the tapped photo's index. The empty "add"
     * entry, always last, is left out.
     */
    private void showPhoto(ImageView v, String photo) {
        int pos = 0;
        List<Uri> uriList = new ArrayList<>();
        for (int i = 0; i < mPhotoList.size(); i++) {
            String item = mPhotoList.get(i);
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            uriList.add(Uri.fromFile(new File(item)));
            // pos is an index into mPhotoList but is used as an index into uriList; the two agree
            // because the only skipped entry, the add slot, is last. With photos a, b, c and the
            // slot, tapping c gives pos 2, the third Uri.
            if (photo.equals(item)) {
                pos = i;
            }
        }
        image_watcher.show(uriList, pos);
    }

    private void deletePhoto(String photo) {
        // The index is read before removal so that the right adapter rows can be notified
        // afterwards.
        int pos = mPhotoList.indexOf(photo);
        if (mPhotoList.remove(photo)) {
            // Index 8 holds the ninth photo, so the list was full and had no add slot; after
            // removal the slot takes that same row, which is changed rather than removed.
            if (pos == 8) {
                mPhotoList.add("");
                mAdapter.notifyItemChanged(8);
            } else {
                // If the list was full, removing an earlier photo shifts the later ones up and the
                // slot is appended, so every row from pos to the end is refreshed; with nine
                // photos and index 3 deleted, rows 3 to 8 are refreshed. If the slot was already
                // present, the single row is removed.
                if (!mPhotoList.contains("")) {
                    mPhotoList.add("");
                    mAdapter.notifyItemRangeChanged(pos, mPhotoList.size() - pos);
                } else {
                    mAdapter.notifyItemRemoved(pos);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        // Once permission for request 101 is granted, the system content picker opens.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openPhoto();
        }
    }

    private void openPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Its result comes back to onActivityResultFragment under request code 1.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        super.onActivityResultFragment(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled pick or range choice changes nothing,
        // and codes other than 1 and CODE_RANGE_TYPE are forwarded to the image updater.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                handleImage(data);
            } else if (requestCode == CODE_RANGE_TYPE){
                // Keeps the current value if the extra is absent.
                mRangeType = data.getIntExtra("range_type",mRangeType);
                setRangeType();
            } else {
                imageUpdater.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void setRangeType() {
        switch (mRangeType) {
            case 0:
                tvRange.setText(R.string.All);
                break;
            case 1:
                tvRange.setText(R.string.Friend);
                break;
            case 2:
                tvRange.setText(R.string.OnlySelf);
                break;
        }
    }

    private void handleImage(Intent data) {
        handleImage(IntentUtils.getImagePath(data, getParentActivity()));
    }

    private void handleImage(String imagePath) {
        // Accepts only paths ending in .jpg or .png in all lower or all upper case, so a name such
        // as a.Jpg is dropped silently; a path already in the list is skipped too.
        if (!imagePath.endsWith(".jpg") && !imagePath.endsWith(".png") && !imagePath.endsWith(".JPG") && !imagePath.endsWith(".PNG")) {
            return;
        }
        if (mPhotoList.contains(imagePath)) {
            return;
        }
        // pos is the index of the add slot. At 8 the new photo is the ninth, so it replaces the
        // slot in that row; below 8 it is inserted before the slot. With two photos, pos is 2, the
        // photo goes to index 2 and the slot moves to 3.
        int pos = mPhotoList.size() - 1;
        if (pos >= 8) {
            mPhotoList.remove(pos);
            mPhotoList.add(imagePath);
            mAdapter.notifyItemChanged(pos);
        } else {
            mPhotoList.add(pos, imagePath);
            mAdapter.notifyItemInserted(pos);
        }
    }

    /**
     * Runs on a background thread from the publish click. Each photo is scaled by BitmapUtils with
     * 1280 and 1920, written as a full-quality JPEG into the cache directory and renamed after its
     * MD5. The form then carries user_id, access_hash, a comma-joined file_names field and one
     * part per file, each named after its file.
     */
    public void uploadPhoto() {
        TLRPC.User currentUser = UserConfig.getInstance(currentAccount).getCurrentUser();

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("user_id", String.valueOf(currentUser.id))
                .addFormDataPart("access_hash", String.valueOf(currentUser.access_hash));

        StringBuilder file_names = new StringBuilder();
        // Keyed by file name, so photos that encode to the same bytes share one entry and one
        // upload part, although file_names lists every name.
        Map<String, File> files = new ArrayMap<>();
        for (String photoPath : mPhotoList) {
            if (TextUtils.isEmpty(photoPath)) {
                continue;
            }
            File file = new File(photoPath);
            String md5 = null;
            OutputStream out = null;
            try {
                Bitmap bitmap = BitmapUtils.scaleBitmap(photoPath, 1280, 1920);
                FileLog.d("Bitmap width : " + bitmap.getWidth() + " height : " + bitmap.getHeight());
                // A random name gives the encoded output its own place in the cache until its hash
                // is known.
                File dst = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), UUID.randomUUID().toString().replace("-", "") + ".jpg");
                out = new FileOutputStream(dst);
                out.flush();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                md5 = DigestUtils.md5sum(dst);
                File md5File = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), md5 + ".jpg");
                // After a successful rename the encoded copy is uploaded; otherwise file still
                // points at the original photo.
                if (dst.renameTo(md5File)) {
                    file = md5File;
                }
                bitmap.recycle();
            } catch (Throwable e) {
                // Clearing md5 makes the code below derive the name by hashing the original file
                // instead.
                md5 = null;
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        FileLog.e(e);
                    }
                }
            }

            String fileName = file.getName();
            if (TextUtils.isEmpty(md5)) {
                int pos = fileName.lastIndexOf(".");
                // Fallback name is the file's MD5 plus its own extension, or .jpg when there is no
                // dot past the first character; photo.png becomes the hash followed by .png.
                String suffix = (pos > 0 && pos < fileName.length()) ? fileName.substring(pos) : ".jpg";
                fileName = DigestUtils.md5sum(file) + suffix;
            }
            files.put(fileName, file);

            file_names.append(fileName).append(",");
        }
        // Drops the trailing comma; at least one name is present because this runs only when the
        // list holds more than the add slot.
        file_names.deleteCharAt(file_names.length() - 1);
        FileLog.d("file_names : " + file_names.toString());
        builder.addFormDataPart("file_names", file_names.toString());

        for (String s : files.keySet()) {
            builder.addFormDataPart(s, s, RequestBody.create(MediaType.parse("application/octet-stream"), files.get(s)));
        }
        // The upload endpoint comes from saved settings; without it nothing is sent and the error
        // toast shows before any loading dialog opens.
        String upload_files_url = MessagesController.getGlobalMainSettings().getString("cdn_upload_files_url", "");
        if (TextUtils.isEmpty(upload_files_url)) {
            ToastUtil.show(LocaleController.getString("ConfigError", R.string.ConfigError));
            return;
        }
        RequestBody body = builder.build();
        Request request = new Request.Builder().url(upload_files_url).post(body).build();
        Call call = OkHttpUtils.getInstance().newCall(request);
        showLoadingDialog(LocaleController.getString("Publishing", R.string.Publishing));
        Response resp = null;
        try {
            // execute blocks until the response arrives, which is why this method runs off the
            // main thread; an IOException leaves resp null and is handled just below.
            resp = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (resp == null) {
            FileLog.e("Response is null");
            dismissLoadingDialog();
            ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
            return;
        }
        ResponseBody responseBody = resp.body();
        if (responseBody == null) {
            FileLog.e("ResponseBody is null");
            dismissLoadingDialog();
            ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
            return;
        }
        String respStr = null;
        try {
            respStr = responseBody.string();
        } catch (IOException e) {
            FileLog.e(e);
        }
        if (TextUtils.isEmpty(respStr)) {
            FileLog.e("ResponseBody string is empty");
            dismissLoadingDialog();
            ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
            return;
        }
        MediaUrlList mediaUrlList = new MediaUrlList();
        try {
            JSONObject json = new JSONObject(respStr);
            // A missing error field reads as 0 and counts as success.
            int error = json.optInt("error");
            if (error != 0) {
                FileLog.e("UploadPhotoResp error : " + error + " = " + json.optString("message"));
                dismissLoadingDialog();
                ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
                return;
            }
            // Each key under data becomes one MediaUrlItem, and its array lists the stored size
            // variants of that image.
            JSONObject data = json.optJSONObject("data");
            Iterator<String> it = data.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONArray array = data.optJSONArray(key);
                MediaUrlList.MediaUrlItem mediaUrlItem = new MediaUrlList.MediaUrlItem();
                mediaUrlList.media_urls.add(mediaUrlItem);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    String path = item.optString("path");
                    String[] split = path.split("_");
                    // the third part from the end of the path names the image size
                    if (split.length >= 3) {
                        // A path such as name_640_a_b.jpg splits into four parts, the third from
                        // the end is 640, and it fills middle; paths with other size values are
                        // ignored.
                        if (split[split.length - 3].equals("0")) {
                            mediaUrlItem.raw = path;
                        } else if (split[split.length - 3].equals("800")) {
                            mediaUrlItem.big = path;
                        } else if (split[split.length - 3].equals("640")) {
                            mediaUrlItem.middle = path;
                        } else if (split[split.length - 3].equals("320")) {
                            mediaUrlItem.small = path;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // A parse failure keeps any items already added; only a list left empty is treated as
            // a failure below.
            FileLog.e(e);
        }
        if (mediaUrlList.media_urls.isEmpty()) {
            FileLog.e("ResponseBody mediaUrlList is empty");
            dismissLoadingDialog();
            ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
            return;
        }
        // publishMoment builds and queues the request from this thread, and the reply is handled
        // on the UI thread.
        publishMoment(mediaUrlList);
    }

    public void publishMoment(MediaUrlList mediaUrlList) {
        String content = etContent.getText().toString().trim();
        // A post needs text or at least one uploaded image; a location alone is rejected.
        if (TextUtils.isEmpty(content) && (mediaUrlList == null || mediaUrlList.media_urls.isEmpty())) {
            FileLog.d("content is empty");
            dismissCurrentDialog();
            ToastUtil.show(LocaleController.getString("MomentIsEmpty", R.string.MomentIsEmpty));
            return;
        }
        showLoadingDialog(LocaleController.getString("Publishing", R.string.Publishing));
        TLRPC.TL_friend_circle_publishDynamic message = new TLRPC.TL_friend_circle_publishDynamic();
        message.content = content;
        // On the text-only path mediaUrlList is null and Gson writes it as null, as it does for
        // mLocation when no venue was picked.
        message.media_urls = GsonUtil.GetGson().toJson(mediaUrlList);
        message.location = GsonUtil.GetGson().toJson(mLocation);
        message.visible_range = mRangeType;
        ConnectionsManager.getInstance(currentAccount).sendRequest(message, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {
                // The reply is moved to the UI thread because handlePublishResult dismisses
                // dialogs, shows toasts and may finish the fragment.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        handlePublishResult(response, error);
                    }
                });
            }
        }, 10);
    }

    public void handlePublishResult(TLObject response, TLRPC.TL_error error) {
        if (error != null) {
            FileLog.e("TL_friend_circle_publishDynamic error : " + error.code + " = " + error.text);
            dismissCurrentDialog();
            ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
            return;
        }
        if (response == null) {
            FileLog.e("TL_friend_circle_publishDynamic response is null");
            dismissCurrentDialog();
            ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
            return;
        }
        // Only TL_boolTrue counts as success; the target fragment gets RESULT_OK with no data
        // before this screen closes. Any other response type is reported as a server error.
        if (response instanceof TLRPC.TL_boolTrue) {
            getTargetFragment().onActivityResultFragment(getTargetRequestCode(), Activity.RESULT_OK, null);
            finishFragment();
        } else {
            FileLog.e("TL_friend_circle_publishDynamic response is false");
            dismissCurrentDialog();
            ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
        }
    }

    /**
     * Venue fields copied into a plain object for Gson; lat and lng stay 0 when the venue has no
     * geo point.
     */
    private static class LocationBean {
        public double lat;
        public double lng;
        public String title;
        public String address;

        LocationBean(TLRPC.TL_messageMediaVenue messageMediaVenue) {
            if (messageMediaVenue.geo != null) {
                lat = messageMediaVenue.geo.lat;
                lng = messageMediaVenue.geo._long;
            }
            title = messageMediaVenue.title;
            address = messageMediaVenue.address;
        }
    }
}
