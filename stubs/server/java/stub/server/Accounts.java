/*
 * Handles the user-side requests: call maps a path to one handler and gives null for an unknown
 * path, and many refusals are thrown as Mall.Refused, or as Mall.Unauthorized when the authKey is
 * not in sessions. Sign-in needs two calls in order: user/register or user/restore stores a
 * five-digit code for the number, then user/login consumes it on a match, finds or creates the
 * user and maps a fresh authKey to it. Without a key, owner falls back to the device's guest,
 * whose likes and dislikes login copies across unless they clash. Every balance change goes
 * through tx, which also records the history line.
 */
package stub.server;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stub.server.Mall.integer;
import static stub.server.Mall.list;
import static stub.server.Mall.num;
import static stub.server.Mall.obj;
import static stub.server.Mall.reply;
import static stub.server.Mall.string;

/**
 * Stand-in server part: the users' side of the app server — guests per device, registration and
 * sign-in by SMS code (the code goes to the server's log in place of an SMS gateway), auth keys,
 * profiles and avatars, subscriptions, favourite shops, push tokens, points and presents, the
 * fortune wheel, the transaction history, invites, feedback tickets and service-order bookings.
 * A device's guest keeps its own favourites, subscriptions and bookings. All held in memory.
 */
final class Accounts {
    static final class Device {
        String id;
        long guestId;
        String appid;
        long userId;
        String authKey;
        /** What a guest of this device keeps before signing in: favourites, subscriptions, bookings. */
        User guest;
    }

    static final class User {
        long id;
        long msisdn;
        int vtype;
        int balance;
        String fullname;
        int gender;
        String email;
        String emailNew;
        int emailConfirm;
        Long birthday;
        byte[] avatar;
        int avatarVersion;
        String emailKey;
        boolean emailBonus;
        String appid;
        boolean subEmail = true, subSms = true, subPush = true;
        final Set<Integer> liked = new LinkedHashSet<>();
        final Set<Integer> disliked = new LinkedHashSet<>();
        final List<Tx> txs = new ArrayList<>();
        final List<Present> presents = new ArrayList<>();
    }

    /** One line of the points history. */
    static final class Tx {
        int id;
        int type;
        int eventId;
        int value;
        int bonusId;
        int receiptId;
        int placeId;
        int activated;
        Long activatedTime;
        long created = System.currentTimeMillis();
    }

    /** A present a user holds: bought, won or free, then activated at the shop with its code. */
    static final class Present {
        int bonusId;
        int price;
        boolean activated;
        Long activatedTime;
        String trNum;
        Tx tx;
    }

    static final class Booking {
        int id;
        int orderId;
        long userId;
        long timeBooked;
        String phone;
        int personCount;
        String comment;
        int statusId = 1;
    }

    private final Mall mall;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new LinkedHashMap<>();
    private final Map<Long, String> codes = new LinkedHashMap<>();
    private final Map<Long, Long> invites = new LinkedHashMap<>();
    private final List<Booking> bookings = new ArrayList<>();
    private final List<Map<String, Object>> tickets = new ArrayList<>();
    private long nextGuest = 1, nextUser = 1;
    private int nextTx = 1, nextBooking = 5001, nextTicket = 1001, nextTrNum = 100001;

    Accounts(Mall mall) {
        this.mall = mall;
        for (Object o : list(mall.data.get("users"))) {
            Map<String, Object> d = obj(o);
            User u = newUser(((Number) d.get("msisdn")).longValue());
            u.vtype = num(d.get("vtype"));
            u.fullname = string(d, "fullname");
            if (d.get("balance") != null) tx(u, 10, num(d.get("balance")));
        }
    }

