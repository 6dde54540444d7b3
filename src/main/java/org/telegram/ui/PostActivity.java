/*
 * Builds a form for putting goods on sale: a description, a numeric price, a category picked from
 * a server list, and a three-column photo grid. While fewer than nine photos are chosen, the
 * photos list ends with an empty-string entry that the grid shows as the add tile. Tapping that
 * tile opens the gallery for the free slots, and the gallery callback inserts the picked paths
 * before the tile. Publish checks the fields and shows a loading dialog, then runs upload on a
 * background thread. The returned addresses go into PostItemRequest, and on success the
 * OnPostListener is called and the screen closes.
 */
package org.telegram.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellalix.hilamg.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.CommonAdapter;
import org.telegram.ui.Components.ImageUpdater;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.ProductTypeDialog;
import org.telegram.ui.holder.PhotoHolder;
import org.telegram.util.OkHttpUtils;
import org.telegram.util.UrlUtils;

/**
 * Puts goods on sale: description, price, category and photos. The photos go to the upload
 * address first; the goods are then stored on the server with their addresses.
 */
public class PostActivity extends BaseFragment implements View.OnClickListener {

    /**
     * Called on the UI thread after PostItemRequest succeeds, just before finishFragment.
     */
    public interface OnPostListener {
        void onPost();
    }

    /**
     * Menu id of Publish; onItemClick tells it apart from -1, which the code treats as the back
     * button.
     */
    private static final int done_button = 1;
    /**
     * Upper bound on chosen photos; the photos list can hold one more entry, the add tile, which
     * is dropped once this many are chosen.
     */
    private static final int MAX_PHOTOS = 9;
    /**
     * Local file paths in grid order, shared by the adapter, the gallery callback, onClick and
     * upload; the empty string is the add tile and must stay last so inserts at size() - 1 land
     * before it.
     */
    private final List<String> photos = new ArrayList<>();
    /**
     * Holds the last list fetched from the server; the dialog's click positions index into it.
     */
    private final List<TLRPC.ItemType> itemTypes = new ArrayList<>();
    private final ImageUpdater imageUpdater = new ImageUpdater();
    private CommonAdapter<PhotoHolder> adapter;
    private OnPostListener onPostListener;
    private EditText etDesc;
    private EditText etPrice;
    private TextView tvCategory;
    /**
     * Category value of the chosen list entry; 0 means none chosen yet and blocks publishing.
     */
    private int category;

    public PostActivity(Bundle args) {
        super(args);
    }

