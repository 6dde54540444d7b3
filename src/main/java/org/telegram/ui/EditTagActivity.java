/*
 * A one-field text editor configured by Bundle arguments: title, label, hint, preset text and
 * input type. When label is empty it switches to a taller, multi-line mode without the label and
 * clear button. The Done menu item returns the typed text to the target fragment as an Intent
 * extra "text" with RESULT_OK, then closes the screen.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.view.GravityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;

public class EditTagActivity extends BaseFragment {
    private String hint;
    private String title = "";
    private String label = "";
    private String text = "";

    /**
     * -1 means no input type was given. Only positive values are applied to the field.
     */
    private int inputType = -1;


    /**
     * args must not be null. Bundle.getString returns null for a missing key, replacing the ""
     * defaults, and later checks use TextUtils.isEmpty, which accepts null.
     */
    public EditTagActivity(Bundle args) {
        super(args);
        title = args.getString("title");
        label = args.getString("label");
        hint = args.getString("hint");
        text = args.getString("text");
        inputType = args.getInt("inputType", -1);
    }


    @Override
    public View createView(Context context) {
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_edit_tag, null);
        EditText etInput = fragmentView.findViewById(R.id.etInput);
        View ivDelete = fragmentView.findViewById(R.id.ivDelete);
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etInput.setText("");
            }
        });

        if(inputType > 0){
            etInput.setInputType(inputType);
        }

        TextView tvLabel = fragmentView.findViewById(R.id.tvLabel);
        // With no label, the field becomes at least three lines and 120dp tall with text starting
        // at the top-left, and the label and clear button are hidden.
        if(TextUtils.isEmpty(label)){
            etInput.setMinLines(3);
            etInput.setHeight(AndroidUtilities.dp(120));
            etInput.setGravity(GravityCompat.START | Gravity.TOP);
            etInput.setMaxEms(50);

            tvLabel.setVisibility(View.GONE);
            ivDelete.setVisibility(View.GONE);
        }else{
            tvLabel.setText(label);
        }

        // Preset text takes priority, and the hint is set only when there is no text.
        if(!TextUtils.isEmpty(text)){
            etInput.setText(text);
        }else if(!TextUtils.isEmpty(hint)){
            etInput.setHint(hint);
        }

        ActionBarMenu actionBarMenu = actionBar.createMenu();
        // Id 10 is the Done item, matched in the click handler below.
        actionBarMenu.addItem(10, LocaleController.getString("Done", R.string.Done), R.color.blue);

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(title);
        actionBar.getTitleTextView().setGravity(Gravity.CENTER);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int i) {

                if (i == -1) {
                    finishFragment();
                } else if (i == 10) {
                    finishWithText(etInput.getText().toString());
                }
            }
        });

        return fragmentView;
    }

    /**
     * Relies on the presenting fragment having set a target. The result reaches it under that
     * fragment's request code before this one finishes.
     */
    private void finishWithText(String text){
        Intent intent = new Intent();
        intent.putExtra("text", text);
        getTargetFragment().onActivityResultFragment(getTargetRequestCode(), Activity.RESULT_OK, intent);
        finishFragment();
    }
}
