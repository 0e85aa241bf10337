/*
 * Shows the fortune wheel for five seconds, then opens FortuneActivity with the gift, or
 * FortuneFailActivity with bonusId when no gift was passed. The delay runs on a single-thread
 * scheduled executor, whose task posts the navigation to mHandler. mHandler is created in onCreate
 * on the main thread, so the activity starts, the wheel stops and the screen finishes on the UI
 * thread. onPause cancels the timer and removes any posted navigation, and onResume schedules it
 * again.
 */
package com.allator.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allator.R;
import com.allator.beans.Gift;
import com.allator.ui.views.FortuneWheelView;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FortuneLoadActivity extends BaseActivity {

    private final String TAG = FortuneLoadActivity.class.getName();

    @BindView(R.id.imageViewFortuneWheel)
    FortuneWheelView imageViewFortuneWheel;

    private int bonusId;
    private Gift gift;

    private Handler mHandler;
    private Future future;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fortune_load);
        ButterKnife.bind(this);

        // Created on the main thread in onCreate, so the runnables posted to it run there.
        mHandler = new Handler();

        // A null gift, when the extra is absent, later sends the user to the fail screen.
        gift = getIntent().getParcelableExtra("gift");
        bonusId = getIntent().getIntExtra("bonusId", 0);

        imageViewFortuneWheel.setZOrderOnTop(true);

        Log.w(TAG, "onCreated");

        Log.w(TAG, "scheduleGift");
        scheduleGift();


    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w(TAG, "onResume");
        // the navigation that onPause cancelled is scheduled again
        if (future != null && future.isCancelled())
            scheduleGift();
    }

    /**
     * Schedules one delayed task that does no work off the main thread except posting the
     * navigation runnable to mHandler.
     */
    private void scheduleGift() {
        ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
        future = executorService.schedule(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent;
                        if (gift == null) {
                            intent = new Intent(FortuneLoadActivity.this, FortuneFailActivity.class);
                            intent.putExtra("bonusId", bonusId);

                        } else {
                            intent = new Intent(FortuneLoadActivity.this, FortuneActivity.class);
                            intent.putExtra("gift", gift);
                        }
                        startActivity(intent);
                        // The wheel is stopped before this activity finishes.
                        imageViewFortuneWheel.stop();
                        finish();
                    }
                });
            }
        }, 5, TimeUnit.SECONDS);
        // The scheduled task still runs; the executor's thread then ends.
        executorService.shutdown();

    }


    @Override
    protected void onPause() {
        super.onPause();

        Log.w(TAG, "onPause");

        // cancel(true) stops the task while it waits, and removeCallbacksAndMessages drops the
        // navigation if it has already been posted.
        if (future != null)
            future.cancel(true);

        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "onDestroy");
    }

    @Override
    public void back(View view) {
        finish();
    }
}
