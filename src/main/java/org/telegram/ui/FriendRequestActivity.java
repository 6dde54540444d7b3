/*
 * Shows the profile attached to an incoming contact request and lets the user refuse it or go on
 * to accept it. The user object arrives serialized in the constructor Bundle and drives the whole
 * screen. Its state decides whether the two action buttons stay live or collapse into a gray
 * status label. Refusing sends UserAddOkContactsRequest with state 2 straight from here, while
 * agreeing hands the same user to SendAgreeFriendActivity. The screen also listens for closeChats
 * between creation and destruction, and removes itself from the stack when that arrives.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

public class FriendRequestActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private TextView mTvSignatureContent;
    private TextView mTvSignature;
    private TextView mTvName;
    private TextView mTvMsgContent;
    private TextView mTvMsg;
    private Button mBtnRefuse;
    private Button mBtnAgree;
    private BackupImageView mIvHead;
    private TLRPC.User mUser;

    @Override
    public boolean onFragmentCreate() {
        // Registered here and removed in onFragmentDestroy, so the observer is tied to the
        // fragment's lifetime.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.closeChats);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.closeChats);
    }

    public FriendRequestActivity(Bundle args) {
        super(args);
        // The Bundle must carry the user under the key user. A missing entry leaves mUser null,
        // and initView then skips all profile filling and state styling.
        mUser = (TLRPC.User) args.getSerializable("user");
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("PersonalData", R.string.PersonalData));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_friend_request, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        mIvHead = view.findViewById(R.id.iv_head);
        mTvName = view.findViewById(R.id.tv_name);
        mTvSignature = view.findViewById(R.id.tv_signature);
        mTvSignatureContent = view.findViewById(R.id.tv_signature_content);
        mTvMsg = view.findViewById(R.id.tv_msg);
        mTvMsgContent = view.findViewById(R.id.tv_msg_content);
        mBtnRefuse = view.findViewById(R.id.btn_refuse);
        mBtnAgree = view.findViewById(R.id.btn_agree);
        if (mUser != null) {
            // States 1 to 3 turn the refuse button into a white-on-gray status label and hide
            // agree. State 0, or any other value, matches no case, so both buttons keep their
            // layout look and stay active.
            switch (mUser.state) {
                case 1:
                    mBtnRefuse.setText(LocaleController.getString("Agreed", R.string.Agreed));
                    mBtnRefuse.setTextColor(Color.WHITE);
                    mBtnRefuse.setBackground(getParentActivity().getResources().getDrawable(R.drawable.shape_gray_afafaf_radius4));
                    mBtnAgree.setVisibility(View.GONE);
                    break;
                case 2:
                    // For a rejected request, is_self_add of 1 selects the text saying the other
                    // side declined; any other value shows the plain rejected text.
                    if (mUser.is_self_add == 1) {
                        mBtnRefuse.setText(LocaleController.getString("TheOtherPartyHasDeclined", R.string.TheOtherPartyHasDeclined));
                    } else {
                        mBtnRefuse.setText(LocaleController.getString("Rejected", R.string.Rejected));
                    }
                    mBtnRefuse.setTextColor(Color.WHITE);
                    mBtnRefuse.setBackground(getParentActivity().getResources().getDrawable(R.drawable.shape_gray_afafaf_radius4));
                    mBtnAgree.setVisibility(View.GONE);
                    break;
                case 3:
                    mBtnRefuse.setText(LocaleController.getString("Invalid", R.string.Invalid));
                    mBtnRefuse.setTextColor(Color.WHITE);
                    mBtnRefuse.setBackground(getParentActivity().getResources().getDrawable(R.drawable.shape_gray_afafaf_radius4));
                    mBtnAgree.setVisibility(View.GONE);
                    break;
            }
            // Without a photo the location stays null, and the default head drawable is shown in
            // its place.
            TLRPC.FileLocation locationPhoto = null;
            if (mUser.photo != null) {
                locationPhoto = mUser.photo.photo_small;
            }
            AvatarDrawable avatarDrawable = new AvatarDrawable(mUser, true);
            avatarDrawable.setColor(Theme.getColor("avatar_backgroundInProfileBlue"));
            mIvHead.setImage(locationPhoto, "50_50", getParentActivity().getResources().getDrawable(R.drawable.ic_head_default));
            mTvName.setText(mUser.first_name);
            mTvMsgContent.setText(mUser.verify_info);
            // An empty or null about shows the placeholder signature text instead.
            if (TextUtils.isEmpty(mUser.about)) {
                mTvSignatureContent.setText(LocaleController.getString("EmptySingnature", R.string.EmptySingnature));
            } else {
                mTvSignatureContent.setText(mUser.about);
            }
        }
        // Agree sends nothing to the server from this screen; it passes the user and type 1 to
        // SendAgreeFriendActivity. The button is hidden in states 1 to 3, so it is only reachable
        // otherwise.
        mBtnAgree.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putSerializable("user", mUser);
            args.putInt("type", 1);
            presentFragment(new SendAgreeFriendActivity(args));
        });
        mBtnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of this guard, taps on the status label shown for states 1 to 3 do
                // nothing, and a null user also blocks the request.
                if (mUser != null && mUser.state == 0) { //状态 0 待确认 1：同意 2：拒绝 3 ：无效
                    final TLRPC.UserAddOkContactsRequest req = new TLRPC.UserAddOkContactsRequest();
                    req.user_id = mUser.id;
                    // 2 is the refused state, matching the state codes listed in the guard above.
                    req.state = 2;
                    ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                        if (error == null) {
                            TLRPC.ReturnUnifyResponse runResp = (TLRPC.ReturnUnifyResponse) response;
                            // is_success of 0 means success: a toast, then the screen closes. Any
                            // other value keeps the screen open with a failure toast. A transport
                            // error shows nothing.
                            if (runResp.is_success == 0) {
                                ToastUtil.show(LocaleController.getString("Success", R.string.Success));
                                finishFragment();
                            }else {
                                ToastUtil.show(LocaleController.getString("Destruction", R.string.Destruction));
                            }
                        }
                    }), 10);
                }
            }
        });

    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // On closeChats this screen removes itself from the fragment stack with no user action.
        if (id == NotificationCenter.closeChats) {
            removeSelfFromStack();
        }
    }

}
