/*
 * Wraps each receipt request in a LoaderTask, so every method answers with a broadcast named after
 * its action and carries "error" on failure. Photos are read whole and sent as Base64 without line
 * breaks. The stored image comes back as Base64 and is decoded to bytes. send and sendQRData share
 * the SendReceipt action, and both reply with the new "id". validate is the one method that
 * overrides fail, so its receiver always finds a RecWrapper in "data".
 */
package com.allator.loaders;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.allator.beans.RecWrapper;
import com.allator.beans.ReceiptValidateRes;
import com.allator.conn.ConnectionManager;
import com.allator.conn.JsonMapper;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Receipts: a photo upload (SendReceipt), the check of its recognised text (ValidateReceipt) and its
 * confirmation (ConfirmReceipt), QR data (VerifyQR, SendReceipt) and a stored receipt's image (LoadReceipt).
 */
public class ReceiptLoader {
    private final Context context;

    public ReceiptLoader(Context context) {
        this.context = context;
    }

    /** Uploads the photo to the given URL (its path on the app's server), for a new or an existing receipt. */
    public void send(final InputStream png, final String url, final String receiptId, final String qrdata) {
        new LoaderTask(context, ActionsEnum.SendReceipt) {
            @Override
            void load(Intent reply) throws Exception {
                String image = Base64.encodeToString(ConnectionManager.readBytes(png), Base64.NO_WRAP);
                // The url is posted as given, as the request path. A null receiptId or qrdata is
                // sent as JSON null.
                reply.putExtra("id", post(url, "receiptId", receiptId, "qrdata", qrdata, "image", image).getString("id"));
            }
        }.start();
    }

    public void validate(final String receiptId, final String recognizedText) {
        new LoaderTask(context, ActionsEnum.ValidateReceipt) {
            @Override
            void load(Intent reply) throws Exception {
                reply.putExtra("data", JsonMapper.fromJson(post("receipt/validate", "receiptId", receiptId,
                        "text", recognizedText), RecWrapper.class));
            }

            @Override
            void fail(Intent reply, String error) {
                // On failure this builds a RecWrapper with needConfirm set to 2 and the receipt
                // id, so the receiver gets the same extra type as on success, plus the error text.
                RecWrapper failed = new RecWrapper();
                failed.setNeedConfirm(2);
                failed.setReceiptId(receiptId);
                reply.putExtra("data", failed);
                reply.putExtra("error", error);
            }
        }.start();
    }

    public void verifyQRData(String qr) throws UnsupportedEncodingException {
        // The data is URL-encoded as UTF-8 on the calling thread before the task starts, so an
        // encoding failure is thrown to the caller rather than broadcast.
        final String qrdata = URLEncoder.encode(qr, "UTF-8");
        new LoaderTask(context, ActionsEnum.VerifyQR) {
            @Override
            void load(Intent reply) throws Exception {
                reply.putExtra("res", post("receipt/verifyQR", "qrdata", qrdata).getInt("res"));
            }
        }.start();
    }

    public void sendQRData(final String qr) {
        new LoaderTask(context, ActionsEnum.SendReceipt) {
            @Override
            void load(Intent reply) throws Exception {
                reply.putExtra("id", post("receipt/sendQR", "qrdata", qr).getString("id"));
            }
        }.start();
    }

    /** Sends the values the user confirmed; blank ones were not confirmed. */
    public void confirm(final String receiptId, final RecWrapper recWrapper) {
        new LoaderTask(context, ActionsEnum.ConfirmReceipt) {
            @Override
            void load(Intent reply) throws Exception {
                ReceiptValidateRes data = recWrapper.getData();
                // The shop sent is the title of the first recognised shop, or an empty string when
                // the list is null or empty; for example, shops [A, B] send the title of A.
                String shop = data.getShop() != null && !data.getShop().isEmpty() ? data.getShop().get(0).getTitle() : "";
                post("receipt/confirm", "receiptId", receiptId, "summ", data.getSumm(), "date", data.getDate(),
                        "time", data.getTime(), "shop", shop);
            }
        }.start();
    }

    public void load(final int receiptId) {
        new LoaderTask(context, ActionsEnum.LoadReceipt) {
            @Override
            void load(Intent reply) throws Exception {
                reply.putExtra("image", Base64.decode(post("receipt/image", "receiptId", receiptId).getString("image"), Base64.DEFAULT));
            }
        }.start();
    }
}
