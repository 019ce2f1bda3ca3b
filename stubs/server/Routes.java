// Part of the stand-in backend: the routes, each computing its reply from the request and the seeded data.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

class Routes {
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static void register(Backend b) {
        JsonObject s = b.state;

        b.route("/users/login.json", r -> {
            JsonObject user = b.patient();
            if (!user.get("username").getAsString().equalsIgnoreCase(String.valueOf(r.get("username")))
                    || !user.get("password").getAsString().equals(r.get("password"))) {
                throw new Backend.Failure("1", "Invalid username or password.");
            }
            JsonObject session = new JsonObject();
            session.addProperty("username", user.get("username").getAsString());
            session.addProperty("device_token", r.get("device_token"));
            session.addProperty("user_id", user.get("id").getAsString());
            session.addProperty("token", b.newToken());
            session.addProperty("created_at", now());
            session.addProperty("last_active", now());
            session.addProperty("ip", "127.0.0.1");
            Backend.array(s, "sessions").add(session);
            JsonObject data = new JsonObject();
            JsonObject out = user.deepCopy();
            out.remove("password");
            out.addProperty("token", session.get("token").getAsString());
            data.add("User", out);
            data.addProperty("quickblox_conference_server_url", "");
            return data;
        });

        b.route("/users/logout.json", r -> {
            if (r.get("all") == null && find(s.getAsJsonArray("sessions"), "token", r.get("token")) == null) return null; // already ended: logging out again succeeds
            JsonObject mine = b.session(r);
            JsonArray sessions = s.getAsJsonArray("sessions");
            String only = "1".equals(r.get("all")) ? null : r.get("session_token") != null ? r.get("session_token") : mine.get("token").getAsString();
            for (int i = sessions.size() - 1; i >= 0; i--) {
                String token = sessions.get(i).getAsJsonObject().get("token").getAsString();
                if (only == null ? !token.equals(mine.get("token").getAsString()) : token.equals(only)) sessions.remove(i);
            }
            return null;
        });

        b.route("/users/terms_and_conditions.json", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("terms")) {
                if (e.getAsJsonObject().get("type").getAsString().equals(r.get("type"))) out.add(e);
            }
            return out;
        });

        b.route("/users/accept_terms_and_conditions.json", r -> {
            b.session(r);
            b.patient().addProperty("tos_accepted", "1".equals(r.get("accept")) ? "1" : "0");
            return null;
        });

        b.route("/users/change_pincode.json", r -> {
            b.session(r);
            String pin = r.get("pincode");
            if ("1".equals(str(b.patient(), "pincode_set")) && !str(b.patient(), "password").equals(r.get("password"))) {
                throw new Backend.Failure("1", "The current password is not correct.");
            }
            if (pin == null || !pin.matches("\\d{4}")) throw new Backend.Failure("1", "The PIN must be 4 digits.");
            b.patient().addProperty("pincode", pin);
            b.patient().addProperty("pincode_set", "1");
            return null;
        });

        b.route("/users/notification_badges.json", r -> {
            b.session(r);
            int alerts = 0, messages = 0, appointments = 0, labs = 0, documents = 0;
            for (JsonElement e : s.getAsJsonArray("notifications")) {
                JsonObject alert = e.getAsJsonObject().getAsJsonObject("Alert");
                if (!"1".equals(alert.get("unread").getAsString())) continue;
                alerts++;
                String type = alert.get("type").getAsString();
                if (type.contains("message")) messages++;
                if (type.contains("appointment")) appointments++;
                if (type.contains("lab")) labs++;
                if (type.contains("document")) documents++;
            }
            JsonObject data = new JsonObject();
            data.addProperty("total_badge", alerts);
            data.addProperty("alert_badge", alerts);
            data.addProperty("message_badge", messages);
            data.addProperty("appointment_badge", appointments);
            data.addProperty("labreports_badge", labs);
            data.addProperty("documents_badge", documents);
            data.addProperty("prescription_badge", 0);
            data.addProperty("patient_alert_count", mine(s.getAsJsonObject("alerts"), "active", b.patient()).size());
            return data;
        });

        b.route("/patients/summary.json", r -> {
            JsonObject user = patient(b, r);
            JsonObject data = new JsonObject();
            data.add("compliance", user == b.patient() ? s.get("compliance") : new JsonArray());
            JsonArray medications = new JsonArray();
            for (JsonElement e : mine(s, "medications", user)) {
                JsonObject m = new JsonObject();
                m.add("drug", e.getAsJsonObject().get("drug"));
                m.add("additional_sig", e.getAsJsonObject().get("additional_sig"));
                medications.add(m);
            }
            data.add("medications", medications);
            JsonArray trackers = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("trackers")) trackers.add(ClinicalRoutes.withLastValue(b, e.getAsJsonObject(), user));
            data.add("trackers", trackers);
            JsonArray upcoming = new JsonArray();
            String today = now().substring(0, 10);
            for (JsonElement e : mine(s, "appointments", user)) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("start_time").getAsString().compareTo(today) >= 0 && !"Cancelled".equals(str(a, "status"))) {
                    upcoming.add(AppointmentRoutes.view(b, a));
                }
            }
            data.add("appointments", upcoming);
            JsonArray unread = new JsonArray();
            for (JsonElement e : mine(s, "messages", user)) {
                if ("1".equals(e.getAsJsonObject().get("unread").getAsString())) unread.add(e);
            }
            JsonObject messages = new JsonObject();
            messages.addProperty("count", unread.size());
            messages.add("messages", unread);
            data.add("unread_messages", messages);
            return data;
        });

        b.route("/providers/get_pcp_available.json", r -> {
            patient(b, r);
            for (JsonElement e : s.getAsJsonArray("care_team")) {
                if ("1".equals(e.getAsJsonObject().get("is_pcp").getAsString())) return e;
            }
            throw new Backend.Failure("1", "No primary care provider is available.");
        });

        b.route("/utilities/pp_toturial_url.json", r -> {
            b.session(r);
            return s.get("tutorials");
        });

        b.route("/utilities/listing/specialty.json", r -> {
            b.session(r);
            return s.get("specialties");
        });

        b.route("/demographics/listing.json", r -> {
            b.session(r);
            return s.get("demographics_meta");
        });

        Backend.Route attachment = r -> {
            b.session(r);
            String uuid = r.get("uuid") != null ? r.get("uuid") : r.get("attachment");
            for (JsonElement e : s.getAsJsonArray("attachments")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("uuid").getAsString().equals(uuid) || a.get("id").getAsString().equals(uuid)) return a;
            }
            throw new Backend.Failure("404", "No such attachment.");
        };
        b.file("/messages/read_attachment", attachment);
        b.file("/utilities/get_attachment", attachment);
        CareRoutes.register(b);
        AppointmentRoutes.register(b);
        ClinicalRoutes.register(b);
        AccountRoutes.register(b);
    }

    /** The seeded patient, when the request's token is live and its pid (if any) is the patient's. */
    static JsonObject patient(Backend b, Backend.Request r) throws Backend.Failure {
        JsonObject session = b.session(r);
        String pid = r.get("pid");
        if (pid != null && !pid.isEmpty() && !pid.equals(b.patient().get("pid").getAsString())) {
            // A caregiver acts for the patients who approved them.
            for (JsonElement e : b.state.getAsJsonArray("caregivers")) {
                JsonObject link = e.getAsJsonObject();
                if (pid.equals(str(link, "pid")) && "approved".equals(str(link, "status")) && str(link, "user_id").equals(str(session, "user_id"))) {
                    return find(b.state.getAsJsonArray("other_patients"), "pid", pid);
                }
            }
            throw new Backend.Failure("1", "No such patient.");
        }
        return b.patient();
    }

    /** The entries of a list in the state that belong to the patient. */
    static JsonArray mine(JsonObject s, String list, JsonObject user) {
        return AppointmentRoutes.mine(s.getAsJsonArray(list), user);
    }

    /** Who makes a request: the logged-in user, the patient or a caregiver acting for another patient. */
    static JsonObject author(Backend b, Backend.Request r) throws Backend.Failure {
        b.session(r);
        return b.patient();
    }

    static String today() {
        return now().substring(0, 10);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A JSON object of key/value pairs; values are strings, numbers, booleans or JSON. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject need(JsonArray list, String key, String value, String what) throws Backend.Failure {
        JsonObject o = find(list, key, value);
        if (o == null) throw new Backend.Failure("1", "No such " + what + ".");
        return o;
    }

    static JsonArray where(JsonArray list, Predicate<JsonObject> test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            if (test.test(e.getAsJsonObject())) out.add(e);
        }
        return out;
    }

    static JsonArray sorted(JsonArray list, String key, boolean descending) {
        List<JsonElement> items = new ArrayList<>(list.asList());
        Comparator<JsonElement> byKey = Comparator.comparing(e -> {
            JsonObject o = e.getAsJsonObject();
            String[] path = key.split("\\.");
            for (int i = 0; i < path.length - 1 && o != null; i++) o = o.getAsJsonObject(path[i]);
            return str(o, path[path.length - 1]);
        });
        items.sort(descending ? byKey.reversed() : byKey);
        JsonArray out = new JsonArray();
        items.forEach(out::add);
        return out;
    }

    static String required(Backend.Request r, String key, String label) throws Backend.Failure {
        String v = r.get(key);
        if (v == null || v.trim().isEmpty()) throw new Backend.Failure("1", label + " is required.");
        return v.trim();
    }

    static String nextId(JsonArray list) {
        long max = 0;
        for (JsonElement e : list) {
            try {
                max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), "id")));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    /** Date of text in a format, or null when it isn't one. */
    static Date date(String text, String format) {
        SimpleDateFormat f = new SimpleDateFormat(format);
        f.setLenient(false);
        try {
            return text == null ? null : f.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    static String format(Date d, String format) {
        return new SimpleDateFormat(format).format(d);
    }

    /** One page of a list by the request's page and limit; sets the reply's meta (page "0" past the end). */
    static JsonArray page(Backend.Request r, JsonArray list, int limit) throws Backend.Failure {
        int page, size;
        try {
            page = r.get("page") == null || r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
            size = r.get("limit") == null || r.get("limit").isEmpty() ? limit : Integer.parseInt(r.get("limit"));
        } catch (NumberFormatException e) {
            throw new Backend.Failure("1", "The page and limit must be numbers.");
        }
        if (page < 1 || size < 1) throw new Backend.Failure("1", "The page and limit must be positive.");
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) out.add(list.get(i));
        boolean past = out.size() == 0 && page > 1;
        r.meta = obj("page", past ? "0" : String.valueOf(page), "limit", size, "count", list.size(), "total", list.size(),
                "start", (page - 1) * size, "nextPage", page * size < list.size(), "prevPage", page > 1);
        return out;
    }

    /** Stores a file as an attachment and returns its uuid. */
    static String attach(Backend b, String title, String mimeType, byte[] content) {
        String uuid = b.newToken();
        JsonArray attachments = Backend.array(b.state, "attachments");
        attachments.add(obj("id", nextId(attachments), "uuid", uuid, "title", title, "mime_type", mimeType,
                "content", Base64.getEncoder().encodeToString(content)));
        return uuid;
    }

    /** A one-page PDF with a title and lines of text, stored as an attachment; returns its uuid. */
    static String pdf(Backend b, String title, List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 16 Tf 50 750 Td 20 TL (" + pdfText(title) + ") Tj /F1 11 Tf");
        for (String line : lines) text.append(" T* (").append(pdfText(line)).append(") Tj");
        text.append(" ET");
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + text.length() + ">>stream\n" + text + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj").append(objects[i]).append("endobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return attach(b, title + ".pdf", "application/pdf", out.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String pdfText(String s) {
        return s.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }
}
