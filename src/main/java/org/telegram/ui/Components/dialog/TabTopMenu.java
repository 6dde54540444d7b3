/*
 * Drop-down menu with four entries (new contact, new group, scan and receipt) that forwards each
 * tap to an OnFriendChatMenuListener and then closes. The static show helpers build a menu on the
 * anchor's context, pick the left or right background, show it, and only then attach the listener;
 * onClick checks for a null listener, so a tap without one just dismisses.
 */
package org.telegram.ui.Components.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.LocaleController;

public class TabTopMenu extends BaseMenu {

    private View contentView;

    OnFriendChatMenuListener menuListener;
    public TabTopMenu(Context context) { super(context); }

    @Override
    protected void onInitView(View contentView) {
        this.contentView = contentView;
        // Each entry view gets this menu as its click handler, and the two labels are filled from
        // LocaleController strings.
        contentView.findViewById(R.id.menu_new_contact).setOnClickListener(this);
        ((TextView)contentView.findViewById(R.id.tv_new_contact)).setText(LocaleController.getString("AddContactTitle", R.string.AddContactTitle));
        ((TextView)contentView.findViewById(R.id.tv_create_group)).setText(LocaleController.getString("NewGroup", R.string.NewGroup));
        contentView.findViewById(R.id.menu_create_group).setOnClickListener(this);
        contentView.findViewById(R.id.menu_scan).setOnClickListener(this);
        contentView.findViewById(R.id.menu_receipt).setOnClickListener(this);
    }

    @Override
    public void showAsDropDown(View parent) {
        super.showAsDropDown(parent);
    }

    /**
     * isRight only chooses the background: menu_bg_right when true, menu_bg otherwise.
     */
    public static void show(View root, boolean isRight, OnFriendChatMenuListener menuListener) {
        TabTopMenu menu = new TabTopMenu(root.getContext());
        if(isRight) {
            menu.getContentView().findViewById(R.id.background).setBackgroundResource(R.drawable.menu_bg_right);
        }else {
            menu.getContentView().findViewById(R.id.background).setBackgroundResource(R.drawable.menu_bg);
        }
        menu.showAsDropDown(root);
        menu.menuListener = menuListener;
    }
    /**
     * Same as the other show, but offsets the drop-down from the anchor by x and y.
     */
    public static void show(View root,int x,int y, boolean isRight, OnFriendChatMenuListener menuListener) {
        TabTopMenu menu = new TabTopMenu(root.getContext());
        if(isRight) {
            menu.getContentView().findViewById(R.id.background).setBackgroundResource(R.drawable.menu_bg_right);
        }else {
            menu.getContentView().findViewById(R.id.background).setBackgroundResource(R.drawable.menu_bg);
        }
        menu.showAsDropDown(root,x,y);
        menu.menuListener = menuListener;
    }

    @Override
    protected int getContentResId() {
        return R.layout.menu_tab_top;
    }



    @Override
    public void onClick(View v) {
            switch (v.getId()){
                case R.id.menu_new_contact :
                    if(menuListener != null){
                        menuListener.onNewContactClick();
                    }
                    break;
                case R.id.menu_create_group:
                    if(menuListener != null){
                        menuListener.onCreateGroupClick();
                    }
                    break;
                case R.id.menu_scan :
                    if(menuListener != null){
                        menuListener.onScan();
                    }
                    break;
                case R.id.menu_receipt:
                    if(menuListener != null){
                        menuListener.onReceipt();
                    }
                    break;
            }

        // Runs after every click, matched or not, so any tap closes the menu.
        dismiss();
    }

    public void showReceiptMenuItem(boolean show){
        // Does nothing until onInitView has stored the content view, or when the layout has no
        // receipt entry; hiding uses GONE, so the entry gives up its space.
        if(contentView != null){
            if(contentView.findViewById(R.id.menu_receipt) != null) {
                contentView.findViewById(R.id.menu_receipt).setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Callbacks for the four entries; each tap calls at most one of them, just before the menu
     * dismisses.
     */
    public interface OnFriendChatMenuListener{
        void onNewContactClick();
        void onCreateGroupClick();
        void onScan();
        void onReceipt();
    }
}
