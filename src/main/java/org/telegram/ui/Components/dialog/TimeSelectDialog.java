/*
 * Auto-lock time picker: a radio list whose choice is reported as a position from 0 to 4 to an
 * onSelectListener. The views and the change listener exist only after onCreate, so setClickItem
 * needs the dialog shown first; mListener is read at each change, so it may be set before or after
 * showing.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.LocaleController;

public class TimeSelectDialog extends Dialog {

    private RadioGroup mGroup;
    private TextView mTvCancel;
    private RadioButton mRbStop;
    private RadioButton mRbOneMin;
    private RadioButton mRbFiveMin;
    private RadioButton mRbOneHour;
    private RadioButton mRbFiveHour;

    public TimeSelectDialog(Context context) {
        super(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_picker);

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(LocaleController.getString("AutoLock", R.string.AutoLock));
        mGroup = findViewById(R.id.radio_group);
        mRbStop = findViewById(R.id.rb_stop);
        mRbStop.setText(LocaleController.getString("StopUse", R.string.StopUse));
        // The stop choice is labelled but hidden; if it were checked it would still map to
        // position 0.
        mRbStop.setVisibility(View.GONE);
        mRbOneMin = findViewById(R.id.rb_one_min);
        mRbOneMin.setText(LocaleController.formatString("leaveMinTime",R.string.LeaveMinTime,1));
        mRbFiveMin = findViewById(R.id.rb_five_min);
        mRbFiveMin.setText(LocaleController.formatString("leaveMinTime",R.string.LeaveMinTime,5));
        mRbOneHour = findViewById(R.id.rb_one_hour);
        mRbOneHour.setText(LocaleController.formatString("leaveHourTime",R.string.LeaveHourTime,1));
        mRbFiveHour = findViewById(R.id.rb_five_hour);
        mRbFiveHour.setText(LocaleController.formatString("leaveHourTime",R.string.LeaveHourTime,5));
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvCancel.setText(LocaleController.getString("Cancel",R.string.Cancel));
        mTvCancel.setOnClickListener(view -> dismiss());

        // Positions follow the button ids, not the child order: stop 0, one minute 1, five minutes
        // 2, one hour 3, five hours 4. Nothing is sent while mListener is null.
        mGroup.setOnCheckedChangeListener((radioGroup,id)->{
            if(mListener != null){
                switch (id){
                    case R.id.rb_stop:
                        mListener.onSelect(0);
                        break;
                    case R.id.rb_one_min:
                        mListener.onSelect(1);
                        break;
                    case R.id.rb_five_min:
                        mListener.onSelect(2);
                        break;
                    case R.id.rb_one_hour:
                        mListener.onSelect(3);
                        break;
                    case R.id.rb_five_hour:
                        mListener.onSelect(4);
                        break;
                }
            }
        });
    }


    /**
     * index is a child index in the group, so the button chosen depends on the layout order;
     * checking a button that was not already checked fires the change listener above with that
     * button's position.
     */
    public void setClickItem(int index){
        RadioButton button = (RadioButton) mGroup.getChildAt(index);
        button.setChecked(true);
    }

    private onSelectListener mListener;

    public void setonSelectListener(onSelectListener listener){
        mListener = listener;
    }

    public interface onSelectListener{
        void onSelect(int position);
    }
}
