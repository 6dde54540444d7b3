/*
 * Shows a feedback form with a three-column grid of category checkboxes, a content field, a
 * contact field and a submit button, and sends the entry to the server. MyAdapter draws the
 * categories and reports taps through a listener. That listener stores the index in mSelectId and
 * rebinds every cell, so one box shows checked. TextChange watches both fields and enables submit
 * only while the content field holds text. On submit one AuthFeedBackRequest is built from the
 * current selection and fields. Its callback moves to the UI thread and either shows a success
 * dialog that closes the screen or turns the error text into an alert.
 */
package org.telegram.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

public class FeedbackActivity extends BaseFragment {
    private RecyclerView mRecyclerView;
    private MyAdapter mListAdapter;
    private TextView mTvNext, mTvNum;
    private EditText mEtContent, mEtPhone;
    /**
     * Index into categories of the selected category. It defaults to 0, so the first category is
     * preselected before any tap.
     */
    private int mSelectId;
    /**
     * Labels are resolved once, when the fragment is constructed. Their order defines the index
     * kept in mSelectId and sent, offset, as feedback_id.
     */
    private String[] categories = {LocaleController.getString("RegisterLogin", R.string.RegisterLogin),
            LocaleController.getString("FeatureSuggestions", R.string.FeatureSuggestions),
            LocaleController.getString("ChatProblems", R.string.ChatProblems),
            LocaleController.getString("PerformanceIssues", R.string.PerformanceIssues),
            LocaleController.getString("NotificationsOther", R.string.NotificationsOther),
    };

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("FeedBack", R.string.FeedBack));
        // Id -1 is the back button set just above; it simply closes the screen.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        actionBar.setBackgroundColor(Color.parseColor("#F8F8F8"));

        // The inflated layout fills a wrapping FrameLayout. initView must run before fragmentView
        // is returned, because it looks up every field that the click and text handlers use later.
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        View view = LayoutInflater.from(context).inflate(R.layout.activity_feedback, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerview);
        mRecyclerView.setVerticalScrollBarEnabled(false);
        // Three columns: the five categories fill one row of three and a second row of two.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getParentActivity(), 3));
        mListAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mListAdapter);
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setLayoutAnimation(null);
        // Each cell gets 16dp on both sides, so neighbouring cells sit 32dp apart. The bottom gap
        // is fixed inside SpacesItemDecoration.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(AndroidUtilities.dp(16)));
        // A tap stores the tapped index and rebinds all cells, so onBindViewHolder unchecks the
        // old box and checks the new one.
        mListAdapter.setOnItemClickListener((view1, position) -> {
            mSelectId = position;
            mListAdapter.notifyDataSetChanged();
        });
        TextView tvFeedbackType = view.findViewById(R.id.tv_feedback_type);
        TextView tvFeedbackContent = view.findViewById(R.id.tv_feedback_content);
        TextView tvContactInformation = view.findViewById(R.id.tv_contact_information);

        tvContactInformation.setText(LocaleController.getString("PaymentCheckoutEmail", R.string.PaymentCheckoutEmail));
        tvFeedbackType.setText(LocaleController.getString("FeedbackType", R.string.FeedbackType));
        tvFeedbackContent.setText(LocaleController.getString("FeedbackContent", R.string.FeedbackContent));

        mEtContent = view.findViewById(R.id.et_content);
        mEtPhone = view.findViewById(R.id.et_phone);
        mTvNext = view.findViewById(R.id.tv_next);

        mTvNum = view.findViewById(R.id.tv_num);


        mEtContent.setHint(LocaleController.getString("FeedbackContentHint", R.string.FeedbackContentHint));
        mEtPhone.setHint(LocaleController.getString("FeedbackPhoneHint", R.string.FeedbackPhoneHint));


        // One watcher serves both fields, so an edit to either recomputes the submit state and the
        // counter, though both depend only on the content field.
        TextChange textChange = new TextChange();
        mEtPhone.addTextChangedListener(textChange);
        mEtContent.addTextChangedListener(textChange);

        mTvNext.setOnClickListener(v -> {
            final TLRPC.AuthFeedBackRequest req = new TLRPC.AuthFeedBackRequest();

            String phone = mEtPhone.getText().toString();
            // Category indexes are offset by 100000, so picking the third category (index 2) sends
            // 100002.
            req.feedback_id = mSelectId + 100000;
            req.feedback_type = 1;
            // The contact field is sent exactly as typed, even when empty; nothing here checks its
            // format.
            req.phone_number = phone;
            req.content = mEtContent.getText().toString();
            req.report_user = "";
            req.report_chat = "";
            // The network callback is moved to the UI thread before any dialog is touched. Only a
            // TL_boolTrue response counts as success. Any other response with no error, or an
            // error whose text is null, shows nothing at all.
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                if (response instanceof TLRPC.TL_boolTrue) {
                    showFeedbackSucDialog();
                } else {
                    if (error != null && error.text != null) {
                        // Error texts are tested by substring in this order and the first match
                        // wins. FLOOD_WAIT is tested only as a prefix.
                        if (error.text.contains("PHONE_NUMBER_INVALID")) {
                            needShowInvalidAlert(req.phone_number, false);
                        } else if (error.text.contains("PHONE_PASSWORD_FLOOD")) {
                            needShowAlert(LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("FloodWait", R.string.FloodWait));
                        } else if (error.text.contains("PHONE_NUMBER_FLOOD")) {
                            needShowAlert(LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("PhoneNumberFlood", R.string.PhoneNumberFlood));
                        } else if (error.text.contains("PHONE_NUMBER_BANNED")) {
                            needShowInvalidAlert(req.phone_number, true);
                        } else if (error.text.contains("PHONE_CODE_EMPTY") || error.text.contains("PHONE_CODE_INVALID")) {
                            needShowAlert(LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("InvalidCode", R.string.InvalidCode));
                        } else if (error.text.contains("PHONE_CODE_EXPIRED")) {
                            needShowAlert(LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("CodeExpired", R.string.CodeExpired));
                        } else if (error.text.startsWith("FLOOD_WAIT")) {
                            needShowAlert(LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("FloodWait", R.string.FloodWait));
                        } else if (error.text.contains("MESSAGE_OUT_OF_LENGTH")) {
                            needShowAlert(LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("StringLengthTooLong", R.string.StringLengthTooLong));
                        } else {
                            // Any error text not matched above is shown raw in the alert.
                            if (error.code != -1000) {
                                needShowAlert(LocaleController.getString("AppName", R.string.AppName), error.text);
                            } else {
                                needShowAlert(LocaleController.getString("AppName", R.string.AppName), error.text);
                            }
                        }
                    }

                }
            }));
        });

    }

    /**
     * Chooses the banned or invalid-number message by the flag, and does nothing once the fragment
     * has no parent activity.
     */
    private void needShowInvalidAlert(String phone, boolean banned) {
        if (getParentActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        if (banned) {
            builder.setMessage(LocaleController.getString("BannedPhoneNumber", R.string.BannedPhoneNumber));
        } else {
            builder.setMessage(LocaleController.getString("InvalidPhoneNumber", R.string.InvalidPhoneNumber));
        }
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        showDialog(builder.create());
    }

    /**
     * Generic one-button alert. A null message or a detached fragment means no dialog, so callers
     * can pass error.text without checking it first.
     */
    private void needShowAlert(String title, String text) {
        if (text == null || getParentActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        showDialog(builder.create());
    }

    /**
     * Shows the success layout as a cancelable dialog. Dismissal by any route, including back or a
     * touch outside, closes this screen. A failure while building or showing the dialog is only
     * printed, and the form stays open.
     */
    public void showFeedbackSucDialog() {
        try {
            Dialog dialog = new Dialog(getParentActivity());
            dialog.setContentView(R.layout.dialog_feedback_suc);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(dialog1 -> {
                getParentActivity().runOnUiThread(() -> {
                    finishFragment();
                });
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds one checkbox per category. It holds no data of its own and reads categories and
     * mSelectId from the enclosing fragment.
     */
    public class MyAdapter extends RecyclerView.Adapter {

        /**
         * Set by initView; while it is null, taps on cells are ignored.
         */
        private ChatBackgroundActivity.OnItemClickListener onItemClickListener = null;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View inflate = LayoutInflater.from(getParentActivity()).inflate(R.layout.item_feedback, parent, false);
            return new MyViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // The bound index is captured for the click handler. It stays correct because every
            // selection change rebinds all cells.
            final int position = i;
            MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
            // The checked state is set on every bind, in both directions, so a recycled cell never
            // keeps a stale check.
            if (mSelectId == i) {
                myViewHolder.cbType.setChecked(true);
            } else {
                myViewHolder.cbType.setChecked(false);
            }
            myViewHolder.cbType.setText(categories[i]);

            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // categories is assigned at construction, so this returns its five entries.
            return categories != null ? categories.length : 0;
        }

        public void setOnItemClickListener(ChatBackgroundActivity.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            private CheckBox cbType;

            public MyViewHolder(View itemView) {
                super(itemView);
                cbType = itemView.findViewById(R.id.cb_type);
            }
        }
    }

    /**
     * Adds space around each grid cell: the constructor value on the left and right, and a fixed
     * 11dp below that does not depend on that value.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = AndroidUtilities.dp(11);
            outRect.left = space;
            outRect.right = space;
        }
    }

    /**
     * Only afterTextChanged acts; TextWatcher requires the other two callbacks, and they are left
     * empty.
     */
    class TextChange implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Submit is enabled exactly while the content field holds at least one character; the
            // contact field plays no part.
            if (!TextUtils.isEmpty(mEtContent.getText())) {
                mTvNext.setEnabled(true);
            } else {
                mTvNext.setEnabled(false);
            }
            // The counter shows content length over 400; for example, 57 typed characters read
            // 57/400.
            mTvNum.setText(mEtContent.getText().length() + "/400");
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }
}
