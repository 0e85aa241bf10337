package stub.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stub.server.Mall.integer;
import static stub.server.Mall.list;
import static stub.server.Mall.num;
import static stub.server.Mall.obj;
import static stub.server.Mall.reply;
import static stub.server.Mall.string;

/**
 * Stand-in server part: receipts for points — fiscal QR codes (verified and sent), photos
 * (uploaded, then the OCR text is searched for the sum, date, time and shop, and the user's
 * confirmation credits the points), the receipt images, and the poll that rates the shop.
 */
final class Receipts {
    static final class Receipt {
        int id;
        long userId;
        byte[] image;
        String qrdata;
        String fiscalKey;
        Double sum;
        Long purchased;
        int placeId;
        int statusId = 2;
        int errorId;
        int pollId;
        boolean rated;
        Accounts.Tx tx;
    }

    /** The fields of a fiscal receipt's QR code: t=yyyyMMddTHHmm&s=sum&fn=..&i=..&fp=..&n=1 */
    static final class Qr {
        long time;
        double sum;
        String fiscalKey;
        String fn;
        int n;
    }

    private static final Pattern AMOUNT = Pattern.compile("(?<![\\d.,])(\\d{1,3}(?:[ \\u00a0]\\d{3})+|\\d+)[.,](\\d{2})(?![\\d.,:])");
    private static final Pattern DATE = Pattern.compile("(?<!\\d)(\\d{2})[./-](\\d{2})[./-](\\d{4}|\\d{2})(?!\\d)");
    private static final Pattern TIME = Pattern.compile("(?<!\\d)([01]?\\d|2[0-3]):([0-5]\\d)(?!\\d)");
    private static final Pattern TOTAL = Pattern.compile("(?iu)ИТОГ|СУММА|К ОПЛАТЕ|TOTAL|ITOG|SUM");

    private final Mall mall;
    private final Accounts accounts;
    private final Map<Integer, Receipt> receipts = new LinkedHashMap<>();
    private int nextReceipt = 1001, nextPoll = 1;

    Receipts(Mall mall, Accounts accounts) {
        this.mall = mall;
        this.accounts = accounts;
    }

    Map<String, Object> call(String path, Map<String, Object> body) {
        switch (path) {
            case "receipt/send":
            case "receipt/update": return send(accounts.user(body), body, path.endsWith("update"));
            case "receipt/validate": return validate(receipt(accounts.user(body), body), string(body, "text"));
            case "receipt/confirm": return confirm(accounts.user(body), receipt(accounts.user(body), body), body);
            case "receipt/verifyQR": return verify(accounts.user(body), decodeUrl(string(body, "qrdata")));
            case "receipt/sendQR": return sendQr(accounts.user(body), string(body, "qrdata"));
            case "receipt/image": return image(receipt(accounts.user(body), body));
            case "poll/get": return poll(receipt(accounts.user(body), body));
            case "poll/rate": return rate(accounts.user(body), body);
            default: return null;
        }
    }

    private Receipt receipt(Accounts.User u, Map<String, Object> body) {
        Receipt r = receipts.get(integer(body, "receiptId"));
        if (r == null || r.userId != u.id) throw new Mall.Refused("Чек не найден");
        return r;
    }

    private Receipt create(Accounts.User u) {
        Receipt r = new Receipt();
        r.id = nextReceipt++;
        r.userId = u.id;
        r.tx = accounts.tx(u, 1, 0);
        r.tx.receiptId = r.id;
        receipts.put(r.id, r);
        return r;
    }

