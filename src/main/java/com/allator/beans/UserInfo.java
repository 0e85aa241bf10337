/*
 * Maps a user_info table row through ORMLite, keyed by the device id string: ids, auth key, phone
 * number, profile values and balances. Five public static fields mirror the device id, auth key,
 * user id, guest id and msisdn. setStaticFields copies those values over; until it runs, the
 * statics keep their defaults of null or 0. Static fields are not columns, and JsonMapper never
 * sets them.
 */
package com.allator.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "user_info")
public class UserInfo {
    /**
     * The signed-in user's values, read by the screens after sign-in; setStaticFields() fills them
     * from the stored row.
     */
    public static String AUTH_KEY;
    public static String DEVICE_ID;
    public static int GUEST_ID;
    public static long MSISDN;
    public static int USER_ID;

    /**
     * String primary key supplied by the code; each distinct deviceId is its own row, so a user
     * stored under a new device id adds a row rather than replacing the old one.
     */
    @DatabaseField(id = true)
    private String deviceId;
    @DatabaseField
    private String authKey;
    @DatabaseField
    private int userId;
    @DatabaseField
    private int guestId;
    /**
     * When JsonMapper fills this long, the value passes through a double, so it stays exact only
     * up to 2^53.
     */
    @DatabaseField
    private long msisdn;
    @DatabaseField
    private String appid;
    /**
     * registered, vtype, gender and emailConfirm are ints; JsonMapper turns a JSON boolean into 1
     * or 0 for them.
     */
    @DatabaseField
    private int registered;
    @DatabaseField
    private int vtype;
    @DatabaseField
    private int balance;
    @DatabaseField
    private int bonusNew;
    @DatabaseField
    private String fullname;
    @DatabaseField
    private int gender;
    /**
     * Read by JsonMapper from epoch milliseconds; a JSON null stays null.
     */
    @DatabaseField
    private Date birthday;
    @DatabaseField
    private String email;
    @DatabaseField
    private String emailNew;
    @DatabaseField
    private int emailConfirm;
    @DatabaseField
    private String avatar;

    /**
     * Copies the five mirrored values from this object into the statics, overwriting whatever an
     * earlier call left; the other columns get no static copy. Call it after the row is loaded or
     * stored, as AppmallService's Login case does with the result of storeUser; otherwise the
     * statics stay null or 0. The writes are not synchronized, so another thread may see some
     * statics updated before others.
     */
    public void setStaticFields() {
        AUTH_KEY = authKey;
        DEVICE_ID = deviceId;
        GUEST_ID = guestId;
        MSISDN = msisdn;
        USER_ID = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getGuestId() {
        return guestId;
    }

    public void setGuestId(int guestId) {
        this.guestId = guestId;
    }

    public long getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(long msisdn) {
        this.msisdn = msisdn;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public int getRegistered() {
        return registered;
    }

    public void setRegistered(int registered) {
        this.registered = registered;
    }

    public int getVtype() {
        return vtype;
    }

    public void setVtype(int vtype) {
        this.vtype = vtype;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getBonusNew() {
        return bonusNew;
    }

    public void setBonusNew(int bonusNew) {
        this.bonusNew = bonusNew;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmailNew() {
        return emailNew;
    }

    public void setEmailNew(String emailNew) {
        this.emailNew = emailNew;
    }

    public int getEmailConfirm() {
        return emailConfirm;
    }

    public void setEmailConfirm(int emailConfirm) {
        this.emailConfirm = emailConfirm;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