    Map<String, Object> call(String path, Map<String, Object> body) {
        switch (path) {
            case "user/guest": return guest(body);
            case "user/register":
            case "user/restore": return sendCode(msisdn(body, "msisdn"));
            case "user/login": return login(body);
            case "user/account": return account(user(body), body);
            case "user/update": return update(user(body), body);
            case "user/token": return token(body);
            case "user/subscriptions": return subscriptions(owner(body));
            case "user/subscriptions/save": return saveSubscriptions(owner(body), body);
            case "favorites/available": owner(body); return favorites(null);
            case "favorites/liked": return favorites(owner(body).liked);
            case "favorites/disliked": return favorites(owner(body).disliked);
            case "favorites/add": return addFavorite(owner(body), body);
            case "favorites/remove": return removeFavorite(owner(body), body);
            case "bonuses/request": return request(user(body), integer(body, "bonusId"));
            case "bonuses/activate": return activate(user(body), integer(body, "bonusId"), string(body, "code"));
            case "bonuses/user": return userBonuses(user(body), Boolean.TRUE.equals(body.get("activated")));
            case "fortune/spin": return spin(user(body));
            case "transactions/list": return transactions(user(body));
            case "invite/check": return checkInvite(user(body), body);
            case "invite/send": return invite(user(body), body);
            case "feedback/send": return feedback(owner(body), body);
            case "orders/list": return orders(owner(body));
            case "orders/details": return reply("order", orderDetails(owner(body), integer(body, "orderId")));
            case "orders/book": return book(owner(body), body);
            case "orders/cancel": return cancel(owner(body), integer(body, "orderId"));
            case "parking/lift": return mall.nearestLift(string(body, "num"));
            default: return null;
        }
    }

    // ---- devices, sign-in ----------------------------------------------------------------

    /** The signed-in user of a request; none is refused with HTTP 401. */
    User user(Map<String, Object> body) {
        Long id = sessions.get(string(body, "authKey"));
        if (id == null) throw new Mall.Unauthorized("Войдите в приложение заново");
        return users.get(id);
    }

    /** Who a guest-ok request is for: the signed-in user, or without a key the device's guest. */
    private User owner(Map<String, Object> body) {
        String key = string(body, "authKey");
        if (key != null && !key.isEmpty()) return user(body);
        Device d = device(body);
        if (d.guest == null) {
            d.guest = new User();
            d.guest.id = nextUser++;
        }
        return d.guest;
    }

    private Device device(Map<String, Object> body) {
        String id = string(body, "deviceId");
        if (id == null || id.isEmpty()) throw new Mall.Refused("Не указано устройство");
        return devices.computeIfAbsent(id, k -> {
            Device d = new Device();
            d.id = k;
            d.guestId = nextGuest++;
            return d;
        });
    }

    private Map<String, Object> guest(Map<String, Object> body) {
        Device d = device(body);
        return reply("user", userInfo(d, d.userId != 0 ? users.get(d.userId) : null, d.authKey));
    }

    private static long msisdn(Map<String, Object> body, String key) {
        Object v = body.get(key);
        long n = v instanceof Number ? ((Number) v).longValue() : -1;
        if (n < 1000000000L || n > 9999999999L) throw new Mall.Refused("Неверный номер телефона");
        return n;
    }

    private Map<String, Object> sendCode(long msisdn) {
        String code = String.format("%05d", random.nextInt(100000));
        codes.put(msisdn, code);
        MallServer.LOG.info("SMS to +7" + msisdn + ": code " + code);
        return new LinkedHashMap<>();
    }

    private Map<String, Object> login(Map<String, Object> body) {
        Device d = device(body);
        long msisdn = msisdn(body, "msisdn");
        String code = codes.get(msisdn);
        if (code == null) throw new Mall.Refused("Сначала запросите код по SMS");
        if (!code.equals(string(body, "password"))) throw new Mall.Refused("Неверный код");
        codes.remove(msisdn);
        User u = null;
        for (User x : users.values()) if (x.msisdn == msisdn) u = x;
        if (u == null) {
            u = newUser(msisdn);
            event(u, num(obj(mall.data.get("settings")).get("registrationEvent")));
        }
        d.userId = u.id;
        d.authKey = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(d.authKey, u.id);
        if (d.appid != null) u.appid = d.appid;
        if (d.guest != null) {
            // the shops liked as a guest on this device stay liked
            for (int id : d.guest.liked) if (!u.disliked.contains(id)) u.liked.add(id);
            for (int id : d.guest.disliked) if (!u.liked.contains(id)) u.disliked.add(id);
        }
        MallServer.LOG.info("user " + u.id + " (+7" + msisdn + ") signed in on device " + d.id);
        return reply("user", userInfo(d, u, d.authKey));
    }