    public void setOnPostListener(OnPostListener onPostListener) {
        this.onPostListener = onPostListener;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("Post", R.string.Post));
        actionBar.createMenu().addItem(done_button, LocaleController.getString("Publish", R.string.Publish));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button) {
                    post();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xffffffff);
        int pad = AndroidUtilities.dp(16);
        layout.setPadding(pad, pad, pad, pad);
        fragmentView = layout;
        etDesc = new EditText(context);
        etDesc.setHint(LocaleController.getString("GoodsDescHint", R.string.GoodsDescHint));
        layout.addView(etDesc, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        etPrice = new EditText(context);
        // Number keyboard; post still parses defensively and treats unparsable text as 0.
        etPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
        etPrice.setHint(LocaleController.getString("GoodsPriceHint", R.string.GoodsPriceHint));
        layout.addView(etPrice, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 0));
        tvCategory = new TextView(context);
        tvCategory.setTextSize(16);
        tvCategory.setText(LocaleController.getString("Categories", R.string.Categories));
        tvCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);
        // The category list is fetched again on every tap.
        tvCategory.setOnClickListener(v -> chooseCategory());
        layout.addView(tvCategory, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 0, 8, 0, 0));

        // Seeds the add tile before the adapter first sees the list.
        photos.add("");
        RecyclerView rvPhoto = new RecyclerView(context);
        rvPhoto.setLayoutManager(new GridLayoutManager(context, 3));
        // Passes the fragment as the click listener; onClick expects each clicked view to carry
        // its path as its tag.
        adapter = new CommonAdapter<>(photos, PhotoHolder.class, this);
        rvPhoto.setAdapter(adapter);
        layout.addView(rvPhoto, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 0));

        // Links the picker to this fragment, whose onActivityResultFragment hands gallery results
        // back to it.
        imageUpdater.parentFragment = this;
        imageUpdater.setOnGallerySelectListener(new ImageUpdater.OnGallerySelectListener() {
            @Override
            public void onSelect(List<SendMessagesHelper.SendingMediaInfo> files) {
                for (SendMessagesHelper.SendingMediaInfo file : files) {
                    // Skips duplicate paths and stops once full: with 8 photos plus the tile (size
                    // 9) one more is inserted, making size 10, and later picks fail the size
                    // check.
                    if (photos.size() <= MAX_PHOTOS && !photos.contains(file.path)) {
                        photos.add(photos.size() - 1, file.path);
                    }
                }
                // Nine photos make ten entries, so the add tile is removed and the grid offers no
                // more slots.
                if (photos.size() > MAX_PHOTOS) {
                    photos.remove("");
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCamera(Object file) {
            }
        });
        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        // The add tile's tag is the empty string, which the second branch tests for.
        String path = (String) v.getTag();
        if (v.getId() == R.id.ivDelete) {
            // remove(Object) drops the first equal path; since duplicates are never added, that is
            // the tapped photo.
            photos.remove(path);
            // Deleting from a full grid brings the add tile back at the end.
            if (!photos.contains("")) {
                photos.add("");
            }
            adapter.notifyDataSetChanged();
        } else if (TextUtils.isEmpty(path)) {
            // Asks only for the free slots: 3 photos plus the tile gives 9 + 1 - 4 = 6.
            imageUpdater.openGallery(false, MAX_PHOTOS + 1 - photos.size());
        }
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // Without this forwarding the gallery listener above would not hear of the picks.
        imageUpdater.onActivityResult(requestCode, resultCode, data);
    }

    private void chooseCategory() {
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.ItemTypeListRequest(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // A null activity means the fragment is detached and no dialog can be shown; both
            // cases get the same toast.
            if (error != null || getParentActivity() == null) {
                ToastUtil.show(LocaleController.getString("NoGoodsTypeData", R.string.NoGoodsTypeData));
                return;
            }
            // Replacing the list keeps the dialog's positions aligned with itemTypes.
            itemTypes.clear();
            itemTypes.addAll(((TLRPC.ItemTypeListResponse) response).item_types);
            ProductTypeDialog dialog = new ProductTypeDialog(getParentActivity());
            dialog.setItemTypes(itemTypes);
            dialog.setOnItemClickListener(pos -> {
                dialog.dismiss();
                category = itemTypes.get(pos).category;
                tvCategory.setText(itemTypes.get(pos).type_name);
            });
            showDialog(dialog);
        }));
    }

    private void post() {
        String desc = etDesc.getText().toString().trim();
        // Stays 0 when the text is empty or not a long, for example a twenty-digit number that
        // overflows, so the price check below rejects it.
        long money = 0;
        try {
            money = Long.parseLong(etPrice.getText().toString().trim());
        } catch (NumberFormatException ignore) {
        }
        // Checks run in field order and each failure reuses the field's own hint text as the
        // toast, stopping before any upload.
        if (TextUtils.isEmpty(desc)) {
            ToastUtil.show(LocaleController.getString("GoodsDescHint", R.string.GoodsDescHint));
            return;
        }
        if (money <= 0) {
            ToastUtil.show(LocaleController.getString("GoodsPriceHint", R.string.GoodsPriceHint));
            return;
        }
        if (category == 0) {
            ToastUtil.show(LocaleController.getString("Categories", R.string.Categories));
            return;
        }
        TLRPC.PostItemRequest req = new TLRPC.PostItemRequest();
        req.desc = desc;
        req.money = money;
        req.category = category;
        // Stays up until the upload fails or the server answers the request.
        showLoadingDialog(LocaleController.getString("Publishing", R.string.Publishing));
        // The HTTP upload blocks, so it runs off the UI thread; the dialog, toasts and listener
        // are touched only inside runOnUIThread.
        new Thread(() -> {
            List<String> addresses = upload();
            // null means the upload failed; an empty list, when no photos were chosen, still
            // publishes.
            if (addresses == null) {
                AndroidUtilities.runOnUIThread(() -> {
                    dismissLoadingDialog();
                    ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
                });
                return;
            }
            // Addresses follow grid order, minus any photo the server did not return.
            req.photos.addAll(addresses);
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                dismissLoadingDialog();
                if (error != null) {
                    // Appends the server's error text to the generic message; the screen stays
                    // open for another try.
                    ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError) + " " + error.text);
                    return;
                }
                // The listener runs before finishFragment, while this fragment is still present.
                if (onPostListener != null) {
                    onPostListener.onPost();
                }
                finishFragment();
            }));
        }).start();
    }

    /** Uploads the photos and answers their addresses (the full size), or null when it fails. */
    private List<String> upload() {
        // Builds one multipart form with a part per photo, named by its file name, plus
        // "file_names" listing the names comma-separated. The reply's "data" object maps each name
        // to an array whose first entry gives the path.
        List<String> addresses = new ArrayList<>();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        StringBuilder names = new StringBuilder();
        for (String path : photos) {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                names.append(names.length() > 0 ? "," : "").append(file.getName());
                builder.addFormDataPart(file.getName(), file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
        }
        // With no photos, no request is made and the goods are sent without photos.
        if (names.length() == 0) {
            return addresses;
        }
        builder.addFormDataPart("file_names", names.toString());
        // The upload address is read from the global settings.
        String url = MessagesController.getGlobalMainSettings().getString("cdn_upload_files_url", "");
        // execute() waits for the reply, which is why post calls this off the UI thread;
        // try-with-resources closes the response.
        try (Response resp = OkHttpUtils.getInstance().newCall(new Request.Builder().url(url).post(builder.build()).build()).execute()) {
            JSONObject json = new JSONObject(resp.body().string());
            JSONObject data = json.optJSONObject("data");
            // A nonzero "error" or a missing "data" yields null, which post reports as
            // ServerError.
            if (json.optInt("error") != 0 || data == null) {
                return null;
            }
            // Names missing from data are skipped, so the result can be shorter than the photo
            // list.
            for (String name : names.toString().split(",")) {
                JSONArray sizes = data.optJSONArray(name);
                if (sizes != null && sizes.length() > 0) {
                    addresses.add(UrlUtils.parseUri(sizes.getJSONObject(0).optString("path")));
                }
            }
            return addresses;
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }
}
