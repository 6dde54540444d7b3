/*
 * Lets the user edit a person's remark name and last name and, for contacts, the group tags that
 * person belongs to. On creation it registers for the moveGroupName notification, builds the
 * views, fills the name fields from the cached user and requests the user's tags, which are copied
 * into both mOriginalTags and mCurrentTags. Tapping the group row opens MoveToGroupingActivity
 * with mCurrentTags, and its choice comes back through didReceivedNotification. Done sends the
 * remark first; only after a true reply are the tag lists compared, member lists fetched into
 * tagIdMap and one update sent per changed tag.
 */
package org.telegram.ui.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.support.MuTextWatcher;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.WarpLinearLayout;
import org.telegram.ui.MoveToGroupingActivity;
import org.telegram.ui.PhotoViewer;

/**
 * 设置分组页面及编辑昵称
 *
 * @see org.telegram.ui.MoveToGroupingActivity
 */
public class EditNickNameActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private BackupImageView ivHead;
    private EditText etLastName;
    private View ivDelFirst;
    private EditText etFirstName;
    private View ivDelLast;
    private RelativeLayout mRlGroup; // 分组项
    private TextView mTvHint; // 分组提示
    private WarpLinearLayout mLlContainer; // 流式布局
    /**
     * Read from the arguments with 0 as default; the avatar paths skip work when it is 0, but the
     * tag and save requests send it as it is.
     */
    private int user_id;
    private AvatarDrawable avatarDrawable; // 头像占位
    /**
     * Baseline for the comparison made at save time; filled from the tag reply in updateTagData
     * and not changed by the group page.
     */
    private ArrayList<TLRPC.UserTag> mOriginalTags = new ArrayList<>(); // 原有分组标签
    /**
     * Replaced by didReceivedNotification when the group page reports a new choice, and handed to
     * that page when the group row is tapped.
     */
    private ArrayList<TLRPC.UserTag> mCurrentTags = new ArrayList<>(); // 当前选择分组标签
    private boolean isContact = false;
    /**
     * Maps a tag id to the ids of its members; filled by getAllUserTag, and editUserTag changes
     * these lists in place before sending them.
     */
    private Map<Long, ArrayList<Long>> tagIdMap = new ArrayMap<>(); // 用户id列表缓存

    public EditNickNameActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        user_id = arguments.getInt("user_id", 0);

        // An unknown user makes creation fail before the observer below is registered, so no
        // removal is owed in onFragmentDestroy.
        if (user_id != 0) {
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
            if (user == null) {
                return false;
            }
        }
        // Paired with the removal in onFragmentDestroy; without it the group page's result would
        // never reach this fragment.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.moveGroupName);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.moveGroupName);
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(Context context) {
        // Item id 10 is the one onItemClick below routes to saveName.
        actionBar.createMenu().addItem(10, LocaleController.getString("Done", R.string.Done), R.color.blue);
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_edit_nickname, null);

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);

        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
        // Must be set before initView, which reads it to hide the group row for non-contacts; it
        // also picks the title.
        isContact = user != null && user.contact && !user.deleted;
        if (isContact) {
            actionBar.setTitle(LocaleController.getString("SetUpNotesAndGroups", R.string.SetUpNotesAndGroups));
        } else {
            actionBar.setTitle(LocaleController.getString("SetUpNotes", R.string.SetUpNotes));
        }

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id the action bar reports for its back button.
                if (id == -1) {
                    finishFragment();
                } else if (id == 10) {
                    saveName();
                }
            }
        });

        initView(view);
        // The names are filled once, here: a return from the group page keeps what was typed.
        if (user != null) {
            etLastName.setText(user.last_name);
            etFirstName.setText(user.first_name);
        }

        frameLayout.addView(view, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Runs after initView so the reply can toggle mTvHint and mLlContainer and add chips to
        // the container.
        updateTagData();
        return fragmentView;
    }

    private void initView(View view) {
        ivHead = view.findViewById(R.id.iv_head);
        etLastName = view.findViewById(R.id.et_last_name);
        etLastName.setHint(LocaleController.getString("LastName", R.string.LastName));
        ivDelFirst = view.findViewById(R.id.iv_del_first);
        etFirstName = view.findViewById(R.id.et_first_name); // 备注
        etFirstName.setHint(LocaleController.getString("PleaseEnterComments", R.string.PleaseEnterComments));
        ivDelLast = view.findViewById(R.id.iv_del_last);
        mRlGroup = view.findViewById(R.id.rl_group);
        mTvHint = view.findViewById(R.id.tv_hint);
        mLlContainer = view.findViewById(R.id.ll_container);

        etLastName.addTextChangedListener(new MuTextWatcher(etLastName, ivDelLast));
        etFirstName.addTextChangedListener(new MuTextWatcher(etFirstName, ivDelFirst));

        View groupLabel = view.findViewById(R.id.tvGroupLabel);
        // The tags are still fetched for non-contacts, but with the row hidden they can't be
        // changed here, so the comparison at save time finds nothing.
        if (!isContact) {
            groupLabel.setVisibility(View.GONE);
            mRlGroup.setVisibility(View.GONE);
        }
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user_id != 0) {
                    TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
                    // The viewer only opens when a large photo exists; the provider below supplies
                    // the start position of the animation.
                    if (user.photo != null && user.photo.photo_big != null) {
                        PhotoViewer.getInstance().setParentActivity(getParentActivity());
                        PhotoViewer.getInstance().openPhoto(user.photo.photo_big, provider);
                    }
                }
            }
        });
        mRlGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putSerializable("tags", mCurrentTags); // 当前选择的分组标签
                // Passing false keeps this fragment in the stack, so the typed names and the tag
                // lists are still here when the group page closes.
                presentFragment(new MoveToGroupingActivity(args), false);
            }
        });
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void saveSelfArgs(Bundle args) {

    }

    @Override
    public void restoreSelfArgs(Bundle args) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the group page, and reloads the avatar
        // from the cached user; the name fields keep what was typed.
        updateProfileData();
    }

    /**
     * Loads the small photo with the "50_50" filter and the default head drawable as placeholder,
     * using the user as cached now.
     */
    private void updateProfileData() {
        if (user_id != 0) {
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
            TLRPC.FileLocation fileLocation = null;
            TLRPC.FileLocation fileLocationBig = null;
            if (user.photo != null) {
                fileLocation = user.photo.photo_small;
                fileLocationBig = user.photo.photo_big;
            }

            avatarDrawable = new AvatarDrawable();
            avatarDrawable.setProfile(true);
            avatarDrawable.setInfo(user);
            ivHead.setRoundRadius(AndroidUtilities.dp(4));
            ivHead.setImage(fileLocation, "50_50", getParentActivity().getResources().getDrawable(R.drawable.ic_head_default));
            // The avatar stays hidden while the viewer shows this user's large photo;
            // willHidePhotoViewer makes it visible again.
            ivHead.getImageReceiver().setVisible(!PhotoViewer.isShowingImage(fileLocationBig), false);
        }
    }

    /**
     * Tells the viewer where the avatar sits on screen, but only for this user's large photo; any
     * other location gets null.
     */
    private PhotoViewer.PhotoViewerProvider provider = new PhotoViewer.EmptyPhotoViewerProvider() {
        @Override
        public PhotoViewer.PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            if (fileLocation == null) {
                return null;
            }

            TLRPC.FileLocation photoBig = null;
            if (user_id != 0) {
                TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
                if (user != null && user.photo != null && user.photo.photo_big != null) {
                    photoBig = user.photo.photo_big;
                }
            }
            // A photo is matched by local_id, volume_id and dc_id together, since FileLocation
            // objects are compared by field, not identity.
            if (photoBig != null && photoBig.local_id == fileLocation.local_id && photoBig.volume_id == fileLocation.volume_id && photoBig.dc_id == fileLocation.dc_id) {
                int[] loc = new int[2];
                ivHead.getLocationInWindow(loc);
                PhotoViewer.PlaceProviderObject obj = new PhotoViewer.PlaceProviderObject();
                obj.viewX = loc[0];
                // Before Lollipop the window location includes the status bar, so its height is
                // taken off the y position.
                obj.viewY = loc[1] - (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? AndroidUtilities.statusBarHeight : 0);
                obj.parentView = ivHead;
                obj.imageReceiver = ivHead.getImageReceiver();
                if (user_id != 0) {
                    obj.dialogId = user_id;
                }
                obj.thumb = obj.imageReceiver.getBitmapSafe();
                obj.size = -1;
                obj.radius = ivHead.getImageReceiver().getRoundRadius();
                obj.scale = ivHead.getScaleX();
                return obj;
            }
            return null;
        }

        @Override
        public void willHidePhotoViewer() {
            ivHead.getImageReceiver().setVisible(true, true);
        }
    };

    /**
     * Fetches this user's tags; the reply is posted to the UI thread, so it can't run before the
     * loading dialog below is shown.
     */
    private void updateTagData() {
        TLRPC.UserGetContactsTagRequest request = new TLRPC.UserGetContactsTagRequest();
        request.user_id = user_id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            dismissLoadingDialog();
            if (error == null) {
                TLRPC.UserGetContactsTagResponse rsp = (TLRPC.UserGetContactsTagResponse) response;
                if (rsp != null && rsp.tags != null && !rsp.tags.isEmpty()) {
                    // Both lists get the same tag objects but are separate lists, so later changes
                    // to mCurrentTags leave the baseline untouched.
                    mOriginalTags.addAll(rsp.tags);
                    mCurrentTags.addAll(rsp.tags);
                    for (TLRPC.UserTag tag : mOriginalTags) {
                        addTextview(tag.tag_name);
                    }
                    mTvHint.setVisibility(View.GONE);
                    mLlContainer.setVisibility(View.VISIBLE);
                } else {
                    // An empty or missing tag list shows the hint in place of the chip container.
                    mTvHint.setVisibility(View.VISIBLE);
                    mLlContainer.setVisibility(View.GONE);
                }
            } else {
                // On an error only a toast is shown; the hint and container keep their layout
                // defaults.
                ToastUtil.show("获取分组信息失败");
            }
        }), 10);
        showLoadingDialog(LocaleController.getString("WaitForMoment", R.string.WaitForMoment));
    }

    private void saveName() {
        String firstName = etFirstName.getText().toString();
        // The remark is required; an empty field stops the save before anything is sent or
        // changed.
        if (TextUtils.isEmpty(firstName)) {
            ToastUtil.show(R.string.InvalidFirstName);
            return;
        }
        String lastName = etLastName.getText().toString();
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
        // The cached user is given the new names here, before the server answers.
        user.first_name = firstName;
        user.last_name = lastName;
        TLRPC.TLContactsEditRemarkNonFriendReq req = new TLRPC.TLContactsEditRemarkNonFriendReq();
        TLRPC.InputPeer peer = req.peer = new TLRPC.TL_inputPeerUser();
        peer.user_id = user_id;
        peer.access_hash = user.access_hash;
        // Only the first-name field is sent as the remark; the last name is kept only in the
        // cached user.
        req.remark_name = firstName;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a TL_boolTrue reply moves on to the tag step; an error or any other
                        // reply dismisses the dialog and keeps the page open.
                        if (response instanceof TLRPC.TL_boolTrue) {
                            editUserTag();
                        } else {
                            dismissLoadingDialog();
                            ToastUtil.show(LocaleController.getString("EditRemakFailed", R.string.EditRemakFailed));
                        }
                    }
                });
            }
        });
        // This dialog stays up through the tag steps and is dismissed by the last tag reply or a
        // failed member-list fetch.
        showLoadingDialog(LocaleController.getString("WaitForMoment", R.string.WaitForMoment));
    }

    /**
     * Computes two set differences by tag_id. Example: original ids {1, 2} and current {2, 3} give
     * addList [3] and removeList [1].
     */
    private void editUserTag() {
        Set<Long> tags = new ArraySet<>();
        addList.clear();
        for (TLRPC.UserTag tag : mOriginalTags) {
            tags.add(tag.tag_id);
        }
        for (TLRPC.UserTag tag : mCurrentTags) {
            if (!tags.contains(tag.tag_id)) { // 添加标签
                addList.add(tag);
            }
        }

        tags.clear();
        removeList.clear();
        // Reset here so a failure from an earlier save attempt can't mark this batch as failed.
        tagEditFailed = false;
        for (TLRPC.UserTag tag : mCurrentTags) {
            tags.add(tag.tag_id);
        }
        for (TLRPC.UserTag tag : mOriginalTags) {
            if (!tags.contains(tag.tag_id)) { // 删除标签
                removeList.add(tag);
            }
        }

        // With no tag change, no tag request is sent and the page finishes at once.
        if (addList.isEmpty() && removeList.isEmpty()) {
            editSuccess();
        } else {
            getAllUserTag(0);
        }
    }

    /**
     * Tags to take this user out of; each reply removes its entry, and both lists being empty
     * marks the end of the batch.
     */
    private List<TLRPC.UserTag> removeList = new ArrayList<>();
    private List<TLRPC.UserTag> addList = new ArrayList<>(); // 新增标签
    private boolean tagEditFailed; // 有标签修改失败

    // 修改标签
    private void editUserTag(final TLRPC.UserTag userTag, final boolean isAdd) {
        TLRPC.UserUpeTagRequest req = new TLRPC.UserUpeTagRequest();
        req.tag_id = userTag.tag_id;
        req.tag_name = userTag.tag_name;
        ArrayList<Long> userIds = tagIdMap.get(userTag.tag_id); // 获取缓存的id列表
        // A tag missing from tagIdMap starts from an empty list, so an added tag is sent with this
        // user alone.
        if (userIds == null) { // 没有成员的标签不在列表中
            userIds = new ArrayList<>();
        }
        if (isAdd) {
            userIds.add((long) user_id);
        } else {
            // The cast to Long calls remove(Object) and takes out the value; an int argument would
            // pick remove(int) and take out by index.
            userIds.remove((Long) (long) user_id);
        }
        req.user_ids = userIds;
        // Each reply takes its tag off the pending list, and only the reply that empties both
        // lists reports. Its error and is_success decide the toast, and is_success 0 counts as
        // success; a failure of an earlier reply makes it report a failure as well.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (isAdd) {
                addList.remove(userTag);
            } else {
                removeList.remove(userTag);
            }
            tagEditFailed |= error != null || ((TLRPC.ReturnUnifyResponse) response).is_success != 0;

            // All requests are sent by editUserTagLoop before any reply runs on the UI thread, so
            // the lists can't empty before the last reply.
            if (addList.isEmpty() && removeList.isEmpty()) {
                dismissLoadingDialog();
                if (error == null) {
                    TLRPC.ReturnUnifyResponse rsp = (TLRPC.ReturnUnifyResponse) response;
                    if (rsp.is_success == 0 && !tagEditFailed) {
                        ToastUtil.show("修改分组成功");
                        // This path closes the page directly and does not go through editSuccess,
                        // so its preference write and notifications don't happen here.
                        finishFragment();
                    } else {
                        ToastUtil.show("修改分组失败");
                    }
                } else {
                    ToastUtil.show("请求失败");
                }
            }
        }), 10);
    }

    /**
     * Fetches member lists page by page. A later page overwrites any tag id it repeats. is_whole 1
     * ends the fetch. Otherwise is_update 1 asks again with the returned version. If neither is
     * set, the fetch also ends. An error ends the save with a message.
     */
    private void getAllUserTag(int version) {
        TLRPC.UserListAllUserTagRequest req = new TLRPC.UserListAllUserTagRequest();
        req.version = version;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.UserListAllUserTagResponse rsp = (TLRPC.UserListAllUserTagResponse) response;
                // An empty page goes straight to the updates without looking at is_whole or
                // is_update.
                if (rsp.tag_users.isEmpty()) {
                    editUserTagLoop();
                } else {
                    for (TLRPC.UserTagUsers tu : rsp.tag_users) {
                        // Stores the response's own list, which editUserTag later changes in
                        // place.
                        tagIdMap.put(tu.tag_id, tu.add_user_ids);
                    }
                    if (rsp.is_whole == 1) {
                        editUserTagLoop();
                    } else if (rsp.is_update == 1) {
                        getAllUserTag(rsp.version);
                    } else {
                        editUserTagLoop();
                    }
                }

            } else {
                dismissLoadingDialog();
                ToastUtil.show("请求失败");
            }
        }), 10);
    }

    /**
     * Replies are posted to the UI thread, so neither list is changed while these loops run over
     * it.
     */
    private void editUserTagLoop() {
        for (TLRPC.UserTag tag : addList) {
            editUserTag(tag, true);
        }
        for (TLRPC.UserTag tag : removeList) {
            editUserTag(tag, false);
        }
    }

    /**
     * Only reached when no tag changed; it closes the page, sets the preference "spam3_" plus the
     * user id to 1 and posts updateInterfaces and peerSettingsDidLoaded.
     */
    private void editSuccess() {
        finishFragment();
        MessagesController.getNotificationsSettings(currentAccount).edit().putInt("spam3_" + user_id, 1).apply();
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, 1);
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.peerSettingsDidLoaded, user_id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.moveGroupName) {
            // args[0] is the tag list chosen on the group page; null or empty means no group and
            // shows the hint.
            ArrayList<TLRPC.UserTag> tags = (ArrayList<TLRPC.UserTag>) args[0];
            mCurrentTags.clear();
            if (tags != null && tags.size() > 0) {
                // The old chips are removed before the new choice is drawn, so chips are never
                // doubled.
                mLlContainer.removeAllViews();
                mCurrentTags.addAll(tags);
                for (TLRPC.UserTag tag : mCurrentTags) {
                    addTextview(tag.tag_name);
                }
                mTvHint.setVisibility(View.GONE);
                mLlContainer.setVisibility(View.VISIBLE);
            } else {
                mTvHint.setVisibility(View.VISIBLE);
                mLlContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds one tag name as a chip 26dp high with 8dp side padding, the blue stroked background and
     * an 11dp left margin.
     */
    public void addTextview(String str) {
        TextView textView = new TextView(getParentActivity());
        textView.setTextSize(14);
        textView.setHeight(AndroidUtilities.dp(26));
        textView.setTextColor(Color.parseColor("#2A70E5"));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
        Drawable drawable = getParentActivity().getResources().getDrawable(R.drawable.shape_stroke_blue_radius13);
        textView.setBackground(drawable);
        textView.setText(str);
        mLlContainer.addView(textView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 11f, 0f, 0f, 0f));
    }
}