    /** A new member: the default receipt mode and every free present of the programme. */
    private User newUser(long msisdn) {
        User u = new User();
        u.id = nextUser++;
        u.msisdn = msisdn;
        u.vtype = num(obj(mall.data.get("settings")).get("vtype"));
        for (Object o : list(mall.data.get("bonuses"))) {
            Map<String, Object> b = obj(o);
            if (num(b.get("price")) == 0 && !Boolean.TRUE.equals(b.get("gift"))) {
                Present p = new Present();
                p.bonusId = num(b.get("id"));
                u.presents.add(p);
            }
        }
        users.put(u.id, u);
        return u;
    }

    private Map<String, Object> userInfo(Device d, User u, String authKey) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("deviceId", d.id);
        m.put("guestId", d.guestId);
        m.put("appid", d.appid);
        m.put("registered", u != null ? 1 : 0);
        m.put("vtype", u != null ? u.vtype : num(obj(mall.data.get("settings")).get("vtype")));
        if (u == null) return m;
        m.put("authKey", authKey);
        m.put("userId", u.id);
        m.put("msisdn", u.msisdn);
        m.put("balance", u.balance);
        int unused = 0;
        for (Present p : u.presents) if (!p.activated) unused++;
        m.put("bonusNew", unused);
        m.put("fullname", u.fullname);
        m.put("gender", u.gender);
        m.put("email", u.email);
        m.put("emailNew", u.emailNew);
        m.put("emailConfirm", u.emailConfirm);
        m.put("birthday", u.birthday);
        m.put("avatar", u.avatar == null ? null : mall.base + "avatar/" + u.id + "_" + u.avatarVersion + ".jpg");
        return m;
    }

    private Map<String, Object> account(User u, Map<String, Object> body) {
        Map<String, Object> settings = obj(mall.data.get("settings"));
        Map<String, Object> yabonus = new LinkedHashMap<>();
        yabonus.put("type", settings.get("yabonusType"));
        yabonus.put("cashBack", settings.get("cashBack"));
        yabonus.put("cardlink", obj(mall.data.get("service")).get("cardLink"));
        Map<String, Object> r = reply("user", userInfo(device(body), u, string(body, "authKey")));
        r.put("yabonus", yabonus);
        return r;
    }

    private Map<String, Object> update(User u, Map<String, Object> body) {
        String fullname = string(body, "fullname");
        if (fullname != null && fullname.trim().length() < 2) throw new Mall.Refused("Имя слишком короткое");
        int gender = body.get("gender") != null ? integer(body, "gender") : u.gender;
        if (gender < 0 || gender > 2) throw new Mall.Refused("Неверно указан пол");
        String email = string(body, "email");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new Mall.Refused("Неверный адрес e-mail");
        Long birthday = u.birthday;
        if (body.get("birthday") != null) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            try {
                birthday = f.parse(string(body, "birthday")).getTime();
            } catch (ParseException e) {
                throw new Mall.Refused("Неверная дата рождения");
            }
        }
        byte[] avatar = body.get("avatar") != null ? decode(string(body, "avatar")) : null;
        if (fullname != null) u.fullname = fullname.trim();
        u.gender = gender;
        u.birthday = birthday;
        if (avatar != null) {
            u.avatar = avatar;
            u.avatarVersion++;
        }
        if (email != null && !email.isEmpty() && !email.equals(u.email)) {
            u.emailNew = email;
            u.emailConfirm = 0;
            u.emailKey = Long.toHexString(random.nextLong());
            MallServer.LOG.info("e-mail to " + email + ": confirm with " + mall.base + "email/confirm?key=" + u.emailKey);
        }
        return new LinkedHashMap<>();
    }

    /** The link of the confirmation e-mail: the new address becomes the user's, with its bonus once. */
    String confirmEmail(String key) {
        for (User u : users.values()) {
            if (key != null && key.equals(u.emailKey)) {
                u.email = u.emailNew;
                u.emailConfirm = 1;
                u.emailKey = null;
                if (!u.emailBonus) {
                    u.emailBonus = true;
                    event(u, num(obj(mall.data.get("settings")).get("emailEvent")));
                }
                return "E-mail " + u.email + " подтверждён";
            }
        }
        return null;
    }

    byte[] avatar(long userId) {
        User u = users.get(userId);
        return u == null ? null : u.avatar;
    }

    private Map<String, Object> token(Map<String, Object> body) {
        User u = owner(body);
        Device d = device(body);
        d.appid = string(body, "appid");
        u.appid = d.appid;
        MallServer.LOG.info("push token of device " + d.id + ": " + d.appid);
        return new LinkedHashMap<>();
    }

    private Map<String, Object> subscriptions(User u) {
        Map<String, Object> r = reply("email", u.subEmail);
        r.put("sms", u.subSms);
        r.put("push", u.subPush);
        return r;
    }

    private Map<String, Object> saveSubscriptions(User u, Map<String, Object> body) {
        u.subEmail = Boolean.TRUE.equals(body.get("email"));
        u.subSms = Boolean.TRUE.equals(body.get("sms"));
        u.subPush = Boolean.TRUE.equals(body.get("push"));
        return new LinkedHashMap<>();
    }

    // ---- favourite shops -----------------------------------------------------------------

    private Map<String, Object> favorites(Set<Integer> only) {
        List<Object> out = new ArrayList<>();
        for (Object o : list(mall.data.get("places"))) {
            Map<String, Object> p = obj(o);
            if (only != null && !only.contains(num(p.get("id")))) continue;
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("id", p.get("id"));
            f.put("title", p.get("title"));
            f.put("favLogo", mall.img(string(p, "logo")));
            out.add(f);
        }
        return reply("favorites", out);
    }

    private Map<String, Object> addFavorite(User u, Map<String, Object> body) {
        int id = num(mall.place(integer(body, "placeId")).get("id"));
        boolean like = !Boolean.FALSE.equals(body.get("like"));
        (like ? u.liked : u.disliked).add(id);
        (like ? u.disliked : u.liked).remove(id);
        return new LinkedHashMap<>();
    }

    private Map<String, Object> removeFavorite(User u, Map<String, Object> body) {
        int id = integer(body, "placeId");
        u.liked.remove(id);
        u.disliked.remove(id);
        return new LinkedHashMap<>();
    }

    Map<String, Object> ratePlace(User u, Map<String, Object> body) {
        int id = num(mall.place(integer(body, "placeId")).get("id"));
        mall.rate(id, "user:" + u.id, integer(body, "rating"));
        return new LinkedHashMap<>();
    }

    // ---- points and presents -------------------------------------------------------------

    /** Adds a line to the history and its value to the balance. */
    Tx tx(User u, int type, int value) {
        Tx t = new Tx();
        t.id = nextTx++;
        t.type = type;
        t.value = value;
        u.txs.add(t);
        u.balance += value;
        return t;
    }

    private void event(User u, int eventId) {
        for (Object o : list(mall.data.get("events"))) {
            Map<String, Object> e = obj(o);
            if (num(e.get("id")) == eventId) tx(u, 5, num(e.get("points"))).eventId = eventId;
        }
    }

    private void charge(User u, Map<String, Object> bonus) {
        int price = num(bonus.get("price"));
        if (price > u.balance)
            throw new Mall.Refused("Недостаточно баллов: нужно " + price + ", на счёте " + u.balance);
        long now = System.currentTimeMillis();
        if (now < Mall.date(bonus.get("from")) || now > Mall.date(bonus.get("to")) + 86400000L || num(bonus.get("available")) == 0)
            throw new Mall.Refused("Подарок сейчас недоступен");
        Tx t = tx(u, 6, -price);
        t.bonusId = num(bonus.get("id"));
        t.placeId = num(bonus.get("placeId"));
    }

    private Present give(User u, int bonusId, int price, Tx t) {
        Present p = new Present();
        p.bonusId = bonusId;
        p.price = price;
        p.tx = t;
        u.presents.add(p);
        return p;
    }

    private Present unused(User u, int bonusId) {
        for (Present p : u.presents) if (p.bonusId == bonusId && !p.activated) return p;
        return null;
    }

    private Map<String, Object> request(User u, int bonusId) {
        Map<String, Object> bonus = mall.bonus(bonusId);
        if (num(bonus.get("type")) == 3 || Boolean.TRUE.equals(bonus.get("gift")))
            return refusal("Этот подарок нельзя купить");
        if (unused(u, bonusId) == null) {
            try {
                charge(u, bonus);
            } catch (Mall.Refused e) {
                return refusal(e.getMessage());
            }
            give(u, bonusId, num(bonus.get("price")), u.txs.get(u.txs.size() - 1));
            MallServer.LOG.info("user " + u.id + " bought present " + bonusId + ", balance " + u.balance);
        }
        return reply("result", 1);
    }

    private static Map<String, Object> refusal(String message) {
        Map<String, Object> r = reply("result", 0);
        r.put("error", message);
        return r;
    }

    private Map<String, Object> activate(User u, int bonusId, String code) {
        Map<String, Object> bonus = mall.bonus(bonusId);
        Present p = unused(u, bonusId);
        if (p == null) return refusal("Этот подарок не получен или уже активирован");
        String shopCode = string(mall.place(num(bonus.get("placeId"))), "code");
        if (code == null || !code.trim().equals(shopCode)) return refusal("Неверный код магазина");
        p.activated = true;
        p.activatedTime = System.currentTimeMillis();
        p.trNum = String.valueOf(nextTrNum++);
        if (p.tx != null) {
            p.tx.activated = 1;
            p.tx.activatedTime = p.activatedTime;
        }
        Map<String, Object> r = reply("result", 1);
        r.put("transactionNum", p.trNum);
        return r;
    }

    private Map<String, Object> userBonuses(User u, boolean activated) {
        List<Object> out = new ArrayList<>();
        for (Present p : u.presents) {
            if (p.activated != activated) continue;
            Map<String, Object> b = mall.bonus(p.bonusId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("bonusId", p.bonusId);
            m.put("activatedTime", p.activatedTime);
            m.put("trNum", p.trNum);
            m.put("title", b.get("title"));
            m.put("image", mall.img(string(b, "image")));
            m.put("bonus", p.price);
            out.add(m);
        }
        return reply("bonuses", out);
    }

    /** One turn of the wheel: paid with the fortune present's price, a gift by its weight or none. */
    private Map<String, Object> spin(User u) {
        Map<String, Object> wheel = null;
        for (Object o : list(mall.data.get("bonuses"))) if (num(obj(o).get("type")) == 3) wheel = obj(o);
        if (wheel == null) throw new Mall.Refused("Колесо фортуны сейчас недоступно");
        charge(u, wheel);
        int total = num(wheel.get("noPrizeWeight"));
        for (Object g : list(wheel.get("gifts"))) total += num(obj(g).get("weight"));
        int pick = random.nextInt(total);
        Map<String, Object> gift = null;
        for (Object g : list(wheel.get("gifts"))) {
            pick -= num(obj(g).get("weight"));
            if (pick < 0) {
                Map<String, Object> b = mall.bonus(num(obj(g).get("bonusId")));
                give(u, num(b.get("id")), 0, null);
                gift = new LinkedHashMap<>();
                gift.put("id", b.get("id"));
                gift.put("title", b.get("title"));
                break;
            }
        }
        MallServer.LOG.info("user " + u.id + " spun the wheel: " + (gift == null ? "no prize" : gift.get("title")));
        return reply("gift", gift);
    }

    private Map<String, Object> transactions(User u) {
        List<Object> out = new ArrayList<>();
        for (int k = u.txs.size() - 1; k >= 0; k--) {
            Tx t = u.txs.get(k);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", t.id);
            m.put("transactionTypeId", t.type);
            m.put("eventId", t.eventId);
            m.put("trValue", t.value);
            m.put("bonusId", t.bonusId);
            m.put("receiptId", t.receiptId);
            m.put("placeId", t.placeId);
            m.put("activated", t.activated);
            m.put("activatedTime", t.activatedTime);
            m.put("created", t.created);
            if (t.bonusId > 0) m.put("bonus", reply("title", mall.bonus(t.bonusId).get("title")));
            if (t.receiptId > 0) m.put("receipt", mall.receipts.receiptInfo(t.receiptId));
            if (t.eventId > 0) m.put("event", event(mall.find("events", t.eventId, "Нет события")));
            if (t.placeId > 0) m.put("place", reply("title", mall.place(t.placeId).get("title")));
            out.add(m);
        }
        Map<String, Object> r = reply("transactions", out);
        r.put("types", list(mall.data.get("transactionTypes")));
        List<Object> events = new ArrayList<>();
        for (Object o : list(mall.data.get("events"))) events.add(event(obj(o)));
        r.put("events", events);
        r.put("statuses", list(mall.data.get("receiptStatuses")));
        return r;
    }

    private static Map<String, Object> event(Map<String, Object> e) {
        Map<String, Object> m = reply("id", e.get("id"));
        m.put("title", e.get("title"));
        return m;
    }

    // ---- invites, feedback ---------------------------------------------------------------

    private long invitable(User u, Map<String, Object> body) {
        long friend = msisdn(body, "msisdn");
        if (friend == u.msisdn) throw new Mall.Refused("Нельзя пригласить самого себя");
        for (User x : users.values())
            if (x.msisdn == friend) throw new Mall.Refused("Этот номер уже участвует в программе");
        if (invites.containsKey(friend)) throw new Mall.Refused("Этот номер уже приглашён");
        return friend;
    }

    private String name(User u) {
        return u.fullname != null && !u.fullname.isEmpty() ? u.fullname : "Ваш друг";
    }

    private Map<String, Object> checkInvite(User u, Map<String, Object> body) {
        invitable(u, body);
        return reply("message", string(obj(mall.data.get("settings")), "inviteText").replace("{name}", name(u)));
    }

    private Map<String, Object> invite(User u, Map<String, Object> body) {
        long friend = invitable(u, body);
        String text = string(body, "message");
        text = text == null || text.trim().isEmpty()
                ? string(obj(mall.data.get("settings")), "inviteSms").replace("{name}", name(u))
                : text.replaceAll("<[^>]*>", "").trim();
        invites.put(friend, u.id);
        MallServer.LOG.info("SMS to +7" + friend + ": " + text);
        return new LinkedHashMap<>();
    }

    private Map<String, Object> feedback(User u, Map<String, Object> body) {
        String email = string(body, "email"), message = string(body, "message");
        if (message == null || message.trim().isEmpty()) throw new Mall.Refused("Напишите сообщение");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Mall.Refused("Укажите e-mail для ответа");
        Map<String, Object> type = mall.find("feedbackTypes", integer(body, "typeId"), "Неизвестная тема обращения");
        int placeId = body.get("placeId") == null ? 0 : integer(body, "placeId");
        String place = placeId == 0 ? "-" : string(mall.place(placeId), "title");
        List<byte[]> photos = new ArrayList<>();
        int bytes = 0;
        for (Object o : list(body.get("photos"))) {
            photos.add(decode((String) o));
            bytes += photos.get(photos.size() - 1).length;
        }
        String code = String.valueOf(nextTicket++);
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("code", code);
        t.put("userId", u.id);
        t.put("email", email);
        t.put("message", message);
        t.put("type", type.get("title"));
        t.put("place", place);
        t.put("photos", photos);
        tickets.add(t);
        MallServer.LOG.info("feedback ticket " + code + " from " + email + ": type '" + type.get("title") + "', shop '" + place
                + "', " + photos.size() + " photo(s) of " + bytes + " bytes, text: " + message);
        return reply("code", code);
    }

    static byte[] decode(String base64) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
            if (b.length == 0) throw new IllegalArgumentException();
            return b;
        } catch (IllegalArgumentException e) {
            throw new Mall.Refused("Изображение не получено");
        }
    }

    // ---- service orders ------------------------------------------------------------------

    private Booking booking(User u, int orderId) {
        for (Booking b : bookings) if (b.userId == u.id && b.orderId == orderId && b.statusId != 3) return b;
        return null;
    }

    private Map<String, Object> orders(User u) {
        List<Object> out = new ArrayList<>();
        for (Object o : list(mall.data.get("orders"))) {
            Map<String, Object> d = orderDetails(u, num(obj(o).get("id")));
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : new String[]{"id", "statusId", "booked", "title"}) m.put(k, d.get(k));
            m.put("placeTitle", mall.place(num(d.get("placeId"))).get("title"));
            m.put("timeBooked", d.get("timeBooked"));
            m.put("statusTitle", obj(mall.data.get("orderStatuses")).get(String.valueOf(d.get("statusId"))));
            m.put("imageSmall", mall.img(string(obj(o), "imageSmall")));
            out.add(m);
        }
        return reply("orders", out);
    }

    private Map<String, Object> orderDetails(User u, int id) {
        Map<String, Object> o = mall.find("orders", id, "Услуга не найдена");
        Booking b = booking(u, id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("orderId", b == null ? 0 : b.id);
        m.put("placeId", o.get("placeId"));
        m.put("imageLarge", mall.img(string(o, "imageLarge")));
        m.put("title", o.get("title"));
        m.put("booked", b == null ? 0 : 1);
        m.put("statusId", b == null ? 4 : b.statusId);
        m.put("description", o.get("description"));
        m.put("showform", o.get("showform"));
        m.put("phone", b == null ? null : b.phone);
        m.put("comment", b == null ? null : b.comment);
        m.put("personCount", b == null ? 0 : b.personCount);
        m.put("timeBooked", b == null ? null : (Object) b.timeBooked);
        return m;
    }

    private Map<String, Object> book(User u, Map<String, Object> body) {
        int id = integer(body, "id");
        Map<String, Object> o = mall.find("orders", id, "Услуга не найдена");
        if (num(o.get("showform")) == 0) throw new Mall.Refused("На эту услугу записывают по телефону");
        if (booking(u, id) != null) throw new Mall.Refused("Вы уже записаны на эту услугу");
        String phone = string(body, "phone") == null ? "" : string(body, "phone").replaceAll("\\D", "");
        if (phone.length() == 11 && (phone.startsWith("7") || phone.startsWith("8"))) phone = phone.substring(1);
        if (phone.length() != 10) throw new Mall.Refused("Укажите номер телефона");
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (!(body.get("timeBooked") instanceof Number) || ((Number) body.get("timeBooked")).longValue() < today.getTimeInMillis())
            throw new Mall.Refused("Выберите дату и время не раньше сегодняшнего дня");
        int persons = body.get("personCount") == null ? 0 : integer(body, "personCount");
        if (persons < 1) throw new Mall.Refused("Укажите число человек");
        Booking b = new Booking();
        b.id = nextBooking++;
        b.orderId = id;
        b.userId = u.id;
        b.timeBooked = ((Number) body.get("timeBooked")).longValue();
        b.phone = phone;
        b.personCount = persons;
        b.comment = string(body, "comment");
        bookings.add(b);
        MallServer.LOG.info("booking " + b.id + ": '" + o.get("title") + "' for user " + u.id + ", +7" + phone + ", "
                + persons + " person(s), " + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(b.timeBooked));
        return reply("orderId", b.id);
    }

    private Map<String, Object> cancel(User u, int bookingId) {
        for (Booking b : bookings) {
            if (b.id == bookingId && b.userId == u.id && b.statusId != 3) {
                b.statusId = 3;
                MallServer.LOG.info("booking " + b.id + " cancelled");
                return new LinkedHashMap<>();
            }
        }
        throw new Mall.Refused("Запись не найдена");
    }
}
