/*
 * Stand-in for the company's attendance server, which can't be had here: a small working
 * replacement that answers the requests the app makes, written from the app's callers. Plain JDK
 * (com.sun.net.httpserver); companies, logos and users come from companies.properties beside this
 * file, and everything else (tokens, device bindings, attendance, photos) lives in memory.
 *
 * Start it from the project's root on the port that the app's Api_URL names:
 *     java stubs/server/AttendanceServer.java 18765
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

public class AttendanceServer {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer http;
    private final Path dataDir;
    private final Properties companies = new Properties();
    /** token -> DBID */
    private final Map<String, String> tokens = new HashMap<>();
    /** DBID/uid -> the IMEI the user first logged in from */
    private final Map<String, String> devices = new HashMap<>();
    private final List<Map<String, String>> attendance = new ArrayList<>();
    /** DBID/PhotoName -> base64 photo */
    private final Map<String, String> photos = new HashMap<>();

    public AttendanceServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        try (InputStream in = Files.newInputStream(dataDir.resolve("companies.properties"))) {
            companies.load(in);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/logo/", this::logo);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new AttendanceServer(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/server"));
        System.out.println("Attendance server stand-in on 127.0.0.1:" + args[0]);
    }

    private void logo(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/logo/".length());
        String file = name.endsWith(".jpg") ? companies.getProperty("logo." + name.substring(0, name.length() - 4)) : null;
        if (file == null) {
            send(ex, 404, "application/json", obj("error", "no such logo").getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "image/jpeg", Files.readAllBytes(dataDir.resolve(file)));
        }
    }

    private synchronized void api(HttpExchange ex) throws IOException {
        String call = ex.getRequestURI().getPath().substring("/api/".length());
        if (call.startsWith("Token/")) {
            String dbid = call.substring("Token/".length());
            String file = companies.getProperty("logo." + dbid);
            if (file == null) {
                reply(ex, 200, obj("tokenID", null));
            } else {
                String token = UUID.randomUUID().toString();
                tokens.put(token, dbid);
                String logo = Base64.getEncoder().encodeToString(Files.readAllBytes(dataDir.resolve(file)));
                reply(ex, 200, obj("tokenID", token, "logo", logo, "uniqueID", UUID.randomUUID().toString()));
            }
            return;
        }
        Map<String, String> body = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String dbid = tokens.get(body.get("TokenID"));
        if (dbid == null) {
            reply(ex, 401, obj("error", "unknown token"));
            return;
        }
        switch (call) {
            case "Login":
                reply(ex, 200, login(dbid, body));
                break;
            case "AddCheckin":
                reply(ex, 200, checkin(dbid, body));
                break;
            case "AddCheckout":
                Map<String, String> open = null;
                for (Map<String, String> a : attendance) {
                    if (a.get("attendanceID").equals(body.get("AttendanceID")) && a.get("DBID").equals(dbid) && a.get("checkout") == null) {
                        open = a;
                    }
                }
                if (open == null) {
                    reply(ex, 400, obj("error", "unknown or closed AttendanceID"));
                } else {
                    String now = LocalDateTime.now().format(TIME);
                    open.put("checkout", now);
                    open.put("checkoutFields", body.toString());
                    reply(ex, 200, obj("checkoutTime", now));
                }
                break;
            case "AddPhoto":
                photos.put(dbid + "/" + body.get("PhotoName"), body.get("Photo"));
                reply(ex, 200, obj("photoName", body.get("PhotoName")));
                break;
            case "GetAttendanceYear":
                TreeSet<String> years = new TreeSet<>();
                years.add(String.valueOf(LocalDateTime.now().getYear()));
                for (Map<String, String> a : attendance) {
                    if (a.get("DBID").equals(dbid)) {
                        years.add(a.get("checkin").substring(0, 4));
                    }
                }
                List<String> rows = new ArrayList<>();
                for (String year : years) {
                    rows.add(obj("year", year));
                }
                reply(ex, 200, "[" + String.join(",", rows) + "]");
                break;
            case "GetAttendanceData":
                reply(ex, 200, report(dbid, body));
                break;
            default:
                reply(ex, 404, obj("error", "no such call"));
        }
    }

    /** CheckLoginStatus "0" checks user name and password, "1" the stored UID; both bind the IMEI. */
    private String login(String dbid, Map<String, String> body) {
        String uid = null;
        String[] user = null;
        for (String key : companies.stringPropertyNames()) {
            if (key.startsWith("user." + dbid + ".")) {
                String[] u = companies.getProperty(key).split(",");
                String id = key.substring(("user." + dbid + ".").length());
                if ("1".equals(body.get("CheckLoginStatus")) ? id.equals(body.get("UID")) : u[0].equals(body.get("UserName"))) {
                    uid = id;
                    user = u;
                }
            }
        }
        if (user == null || "Inactive".equals(user[2])
                || ("0".equals(body.get("CheckLoginStatus")) && !user[1].equals(body.get("Password")))) {
            return obj("loginStatus", "Inactive");
        }
        if ("Expired".equals(user[2])) {
            return obj("loginStatus", "Expired");
        }
        String bound = devices.putIfAbsent(dbid + "/" + uid, body.get("IMEI"));
        if (bound != null && !bound.equals(body.get("IMEI"))) {
            return obj("loginStatus", "AlreadyRegistered");
        }
        return obj("loginStatus", "Active", "uid", uid, "userName", user[0]);
    }

    private String checkin(String dbid, Map<String, String> body) {
        Map<String, String> a = new HashMap<>();
        a.put("DBID", dbid);
        a.put("UserID", body.get("UserID"));
        a.put("attendanceID", String.valueOf(attendance.size() + 1));
        a.put("checkin", LocalDateTime.now().format(TIME));
        a.put("checkinFields", body.toString());
        attendance.add(a);
        return obj("checkinTime", a.get("checkin"), "attendanceID", a.get("attendanceID"));
    }

    /** ReportType "1": a row a day (first check-in, last check-out); "2": a row an attendance. */
    private String report(String dbid, Map<String, String> body) {
        String month = String.format("%s-%02d", body.get("Year"), Integer.parseInt(body.get("Month")));
        TreeMap<String, String[]> days = new TreeMap<>();
        List<String> rows = new ArrayList<>();
        for (Map<String, String> a : attendance) {
            if (!a.get("DBID").equals(dbid) || !a.get("UserID").equals(body.get("UserID")) || !a.get("checkin").startsWith(month)) {
                continue;
            }
            String day = a.get("checkin").substring(0, 10);
            String in = a.get("checkin").substring(11);
            String out = a.get("checkout") == null ? "" : a.get("checkout").substring(11);
            if ("2".equals(body.get("ReportType"))) {
                rows.add(obj("attendanceDate", day, "checkin", in, "checkout", out));
            } else if (!days.containsKey(day)) {
                days.put(day, new String[]{in, out});
            } else if (out.compareTo(days.get(day)[1]) > 0) {
                days.get(day)[1] = out;
            }
        }
        for (Map.Entry<String, String[]> d : days.entrySet()) {
            rows.add(obj("attendanceDate", d.getKey(), "checkin", d.getValue()[0], "checkout", d.getValue()[1]));
        }
        return "[" + String.join(",", rows) + "]";
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** A JSON object of the given key, value pairs; a null value is written as null. */
    private static String obj(String... pairs) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            s.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(pairs[i + 1] == null ? "null" : quote(pairs[i + 1]));
        }
        return s.append('}').toString();
    }

    private static String quote(String text) {
        StringBuilder s = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                s.append('\\').append(c);
            } else if (c < 0x20) {
                s.append(String.format("\\u%04x", (int) c));
            } else {
                s.append(c);
            }
        }
        return s.append('"').toString();
    }

    /** Reads the app's flat JSON requests: string, number, boolean or null values, no nesting. */
    private static Map<String, String> parse(String json) {
        Map<String, String> map = new HashMap<>();
        int[] at = {json.indexOf('{') + 1};
        while (at[0] > 0 && at[0] < json.length()) {
            char c = json.charAt(at[0]);
            if (c == '"') {
                String key = string(json, at);
                at[0] = json.indexOf(':', at[0]) + 1;
                while (Character.isWhitespace(json.charAt(at[0]))) {
                    at[0]++;
                }
                if (json.charAt(at[0]) == '"') {
                    map.put(key, string(json, at));
                } else {
                    int end = at[0];
                    while (end < json.length() && ",}".indexOf(json.charAt(end)) < 0) {
                        end++;
                    }
                    String value = json.substring(at[0], end).trim();
                    map.put(key, value.equals("null") ? null : value);
                    at[0] = end;
                }
            } else if (c == '}') {
                break;
            } else {
                at[0]++;
            }
        }
        return map;
    }

    private static String string(String json, int[] at) {
        StringBuilder s = new StringBuilder();
        int i = at[0] + 1;
        for (char c = json.charAt(i); c != '"'; c = json.charAt(++i)) {
            if (c == '\\') {
                c = json.charAt(++i);
                if (c == 'u') {
                    s.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    s.append(c == 'n' ? '\n' : c == 'r' ? '\r' : c == 't' ? '\t' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
                }
            } else {
                s.append(c);
            }
        }
        at[0] = i + 1;
        return s.toString();
    }
}
