/*
 * Offers a full-screen popup of up to three linked wheels, run in one of three modes: a single
 * list, a two-level map of keys to item lists, or a year/month/day date picker. Each show method
 * first hides or shows wheels 1 and 2, and the confirm handler later reads that visibility to
 * decide which mode is active. The three adapters read the shared fields mDataList, mDataMap and
 * dayList, plus the current positions of the wheels before them. Because of that, changing an
 * earlier wheel resets the adapters of the later ones. Confirm passes packed positions and the
 * chosen value to the listener, and both buttons dismiss the popup.
 */
package org.telegram.ui.Components.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import androidx.collection.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.vellalix.hilamg.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.telegram.messenger.LocaleController;

public class WheelSelectionDialog extends PopupWindow {

    private View mRootView;
    /**
     * Holds the entries of the first wheel; in map mode these are the keys that adapter1 looks up
     * in mDataMap.
     */
    private List<String> mDataList = new ArrayList<>();
    private Map<String, List<Object>> mDataMap = new ArrayMap<>();

    private OnItemClickListener mListener;
    private WheelView wvSelection0, wvSelection1, wvSelection2;

    /**
     * Holds 31 day labels built once in the constructor; adapter2 exposes only as many of them as
     * the selected month has.
     */
    private List<String> dayList = new ArrayList<>();

    public WheelSelectionDialog(Context context) {
        super(context);

        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_wheel_selection, null);
        wvSelection0 = mRootView.findViewById(R.id.wvSelection0);
        wvSelection1 = mRootView.findViewById(R.id.wvSelection1);
        wvSelection2 = mRootView.findViewById(R.id.wvSelection2);
        setWheelViewStyle(wvSelection0);
        setWheelViewStyle(wvSelection1);
        setWheelViewStyle(wvSelection2);

        // Half-transparent black background, shown over the whole screen since the popup is
        // MATCH_PARENT in both directions.
        setBackgroundDrawable(new ColorDrawable(Color.argb(0x7f, 0, 0, 0)));
        setOutsideTouchable(true);
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(mRootView);