    /** The receipt's line of the history (Transaction.receipt). */
    Map<String, Object> receiptInfo(int id) {
        Receipt r = receipts.get(id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("purchased", r.purchased);
        m.put("sum", r.sum == null ? 0.0 : r.sum);
        m.put("statusId", r.statusId);
        m.put("errorId", r.errorId);
        m.put("receiptError", r.errorId == 0 ? null : obj(mall.data.get("receiptErrors")).get(String.valueOf(r.errorId)));
        String status = null;
        for (Object o : list(mall.data.get("receiptStatuses")))
            if (num(obj(o).get("id")) == r.statusId) status = string(obj(o), "title");
        m.put("receiptStatus", status);
        return m;
    }

    // ---- QR codes ------------------------------------------------------------------------

    private static String decodeUrl(String text) {
        try {
            return text == null ? null : URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** Reads a fiscal QR code; anything else is refused. */
    private Qr qr(String text) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String pair : (text == null ? "" : text.trim()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) f.put(pair.substring(0, eq).trim().toLowerCase(Locale.ROOT), pair.substring(eq + 1).trim());
        }
        Qr q = new Qr();
        try {
            String t = f.get("t");
            q.time = new SimpleDateFormat(t.length() > 13 ? "yyyyMMdd'T'HHmmss" : "yyyyMMdd'T'HHmm").parse(t).getTime();
            q.sum = Double.parseDouble(f.get("s").replace(',', '.'));
            q.n = Integer.parseInt(f.get("n"));
            q.fn = f.get("fn");
            if (q.sum <= 0 || !q.fn.matches("\\d{16}") || !f.get("i").matches("\\d+") || !f.get("fp").matches("\\d+"))
                throw new IllegalArgumentException();
            q.fiscalKey = q.fn + "/" + f.get("i") + "/" + f.get("fp");
        } catch (RuntimeException | ParseException e) {
            throw new Mall.Refused("Это не QR-код кассового чека");
        }
        if (q.n != 1) throw new Mall.Refused("Принимаются только чеки покупки");
        for (Receipt r : receipts.values())
            if (q.fiscalKey.equals(r.fiscalKey)) throw new Mall.Refused("Этот чек уже отправлен");
        return q;
    }

    private int placeOfFn(String fn) {
        for (Object o : list(mall.data.get("places")))
            if (list(obj(o).get("fn")).contains(fn)) return num(obj(o).get("id"));
        return 0;
    }

    /** 1: the shop is known by the fiscal drive, the code is enough; 0: a photo must show the shop. */
    private Map<String, Object> verify(Accounts.User u, String text) {
        Qr q = qr(text);
        return reply("res", placeOfFn(q.fn) != 0 ? 1 : 0);
    }

    private Map<String, Object> sendQr(Accounts.User u, String text) {
        Qr q = qr(text != null && text.contains("=") ? text : decodeUrl(text));
        Receipt r = create(u);
        r.qrdata = text;
        r.fiscalKey = q.fiscalKey;
        r.sum = q.sum;
        r.purchased = q.time;
        r.placeId = placeOfFn(q.fn);
        if (r.placeId != 0) accept(u, r);
        MallServer.LOG.info("receipt " + r.id + " by QR of user " + u.id + ": " + q.sum + " rub, status " + r.statusId);
        return reply("id", String.valueOf(r.id));
    }

    /** Accepts a receipt: its points (a share of the sum) go to the user. */
    private void accept(Accounts.User u, Receipt r) {
        for (Receipt x : receipts.values()) {
            if (x != r && x.statusId == 6 && x.placeId == r.placeId && x.sum.equals(r.sum)
                    && x.purchased / 60000 == r.purchased / 60000) {
                r.statusId = 7;
                r.errorId = 5;
                return;
            }
        }
        int points = (int) Math.floor(r.sum * num(obj(mall.data.get("settings")).get("pointsPercent")) / 100);
        r.statusId = 6;
        r.errorId = 0;
        r.tx.placeId = r.placeId;
        r.tx.value = points;
        u.balance += points;
    }

    // ---- photos --------------------------------------------------------------------------

    private Map<String, Object> send(Accounts.User u, Map<String, Object> body, boolean update) {
        byte[] image = Accounts.decode(string(body, "image"));
        Receipt r;
        if (body.get("receiptId") != null) {
            r = receipt(u, body);
            if (r.statusId == 7) {
                r.statusId = 2;
                r.errorId = 0;
            }
        } else if (update) {
            throw new Mall.Refused("Чек не найден");
        } else {
            r = create(u);
        }
        r.image = image;
        String qrdata = string(body, "qrdata");
        if (qrdata != null && !qrdata.isEmpty() && r.fiscalKey == null) {
            Qr q = qr(qrdata.contains("=") ? qrdata : decodeUrl(qrdata));
            r.qrdata = qrdata;
            r.fiscalKey = q.fiscalKey;
            r.sum = q.sum;
            r.purchased = q.time;
            r.placeId = placeOfFn(q.fn);
        }
        MallServer.LOG.info("receipt " + r.id + " photo of user " + u.id + ": " + image.length + " bytes");
        return reply("id", String.valueOf(r.id));
    }

    private Map<String, Object> image(Receipt r) {
        if (r.image == null) throw new Mall.Refused("Этот чек отправлен без фотографии");
        return reply("image", Base64.getEncoder().encodeToString(r.image));
    }

    /** Looks for the sum, the date and time, and the mall's shops in the recognised text. */
    private Map<String, Object> validate(Receipt r, String text) {
        Map<String, Object> w = reply("needConfirm", 1);
        w.put("receiptId", String.valueOf(r.id));
        if (r.statusId == 6) {
            w.put("needConfirm", 0);
            w.put("data", null);
            return w;
        }
        String t = text == null ? "" : text;
        String summ = null;
        for (String line : t.split("\n")) {
            Matcher a = AMOUNT.matcher(line);
            if (summ == null && TOTAL.matcher(line).find() && a.find()) summ = amount(a);
        }
        if (summ == null) {
            double best = -1;
            for (Matcher a = AMOUNT.matcher(t); a.find(); ) {
                if (Double.parseDouble(amount(a)) > best) {
                    best = Double.parseDouble(amount(a));
                    summ = amount(a);
                }
            }
        }
        String date = null;
        for (Matcher d = DATE.matcher(t); d.find() && date == null; ) {
            int day = Integer.parseInt(d.group(1)), month = Integer.parseInt(d.group(2));
            String year = d.group(3).length() == 2 ? "20" + d.group(3) : d.group(3);
            if (day >= 1 && day <= 31 && month >= 1 && month <= 12) date = d.group(1) + "." + d.group(2) + "." + year;
        }
        Matcher tm = TIME.matcher(t);
        String time = tm.find() ? String.format("%02d:%s", Integer.parseInt(tm.group(1)), tm.group(2)) : null;
        List<Object> shops = new ArrayList<>();
        for (Object o : list(mall.data.get("places")))
            if (mentions(t, string(obj(o), "title"))) shops.add(reply("title", obj(o).get("title")));
        if (summ == null && r.sum != null) summ = String.format(Locale.ROOT, "%.2f", r.sum);
        if (date == null && r.purchased != null) date = new SimpleDateFormat("dd.MM.yyyy").format(r.purchased);
        if (time == null && r.purchased != null) time = new SimpleDateFormat("HH:mm").format(r.purchased);
        if (shops.isEmpty() && r.placeId != 0) shops.add(reply("title", mall.place(r.placeId).get("title")));
        if (summ == null && date == null && shops.isEmpty()) {
            r.statusId = 7;
            r.errorId = 1;
            w.put("needConfirm", 2);
            w.put("data", null);
            return w;
        }
        Map<String, Object> data = reply("summ", summ == null ? "" : summ);
        data.put("date", date == null ? "" : date);
        data.put("time", time == null ? "" : time);
        data.put("shop", shops);
        w.put("data", data);
        MallServer.LOG.info("receipt " + r.id + " recognised: " + Json.write(data));
        return w;
    }

    private static String amount(Matcher a) {
        return a.group(1).replaceAll("[ \\u00a0]", "") + "." + a.group(2);
    }

    /** Whether the text names the shop: letters and digits compared, one OCR slip per five letters allowed. */
    static boolean mentions(String text, String title) {
        String t = text.toUpperCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]", "");
        String s = title.toUpperCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]", "");
        if (s.isEmpty()) return false;
        if (t.contains(s)) return true;
        int slips = s.length() / 5;
        if (slips == 0) return false;
        for (int start = 0; start < t.length(); start++)
            for (int len = s.length() - slips; len <= s.length() + slips; len++)
                if (start + len <= t.length() && len > 0 && distance(t.substring(start, start + len), s) <= slips) return true;
        return false;
    }

    private static int distance(String a, String b) {
        int[] prev = new int[b.length() + 1], cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) prev[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++)
                cur[j] = Math.min(Math.min(cur[j - 1], prev[j]) + 1, prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            int[] swap = prev;
            prev = cur;
            cur = swap;
        }
        return prev[b.length()];
    }

    /** The user's ticks: sum, date and shop all confirmed credit the points, else a person checks it. */
    private Map<String, Object> confirm(Accounts.User u, Receipt r, Map<String, Object> body) {
        if (r.statusId == 6) return new LinkedHashMap<>();
        String summ = string(body, "summ"), date = string(body, "date"), time = string(body, "time"), shop = string(body, "shop");
        int placeId = 0;
        for (Object o : list(mall.data.get("places")))
            if (shop != null && shop.equalsIgnoreCase(string(obj(o), "title"))) placeId = num(obj(o).get("id"));
        Double sum = null;
        Long purchased = null;
        try {
            if (summ != null && !summ.isEmpty()) sum = Double.parseDouble(summ.replace(',', '.').replaceAll("\\s", ""));
            if (date != null && !date.isEmpty()) {
                boolean withTime = time != null && !time.isEmpty();
                SimpleDateFormat f = new SimpleDateFormat(withTime ? "dd.MM.yyyy HH:mm" : "dd.MM.yyyy");
                f.setLenient(false);
                purchased = f.parse(withTime ? date + " " + time : date).getTime();
            }
        } catch (NumberFormatException | ParseException e) {
            throw new Mall.Refused("Сумма или дата указаны неверно");
        }
        if (sum != null) r.sum = sum;
        if (purchased != null) r.purchased = purchased;
        if (placeId != 0) r.placeId = placeId;
        if (sum != null && sum > 0 && purchased != null && placeId != 0 && purchased <= System.currentTimeMillis()) accept(u, r);
        MallServer.LOG.info("receipt " + r.id + " confirmed by user " + u.id + ": " + summ + ", " + date + " " + time + ", '"
                + shop + "', status " + r.statusId + ", points " + r.tx.value);
        return new LinkedHashMap<>();
    }

    // ---- polls ---------------------------------------------------------------------------

    /** A receipt whose shop is known gets one question about that shop. */
    private Map<String, Object> poll(Receipt r) {
        if (r.placeId == 0 || r.rated) return reply("poll", null);
        if (r.pollId == 0) r.pollId = nextPoll++;
        Map<String, Object> place = mall.place(r.placeId);
        Map<String, Object> p = reply("id", r.pollId);
        p.put("image", mall.img(string(place, "logo")));
        p.put("shop", place.get("title"));
        p.put("title", obj(mall.data.get("settings")).get("pollQuestion"));
        return reply("poll", p);
    }

    private Map<String, Object> rate(Accounts.User u, Map<String, Object> body) {
        Receipt r = receipt(u, body);
        if (r.pollId == 0 || r.pollId != integer(body, "pollId")) throw new Mall.Refused("Опрос не найден");
        if (r.rated) throw new Mall.Refused("Оценка уже получена");
        mall.rate(r.placeId, "poll:" + r.pollId, integer(body, "rating"));
        r.rated = true;
        MallServer.LOG.info("poll " + r.pollId + " of receipt " + r.id + ": rating " + integer(body, "rating")
                + ", comment: " + string(body, "comment"));
        return new LinkedHashMap<>();
    }
}
