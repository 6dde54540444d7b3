/*
 * Lets the signed-in user view and edit extended profile fields and an avatar, then saves them to
 * the server. When the view is built, three mtp2json requests run side by side to load the user's
 * extras, the city list and the label list, and their replies fill mUserExtras, mCityMap and
 * mLabelList. Each row opens a picker dialog or an EditTagActivity, and the chosen value is
 * written both to the row's TextView and into mUserExtras. A picked image is previewed and
 * uploaded over HTTP at once, and the returned path is saved with an edit request. The Done item
 * checks four required rows, retries any avatar upload still pending, and otherwise sends
 * mUserExtras in one edit request that closes the screen on success.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.collection.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellalix.hilamg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.BuildVars;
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
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.ImageUpdater;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.GridListSelectionDialog;
import org.telegram.ui.Components.dialog.ListSelectionDialog;
import org.telegram.ui.Components.dialog.WheelSelectionDialog;
import org.telegram.util.BitmapUtils;
import org.telegram.common.utils.DigestUtils;
import org.telegram.util.GsonUtil;
import org.telegram.util.IntentUtils;
import org.telegram.util.OkHttpUtils;
import org.telegram.util.UrlUtils;

public class EditUserInfoActivity extends BaseFragment implements View.OnClickListener {

    private TLRPC.TL_userExtras userExtras = new TLRPC.TL_userExtras();
    /**
     * Camera and gallery picker; onFragmentCreate wires its callbacks so chosen images come back
     * to handleImage.
     */
    private ImageUpdater imageUpdater = new ImageUpdater();

    private ImageView ivHeadPhoto;
    private TextView tvNickName;
    private TextView tvSex;
    private TextView tvBirthday;
    private TextView tvDisposition;
    private TextView tvCity;
    private TextView tvPhoneNumber;
    private TextView tvWechat;
    private TextView tvWeight;
    private TextView tvHeight;
    private TextView tvCareer;
    private TextView tvConstellation;
    private TextView tvPersonalSignature;
    private TextView tvIntroducer;

    /**
     * Label choices from getLabelList, appended on the UI thread; empty until that reply arrives,
     * so the label grid opens with no options before then.
     */
    private List<Object> mLabelList = new ArrayList<>();
    /**
     * Province name to its cities as TLRPC.City objects; null until getCityList succeeds, and
     * editResidentCity does nothing while it is null.
     */
    private Map<String, List<Object>> mCityMap;

    private ListSelectionDialog mListSelectionDialog;
    private GridListSelectionDialog mGridListSelectionDialog;
    /**
     * Each dialog is created on first use and then reused; the wheel dialog is shared by the
     * birthday, city, career, height, weight and constellation pickers.
     */
    private WheelSelectionDialog mWheelSelectionDialog;

    /**
     * Local path of an image chosen but not yet uploaded; handleImage sets it and a successful
     * upload clears it, so a non-empty value on Done means the last upload has not succeeded.
     */
    private String mAvatarPath;
    /**
     * An empty object with the client's id from getUserExtra until its reply replaces it, so a
     * failed or late load still takes edits. The pickers and editors write into it, and each save
     * sends it whole.
     */
    private TLRPC.TL_userExtras mUserExtras;

    @Override
    public boolean onFragmentCreate() {
        // Hooks the image picker's callbacks before the fragment starts; both the gallery and
        // camera routes end in handleImage, which previews and uploads.
        imageUpdater.parentFragment = this;
        imageUpdater.returnOnly = true;
        imageUpdater.setOnGallerySelectListener(new ImageUpdater.OnGallerySelectListener() {
            @Override
            public void onSelect(List<SendMessagesHelper.SendingMediaInfo> files) {
                if (files == null || files.isEmpty()) {
                    return;
                }
                // Every selected file goes through handleImage, so several picks start several
                // uploads, and the last one's preview and path are what remain.
                for (SendMessagesHelper.SendingMediaInfo mediaInfo : files) {
                    handleImage(mediaInfo.path);
                }
            }

            @Override
            public void onCamera(Object file) {
                // The camera result arrives as an Object that is cast to a Uri and resolved to a
                // file path against the parent activity.
                String path = IntentUtils.getImagePath((Uri) file, null, getParentActivity());
                handleImage(path);
            }
        });
        return super.onFragmentCreate();
    }

    private void handleImage(Intent data) {
        // Resolves an activity-result Intent to a file path; onActivityResultFragment uses this
        // for request code 1.
        String path = IntentUtils.getImagePath(data, getParentActivity());
        handleImage(path);
    }

    private void handleImage(String path) {
        // Only paths ending in .jpg, .png, .JPG or .PNG pass; endings such as .jpeg or mixed case
        // like .Jpg are dropped without any message.
        if (!(path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".JPG") || path
                .endsWith(".PNG"))) {
            return;
        }
        // Kept so uploadPhoto can read it, and so a later Done can retry the upload if this one
        // does not succeed.
        mAvatarPath = path;
        Glide.with(ivHeadPhoto).load(new File(path)).into(ivHeadPhoto);
        // The upload starts right away, so the avatar is saved separately from the other fields.
        uploadPhoto();
    }

    @Override
    public void pickPhoto() {
        // Offers camera as item 0 and gallery as item 1; nothing is shown once the fragment has no
        // parent activity.
        if (getParentActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setItems(new CharSequence[]{LocaleController.getString("FromCamera", R.string
                .FromCamera), LocaleController.getString("FromGalley", R.string.FromGalley)}, (dialog, which) -> {
            if (which == 0) {
                imageUpdater.openCamera();
            } else if (which == 1) {
                imageUpdater.openGallery();
            }
        });
        showDialog(builder.create());
    }

    @Override
    public View createView(Context context) {
        // Item id 10 is the Done button handled in the click listener below.
        actionBar.createMenu().addItem(10, LocaleController.getString("Done", R.string.Done), R.color.blue);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("EditUserInfo", R.string.EditUserInfo));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 closes the screen; 10 runs the validation and save path in updateUserInfo().
                if (id == -1) {
                    finishFragment();
                } else if (id == 10) {
                    updateUserInfo();
                }
            }
        });
        fragmentView = new FrameLayout(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.activity_edit_user_info, null);
        ((FrameLayout) fragmentView).addView(contentView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(contentView);
        return fragmentView;
    }

    private void initView(View view) {
        ivHeadPhoto = view.findViewById(R.id.ivHeadPhoto);
        // Only the photo and the fl row containers get this listener, and onClick dispatches on
        // their ids, so the inner TextViews only display values.
        ivHeadPhoto.setOnClickListener(this);
        tvNickName = view.findViewById(R.id.tvNickName);
        tvNickName.setHint(LocaleController.getString("PleaseInputNickName", R.string.PleaseInputNickName));
        tvConstellation = view.findViewById(R.id.tvConstellation);
        tvIntroducer = view.findViewById(R.id.tvIntroducer);
        tvWeight = view.findViewById(R.id.tvWeight);
        tvPhoneNumber = view.findViewById(R.id.tvPhoneNumber);
        tvWechat = view.findViewById(R.id.tvWechat);
        tvHeight = view.findViewById(R.id.tvHeight);
        tvPersonalSignature = view.findViewById(R.id.tvPersonalSignature);
        tvSex = view.findViewById(R.id.tvSex);
        tvSex.setHint(LocaleController.getString("PleaseChooseSex", R.string.PleaseChooseSex));
        tvCareer = view.findViewById(R.id.tvCareer);
        tvCity = view.findViewById(R.id.tvCity);
        tvBirthday = view.findViewById(R.id.tvBirthday);
        tvBirthday.setHint(LocaleController.getString("PleaseChooseBirthday", R.string.PleaseChooseBirthday));
        tvDisposition = view.findViewById(R.id.tvDisposition);
        tvDisposition.setSelected(true);
        view.findViewById(R.id.flNickName).setOnClickListener(this);
        view.findViewById(R.id.flSex).setOnClickListener(this);
        view.findViewById(R.id.flBirthday).setOnClickListener(this);
        view.findViewById(R.id.flCity).setOnClickListener(this);
        view.findViewById(R.id.flDisposition).setOnClickListener(this);
        view.findViewById(R.id.flPhoneNumber).setOnClickListener(this);
        view.findViewById(R.id.flWechat).setOnClickListener(this);
        view.findViewById(R.id.flWeight).setOnClickListener(this);
        view.findViewById(R.id.flHeight).setOnClickListener(this);
        view.findViewById(R.id.flCareer).setOnClickListener(this);
        view.findViewById(R.id.flConstellation).setOnClickListener(this);
        view.findViewById(R.id.flPersonalSignature).setOnClickListener(this);
        view.findViewById(R.id.flIntroducer).setOnClickListener(this);

        // The three loads run in parallel and may finish in any order; pickers that need cities or
        // labels use whatever has arrived by the time they open.
        getUserExtra();
        getCityList();
        getLabelList();
    }

    /**
     * Loads the current user's extras. mUserExtras is an empty object until this reply arrives,
     * and the edit handlers write into it.
     */
    private void getUserExtra() {
        // A new placeholder is made on every call, so anything edited into an earlier one is
        // dropped.
        mUserExtras = new TLRPC.TL_userExtras();
        mUserExtras.user_id = UserConfig.getInstance(currentAccount).getClientUserId();
        // Every mtp2json request on this screen uses the same envelope: body_constructor names the
        // inner request type, body_json carries it serialised by Gson, and header_json carries
        // zip_type 0 and the app id.
        TLRPC.TL_mtp2jsonRequest mtp2jsonRequest = new TLRPC.TL_mtp2jsonRequest(true);
        mtp2jsonRequest.body_constructor = TLRPC.TL_getUserExtrasReq.constructor;
        TLRPC.TL_getUserExtrasReq getUserExtrasReq = new TLRPC.TL_getUserExtrasReq();
        TLRPC.User currentUser = UserConfig.getInstance(currentAccount).getCurrentUser();
        // The peer is the signed-in user, identified by id and access hash.
        getUserExtrasReq.peer_id = currentUser.id;
        getUserExtrasReq.access_hash = currentUser.access_hash;
        mtp2jsonRequest.body_json = GsonUtil.GetGson().toJson(getUserExtrasReq);
        TLRPC.TL_mtp2jsonHeader tl_mtp2jsonHeader = new TLRPC.TL_mtp2jsonHeader();
        tl_mtp2jsonHeader.zip_type = 0;
        tl_mtp2jsonHeader.app_id = BuildVars.APP_ID;
        mtp2jsonRequest.header_json = GsonUtil.GetGson().toJson(tl_mtp2jsonHeader);
        ConnectionsManager.getInstance(currentAccount).sendRequest(mtp2jsonRequest, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                // Transport errors and a null response are only logged; the placeholder stays and
                // the rows stay empty.
                if (error != null) {
                    FileLog.e("TL_getUserExtrasReq error : " + error.code + " = " + error.text);
                    return;
                }
                if (response == null) {
                    FileLog.e("TL_getUserExtrasReq response is null");
                    return;
                }
                TLRPC.TL_mtp2jsonResponse mtp2jsonResponse = (TLRPC.TL_mtp2jsonResponse) response;
                FileLog.d("TL_getUserExtrasReq ret_code is " + mtp2jsonResponse.ret_code.code);
                // A non-zero ret_code is a server-side failure, shown through showError's toast
                // table.
                if (mtp2jsonResponse.ret_code.code != 0) {
                    showError(mtp2jsonResponse.ret_code.code);
                    return;
                }
                FileLog.d("TL_getUserExtrasReq body_json is " + mtp2jsonResponse.body_json);
                // The body JSON is parsed by Gson straight into TL_userExtras.
                final TLRPC.TL_userExtras tl_userExtras = GsonUtil.GetGson().fromJson(mtp2jsonResponse.body_json, TLRPC.TL_userExtras
                        .class);
                if (tl_userExtras != null) {
                    // Replacing the object drops any edits written into the placeholder before the
                    // reply arrived; user_id is set again so every later save carries the client
                    // id, whatever the reply held.
                    mUserExtras = tl_userExtras;
                    mUserExtras.user_id = UserConfig.getInstance(currentAccount).getClientUserId();
                    // The rows are filled only on the UI thread.
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            setUserExtras();
                        }
                    });
                } else {
                    // A body that parses to null still leaves a usable empty object carrying the
                    // client id.
                    mUserExtras = new TLRPC.TL_userExtras();
                    mUserExtras.user_id = UserConfig.getInstance(currentAccount).getClientUserId();
                }
            }
        }, 10);
    }

    private void setUserExtras() {
        // Copies mUserExtras into the rows; sex, weight and height only write text for known or
        // positive values, so other values leave those rows as they were.
        tvNickName.setText(mUserExtras.nick_name);
        // 1 and 2 are the codes editSex writes for the first and second list entries.
        if (mUserExtras.sex == 1) {
            tvSex.setText(LocaleController.getString("Men", R.string.Men));
        } else if (mUserExtras.sex == 2) {
            tvSex.setText(LocaleController.getString("Women", R.string.Women));
        }
        tvBirthday.setText(mUserExtras.birthday);
        setUserLabel(mUserExtras.labels);
        tvCity.setText(mUserExtras.city);
        tvPhoneNumber.setText(mUserExtras.phone);
        tvWechat.setText(mUserExtras.wechat);
        int weight = mUserExtras.weight;
        if (weight > 0) {
            // The format matches the weight picker's entries, for example 65 becomes "65kg" so
            // editWeight can preselect it; a weight off the 5 kg steps such as 63 gives "63kg" and
            // no match.
            tvWeight.setText(String.format("%dkg", weight));
        }
        int height = mUserExtras.height;
        if (height > 0) {
            // For example 172 becomes "172cm", which is one of the height picker's 140 to 199
            // entries.
            tvHeight.setText(String.format("%dcm", height));
        }
        tvCareer.setText(mUserExtras.career);
        tvConstellation.setText(mUserExtras.constellation);
        tvPersonalSignature.setText(mUserExtras.signature);

        // The avatar is loaded only when the stored URL is non-empty, after passing through
        // UrlUtils.parseUri.
        if (!TextUtils.isEmpty(mUserExtras.avatar_url)) {
            Glide.with(ivHeadPhoto).load(UrlUtils.parseUri(mUserExtras.avatar_url)).into(ivHeadPhoto);
        }
    }

    private void setUserLabel(List<TLRPC.TL_userLabel> selectedLabels) {
        // Shows labels joined by "/", for example labels A, B and C become "A/B/C"; null or empty
        // clears the row. The row text is also the label check in updateUserInfo, so no labels
        // blocks saving.
        if (selectedLabels == null || selectedLabels.isEmpty()) {
            tvDisposition.setText("");
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectedLabels.size(); i++) {
            TLRPC.TL_userLabel userLabel = selectedLabels.get(i);
            sb.append(userLabel.label_name);
            // The separator goes between names only, never after the last one.
            if (i < selectedLabels.size() - 1) {
                sb.append("/");
            }
        }
        tvDisposition.setText(sb);
    }

    private void getLabelList() {
        // Fetches the label choices offered by editDisposition, asking for label_type 1.
        TLRPC.TL_mtp2jsonRequest mtp2jsonRequest = new TLRPC.TL_mtp2jsonRequest(true);
        mtp2jsonRequest.body_constructor = TLRPC.TL_getLabelsReq.constructor;
        TLRPC.TL_getLabelsReq getLabelsReq = new TLRPC.TL_getLabelsReq();
        getLabelsReq.label_type = 1;
        mtp2jsonRequest.body_json = GsonUtil.GetGson().toJson(getLabelsReq);
        TLRPC.TL_mtp2jsonHeader tl_mtp2jsonHeader = new TLRPC.TL_mtp2jsonHeader();
        tl_mtp2jsonHeader.zip_type = 0;
        tl_mtp2jsonHeader.app_id = BuildVars.APP_ID;
        mtp2jsonRequest.header_json = GsonUtil.GetGson().toJson(tl_mtp2jsonHeader);
        ConnectionsManager.getInstance(currentAccount).sendRequest(mtp2jsonRequest, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                // Failures are logged and leave mLabelList empty.
                if (error != null) {
                    FileLog.e("TL_getLabelsReq error : " + error.code + " = " + error.text);
                    return;
                }
                if (response == null) {
                    FileLog.e("TL_getLabelsReq response is null");
                    return;
                }
                TLRPC.TL_mtp2jsonResponse mtp2jsonResponse = (TLRPC.TL_mtp2jsonResponse) response;
                FileLog.d("TL_getLabelsReq ret_code is " + mtp2jsonResponse.ret_code.code);
                if (mtp2jsonResponse.ret_code.code != 0) {
                    showError(mtp2jsonResponse.ret_code.code);
                    return;
                }
                FileLog.d("TL_getLabelsReq body_json is " + mtp2jsonResponse.body_json);
                TLRPC.TL_getLabelsResp getLabelsResp = GsonUtil.GetGson().fromJson(mtp2jsonResponse.body_json, TLRPC.TL_getLabelsResp.class);
                if (getLabelsResp != null && getLabelsResp.labels != null) {
                    // Entries stay TL_userLabel objects, which the editDisposition callback casts
                    // back. Added on the UI thread, which reads the list in the label picker.
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // addAll appends without clearing, so each successful reply adds its
                            // labels after any already held.
                            mLabelList.addAll(getLabelsResp.labels);
                        }
                    });
                }
            }
        }, 10);
    }

    private void getCityList() {
        // Fetches provinces with their cities and builds the map the city picker shows.
        TLRPC.TL_mtp2jsonRequest mtp2jsonRequest = new TLRPC.TL_mtp2jsonRequest(true);
        mtp2jsonRequest.body_constructor = TLRPC.TL_getCityListReq.constructor;
        TLRPC.TL_getCityListReq getCityListReq = new TLRPC.TL_getCityListReq();
        mtp2jsonRequest.body_json = GsonUtil.GetGson().toJson(getCityListReq);
        TLRPC.TL_mtp2jsonHeader tl_mtp2jsonHeader = new TLRPC.TL_mtp2jsonHeader();
        tl_mtp2jsonHeader.zip_type = 0;
        tl_mtp2jsonHeader.app_id = BuildVars.APP_ID;
        mtp2jsonRequest.header_json = GsonUtil.GetGson().toJson(tl_mtp2jsonHeader);
        ConnectionsManager.getInstance(currentAccount).sendRequest(mtp2jsonRequest, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                if (error != null) {
                    FileLog.e("TL_getCityListReq error : " + error.code + " = " + error.text);
                    return;
                }
                if (response == null) {
                    FileLog.e("TL_getCityListReq response is null");
                    return;
                }
                TLRPC.TL_mtp2jsonResponse mtp2jsonResponse = (TLRPC.TL_mtp2jsonResponse) response;
                FileLog.d("TL_getCityListReq ret_code is " + mtp2jsonResponse.ret_code.code);
                if (mtp2jsonResponse.ret_code.code != 0) {
                    showError(mtp2jsonResponse.ret_code.code);
                    return;
                }
                FileLog.d("TL_getCityListReq body_json is " + mtp2jsonResponse.body_json);
                TLRPC.TL_getCityListResp cityListResp = GsonUtil.GetGson().fromJson(mtp2jsonResponse.body_json, TLRPC.TL_getCityListResp
                        .class);
                // The map is rebuilt from scratch on each successful reply, then handed to the UI
                // thread, which reads it in the city picker.
                if (cityListResp != null && cityListResp.provinces != null) {
                    final Map<String, List<Object>> cityMap = new ArrayMap<>();
                    // Provinces with no cities are skipped, so the picker never lists a province
                    // with nothing under it; two provinces with the same name keep only the later
                    // one's cities.
                    for (TLRPC.Province province : cityListResp.provinces) {
                        List<TLRPC.City> cities = province.cities;
                        if (cities == null || cities.isEmpty()) {
                            continue;
                        }
                        // Copied into a List<Object> because the picker takes generic item lists;
                        // editResidentCity casts the chosen item back to TLRPC.City.
                        List<Object> cityList = new ArrayList<>();
                        cityList.addAll(province.cities);
                        cityMap.put(province.name, cityList);
                    }
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCityMap = cityMap;
                        }
                    });
                }
            }
        }, 10);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to one editor per row; views with other ids are ignored.
        switch (v.getId()) {
            case R.id.ivHeadPhoto:
                pickPhoto();
                break;
            case R.id.flNickName:
                editNickName();
                break;
            case R.id.flSex:
                editSex(v);
                break;
            case R.id.flBirthday:
                editBirthday(v);
                break;
            case R.id.flCity:
                editResidentCity(v);
                break;
            case R.id.flDisposition:
                editDisposition(v);
                break;
            case R.id.flPhoneNumber:
                editPhoneNumber();
                break;
            case R.id.flWechat:
                editWechat();
                break;
            case R.id.flWeight:
                editWeight(v);
                break;
            case R.id.flHeight:
                editHeight(v);
                break;
            case R.id.flCareer:
                editCareer(v);
                break;
            case R.id.flConstellation:
                editConstellation(v);
                break;
            case R.id.flPersonalSignature:
                editPersonalSignature();
                break;
            case R.id.flIntroducer:
                editIntroducer();
                break;
            default:
                break;
        }
    }

    private void updateUserInfo() {
        // Runs for the Done item. Nickname, sex, labels and city must all show text or it returns
        // with no message; the checks read the TextViews, not mUserExtras.
        String nickName = tvNickName.getText().toString();
        if (TextUtils.isEmpty(nickName)) {
            return;
        }
        String sex = tvSex.getText().toString();
        if (TextUtils.isEmpty(sex)) {
            return;
        }
        String label = tvDisposition.getText().toString();
        if (TextUtils.isEmpty(label)) {
            return;
        }
        String city = tvCity.getText().toString();
        if (TextUtils.isEmpty(city)) {
            return;
        }
        // A path still set means the last upload has not succeeded; the upload is retried, and its
        // success calls updateUserInfo(url), which saves the extras with the avatar but keeps the
        // screen open.
        if (!TextUtils.isEmpty(mAvatarPath)) {
            uploadPhoto();
            return;
        }
        // Without a pending image the extras are saved with a null URL, which also makes a
        // successful reply close the screen.
        updateUserInfo(null);
    }

    private void updateUserInfo(String url) {
        // Sends mUserExtras whole in an edit request. url is the uploaded avatar path or null; it
        // is stored into avatar_url either way, and it decides both the flag and what happens on
        // success.
        mUserExtras.avatar_url = url;
        TLRPC.TL_mtp2jsonRequest mtp2jsonRequest = new TLRPC.TL_mtp2jsonRequest(true);
        mtp2jsonRequest.body_constructor = TLRPC.TL_editUserExtrasReq.constructor;
        TLRPC.TL_editUserExtrasReq editUserExtrasReq = new TLRPC.TL_editUserExtrasReq();
        editUserExtrasReq.user_extras = mUserExtras;
        // Bit 16, value 65536, is set only when a URL is given; otherwise flags keeps its default.
        if (!TextUtils.isEmpty(url)) {
            editUserExtrasReq.flags = 1 << 16;
        }
        mtp2jsonRequest.body_json = GsonUtil.GetGson().toJson(editUserExtrasReq);
        TLRPC.TL_mtp2jsonHeader tl_mtp2jsonHeader = new TLRPC.TL_mtp2jsonHeader();
        tl_mtp2jsonHeader.zip_type = 0;
        tl_mtp2jsonHeader.app_id = BuildVars.APP_ID;
        mtp2jsonRequest.header_json = GsonUtil.GetGson().toJson(tl_mtp2jsonHeader);
        ConnectionsManager.getInstance(currentAccount).sendRequest(mtp2jsonRequest, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                // Dismissed first because the upload path shows a loading dialog before reaching
                // this request.
                dismissLoadingDialog();
                if (error != null) {
                    FileLog.e("TL_editUserExtrasReq error : " + error.code + " = " + error.text);
                    ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
                    return;
                }
                if (response == null) {
                    FileLog.e("TL_editUserExtrasReq response is null");
                    ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
                    return;
                }
                TLRPC.TL_mtp2jsonResponse mtp2jsonResponse = (TLRPC.TL_mtp2jsonResponse) response;
                FileLog.d("TL_editUserExtrasReq ret_code is " + mtp2jsonResponse.ret_code.code);
                if (mtp2jsonResponse.ret_code.code != 0) {
                    showError(mtp2jsonResponse.ret_code.code);
                    return;
                }
                FileLog.d("TL_editUserExtrasReq body_json is " + mtp2jsonResponse.body_json);
                // Success needs both ret_code 0 and a body whose constructor is boolTrue; anything
                // else shows a server error.
                if (mtp2jsonResponse.body_constructor != TLRPC.TL_boolTrue.constructor) {
                    ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
                    return;
                }
                // A plain save shows a success toast and closes the screen on the UI thread; an
                // avatar save only confirms and leaves the screen open for further edits.
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.show(LocaleController.getString("EditUserInfoSuccess", R.string.EditUserInfoSuccess));
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            finishFragment();
                        }
                    });
                } else {
                    ToastUtil.show(LocaleController.getString("UpdateAvatarSuccess", R.string.UpdateAvatarSuccess));
                }
            }
        }, 10);
    }

    public void uploadPhoto() {
        // Uploads the image at mAvatarPath as multipart form data to the URL in the global setting
        // cdn_upload_files_url, then picks one returned path and passes it to updateUserInfo.
        // mAvatarPath must be set. The form carries the signed-in user's user_id and access_hash,
        // a file_names field and the file under that same name.
        TLRPC.User currentUser = UserConfig.getInstance(currentAccount).getCurrentUser();
        final MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("user_id", String.valueOf(currentUser.id))
                .addFormDataPart("access_hash", String.valueOf(currentUser.access_hash));
        // The original file is what gets sent if the scaled copy cannot be made.
        File file = new File(mAvatarPath);
        String md5 = null;
        OutputStream stream = null;
        try {
            // Scaled through BitmapUtils with bounds 1280 and 1920, then rewritten as a JPEG at
            // quality 100 into the media cache.
            Bitmap bitmap = BitmapUtils.scaleBitmap(mAvatarPath, 1280, 1920);
            FileLog.d("Bitmap width : " + bitmap.getWidth() + " height : " + bitmap.getHeight());
            // A random name without dashes keeps this copy apart from earlier ones before its hash
            // is known.
            File tempFile = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), UUID.randomUUID().toString().replace("-",
                    "") + ".jpg");
            stream = new FileOutputStream(tempFile);
            stream.flush();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            // The copy is renamed to its own MD5 plus .jpg, so identical images end up with
            // identical names.
            String tempMd5 = DigestUtils.md5sum(tempFile);
            File file1 = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), tempMd5 + ".jpg");
            // If the rename fails, file stays the original image while md5 is still set, so the
            // original's own name is sent.
            if (tempFile.renameTo(file1)) {
                file = file1;
            }
            bitmap.recycle();
            // the scaled copy's hash is only kept when the whole conversion succeeded
            md5 = tempMd5;
        } catch (Throwable e) {
            // Any failure in scaling, writing or hashing, including a null bitmap, leaves md5 null
            // and file at the original path.
            e.printStackTrace();
        } finally {
            try {
                // Closed in finally whatever happened; a close failure is only logged.
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                FileLog.e(e);
            }
        }
        String fileName = file.getName();
        // Without the scaled copy the name is the original's MD5 plus its own extension, for
        // example photo.PNG gives the hash followed by .PNG; a name with no dot, or only a leading
        // dot, gets .jpg.
        if (TextUtils.isEmpty(md5)) {
            int lastIndex = fileName.lastIndexOf(".");
            String suffix;
            if (lastIndex > 0 && lastIndex < fileName.length()) {
                suffix = fileName.substring(lastIndex);
            } else {
                suffix = ".jpg";
            }
            fileName = DigestUtils.md5sum(file) + suffix;
        }
        FileLog.d("file_names : " + fileName);
        multipartBodyBuilder.addFormDataPart("file_names", fileName);
        // The file part's field name is the same name listed in file_names, sent as
        // application/octet-stream.
        multipartBodyBuilder.addFormDataPart(fileName, fileName, RequestBody.create(MediaType.parse("application/octet-stream"), file));
        String uploadFilesUrl = MessagesController.getGlobalMainSettings().getString("cdn_upload_files_url", "");
        // With no upload URL configured it stops with a config error toast before any dialog is
        // shown.
        if (TextUtils.isEmpty(uploadFilesUrl)) {
            ToastUtil.show(LocaleController.getString("ConfigError", R.string.ConfigError));
            return;
        }
        RequestBody requestBody = multipartBodyBuilder.build();
        Request request = new Request.Builder().url(uploadFilesUrl).post(requestBody).build();
        Call call = OkHttpUtils.getInstance().newCall(request);
        // On success the dialog stays up until updateUserInfo's reply dismisses it; the checked
        // failures below dismiss it themselves.
        showLoadingDialog(LocaleController.getString("Uploading", R.string.Uploading));
        // OkHttp runs these callbacks on a background thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FileLog.e(e);
                dismissLoadingDialog();
                ToastUtil.show(LocaleController.getString("NetworkError", R.string.NetworkError));
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    FileLog.e("ResponseBody is null");
                    dismissLoadingDialog();
                    ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
                    return;
                }
                String body = null;
                try {
                    // A read failure leaves body null, which the empty check below treats like an
                    // empty reply.
                    body = responseBody.string();
                } catch (IOException e) {
                    FileLog.e(e);
                }
                if (TextUtils.isEmpty(body)) {
                    FileLog.e("ResponseBody string is empty");
                    dismissLoadingDialog();
                    ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
                    return;
                }
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(body);
                } catch (Throwable e) {
                    FileLog.e(e);
                }
                // Unparseable JSON and an empty object are both treated as a server error.
                if (jsonObject == null || jsonObject.length() <= 0) {
                    FileLog.e("ResponseBody JSONObject is empty");
                    dismissLoadingDialog();
                    ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
                    return;
                }
                // A missing "error" key reads as 0 and counts as success.
                int error = jsonObject.optInt("error");
                if (error != 0) {
                    FileLog.e("UploadPhotoResp error : " + error + " = " + jsonObject.optString("message"));
                    dismissLoadingDialog();
                    ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
                    return;
                }
                String url = null;
                JSONObject data = jsonObject.optJSONObject("data");
                // take the first uploaded path whose third-from-last "_" segment is "320"
                for (Iterator<String> iterator = data.keys(); url == null && iterator.hasNext(); ) {
                    String next = iterator.next();
                    JSONArray array = data.optJSONArray(next);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject1 = array.optJSONObject(i);
                        String path = jsonObject1.optString("path");
                        // For example "a_320_320_b.jpg" splits into four parts whose third from
                        // last is "320", so it is taken; "a_640_640_b.jpg" is not, and the outer
                        // loop stops once a match is found.
                        String[] split = path.split("_");
                        if (split.length >= 3 && split[split.length - 3].equals("320")) {
                            url = path;
                            break;
                        }
                    }
                }
                if (TextUtils.isEmpty(url)) {
                    FileLog.e("UploadPhotoResp url is null");
                    dismissLoadingDialog();
                    ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
                    return;
                }
                // Cleared before the save so a later Done does not upload the same image again.
                mAvatarPath = null;
                updateUserInfo(url);
            }
        });
    }

    private void editDisposition(View view) {
        // Opens the label grid with all loaded labels and the user's current ones marked; before
        // getLabelList's reply arrives mLabelList is empty.
        if (mGridListSelectionDialog == null) {
            mGridListSelectionDialog = new GridListSelectionDialog(getParentActivity());
        }

        // 处理已选标签
        List<Object> selectedLabels = new ArrayList<>();
        // Current labels are copied into a new list so the dialog's selection is separate from
        // mUserExtras.labels, which the callback clears before refilling.
        List<TLRPC.TL_userLabel> labels = mUserExtras.labels;
        if (labels != null && !labels.isEmpty()) {
            for (TLRPC.TL_userLabel label : mUserExtras.labels) {
                selectedLabels.add(label);
            }
        }
        mGridListSelectionDialog.show(mLabelList, selectedLabels, view, new GridListSelectionDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(View view, List<Object> selectedLabels) {
                // The stored list is refilled in place from the dialog's selection; an empty
                // selection leaves it empty, which clears the row and blocks saving.
                if (mUserExtras.labels == null) {
                    mUserExtras.labels = new ArrayList<>();
                } else {
                    mUserExtras.labels.clear();
                }
                if (selectedLabels != null && !selectedLabels.isEmpty()) {
                    for (Object label : selectedLabels) {
                        TLRPC.TL_userLabel userLabel = (TLRPC.TL_userLabel) label;
                        mUserExtras.labels.add(userLabel);
                    }
                }
                setUserLabel(mUserExtras.labels);
            }
        });
    }

    private void editBirthday(View view) {
        // Shows the shared wheel dialog in its showTimePicker mode; the chosen item's string form
        // is shown and stored as the birthday as is.
        if (mWheelSelectionDialog == null) {
            mWheelSelectionDialog = new WheelSelectionDialog(getParentActivity());
        }

        mWheelSelectionDialog.showTimePicker(view, new WheelSelectionDialog.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                tvBirthday.setText(item.toString());
                mUserExtras.birthday = item.toString();
            }
        });
    }

    private void editResidentCity(View view) {
        if (mWheelSelectionDialog == null) {
            mWheelSelectionDialog = new WheelSelectionDialog(getParentActivity());
        }

        // Nothing opens until the city list has loaded.
        if (mCityMap == null) {
            return;
        }

        mWheelSelectionDialog.show(mCityMap, view, new WheelSelectionDialog.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                TLRPC.City city = (TLRPC.City) item;
                tvCity.setText(city.name);
                // Both the name and the id are stored; the name is also what updateUserInfo checks
                // through the row text.
                mUserExtras.city = city.name;
                mUserExtras.city_id = city.id;
            }
        });
    }

    private void editCareer(View view) {
        if (mWheelSelectionDialog == null) {
            mWheelSelectionDialog = new WheelSelectionDialog(getParentActivity());
        }

        // Fixed list of 11 entries; the current row text preselects its index, or -1 when the text
        // is not in the list.
        List<String> careerList = Arrays.asList("企业高管", "私企老板", "企业继承者", "白领", "公务员", "自由职业者", "工程师", "投资人", "演员",
                "导演", "其他");
        mWheelSelectionDialog.show(careerList, careerList.indexOf(tvCareer.getText().toString()), view, new WheelSelectionDialog
                .OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                tvCareer.setText(item.toString());
                mUserExtras.career = item.toString();
            }
        });
    }

    private void editHeight(View view) {
        if (mWheelSelectionDialog == null) {
            mWheelSelectionDialog = new WheelSelectionDialog(getParentActivity());
        }

        List<String> sizeList = new ArrayList<>();
        // 140 to 199 inclusive, 60 entries, all three digits long.
        for (int i = 140; i < 200; i++) {
            sizeList.add(i + "cm");
        }
        mWheelSelectionDialog.show(sizeList, sizeList.indexOf(tvHeight.getText().toString()), view, new WheelSelectionDialog
                .OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                String text = item.toString();
                tvHeight.setText(text);
                // The first three characters hold the number, for example "175cm" gives 175; this
                // relies on every entry being three digits.
                mUserExtras.height = Integer.parseInt(text.substring(0, 3));
            }
        });
    }

    private void editWeight(View view) {
        if (mWheelSelectionDialog == null) {
            mWheelSelectionDialog = new WheelSelectionDialog(getParentActivity());
        }

        // 14 entries from 30 to 95 kg in steps of 5.
        List<String> sizeList = Arrays.asList("30kg", "35kg", "40kg", "45kg", "50kg", "55kg", "60kg", "65kg", "70kg", "75kg", "80kg",
                "85kg", "90kg", "95kg");
        mWheelSelectionDialog.show(sizeList, sizeList.indexOf(tvWeight.getText().toString()), view, new WheelSelectionDialog
                .OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                String text = item.toString();
                tvWeight.setText(text);
                // The first two characters hold the number, for example "65kg" gives 65; an entry
                // such as "100kg" would parse as 10.
                mUserExtras.weight = Integer.parseInt(text.substring(0, 2));
            }
        });
    }

    private void editConstellation(View view) {
        if (mWheelSelectionDialog == null) {
            mWheelSelectionDialog = new WheelSelectionDialog(getParentActivity());
        }

        // Fixed list of 12 entries, preselected by the current row text.
        List<String> constellationList = Arrays.asList("白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座",
                "摩羯座", "水瓶座", "双鱼座");
        mWheelSelectionDialog.show(constellationList, constellationList.indexOf(tvConstellation.getText().toString
                ()), view, new WheelSelectionDialog.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                tvConstellation.setText(item.toString());
                mUserExtras.constellation = item.toString();
            }
        });
    }

    private void editSex(View view) {
        if (mListSelectionDialog == null) {
            mListSelectionDialog = new ListSelectionDialog(getParentActivity());
        }

        List<String> sexList = new ArrayList<>();
        sexList.add(LocaleController.getString("Men", R.string.Men));
        sexList.add(LocaleController.getString("Women", R.string.Women));

        mListSelectionDialog.show(sexList, view, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tvSex.setText(sexList.get(position));
                // The first entry maps to code 1 and the second to 2, the same codes setUserExtras
                // reads.
                mUserExtras.sex = position == 0 ? 1 : 2;
            }
        });
    }

    private void editPersonalSignature() {
        // Opens the text editor with the row's current text; the result comes back in
        // onActivityResultFragment under the flPersonalSignature id.
        String value = tvPersonalSignature.getText().toString();
        if (TextUtils.isEmpty(value)) {
            value = userExtras.signature;
        }
        editTag(LocaleController.getString("EditPersonalSignature", R.string.EditPersonalSignature), null, value, LocaleController
                .getString("PleaseInputPersonalSignature", R.string.PleaseInputPersonalSignature), R.id.flPersonalSignature);
    }

    private void editIntroducer() {
        // The edited value comes back under the flIntroducer id and is stored as parent_id.
        String value = tvIntroducer.getText().toString();
        if (TextUtils.isEmpty(value)) {
            value = userExtras.parent_id;
        }
        editTag(LocaleController.getString("EditIntroducer", R.string.EditIntroducer), LocaleController.getString("IntroducerID", R
                .string.IntroducerID), value, LocaleController.getString("PleaseInputIntroducer", R.string.PleaseInputIntroducer), R
                .id.flIntroducer);
    }

    private void editWechat() {
        // The edited value comes back under the flWechat id and is stored as wechat.
        String value = tvWechat.getText().toString();
        if (TextUtils.isEmpty(value)) {
            value = userExtras.wechat;
        }
        editTag(LocaleController.getString("EditWechat", R.string.EditWechat), LocaleController.getString("WeChat", R.string.WeChat),
                value, LocaleController.getString("PleaseInputWechat", R.string.PleaseInputWechat), R.id.flWechat);
    }

    private void editPhoneNumber() {
        // Only this editor passes an input type, asking for a phone keyboard.
        String value = tvPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(value)) {
            value = userExtras.phone;
        }
        editTag(LocaleController.getString("EditPhoneNumber", R.string.EditPhoneNumber), LocaleController.getString("PhoneNumber", R
                .string.PhoneNumber), value, LocaleController.getString("PleaseInputPhoneNumber", R.string.PleaseInputPhoneNumber), R
                .id.flPhoneNumber, EditorInfo.TYPE_CLASS_PHONE);
    }

    private void editNickName() {
        // The nickname is one of the four rows updateUserInfo requires before saving.
        String value = tvNickName.getText().toString();
        if (TextUtils.isEmpty(value)) {
            value = userExtras.nick_name;
        }
        editTag(LocaleController.getString("EditNickName", R.string.EditNickName), LocaleController.getString("NickName", R.string
                .NickName), value, LocaleController.getString("PleaseInputNickName", R.string.PleaseInputNickName), R.id.flNickName);
    }

    private void editTag(String title, String label, String text, String hint, int requestCode) {
        // Overload without an input type; -1 makes the other overload leave inputType out.
        editTag(title, label, text, hint, requestCode, -1);
    }

    private void editTag(String title, String label, String text, String hint, int requestCode, int inputType) {
        // Starts EditTagActivity with this screen as target and the row id as request code, which
        // onActivityResultFragment later switches on.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("label", label);
        // Exactly one of text and hint is sent: existing text is prefilled, otherwise the hint is
        // shown.
        if (TextUtils.isEmpty(text)) {
            args.putString("hint", hint);
        } else {
            args.putString("text", text);
        }
        // Only positive input types are passed on.
        if (inputType > 0) {
            args.putInt("inputType", inputType);
        }
        BaseFragment fragment = new EditTagActivity(args);
        fragment.setTargetFragment(this, requestCode);
        presentFragment(fragment);
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // Receives both EditTagActivity results and image picker results; results that are not OK
        // or carry no data are ignored.
        super.onActivityResultFragment(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        // The editor's result is the "text" extra, written to both the row and mUserExtras.
        String text = data.getStringExtra("text");
        switch (requestCode) {
            case R.id.flPersonalSignature:
                tvPersonalSignature.setText(text);
                mUserExtras.signature = text;
                break;
            case R.id.flIntroducer:
                tvIntroducer.setText(text);
                mUserExtras.parent_id = text;
                break;
            case R.id.flWechat:
                tvWechat.setText(text);
                mUserExtras.wechat = text;
                break;
            case R.id.flPhoneNumber:
                tvPhoneNumber.setText(text);
                mUserExtras.phone = text;
                break;
            case R.id.flNickName:
                tvNickName.setText(text);
                mUserExtras.nick_name = text;
                break;
            // Code 1 is an image Intent handled directly, and any other code goes to imageUpdater;
            // since row ids serve as request codes, they must stay distinct from 1 and from
            // imageUpdater's codes.
            case 1:
                handleImage(data);
                break;
            default:
                imageUpdater.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void showError(int error) {
        // Maps server ret_code values 1000 to 1014 to localized toasts; any other code shows the
        // unknown-error text.
        switch (error) {
            case 1000:
                ToastUtil.show(LocaleController.getString("UnsupportedReq", R.string.UnsupportedReq));
                break;
            case 1001:
                ToastUtil.show(LocaleController.getString("NoPermission", R.string.NoPermission));
                break;
            case 1002:
                ToastUtil.show(LocaleController.getString("NotFound", R.string.NotFound));
                break;
            case 1003:
                ToastUtil.show(LocaleController.getString("DatabaseError", R.string.DatabaseError));
                break;
            case 1004:
                ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
                break;
            case 1005:
                ToastUtil.show(LocaleController.getString("InvalidPassword", R.string.InvalidPassword));
                break;
            case 1006:
                ToastUtil.show(LocaleController.getString("InvalidParams", R.string.InvalidParams));
                break;
            case 1007:
                ToastUtil.show(LocaleController.getString("InvalidReceipt", R.string.InvalidReceipt));
                break;
            case 1008:
                ToastUtil.show(LocaleController.getString("ThirdPartyError", R.string.ThirdPartyError));
                break;
            case 1009:
                ToastUtil.show(LocaleController.getString("InvalidJson", R.string.InvalidJson));
                break;
            case 1010:
                ToastUtil.show(LocaleController.getString("OutTodayLimit", R.string.OutTodayLimit));
                break;
            case 1011:
                ToastUtil.show(LocaleController.getString("OutPlanLimit", R.string.OutPlanLimit));
                break;
            case 1012:
                ToastUtil.show(LocaleController.getString("InvalidRightsType", R.string.InvalidRightsType));
                break;
            case 1013:
                ToastUtil.show(LocaleController.getString("InvalidPlan", R.string.InvalidPlan));
                break;
            case 1014:
                ToastUtil.show(LocaleController.getString("PlanExpire", R.string.PlanExpire));
                break;
            default:
                ToastUtil.show(LocaleController.getString("UnknownError", R.string.UnknownError));
                break;
        }
    }

}
