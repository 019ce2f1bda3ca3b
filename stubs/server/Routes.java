// Part of the stand-in backend: the routes, each computing its reply from the request and the seeded data.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.Date;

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
            session.addProperty("device_token", r.get("gcm_id"));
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
            data.addProperty("patient_alert_count", s.getAsJsonObject("alerts").getAsJsonArray("active").size());
            return data;
        });

        b.route("/patients/summary.json", r -> {
            patient(b, r);
            JsonObject data = new JsonObject();
            data.add("compliance", s.get("compliance"));
            JsonArray medications = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("medications")) {
                JsonObject m = new JsonObject();
                m.add("drug", e.getAsJsonObject().get("drug"));
                m.add("additional_sig", e.getAsJsonObject().get("additional_sig"));
                medications.add(m);
            }
            data.add("medications", medications);
            data.add("trackers", s.get("trackers"));
            JsonArray upcoming = new JsonArray();
            String today = now().substring(0, 10);
            for (JsonElement e : s.getAsJsonArray("appointments")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("start_time").getAsString().compareTo(today) >= 0) upcoming.add(a);
            }
            data.add("appointments", upcoming);
            JsonArray unread = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("messages")) {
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
    }

    /** The seeded patient, when the request's token is live and its pid (if any) is the patient's. */
    static JsonObject patient(Backend b, Backend.Request r) throws Backend.Failure {
        b.session(r);
        String pid = r.get("pid");
        if (pid != null && !pid.isEmpty() && !pid.equals(b.patient().get("pid").getAsString())) {
            throw new Backend.Failure("1", "No such patient.");
        }
        return b.patient();
    }
}
