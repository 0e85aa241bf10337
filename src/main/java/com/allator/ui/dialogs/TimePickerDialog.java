/*
 * Shows a dialog with two scrolling wheels, hours 0–23 and minutes 0–59, each starting at the
 * index passed in. Each wheel has a changing listener that copies the newly selected index into
 * the wheel's adapter and redraws it, so the adapter can colour the selected row black and the
 * other rows grey. Pressing OK reads both wheels, sends an int array {hour, minute} to the
 * listener and dismisses the dialog. Once attached, the window's width is set from the shorter
 * side of the display.
 */
package com.allator.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.allator.R;
import com.allator.ui.InterchangeListener;

import java.util.GregorianCalendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class TimePickerDialog extends Dialog {
    private Button buttonOK;
    private Resources res;
    private InterchangeListener<int[]> listener;

    public TimePickerDialog(Context context, int startHour, int startMin, InterchangeListener<int[]> lis){
        super(context);
        listener = lis;
        // Android requires window features to be requested before any content is set, so this must
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.timepicker, null);
        setContentView(rootView);

        buttonOK = (Button) rootView.findViewById(R.id.buttonOK);
        buttonOK.setText(context.getString(R.string.ok));
        final WheelView hourWheel = (WheelView) rootView.findViewById(R.id.day);
        // A null format makes getItemText pad each value to two digits.
        DayWheelAdapter hourWheelAdapter = new DayWheelAdapter(context, 0, 23, null);
        hourWheel.setViewAdapter(hourWheelAdapter);
        // The listener is added before setCurrentItem, so moving to the start hour can already
        // update the highlighted index. The adapter's val defaults to 0, which matches index 0 if
        // no change event fires.
        hourWheel.addChangingListener(new TextColorChangingListener(hourWheelAdapter));
        hourWheel.setVisibleItems(3);
        // The wheel's range starts at 0, so the item index equals the hour value.
        hourWheel.setCurrentItem(startHour);
        hourWheel.setWheelBackground(R.drawable.wheel_bkg);
        hourWheel.setShadowColor(0xffffffff, 0xaaffffff, 0x33ffffff);

        final WheelView minuteWheel = (WheelView) rootView.findViewById(R.id.month);
        DayWheelAdapter minuteAdapter = new DayWheelAdapter(context, 0, 59, null);
        minuteWheel.setViewAdapter(minuteAdapter);
        minuteWheel.addChangingListener(new TextColorChangingListener(minuteAdapter));
        minuteWheel.setVisibleItems(3);
        minuteWheel.setCurrentItem(startMin);
        minuteWheel.setWheelBackground(R.drawable.wheel_bkg);
        minuteWheel.setShadowColor(0xffffffff, 0xaaffffff, 0x33ffffff);

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] hourMin = new int[2]; //hour, min
                // Index plus the adapter minimum gives the hour. With a minimum of 0, index 7 is
                // hour 7.
                hourMin[0] = hourWheel.getCurrentItem() + hourWheelAdapter.getMinValue();
                // The minute range also starts at 0, so the index is used directly as the minute.
                hourMin[1] = minuteWheel.getCurrentItem();
                listener.dataChanged(hourMin);
                dismiss();
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        Display display = window.getWindowManager().getDefaultDisplay ();
        Point size = new Point();
        display.getSize(size);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        // Multiplying before dividing keeps the integer result accurate. On a 1080x1920 display,
        // 1080 * 5 / 6 gives a width of 900.
        params.width = Math.min(size.x,size.y) * 5 / 6;
        getWindow().setAttributes(params);
    }

    /**
     * Supplies each row's view from a custom item layout and colours the row whose index equals
     * val, which TextColorChangingListener keeps up to date.
     */
    private class DayWheelAdapter extends DatePickerAdapter {
        protected DayWheelAdapter(Context context, int minValue, int maxValue, String format) {
            super(context, minValue, maxValue, format);
            setItemResource(R.layout.day_wheel_view_layout);
            setItemTextResource(R.id.wheel_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view;
            view = super.getItem(index, cachedView, parent);
            TextView textView = (TextView) view.findViewById(R.id.wheel_name);

            if(index == this.val) {
                textView.setTextColor(context.getResources().getColor(android.R.color.black));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.text_secondary));
            }
            return view;
        }

        @Override
        public CharSequence getItemText(int index) {
            if (format==null){
                // Pads single digits with a zero: index 5 gives "05" and index 12 gives "12". The
                // text comes from the row index, which matches the value only because both wheels
                // start at 0.
                return index<10 ? "0"+String.format("%d", index) : String.valueOf(index);
            } else {
                // Indexes outside 0 to count-1 get null. Indexes in range are shown as a calendar
                // whose month field is the index, formatted with the given pattern.
                if (index >= 0 && index < getItemsCount()) {
                    GregorianCalendar gc = new GregorianCalendar(0, index, 0);
                    return String.format(format, gc);
                }
                return null;
            }
        }
    }

    private class TextColorChangingListener implements OnWheelChangedListener {
        private DatePickerAdapter adapter;

        private TextColorChangingListener(DatePickerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            adapter.setVal(newValue);
            wheel.invalidateWheel(true);
        }
    }

    private class DatePickerAdapter extends NumericWheelAdapter {
        /**
         * Index of the currently selected row, starting at 0.
         */
        protected int val;

        public void setVal(int val) {
            this.val = val;
        }

        public DatePickerAdapter(Context context, int minValue, int maxValue, String format) {
            super(context, minValue, maxValue, format);
        }
    }
}
