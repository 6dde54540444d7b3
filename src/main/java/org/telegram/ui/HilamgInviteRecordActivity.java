/*
 * Shows a paged list of the users the current account has invited, plus an invite button that
 * opens a QR-code card for sharing or saving. Loading runs createView → getInviteList, which
 * fetches one page of invite records from the server's JSON API, → getUserList, which resolves
 * each record's user object by id, → updateView, which stores the page in the data list the
 * adapter reads. Scrolling near the end of the list repeats this chain for the next page, and the
 * endReached flag keeps a second page from being requested while one is still loading. The invite
 * button runs showQrcodeDialog → addQrcodeView → createLink. The card's buttons capture the card
 * as a bitmap and either share it through showInviteDialog or save it to the gallery.
 */
package org.telegram.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellalix.hilamg.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.telegram.common.model.InviteRecordListResp;
import org.telegram.common.model.InviteRecordVo;
import org.telegram.common.utils.FileUtils;
import org.telegram.common.utils.LevelUtils;
import org.telegram.common.utils.QrcodeUtils;
import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.SettingsSearchCell;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.profile.NewProfileActivity;

/**
 * A fragment whose list, header count and floating invite button all read the shared data list and
 * endReached flag. Those two fields are changed only on the UI thread, inside the runOnUIThread
 * callbacks and the scroll listener.
 */
public class HilamgInviteRecordActivity extends BaseFragment {

    private RecyclerListView listView;
    /**
     * Header line that shows the invite total reported by the server. It starts at 0 until the
     * first page arrives.
     */
    private TextView inviteCountText;
    /**
     * Bottom invite button, shown only while at least one record is loaded. When the list is
     * empty, the list's own type-1 row supplies the button instead.
     */
    private TextView inviteActionText;
    /**
     * Set to true when a page request starts and recomputed only in updateView, so onScrolled
     * cannot fire a second request while one is in flight.
     */
    private boolean endReached = false;
    /**
     * Read from the "user_level" argument, with -1 when it is absent, and handed to setName for
     * each row.
     */
    private int userLevel;

    /**
     * Records of every page loaded so far, in server order. Page 1 replaces the contents and later
     * pages append.
     */
    private List<InviteRecordVo> data = new ArrayList<>();
    /**
     * Uses three view types. When data is empty it shows two placeholder rows: type 0 is the "no
     * friends yet" text and type 1 is the invite button. Otherwise every row is type 2, an invited
     * user.
     */
    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            switch (viewType) {
                case 0:
                    return new RecyclerView.ViewHolder(createDescText(context)) {};

                case 1:
                    // Wraps the button in a FrameLayout so the 16dp side margins from LayoutHelper
                    // apply inside the list row.
                    FrameLayout group = new FrameLayout(context);
                    group.addView(createInviteButton(context), LayoutHelper.createFrame(
                            LayoutHelper.MATCH_PARENT, 48, Gravity.TOP | Gravity.START, 16, 0, 16, 0));
                    return new RecyclerView.ViewHolder(group) {};

                default:
                    FrameLayout rootView = new FrameLayout(context);
                    // Fixed 80dp rows. The 44dp avatar at 16dp and the name starting at 80dp line
                    // up with the divider inset of 75dp below.
                    rootView.setLayoutParams(new ViewGroup.LayoutParams(LayoutHelper.MATCH_PARENT, AndroidUtilities.dp(80)));

                    InviteHolder holder = new InviteHolder(rootView);
                    holder.avatarImage = new BackupImageView(context);
                    holder.avatarImage.setRoundRadius(AndroidUtilities.dp(SharedConfig.bubbleRadius));
                    holder.avatarImage.setPivotX(0);
                    holder.avatarImage.setPivotY(0);
                    rootView.addView(holder.avatarImage, LayoutHelper.createFrame(44, 44,
                            Gravity.CENTER_VERTICAL | Gravity.START, 16, 0, 0, 0));

                    TextView nameText = new TextView(context);
                    nameText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
                    nameText.setTextSize(16);
                    nameText.setMaxLines(1);
                    nameText.setGravity(Gravity.CENTER);
                    nameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    holder.nameText = nameText;
                    // The name fills the row between 80dp from the start and 136dp from the end,
                    // which leaves room for the 100dp date column plus its 16dp end margin.
                    rootView.addView(nameText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT,
                            Gravity.START, 80, 0, 136, 0));