        mRootView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mRootView.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The mode is picked by visibility: wheel 2 is shown only by showTimePicker,
                    // and wheel 1 only by it and the map overload of show.
                    if (wvSelection2.isShown()) {
                        int year = wvSelection0.getCurrentItem();
                        int month = wvSelection1.getCurrentItem();
                        int day = wvSelection2.getCurrentItem();
                        // packs the three wheel positions into a single int
                        int packedPositions = year + month * 1000 + day * 1000 * 1000;

                        // Years are formatted with %d from 1960 to 2020 and months and days with
                        // %02d, so the leading 4, 2 and 2 characters are the digits before the
                        // unit suffix.
                        String dateStr = adapter0.getItem(wvSelection0.getCurrentItem()).toString().substring(0, 4)
                            + "-" + adapter1.getItem(wvSelection1.getCurrentItem()).toString().substring(0,2)
                            + "-" + adapter2.getItem(wvSelection2.getCurrentItem()).toString().substring(0,2);

                        mListener.onItemClick(wvSelection0, packedPositions, dateStr);
                    } else if (wvSelection1.isShown()) {
                        int position0 = wvSelection0.getCurrentItem();
                        int position1 = wvSelection1.getCurrentItem();
                        String key = mDataList.get(position0);
                        List<Object> list = mDataMap.get(key);
                        // Packs two positions the same way, for example key 3 and item 2 give
                        // 2003; the data passed is the Object stored in the key's list.
                        mListener.onItemClick(wvSelection0, position0 + position1 * 1000, list.get(position1));
                    } else {
                        int position0 = wvSelection0.getCurrentItem();
                        mListener.onItemClick(wvSelection0, position0, mDataList.get(position0));
                    }
                }
                dismiss();
            }
        });

        wvSelection0.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // adapter1 and adapter2 compute their contents from wheel 0's current item, so
                // setting them again refreshes the later wheels; each is then centred on its
                // middle entry.
                if (wvSelection1.isShown()) {
                    wvSelection1.setAdapter(adapter1);
                    wvSelection1.setCurrentItem(wvSelection1.getItemsCount() / 2);
                }
                if (wvSelection2.isShown()) {
                    wvSelection2.setAdapter(adapter2);
                    wvSelection2.setCurrentItem(wvSelection2.getItemsCount() / 2);
                }
            }
        });

        wvSelection1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // A month change can alter the day count through adapter2, so the day wheel is
                // rebuilt and centred again.
                if (wvSelection2.isShown()) {
                    wvSelection2.setAdapter(adapter2);
                    wvSelection2.setCurrentItem(wvSelection2.getItemsCount() / 2);
                }
            }
        });

        for (int i = 1; i <= 31 ; i ++) {
            dayList.add(String.format("%02d%s", i, LocaleController.getString("DayUnit", R.string.DayUnit)));
        }
    }

    private void setWheelViewStyle(WheelView wv) {
        wv.setCyclic(false);
        wv.setLineSpacingMultiplier(2.5f);
        wv.setTextSize(17);
        wv.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Setting the weight to 0 as well as GONE lets the visible wheels split the row width between
     * them.
     */
    private void hideView(WheelView wv) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wv.getLayoutParams();
        params.weight = 0;
        wv.setLayoutParams(params);
        wv.setVisibility(View.GONE);
    }

    private void showView(WheelView wv) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wv.getLayoutParams();
        params.weight = 1;
        wv.setLayoutParams(params);
        wv.setVisibility(View.VISIBLE);
    }

    /**
     * Single-list mode hides wheels 1 and 2; an offset outside 0 to size-1 (including negative)
     * falls back to the middle entry, for example 5 of 10 items.
     */
    public void show(List<String> data, int offset, View anchor, OnItemClickListener listener) {
        hideView(wvSelection1);
        hideView(wvSelection2);

        mDataMap.clear();
        mDataList.clear();
        mDataList.addAll(data);
        wvSelection0.setAdapter(adapter0);
        if (offset >= 0 && offset < data.size()) {
            wvSelection0.setCurrentItem(offset);
        } else {
            wvSelection0.setCurrentItem(mDataList.size() / 2);
        }
        mListener = listener;

        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Map mode copies the map and uses its keys, in keySet iteration order, as the first wheel;
     * both wheels start on their middle entry.
     */
    public void show(Map<String, List<Object>> data, View anchor, OnItemClickListener listener) {
        hideView(wvSelection2);

        mDataMap.clear();
        mDataMap.putAll(data);
        mDataList.clear();
        mDataList.addAll(mDataMap.keySet());

        wvSelection0.setAdapter(adapter0);
        wvSelection0.setCurrentItem(mDataList.size() / 2);
        showView(wvSelection1);
        wvSelection1.setAdapter(adapter1);
        wvSelection1.setCurrentItem(adapter1.getItemsCount() / 2);

        mListener = listener;

        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Every year from 1960 to 2020 maps to the same 12-entry month list, so wheel 1 always shows
     * 12 months while wheel 2 derives its day count from both wheels.
     */
    public void showTimePicker(View anchor, OnItemClickListener listener) {
        List<String> yearList = new ArrayList<>();
        for (int i = 1960; i <= 2020; i ++) {
            yearList.add(String.format("%d%s", i, LocaleController.getString("YearUnit", R.string.YearUnit)));
        }

        List<Object> monthList = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            monthList.add(String.format("%02d%s", i, LocaleController.getString("MonthUnit", R.string.MonthUnit)));
        }

        mDataMap.clear();
        for (String k : yearList) {
            mDataMap.put(k, monthList);
        }
        mDataList.clear();
        mDataList.addAll(yearList);

        wvSelection0.setAdapter(adapter0);
        wvSelection0.setCurrentItem(mDataList.size() / 2);
        showView(wvSelection1);
        wvSelection1.setAdapter(adapter1);
        wvSelection1.setCurrentItem(adapter1.getItemsCount() / 2);
        showView(wvSelection2);
        wvSelection2.setAdapter(adapter2);
        wvSelection2.setCurrentItem(adapter2.getItemsCount() / 2);

        mListener = listener;

        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Feeds wheel 0 straight from mDataList.
     */
    private WheelAdapter adapter0 = new WheelAdapter<String>() {
        @Override
        public int getItemsCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public String getItem(int index) {
            return (mDataList == null ? null  : mDataList.get(index));
        }

        @Override
        public int indexOf(String o) {
            return (mDataList == null ? -1 : mDataList.indexOf(o));
        }
    };

    /**
     * Feeds wheel 1 from the mDataMap list under the key at wheel 0's current position; an empty
     * list, an empty key or a missing entry gives 0 items, null or -1.
     */
    private WheelAdapter adapter1 = new WheelAdapter<String>() {
        @Override
        public int getItemsCount() {
            if (mDataList.size() <= 0) {
                return 0;
            }
            String key = mDataList.get(wvSelection0.getCurrentItem());
            if (TextUtils.isEmpty(key)) {
                return 0;
            }
            List<Object> list = mDataMap.get(key);
            return (list == null || list.size() <= 0 ? 0 : list.size());
        }

        @Override
        public String getItem(int index) {
            if (mDataList.size() <= 0) {
                return null;
            }
            String key = mDataList.get(wvSelection0.getCurrentItem());
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            List<Object> list = mDataMap.get(key);
            return (list == null || list.size() <= 0 ? null  : list.get(index).toString());
        }

        @Override
        public int indexOf(String o) {
            if (mDataList.size() <= 0) {
                return -1;
            }
            String key = mDataList.get(wvSelection0.getCurrentItem());
            if (TextUtils.isEmpty(key)) {
                return -1;
            }
            List<Object> list = mDataMap.get(key);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).toString().equals(o)) {
                        return i;
                    }
                }
            }
            return -1;
        }
    };

    private WheelAdapter adapter2 = new WheelAdapter<String>() {
        @Override
        public int getItemsCount() {
            // Wheel positions are 0-based, so index 1 is February and year = index + 1960; for
            // example index 40 is 2000, which is divisible by 400, so February gets 29 days, while
            // 1900 would get 28.
            int month = wvSelection1.getCurrentItem() + 1;
            if (month == 4 || month == 6 || month == 9 || month == 11) {
                return 30;
            } else if (month == 2){
                int year = wvSelection0.getCurrentItem() + 1960;
                if (year % 400 == 0)
                    return 29;
                if (year % 100 == 0)
                    return 28;
                if (year % 4 == 0)
                    return 29;
                return 28;
            } else {
                return 31;
            }
        }

        @Override
        public String getItem(int index) {
            return dayList.get(index);
        }

        @Override
        public int indexOf(String o) {
            return dayList.indexOf(o);
        }
    };

    /**
     * Replaces the callback without showing the popup; the show methods also set it.
     */
    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object data);
    }
}
