/*
 * Dialogs screen that turns on the inherited tab container and refuses the swipe-back gesture for
 * every touch event.
 */
package org.telegram.ui;

import android.os.Bundle;
import android.view.MotionEvent;

public class HilamgDialogsActivity extends DialogsActivity {

    public HilamgDialogsActivity(Bundle args) {
        super(args);
        showTabContainer = true;
    }

    //禁用右滑返回菜单
    @Override
    public boolean isSwipeBackEnabled(MotionEvent event) {
        return false;
    }
}
