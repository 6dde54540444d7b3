/*
 * Lays out ActionBar buttons in a horizontal row and passes their taps back to the owning
 * ActionBar. Each add method builds an ActionBarMenuItem with the given id, gives it an icon or a
 * text, appends it after the items already present, and returns it. Items report taps through
 * onItemClick with their id, which forwards to the bar's actionBarMenuOnItemClick listener.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.widget.LinearLayout;

import org.telegram.ui.Components.LayoutHelper;

public class ActionBarMenu extends LinearLayout {

    protected ActionBar parentActionBar;

    public ActionBarMenu(Context context, ActionBar actionBar) {
        super(context);
        setOrientation(HORIZONTAL);
        parentActionBar = actionBar;
    }

    public ActionBarMenuItem addItem(int id, int icon) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this, id);
        item.setIcon(icon);
        addView(item, LayoutHelper.createLinear(48, LayoutHelper.MATCH_PARENT));
        return item;
    }

    public ActionBarMenuItem addItemWithWidth(int id, int icon, int width, CharSequence contentDescription) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this, id);
        item.setIcon(icon);
        item.setContentDescription(contentDescription);
        // This width goes straight into LinearLayout.LayoutParams, so it is in pixels, unlike the
        // fixed 48 that addItem hands to LayoutHelper.
        addView(item, new LinearLayout.LayoutParams(width, LayoutHelper.MATCH_PARENT));
        return item;
    }

    public ActionBarMenuItem addItem(int id, CharSequence text) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this, id);
        item.setText(text);
        addView(item, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
        return item;
    }

    public ActionBarMenuItem addItem(int id, String text, int colorRes) {
        ActionBarMenuItem item = addItem(id, text);
        // colorRes is a colour resource id that is resolved through the resources; it is not a
        // colour value.
        item.getTextView().setTextColor(getResources().getColor(colorRes));
        return item;
    }

    void onItemClick(int id) {
        // Taps made while the bar has no listener are dropped.
        if (parentActionBar.actionBarMenuOnItemClick != null) {
            parentActionBar.actionBarMenuOnItemClick.onItemClick(id);
        }
    }
}
