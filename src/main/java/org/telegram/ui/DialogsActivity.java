package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.BaseFragment;

/** The main screen: the list of chats. */
public class DialogsActivity extends BaseFragment {

    public boolean showTabContainer;

    public DialogsActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("AppName", R.string.AppName));
        fragmentView = new ListView(context);
        return fragmentView;
    }
}
