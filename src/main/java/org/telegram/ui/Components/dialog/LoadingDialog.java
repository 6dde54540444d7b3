/*
 * A frameless, undimmed wait dialog shows a text and three dots whose drawables change every 500
 * ms. A self-reposting Runnable on a Handler drives the change. onCreate builds and posts the
 * runnable, onStart restarts it, and onStop removes it so it does not run while the dialog is
 * hidden. setContent stores the text, so it applies whether it is called before or after the views
 * exist.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.LocaleController;

public class LoadingDialog extends Dialog {
    private TextView txt_content;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog, so
     * construction must happen on a thread with a Looper.
     */
    private Handler mHandle = new Handler();
    private int[] drawables = new int[]{R.drawable.shape_pay_loading_point_one, R.drawable.shape_pay_loading_point_two, R.drawable.shape_pay_loading_point_three};
    private List<View> mViews = new ArrayList<>();
    /**
     * This grows by one per tick, and only its value mod 3 matters. Because it starts at 1, the
     * first frame takes the count % 3 == 1 branch.
     */
    private int count = 1;
    private String content = LocaleController.getString("WaitForMoment", R.string.WaitForMoment);
    private Context mContext;
    private Runnable mTicker;

    public LoadingDialog(Context context) {
        super(context, R.style.common_dialog_no_frame);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_loading);
        // Clearing this flag leaves the screen behind the dialog undimmed.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        initView();
    }

    private void initView() {
        txt_content = findViewById(R.id.tv_name);
        txt_content.setText(content);

        final View pointOne = findViewById(R.id.pointOne);
        final View pointTwo = findViewById(R.id.pointTwo);
        final View pointThree = findViewById(R.id.pointThree);

        mViews.add(pointOne);
        mViews.add(pointTwo);
        mViews.add(pointThree);

        // The first frame runs at once, then the runnable reposts itself until the dialog stops.
        mHandle.post(mTicker = new Runnable() {
            @Override
            public void run() {
                // rotate the three dot drawables every 500 ms
                if (count % 3 == 0) {
                    pointOne.setBackground(mContext.getResources().getDrawable(drawables[0]));
                    pointTwo.setBackground(mContext.getResources().getDrawable(drawables[1]));
                    pointThree.setBackground(mContext.getResources().getDrawable(drawables[2]));
                } else if (count % 3 == 1) {
                    pointOne.setBackground(mContext.getResources().getDrawable(drawables[2]));
                    pointTwo.setBackground(mContext.getResources().getDrawable(drawables[0]));
                    pointThree.setBackground(mContext.getResources().getDrawable(drawables[1]));
                } else {
                    pointOne.setBackground(mContext.getResources().getDrawable(drawables[2]));
                    pointTwo.setBackground(mContext.getResources().getDrawable(drawables[1]));
                    pointThree.setBackground(mContext.getResources().getDrawable(drawables[0]));
                }
                count += 1;
                // Reposting keeps the cycle going, and only removeCallbacks in onStop ends it.
                mHandle.postDelayed(this, 500);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shown again after a dismiss: the dots start again.
        mHandle.removeCallbacks(mTicker);
        mHandle.post(mTicker);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHandle.removeCallbacks(mTicker);
    }

    /**
     * Before onCreate, the text is only stored and initView applies it. After onCreate, the view
     * updates at once.
     */
    public void setContent(String content) {
        if (txt_content != null) {
            txt_content.setText(content);
        }
        this.content = content;
    }
}
