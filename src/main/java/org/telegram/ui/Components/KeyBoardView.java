/*
 * A numeric keypad that builds a decimal amount string from taps on ten digit keys, a dian key,
 * delete and enter, and reports each change to an OnKeyClickListener. The keys are found by id in
 * onFinishInflate, so the view must come from a layout that contains them, and taps do nothing
 * until a listener is set. onClick edits value under these rules: at most 12 characters, at most
 * two digits after the point, no leading point and no leading zero before another digit.
 */
package org.telegram.ui.Components;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.vellalix.hilamg.R;

public class KeyBoardView extends LinearLayout implements View.OnClickListener {
    /**
     * The amount typed so far. Empty means nothing has been entered, and enter reports it without
     * clearing it.
     */
    private String value = "";
    private OnKeyClickListener onKeyClickListener;

    private View number0, number1, number2, number3, number4, number5, number6, number7, number8, number9, delete, dian, enter;
    /**
     * While this is true, onClick returns at once, so every key is ignored and value keeps what it
     * held.
     */
    private boolean isLocked = false;

    public KeyBoardView(Context context) {
        super(context);
    }

    public KeyBoardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBoardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setOnKeyClickListener(OnKeyClickListener onKeyClickListener) {
        this.onKeyClickListener = onKeyClickListener;
    }

    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    @Override
    protected void onFinishInflate() {
        // The constructors never touch the children, so this lookup after inflation is what
        // connects the keys. A layout missing any of these ids makes the matching
        // setOnClickListener call throw.
        super.onFinishInflate();
        number0 = findViewById(R.id.number0);
        number1 = findViewById(R.id.number1);
        number2 = findViewById(R.id.number2);
        number3 = findViewById(R.id.number3);
        number4 = findViewById(R.id.number4);
        number5 = findViewById(R.id.number5);
        number6 = findViewById(R.id.number6);
        number7 = findViewById(R.id.number7);
        number8 = findViewById(R.id.number8);
        number9 = findViewById(R.id.number9);
        delete = findViewById(R.id.delete);
        dian = findViewById(R.id.dian);
        enter = findViewById(R.id.enter);

        number0.setOnClickListener(this);
        number1.setOnClickListener(this);
        number2.setOnClickListener(this);
        number3.setOnClickListener(this);
        number4.setOnClickListener(this);
        number5.setOnClickListener(this);
        number6.setOnClickListener(this);
        number7.setOnClickListener(this);
        number8.setOnClickListener(this);
        number9.setOnClickListener(this);

        dian.setOnClickListener(this);
        delete.setOnClickListener(this);
        enter.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (isLocked) {
            return;
        }
        if (onKeyClickListener != null) {
            // Once value reaches 12 characters, only delete and enter get through. For example,
            // "123456789012" followed by 3 stays as it is and no callback fires.
            if (value.length() < 12 || v.getId() == R.id.delete || v.getId() == R.id.enter) {
                if (v.getId() == R.id.dian) {
                    // The point is refused from 11 characters on. With at most 10 characters
                    // before it, at least one decimal digit still fits under the 12 limit.
                    if (value.length() > 10) {
                        return;
                    }
                }
                // A lone "0" is dropped before any key other than the dian key, so "0" then 7
                // gives "7", while "0" then the dian key gives "0.".
                if (v.getId() != R.id.dian && value.equals("0")) {
                    value = "";
                }
                // at most two digits after the decimal point
                if (value.contains(".")) {
                    // The length equals indexOf plus 3 exactly when two digits follow the point:
                    // "12.34" has the point at 2 and length 5. Further digits and points are then
                    // ignored, while delete and enter still work.
                    if (value.length() == value.indexOf(".") + 3) {
                        if (v.getId() != R.id.delete && v.getId() != R.id.enter) {
                            return;
                        }
                    }
                }
                switch (v.getId()) {
                    case R.id.number0:
                        // A zero is added only when there is no point or the point is last, so
                        // "1." becomes "1.0" but "1.5" stays "1.5". onNumber still fires with the
                        // unchanged string.
                        if (value.indexOf(".") == (value.length() - 1) || !value.contains(".")) {
                            value = value + "0";
                        }
                        onKeyClickListener.onNumber(0, value);
                        break;
                    case R.id.number1:
                        value = value + "1";
                        onKeyClickListener.onNumber(1, value);
                        break;
                    case R.id.number2:
                        value = value + "2";
                        onKeyClickListener.onNumber(2, value);
                        break;
                    case R.id.number3:
                        value = value + "3";
                        onKeyClickListener.onNumber(3, value);
                        break;
                    case R.id.number4:
                        value = value + "4";
                        onKeyClickListener.onNumber(4, value);
                        break;
                    case R.id.number5:
                        value = value + "5";
                        onKeyClickListener.onNumber(5, value);
                        break;
                    case R.id.number6:
                        value = value + "6";
                        onKeyClickListener.onNumber(6, value);
                        break;
                    case R.id.number7:
                        value = value + "7";
                        onKeyClickListener.onNumber(7, value);
                        break;
                    case R.id.number8:
                        value = value + "8";
                        onKeyClickListener.onNumber(8, value);
                        break;
                    case R.id.number9:
                        value = value + "9";
                        onKeyClickListener.onNumber(9, value);
                        break;
                    case R.id.dian:
                        if (value.contains(".")) {
                            return;
                        }
                        if ("".equals(value)) {
                            return;
                        }
                        value = value + ".";
                        onKeyClickListener.onDian(value);
                        break;
                    case R.id.delete:
                        // Deleting from a one-character value leaves "", and onDelete fires even
                        // when value was already empty.
                        if (value.length() > 1) {
                            value = value.substring(0, value.length() - 1);
                        } else {
                            value = "";
                        }
                        onKeyClickListener.onDelete(value);
                        break;
                    case R.id.enter:
                        // Enter on an empty value is swallowed.
                        if ("".equals(value)) {
                            return;
                        }
                        onKeyClickListener.onEnter(value);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Each callback receives value after the change. onNumber also gets the digit pressed, which
     * for 0 may not have been appended.
     */
    public interface OnKeyClickListener {

        void onNumber(int number, String value);

        void onDelete(String value);

        void onDian(String value);

        void onEnter(String value);
    }
}
