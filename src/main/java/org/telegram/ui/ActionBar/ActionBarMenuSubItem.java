/*
 * A text view that carries a menu entry's id, its text and a left icon; an icon of 0 shows no
 * drawable.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.widget.TextView;

public class ActionBarMenuSubItem extends TextView {

    public ActionBarMenuSubItem(Context context, int id, int icon, String text) {
        super(context);
        setId(id);
        setText(text);
        setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }
}
