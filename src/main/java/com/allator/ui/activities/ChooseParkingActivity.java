/*
 * Lets the user pick a parking spot on four wheels (level, letter, two digits), fills them in from
 * a loaded value, then resolves the chosen spot and returns it to the calling activity. onCreate
 * builds the wheels, registers two local broadcast receivers, shows progress and asks
 * ParkingLoader for the GetParking data. ParkingNumberReceiver parses the "num" extra, sets the
 * wheels and hides progress. The button builds a spot string and requests the lift for it.
 * LiftReceiver then sets RESULT_OK with the spot, map code and floor and finishes, or shows an
 * error; onDestroy unregisters both receivers.
 */
package com.allator.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allator.R;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.ParkingLoader;

import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class ChooseParkingActivity extends BaseActivity {

    private WheelView wheelLevel;
    private WheelView wheelLiters;
    private WheelView wheelNumFirst;
    private WheelView wheelNumSecond;

    private LiftReceiver liftReceiver;
    private ParkingNumberReceiver numberReceiver;

    /**
     * Wheel positions are indices into these lists, so their order fixes both the text shown and
     * how spot strings are built and parsed back; for levels it also picks the background colour
     * in ColorWheelAdapter.
     */
    private List<String> levels = Arrays.asList("1", "2", "3");
    private List<String> liters = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I");
    private List<String> nums = Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9");

    /**
     * Filled by LiftReceiver from the GetLift broadcast and copied into the result intent.
     */
    private String mapcode;
    private int parkingFloor;
    /**
     * Set by the button click and read later in LiftReceiver, so the result carries whatever the
     * last click composed.
     */
    private String parkingNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_parking);

        Resources resources = getResources();
        // The same three shadow colours are applied to all four wheels.
        int color1 = resources.getColor(R.color.shadow_color_1);
        int color2 = resources.getColor(R.color.shadow_color_2);
        int color3 = resources.getColor(R.color.shadow_color_3);

        wheelLevel = (WheelView) findViewById(R.id.level);
        wheelLevel.setVisibleItems(6);
        wheelLevel.setViewAdapter(new ColorWheelAdapter(this, levels));
        wheelLevel.setCurrentItem(0);
        wheelLevel.setWheelBackground(R.drawable.wheel_bkg);
        wheelLevel.setShadowColor(color1, color2, color3);

        // The adapter is created first so the same instance can be given to both the wheel and the
        // listener that updates its highlighted index.
        WheelAdapter wheelLitersAdapter = new WheelAdapter(this, liters);
        wheelLiters = (WheelView) findViewById(R.id.liter);
        wheelLiters.addChangingListener(new TextColorChangingListener(wheelLitersAdapter));
        wheelLiters.setVisibleItems(6);
        wheelLiters.setViewAdapter(wheelLitersAdapter);
        wheelLiters.setCurrentItem(0);
        wheelLiters.setWheelBackground(R.drawable.wheel_bkg);
        wheelLiters.setShadowColor(color1, color2, color3);

        wheelNumFirst = (WheelView) findViewById(R.id.num_first);
        wheelNumFirst.setVisibleItems(6);
        WheelAdapter wheelNumFirstAdapter = new WheelAdapter(this, nums);
        wheelNumFirst.setViewAdapter(wheelNumFirstAdapter);
        wheelNumFirst.addChangingListener(new TextColorChangingListener(wheelNumFirstAdapter));
        wheelNumFirst.setCurrentItem(0);
        wheelNumFirst.setWheelBackground(R.drawable.wheel_bkg);
        wheelNumFirst.setShadowColor(color1, color2, color3);

        wheelNumSecond = (WheelView) findViewById(R.id.num_second);
        wheelNumSecond.setVisibleItems(6);
        WheelAdapter wheelNumSecondAdapter = new WheelAdapter(this, nums);
        wheelNumSecond.setViewAdapter(wheelNumSecondAdapter);
        wheelNumSecond.addChangingListener(new TextColorChangingListener(wheelNumSecondAdapter));
        wheelNumSecond.setCurrentItem(0);
        wheelNumSecond.setWheelBackground(R.drawable.wheel_bkg);
        wheelNumSecond.setShadowColor(color1, color2, color3);

        Button buttonRem = (Button) findViewById(R.id.buttonRememberParking);
        buttonRem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int level = wheelLevel.getCurrentItem();
                final int liter = wheelLiters.getCurrentItem();
                final int numFirst = wheelNumFirst.getCurrentItem();
                final int numSecond = wheelNumSecond.getCurrentItem();
                // Letter, two digits, a dash, then level: letter index 1, digits 3 and 7, level
                // index 1 give "B37-2".
                parkingNumber =
                        liters.get(liter) +
                                nums.get(numFirst) +
                                nums.get(numSecond) +
                                "-" + levels.get(level);
                // "A00-1" is what every wheel at index 0 produces, the initial position, so an
                // untouched selection is rejected with a message instead of being sent.
                if (parkingNumber.equals("A00-1")) {
                    showMessage(getString(R.string.attention),getResources().getString(R.string.wrong_parking_number));
                    return;
                }
                // No result is used here; the answer is handled by LiftReceiver, which listens for
                // the GetLift action.
                new ParkingLoader(getApplicationContext()).getLift(parkingNumber);
            }
        });

        // Register BroadcastReceiver
        liftReceiver = new LiftReceiver();
        // Action strings are the enum constant names, so a sender must use the same names for
        // these filters to match.
        IntentFilter intentFilter = new IntentFilter(ActionsEnum.GetLift.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(liftReceiver, intentFilter);

        // Register BroadcastReceiver
        numberReceiver = new ParkingNumberReceiver();
        intentFilter = new IntentFilter(ActionsEnum.GetParking.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(numberReceiver, intentFilter);

        // Progress stays visible until ParkingNumberReceiver hides it in its finally block.
        showProgress(true);
        new ParkingLoader(this).load(ActionsEnum.GetParking.name());
    }

    @Override
    protected void onDestroy() {
        // Both receivers are removed here to match the two registrations in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(liftReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(numberReceiver);
        super.onDestroy();
    }

    private class LiftReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mapcode = intent.getStringExtra("mapcode");
            // A missing floor becomes 0; only a null mapcode is treated as failure.
            parkingFloor = intent.getIntExtra("floor", 0);
            if (mapcode != null) {
                final Intent backIntent = new Intent();
                backIntent.putExtra("parkingNumber", parkingNumber);
                backIntent.putExtra("parkingMapCode", mapcode);
                backIntent.putExtra("parkingFloor", parkingFloor);
                ChooseParkingActivity.this.setResult(Activity.RESULT_OK, backIntent);
                finish();
            } else {
                showMessage(getString(R.string.error),getString(R.string.no_data));
            }
        }
    }

    private class ParkingNumberReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Expected layout matches the string built on click: letter first, two digits at
            // positions 1 and 2, level as the last character. For "B37-2" the wheels go to B, 3, 7
            // and level 2.
            String num = intent.getStringExtra("num");
            // A null or too-short "num" throws and is only logged; the finally still hides
            // progress so the screen is not left blocked.
            try {
                String literS = num.substring(0, 1);
                String level = num.substring(num.length() - 1, num.length());
                String numFirst = num.substring(1, 2);
                String numSecond = num.substring(2, 3);
                // indexOf returns -1 for text not in the list.
                int liter = liters.indexOf(literS);
                int levelIndex = levels.indexOf(level);
                int first = nums.indexOf(numFirst);
                int second = nums.indexOf(numSecond);
                wheelLevel.setCurrentItem(levelIndex);
                wheelLiters.setCurrentItem(liter);
                wheelNumFirst.setCurrentItem(first);
                wheelNumSecond.setCurrentItem(second);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                hideProgress();
            }
        }
    }

    /**
     * Text adapter that colours the item at index val with the first wheel colour and all others
     * with the second, marking the current selection.
     */
    private class WheelAdapter extends AbstractWheelTextAdapter {

        private final List<String> data;
        /**
         * Index of the highlighted item; it starts at 0, matching the initial setCurrentItem(0),
         * and is updated by TextColorChangingListener.
         */
        private int val;

        public void setVal(int val) {
            this.val = val;
        }

        protected WheelAdapter(Context context, List<String> data) {
            // NO_RESOURCE means the whole layout is the item view; setItemTextResource then names
            // the TextView inside it that receives the text.
            super(context, R.layout.parking_wheel_view_layout, NO_RESOURCE);
            this.data = data;
            setItemTextResource(R.id.wheel_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView textView = (TextView) view.findViewById(R.id.wheel_name);
            // Colour is reset on every call because cached views may be reused for other indices
            // and would otherwise keep an old colour.
            if (index == val)
                textView.setTextColor(context.getResources().getColor(R.color.wheel_text_color_1));
            else
                textView.setTextColor(context.getResources().getColor(R.color.wheel_text_color_2));
            return view;
        }

        @Override
        public int getItemsCount() {
            return data.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return data.get(index);
        }

    }

    /**
     * Keeps an adapter's highlight in step with its wheel: each change stores the new index and
     * redraws the wheel so getItem recolours the items.
     */
    private class TextColorChangingListener implements OnWheelChangedListener {

        private WheelAdapter adapter;

        private TextColorChangingListener(WheelAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            adapter.setVal(newValue);
            wheel.invalidateWheel(true);
        }
    }

    /**
     * Adapter for the level wheel: white text on a coloured rounded background chosen by index.
     */
    private class ColorWheelAdapter extends AbstractWheelTextAdapter {

        final List<String> data;

        protected ColorWheelAdapter(Context context, List<String> data) {
            super(context, R.layout.parking_colorwheel_view_layout, NO_RESOURCE);
            this.data = data;
            setItemTextResource(R.id.wheel_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView textView = (TextView) view.findViewById(R.id.wheel_name);
            textView.setTextColor(context.getResources().getColor(android.R.color.white));
            // Only indices 0 to 2 get a background, one per entry in levels; an added level would
            // get no background from this switch, and a reused view could keep one set for another
            // index.
            switch (index) {
                case 0:
                    textView.setBackgroundResource(R.drawable.rounded_rect_solid_green);
                    break;
                case 1:
                    textView.setBackgroundResource(R.drawable.rounded_rect_solid_brown);
                    break;
                case 2:
                    textView.setBackgroundResource(R.drawable.rounded_rect_solid_accent);
                    break;
            }
            return view;
        }

        @Override
        public int getItemsCount() {
            return data.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return data.get(index);
        }

    }

}
