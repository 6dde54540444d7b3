/*
 * A settings-style row that inflates its own layout with a label, an icon, a number text and a
 * divider, and always measures 50dp high. The constructor sets the label and divider from XML
 * attributes, and the setters later replace the label, icon and number.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.util.BitmapUtils;

public class MineItemView extends RelativeLayout {


    private TextView textView;
    private TextView valueTextView;
    private ImageView iconImageView;
    private View mDivider;

    public MineItemView(Context context) {
        this(context, null);
    }

    public MineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.mine_item, this);
        textView = findViewById(R.id.tv_name);
        // The label colour is read from the theme once here, so it follows the theme that is
        // active when the row is built.
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        iconImageView = findViewById(R.id.iv_icon);
        valueTextView = findViewById(R.id.tv_num);
        mDivider = findViewById(R.id.divider);

        // The label and the divider come from the attributes, the divider hidden when unset. The
        // icon is always the launcher icon with 4dp rounded corners, whatever the
        // attributes say.
        TypedArray array = context.obtainStyledAttributes(attrs, org.telegram.messenger.R.styleable.MineItemView);
        if (array != null) {
            textView.setText(array.getString(org.telegram.messenger.R.styleable.MineItemView_leftText));
            iconImageView.setImageBitmap(BitmapUtils.round(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), AndroidUtilities.dp(4)));
            mDivider.setVisibility(array.getBoolean(org.telegram.messenger.R.styleable.MineItemView_showDivider, false) ? View.VISIBLE : View.GONE);
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width keeps whatever size the parent offers but is forced to EXACTLY. The height is
        // always 50dp, whatever the layout parameters or children ask for.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50), MeasureSpec.EXACTLY));
    }

    /**
     * Changes only the label and icon; the number text keeps its previous text and visibility.
     */
    public void setContent(String name, int image) {
        textView.setText(name);
        iconImageView.setImageResource(image);

    }


    public void setLeftText(String name) {
        textView.setText(name);
    }

    /**
     * Unlike the two-argument form, this also fills in the number text and makes it visible; for
     * example, num 3 shows "3".
     */
    public void setContent(String name, int image, int num) {
        textView.setText(name);
        iconImageView.setImageResource(image);
        valueTextView.setText(String.valueOf(num));
        valueTextView.setVisibility(VISIBLE);
    }
}
