/*
 * Shows a stored parking spot and lets the user clear it or ask for a route to it. The caller must
 * supply the spot string and its timestamp through setData before the view is built; after
 * recreation both come back from the saved state. fillUISet splits a string such as "C07-1" into
 * number and level and formats the start time and elapsed time in Russian. The route button calls
 * ParkingLoader.getLift, and LiftReceiver, registered for the GetLift broadcast while the view
 * exists, opens MainActivity on the map tab with the result.
 */
package com.allator.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allator.R;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.ParkingLoader;
import com.allator.ui.activities.DefaultActivity;
import com.allator.ui.activities.MainActivity;
import com.allator.ui.utils.TabEnum;
import com.allator.ui.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ParkingSetFragment extends Fragment {

    private String numUpdated;
    private String num;
    private LiftReceiver liftReceiver;
    private DefaultActivity parentActivity;
    private View view;

    public ParkingSetFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        parentActivity = (DefaultActivity) getActivity();
        if (savedInstanceState != null) {
            // A recreated fragment gets no setData call, so the values saved in
            // onSaveInstanceState are restored here before fillUISet reads them.
            setData(savedInstanceState.getString("num"), savedInstanceState.getString("numUpdated"));
        }
        view = inflater.inflate(R.layout.fragment_parking_set, container, false);
        // num must be non-null and end in a digit, or fillUISet throws.
        fillUISet(num, numUpdated);
        final Button reset = (Button) view.findViewById(R.id.buttonReset);
        Utils.setWidth(parentActivity, reset);
        // Clearing both stored keys and broadcasting CheckParking lets the rest of the app see
        // that no spot is stored any more.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.removeKey(getContext(), "parkingNumber");
                Utils.removeKey(getContext(), "parkingTimestamp");
                Intent intent = new Intent(ActionsEnum.CheckParking.name());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
        Button getParkingRouteButton = (Button) view.findViewById(R.id.buttonParkingRoute);
        getParkingRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentActivity.showProgress(true);
                // The result arrives asynchronously as a GetLift broadcast handled by
                // LiftReceiver, which also hides this progress indicator.
                new ParkingLoader(getContext()).getLift(num);
            }
        });
        liftReceiver = new LiftReceiver();
        IntentFilter liftFilter = new IntentFilter(ActionsEnum.GetLift.name());
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(liftReceiver, liftFilter);
        return view;
    }

    private class LiftReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent toMainIntent = new Intent(parentActivity, MainActivity.class);
            toMainIntent.putExtra("tab", TabEnum.Map.name());
            toMainIntent.putExtra("routeTo", true);
            toMainIntent.putExtra("parkingMapCode", intent.getStringExtra("mapcode"));
            // A missing floor extra falls back to 0.
            toMainIntent.putExtra("parkingFloor", intent.getIntExtra("floor", 0));
            toMainIntent.putExtra("parkingNumber", num);
            startActivity(toMainIntent);
            parentActivity.hideProgress();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("num", num);
        outState.putString("numUpdated", numUpdated);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(liftReceiver);
    }

    private void fillUISet(String num, String numUpdated){
        // For "C07-1" this takes "1" as the level; the number below drops the last two characters,
        // the dash and the level, giving "C07". Integer.valueOf throws if the last character is
        // not a digit.
        String levelStr = num.substring(num.length()-1, num.length());
        int level = Integer.valueOf(levelStr);
        TextView levelText = (TextView) view.findViewById(R.id.textViewLevel);
        levelText.setText(levelStr);
        TextView numberText = (TextView) view.findViewById(R.id.textViewNumber);
        numberText.setText(num.substring(0, num.length()-2));
        TextView startText = (TextView)view.findViewById(R.id.textViewStart);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        Locale locale = new Locale("ru");
        Date startDate = null;
        try {
            startDate = dateFormat.parse(numUpdated);
            Calendar calendar = Calendar.getInstance(new Locale("ru"));
            calendar.setTime(startDate);
            // Example: "05.03.2024 14:30:00" becomes the Russian weekday, "5", the Russian month
            // name, "в 14:30".
            startText.setText(String.format(locale, "%s %d %s в %s",
                    calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, locale),
                    timeFormat.format(startDate)));
        } catch (ParseException e) {
            // On a parse failure the start text stays unchanged and startDate stays null, so the
            // elapsed time is skipped too.
            e.printStackTrace();
        }
        TextView endText = (TextView)view.findViewById(R.id.textViewEnd);
        // the elapsed time can only be shown when the start time was parsed
        if (startDate != null) {
            Calendar cal = Calendar.getInstance(new Locale("ru"));
            Date currDate = new Date();
            Date timeGap = new Date(currDate.getTime() - startDate.getTime());
            cal.setTime(timeGap);
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Hours come from the raw difference, so they can exceed 23; minutes are read in UTC
            // so a zone offset cannot shift them. Example: 9,300,000 ms gives 2 hours and, as
            // 02:35 UTC, 35 minutes.
            endText.setText(String.format(locale, "%d %s %d %s", timeGap.getTime() / 3600000, "час.", cal.get(Calendar.MINUTE), "мин."));
        }
        // Levels 1, 2 and 3 get the same colour scheme as the level wheel in ParkingFragment;
        // other values keep the default background.
        switch (level){
            case 1:{
                levelText.setBackgroundResource(R.drawable.rounded_rect_solid_green);
                break;
            }
            case 2:{
                levelText.setBackgroundResource(R.drawable.rounded_rect_solid_brown);
                break;
            }
            case 3:{
                levelText.setBackgroundResource(R.drawable.rounded_rect_rbig_baccent_saccent);
                break;
            }
        }
        Button resetButton = (Button) view.findViewById(R.id.buttonReset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ParkingLoader(getContext()).reset();
            }
        });
    }

    /**
     * Must be called before the fragment's view is created, since onCreateView reads both fields
     * straight away.
     */
    public void setData(String num, String numUpdated) {
        this.numUpdated = numUpdated;
        this.num = num;
    }
}
