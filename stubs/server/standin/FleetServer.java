/*
 * Stand-in for the fleet server the driver app talks to (preference wli_server_uri: the
 * /FleetWebClient/ data, HOS, temperature, report, route, KKM, messaging and upload endpoints and
 * the dashboard pages) and for the licence server (license_server_uri: /api/License, which here
 * always refuses). JDK HttpServer + Gson, in memory: answers are computed from the data file
 * (fleet.json) and from what the app sent before. Small and plain, no hardening.
 *
 * Start: java -cp gson-2.10.1.jar stubs/server/standin/FleetServer.java <port> stubs/server/fleet.json
 * In-process: FleetServer s = FleetServer.start(0, "stubs/server/fleet.json"); s.url(); s.state(); s.stop();
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

public class FleetServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String GREEN = "#00A22C", RED = "#D32F2F", ISO = "yyyy-MM-dd'T'HH:mm:ss";
    static final String[] UPLOADS = {"Location", "Beacon", "JbusData", "Stop", "BraceletData", "CheckOutputFile"};

    final HttpServer http;
    /** The fleet from the data file, changed by what the app sends (settings, readings, routes, messages). */
    final JsonObject data;
    /** What the app sent: devices, registered vehicles, rings, logins, notes, uploads, ... */
    final JsonObject state = new JsonObject();
    int uploadStatus = 200;
    long nextMessageId = 1;

    public static FleetServer start(int port, String dataFile) throws IOException {
        return new FleetServer(port, dataFile);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: FleetServer <port> <data file>");
            System.exit(2);
        }
        System.out.println("Fleet server stand-in listening on " + start(Integer.parseInt(args[0]), args[1]).url());
    }

    FleetServer(int port, String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        long t0 = now();
        // "ageMin" in the data file: minutes before the start.
        for (JsonObject v : list(data, "vehicles"))
            for (JsonObject s : list(v, "sensors"))
                for (JsonObject r : list(s, "history")) r.addProperty("t", t0 - num(r.remove("ageMin")).longValue() * 60000);
        for (JsonObject m : list(data, "messages")) {
            if (m.has("ageMin")) m.addProperty("CreateTime", t0 - num(m.remove("ageMin")).longValue() * 60000);
            nextMessageId = Math.max(nextMessageId, num(m.get("Id")).longValue() + 1);
        }
        for (String k : new String[]{"devices", "vehicleOfDriver", "rings", "uploads"}) state.add(k, new JsonObject());
        for (String k : new String[]{"logins", "licenceRequests", "notes", "emailReports", "settingsUpdates", "readReceipts"})
            state.add(k, new JsonArray());
        for (String k : UPLOADS) state.getAsJsonObject("uploads").add(k, new JsonArray());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** A copy of what the app sent (devices, vehicleOfDriver, rings, logins, licenceRequests, notes,
     *  emailReports, settingsUpdates, readReceipts, uploads.{Location, Beacon, JbusData, Stop,
     *  BraceletData, CheckOutputFile}) plus the live fleet as "fleet". Also GET /stub/state. */
    public synchronized JsonObject state() {
        JsonObject o = state.deepCopy();
        o.add("fleet", data.deepCopy());
        return o;
    }

    /** The code the upload endpoints answer from now on (e.g. 503 for the app's back-off); uploads
     *  are stored only while it is 2xx. */
    public synchronized void setUploadStatus(int code) {
        uploadStatus = code;
    }

    // --- HTTP plumbing

    static class Reply {
        final int code;
        final String type, body;

        Reply(int code, String type, String body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    static Reply json(int code, JsonElement o) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(o));
    }

    static Reply json(JsonElement o) {
        return json(200, o);
    }

    static Reply status(boolean ok) {
        return json(obj("wli_status", ok ? "OK" : "Error", "Status", ok ? "OK" : "Error"));
    }

    static Reply error(int code, String msg) {
        return json(code, obj("error", msg));
    }

    void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            InputStream in = ex.getRequestBody();
            byte[] body = in.readAllBytes();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")) && body.length > 0)
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            String uri = ex.getRequestURI().toString(); // not getPath(): "//x/..." would read as a host
            int qi = uri.indexOf('?');
            synchronized (this) {
                r = route(ex.getRequestMethod(), decode(qi < 0 ? uri : uri.substring(0, qi)), query(qi < 0 ? null : uri.substring(qi + 1)), body);
            }
        } catch (Exception e) {
            r = error(400, String.valueOf(e));
        }
        byte[] out = r.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            q.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        return q;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    Reply route(String method, String path, Map<String, String> q, byte[] body) {
        path = path.replaceAll("/+", "/");
        String lp = lc(path);
        if (lp.equals("/api/license")) return licence(q);
        if (lp.equals("/stub/state")) return json(state());
        if (lp.startsWith("/fleetwebclient/dashboard/")) return page(lp.substring(26), q);
        if (lp.equals("/fleetwebclient/api/login")) return login(q);
        String[] p = path.split("/");
        if (p.length != 6 || !lp.startsWith("/fleetwebclient/api/")) return error(404, "no such endpoint");
        JsonObject me = driverByToken(p[4]);
        if (me == null) return error(401, "unknown token");
        JsonElement in = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        boolean post = method.equalsIgnoreCase("POST");
        long mdt = lng(q.get("mdtId"));
        switch (lc(p[3] + "/" + p[5])) {
            case "hos/login": return settingsReply(q.containsKey("driverId") ? driver(q.get("driverId")) : me);
            case "hos/logindriver": return device(q, true);
            case "hos/logoutdriver": return device(q, false);
            case "hos/registervehicle": return registerVehicle(q);
            case "data/vehicles": return vehicles();
            case "data/braceletstudents": return json(data.get("bracelets"));
            case "data/students": return json(data.get("students"));
            case "data/getcurrentodometer": return odometer(q.get("truckId"));
            case "temperature/temperaturestatusbyvehiclenew": return json(units(mdt));
            case "temperature/gettemperaturesettings": return sensorSettings(mdt);
            case "temperature/sendreporttoemail": return emailReport(q);
            case "reports/temperaturewithcolor": return report(q, "sensorId", false);
            case "reports/rftagstemperaturewithcolor": return report(q, "rftagId", false);
            case "reports/rftagsconnection": return report(q, "rftagId", true);
            case "reports/driverbehaviorforreview": return reviewEvents(q.get("driverId"));
            case "estimatedtimearrival/getroutestoday": return json(routes(mdt));
            case "driver/addalertnotes": return alertNote(q);
            case "scoreboard/getscoreboard": return json(scoreboardOf(q.get("id")));
            case "kkm/ring": return ring(String.valueOf(q.get("tagId")));
            case "kkm/ringstatus": return ringStatus(String.valueOf(q.get("tagId")));
            case "messaging/getmessages": return messages(q);
            case "messaging/setasread": return setAsRead(q);
            case "messaging/addmessage": return post ? addMessage(in.getAsJsonObject()) : error(405, "POST only");
            case "temperature/updatetemperaturesettings": return post ? updateSettings(mdt, in.getAsJsonObject()) : error(405, "POST only");
            case "hos/location": case "hos/checkoutputfile": case "beacons/beacon": case "jbus/jbusdata":
            case "schoolbus/stop": case "bracelet/braceletdata":
                return post ? upload(p[5], me, in) : error(405, "POST only");
            default: return error(404, "no such endpoint");
        }
    }

    // --- small helpers

    static long now() {
        return System.currentTimeMillis();
    }

    static String lc(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    /** A JSON object from key, value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray())
            for (JsonElement e : o.getAsJsonArray(key)) if (e.isJsonObject()) l.add(e.getAsJsonObject());
        return l;
    }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    static Number num(JsonElement e) {
        return e != null && e.isJsonPrimitive() ? e.getAsNumber() : 0;
    }

    static Number num(JsonObject o, String k, Number def) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsNumber() : def;
    }

    static boolean bool(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() && o.get(k).getAsBoolean();
    }

    static long lng(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static boolean same(String a, String b) {
        return a != null && a.equalsIgnoreCase(b);
    }

    JsonObject group() {
        return data.getAsJsonObject("settings");
    }

    JsonObject driverByToken(String token) {
        for (JsonObject d : list(data, "drivers")) if (token.equals(str(d, "token"))) return d;
        return null;
    }

    JsonObject driver(String id) {
        for (JsonObject d : list(data, "drivers")) if (same(str(d, "driverId"), id)) return d;
        return null;
    }

    JsonObject vehicle(long mdtId) {
        for (JsonObject v : list(data, "vehicles")) if (num(v, "MdtId", 0).longValue() == mdtId) return v;
        return null;
    }

    JsonObject vehicleById(String vehicleId) {
        for (JsonObject v : list(data, "vehicles")) if (same(str(v, "vehicleId"), vehicleId)) return v;
        return null;
    }

    static JsonObject sensor(JsonObject v, String id) {
        for (JsonObject s : list(v, "sensors")) if (str(s, "id").equals(id)) return s;
        return null;
    }

    ZoneId zone() {
        String z = str(group(), "timeZoneCodeOlson");
        return z == null ? ZoneId.of("UTC") : ZoneId.of(z);
    }

    String fmt(long t, String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.US).withZone(zone()).format(Instant.ofEpochMilli(t));
    }

    /** Parses yyyy-MM-dd HH:mm:ss[.SSS] (or with T) in the group's zone; def when absent or bad. */
    long parseTime(String s, long def) {
        try {
            return LocalDateTime.parse(s.trim().replace('T', ' '), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss[.SSS]"))
                    .atZone(zone()).toInstant().toEpochMilli();
        } catch (Exception e) {
            return def;
        }
    }

    /** Celsius to the group's display unit (settings.tempUnit), one decimal. */
    double display(double c) {
        double t = same(str(group(), "tempUnit"), "F") ? c * 9 / 5 + 32 : c;
        return Math.round(t * 10) / 10.0;
    }

    static JsonObject latest(JsonObject sensor) {
        List<JsonObject> h = list(sensor, "history");
        return h.isEmpty() ? null : h.get(h.size() - 1);
    }

    static boolean connected(JsonObject sensor) {
        JsonObject r = latest(sensor);
        return r != null && r.has("connected") ? bool(r, "connected") : bool(sensor, "isConnected");
    }

    // --- login, licence, devices

    Reply licence(Map<String, String> q) {
        state.getAsJsonArray("licenceRequests").add(obj("groupId", q.get("groupId"), "driverId", q.get("driverId"), "time", now()));
        // Always refused: HTTP 403 and an expired licence that is neither demo nor dev.
        return json(403, obj("groupId", "", "driverId", "", "groupDriverId", "", "hostAddress", "", "expires", 0));
    }

    /** Fleet login: the group id and a driver's password (or pin); driverId narrows it if given. */
    Reply login(Map<String, String> q) {
        if (!same(str(data, "groupId"), q.get("groupId"))) return error(401, "unknown group");
        String pw = String.valueOf(q.get("password"));
        for (JsonObject d : list(data, "drivers")) {
            if (q.containsKey("driverId") && !same(str(d, "driverId"), q.get("driverId"))) continue;
            if (pw.equals(str(d, "password")) || pw.equals(str(d, "pin"))) {
                state.getAsJsonArray("logins").add(obj("driverId", str(d, "driverId"), "time", now()));
                return settingsReply(d);
            }
        }
        return error(401, "wrong password");
    }

    /** LoginInfo fields (group settings, the driver's own laid over them) plus the driver's token
     *  as apiKey and AuthToken. */
    Reply settingsReply(JsonObject driver) {
        if (driver == null) return error(404, "unknown driver");
        JsonObject s = group().deepCopy();
        if (driver.has("settings")) driver.getAsJsonObject("settings").entrySet().forEach(e -> s.add(e.getKey(), e.getValue()));
        for (String k : new String[]{"apiKey", "AuthToken"}) s.add(k, driver.get("token"));
        s.add("groupId", data.get("groupId"));
        s.add("driverId", driver.get("driverId"));
        return json(s);
    }

    Reply device(Map<String, String> q, boolean login) {
        String id = q.get("driverId"), dev = q.get("deviceId");
        if (driver(id) == null || dev == null || dev.isEmpty() || dev.equals("null")) return status(false);
        state.getAsJsonObject("devices").add(lc(id), obj("deviceId", dev, "deviceType", q.get("deviceType"), "appId", q.get("appId"),
                "loggedIn", login, "time", now()));
        return status(true);
    }

    Reply registerVehicle(Map<String, String> q) {
        JsonObject v = vehicle(lng(q.get("mdtId")));
        if (driver(q.get("driverId")) == null || v == null) return status(false);
        state.getAsJsonObject("vehicleOfDriver").add(lc(q.get("driverId")), obj("mdtId", v.get("MdtId"), "deviceId", q.get("deviceId"), "time", now()));
        return status(true);
    }

    // --- vehicles, units, settings

    Reply vehicles() {
        JsonArray items = new JsonArray();
        for (JsonObject v : list(data, "vehicles")) {
            JsonObject o = v.deepCopy();
            for (String k : new String[]{"sensors", "routes", "odometer", "odometerTime", "lastLat", "lastLon"}) o.remove(k);
            items.add(o);
        }
        return json(obj("Items", items));
    }

    /** odo of the vehicle with that vehicleId (data file, then GPS/JBus uploads); -1 when unknown. */
    Reply odometer(String truckId) {
        JsonObject v = vehicleById(truckId);
        return json(obj("odo", v == null ? -1 : num(v, "odometer", -1)));
    }

    /** One Status per sensor from its settings and newest reading; an unknown vehicle answers
     *  mdtId -1 (the app takes it as deleted). */
    JsonObject units(long mdtId) {
        JsonObject v = vehicle(mdtId);
        JsonArray st = new JsonArray();
        for (JsonObject s : list(v, "sensors")) st.add(unitStatus(v, s));
        return obj("mdtId", v == null ? -1 : mdtId, "status", st);
    }

    JsonObject unitStatus(JsonObject v, JsonObject s) {
        JsonObject o = s.deepCopy(), r = latest(s);
        o.remove("history");
        o.add("mdtId", v.get("MdtId"));
        o.add("vehicle", v.get("vehicleId"));
        o.add("groupName", data.get("groupId"));
        o.addProperty("isConnected", connected(s));
        o.addProperty("hasTemperature", r != null && r.has("tempC"));
        if (r != null) {
            if (r.has("tempC")) {
                double t = display(r.get("tempC").getAsDouble());
                o.addProperty("temperature", t);
                o.addProperty("temperatureString", String.format(Locale.US, "%.1f\u00b0%s", t, str(group(), "tempUnit")));
            }
            o.addProperty("dateTime", fmt(r.get("t").getAsLong(), ISO));
            o.addProperty("dateTimeString", fmt(r.get("t").getAsLong(), "M/dd/yyyy h:mm:ss a"));
            for (String k : new String[]{"address", "humidity"}) if (r.has(k)) o.add(k, r.get(k));
            if (Math.abs(num(r, "lat", 360).doubleValue()) <= 90) {
                o.add("latitude", r.get("lat"));
                o.add("longitude", r.get("lon"));
            }
            if (r.has("rssi")) {
                int rssi = r.get("rssi").getAsInt();
                o.addProperty("signalStrength", rssi > -70 ? "Good" : rssi > -85 ? "Fair" : "Poor");
            }
        }
        if (!o.has("latitude")) {
            o.add("latitude", v.has("lastLat") ? v.get("lastLat") : new JsonPrimitive(360));
            o.add("longitude", v.has("lastLon") ? v.get("lastLon") : new JsonPrimitive(360));
        }
        if (o.has("humidity")) o.addProperty("humidityString", str(o, "humidity") + "%");
        if (o.has("batteryVoltage")) {
            o.addProperty("batteryVoltageString", str(o, "batteryVoltage") + "v");
            o.addProperty("batteryVoltageColor", Double.parseDouble(str(o, "batteryVoltage")) >= 2.8 ? GREEN : RED);
        }
        return o;
    }

    Reply sensorSettings(long mdtId) {
        JsonObject v = vehicle(mdtId);
        if (v == null) return error(404, "unknown mdtId");
        JsonArray a = new JsonArray();
        for (JsonObject s : list(v, "sensors")) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "name", "sensorType", "tempHighLimit", "tempLowLimit", "hasHeightLimit", "hasLowLimit",
                    "disableAlarm", "alertTimeout", "isReadOnly"})
                if (s.has(k)) o.add(k, s.get(k));
            a.add(o);
        }
        return json(a);
    }

    /** Applies a TemperatureSettingsForm (read-only sensors keep their values) and answers the
     *  vehicle's settings as GetTemperatureSettings does. */
    Reply updateSettings(long mdtId, JsonObject form) {
        state.getAsJsonArray("settingsUpdates").add(form);
        for (JsonObject it : list(form, "listOfTmeperature")) {
            long m = num(it, "MdtId", 0).longValue();
            JsonObject s = sensor(vehicle(m != 0 ? m : mdtId), str(it, "id"));
            if (s == null || bool(s, "isReadOnly")) continue;
            String[] names = {"HighLimit", "tempHighLimit", "LowLimit", "tempLowLimit", "HasHighLimit", "hasHeightLimit",
                    "HasLowLimit", "hasLowLimit", "AlertTimeout", "alertTimeout"};
            for (int i = 0; i < names.length; i += 2) if (it.has(names[i])) s.add(names[i + 1], it.get(names[i]));
            s.addProperty("disableAlarm", !bool(it, "EnableAlert"));
        }
        return sensorSettings(mdtId);
    }

    Reply emailReport(Map<String, String> q) {
        JsonObject rec = GSON.toJsonTree(q).getAsJsonObject();
        rec.addProperty("time", now());
        state.getAsJsonArray("emailReports").add(rec);
        return status(vehicle(lng(q.get("mdtId"))) != null && String.valueOf(q.get("recipients")).contains("@"));
    }

    // --- reports

    /** {sensor, reading} pairs of one sensor (all when id is null or -1) between from and to, oldest first. */
    List<JsonObject[]> readings(JsonObject v, String id, long from, long to) {
        List<JsonObject[]> l = new ArrayList<>();
        for (JsonObject s : list(v, "sensors")) {
            if (id != null && !id.equals("-1") && !str(s, "id").equals(id)) continue;
            for (JsonObject r : list(s, "history")) {
                long t = r.get("t").getAsLong();
                if (t >= from && t <= to) l.add(new JsonObject[]{s, r});
            }
        }
        l.sort((a, b) -> Long.compare(a[1].get("t").getAsLong(), b[1].get("t").getAsLong()));
        return l;
    }

    List<JsonObject[]> readings(JsonObject v, String id, Map<String, String> q) {
        return readings(v, id, parseTime(q.get("from"), Long.MIN_VALUE), parseTime(q.get("to"), Long.MAX_VALUE));
    }

    Reply report(Map<String, String> q, String key, boolean connection) {
        JsonArray entries = new JsonArray();
        for (JsonObject[] sr : readings(vehicle(lng(q.get("mdtId"))), String.valueOf(q.get(key)), q)) {
            JsonObject s = sr[0], r = sr[1];
            double t = r.has("tempC") ? display(r.get("tempC").getAsDouble()) : 0;
            double high = num(s, "tempHighLimit", 0).doubleValue(), low = num(s, "tempLowLimit", 0).doubleValue();
            boolean on = !r.has("connected") || bool(r, "connected");
            boolean alarm = bool(s, "hasHeightLimit") && t > high || bool(s, "hasLowLimit") && t < low;
            entries.add(obj("address", r.has("address") ? str(r, "address") : str(s, "address"),
                    "dateTime", fmt(r.get("t").getAsLong(), ISO), "temperature", t, "highLimit", high, "lowLimit", low,
                    "tempHighLimit", (int) high, "tempLowLimit", (int) low, "a_to_d", 0, "a2dString", "",
                    "color", (connection ? !on : alarm) ? RED : GREEN, "isConnect", on, "isScheduled", false));
        }
        return json(obj("reportEntries", entries));
    }

    Reply reviewEvents(String driverId) {
        JsonObject d = driver(driverId);
        return json(d != null && d.has("eventsForReview") ? d.get("eventsForReview") : new JsonArray());
    }

    JsonObject scoreboardOf(String driverId) {
        JsonObject d = driver(driverId);
        if (d != null && d.has("scoreboard")) return d.getAsJsonObject("scoreboard");
        return obj("Data", new JsonArray(), "GroupId", num(group(), "groupIdNumber", 0), "Username", str(data, "groupId"),
                "DistanceUnits", "Miles", "IsDrivers", true);
    }

    // --- routes

    /** "HH:mm" in the data file means today at that time in the group's zone. */
    String today(JsonElement hhmm) {
        String s = hhmm.isJsonNull() ? null : hhmm.getAsString();
        if (s == null || !s.matches("\\d{1,2}:\\d{2}")) return s;
        return LocalDate.now(zone()).atTime(LocalTime.parse(s.length() == 4 ? "0" + s : s)).format(DateTimeFormatter.ofPattern(ISO));
    }

    JsonObject routes(long mdtId) {
        JsonObject v = vehicle(mdtId);
        JsonArray a = new JsonArray();
        for (JsonObject r : list(v, "routes")) {
            JsonObject c = r.deepCopy();
            for (String k : new String[]{"StartTime", "CompletedAt"}) if (c.has(k)) c.addProperty(k, today(c.get(k)));
            if (c.has("StartTime")) c.addProperty("StartTimestamp", parseTime(str(c, "StartTime"), 0));
            for (JsonObject st : list(c, "Stops"))
                for (String k : new String[]{"PlannedArrivalTime", "DepartureTime", "ActualArrivalTime", "ETA"})
                    if (st.has(k)) st.addProperty(k, today(st.get(k)));
            a.add(c);
        }
        return obj("day", LocalDate.now(zone()).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), "mdtId", v == null ? -1 : mdtId, "routes", a);
    }

    /** The student whose CardId is the card's number, or its 26-bit form as the app converts it. */
    String studentName(String card) {
        long n = lng(card), w26 = ((n >> 16) & 0xFF) * 100000 + (n & 0xFFFF);
        for (JsonObject s : list(data, "students")) {
            long id = num(s, "CardId", -1).longValue();
            if (id == n || id == w26) return str(s, "FirstName") + " " + str(s, "LastName");
        }
        return null;
    }

    static int count(JsonObject stop, String key, String name) {
        return stop.has(key) && stop.getAsJsonArray(key).contains(new JsonPrimitive(name)) ? 1 : 0;
    }

    /** A school-bus stop upload: the route in progress (else the first scheduled one) is started, the
     *  stop nearest the bus is marked departed, and each scanned card picks its student up there, or
     *  drops them off when already on the bus. */
    void busStop(JsonObject form) {
        JsonObject v = vehicle(num(form, "mdtId", 0).longValue()), route = null, stop = null;
        for (int want : new int[]{0, 1})
            for (JsonObject r : list(v, "routes")) if (route == null && num(r, "Status", -9).intValue() == want) route = r;
        if (route == null) return;
        route.addProperty("Status", 0);
        double lat = num(form, "lat", 360).doubleValue(), lon = num(form, "lon", 360).doubleValue(), best = Double.MAX_VALUE;
        for (JsonObject st : list(route, "Stops")) {
            double dl = num(st, "Latitude", 0).doubleValue() - lat, dn = num(st, "Longitude", 0).doubleValue() - lon;
            double d = Math.abs(lat) > 90 ? (num(st, "Status", 0).intValue() == 2 ? 2 : 1) : dl * dl + dn * dn;
            if (d < best) {
                best = d;
                stop = st;
            }
        }
        if (stop == null) return;
        stop.addProperty("Status", 2);
        stop.addProperty("ActualArrivalTime", fmt(num(form, "time", now()).longValue(), "HH:mm"));
        stop.addProperty("DepartureTime", fmt(now(), "HH:mm"));
        for (JsonObject card : list(form, "cards")) {
            String name = studentName(str(card, "id"));
            if (name == null) continue;
            int onBus = 0;
            for (JsonObject st : list(route, "Stops")) onBus += count(st, "pickedUpStudents", name) - count(st, "droppedOffStudents", name);
            String key = onBus > 0 ? "droppedOffStudents" : "pickedUpStudents";
            if (!stop.has(key)) stop.add(key, new JsonArray());
            stop.getAsJsonArray(key).add(name);
        }
    }

    // --- notes, rings

    /** notes = "driverId:text" as the app sends it. */
    Reply alertNote(Map<String, String> q) {
        String id = q.get("Id"), notes = q.get("notes");
        if (id == null || !id.matches("-?\\d+") || notes == null) return status(false);
        int i = notes.indexOf(':');
        state.getAsJsonArray("notes").add(obj("Id", Integer.parseInt(id), "driverId", i < 0 ? "" : notes.substring(0, i),
                "text", notes.substring(i + 1), "time", now()));
        return status(true);
    }

    /** The rftag whose decimal id is the hex tagId the app sends. */
    JsonObject tag(String hex) {
        String id;
        try {
            id = Long.toString(Long.parseLong(hex.trim(), 16));
        } catch (Exception e) {
            return null;
        }
        for (JsonObject v : list(data, "vehicles")) {
            JsonObject s = sensor(v, id);
            if (s != null && "rftag".equals(str(s, "sensorType"))) return s;
        }
        return null;
    }

    Reply ring(String hex) {
        JsonObject s = tag(hex);
        String st = s == null ? "unit_not_found" : !bool(s, "hasBuzzer") ? "unit_has_no_buzzer" : !connected(s) ? "unit_not_connected" : "ring_requested";
        if (s != null && st.equals("ring_requested"))
            state.getAsJsonObject("rings").add(hex.toUpperCase(Locale.ROOT), obj("sensorId", str(s, "id"), "requestedAt", now(), "polls", 0, "status", st));
        return json(obj("status", st));
    }

    /** ring_requested on the first poll within a second of the request, ring_request_sent after that. */
    Reply ringStatus(String hex) {
        JsonObject r = state.getAsJsonObject("rings").getAsJsonObject(hex.toUpperCase(Locale.ROOT)), s = tag(hex);
        if (r == null) return json(obj("status", "no_ring_request"));
        int polls = r.get("polls").getAsInt() + 1;
        String st = s == null || !connected(s) ? "unit_not_connected"
                : polls >= 2 || now() - r.get("requestedAt").getAsLong() >= 1000 ? "ring_request_sent" : "ring_requested";
        r.addProperty("polls", polls);
        r.addProperty("status", st);
        return json(obj("status", st));
    }

    // --- uploads

    /** Stores the forms of an upload (arrays, or the GPS {"locationEntries": [...]}) and lets them
     *  feed the odometer, sensor readings and routes. */
    Reply upload(String kind, JsonObject me, JsonElement body) {
        if (uploadStatus < 200 || uploadStatus > 299) return error(uploadStatus, "uploads refused for now");
        String k = kind;
        for (String u : UPLOADS) if (u.equalsIgnoreCase(kind)) k = u;
        JsonArray forms = new JsonArray();
        if (body != null && body.isJsonArray()) forms = body.getAsJsonArray();
        else if (body != null && body.getAsJsonObject().has("locationEntries")) forms = body.getAsJsonObject().getAsJsonArray("locationEntries");
        else if (body != null) forms.add(body);
        for (JsonElement e : forms) {
            state.getAsJsonObject("uploads").getAsJsonArray(k).add(e);
            JsonObject f = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            if (k.equals("Location")) location(me, f);
            else if (k.equals("Beacon")) beacon(f);
            else if (k.equals("Stop")) busStop(f);
            else if (k.equals("JbusData")) // total_dist comes in hundreds of miles (JBusInfoForm.createForm)
                odometer(vehicle(num(f, "mdtId", 0).longValue()), num(f, "total_dist", 0).doubleValue() * 100, num(f, "time", 0).longValue());
        }
        return json(obj("stored", forms.size()));
    }

    static void odometer(JsonObject v, double miles, long time) {
        if (v == null || miles <= 0 || time < num(v, "odometerTime", 0).longValue()) return;
        v.addProperty("odometer", Math.round(miles * 10) / 10.0);
        v.addProperty("odometerTime", time);
    }

    /** A GPS entry moves the odometer and position of its truck (truckNum, else the vehicle its
     *  driver registered). */
    void location(JsonObject me, JsonObject f) {
        String driverId = str(f, "driverId") != null ? str(f, "driverId") : str(me, "driverId");
        JsonObject v = vehicleById(str(f, "truckNum")), reg = state.getAsJsonObject("vehicleOfDriver").getAsJsonObject(lc(driverId));
        if (v == null && reg != null) v = vehicle(reg.get("mdtId").getAsLong());
        if (v == null) return;
        odometer(v, num(f, "totalDistance", 0).doubleValue(), num(f, "time", 0).longValue());
        if (Math.abs(num(f, "latitude", 360).doubleValue()) <= 90) {
            v.add("lastLat", f.get("latitude"));
            v.add("lastLon", f.get("longitude"));
        }
    }

    /** A beacon form becomes a reading of the tag with that decimal id: temperature (Celsius),
     *  connection (status 1/0; -1 keeps it), position, address, humidity, signal. */
    void beacon(JsonObject f) {
        String id = String.valueOf(num(f, "id", -1).longValue());
        JsonObject s = sensor(vehicle(num(f, "mdtId", 0).longValue()), id);
        for (JsonObject v : list(data, "vehicles")) if (s == null) s = sensor(v, id);
        if (s == null) return;
        long t = num(f, "time", 0).longValue();
        int st = num(f, "status", -1).intValue();
        JsonObject r = obj("t", t > 0 ? t : now(), "connected", st == 1 || (st != 0 && connected(s)));
        JsonElement temp = f.has("temp") ? f.get("temp") : latest(s) != null ? latest(s).get("tempC") : null;
        if (temp != null) r.add("tempC", temp);
        for (String k : new String[]{"lat", "lon", "address", "rssi"}) if (f.has(k)) r.add(k, f.get(k));
        if (num(f, "humidity", -1).doubleValue() >= 0) r.addProperty("humidity", String.valueOf(num(f, "humidity", 0).doubleValue()));
        List<JsonObject> h = list(s, "history");
        h.add(r);
        h.sort((a, b) -> Long.compare(a.get("t").getAsLong(), b.get("t").getAsLong()));
        JsonArray sorted = new JsonArray();
        h.forEach(sorted::add);
        s.add("history", sorted);
        s.addProperty("isConnected", connected(s));
    }

    // --- messaging

    boolean mine(JsonObject m, Map<String, String> q) {
        return same(str(m, "DriverId"), q.get("driverId"));
    }

    /** The driver's messages newer than fromTime (all with getAll=true); incoming ones become delivered. */
    Reply messages(Map<String, String> q) {
        boolean all = "true".equalsIgnoreCase(q.get("getAll"));
        long from = parseTime(q.get("fromTime"), 0);
        JsonArray a = new JsonArray();
        for (JsonObject m : list(data, "messages")) {
            if (!mine(m, q) || !all && num(m, "CreateTime", 0).longValue() <= from) continue;
            if (num(m, "Direction", 0).intValue() == 2 && num(m, "DeliveredTime", 0).longValue() == 0) m.addProperty("DeliveredTime", now());
            a.add(m.deepCopy());
        }
        return json(a);
    }

    Reply addMessage(JsonObject m) {
        m.addProperty("Id", nextMessageId++);
        if (num(m, "CreateTime", 0).longValue() == 0) m.addProperty("CreateTime", now());
        if (!m.has("Direction")) m.addProperty("Direction", 1);
        m.addProperty("IsSynced", true);
        data.getAsJsonArray("messages").add(m);
        return json(m);
    }

    /** Incoming messages created up to lastRead become read. */
    Reply setAsRead(Map<String, String> q) {
        long upTo = parseTime(q.get("lastRead"), 0);
        JsonObject rec = GSON.toJsonTree(q).getAsJsonObject();
        rec.addProperty("time", now());
        state.getAsJsonArray("readReceipts").add(rec);
        for (JsonObject m : list(data, "messages"))
            if (mine(m, q) && num(m, "Direction", 0).intValue() == 2 && num(m, "CreateTime", 0).longValue() <= upTo
                    && num(m, "ReadTime", 0).longValue() == 0)
                m.addProperty("ReadTime", now());
        return status(true);
    }

    // --- dashboard pages

    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Reply html(int code, String title, CharSequence body) {
        return new Reply(code, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    /** sensorGraph.html lists the readings, DisconnectReport.html the connection changes, of the
     *  vehicle between from and to; Scoreboard.html the driver's scores (and one event if asked). */
    Reply page(String name, Map<String, String> q) {
        boolean graph = name.equals("mobile/sensorgraph.html"), scores = name.equals("scoreboard.html");
        if (!graph && !scores && !name.equals("mobile/disconnectreport.html")) return html(404, "Not found", "");
        if (driverByToken(String.valueOf(q.get(scores ? "id" : "uid"))) == null) return html(401, "Not signed in", "<p>Unknown token.</p>");
        if (scores) return scoreboardPage(q);
        JsonObject v = vehicle(lng(q.get("mdtId")));
        StringBuilder b = new StringBuilder("<p>Vehicle: " + esc(v == null ? "unknown " + q.get("mdtId") : str(v, "displayName"))
                + "<br>From: " + esc(q.get("from")) + "<br>To: " + esc(q.get("to")) + "</p><table border=\"1\"><tr><th>Time</th><th>Sensor</th><th>"
                + (graph ? "Temperature" : "Connection") + "</th></tr>");
        int rows = 0;
        Map<String, Boolean> last = new TreeMap<>();
        for (JsonObject[] sr : readings(v, q.get("sensorId"), q)) {
            JsonObject s = sr[0], r = sr[1];
            boolean on = !r.has("connected") || bool(r, "connected");
            if (!graph && on == last.getOrDefault(str(s, "id"), !on)) continue;
            last.put(str(s, "id"), on);
            String value = !graph ? (on ? "Connected" : "Disconnected")
                    : r.has("tempC") ? display(r.get("tempC").getAsDouble()) + " " + str(group(), "tempUnit") : "NA";
            b.append("<tr><td>").append(esc(fmt(r.get("t").getAsLong(), "yyyy-MM-dd HH:mm:ss"))).append("</td><td>")
                    .append(esc(str(s, "name"))).append("</td><td>").append(esc(value)).append("</td></tr>");
            rows++;
        }
        b.append("</table><p>").append(rows).append(" rows</p>");
        return html(200, graph ? "Sensor graph" : "Disconnect report", b);
    }

    Reply scoreboardPage(Map<String, String> q) {
        String driverId = q.get("driver_id");
        StringBuilder b = new StringBuilder();
        for (JsonObject e : list(driver(driverId), "eventsForReview"))
            if (String.valueOf(num(e, "MdtId", 0)).equals(q.get("event_mdt")) && String.valueOf(str(e, "TimeStampLocal")).equals(q.get("event_time")))
                b.append("<h2>Event</h2><p>").append(esc(str(e, "EventTypeLabel") + " at " + str(e, "TimeStampLocal") + ", "
                        + str(e, "Address") + " (" + str(e, "StatusLabel") + ")")).append("</p>");
        for (JsonObject d : list(scoreboardOf(driverId), "Data")) {
            b.append("<h2>").append(esc(str(d, "Name") + ": " + num(d, "ScoreTotal", 0))).append("</h2>");
            for (JsonObject s : list(d, "Scores")) {
                b.append("<p>").append(esc(str(s, "StartDate") + " - " + str(s, "EndDate") + ": score " + num(s, "Score", 0))).append("</p><ul>");
                for (JsonObject e : list(s, "Events")) {
                    String label = str(e, "eventType");
                    for (JsonObject es : list(s, "EventsSummary")) if (String.valueOf(num(es, "EventId", 0)).equals(str(e, "eventType"))) label = str(es, "EventName");
                    b.append("<li>").append(esc(str(e, "dateTime") + " " + label + " " + num(e, "Value", 0))).append("</li>");
                }
                b.append("</ul>");
            }
        }
        return html(200, "Scoreboard - " + driverId, b.length() == 0 ? "<p>No scores.</p>" : b);
    }
}
