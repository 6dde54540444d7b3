/*
 * Lists contact entries from ContactsController in a RecyclerView, where each entry's own viewType
 * chooses its cell. The cell can be a user row, a header of four shortcuts with two count bubbles,
 * a section label, a divider, or a caller-supplied view for TYPE_HEADER. A user row gets a top
 * divider when its name starts a new letter group compared with the entry above it. It also gets a
 * check mark from checkedMap and a faded look for ignored users. Taps go to one
 * OnItemClickListener, as a view type and position for rows or as a shortcut index for the header.
 * Changing the list, the header view or the counts rebinds everything through
 * notifyDataSetChanged.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.messenger.support.util.Pinyin;
import org.telegram.tgnet.NewContacts;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Cells.DividerCell;
import org.telegram.ui.Cells.GraySectionCell;
import org.telegram.ui.Cells.UserCell;

public class NewContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Entries with this viewType use mHeaderView when one is set, and they span the full width in
     * grid layouts.
     */
    public static final int TYPE_HEADER = 1000;

    /**
     * Only the keys are read: a user row is checked when the user's id is a key.
     */
    private SparseArray<?> checkedMap;
    /**
     * While this is true, check changes are applied without animation.
     */
    private boolean scrolling;
    protected Context mContext;
    protected List<NewContacts> mDatas;
    private OnItemClickListener onItemClickListener;
    private View mHeaderView;
    /**
     * Read once at construction, so switching the selected account later does not affect this
     * adapter.
     */
    private int currentAccount = UserConfig.selectedAccount;
    private boolean onlyUsers;
    /**
     * Keys are user ids. Matching rows are drawn at half opacity.
     */
    private SparseArray<TLRPC.User> ignoreUsers;
    private boolean shareContacts;
    private boolean groupInfo;
    /**
     * Set through the setters and read when the header entry is bound.
     */
    private int newFriendNum;
    private int newGroupNotifNum;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }

    }

    public NewContactsAdapter(Context context, boolean users, SparseArray<TLRPC.User> ignored,
                              boolean share, boolean group) {
        mContext = context;
        onlyUsers = users;
        ignoreUsers = ignored;
        groupInfo = group;
        // The first flag passed to getNewContacts is true when either share or users is set.
        mDatas = ContactsController.getInstance(currentAccount).getNewContacts(share || onlyUsers, group);
        shareContacts = share;
    }

    public void setCheckedMap(SparseArray<?> map) {
        checkedMap = map;
    }

    public void setIsScrolling(boolean value) {
        scrolling = value;
    }

    /**
     * mHeaderView is only used for an entry whose viewType is TYPE_HEADER. getItemCount does not
     * count it separately, so setting it adds no row; the rows are bound again.
     */
    public void setHeaderView(View view) {
        mHeaderView = view;
        notifyDataSetChanged();
    }

    public List<NewContacts> getDatas() {
        // Asks the controller again with the constructor's flags instead of returning mDatas.
        // After updateDatas with a different flag, the two lists can differ.
        return ContactsController.getInstance(currentAccount).getNewContacts(shareContacts || onlyUsers, groupInfo);
    }

    public void updateDatas(boolean isShare) {
        // Only mDatas changes here. shareContacts keeps its constructor value, and onlyUsers is
        // not combined into the flag the way the constructor does it.
        mDatas = ContactsController.getInstance(currentAccount).getNewContacts(isShare, groupInfo);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // A TYPE_HEADER entry with no header view set falls through to the default case and
        // becomes a divider.
        if (mHeaderView != null && viewType == TYPE_HEADER) return new ViewHolder(mHeaderView);

        switch (viewType) {
            case 0:
                view = new UserCell(mContext, 9, 1, false);
                break;
            case 2:
                view = new GraySectionCell(mContext);
                ((GraySectionCell) view).setText(LocaleController.getString("Contacts",
                        R.string.Contacts).toUpperCase());
                break;
            case 1:
                view = LayoutInflater.from(mContext).inflate(R.layout.header_new_contracts_layout,
                        parent, false);
                break;
            default:
                view = new DividerCell(mContext);
                // The padding mirrors for RTL: 72dp on the side where text starts and 28dp on the
                // other. In a left-to-right layout that is 72 on the left and 28 on the right.
                view.setPadding(AndroidUtilities.dp(LocaleController.isRTL ? 28 : 72), 0,
                        AndroidUtilities.dp(LocaleController.isRTL ? 72 : 28), 0);
                break;
        }

        return new ViewHolder(view);
    }

    /**
     * There is no divider at position 0 or past the list end. Otherwise a divider is drawn when
     * isGroupFirst finds that this entry starts a different group from the one above it.
     */
    private void showTopDividerLine(UserCell itemView, int position) {
        boolean isTopline;
        if (position != 0 && position < mDatas.size())
            isTopline = !isGroupFirst(mDatas.get(position - 1), mDatas.get(position));
        else
            isTopline = false;

        itemView.showTopDividerLine(isTopline);
    }

    /**
     * 判断是否是新一组。
     */
    private boolean isGroupFirst(NewContacts previousContacts, NewContacts currentContacts) {
        // A missing previous entry, or an empty name on either side, always counts as a new group.
        if (previousContacts == null) return true;

        String pName = previousContacts.getContactName();
        String cName = currentContacts.getContactName();
        if (TextUtils.isEmpty(pName) || TextUtils.isEmpty(cName)) return true;
        // Names are compared by the first character of their uppercased pinyin, so names whose
        // pinyin starts with the same character share a group.
        String previousPinyin = Pinyin.convert(previousContacts.getContactName()).toUpperCase();
        String currentPinyin = Pinyin.convert(currentContacts.getContactName()).toUpperCase();
        String previous = Utilities.gainFirstLetter(previousContacts.getContactName());
        String current = Utilities.gainFirstLetter(currentContacts.getContactName());
        // Moving into or out of the "#" bucket from gainFirstLetter always starts a new group,
        // before the pinyin characters are compared.
        if (previous.equals("#") && !current.equals("#")) {

            return true;
        } else if (!previous.equals("#") && current.equals("#")) {

            return true;
        } else if (previousPinyin.charAt(0) != currentPinyin.charAt(0)) {
            return true;
        } else
            return false;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Only GridLayoutManager gets a lookup. Other managers keep their own span handling.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // TYPE_HEADER entries take the whole row, and all others take one span.
                    return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // For staggered grids, the row at position 0 is made full span when it is attached,
        // whatever its view type.
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams
                && holder.getLayoutPosition() == 0) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                UserCell userCell = (UserCell) holder.itemView;

                // Each NewContacts entry is assigned to TLRPC.User, so the entry itself is the
                // user shown.
                TLRPC.User person = mDatas.get(position);

                userCell.setData(person, null, null, 0);

                showTopDividerLine(userCell, position);

                if (checkedMap != null) {
                    // The check is animated only when the list is not scrolling.
                    userCell.setChecked(checkedMap.indexOfKey(person.id) >= 0,
                            !scrolling);
                }

                // Alpha is set both ways so that a recycled cell loses an earlier fade. Without
                // ignoreUsers, the alpha is left as it was.
                if (ignoreUsers != null) {
                    if (ignoreUsers.indexOfKey(person.id) >= 0)
                        userCell.setAlpha(0.5f);
                    else
                        userCell.setAlpha(1.0f);
                }

                // Reports the view type and the position from this bind.
                userCell.setOnClickListener(v -> {
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(holder.getItemViewType(), position);
                });
                break;
            case 1:
                //新的朋友
                bindHeaderItemClickListener(holder.itemView, R.id.tv_new_friend, 0);
                //群聊IM
                bindHeaderItemClickListener(holder.itemView, R.id.tv_group_im, 1);
                //群通知
                bindHeaderItemClickListener(holder.itemView, R.id.tv_group, 2);
                //邀请朋友/公共号
                bindHeaderItemClickListener(holder.itemView, R.id.tv_invite_friend, 3);
                //更新小红点
                TextView friendBubble = holder.itemView.findViewById(R.id.newFriendBubble);
                // The bubbles read the counts that the setters store, so zero or negative hides
                // them, and 3 shows "3".
                if (newFriendNum <= 0) {
                    friendBubble.setVisibility(View.GONE);
                } else {
                    friendBubble.setVisibility(View.VISIBLE);
                    friendBubble.setText(String.valueOf(newFriendNum));
                }

                //更新小红点
                TextView groupImBubble = holder.itemView.findViewById(R.id.groupImBubble);
                if (newGroupNotifNum <= 0) {
                    groupImBubble.setVisibility(View.GONE);
                } else {
                    groupImBubble.setVisibility(View.VISIBLE);
                    groupImBubble.setText(String.valueOf(newGroupNotifNum));
                }
                break;
        }
    }

    /**
     * Passes the shortcut index 0 to 3, not an adapter position, to onClickHeader. A tap is
     * ignored while no listener is set.
     */
    private void bindHeaderItemClickListener(View headerView, int viewId, final int position) {
        if (headerView == null) return;

        View headerItem = headerView.findViewById(viewId);
        headerItem.setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onClickHeader(position);
        });
    }

    /**
     * Stores the count that the header's bubble shows and rebinds.
     */
    public void setNewFriendNum(int num) {
        newFriendNum = num;
        notifyDataSetChanged();
    }

    /**
     * Same as setNewFriendNum, but for the group bubble. Both setters rebind the whole list just
     * to update the header.
     */
    public void setNewGroupNotifNum(int num) {
        newGroupNotifNum = num;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Called only for positions below getItemCount, which returns 0 while mDatas is null.
        return mDatas.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int viewType, int position);

        public void onClickHeader(int index);
    }

}
