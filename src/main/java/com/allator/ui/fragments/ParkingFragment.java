/*
 * Lets the user pick a parking spot on four wheels (level, letter and two digits) and stores it.
 * On the button click the choices are joined into a string such as "C07-1", saved with the current
 * time through Utils.storeString, and a local SaveParking broadcast is sent. The fragment's own
 * SaveParkingReceiver hears that broadcast, hides the progress indicator and shows a confirmation
 * dialog whose OK button broadcasts CheckParking. The receiver is registered in onCreateView and
 * unregistered in onDestroyView, so it listens only while the view exists. The digit and letter
 * wheels recolour their text by distance from the selected item.
 */
package com.allator.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allator.R;
import com.allator.loaders.ActionsEnum;
import com.allator.ui.activities.DefaultActivity;
import com.allator.ui.dialogs.AppmallDialog;
import com.allator.ui.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class ParkingFragment extends Fragment {

    private View view;
    private SaveParkingReceiver saveParkingReceiver;
    /**
     * Set in onCreateView by casting the host activity, so the host must be a DefaultActivity or
     * that cast throws ClassCastException.
     */
    private DefaultActivity parentActivity;

    public ParkingFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        parentActivity = (DefaultActivity) getActivity();
        IntentFilter saveParkingFilter = new IntentFilter(ActionsEnum.SaveParking.name());
        saveParkingReceiver = new SaveParkingReceiver();
        // Registered here, before any click can happen, so the SaveParking broadcast this fragment
        // sends itself is always caught by its own receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(saveParkingReceiver, saveParkingFilter);
        view = inflater.inflate(R.layout.fragment_parking, container, false);
        fillUI();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(saveParkingReceiver);
    }

    private void fillUI(){
        final ViewGroup rootLayout = (ViewGroup) view.findViewById(R.id.rootLayout);
        // Evaluated left to right as (widthPixels * 5) / 6 in integer arithmetic, e.g. 1080 px
        // gives 5400 / 6 = 900 px.
        final int width = getResources().getDisplayMetrics().widthPixels * 5/6;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        layoutParams.width = width;
        rootLayout.setLayoutParams(layoutParams);

        final Resources resources = getResources();
        final int shadowColor1 = resources.getColor(R.color.shadow_color_1);
        final int shadowColor2 = resources.getColor(R.color.shadow_color_2);
        final int shadowColor3 = resources.getColor(R.color.shadow_color_3);

        // Position order matters: ColorWheelAdapter colours index 0, 1 and 2 green, brown and
        // accent, the same colours ParkingSetFragment uses for levels 1, 2 and 3.
        final List<String> levels = Arrays.asList("1", "2", "3");

        final WheelView wheelViewLevel = (WheelView) view.findViewById(R.id.level);
        wheelViewLevel.setVisibleItems(3);
        wheelViewLevel.setViewAdapter(new ColorWheelAdapter(getActivity(), levels));
        wheelViewLevel.setCurrentItem(0);
        wheelViewLevel.setWheelBackground(R.drawable.wheel_bkg);
        wheelViewLevel.setShadowColor(shadowColor1, shadowColor2, shadowColor3);

        final List<String> liters = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I");
        final WheelAdapter wheelAdapterLiters = new WheelAdapter(getActivity(), liters);
        final WheelView wheelViewLiter = (WheelView) view.findViewById(R.id.liter);
        // Without this listener the highlighted colour would stay on item 0 while the wheel
        // scrolls, because WheelAdapter only recolours relative to the index the listener passes
        // in.
        wheelViewLiter.addChangingListener(new TextColorChangingListener(wheelAdapterLiters));
        wheelViewLiter.setVisibleItems(6);
        wheelViewLiter.setViewAdapter(wheelAdapterLiters);
        wheelViewLiter.setCurrentItem(0);
        wheelViewLiter.setWheelBackground(R.drawable.wheel_bkg);
        wheelViewLiter.setShadowColor(shadowColor1, shadowColor2, shadowColor3);

        // Both digit wheels share this list but get separate adapters, because each adapter
        // remembers its own selected index for colouring.
        final List<String> nums = Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
        final WheelView wheelViewNumFirst = (WheelView) view.findViewById(R.id.num_first);
        wheelViewNumFirst.setVisibleItems(6);
        final WheelAdapter wheelAdapterNumFirst = new WheelAdapter(getActivity(), nums);
        wheelViewNumFirst.setViewAdapter(wheelAdapterNumFirst);
        wheelViewNumFirst.addChangingListener(new TextColorChangingListener(wheelAdapterNumFirst));
        wheelViewNumFirst.setCurrentItem(0);
        wheelViewNumFirst.setWheelBackground(R.drawable.wheel_bkg);
        wheelViewNumFirst.setShadowColor(shadowColor1, shadowColor2, shadowColor3);

        final WheelView wheelViewNumSecond = (WheelView) view.findViewById(R.id.num_second);
        wheelViewNumSecond.setVisibleItems(6);
        final WheelAdapter wheelAdapterNumSecond = new WheelAdapter(getActivity(), nums);
        wheelViewNumSecond.setViewAdapter(wheelAdapterNumSecond);
        wheelViewNumSecond.addChangingListener(new TextColorChangingListener(wheelAdapterNumSecond));
        wheelViewNumSecond.setCurrentItem(0);
        wheelViewNumSecond.setWheelBackground(R.drawable.wheel_bkg);
        wheelViewNumSecond.setShadowColor(shadowColor1, shadowColor2, shadowColor3);

        Button rememberParkingButton = (Button) view.findViewById(R.id.buttonRememberParking);
        rememberParkingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentActivity.showProgress(true);
                int levelPosition = wheelViewLevel.getCurrentItem();
                int literPosition = wheelViewLiter.getCurrentItem();
                int firstNumPosition = wheelViewNumFirst.getCurrentItem();
                int secondNumPosition = wheelViewNumSecond.getCurrentItem();
                // Worked example: level position 0, letter position 2, digit positions 0 and 7
                // give "C" + "0" + "7" + "-" + "1" = "C07-1". ParkingSetFragment relies on this
                // shape, with the level as the last character after a dash.
                String parkingNumber = liters.get(literPosition) + nums.get(firstNumPosition) + nums.get(secondNumPosition) +
                        "-" + levels.get(levelPosition);
                Utils.storeString(getContext(), "parkingNumber", parkingNumber);
                // This pattern must match the one ParkingSetFragment uses to parse the timestamp,
                // or its start and elapsed times are not shown.
                Utils.storeString(getContext(), "parkingTimestamp", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()));
                Intent intent = new Intent(ActionsEnum.SaveParking.name());
                intent.putExtra("success", true);
                // Nothing is sent to a server here; the success broadcast goes straight to this
                // fragment's SaveParkingReceiver, which ends the progress shown above.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
    }

    /**
     * Reacts to SaveParking by closing the progress indicator and asking the user to confirm; the
     * CheckParking broadcast is sent only when OK is pressed, not when the spot is stored.
     */
    private class SaveParkingReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            parentActivity.hideProgress();
            final AppmallDialog dialog = new AppmallDialog();
            Bundle bundle = new Bundle();
            bundle.putString("caption", getString(R.string.thanks));
            bundle.putString("description", getString(R.string.parking_number_stored));
            dialog.setArguments(bundle);
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ActionsEnum.CheckParking.name());
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    dialog.dismiss();
                }
            });
            dialog.show(parentActivity.getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Links a wheel to its adapter: each scroll hands the new index to the adapter and forces the
     * wheel to rebuild its item views so getItem runs again with the new colours.
     */
    private class TextColorChangingListener implements OnWheelChangedListener {
        private WheelAdapter adapter;

        private TextColorChangingListener(WheelAdapter adapter) {
            this.adapter = adapter;
        }

        public void onChanged(WheelView wheel, int oldValue, int newValue) {

            adapter.setVal(newValue);
            // Passing true rebuilds the cached item views; without it the old text colours would
            // stay visible.
            wheel.invalidateWheel(true);
        }
    }

    /**
     * Text adapter whose item colour depends on how far an index is from val, giving a fade away
     * from the selection.
     */
    private class WheelAdapter extends AbstractWheelTextAdapter {

        private final List<String> data;
        /**
         * Index of the selected item; it starts at 0, matching the initial setCurrentItem(0), and
         * is updated only by TextColorChangingListener.
         */
        private int val;

        public void setVal(int val) {
            this.val = val;
        }

        protected WheelAdapter(Context context, List<String> data) {
            super(context, R.layout.parking_wheel_view_layout, 0);
            this.data = data;
            setItemTextResource(R.id.wheel_name);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return data.get(index);
        }

        @Override
        public int getItemsCount() {
            return data.size();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View item = super.getItem(index, convertView, parent);
            TextView tv = (TextView) item.findViewById(R.id.wheel_name);
            item.setBackground(new ColorDrawable(getResources().getColor(R.color.transparent)));
            // With val = 4, index 4 gets colour 1, indexes 3 and 5 get colour 2, and all others
            // get colour 3.
            if (index == this.val){
                tv.setTextColor(getResources().getColor(R.color.wheel_text_color_1));
            } else if (Math.abs(index - this.val) == 1){
                tv.setTextColor(getResources().getColor(R.color.wheel_text_color_2));
            } else{
                tv.setTextColor(getResources().getColor(R.color.wheel_text_color_3));
            }
            return item;
        }

    }

    /**
     * Adapter for the level wheel; text is always white and the colour comes from a background
     * chosen by index, with no listener needed.
     */
    private class ColorWheelAdapter extends AbstractWheelTextAdapter{

        final List<String> data;

        protected ColorWheelAdapter(Context context, List<String> data) {
            super(context, R.layout.parking_colorwheel_view_layout, 0);
            this.data = data;
            setItemTextResource(R.id.wheel_name);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View item = super.getItem(index, convertView, parent);
            TextView tv = (TextView) item.findViewById(R.id.wheel_name);
            tv.setTextColor(getResources().getColor(android.R.color.white));
            // Only indexes 0 to 2 get a background, which covers the three levels; any other index
            // keeps whatever background the item view already had.
            switch (index){
                case 0: {
                    tv.setBackgroundResource(R.drawable.rounded_rect_solid_green);
                    break;
                }
                case 1:{
                    tv.setBackgroundResource(R.drawable.rounded_rect_solid_brown);
                    break;
                }
                case 2:{
                    tv.setBackgroundResource(R.drawable.rounded_rect_solid_accent);
                    break;
                }
            }
            return item;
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
