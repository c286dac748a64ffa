// Stand-in for the fleet service and its address suggestions (see StubServer): every answer is computed from the
// seed data in stub/fleet.json, and the changes the app makes (points, alarms, notification settings and marks,
// vehicles, push device ids) are kept while it runs.
package com.sysabex.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Answers each request from in-memory state built once in the constructor, with trips, events,
 * vehicles and points derived from the seed. handle holds the object's lock while routing, so only
 * one request at a time reads or changes the lists and maps below.
 */
class FleetService implements HttpHandler {
    static final ObjectMapper M = new ObjectMapper();
    /**
     * WIRE is the format of query times and report headers. STAMP is the compact time in replies.
     * SHOWN is the displayed time, which singleMobile also parses back. DAY parses the
     * tripsummaryinfo date. YMD keys notification days, and these keys sort as text in date order.
     */
    static final DateTimeFormatter WIRE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
            STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss"), SHOWN = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss"),
            DAY = DateTimeFormatter.ofPattern("ddMMyyyy"), YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** A position of a vehicle. */
    record Fix(long mobile, LocalDateTime time, double lat, double lon, double speed) {}

    /** A trip: the positions between ignition on and off; idle means the engine still runs at its end. */
    record Trip(long mobile, List<Fix> fixes, boolean idle) {}

    /** An event at one position of a trip; rowno numbers it as a user notification too. */
    record Event(int rowno, String type, Fix at) {}

    final StubServer server;
    final JsonNode seed;
    /**
     * Taken once, without nanoseconds. Every trip time is an offset from it, and seedTrip finds
     * trips by recomputing now.minusMinutes(ago), so it must stay fixed for the life of the
     * object.
     */
    final LocalDateTime now = LocalDateTime.now().withNano(0);
    final List<Trip> trips = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    /**
     * Deep copies, so adding, editing or removing vehicles and points never changes seed, which
     * later calls still read as loaded.
     */
    final List<ObjectNode> mobiles = new ArrayList<>(), points = new ArrayList<>();
    final Map<String, String> sessions = new HashMap<>();   // session token -> language
    /**
     * Keyed by the vehicle id and the alarm type joined by one space, so each vehicle holds at
     * most one alarm per type; a later PUT replaces it.
     */
    final Map<String, ObjectNode> alarms = new LinkedHashMap<>();   // "mobile type" -> alarm
    final Map<String, String> settings = new LinkedHashMap<>();   // event type -> "1" on, "0" off
    /**
     * Row numbers of events marked read; notifications skips these when only unread ones are asked
     * for.
     */
    final Set<Integer> read = new HashSet<>();
    final Set<String> pushDevices = new HashSet<>();   // device ids registered for push messages, not logged out
    /**
     * Generated report PDFs by file name, served without a session under reportfile/ and kept
     * while the server runs.
     */
    final Map<String, byte[]> files = new HashMap<>();
    /**
     * One counter serves both new vehicles and new customer points, so no two ids given out here
     * are equal.
     */
    long nextId = 1000;

    FleetService(StubServer server) {
        this.server = server;
        // An IOException while reading the seed is rethrown unchecked, so the constructor fails
        // instead of leaving seed unset.
        try {
            seed = M.readTree(FleetService.class.getResource("/stub/fleet.json"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        seed.get("mobiles").forEach(m -> mobiles.add(m.deepCopy()));
        seed.get("customerPoints").forEach(p -> points.add(p.deepCopy()));
        seed.get("alarms").forEach(a -> alarms.put(a.get("mobile").asText() + " " + a.get("alarmType").asText(), (ObjectNode) a.deepCopy()));
        // Each event type starts with its seed notify flag, in seed order, because the map is a
        // LinkedHashMap.
        seed.get("eventTypes").fields().forEachRemaining(e -> settings.put(e.getKey(), e.getValue().get("notify").asText()));
        // Each seed trip takes its first take points of a named route (all when take is absent).
        // The first point is ago minutes before now and the points are step minutes apart.
        // Example: ago 90, step 5, take 3 give fixes at now-90, now-85 and now-80. Each route
        // point is [lat, lon, speed].
        for (JsonNode t : seed.get("trips")) {
            JsonNode route = seed.get("routes").get(t.get("route").asText());
            int n = t.path("take").asInt(route.size());
            LocalDateTime start = now.minusMinutes(t.get("ago").asLong());
            List<Fix> fixes = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                // With reverse, index i reads point size-1-i, so take 3 on a 10-point route gives
                // points 9, 8 and 7: the route's end, walked backwards.
                JsonNode p = route.get(t.path("reverse").asBoolean() ? route.size() - 1 - i : i);
                fixes.add(new Fix(t.get("mobile").asLong(), start.plusMinutes(i * t.get("step").asLong()),
                        p.get(0).asDouble(), p.get(1).asDouble(), p.get(2).asDouble()));
            }
            trips.add(new Trip(t.get("mobile").asLong(), fixes, t.path("idle").asBoolean()));
        }
        // Oldest start first. status and mobile take the last matching trip through reduce((a, b)
        // -> b) as the newest, which relies on this order.
        trips.sort(Comparator.comparing(t -> t.fixes().get(0).time()));
        // A seed event names a seed trip index and a fix index in it. Its rowno is its 1-based
        // place in seed order. The seed index must go through seedTrip because sorting has moved
        // the trips.
        for (JsonNode e : seed.get("events"))
            events.add(new Event(events.size() + 1, e.get("type").asText(), seedTrip(e.get("trip").asInt()).fixes().get(e.get("at").asInt())));
    }

    /**
     * Finds the built trip for a seed trip by mobile and start time. Two seed trips with the same
     * mobile and ago resolve to the first, and no match throws NoSuchElementException.
     */
    Trip seedTrip(int index) {
        JsonNode t = seed.get("trips").get(index);
        return trips.stream().filter(x -> x.mobile() == t.get("mobile").asLong()
                && x.fixes().get(0).time().equals(now.minusMinutes(t.get("ago").asLong()))).findFirst().orElseThrow();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            // The context path: requests under /address/ get suggestions, and for all others the
            // part of the path after it is the route key.
            String base = ex.getHttpContext().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            // The body is read before the lock is taken. An empty body becomes an empty object, so
            // body.path calls in route give missing nodes instead of failing.
            byte[] body = ex.getRequestBody().readAllBytes();
            Object reply;
            synchronized (this) {
                reply = base.equals("/address/") ? suggestions(q)
                        : route(ex, ex.getRequestURI().getPath().substring(base.length()), q, body.length > 0 ? M.readTree(body) : M.createObjectNode());
            }
            // null comes only from an unknown session and is answered 401 with no body.
            if (reply == null) {
                ex.sendResponseHeaders(401, -1);
                return;
            }
            // Byte replies are the FAQ page and report PDFs, typed by a .pdf path suffix; anything
            // else is serialized as JSON.
            byte[] out = reply instanceof byte[] b ? b : M.writeValueAsBytes(reply);
            ex.getResponseHeaders().set("Content-Type", reply instanceof byte[]
                    ? (ex.getRequestURI().getPath().endsWith(".pdf") ? "application/pdf" : "text/html; charset=utf-8") : "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(e instanceof IllegalStateException ? 404 : 400, -1);
        } finally {
            ex.close();
        }
    }

    /** The reply to one call: a JSON object, bytes of a file, or null when the session is unknown. */
    Object route(HttpExchange ex, String path, Map<String, String> q, JsonNode body) {
        // token is the session header; the logout calls also accept it from the body.
        String method = ex.getRequestMethod(), token = ex.getRequestHeaders().getFirst("token");
        // These calls need no session and are answered before the token is checked.
        switch (path) {
            case "registerfastloginsdk":
                return register(q, body);
            case "forceupdatecontrol":
                // Versions compare part by part. A missing appVersion counts as "0", which is
                // older than any minimum above zero, so the client is told to update.
                boolean old = compareVersions(q.getOrDefault("appVersion", "0"), seed.get("minVersion").asText()) < 0;
                return obj("status", old ? 1 : 0, "errorDesc", old ? text(q.get("language"),
                        "A new version of the app is required. Please update it.", "Uygulamanın yeni bir sürümü gerekiyor. Lütfen güncelleyin.") : "");
            case "logout":
                // asText(token) falls back to the header token only when the body has no token
                // field. A missing fcmToken removes the empty string.
                sessions.remove(body.path("token").asText(token));
                pushDevices.remove(body.path("fcmToken").asText());
                return obj("status", 0);
            case "logoutuserfromeverywhere":
                // The clear only happens when the given token is a live session; otherwise nothing
                // changes, yet the reply is still status 0.
                if (sessions.containsKey(body.path("token").asText(token))) {   // one user: all sessions and devices are theirs
                    sessions.clear();
                    pushDevices.clear();
                }
                return obj("status", 0);
            case "sss":
                return faq(q.getOrDefault("lang", "tr"));
        }
        // Report links work without a token. 11 is the length of "reportfile/", and an unknown
        // name falls through to the session check.
        if (path.startsWith("reportfile/") && files.containsKey(path.substring(11))) return files.get(path.substring(11));
        // The language stored at register is the default for every text in the routes below.
        String lang = sessions.get(token);
        if (lang == null) return null;
        // The last path segment, used by routes whose path ends in a number.
        String[] seg = path.split("/");
        String id = seg[seg.length - 1];
        // Only a trailing number becomes {}, so "GET mobiles/1001" matches "GET mobiles/{}", while
        // numbers earlier in a path stay as they are.
        switch (method + " " + path.replaceAll("/\\d+$", "/{}")) {
            case "GET auth/validate":
                return obj("status", 0);
            case "GET user":
                return ((ObjectNode) seed.get("user").deepCopy()).put("language", lang);
            case "GET usergroups":
                // Group names use the query language when given, else the session's.
                return obj("userGroup", array(seed.get("groups"), g -> ((ObjectNode) g.deepCopy())
                        .put("groupValue", g.get("groupValue").path(q.getOrDefault("language", lang)).asText())));
            case "GET mobiles/groupstatus/{}":
                String group = q.get("groupname");
                // Id 40 keeps every vehicle; any other id must equal a status code from 41 to 44.
                // A group matches the vehicle's groupname or any entry of its comma-separated
                // vehicleGroups.
                return obj("mobile", array(mobiles.stream().filter(m -> id.equals("40") || id.equals(String.valueOf(status(m))))
                        .filter(m -> group == null || group.equals(m.get("groupname").asText())
                                || Arrays.asList(m.get("vehicleGroups").asText().split(",")).contains(group)).collect(Collectors.toList()), this::mobile));
            case "GET mobiles/{}":
                // An unknown vehicle id gives an empty object, not an error.
                return mobiles.stream().filter(m -> m.get("mobile").asText().equals(id)).findFirst().map(this::singleMobile).orElse(obj());
            case "GET addMobileActivation":
                return obj("drivePerformance", addMobile(q.get("imei"), q.get("alias"), lang));
            case "GET customerpoint":
                double lat = num(q, "latitude"), lon = num(q, "longitude");
                // Each copy gets its rounded distance in metres. The keep predicate tests the
                // mapped copy, so with a radius, only points within that many metres remain.
                return obj("region", array(points, p -> ((ObjectNode) p.deepCopy()).put("distance", Math.round(away(p, lat, lon))),
                        p -> !q.containsKey("radius") || p.get("distance").asDouble() <= num(q, "radius")));
            case "PUT customerpoint":
                return obj("status", savePoint(null, q) ? 0 : 1);
            case "PUT customerpoint/update":
                // An unknown regionId makes find return null, and savePoint then refuses it,
                // giving status 1.
                return obj("status", savePoint(find(points, "id", q.get("regionId")), q) ? 0 : 1);
            case "DELETE customerpoint":
                // remove(null) is false for an unknown id, giving status 1.
                return obj("status", points.remove(find(points, "id", q.get("regionId"))) ? 0 : 1);
            case "GET intervaldata/trips/{}":
                // tripsOf has inclusive bounds, so one second off the end leaves out a trip that
                // starts exactly at endTime.
                return summary(tripsOf(Long.parseLong(id), time(q, "startTime"), time(q, "endTime").minusSeconds(1)));
            case "GET lightpositions/{}":
                LocalDateTime from = time(q, "startTime"), to = time(q, "endTime");
                // Positions of all the vehicle's trips whose own times fall inside the inclusive
                // range, whenever each trip started.
                return obj("dataLightPosition", array(trips.stream().filter(t -> t.mobile() == Long.parseLong(id)).flatMap(t -> t.fixes().stream())
                        .filter(f -> !f.time().isBefore(from) && !f.time().isAfter(to)).collect(Collectors.toList()),
                        f -> obj("latitude", f.lat(), "longitude", f.lon(), "location", place(f), "posSpeed", String.valueOf((int) f.speed()),
                                "pos_time_stamp", SHOWN.format(f.time()))));
            case "GET tripsummaryinfo":
                // A ddMMyyyy date covers 00:00:00 to 23:59:59 of that day.
                LocalDateTime day = LocalDate.parse(q.get("date"), DAY).atStartOfDay();
                ObjectNode sum = summary(tripsOf(Long.parseLong(q.get("mobile")), day, day.plusDays(1).minusSeconds(1)));
                // summary gives metres, so the distance here is turned into kilometres.
                return obj("distance", sum.get("distanceTotal").asDouble() / 1000, "duration", sum.get("timeTotal"),
                        "rolantiTotal", sum.get("rolantiTotal"), "speedAvg", sum.get("averageSpeed"), "speedMax", sum.get("speedMax"));
            case "GET lightevents":
                // itemNumber is a limit per vehicle, 1 by default. With 3 vehicles and itemNumber
                // 2, up to 6 events come back, newest first, and only for vehicles still in
                // mobiles.
                int n = Integer.parseInt(q.getOrDefault("itemNumber", "1"));
                List<Event> latest = new ArrayList<>();
                mobiles.forEach(m -> events.stream().filter(e -> e.at().mobile() == m.get("mobile").asLong())
                        .sorted(Comparator.comparing((Event e) -> e.at().time()).reversed()).limit(n).forEach(latest::add));
                latest.sort(Comparator.comparing((Event e) -> e.at().time()).reversed());
                return obj("getEvent", array(latest, e -> obj("alias", alias(e.at().mobile()), "exceptionDescription", eventName(e.type(), lang),
                        "lbsLocation", place(e.at()), "mobile", String.valueOf(e.at().mobile()), "posLatitude", String.valueOf(e.at().lat()),
                        "posLongitude", String.valueOf(e.at().lon()), "posSpeed", String.valueOf((int) e.at().speed()), "posTimeStamp", STAMP.format(e.at().time()))));
            case "GET alarm":
                ObjectNode alarm = alarms.get(q.get("mobile") + " " + q.get("alarmType"));
                // An activeFlag other than "1", or no alarm, gives an empty list; otherwise the
                // list holds one entry with active_flag 1.
                return obj("alarm", alarm == null || !"1".equals(q.getOrDefault("activeFlag", "1")) ? M.createArrayNode()
                        : M.createArrayNode().add(obj("mobile", alarm.get("mobile"), "distance", alarm.get("distance"), "active_flag", 1)));
            case "PUT alarm":
                // An unknown vehicle or a missing type stores nothing. Missing latitude, longitude
                // or distance later fail num and give 400.
                if (find(mobiles, "mobile", q.get("mobile")) == null || !q.containsKey("alarmType"))
                    return obj("errorDesc", text(lang, "The alarm could not be set.", "Alarm kurulamadı."));
                alarms.put(q.get("mobile") + " " + q.get("alarmType"), obj("mobile", Long.parseLong(q.get("mobile")), "alarmType", q.get("alarmType"),
                        "latitude", num(q, "latitude"), "longitude", num(q, "longitude"), "distance", num(q, "distance")));
                return obj("errorDesc", text(lang, "The alarm is set.", "Alarm kuruldu."));
            case "DELETE alarm":
                return obj("errorDesc", alarms.remove(q.get("mobile") + " " + q.get("alarmType")) != null
                        ? text(lang, "The alarm is removed.", "Alarm kaldırıldı.") : text(lang, "There is no such alarm.", "Böyle bir alarm yok."));
            case "PUT alarm/set":
                // The alarms parameter is a type and a flag, as in "overspeed,1". The type must be
                // a known event type and the flag 0 or 1.
                String[] kv = q.getOrDefault("alarms", "").split(",");
                if (kv.length != 2 || !settings.containsKey(kv[0]) || !kv[1].matches("[01]"))
                    return obj("status", 1, "errorDesc", text(lang, "Unknown notification.", "Bilinmeyen bildirim."));
                settings.put(kv[0], kv[1]);
                return obj("status", 0, "errorDesc", text(lang, "The notification setting is saved.", "Bildirim ayarı kaydedildi."));
            case "GET notification/list":
                return obj("notification", array(settings.keySet(), k -> obj("key", k, "description", eventName(k, lang), "status", settings.get(k))));
            case "GET usernotification/getusernotificationbyinterval":
                // Days are yyyyMMdd strings in reverse order, so the newest day is first. Events
                // arrive oldest first, and insert(0) puts each day's newest first.
                Map<String, ArrayNode> days = new TreeMap<>(Comparator.reverseOrder());
                // alarmStatus "1" asks for unread events only.
                notifications(time(q, "startTime"), time(q, "endTime"), "1".equals(q.get("alarmStatus"))).forEach(e ->
                        days.computeIfAbsent(YMD.format(e.at().time()), d -> M.createArrayNode()).insert(0, obj("mobile", e.at().mobile(),
                                "alias", alias(e.at().mobile()), "rowno", e.rowno(), "eventCodeDesc", eventName(e.type(), lang), "posTimeStamp",
                                STAMP.format(e.at().time()), "posLatitude", e.at().lat(), "posLongitude", e.at().lon(), "posSpeed", e.at().speed(), "lbsLocation", place(e.at()))));
                return obj("getUserNotificationBetweenInterval", array(days.keySet(), d -> obj("date", d, "userNotification", days.get(d))));
            case "PUT usernotification/markallusernotification":
                // Marks only unread events of switched-on types in the range. Events of
                // switched-off types stay unread.
                notifications(time(q, "startDate"), time(q, "endDate"), true).forEach(e -> read.add(e.rowno()));
                return obj("status", 0);
            case "PUT usernotification/marksingleusernotification":
                // rowno must match. A given posTimeStamp must equal the event's; when absent it
                // defaults to the event's own, so it always matches. An event already read still
                // gives 0.
                return obj("status", events.stream().filter(e -> String.valueOf(e.rowno()).equals(q.get("rowno"))
                        && STAMP.format(e.at().time()).equals(q.getOrDefault("posTimeStamp", STAMP.format(e.at().time()))))
                        .findFirst().map(e -> read.add(e.rowno())).isPresent() ? 0 : 1);
            case "GET driveperformance":
                return obj("drivePerformance", performance(q.get("mobileId"), time(q, "startTime"), time(q, "endTime"), lang));
            case "GET reports/grouplist":
                // Group and report names are in the session language; a missing translation gives
                // an empty string.
                return obj("reportGroup", array(seed.get("reportGroups"), g -> obj("rgId", g.get("rgId"), "rg_name_translated", g.get("name").path(lang).asText(),
                        "report", array(g.get("reports"), r -> obj("rowno", r.get("rowno"), "report_name_translated", r.get("name").path(lang).asText())))));
            case "GET reports/{}":
                return report(ex, id, q, lang);
            case "POST support/sendinfo":
                // type must be one digit from 0 to 3 and message must not be blank; nothing is
                // stored either way.
                if (!q.getOrDefault("type", "").matches("[0-3]") || q.getOrDefault("message", "").isBlank())
                    return obj("errorDesc", text(lang, "The message could not be sent.", "Mesaj gönderilemedi."));
                return obj("errorDesc", "Success");
        }
        // Reached by any method and path pair not listed above, and answered 404 by handle.
        throw new IllegalStateException(method + " " + path);
    }

    ObjectNode register(Map<String, String> q, JsonNode body) {
        // The login token must be one StubServer.loginTokens holds; the session then gets a random
        // UUID token bound to the query language, tr by default.
        String login = body.path("turkcelltoken").asText(null), lang = q.getOrDefault("language", "tr");
        if (login == null || !StubServer.loginTokens.contains(login))
            return obj("status", 1, "errorDesc", text(lang, "The login could not be verified.", "Giriş doğrulanamadı."));
        String token = UUID.randomUUID().toString();
        sessions.put(token, lang);
        // Only a non-empty deviceId is registered for push.
        if (!q.getOrDefault("deviceId", "").isEmpty()) pushDevices.add(q.get("deviceId"));
        return obj("status", 0, "token", token, "username", seed.get("user").get("username"));
    }

    /**
     * Compares dot-separated numeric parts, with missing parts as 0: "1.2" equals "1.2.0", and
     * "1.10" is newer than "1.9" because 10 > 9. A part that is not a number throws
     * NumberFormatException.
     */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    /** 41 moving, 42 idling, 43 parked, 44 passive (no position for a day). */
    int status(JsonNode mobile) {
        // Takes the last fix of the newest trip. With no trip, or a last fix more than a day
        // before now, the vehicle is passive.
        Trip last = trips.stream().filter(t -> t.mobile() == mobile.get("mobile").asLong()).reduce((a, b) -> b).orElse(null);
        Fix fix = last == null ? null : last.fixes().get(last.fixes().size() - 1);
        if (fix == null || fix.time().isBefore(now.minusDays(1))) return 44;
        // A moving last fix wins, then a trip marked idle, else the vehicle is parked.
        return fix.speed() > 0 ? 41 : last.idle() ? 42 : 43;
    }

    ObjectNode mobile(JsonNode m) {
        // The odometer at now, rounded to whole kilometres.
        ObjectNode o = obj("mobileStatus", status(m), "totalDistanceTravelled", Math.round(odometer(m.get("mobile").asLong(), now)));
        for (String k : new String[]{"mobile", "alias", "driverInfo", "iconUri", "groupname", "vehicleGroups"}) o.set(k, m.get(k));
        // Position fields come from the last fix of the newest trip; a vehicle with no trips has
        // none of them.
        trips.stream().filter(t -> t.mobile() == m.get("mobile").asLong()).reduce((a, b) -> b).map(t -> t.fixes().get(t.fixes().size() - 1))
                .ifPresent(f -> o.put("posLatitude", f.lat()).put("posLongitude", f.lon()).put("posSpeed", f.speed())
                        .put("posTimestampStrtime", SHOWN.format(f.time())).put("lbsLocation", place(f)));
        return o;
    }

    ObjectNode singleMobile(JsonNode m) {
        ObjectNode o = mobile(m).put("aciklama", m.path("aciklama").asText()).put("telemetryFlag", m.has("telemetry") ? 1 : 0);
        // Only with a position: the nearest customer point and the nearest seed place, each with
        // its distance.
        if (o.has("posLatitude")) o.put("lbsCustomerPoint", near(points, o.get("posLatitude").asDouble(), o.get("posLongitude").asDouble()))
                .put("lbsPoint", near(seed.get("places"), o.get("posLatitude").asDouble(), o.get("posLongitude").asDouble()));
        // The displayed time is parsed back and written in STAMP form; empty when there is no
        // position.
        String stamp = o.has("posTimestampStrtime") ? STAMP.format(LocalDateTime.parse(o.get("posTimestampStrtime").asText(), SHOWN)) : "";
        // Seed telemetry and canbus are [name, value] pairs; when absent, path gives a missing
        // node, which yields no items, so the lists are empty.
        o.set("telemetry", obj("posTimestamp", stamp, "tlmlist", array(m.path("telemetry"), v -> obj("name", v.get(0), "value", v.get(1)))));
        o.set("canbus", obj("posTimestamp", stamp, "canList", array(m.path("canbus"), v -> obj("name", v.get(0), "value", v.get(1)))));
        return o;
    }

    /** 1 added, 0 no such device, -1 the device already has a vehicle. */
    ObjectNode addMobile(String imei, String alias, String lang) {
        // Checks run in order: an imei neither in devices nor on a vehicle gives 0; an imei
        // already on a vehicle, or a blank alias, gives -1; so device is known non-null when the
        // vehicle is built.
        JsonNode device = find(seed.get("devices"), "imei", imei);
        if (device == null && find(mobiles, "imei", imei) == null) return obj("status", 0);
        if (find(mobiles, "imei", imei) != null || alias == null || alias.isBlank())
            return obj("status", -1, "errorDesc", text(lang, "The vehicle could not be added.", "Araç eklenemedi."));
        // A new vehicle takes the device icon, starts at odometer 0 and has no trips, so status
        // reports it as passive.
        mobiles.add(obj("mobile", nextId++, "alias", alias, "driverInfo", "", "iconUri", device.get("iconUri"), "groupname", "",
                "vehicleGroups", "", "imei", imei, "odometer", 0));
        return obj("status", 1);
    }

    boolean savePoint(ObjectNode point, Map<String, String> q) {
        // The && binds first: an update whose regionId found no point fails, and so does any call
        // without a regionName.
        if (q.containsKey("regionId") && point == null || q.getOrDefault("regionName", "").isBlank()) return false;
        try {
            // The node is built in full before being stored, so a missing or bad number fails here
            // and leaves points unchanged.
            ObjectNode p = obj("id", point == null ? nextId++ : point.get("id").asLong(), "name", q.get("regionName"), "latitude", num(q, "latitude"),
                    "longitude", num(q, "longitude"), "typ", Integer.parseInt(q.get("pointtype")), "tolerance", num(q, "radius"));
            if (point == null) points.add(p);
            else point.setAll(p);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Trips of the vehicle whose first fix lies in the inclusive range; a trip that started before
     * from is left out even if it runs into the range.
     */
    List<Trip> tripsOf(long mobile, LocalDateTime from, LocalDateTime to) {
        return trips.stream().filter(t -> t.mobile() == mobile && !t.fixes().get(0).time().isBefore(from) && !t.fixes().get(0).time().isAfter(to))
                .collect(Collectors.toList());
    }

    /** Totals of the trips and a row for each, newest first; distances in metres, times in minutes, speeds in km/h. */
    ObjectNode summary(List<Trip> list) {
        ArrayNode rows = M.createArrayNode();
        double distance = 0, time = 0, idle = 0, max = 0;
        for (Trip t : list) {
            List<Fix> f = t.fixes();
            // Whole minutes between the first and last fix, truncated.
            double d = 0, i = 0, top = 0, minutes = Duration.between(f.get(0).time(), f.get(f.size() - 1).time()).toMinutes();
            for (int k = 0; k < f.size(); k++) {
                top = Math.max(top, f.get(k).speed());
                if (k == 0) continue;
                d += distance(f.get(k - 1).lat(), f.get(k - 1).lon(), f.get(k).lat(), f.get(k).lon());
                // The time after each stopped fix, until the next fix, counts as idle. Fixes at 0
                // (speed 0), 5 (30), 10 (0) and 15 minutes give 5 + 5 = 10 idle minutes.
                if (f.get(k - 1).speed() == 0) i += Duration.between(f.get(k - 1).time(), f.get(k).time()).toMinutes();
            }
            // insert(0) turns the oldest-first input into newest-first rows. speedAvg is km/h:
            // 12000 m over 20 minutes gives 12 / (20 / 60) = 36.
            rows.insert(0, obj("alias", alias(t.mobile()), "driverName", find(mobiles, "mobile", String.valueOf(t.mobile())).get("driverInfo"),
                    "startPosTimeStamp", STAMP.format(f.get(0).time()), "stopPosTimeStamp", STAMP.format(f.get(f.size() - 1).time()),
                    "startLbsLocation", place(f.get(0)), "stopLbsLocation", place(f.get(f.size() - 1)), "deltaTime", minutes,
                    "speedMax", top, "speedAvg", minutes > 0 ? Math.round(d / 1000 / (minutes / 60)) : 0, "startKm", Math.round(odometer(t.mobile(), f.get(0).time())),
                    "rolantiTotal", i, "distanceGps", Math.round(d)));
            distance += d;
            time += minutes;
            idle += i;
            max = Math.max(max, top);
        }
        // The average speed comes from the totals, not from averaging each trip's speed.
        return obj("averageSpeed", time > 0 ? Math.round(distance / 1000 / (time / 60)) : 0, "distanceTotal", Math.round(distance),
                "timeTotal", time, "rolantiTotal", idle, "speedMax", max, "dataTrip", rows);
    }

    /** Kilometres on the clock at a time: the seed's reading plus the trips before it. */
    double odometer(long mobile, LocalDateTime at) {
        // The seed reading plus the length of every trip that starts strictly before at; an
        // unknown vehicle throws NullPointerException.
        double km = find(mobiles, "mobile", String.valueOf(mobile)).path("odometer").asDouble();
        for (Trip t : tripsOf(mobile, LocalDateTime.MIN, at.minusSeconds(1)))
            for (int k = 1; k < t.fixes().size(); k++)
                km += distance(t.fixes().get(k - 1).lat(), t.fixes().get(k - 1).lon(), t.fixes().get(k).lat(), t.fixes().get(k).lon()) / 1000;
        return km;
    }

    /** The events the user is notified of (their type switched on), oldest first; unread only if asked. */
    List<Event> notifications(LocalDateTime from, LocalDateTime to, boolean unread) {
        // A type missing from settings gives null and is left out. The range is inclusive, and the
        // result is sorted oldest first.
        return events.stream().filter(e -> "1".equals(settings.get(e.type())) && !(unread && read.contains(e.rowno()))
                && !e.at().time().isBefore(from) && !e.at().time().isAfter(to)).sorted(Comparator.comparing(e -> e.at().time())).collect(Collectors.toList());
    }

    /** Score = 100 less the weights of the events in the range; the vehicle's rank among all vehicles. */
    ArrayNode performance(String mobileId, LocalDateTime from, LocalDateTime to, String lang) {
        Map<Long, Integer> scores = new LinkedHashMap<>();
        // Each vehicle scores 100 less the summed weights of its events, never below 0. Two events
        // of weight 10 and one of weight 25 give 100 - 45 = 55.
        mobiles.forEach(m -> scores.put(m.get("mobile").asLong(), Math.max(0, 100 - eventsOf(m.get("mobile").asLong(), from, to)
                .mapToInt(e -> seed.get("eventTypes").get(e.type()).get("weight").asInt()).sum())));
        Integer score = scores.get(Long.parseLong(mobileId));
        // An unknown vehicle gives an empty array.
        if (score == null) return M.createArrayNode();
        List<String> scored = new ArrayList<>();
        seed.get("eventTypes").fields().forEachRemaining(e -> { if (e.getValue().get("weight").asInt() > 0) scored.add(e.getKey()); });
        return M.createArrayNode().add(obj("alias", alias(Long.parseLong(mobileId)), "userScore", score,
                "avgCompanyScore", Math.round(scores.values().stream().mapToInt(Integer::intValue).average().orElse(0)),
                "userRowNumber", 1 + scores.values().stream().filter(s -> s > score).count(), "totalRow", scores.size(),
                "events", array(scored, type -> obj("alias", alias(Long.parseLong(mobileId)), "eventName", eventName(type, lang),
                        "scm_value", Math.max(0, 100 - eventsOf(Long.parseLong(mobileId), from, to).filter(e -> e.type().equals(type)).count()
                                * seed.get("eventTypes").get(type).get("weight").asInt())))));
    }

    java.util.stream.Stream<Event> eventsOf(long mobile, LocalDateTime from, LocalDateTime to) {
        return events.stream().filter(e -> e.at().mobile() == mobile && !e.at().time().isBefore(from) && !e.at().time().isAfter(to));
    }

    /** Writes the report as a one-page PDF kept under a one-time name, and links to it. */
    ObjectNode report(HttpExchange ex, String rowno, Map<String, String> q, String lang) {
        JsonNode report = null;
        // Reports are found by rowno in every group; when several match, the last group's wins.
        for (JsonNode g : seed.get("reportGroups")) if (find(g.get("reports"), "rowno", rowno) != null) report = find(g.get("reports"), "rowno", rowno);
        List<JsonNode> chosen = new ArrayList<>();
        // Vehicle ids are joined by "-"; unknown ids are skipped, and an empty list makes the
        // report fail.
        for (String m : q.getOrDefault("mobiles", "").split("-")) if (find(mobiles, "mobile", m) != null) chosen.add(find(mobiles, "mobile", m));
        if (report == null || chosen.isEmpty()) return obj("errorDesc", text(lang, "The report could not be prepared.", "Rapor hazırlanamadı."));
        LocalDateTime from = time(q, "start_date"), to = time(q, "end_date");
        List<String> lines = new ArrayList<>(List.of(report.get("name").path(lang).asText(), WIRE.format(from) + " - " + WIRE.format(to), ""));
        for (JsonNode m : chosen) {
            long id = m.get("mobile").asLong();
            ObjectNode sum = summary(tripsOf(id, from, to));
            // Kilometres to one decimal: 12345 m becomes round(123.45) = 123, then 12.3.
            lines.add(m.get("alias").asText() + ": " + (report.get("kind").asText().equals("trips")
                    ? sum.get("dataTrip").size() + " trips, " + Math.round(sum.get("distanceTotal").asDouble() / 100) / 10.0 + " km, " + sum.get("timeTotal").asInt() + " min"
                    : eventsOf(id, from, to).count() + " events"));
        }
        String name = UUID.randomUUID() + ".pdf";
        files.put(name, pdf(lines));
        // The link is rebuilt from the Host header and the context path, so it resolves back to
        // the reportfile route.
        return obj("link", "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getHttpContext().getPath() + "reportfile/" + name);
    }

    static byte[] pdf(List<String> lines) {
        // Helvetica at 12 points, starting at (50, 790) with 16 points of leading. The ' operator
        // moves down one line before showing each string.
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 16 TL");
        // Parentheses and backslashes are dropped because they delimit or escape PDF strings; fold
        // keeps case but removes accents for the plain font.
        for (String l : lines) text.append(" (").append(fold(l, false).replaceAll("[()\\\\]", "")).append(") '");
        text.append(" ET");
        // Five objects: catalog, page tree, one 595 x 842 page, font and content stream. The
        // Length counts characters, which equals bytes only for ASCII text.
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>", "<</Length " + text.length() + ">>stream\n" + text + "\nendstream"};
        // The xref has 6 entries: the free entry 0, then one per object.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // Each object's offset is the builder length before it is appended, which is a byte
            // offset because every character is written as one byte.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        // startxref holds the offset where the xref table begins.
        pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    byte[] faq(String lang) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>");
        // Questions and answers in the asked language; a missing translation gives an empty
        // heading or paragraph.
        seed.get("faq").forEach(f -> html.append("<h3>").append(f.get("q").path(lang).asText()).append("</h3><p>").append(f.get("a").path(lang).asText()).append("</p>"));
        return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Address suggestions: the places whose name holds the keyword, nearest first when a position is given. */
    ObjectNode suggestions(Map<String, String> q) {
        // Any Cmd but GetSuggestions throws IllegalArgumentException, which handle answers with
        // 400.
        if (!"GetSuggestions".equals(q.get("Cmd"))) throw new IllegalArgumentException(q.get("Cmd"));
        // The keyword and each name are folded the same way, so "istanbul" matches "İstanbul"; an
        // empty keyword matches every place.
        String keyword = fold(q.getOrDefault("Keyword", ""), true);
        List<JsonNode> found = new ArrayList<>();
        seed.get("places").forEach(p -> { if (fold(p.get("name").asText(), true).contains(keyword)) found.add(p); });
        // Sorted nearest first only when both coordinates are given; otherwise places stay in seed
        // order.
        if (q.containsKey("Latitude") && q.containsKey("Longitude"))
            found.sort(Comparator.comparingDouble(p -> away(p, num(q, "Latitude"), num(q, "Longitude"))));
        // Count is 10 by default. A negative Count makes subList throw, which handle answers with
        // 400.
        return obj("suggestions", array(found.subList(0, Math.min(found.size(), Integer.parseInt(q.getOrDefault("Count", "10")))), p -> p));
    }

    static JsonNode nearest(Iterable<? extends JsonNode> places, double lat, double lon) {
        JsonNode best = null;
        // Returns null for no places; on equal distances the first place is kept.
        for (JsonNode p : places) if (best == null || away(p, lat, lon) < away(best, lat, lon)) best = p;
        return best;
    }

    /** The name of the nearest place and how far it is. */
    static String near(Iterable<? extends JsonNode> places, double lat, double lon) {
        JsonNode p = nearest(places, lat, lon);
        // Gives an empty string when there are no places, otherwise the name with rounded metres,
        // e.g. "Name (120 m)".
        return p == null ? "" : p.get("name").asText() + " (" + Math.round(away(p, lat, lon)) + " m)";
    }

    /** The address of a position: the nearest place. */
    String place(Fix f) {
        // Needs at least one seed place; with none, nearest gives null and this throws.
        return nearest(seed.get("places"), f.lat(), f.lon()).get("name").asText();
    }

    static double away(JsonNode place, double lat, double lon) {
        return distance(lat, lon, place.get("latitude").asDouble(), place.get("longitude").asDouble());
    }

    String alias(long mobile) {
        return find(mobiles, "mobile", String.valueOf(mobile)).get("alias").asText();
    }

    String eventName(String type, String lang) {
        return seed.get("eventTypes").get(type).path(lang).asText();
    }

    /** Metres between two positions (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        // Uses a mean Earth radius of 6371000 m, so one degree of latitude is about 111195 m.
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Text without accents (dotless i as i), lower-cased if asked: for matching and for the PDF's plain font. */
    static String fold(String s, boolean lower) {
        // NFD splits letters into a base plus marks, and \p{M} removes the marks. Dotless ı has no
        // decomposition, so it is replaced by hand: "Çığ" becomes "Cig".
        String plain = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace('ı', 'i');
        return lower ? plain.toLowerCase(java.util.Locale.ROOT) : plain;
    }

    static String text(String lang, String en, String tr) {
        // Any language but "en", null included, gets the Turkish text.
        return "en".equals(lang) ? en : tr;
    }

    static ObjectNode find(Iterable<? extends JsonNode> nodes, String key, String value) {
        // Compares the field's text; a node without the key gives "", so a null value never
        // matches. Each match is cast to ObjectNode.
        for (JsonNode n : nodes) if (n.path(key).asText().equals(value)) return (ObjectNode) n;
        return null;
    }

    static double num(Map<String, String> q, String key) {
        return Double.parseDouble(q.get(key));
    }

    static LocalDateTime time(Map<String, String> q, String key) {
        return LocalDateTime.parse(q.get(key), WIRE);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        // A pair without "=" gets an empty value, and a repeated key keeps its last value.
        // URLDecoder also turns "+" into a space.
        if (raw != null) for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    static ObjectNode obj(Object... keysAndValues) {
        ObjectNode o = M.createObjectNode();
        // Arguments alternate key and value, and valueToTree converts each Java value to a node;
        // an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) o.set((String) keysAndValues[i], M.valueToTree(keysAndValues[i + 1]));
        return o;
    }

    @SafeVarargs
    static <T> ArrayNode array(Iterable<T> items, java.util.function.Function<T, JsonNode> map, java.util.function.Predicate<JsonNode>... keep) {
        ArrayNode a = M.createArrayNode();
        for (T item : items) {
            JsonNode n = map.apply(item);
            // Only the first predicate is used; it tests the mapped node, not the item.
            if (keep.length == 0 || keep[0].test(n)) a.add(n);
        }
        return a;
    }
}
