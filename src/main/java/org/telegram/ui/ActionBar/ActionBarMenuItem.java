/*
 * A single ActionBar button that shows an icon or a text label; ActionBarMenu creates it. When it
 * has no sub items, a tap reports the item's own id to the menu. Once addSubItem has added any, a
 * tap opens a platform list dialog of their texts instead. Choosing an entry reports that sub
 * item's id through the same menu path, so the bar's listener receives both kinds of id in the
 * same way.
 */
package org.telegram.ui.ActionBar;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

import java.util.ArrayList;

/** An icon or a text in the bar; with sub items, a tap lists them. */
public class ActionBarMenuItem extends FrameLayout {

    private final ActionBarMenu parentMenu;
    private ImageView iconView;
    private TextView textView;
    /**
     * Used only as data for the list dialog; the sub item views are never added to this layout.
     */
    private final ArrayList<ActionBarMenuSubItem> subItems = new ArrayList<>();

    public ActionBarMenuItem(Context context, ActionBarMenu menu, int id) {
        super(context);
        parentMenu = menu;
        setId(id);
        setOnClickListener(v -> {
            if (subItems.isEmpty()) {
                parentMenu.onItemClick(id);
            } else {
                toggleSubMenu();
            }
        });
    }

    void setIcon(int resource) {
        iconView = new ImageView(getContext());
        // CENTER draws the icon at its own size in the middle, without scaling.
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        iconView.setImageResource(resource);
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void setText(CharSequence text) {
        textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
        textView.setText(text);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Null for icon items, because only setText creates the text view.
     */
    public TextView getTextView() {
        return textView;
    }

    public void setIconColor(int color) {
        // Has no effect on text items. SRC_IN keeps the icon's shape and alpha and paints it in
        // the given colour.
        if (iconView != null) {
            iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public ActionBarMenuSubItem addSubItem(int id, int icon, String text) {
        ActionBarMenuSubItem item = new ActionBarMenuSubItem(getContext(), id, icon, text);
        subItems.add(item);
        return item;
    }

    public void toggleSubMenu() {
        // The list is built from the sub items' current texts on every tap; the dialog's which
        // index is the position in subItems.
        CharSequence[] texts = new CharSequence[subItems.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = subItems.get(i).getText();
        }
        // This is android.app.AlertDialog, per the imports, not the AlertDialog in this package.
        new AlertDialog.Builder(getContext())
                .setItems(texts, (dialog, which) -> parentMenu.onItemClick(subItems.get(which).getId()))
                .show();
    }
}
