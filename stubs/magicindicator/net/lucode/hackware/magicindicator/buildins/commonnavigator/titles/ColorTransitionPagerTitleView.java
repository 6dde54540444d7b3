// Stand-in for the MagicIndicator library in this project, written from its callers: a title whose
// text colour moves between the normal and the selected colour as its page is selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class ColorTransitionPagerTitleView extends TextView implements IPagerTitleView {

    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private int normalColor = 0xFF999999;
    private int selectedColor = 0xFF000000;
    private float fraction;

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setGravity(Gravity.CENTER);
        setSingleLine();
        applyColor();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        applyColor();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        applyColor();
    }

    @Override
    public void onSelectedFraction(float fraction) {
        this.fraction = fraction;
        applyColor();
    }

    private void applyColor() {
        setTextColor((Integer) evaluator.evaluate(fraction, normalColor, selectedColor));
    }
}
