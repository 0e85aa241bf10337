/*
 * Answers the app's requests from a content tree read once from a JSON data file: call sends each
 * path it knows to a builder that reshapes seed records into reply maps, and passes any other path
 * to Accounts and then Receipts, where null means not handled. Image names get the base address
 * and "img/" put in front, and a trailing _WxH.png in a name gives the width and height. A route
 * runs Dijkstra over vertices named "floor:name": corridors weigh their straight-line length, and
 * each step to another floor costs 50. The walk is then split into one part per floor. A place's
 * rating blends the seed average, weighted by its vote count, with the ratings kept in memory (one
 * per rater), rounded to one decimal. Look-ups that find nothing throw Refused, whose message the
 * user sees.
 */
package stub.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in server part: the mall's content (offers, films, places, presents, map, routes, parking
 * geometry, service data) seeded from stubs/server/mall.json, and the table of requests the app's
 * loaders send (see Accounts and Receipts for the users' side).
 */
final class Mall {
    /** A signed-in request without a known auth key: answered with HTTP 401. */
    static final class Unauthorized extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Unauthorized(String message) {
            super(message);
        }
    }

    /** A refusal the user should see: answered with {"error": message}. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refused(String message) {
            super(message);
        }
    }

    private static final Pattern SIZE = Pattern.compile("_(\\d+)x(\\d+)\\.png$");
    private static final String[] DAYS = {"Mo", "Tu", "We", "Th", "Fr", "Sa", "Su"};

    final Map<String, Object> data;
    final String base;
    final long loadedAt = System.currentTimeMillis();
    final Accounts accounts;
    final Receipts receipts;
    /** Ratings given to a place by the users and the receipt polls, by who gave them. */
    private final Map<Integer, Map<String, Integer>> ratings = new HashMap<>();

    Mall(Path dataFile, String base) throws java.io.IOException {
        this.data = obj(Json.parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)));
        this.base = base;
        this.accounts = new Accounts(this);
        this.receipts = new Receipts(this, accounts);
    }

    /** Answers one request of the protocol: path without the leading slash, the JSON body. */
    Map<String, Object> call(String path, Map<String, Object> body) {
        switch (path) {
            case "status/get": return reply("status", status());
            case "offers/list": return reply("offers", offers());
            case "offers/types": return reply("types", list(data.get("offerTypes")));
            case "offers/details": return reply("offer", offerDetails(offer(integer(body, "offerId"))));
            case "bonuses/list": return reply("bonuses", bonuses());
            case "bonuses/details": return reply("bonus", bonusDetails(bonus(integer(body, "bonusId"))));
            case "places/list": return reply("places", places());
            case "places/categories": return reply("categories", categories());
            case "places/types": return reply("types", list(data.get("placeTypes")));
            case "places/details": return reply("place", placeDetails(place(integer(body, "placeId"))));
            case "places/rate": return accounts.ratePlace(accounts.user(body), body);
            case "geomes/list": return reply("geomes", new ArrayList<>());
            case "map/get": return reply("map", map(integer(body, "floor")));
            case "route/get": return reply("route", route(string(body, "from"), string(body, "to")));
            case "service/data": return reply("service", service());
            case "feedback/types": return reply("types", list(data.get("feedbackTypes")));
            default: break;
        }
        Map<String, Object> r = accounts.call(path, body);
        if (r == null) r = receipts.call(path, body);
        return r;
    }

    // ---- content -------------------------------------------------------------------------

    private Map<String, Object> status() {
        Map<String, Object> s = new LinkedHashMap<>();
        Map<String, Object> settings = obj(data.get("settings"));
        s.put("id", 1);
        for (String k : new String[]{"offersUpdated", "beaconsUpd", "bonusUpdated", "placecatUpd", "geomesUpd", "mapUpdated"})
            s.put(k, loadedAt);
        for (int floor = 1; floor <= 6; floor++)
            s.put("mapFloor" + floor, mapData(floor) != null ? (Object) loadedAt : null);
        s.put("receiptStatus", settings.get("receiptStatus"));
        s.put("vtype", settings.get("vtype"));
        s.put("venabled", settings.get("venabled"));
        return s;
    }

    private List<Object> offers() {
        List<Object> out = new ArrayList<>();
        for (Object o : list(data.get("offers"))) {
            Map<String, Object> d = obj(o);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", d.get("id"));
            m.put("title", d.get("title"));
            m.put("created", date(d.get("created")));
            m.put("periodFrom", date(d.get("from")));
            m.put("periodTo", date(d.get("to")));
            image(m, "image", "width", "height", string(d, "image"));
            m.put("campaignId", d.get("campaignId"));
            m.put("text", d.get("text"));
            m.put("placeId", d.get("placeId"));
            image(m, "imageLarge", "widthLarge", "heightLarge", string(d, "imageLarge"));
            m.put("priority", d.get("priority"));
            m.put("offerTypeId", d.get("type"));
            m.put("onmap", d.get("onmap"));
            m.put("promo", d.get("promo"));
            m.put("promoImage", d.get("promoImage") != null ? img(string(d, "promoImage")) : null);
            out.add(m);
        }
        return out;
    }

    private void image(Map<String, Object> m, String key, String width, String height, String name) {
        m.put(key, img(name));
        Matcher size = SIZE.matcher(name);
        if (size.find()) {
            m.put(width, Integer.parseInt(size.group(1)));
            m.put(height, Integer.parseInt(size.group(2)));
        }
    }

    private Map<String, Object> offerDetails(Map<String, Object> d) {
        Map<String, Object> place = place(num(d.get("placeId")));
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", d.get("id"));
        m.put("placeId", d.get("placeId"));
        m.put("image", img(string(d, "imageLarge")));
        m.put("title", d.get("title"));
        m.put("periodFromStr", f.format(date(d.get("from"))));
        m.put("periodToStr", f.format(date(d.get("to"))));
        m.put("placeTitle", place.get("title"));
        m.put("mapcode", place.get("mapcode"));
        m.put("hours", place.get("hours"));
        m.put("text", d.get("text"));
        m.put("bonusId", d.containsKey("bonusId") ? num(d.get("bonusId")) : Integer.MAX_VALUE);
        if (d.containsKey("schedule")) {
            m.put("trailer", img(string(d, "trailer")));
            m.put("trailerUrl", d.get("trailerUrl"));
            m.put("buylink", d.get("buyurl"));
            m.put("buyurl", d.get("buyurl"));
            Map<String, Object> schedule = obj(d.get("schedule"));
            for (int k = 0; k < DAYS.length; k++)
                m.put("schedule" + DAYS[k], Json.write(showtimes(list(schedule.get(DAYS[k])), k)));
        }
        return m;
    }

    /** The shows of one weekday (0 = Monday) on its next date from today on; sale only ahead of time. */
    private List<Object> showtimes(List<Object> shows, int weekday) {
        List<Object> out = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        int today = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        day.add(Calendar.DAY_OF_MONTH, (weekday - today + 7) % 7);
        long now = System.currentTimeMillis();
        for (Object o : shows) {
            List<Object> show = list(o);
            String[] hm = ((String) show.get(0)).split(":");
            Calendar c = (Calendar) day.clone();
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("millis", c.getTimeInMillis());
            item.put("format", show.get(1));
            item.put("price", show.get(2));
            item.put("saleAllowed", c.getTimeInMillis() > now ? 1 : 0);
            out.add(item);
        }
        return out;
    }

    private List<Object> bonuses() {
        List<Object> out = new ArrayList<>();
        for (Object o : list(data.get("bonuses"))) {
            Map<String, Object> d = obj(o);
            if (Boolean.TRUE.equals(d.get("gift"))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", d.get("id"));
            m.put("title", d.get("title"));
            m.put("created", date(d.get("created")));
            m.put("price", d.get("price"));
            m.put("issuerId", d.get("placeId"));
            m.put("periodFrom", date(d.get("from")));
            m.put("periodTo", date(d.get("to")));
            m.put("image", img(string(d, "image")));
            m.put("placeTitle", place(num(d.get("placeId"))).get("title"));
            m.put("available", d.get("available"));
            m.put("bonusTypeId", d.get("type"));
            out.add(m);
        }
        return out;
    }

    private Map<String, Object> bonusDetails(Map<String, Object> d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", d.get("id"));
        m.put("placeId", d.get("placeId"));
        m.put("image", img(string(d, "image")));
        m.put("imageExtra", img(string(d, "imageExtra")));
        m.put("title", d.get("title"));
        m.put("price", d.get("price"));
        m.put("bonusTypeId", d.get("type"));
        m.put("text", d.get("text"));
        return m;
    }

    private List<Object> places() {
        List<Object> out = new ArrayList<>();
        for (Object o : list(data.get("places"))) {
            Map<String, Object> d = obj(o);
            int id = num(d.get("id"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("title", d.get("title"));
            m.put("cats", d.get("cats"));
            m.put("tags", d.get("tags"));
            m.put("top", d.get("top"));
            m.put("preview", img(string(d, "preview")));
            m.put("logo", img(string(d, "logo")));
            m.put("hasBonus", any("bonuses", id) ? 1 : 0);
            m.put("hasOffer", any("offers", id) ? 1 : 0);
            m.put("floor", floorOf(string(d, "mapcode")));
            out.add(m);
        }
        return out;
    }

    private boolean any(String area, int placeId) {
        for (Object o : list(data.get(area))) {
            Map<String, Object> d = obj(o);
            if (num(d.get("placeId")) == placeId && !Boolean.TRUE.equals(d.get("gift"))) return true;
        }
        return false;
    }

    private List<Object> categories() {
        List<Object> out = new ArrayList<>();
        for (Object o : list(data.get("categories"))) {
            Map<String, Object> d = obj(o);
            int shops = 0;
            for (Object p : list(data.get("places")))
                if (list(obj(p).get("cats")).contains((long) num(d.get("id")))) shops++;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", d.get("id"));
            m.put("title", d.get("title"));
            m.put("shopCount", shops);
            m.put("image", img(string(d, "image")));
            out.add(m);
        }
        return out;
    }

    private Map<String, Object> placeDetails(Map<String, Object> d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", d.get("id"));
        m.put("title", d.get("title"));
        m.put("favLogo", img(string(d, "logo")));
        m.put("mapcode", d.get("mapcode"));
        m.put("placeNum", d.get("placeNum"));
        m.put("hours", d.get("hours"));
        m.put("floor", floorOf(string(d, "mapcode")));
        m.put("phones", d.get("phones"));
        m.put("site", d.get("site"));
        m.put("rating", rating(d));
        m.put("preview", img(string(d, "preview")));
        m.put("description", d.get("description"));
        return m;
    }

    /** The seed rating with its votes, averaged with the users' and polls' ratings. */
    private double rating(Map<String, Object> place) {
        double votes = num(place.get("votes"));
        double sum = ((Number) place.get("rating")).doubleValue() * votes;
        for (int r : ratings.getOrDefault(num(place.get("id")), Collections.emptyMap()).values()) {
            sum += r;
            votes++;
        }
        return votes == 0 ? 0 : Math.round(sum / votes * 10) / 10.0;
    }

    void rate(int placeId, String who, int rating) {
        if (rating < 1 || rating > 5) throw new Refused("Оценка должна быть от 1 до 5");
        ratings.computeIfAbsent(placeId, k -> new HashMap<>()).put(who, rating);
    }

    private Map<String, Object> service() {
        Map<String, Object> m = new LinkedHashMap<>(obj(data.get("service")));
        m.put("id", 1);
        m.put("start", img(string(m, "start")));
        return m;
    }

    // ---- map and routes ------------------------------------------------------------------

    Map<String, Object> mapData(int floor) {
        for (Object o : list(data.get("maps")))
            if (num(obj(o).get("floor")) == floor) return obj(o);
        return null;
    }

    int floorOf(String mapcode) {
        if (mapcode == null) return 0;
        for (Object o : list(data.get("maps"))) {
            Map<String, Object> map = obj(o);
            if (position(map, mapcode) != null) return num(map.get("floor"));
        }
        return 0;
    }

    private Map<String, Object> map(int floor) {
        Map<String, Object> d = mapData(floor);
        if (d == null) return null;
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"floor", "width", "height", "bgColor", "selectColor", "borderWidth", "borderColor"})
            m.put(k, d.get(k));
        m.put("borderCoords", points(list(d.get("border"))));
        List<Object> places = new ArrayList<>();
        for (Object o : list(data.get("places"))) {
            Map<String, Object> p = obj(o);
            if (p.get("polygon") == null || floorOf(string(p, "mapcode")) != floor) continue;
            List<Object> polygon = list(p.get("polygon"));
            double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for (Object v : polygon) {
                double x = dbl(list(v).get(0)), y = dbl(list(v).get(1));
                minX = Math.min(minX, x); maxX = Math.max(maxX, x);
                minY = Math.min(minY, y); maxY = Math.max(maxY, y);
            }
            // a place marked mapLogo shows its logo in this square, the others their titles
            double side = Boolean.TRUE.equals(p.get("mapLogo")) ? Math.min(maxX - minX, maxY - minY) * 0.4 : 0;
            Map<String, Object> pm = new LinkedHashMap<>();
            pm.put("id", p.get("id"));
            pm.put("title", p.get("title"));
            pm.put("mapcode", p.get("mapcode"));
            pm.put("coords", points(polygon));
            pm.put("logoX", side == 0 ? 0 : (minX + maxX - side) / 2);
            pm.put("logoY", side == 0 ? 0 : (minY + maxY - side) / 2);
            pm.put("logoWidth", side);
            pm.put("logoHeight", side);
            places.add(pm);
        }
        m.put("places", places);
        List<Object> overlay = new ArrayList<>();
        for (Object o : list(d.get("overlays"))) {
            Map<String, Object> ov = obj(o);
            Map<String, Object> om = new LinkedHashMap<>();
            om.put("id", ov.get("id"));
            om.put("mapcode", ov.get("mapcode"));
            om.put("type", ov.get("type"));
            om.put("x", dbl(ov.get("x")));
            om.put("y", dbl(ov.get("y")));
            overlay.add(om);
        }
        m.put("overlay", overlay);
        return m;
    }

    private static List<Object> points(List<Object> coords) {
        List<Object> out = new ArrayList<>();
        for (Object v : coords) out.add(point(dbl(list(v).get(0)), dbl(list(v).get(1))));
        return out;
    }

    private static Map<String, Object> point(double x, double y) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("x", x);
        p.put("y", y);
        return p;
    }

    /** Where a name stands on a floor: a corridor node, an overlay (lift, escalator) or a place's door. */
    double[] position(Map<String, Object> map, String name) {
        Object node = obj(map.get("nodes")).get(name);
        if (node != null) return new double[]{dbl(list(node).get(0)), dbl(list(node).get(1))};
        for (Object o : list(map.get("overlays"))) {
            Map<String, Object> ov = obj(o);
            if (name.equals(ov.get("mapcode"))) return new double[]{dbl(ov.get("x")), dbl(ov.get("y"))};
        }
        for (Object o : list(data.get("places"))) {
            Map<String, Object> p = obj(o);
            if (name.equals(p.get("mapcode")) && p.get("door") != null) {
                // a place stands on the floor whose corridors reach its door
                for (Object c : list(map.get("corridors")))
                    if (list(c).contains(name))
                        return new double[]{dbl(list(p.get("door")).get(0)), dbl(list(p.get("door")).get(1))};
            }
        }
        return null;
    }

    /**
     * The shortest walk over the corridors (Dijkstra) from one map code to another; lifts and
     * escalators of the same map code join the floors. One RoutePoint per floor walked.
     */
    private List<Object> route(String from, String to) {
        Map<String, List<String>> edges = new HashMap<>();
        Map<String, double[]> where = new HashMap<>();
        for (Object o : list(data.get("maps"))) {
            Map<String, Object> map = obj(o);
            int floor = num(map.get("floor"));
            for (Object c : list(map.get("corridors"))) {
                String a = floor + ":" + list(c).get(0), b = floor + ":" + list(c).get(1);
                for (String v : new String[]{a, b}) {
                    String name = v.substring(v.indexOf(':') + 1);
                    double[] p = position(map, name);
                    if (p == null) throw new IllegalStateException("no position for " + name);
                    where.put(v, new double[]{p[0], p[1], floor});
                }
                edges.computeIfAbsent(a, k -> new ArrayList<>()).add(b);
                edges.computeIfAbsent(b, k -> new ArrayList<>()).add(a);
            }
        }
        for (String a : where.keySet())
            for (String b : where.keySet())
                if (!a.equals(b) && a.substring(a.indexOf(':')).equals(b.substring(b.indexOf(':')))
                        && (a.contains(":elv") || a.contains(":esc")))
                    edges.get(a).add(b);
        List<String> starts = new ArrayList<>(), ends = new ArrayList<>();
        for (String v : where.keySet()) {
            if (v.endsWith(":" + from)) starts.add(v);
            if (v.endsWith(":" + to)) ends.add(v);
        }
        if (starts.isEmpty() || ends.isEmpty()) throw new Refused("Маршрут не найден: нет точки на карте");
        Map<String, Double> dist = new HashMap<>();
        Map<String, String> prev = new HashMap<>();
        PriorityQueue<Object[]> queue = new PriorityQueue<>((x, y) -> Double.compare((Double) x[1], (Double) y[1]));
        for (String s : starts) {
            dist.put(s, 0.0);
            queue.add(new Object[]{s, 0.0});
        }
        while (!queue.isEmpty()) {
            Object[] head = queue.poll();
            String v = (String) head[0];
            if ((Double) head[1] > dist.get(v)) continue;
            for (String w : edges.getOrDefault(v, Collections.emptyList())) {
                double[] a = where.get(v), b = where.get(w);
                double len = a[2] != b[2] ? 50 : Math.hypot(a[0] - b[0], a[1] - b[1]);
                double d = dist.get(v) + len;
                if (d < dist.getOrDefault(w, Double.MAX_VALUE)) {
                    dist.put(w, d);
                    prev.put(w, v);
                    queue.add(new Object[]{w, d});
                }
            }
        }
        String end = null;
        for (String e : ends)
            if (dist.containsKey(e) && (end == null || dist.get(e) < dist.get(end))) end = e;
        if (end == null) throw new Refused("Маршрут не найден");
        List<String> path = new ArrayList<>();
        for (String v = end; v != null; v = prev.get(v)) path.add(0, v);
        List<Object> route = new ArrayList<>();
        int first = 0;
        for (int k = 1; k <= path.size(); k++) {
            if (k < path.size() && where.get(path.get(k))[2] == where.get(path.get(first))[2]) continue;
            List<Object> pathList = new ArrayList<>();
            for (int j = first; j < k; j++) pathList.add(point(where.get(path.get(j))[0], where.get(path.get(j))[1]));
            Map<String, Object> rp = new LinkedHashMap<>();
            rp.put("floor", (int) where.get(path.get(first))[2]);
            rp.put("from", name(path.get(first)));
            rp.put("to", name(path.get(k - 1)));
            rp.put("pathList", pathList);
            route.add(rp);
            first = k;
        }
        return route;
    }

    private static String name(String vertex) {
        return vertex.substring(vertex.indexOf(':') + 1);
    }

    /** The lift nearest to a parking place "B07-2" (letter column, number row, level). */
    Map<String, Object> nearestLift(String num) {
        Map<String, Object> parking = obj(data.get("parking"));
        Matcher m = Pattern.compile("([A-Z])(\\d{2})-(\\d)").matcher(num == null ? "" : num);
        int letter = m.matches() ? string(parking, "letters").indexOf(m.group(1)) : -1;
        if (letter < 0 || Integer.parseInt(m.group(2)) < 1 || Integer.parseInt(m.group(2)) > num(parking.get("numbers"))
                || Integer.parseInt(m.group(3)) < 1 || Integer.parseInt(m.group(3)) > num(parking.get("levels")))
            throw new Refused("Нет такого парковочного места: " + num);
        double x = dbl(parking.get("x")) + letter * dbl(parking.get("letterStep"));
        double y = dbl(parking.get("y")) + (Integer.parseInt(m.group(2)) - 1) * dbl(parking.get("numberStep"));
        Map<String, Object> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Object o : list(data.get("maps"))) {
            for (Object ov : list(obj(o).get("overlays"))) {
                Map<String, Object> lift = obj(ov);
                double d = Math.hypot(dbl(lift.get("x")) - x, dbl(lift.get("y")) - y);
                if ("lift".equals(lift.get("type")) && d < bestDistance) {
                    bestDistance = d;
                    best = new LinkedHashMap<>();
                    best.put("mapcode", lift.get("mapcode"));
                    best.put("floor", obj(o).get("floor"));
                }
            }
        }
        if (best == null) throw new Refused("В торговом центре нет лифтов");
        return best;
    }

    // ---- look-ups and helpers ------------------------------------------------------------

    Map<String, Object> offer(int id) {
        return find("offers", id, "Акция не найдена");
    }

    Map<String, Object> bonus(int id) {
        return find("bonuses", id, "Подарок не найден");
    }

    Map<String, Object> place(int id) {
        return find("places", id, "Магазин не найден");
    }

    Map<String, Object> find(String area, int id, String missing) {
        for (Object o : list(data.get(area)))
            if (num(obj(o).get("id")) == id) return obj(o);
        throw new Refused(missing);
    }

    String img(String name) {
        return name == null ? null : base + "img/" + name;
    }

    static Map<String, Object> reply(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    static int num(Object o) {
        return o == null ? 0 : ((Number) o).intValue();
    }

    static double dbl(Object o) {
        return ((Number) o).doubleValue();
    }

    static String string(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? null : v.toString();
    }

    static int integer(Map<String, Object> body, String key) {
        Object v = body.get(key);
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            throw new Refused("Не указано: " + key);
        }
    }

    /** A "yyyy-MM-dd" date of the data file as epoch milliseconds. */
    static long date(Object day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse((String) day).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("bad date in mall.json: " + day);
        }
    }
}
