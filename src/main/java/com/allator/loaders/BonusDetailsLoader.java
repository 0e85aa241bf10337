/*
 * Both methods start a LoaderTask that posts the bonus id and broadcasts a boolean "result" extra.
 * The extra is true only when the server's result field equals 1. Each method overrides fail, so a
 * failed request still broadcasts "result" as false.
 */
package com.allator.loaders;

import android.content.Context;
import android.content.Intent;

import com.allator.beans.ServerResult;
import com.allator.conn.JsonMapper;

/**
 * Buying a present with points (BonusRequest) and activating it with the shop's code (BonusActivate).
 */
public class BonusDetailsLoader {

    public void request(Context context, final int bonusId) {
        new LoaderTask(context, ActionsEnum.BonusRequest) {
            @Override
            void load(Intent reply) throws Exception {
                ServerResult result = JsonMapper.fromJson(post("bonuses/request", "bonusId", bonusId), ServerResult.class);
                reply.putExtra("result", result.getResult() == 1);
            }

            @Override
            void fail(Intent reply, String error) {
                reply.putExtra("result", false);
                reply.putExtra("error", error);
            }
        }.start();
    }

    public void activate(Context context, final String code, final int bonusId) {
        new LoaderTask(context, ActionsEnum.BonusActivate) {
            @Override
            void load(Intent reply) throws Exception {
                ServerResult result = JsonMapper.fromJson(post("bonuses/activate", "bonusId", bonusId, "code", code), ServerResult.class);
                reply.putExtra("result", result.getResult() == 1);
                // The transaction number is put even when the result is not 1.
                reply.putExtra("transactionNum", result.getTransactionNum());
            }

            @Override
            void fail(Intent reply, String error) {
                reply.putExtra("result", false);
                // Unlike request, the error text goes under "message", not "error", so receivers
                // of BonusActivate read it there.
                reply.putExtra("message", error);
            }
        }.start();
    }
}
