/*
 * Shows one service order and lets the user book it, cancel it, open a route to the place, or call
 * a number found in its description. onCreate registers four local broadcast receivers and then
 * calls init, which asks ServiceOrderLoader for the order. ServiceOrderReceiver reads the order
 * and its place and calls fillUI. If the place is missing, fillUI starts AppmallService, and
 * PlaceDetailsLoadedReceiver calls fillUI again. Booking and cancelling go through the loader, and
 * their receivers switch between the read-only view (fillUIView) and the form (fillUIEdit). The
 * fields orderDetails, placeDetails and booked are the state shared by all these callbacks.
 */
package com.allator.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.allator.R;
import com.allator.beans.PlaceDetails;
import com.allator.beans.ServiceOrderDetails;
import com.allator.dao.DaoUtils;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.AppmallService;
import com.allator.loaders.ServiceOrderLoader;
import com.allator.ui.InterchangeListener;
import com.allator.ui.dialogs.AppmallDialog;
import com.allator.ui.utils.RuPhoneTextWatcher;
import com.allator.ui.utils.TabEnum;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Страница услуги
 */
public class ServiceOrderDetailsActivity extends BaseActivity {
    /**
     * Taken from the saved state or the intent extra, and 0 when the extra is absent;
     * ServiceOrderReceiver uses it to read the order.
     */
    private int orderId;
    private PlaceDetails placeDetails;
    /**
     * Stays null until ServiceOrderReceiver sets it; book, bookCancel, routeTo, tryCall and every
     * receiver dereference it, so they rely on the order having loaded.
     */
    private ServiceOrderDetails orderDetails;
    private ServiceOrderLoader loader;
    private ServiceOrderReceiver loadOrderReceiver;
    private PlaceDetailsLoadedReceiver placeReceiver;
    private ServiceBookReceiver bookReceiver;
    private ServiceCancelReceiver cancelReceiver;
    private RuPhoneTextWatcher watcher;
    @BindView(R.id.serviceViewRoot)
    View serviceViewRoot;
    @BindView(R.id.textViewServiceDescriptionView)
    TextView textViewServiceDescriptionView;
    @BindView(R.id.textViewServiceDescriptionEdit)
    TextView textViewServiceDescriptionEdit;
    @BindView(R.id.textViewPhone)
    TextView textViewPhone;
    @BindView(R.id.spinnerDateView)
    TextView spinnerDateView;
    @BindView(R.id.spinnerTimeView)
    TextView spinnerTimeView;
    @BindView(R.id.textViewPeopleCount)
    TextView textViewPeopleCount;
    @BindView(R.id.textViewComment)
    TextView textViewComment;
    @BindView(R.id.editTextPhone)
    EditText editTextPhone;
    @BindView(R.id.spinnerDate)
    TextView spinnerDate;
    @BindView(R.id.spinnerTime)
    TextView spinnerTime;
    @BindView(R.id.spinnerDateLayout)
    View spinnerDateLayout;
    @BindView(R.id.spinnerTimeLayout)
    View spinnerTimeLayout;
    @BindView(R.id.editTextPeopleCount)
    EditText editTextPeopleCount;
    @BindView(R.id.editTextComment)
    EditText editTextComment;
    @BindView(R.id.serviceEditRoot)
    View serviceEditRoot;
    @BindView(R.id.routeLayout)
    View routeLayout;
    /**
     * Holds the date and time chosen in the pickers and starts at the moment the activity is
     * created; book copies it into the order even when neither picker was opened.
     */
    private Calendar booked = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_details);
        ButterKnife.bind(this);

        loader = new ServiceOrderLoader();

        // The receivers are registered before init starts any loading, so the completion
        // broadcasts have listeners; onDestroy unregisters all four.
        loadOrderReceiver = new ServiceOrderReceiver();
        IntentFilter filter = new IntentFilter(ActionsEnum.LoadServiceOrderDetails.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(loadOrderReceiver, filter);

        bookReceiver = new ServiceBookReceiver();
        filter = new IntentFilter(ActionsEnum.BookService.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(bookReceiver, filter);

        cancelReceiver = new ServiceCancelReceiver();
        filter = new IntentFilter(ActionsEnum.CancelService.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(cancelReceiver, filter);

        placeReceiver = new PlaceDetailsLoadedReceiver();
        filter = new IntentFilter(ActionsEnum.LoadPlaceDetails.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(placeReceiver, filter);

        // Only orderId survives recreation, so a recreated activity starts with orderDetails null
        // and loads the order again.
        if (savedInstanceState != null){
            orderId = savedInstanceState.getInt("orderId");
        }else {
            orderId = getIntent().getIntExtra("orderId", 0);
        }
        init();
    }

    /**
     * Настройка интерфейса
     */
    private void init() {
        // When the order is already held, the place is read from the local database. A failed read
        // only shows an error, and fillUI still runs; a null place then starts a network load.
        if (orderDetails != null) {
            try {
                RuntimeExceptionDao<PlaceDetails, Integer> placeDetailsDao = DaoUtils.getDbHelper().getPlaceDetailsDao();
                placeDetails = placeDetailsDao.queryForId(orderDetails.getPlaceId());
            } catch (Exception e) {
                showMessage(getString(R.string.error), getString(R.string.request_to_developer));
            }
            fillUI(orderDetails, placeDetails);
        } else {
            // The result arrives as a LoadServiceOrderDetails broadcast, which
            // ServiceOrderReceiver handles and then hides the progress indicator.
            showProgress(true);
            loader.loadDetails(this, orderId);
        }
    }

    /**
     * Заполнить разметку
     */
    private void fillUI(ServiceOrderDetails orderDetails, PlaceDetails placeDetails) {
        // Without a place the UI cannot be filled, so this starts the LoadPlaceDetails service
        // call and returns; PlaceDetailsLoadedReceiver re-reads the place and calls fillUI again.
        if (placeDetails == null){
            showProgress(true);
            Intent intent = new Intent(this, AppmallService.class);
            intent.setAction(ActionsEnum.LoadPlaceDetails.name());
            intent.putExtra("placeId", orderDetails.getPlaceId());
            startService(intent);
            return;
        }
        ImageView imageViewTitle = findViewById(R.id.imageViewTitle);
        Glide.with(this).load(orderDetails.getImageLarge()).into(imageViewTitle);
        ((TextView)findViewById(R.id.textViewBonusTitle)).setText(orderDetails.getTitle());
        ((TextView)findViewById(R.id.textViewPlaceTitle)).setText(placeDetails.getTitle());
        ((TextView)findViewById(R.id.textViewMapcode)).setText((placeDetails.getMapcode() == null ? placeDetails.getPlaceNum() : placeDetails.getMapcode()));
        ((TextView)findViewById(R.id.textViewWorkTime)).setText(placeDetails.getHours());

        // && binds tighter than ||, so the form is chosen when booked is 0, or when booked is 1
        // with status 3 or 4. For example, booked 1 with status 2 gives the read-only view, while
        // booked 1 with status 4 gives the form.
        if (orderDetails.getBooked() == 0 ||
                orderDetails.getBooked() == 1 &&
                        (orderDetails.getStatusId() == 3 || orderDetails.getStatusId() == 4))
        {
            textViewServiceDescriptionEdit.setText(orderDetails.getDescription());
            Linkify.addLinks(textViewServiceDescriptionEdit, Linkify.PHONE_NUMBERS);
            // When showform is 0, the form stays hidden and only the description with linked phone
            // numbers is shown.
            if (orderDetails.getShowform() != 0) {
                fillUIEdit();
            }else {
                serviceEditRoot.setVisibility(View.GONE);
            }
        }else {
            fillUIView();
        }
    }

    /**
     * Заполнить разметку для редактирования
     */
    private void fillUIEdit() {
        serviceViewRoot.setVisibility(View.GONE);
        serviceEditRoot.setVisibility(View.VISIBLE);
        textViewServiceDescriptionEdit.setVisibility(View.VISIBLE);
        // Puts the cursor after the three-character "+7(" prefix that the touch listener writes.
        editTextPhone.setSelection(3);
        // On the first press only, the field is reset to "+7(" with the cursor after it; returning
        // false lets the EditText still handle the touch as usual.
        editTextPhone.setOnTouchListener(new View.OnTouchListener() {
            boolean first = true;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (first) {
                        editTextPhone.setText("+7(");
                        editTextPhone.setSelection(3);
                        first = false;
                    }
                }
                return false;
            }
        });
        editTextPhone.removeTextChangedListener(watcher);
        watcher = new RuPhoneTextWatcher(editTextPhone);
        editTextPhone.addTextChangedListener(watcher);
        editTextPhone.requestFocus();
    }

    /**
     * Заполнить разметку для просмотра
     */
    private void fillUIView() {
        textViewServiceDescriptionEdit.setVisibility(View.GONE);
        // Hides the route row when there is no map code, the same case in which fillUI shows the
        // place number instead.
        if (placeDetails.getMapcode() == null)
            routeLayout.setVisibility(View.GONE);
        serviceEditRoot.setVisibility(View.GONE);
        serviceViewRoot.setVisibility(View.VISIBLE);
        textViewPhone.setText(orderDetails.getPhone());
        textViewComment.setText(orderDetails.getComment());
        // A count of 0 is shown as empty, which is also what book stores when the count field is
        // blank.
        String peopleCount = orderDetails.getPersonCount() == 0 ? "" : String.valueOf(orderDetails.getPersonCount());
        textViewPeopleCount.setText(peopleCount);
        // Writes the date with the full month name in the Russian locale, and the time below as
        // 24-hour HH:mm.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", new Locale("ru"));
        spinnerDateView.setText(sdf.format(orderDetails.getTimeBooked()));
        sdf = new SimpleDateFormat("HH:mm");
        spinnerTimeView.setText(sdf.format(orderDetails.getTimeBooked()));
        textViewServiceDescriptionView.setText(orderDetails.getDescription());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("orderId", orderId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loadOrderReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(placeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bookReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelReceiver);
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    @OnClick(R.id.buttonBook)
    public void book(){
        // Gathers the form into orderDetails and sends it to the loader; the answer comes back as
        // a BookService broadcast that ServiceBookReceiver handles.
        orderDetails.setTimeBooked(booked.getTime());
        String phone = editTextPhone.getText().toString();
        // Drops the first three characters (the "+7(" prefix) and then every non-digit, so
        // "+7(912) 345-67-89" becomes "9123456789". A text of three characters or fewer gives "".
        phone = (phone.length() > 3 ? phone.substring(3, phone.length()) : "").replaceAll("[^0-9]", "");
        orderDetails.setPhone(phone);
        String count = editTextPeopleCount.getText().toString();
        int cnt;
        // An empty or non-numeric count becomes 0.
        try {
            cnt = Integer.parseInt(count);
        }catch (Exception e){
            e.printStackTrace();
            cnt = 0;
        }
        orderDetails.setPersonCount(cnt);
        orderDetails.setComment(editTextComment.getText().toString());
        loader.bookServiceOrder(this, orderDetails);
    }

    @OnClick(R.id.buttonBookCancel)
    public void bookCancel(){
        // Cancels by the server order id; the CancelService broadcast is handled by
        // ServiceCancelReceiver.
        loader.cancelOrder(this, orderDetails.getOrderId());
    }

    @OnClick(R.id.spinnerDateLayout)
    public void setDate(){
        showDateDialog();
    }

    @OnClick(R.id.spinnerTimeLayout)
    public void setTime(){
        showTimeDialog();
    }

    /**
     * Показ диалога выбора даты
     */
    private void showDateDialog() {
        final SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", new Locale("ru"));

        // The dialog receives the day of the month minus one, while the value it returns in
        // data[0] is stored in booked unchanged.
        int dayOfMonth = booked.get(Calendar.DAY_OF_MONTH) - 1;
        int month = booked.get(Calendar.MONTH);
        int year = booked.get(Calendar.YEAR);

        com.allator.ui.dialogs.DatePickerDialog dialog = new com.allator.ui.dialogs.DatePickerDialog(this, dayOfMonth, month, year, new InterchangeListener<int[]>() {
            @Override
            public void dataChanged(int[] data) {
                // data holds day, month and year in that order; the month goes straight into
                // Calendar, so it uses Calendar's zero-based numbering.
                booked.set(Calendar.DAY_OF_MONTH, data[0]);
                booked.set(Calendar.MONTH, data[1]);
                booked.set(Calendar.YEAR, data[2]);
                spinnerDate.setText(sdf.format(booked.getTime()));
            }
        });
        dialog.show();
    }

    /**
     * Показ диалога выбора времени
     */
    private void showTimeDialog(){
        int hour = booked.get(Calendar.HOUR_OF_DAY);
        int minute = booked.get(Calendar.MINUTE);
        com.allator.ui.dialogs.TimePickerDialog dialog = new com.allator.ui.dialogs.TimePickerDialog(this, hour, minute, new InterchangeListener<int[]>() {
            @Override
            public void dataChanged(int[] data) {
                // Pads each part to two digits: hour 9, minute 5 gives "0%d:0%d", which becomes
                // "09:05"; hour 14, minute 30 stays "14:30".
                String format = ((data[0] < 10) ? "0%d" : "%d") + ":" + ((data[1] < 10) ? "0%d" : "%d");
                spinnerTime.setText(String.format(format, data[0], data[1]));

                // Only the hour and minute change, so seconds and milliseconds keep the values
                // from when booked was created.
                booked.set(Calendar.HOUR_OF_DAY, data[0]);
                booked.set(Calendar.MINUTE, data[1]);
            }
        });
        dialog.show();
    }

    @Override
    @OnClick(R.id.routeLayout)
    protected void routeTo(){
        // Opens the map tab of MainActivity with a route to the order's place. It passes
        // orderDetails.getId() as orderId, which is a different value from the getOrderId used for
        // cancelling. The activity name is sent along with the back-button flag.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tab", TabEnum.Map.name());
        intent.putExtra("routeTo", true);
        intent.putExtra("placeId", orderDetails.getPlaceId());
        intent.putExtra("orderId", orderDetails.getId());
        intent.putExtra("showBackButtonOnMap", true);
        intent.putExtra("activity", ServiceOrderDetailsActivity.class.getCanonicalName());
        startActivity(intent);
    }

    /**
     * Открыть экран обратной связи
     */
    public void sos(View view) {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);

    }

    /**
     * Runs after the place details have been fetched; it reads the place again from the database
     * by the order's place id. If the row is still missing, fillUI starts another load. Any
     * exception is only printed, and the progress indicator then stays visible.
     */
    private class PlaceDetailsLoadedReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                System.out.println("PlaceDetailsLoadedReceiver onReceive");
                RuntimeExceptionDao<PlaceDetails, Integer> placeDetailsDao = DaoUtils.getDbHelper().getPlaceDetailsDao();
                placeDetails = placeDetailsDao.queryForId(orderDetails.getPlaceId());
                fillUI(orderDetails, placeDetails);
                hideProgress();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private class ServiceOrderReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // Reads the order and its place from the local store through DaoUtils. A null
                // place makes fillUI fetch it, and this receiver hides the progress indicator that
                // fillUI has just shown.
                orderDetails = DaoUtils.readServiceOrderDetails(orderId);
                placeDetails = DaoUtils.readPlaceDetails(orderDetails.getPlaceId());
                fillUI(orderDetails, placeDetails);
                hideProgress();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private class ServiceBookReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // A refused booking shows the server's message and leaves the form; otherwise stores
            // the order id from the broadcast, saves the order locally and switches to the
            // read-only view.
            String error = intent.getStringExtra("error");
            if (error != null) {
                showMessage(getString(R.string.error), error);
                return;
            }
            orderDetails.setOrderId(intent.getIntExtra("orderId", 0));
            DaoUtils.writeServiceOrderDetails(orderDetails);
            fillUIView();
            showMessage(getString(R.string.order_received_title), getString(R.string.order_received_message));
        }
    }

    private class ServiceCancelReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Removes the local record and shows the cancelled order id in the message before
            // returning to the form.
            DaoUtils.deleteServiceOrderDetails(orderDetails);
            showMessage(getString(R.string.cancel_order_title), String.format(getString(R.string.cancel_order_message), orderDetails.getOrderId()));
            fillUIEdit();
        }
    }

    @OnClick({R.id.textViewServiceDescriptionEdit, R.id.textViewServiceDescriptionView})
    void clickDescription() {
        tryCall();
    }

    /**
     * Найти номер телефона в описании и предложить позвонить
     */
    private void tryCall(){
        // Keeps only digits and commas, then takes the first run of ten characters, optionally
        // preceded by 7 or 8. "+7 912 345-67-89" becomes "79123456789" and "8 912 345-67-89"
        // "89123456789", whose last ten digits are dialled after "+7" as "+79123456789"; so is
        // "912 345 67 89". With no match, group() throws and the empty catch leaves the screen
        // unchanged.
        String desc = orderDetails.getDescription();
        String simpleDesc = desc.replaceAll("[^0-9,]", "");
        Pattern p = Pattern.compile("[7-8]?..........");
        Matcher m = p.matcher(simpleDesc);
        m.find();
        try {
            MatchResult res = m.toMatchResult();
            String phone = res.group();
            String tel = String.format("+7%s", phone.substring(phone.length() - 10));
            // OK sends ACTION_CALL, which places the call directly instead of opening the dialer.
            // The caption includes the place title, so placeDetails must already be loaded.
            AppmallDialog dialog = new AppmallDialog();
            Bundle bundle = new Bundle();
            bundle.putString("caption", getString(R.string.attention));
            bundle.putString("description", String.format(getString(R.string.doCall), placeDetails.getTitle()));
            bundle.putString("okTitle", getString(R.string.ok));
            bundle.putString("cancelTitle", getString(R.string.cancel));
            dialog.setArguments(bundle);
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + tel));
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.show(getSupportFragmentManager(), "dialog");
        }catch (Exception e){

        }
    }
}
