package com.allator.loaders;

import android.content.Context;
import android.content.Intent;

import com.allator.beans.Gift;
import com.allator.conn.JsonMapper;

/**
 * The fortune present: the server spins the wheel; the reply carries the gift won, or none.
 */
public class FortuneLoader {

    public void loadFortuneGift(Context context) {
        new LoaderTask(context, ActionsEnum.Fortune) {
            @Override
            void load(Intent reply) throws Exception {
                Gift gift = JsonMapper.fromJson(object(post("fortune/spin"), "gift"), Gift.class);
                reply.putExtra("gift", gift);
            }
        }.start();
    }
}