                    holder.timeText = new TextView(context);
                    holder.timeText.setTextColor(Theme.getColor(Theme.key_dialogTextGray3));
                    holder.timeText.setTextSize(14);
                    holder.timeText.setMaxLines(1);
                    holder.timeText.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
                    rootView.addView(holder.timeText, LayoutHelper.createFrame(100, LayoutHelper.MATCH_PARENT,
                            Gravity.END, 0, 6, 16, 0));

                    View lineView = new View(context);
                    lineView.setBackgroundColor(Theme.getColor(Theme.key_divider));
                    lineView.setAlpha(0.5f);
                    rootView.addView(lineView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1,
                            Gravity.BOTTOM, 75, 0, 0, 0));

                    return holder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = holder.getItemViewType();
            // Only type-2 rows carry a record. The placeholder rows (types 0 and 1) need no
            // binding.
            if (type == 2) {
                InviteHolder inviteHolder = (InviteHolder) holder;
                // Safe to index by position because type 2 is returned only when data is
                // non-empty, and then getItemCount equals data.size().
                InviteRecordVo vo = data.get(position);
                TLRPC.User user = vo.user;
                if (user != null) {
                    inviteHolder.avatarImage.getImageReceiver().setAlpha(1);
                    setAvatar(vo.user, inviteHolder.avatarImage);
                    // The avatar gets a round stroke only for VIP users. The flag is set on every
                    // bind, so recycled rows do not keep the previous state.
                    inviteHolder.avatarImage.getImageReceiver().hasRoundStroke = UserObject.isVip(vo.user);
                    setName(inviteHolder.nameText, UserObject.getUserName(user), vo.user, userLevel);
                } else {
                    // A record whose user was not returned hides the avatar and clears the name, so
                    // a recycled row does not show the previous user's picture, name or badge.
                    inviteHolder.avatarImage.getImageReceiver().setAlpha(0);
                    inviteHolder.nameText.setText("");
                }
                // A new formatter is built on each bind. createTime is read as epoch milliseconds
                // and printed as year-month-day in the device time zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                inviteHolder.timeText.setText(format.format(new Date(vo.createTime)));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With no records, position doubles as the view type: position 0 gives type 0
            // (description) and position 1 gives type 1 (button).
            if (data.isEmpty()) {
                return position;
            }
            return 2;
        }

        @Override
        public int getItemCount() {
            // Two placeholder rows when empty, to match getItemViewType.
            if (data.isEmpty()) {
                return 2;
            }
            return data.size();
        }
    };

    public HilamgInviteRecordActivity(Bundle args) {
        super(args);
        // The args bundle must be non-null here, because getInt is called on it directly.
        userLevel = args.getInt("user_level", -1);
    }

    private static class InviteHolder extends RecyclerView.ViewHolder {

        private BackupImageView avatarImage;
        private TextView nameText;
        private TextView timeText;

        public InviteHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Builds a header at the top (count text plus a 16dp gray spacer), the list starting 64dp down
     * with a 72dp bottom margin that reserves space for the floating invite button, and then
     * starts loading page 1.
     */
    @Override
    public View createView(Context context) {
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setCastShadows(false);
        actionBar.setTitle(LocaleController.getString("MyInviteRecord", R.string.MyInviteRecord));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;

        inviteCountText = new TextView(context);
        inviteCountText.setGravity(Gravity.BOTTOM | Gravity.START);
        inviteCountText.setBackgroundColor(Color.WHITE);
        inviteCountText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        inviteCountText.setTextSize(14);
        inviteCountText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        inviteCountText.setPadding(AndroidUtilities.dp(16), 0, 0, AndroidUtilities.dp(6));
        // The count text sits at the bottom of a 48dp strip because of its gravity and 6dp bottom
        // padding, just above the spacer drawn from 48dp to 64dp.
        frameLayout.addView(inviteCountText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.TOP | Gravity.START));

        inviteCountText.setText(LocaleController.formatString("InviteCountFormat", R.string.InviteCountFormat, 0));

        View lineView = new View(context);
        lineView.setBackgroundColor(Color.parseColor("#f6f7f8"));
        frameLayout.addView(lineView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 16, Gravity.TOP | Gravity.START, 0, 48, 0, 0));

        listView = new RecyclerListView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.START,
                0, 64, 0, 72));
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // While empty, the visible rows are placeholders with no record behind them, so
                // taps are ignored.
                if (data.isEmpty()) {
                    return;
                }
                InviteRecordVo vo = data.get(position);
                TLRPC.User user = vo.user;
                if (user == null) {
                    return;
                }
                // Tapping your own entry does nothing.
                if (user.self) {
                    return;
                }
                Bundle args = new Bundle();
                args.putInt("user_id", vo.userId);
                // Contacts open straight into a chat. Other users open their profile. Both receive
                // only the user_id argument.
                if (UserObject.isContact(vo.user)) {
                    presentFragment(new ChatActivity(args));
                } else {
                    presentFragment(new NewProfileActivity(args));
                }
            }
        });
        // Pagination trigger, checked on every scroll event.
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (endReached) {
                    return;
                }
                int size = data.size();
                // pages are 1-based with 10 items each
                int pageNo = size / 10 + 1;
                // The next page loads once the last visible row passes the eighth-from-last loaded
                // row. Example: with 10 records, pageNo is 2 and threshold is 2, so page 2 loads
                // when row 3 or later becomes visible. With 8 or fewer records the threshold is
                // not positive, so nothing loads.
                int threshold = size - 8;
                if (threshold > 0 && layoutManager.findLastVisibleItemPosition() > threshold) {
                    getInviteList(pageNo, 10);
                }
            }
        });

        inviteActionText = createInviteButton(context);
        frameLayout.addView(inviteActionText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 42,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 16, 48, 16, 16));
        // Starts hidden. updateView shows it once records exist.
        inviteActionText.setVisibility(View.INVISIBLE);

        // First page. updateView treats pageNo 1 as a full replace of data.
        getInviteList(1, 10);
        return fragmentView;
    }

    /**
     * Row used as the empty-state message, with an illustration drawn above the text by the top
     * compound drawable.
     */
    private TextView createDescText(Context context) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        textView.setText(LocaleController.getString("HasNotInviteFriend", R.string.HasNotInviteFriend));
        textView.setCompoundDrawablePadding(AndroidUtilities.dp(12));
        Drawable drawable = textView.getResources().getDrawable(R.drawable.ic_no_friend);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        // White text with 90dp top padding, placed over the list's background.
        textView.setPadding(0, AndroidUtilities.dp(90), 0, AndroidUtilities.dp(40));
        textView.setTextSize(14);
        return textView;
    }

    /**
     * Builds the blue rounded "invite" button used both as a list row and as the floating bottom
     * button. Every instance opens the QR dialog when tapped.
     */
    private TextView createInviteButton(Context context) {
        TextView textView = new TextView(context);
        textView.setText(LocaleController.getString("GoInvite", R.string.GoInvite));
        textView.setCompoundDrawablePadding(AndroidUtilities.dp(6));
        Drawable drawable = textView.getResources().getDrawable(R.drawable.ic_add_friend);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Horizontal padding of half the screen width minus 60dp on each side squeezes the icon
        // and text into the middle. Example: a 1080px-wide screen at density 3 gives 540 − 180 =
        // 360px of padding per side.
        int padding = (AndroidUtilities.getRealScreenSize().x / 2) - AndroidUtilities.dp(60);
        textView.setPadding(padding, 0, padding, 0);
        // Rounded 4dp background that switches between the normal color and the pressed color.
        textView.setBackgroundDrawable(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(4),
                0xFF1DA2F1, 0xFF0D88D2));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQrcodeDialog();
            }
        });

        return textView;
    }

    /**
     * Requests one page through the server's custom JSON method. The body carries pageNo and
     * pageSize, for example {"pageNo":2,"pageSize":10}. On success it updates the total and hands
     * the page's list to getUserList.
     */
    private void getInviteList(int pageNo, int pageSize) {
        // Raised before sending, so scrolling during the request does not queue duplicates.
        endReached = true;
        TLRPC.TL_hilamg_api request = new TLRPC.TL_hilamg_api();
        request.method = "getInviteList";
        JSONObject body = new JSONObject();
        body.put("pageNo", pageNo);
        body.put("pageSize", pageSize);
        request.body = body.toJSONString();
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                // Each failure branch shows a toast and returns without touching data or
                // endReached.
                if (error != null) {
                    if (!TextUtils.isEmpty(error.text)) {
                        ToastUtils.showShort(error.text);
                    } else {
                        ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    }
                    return;
                }
                // The reply must be a TL_dataJSON whose data string holds the JSON response,
                // otherwise it counts as an unknown error.
                if (!(response instanceof TLRPC.TL_dataJSON)) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }
                TLRPC.TL_dataJSON json = (TLRPC.TL_dataJSON) response;
                if (TextUtils.isEmpty(json.data)) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }
                InviteRecordListResp resp = JSON.parseObject(json.data, InviteRecordListResp.class);
                // A non-zero code is a server-side failure. Its message is shown only when
                // present, and an empty message produces no toast.
                if (resp.code != 0) {
                    if (!TextUtils.isEmpty(resp.msg)) {
                        ToastUtils.showShort(resp.msg);
                    }
                    return;
                }
                InviteRecordListResp.InviteRecordListVo respData = resp.data;
                // Both data and its list must be present. An empty list is accepted and flows on
                // to updateView.
                if (respData == null || respData.list == null) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }
                // The network callback is left for the UI thread before touching views.
                // getUserList is then started from the UI thread.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        inviteCountText.setText(LocaleController.formatString("InviteCountFormat", R.string.InviteCountFormat, resp.data.total));
                        getUserList(resp.data.list, pageNo, pageSize);
                    }
                });
            }
        });
    }

    /**
     * Fetches the user objects for one page of records in a single users.getUsers call and
     * attaches each user to its record. Afterwards it passes the same list, page number and size
     * on to updateView.
     */
    private void getUserList(List<InviteRecordVo> list, int pageNo, int pageSize) {
        TLRPC.TL_users_getUsers request = new TLRPC.TL_users_getUsers();
        // Maps each user id to its record so returned users can be matched back. If a page holds
        // two records with the same userId, only the later one is in the map and gets the user, so
        // the earlier row binds with no user.
        Map<Integer, InviteRecordVo> map = new ArrayMap<>();
        for (InviteRecordVo vo : list) {
            map.put(vo.userId, vo);
            TLRPC.TL_inputUser inputUser = new TLRPC.TL_inputUser();
            inputUser.user_id = vo.userId;
            request.id.add(inputUser);
        }
        // Errors and unexpected reply types show a toast and stop here. In that case the page
        // never reaches updateView, so data and endReached stay as they were.
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                if (error != null) {
                    if (!TextUtils.isEmpty(error.text)) {
                        ToastUtils.showShort(error.text);
                    } else {
                        ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    }
                    return;
                }
                if (!(response instanceof TLRPC.Vector)) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    return;
                }
                ArrayList<TLRPC.User> userList = new ArrayList<>();
                TLRPC.Vector vector = (TLRPC.Vector) response;
                // The Vector holds generic TLObjects. The double cast reads them as users without
                // copying.
                for (TLRPC.User user : (ArrayList<TLRPC.User>) (ArrayList) vector.objects) {
                    userList.add(user);
                    // A user whose id matches no record is still cached but is not attached to any
                    // row.
                    InviteRecordVo vo = map.get(user.id);
                    if (vo == null) {
                        continue;
                    }
                    vo.user = user;
                }
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fetched users are stored in the account's MessagesController before
                        // the page is shown, with the second argument false.
                        MessagesController.getInstance(currentAccount).putUsers(userList, false);
                        updateView(list, pageNo, pageSize);
                    }
                });
            }
        });
    }

    /**
     * Merges a fetched page into data, notifies the adapter and recomputes whether more pages
     * remain.
     */
    private void updateView(List<InviteRecordVo> list, int pageNo, int pageSize) {
        // Page 1 replaces everything with a full refresh, which also swaps the two placeholder
        // rows for real ones or back.
        if (pageNo == 1) {
            data.clear();
            data.addAll(list);
            adapter.notifyDataSetChanged();
        } else {
            // Later pages append and notify only the new range. Example: with 10 records loaded, a
            // page of 10 is inserted at positions 10 through 19.
            int offset = data.size();
            data.addAll(list);
            adapter.notifyItemRangeInserted(offset, list.size());
        }
        // A short page marks the end. Example: pageSize 10 with 7 returned sets endReached, and a
        // full page of 10 leaves scrolling able to fetch again.
        endReached = list.size() < pageSize;
        // The floating button shows only with records present. When empty, the list row shows the
        // button instead.
        inviteActionText.setVisibility(data.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Writes the user's name followed by three spaces. For VIP users, or users with a digital id,
     * the last space is replaced by a badge image.
     */
    private static void setName(TextView textView, String userName, TLRPC.User user, int userLevel) {
        // The trailing spaces give the badge span a character to sit on and a gap before it.
        // Example: "Ann" becomes "Ann   " (length 6), and the span covers index 5 to 6.
        SpannableStringBuilder sb = new SpannableStringBuilder(userName + "   ");
        if (!UserObject.isVip(user) && !UserObject.hasDigitalId(user)) {
            textView.setText(sb);
            return;
        }
        // The badge bitmap is built from the digital id and the VIP icon, with -1 and 52 passed as
        // the remaining arguments.
        Bitmap bitmap = LevelUtils.createDigitalVipLevelBitmap(UserObject.getDigitalId(user),
                UserObject.getVipIcon(user), -1, 52);
        Drawable drawable = new BitmapDrawable(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // VerticalImageSpan draws the badge in place of the final space character.
        sb.setSpan(new SettingsSearchCell.VerticalImageSpan(drawable), sb.length() - 1, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(sb);
    }

    /**
     * Loads the user's photo through the small "50_50" filter. The AvatarDrawable built from the
     * user's info is drawn until the photo arrives, or in its place if there is none.
     */
    private static void setAvatar(TLRPC.User user, BackupImageView avatarImage) {
        AvatarDrawable avatarDrawable = new AvatarDrawable();
        avatarDrawable.setProfile(true);
        avatarDrawable.setTextSize(AndroidUtilities.dp(12));
        avatarDrawable.setSmallSize(false);
        avatarDrawable.setInfo(user);
        avatarImage.setImage(ImageLocation.getForUser(user, false), "50_50", avatarDrawable, null);
    }

    /**
     * Opens the QR invite card for the current user. A username is required because the card shows
     * it and createLink puts it in the link.
     */
    private void showQrcodeDialog() {
        TLRPC.User user = getUserConfig().getCurrentUser();

        // Without a username the user is offered a shortcut to ChangeUsernameActivity, and no card
        // is built.
        if (TextUtils.isEmpty(user.username)) {
            AlertDialog.Builder builder = AlertsCreator.createSimpleAlert(getParentActivity(), LocaleController.getString("SetUsernameTips", R.string.SetUsernameTips));
            builder.setPositiveButton(LocaleController.getString("GoToSettings", R.string.GoToSettings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    presentFragment(new ChangeUsernameActivity());
                }
            });
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return;
        }
        Activity activity = getParentActivity();
        // A plain Dialog with no theme override. The transparent window background set below lets
        // the rounded white card and the avatar over it show without a rectangular frame.
        Dialog dialog = new Dialog(activity, 0);
        FrameLayout frameLayout = new FrameLayout(activity);//圆角Dialog+背景透明
        String title = user.first_name;
        String username = user.username;
        String promise = LocaleController.getString("ScanToAddUser", R.string.ScanToAddUser);
        // The current user is passed as the object, so the user branch in addQrcodeView picks the
        // avatar.
        addQrcodeView(frameLayout, user, title, username, promise);
        dialog.setContentView(frameLayout);
        dialog.setCancelable(true);//屏幕外点击取消
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Lays out the invite card. The outer layout holds a white rounded card (shareLayout) 80dp
     * from the top, plus a small white tab and the 80dp avatar placed over the card's top edge.
     * Only shareLayout is captured when sharing or saving.
     */
    private void addQrcodeView(FrameLayout layout, Object object, String title, String username, String promise) {
        Context context = layout.getContext();
        FrameLayout shareLayout = new FrameLayout(context);
        shareLayout.setBackgroundDrawable(Theme.createRoundRectDrawable(32, Color.WHITE));
        // Children inside the card are stacked by fixed top margins: title at 56dp, username at
        // 92dp, help text at 145dp, the 200dp QR code at 185dp, promise text at 405dp and the
        // buttons at 440dp. Moving one element means checking the ones below it.
        layout.addView(shareLayout, LayoutHelper.createFrame(325, LayoutHelper.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 80, 0, 0));

        // The 84x48dp tab at 38dp sits behind the avatar at 40dp and joins it visually to the
        // card, whose top edge is at 80dp.
        View view = new View(context);
        view.setBackgroundDrawable(Theme.createRoundRectDrawable(9, Color.WHITE));
        layout.addView(view, LayoutHelper.createFrame(84, 48, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0, 38, 0, 0));

        // The avatar belongs to the outer layout, not shareLayout, so it is not part of the shared
        // or saved image.
        BackupImageView imageView = new BackupImageView(context);
        imageView.setDrawingCacheEnabled(true);
        imageView.setRoundRadius(AndroidUtilities.dp(SharedConfig.bubbleRadius));
        final AvatarDrawable avatarDrawable = new AvatarDrawable();
        avatarDrawable.setTextSize(AndroidUtilities.dp(12));
        avatarDrawable.setSmallSize(false);
        layout.addView(imageView, LayoutHelper.createFrame(80, 80, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0, 40, 0, 0));

        TextView titleText = new TextView(context);
        titleText.setTextSize(18);
        titleText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        shareLayout.addView(titleText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 32,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 56, 0, 0));

        TextView userNameText = new TextView(context);
        userNameText.setTextSize(14);
        userNameText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        userNameText.setTextColor(Theme.getColor(Theme.key_dialogTextGray2));
        shareLayout.addView(userNameText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 20,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 92, 0, 0));

        TextView helpText = new TextView(context);
        helpText.setTextSize(14);
        helpText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        helpText.setTextColor(Theme.getColor(Theme.key_dialogTextGray2));
        helpText.setPadding(AndroidUtilities.dp(14), 0, AndroidUtilities.dp(14), 0);
        helpText.setText(LocaleController.getString("OurPromise", R.string.OurPromise));
        shareLayout.addView(helpText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 20,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 145, 0, 0));

        ImageView codeImage = new ImageView(context);
        shareLayout.addView(codeImage, LayoutHelper.createFrame(200, 200,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 185, 0, 0));

        TextView promiseText = new TextView(context);
        promiseText.setTextSize(12);
        promiseText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        promiseText.setTextColor(Theme.getColor(Theme.key_dialogTextGray2));
        promiseText.setPadding(AndroidUtilities.dp(14), 0, AndroidUtilities.dp(14), 0);
        shareLayout.addView(promiseText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 30,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 405, 0, 0));

        // The avatar accepts either a user or a chat. Any other object leaves it with an empty
        // placeholder.
        if (object instanceof TLRPC.User) {
            TLRPC.User user = (TLRPC.User) object;
            avatarDrawable.setInfo(user);
            imageView.setImage(ImageLocation.getForUser(user, false), "50_50", avatarDrawable, object);
        } else if (object instanceof TLRPC.Chat) {
            TLRPC.Chat chat = (TLRPC.Chat) object;
            avatarDrawable.setInfo(chat);
            imageView.setImage(ImageLocation.getForChat(chat, false), "50_50", avatarDrawable, object);
        }

        titleText.setText(title);
        userNameText.setText("Hilamg: " + username);
        promiseText.setText(promise);
        // The QR code encodes the current user's link from createLink, with the app logo bitmap
        // passed to QrcodeUtils along with it.
        codeImage.setImageBitmap(QrcodeUtils.createQRCodeBitmap(createLink(), BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo)));
        // The 30dp vertical padding is applied to both action buttons, which share the bottom row
        // of the card at 162dp wide each.
        int margin = AndroidUtilities.dp(30);
        TextView shareButton = new TextView(context);
        Drawable drawable = shareButton.getResources().getDrawable(R.drawable.ic_share_qrcode);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        shareButton.setCompoundDrawables(null, drawable, null, null);
        shareButton.setGravity(Gravity.CENTER);
        shareButton.setPadding(0, margin, 0, margin);
        shareButton.setCompoundDrawablePadding(AndroidUtilities.dp(8));
        shareButton.setText(LocaleController.getString("Share", R.string.Share));
        shareButton.setTextSize(12);
        shareButton.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        shareLayout.addView(shareButton, LayoutHelper.createFrame(162, LayoutHelper.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START, 0, 440, 0, 0));
        // The buttons are children of shareLayout, so the captured bitmap includes everything the
        // card draws at that moment, the buttons among them.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawing cache is turned on just for the capture. showInviteDialog writes the
                // bitmap to a file synchronously, so the file is complete before the cache is
                // turned off again.
                shareLayout.setDrawingCacheEnabled(true);
                showInviteDialog(shareLayout.getDrawingCache(), username);
                shareLayout.setDrawingCacheEnabled(false);
            }
        });

        TextView downloadButton = new TextView(context);
        Drawable drawable2 = shareButton.getResources().getDrawable(R.drawable.ic_download_qrcode);
        drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
        downloadButton.setCompoundDrawables(null, drawable2, null, null);
        downloadButton.setGravity(Gravity.CENTER);
        downloadButton.setPadding(0, margin, 0, margin);
        downloadButton.setCompoundDrawablePadding(AndroidUtilities.dp(8));
        downloadButton.setText(LocaleController.getString("Download", R.string.Download));
        downloadButton.setTextSize(12);
        downloadButton.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        shareLayout.addView(downloadButton, LayoutHelper.createFrame(162, LayoutHelper.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END, 0, 440, 0, 0));
        // Saves the card to the gallery as username + ".jpg" once write-storage permission is
        // granted.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission, the user is asked to agree, and the system request is
                // sent with request code 104. This tap still returns without saving, so the user
                // must tap again after granting.
                if (getParentActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    final AlertDialog.Builder builder = AlertsCreator.createSimpleAlert(getParentActivity(), LocaleController.getString("PermissionStorage", R.string.PermissionStorage));
                    builder.setPositiveButton(LocaleController.getString("Agree", R.string.Agree), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getParentActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 104);
                        }
                    });
                    builder.setNegativeButton(LocaleController.getString("Decline", R.string.Decline), null);
                    builder.show();
                    return;
                }
                // The same capture, write, then disable order as the share button. The bitmap is
                // consumed before the cache is released.
                shareLayout.setDrawingCacheEnabled(true);
                // The toast reports success or failure based only on the boolean from FileUtils.
                boolean saved = FileUtils.saveImageToGallery(getParentActivity(), shareLayout.getDrawingCache(), username + ".jpg");
                shareLayout.setDrawingCacheEnabled(false);
                ToastUtils.showShort(saved ? LocaleController.getString("SaveSuccess", R.string.SaveSuccess) : LocaleController.getString("UnknownError", R.string.UnknownError));
            }
        });
    }

    /**
     * Writes the captured card to the app's external "media" folder and opens the system share
     * chooser for it through a content URI. The analytics event is logged only after the chooser
     * starts.
     */
    private void showInviteDialog(final Bitmap bitmap, final String fileName) {
        try {
            final Activity activity = getParentActivity();
            // The file name is the username plus ".jpg". Sharing again overwrites the same file.
            File file = new File(activity.getExternalFilesDir("media"), fileName + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            // The FileProvider authority is the package name plus ".provider". It must match a
            // provider declared for the app, or this call throws and falls into the catch below.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser is started with request code 500. FLAG_GRANT_READ_URI_PERMISSION lets
            // the chosen app read the file.
            getParentActivity().startActivityForResult(Intent.createChooser(intent, "二维码"), 500);
            MobclickAgent.onEvent(ApplicationLoader.applicationContext, "invite");
        } catch (Exception e) {
            // Any failure, such as an unavailable external directory, a write error or a provider
            // mismatch, is logged only, and no chooser appears.
            FileLog.e(e);
        }
    }

    /**
     * Builds the user's invite link as an http URL with query parameters type=user, username, an
     * empty chat_id and the numeric user id.
     */
    private String createLink() {
        TLRPC.User user = getUserConfig().getCurrentUser();

        String shareUrl = getMessagesController().linkPrefix;
        // The account's linkPrefix is the host when set, otherwise a fixed default domain is used.
        String domain = TextUtils.isEmpty(shareUrl) ? "app.example" : shareUrl;

        StringBuilder builder = new StringBuilder("http://").append(domain).append("?");
        builder.append("type=user");
        builder.append("&username=").append(user.username);
        // chat_id is always empty for this user-type link.
        builder.append("&chat_id=").append("");
        builder.append("&user_id=").append(user.id);

        // The finished link is logged at debug level before being returned for the QR code.
        String shareLink = builder.toString();
        FileLog.d("createLink : " + shareLink);
        return shareLink;
    }
}
