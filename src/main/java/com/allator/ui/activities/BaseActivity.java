/*
 * Base for the app's screens. onCreate registers a receiver for the local Exit broadcast that
 * finishes the screen, and onDestroy unregisters it and dismisses any progress dialog, so
 * subclasses must call through to both. The progress dialog is created on first use and then
 * reused. The tip methods and routeTo do nothing here, so a subclass overrides only the ones it
 * needs.
 */
package com.allator.ui.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allator.loaders.ActionsEnum;
import com.allator.ui.dialogs.AppmallDialog;

/**
 * Базовый экран: индикатор загрузки, сообщения, подсказки по умолчанию
 * и закрытие по широковещательному сообщению Exit
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Taken from getClass, so it names the concrete subclass.
     */
    protected String TAG = getClass().getName();
    protected Handler mHandler;

    private ProgressDialog progressDialog;
    private ExitReceiver exitReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exitReceiver = new ExitReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver,
                new IntentFilter(ActionsEnum.Exit.name()));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        // Dismissing before super.onDestroy keeps a showing dialog from outliving its window.
        hideProgress();
        super.onDestroy();
    }

    /**
     * Показывает индикатор загрузки
     *
     * @param cancelable можно ли закрыть индикатор кнопкой "назад"
     */
    public void showProgress(boolean cancelable) {
        // A finishing screen gets no dialog.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(cancelable);
        // show is skipped when the dialog is already showing, so a repeated call only updates
        // whether it can be cancelled.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showMessage(String caption, String text) {
        AppmallDialog dialog = new AppmallDialog();
        Bundle arguments = new Bundle();
        arguments.putString("caption", caption);
        arguments.putString("description", text);
        dialog.setArguments(arguments);
        // commitAllowingStateLoss lets a message be added after onSaveInstanceState without
        // throwing, though the dialog may then be lost on restore.
        getSupportFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
    }

    /**
     * Обработчик кнопки "назад" в заголовке экрана
     *
     * @param view не используется
     */
    public void back(View view) {
        finish();
    }

    protected void routeTo() {
    }

    public void showOffersTip() {
    }

    public void showPrizeTip(Object o) {
    }

    public void showPlacesTip() {
    }

    public void showMapTip() {
    }

    public void showBonusesTip() {
    }

    private class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
