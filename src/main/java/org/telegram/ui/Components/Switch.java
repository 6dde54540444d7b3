package org.telegram.ui.Components;

import android.content.Context;
import android.content.res.ColorStateList;

import org.telegram.ui.ActionBar.Theme;

/** An on/off switch coloured from theme keys. */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    /** Track and thumb colours, off and on, from the given theme keys. */
    public void setColors(String track, String trackChecked, String thumb, String thumbChecked) {
        int[][] states = {{android.R.attr.state_checked}, {}};
        setTrackTintList(new ColorStateList(states, new int[]{Theme.getColor(trackChecked), Theme.getColor(track)}));
        setThumbTintList(new ColorStateList(states, new int[]{Theme.getColor(thumbChecked), Theme.getColor(thumb)}));
    }

    /** Sets the state; the platform switch animates only when it is attached and shown. */
    public void setChecked(boolean checked, boolean animated) {
        if (animated) {
            setChecked(checked);
        } else {
            setChecked(checked);
            jumpDrawablesToCurrentState();
        }
    }
}
