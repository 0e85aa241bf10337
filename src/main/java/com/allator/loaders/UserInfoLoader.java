/*
 * Keeps this device's UserInfo row in step with the server. Loading the account and creating a
 * guest post a request and merge the returned user object into the row found by device id. Profile
 * updates and token sends only post.
 */
package com.allator.loaders;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.allator.beans.UserInfo;
import com.allator.beans.Yabonus;
import com.allator.conn.ConnectionManager;
import com.allator.conn.JsonMapper;
import com.allator.dao.DaoUtils;
import com.allator.loaders.handlers.HandleRouter;

import org.json.JSONObject;

import java.io.InputStream;

/**
 * The user's row: the guest of this device (GuestCreate), the signed-in account (LoadUserAccount),
 * profile changes (UpdateUserAccount) and the push token.
 */
public class UserInfoLoader {
    private Context context;

    public UserInfoLoader() {
    }

    public UserInfoLoader(Context context) {
        this.context = context;
    }

    public void loadAccount(Context context) {
        new LoaderTask(context, ActionsEnum.LoadUserAccount) {
            @Override
            void load(Intent reply) throws Exception {
                JSONObject json = post("user/account");
                storeUser(context, json.getJSONObject("user"));
                // isNull is true both for a missing key and for JSON null, so the bonus record is
                // stored only when the server sends an object.
                if (!json.isNull("yabonus")) {
                    DaoUtils.storeYabonus(JsonMapper.fromJson(json.getJSONObject("yabonus"), Yabonus.class));
                }
            }
        }.start();
    }

    /** Puts the avatar into the image cache. */
    public void loadAvatar(String url) {
        // Uses the context given to the constructor, so this and update need the one-argument
        // constructor; with the no-argument one, context is null.
        Glide.with(context.getApplicationContext()).load(url).preload();
    }

    public void update(final String email, final int gender, final String fullname, final String birthday,
                       final InputStream avatar) {
        new LoaderTask(context, ActionsEnum.UpdateUserAccount) {
            @Override
            void load(Intent reply) throws Exception {
                // The avatar stream is read fully and Base64-encoded without line breaks as part
                // of the task rather than in the caller; a null stream sends a null avatar.
                String image = avatar != null ? Base64.encodeToString(ConnectionManager.readBytes(avatar), Base64.NO_WRAP) : null;
                post("user/update", "email", email, "gender", gender, "fullname", fullname,
                        "birthday", birthday, "avatar", image);
                // Set only after post returns; if post throws, fail puts success=false and the
                // error text into the reply instead.
                reply.putExtra("success", true);
            }

            @Override
            void fail(Intent reply, String error) {
                reply.putExtra("success", false);
                reply.putExtra("error", error);
            }
        }.start();
    }

    public void createGuest(Context context) {
        new LoaderTask(context, ActionsEnum.GuestCreate) {
            @Override
            void load(Intent reply) throws Exception {
                // setStaticFields is called on the row returned by storeUser, so it runs after the
                // guest has been saved.
                storeUser(context, post("user/guest").getJSONObject("user")).setStaticFields();
            }
        }.start();
    }

    /** Runs on the caller's (worker) thread. */
    public void sendToken(Context context, String token) {
        try {
            // This goes through LoaderTask's static post with no task, so a failure goes straight
            // to HandleRouter, which logs it and, for an auth failure, may clear the sign-in; the
            // message text it returns is dropped.
            LoaderTask.post(context, "user/token", "appid", token);
        } catch (Exception e) {
            HandleRouter.handleFailure(context, e);
        }
    }

    /** Writes the server's user values into this device's row. */
    static UserInfo storeUser(Context context, JSONObject user) throws Exception {
        // A missing row starts as a new UserInfo; deviceId is set after fill, so a deviceId inside
        // the JSON cannot replace it.
        String deviceId = LoaderTask.deviceId(context);
        UserInfo userInfo = DaoUtils.getUserInfo(deviceId);
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        JsonMapper.fill(user, userInfo);
        userInfo.setDeviceId(deviceId);
        DaoUtils.createOrUpdateUserInfo(userInfo);
        return userInfo;
    }
}
