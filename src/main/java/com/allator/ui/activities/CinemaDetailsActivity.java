/*
 * Shows one film (an offer whose type is not 1): poster, title and HTML info from its OfferDetails,
 * the trailer played in videoView over its preview, a day chooser for the next seven days (today
 * first) and that day's showtimes in listViewSeans. The showtimes come from the offer's
 * scheduleMo..scheduleSu column of the chosen weekday: a JSON array of CinemaScheduleItem objects
 * ({"millis", "format", "price", "saleAllowed"}). A film not yet stored is fetched through
 * AppmallService LoadOfferDetails and shown when its broadcast arrives. Buying opens the film's
 * buy link in the browser; the map button opens MainActivity's map tab on the cinema, and back
 * returns to the caller as OfferDetailsActivity does.
 */
package com.allator.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.allator.GA;
import com.allator.R;
import com.allator.beans.CinemaScheduleItem;
import com.allator.beans.OfferDetails;
import com.allator.beans.ScreenName;
import com.allator.conn.JsonMapper;
import com.allator.dao.DaoUtils;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.AppmallService;
import com.allator.ui.adapters.CinemaBuyAdapter;
import com.allator.ui.utils.TabEnum;
import com.allator.ui.utils.Utils;
import com.allator.ui.views.TooltipView;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CinemaDetailsActivity extends BaseActivity {

    private int offerId;
    private OfferDetails offerDetails;
    private OfferDetailsLoadedReceiver receiver;
    /**
     * Fully qualified class name of the screen to return to; MainActivity when none is given.
     */
    private String prevActivity;

    /**
     * The next seven days, today first; the chooser's labels are made from them.
     */
    private List<Calendar> days;
    /**
     * Index in days of the day whose showtimes are listed; a film loaded later keeps the choice.
     */
    private int selectedDay;
    private ListPopupWindow listPopupWindowDay;
    /**
     * Showtimes of the chosen day; seansAdapter holds this same list.
     */
    private List<CinemaScheduleItem> seansList;
    private CinemaBuyAdapter seansAdapter;

    @BindView(R.id.planLayout) GridLayout planLayout;
    @BindView(R.id.imageViewTitle) ImageView imageViewTitle;
    @BindView(R.id.textViewOfferTitle) TextView textViewTitle;
    @BindView(R.id.textViewInfo) TextView textViewInfo;
    @BindView(R.id.textSpinnerDay) TextView textSpinnerDay;
    @BindView(R.id.imageButtonMap) View imageButtonMap;
    @BindView(R.id.tooltipLayoutMapButton) View tooltipLayoutMapButton;
    @BindView(R.id.tooltipViewMapButton) TooltipView tooltipViewMapButton;
    @BindView(R.id.youtubeView) View youtubeView;
    @BindView(R.id.videoView) VideoView videoView;
    @BindView(R.id.textViewBuyTicket) TextView textViewBuyTicket;
    @BindView(R.id.layoutSchedule) View layoutSchedule;
    @BindView(R.id.layoutSeans) View layoutSeans;
    @BindView(R.id.listViewSeans) ListView listViewSeans;
    @BindView(R.id.textViewPlanTitle) TextView textViewPlanTitle;
    @BindView(R.id.videoViewContainer) View videoViewContainer;
    @BindView(R.id.imageButtonPlay) ImageButton imageButtonPlay;
    @BindView(R.id.imageViewPreview) ImageView imageViewPreview;
    @BindView(R.id.divider) View divider;

    /**
     * Persists the same flag as OfferDetailsActivity, so the map-button tooltip is shown once.
     */
    public void removeMapButtonTip(View view) {
        Utils.storeBoolean(this, "detailsEntered", true);
        tooltipLayoutMapButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cinema_details);
        ButterKnife.bind(this);

        if (!Utils.loadBoolean(this, "detailsEntered")) {
            tooltipLayoutMapButton.setVisibility(View.VISIBLE);
            tooltipViewMapButton.addTipView(imageButtonMap, true);
        }

        receiver = new OfferDetailsLoadedReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(ActionsEnum.LoadOfferDetails.name()));

        if (savedInstanceState != null) {
            offerId = savedInstanceState.getInt("offerId");
            prevActivity = savedInstanceState.getString("activity");
        } else {
            offerId = getIntent().getIntExtra("offerId", 0);
            prevActivity = getIntent().getStringExtra("activity");
        }

        GA.sendScreenEvent(ScreenName.OfferPage.name() + "_" + offerId);

        seansList = new ArrayList<>();
        seansAdapter = new CinemaBuyAdapter(this, seansList);
        listViewSeans.setAdapter(seansAdapter);
        listViewSeans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (seansList.get(position).getSaleAllowed() > 0) buy();
            }
        });

        textViewBuyTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });

        initDays();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                imageViewPreview.setVisibility(View.VISIBLE);
                imageButtonPlay.setVisibility(View.VISIBLE);
            }
        });

        init();
    }

    /**
     * Fills the day chooser: a popup of the next seven days anchored to textSpinnerDay, today
     * chosen at first.
     */
    private void initDays() {
        days = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, d MMMM", new Locale("ru"));
        for (int i = 0; i < 7; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, i);
            days.add(day);
            labels.add(sdf.format(day.getTime()));
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels);

        listPopupWindowDay = new ListPopupWindow(this);
        listPopupWindowDay.setAdapter(adapter);
        listPopupWindowDay.setAnchorView(textSpinnerDay);
        listPopupWindowDay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                textSpinnerDay.setText(adapter.getItem(position));
                showSchedule(position);
                listPopupWindowDay.dismiss();
            }
        });
        textSpinnerDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listPopupWindowDay.show();
            }
        });
        textSpinnerDay.setText(labels.get(0));
    }

    /**
     * A stored film is shown at once; otherwise the service is asked to load it and
     * OfferDetailsLoadedReceiver continues.
     */
    private void init() {
        try {
            offerDetails = DaoUtils.getDbHelper().getOfferDetailsDao().queryForId(offerId);
        } catch (Exception e) {
            showMessage(getString(R.string.error), getString(R.string.request_to_developer));
        }
        if (offerDetails != null) {
            fillUI(offerDetails);
        } else {
            showProgress(true);
            Intent intent = new Intent(this, AppmallService.class);
            intent.setAction(ActionsEnum.LoadOfferDetails.name());
            intent.putExtra("offerId", offerId);
            startService(intent);
        }
    }

    private void fillUI(OfferDetails offer) {
        if (offer.getImage() != null) Glide.with(this).load(offer.getImage()).into(imageViewTitle);
        if (offer.getTrailer() != null) Glide.with(this).load(offer.getTrailer()).into(imageViewPreview);
        textViewTitle.setText(offer.getTitle());
        if (offer.getText() != null) {
            textViewInfo.setText(Html.fromHtml(offer.getText()));
            textViewInfo.setMovementMethod(LinkMovementMethod.getInstance());
        }
        videoViewContainer.setVisibility(offer.getTrailerUrl() != null ? View.VISIBLE : View.GONE);
        showSchedule(selectedDay);
    }

    /**
     * Lists the showtimes of the chosen day, days.get(position), from the schedule column of its
     * weekday.
     */
    private void showSchedule(int position) {
        selectedDay = position;
        seansList.clear();
        if (offerDetails != null) {
            // Calendar counts Sunday as 1; the columns start with Monday.
            int weekday = (days.get(position).get(Calendar.DAY_OF_WEEK) + 5) % 7;
            String[] schedule = {offerDetails.getScheduleMo(), offerDetails.getScheduleTu(), offerDetails.getScheduleWe(),
                    offerDetails.getScheduleTh(), offerDetails.getScheduleFr(), offerDetails.getScheduleSa(),
                    offerDetails.getScheduleSu()};
            try {
                if (schedule[weekday] != null && schedule[weekday].length() > 0)
                    seansList.addAll(JsonMapper.listFromJson(new JSONArray(schedule[weekday]), CinemaScheduleItem.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        seansAdapter.notifyDataSetChanged();
    }

    /**
     * Plays the trailer over its preview; a YouTube link, which VideoView cannot play, opens
     * outside the app.
     */
    @OnClick(R.id.imageButtonPlay)
    void play() {
        if (offerDetails == null || offerDetails.getTrailerUrl() == null) return;
        Uri uri = Uri.parse(offerDetails.getTrailerUrl());
        if (uri.getHost() != null && uri.getHost().contains("youtu")) {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return;
        }
        imageViewPreview.setVisibility(View.GONE);
        imageButtonPlay.setVisibility(View.GONE);
        videoView.setVideoURI(uri);
        videoView.start();
    }

    /**
     * Opens the film's buy link in the browser.
     */
    private void buy() {
        if (offerDetails == null) return;
        String link = offerDetails.getBuyurl() != null ? offerDetails.getBuyurl() : offerDetails.getBuylink();
        if (link != null) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * Opens the Map tab on the cinema with a back button that returns here.
     */
    public void gotoMap(View view) {
        if (offerDetails == null) return;
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tab", TabEnum.Map.name());
        intent.putExtra("placeId", offerDetails.getPlaceId());
        intent.putExtra("offerId", offerDetails.getId());
        intent.putExtra("showBackButtonOnMap", true);
        intent.putExtra("activity", CinemaDetailsActivity.class.getCanonicalName());
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("offerId", offerId);
        outState.putString("activity", prevActivity);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void back(View view) {
        try {
            Intent intent = new Intent(this, prevActivity != null ? Class.forName(prevActivity) : MainActivity.class);
            intent.putExtra("tab", TabEnum.Cinema.name());
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    /**
     * Runs after the service broadcasts LoadOfferDetails: re-reads the film and shows it.
     */
    private class OfferDetailsLoadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgress();
            try {
                offerDetails = DaoUtils.getDbHelper().getOfferDetailsDao().queryForId(offerId);
                if (offerDetails != null) fillUI(offerDetails);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
