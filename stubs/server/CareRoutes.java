// Part of the stand-in backend: notifications, the care stream and messages, the care team and attachments.
package server;

import static server.Routes.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Base64;

class CareRoutes {
    static void register(Backend b) {
        JsonObject s = b.state;

        b.route("/appointments/getNotificationList.json", r -> {
            JsonObject user = patient(b, r);
            String status = r.get("status") == null ? "all" : r.get("status").toLowerCase();
            if (!status.matches("all|read|unread")) throw new Backend.Failure("1", "Unknown notification filter.");
            JsonArray list = where(s.getAsJsonArray("notifications"), n -> {
                String unread = str(n.getAsJsonObject("Alert"), "unread");
                if (!str(n.getAsJsonObject("Alert"), "pid").equals(str(user, "pid"))) return false;
                return status.equals("all") || status.equals("unread") == "1".equals(unread);
            });
            return page(r, sorted(list, "Alert.created", true), 10);
        });

        b.route("/appointments/markNotificationChanged.json", r -> {
            b.session(r);
            String status = required(r, "status", "The status");
            if (!status.matches("[01]")) throw new Backend.Failure("1", "The status must be 0 (read) or 1 (unread).");
            JsonObject alert = null;
            for (JsonElement e : s.getAsJsonArray("notifications")) {
                JsonObject a = e.getAsJsonObject().getAsJsonObject("Alert");
                if (str(a, "id").equals(r.get("alert_id"))) alert = a;
            }
            if (alert == null) throw new Backend.Failure("1", "No such notification.");
            alert.addProperty("unread", status);
            alert.addProperty("read_datetime", status.equals("0") ? now() : "");
            return null;
        });

        b.route("/care_stream.json", r -> {
            JsonObject user = patient(b, r);
            boolean onlyMessages = "message".equalsIgnoreCase(r.get("type"));
            JsonArray feed = new JsonArray();
            for (JsonElement e : mine(s, "messages", user)) feed.add(messageItem(b, e.getAsJsonObject(), user));
            if (!onlyMessages) {
                for (JsonElement e : mine(s, "appointments", user)) feed.add(eventItem(b, e.getAsJsonObject(), user));
            }
            JsonArray out = page(r, sorted(feed, "ActivityFeed.created", true), 10);
            for (JsonElement e : out) {
                JsonObject message = e.getAsJsonObject().getAsJsonObject("Message");
                if (message != null) need(s.getAsJsonArray("messages"), "id", str(message, "id"), "message").addProperty("unread", "0");
            }
            return out;
        });

        b.route("/patient/caregivers.json", r -> {
            JsonObject user = patient(b, r);
            JsonArray out = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("care_team")) {
                JsonObject member = e.getAsJsonObject().deepCopy();
                member.addProperty("pid", str(user, "pid"));
                out.add(member);
            }
            return out;
        });

        b.route("/messages/attachment.json", r -> {
            patient(b, r);
            String type = required(r, "file_type", "The file type");
            if (!type.matches("audio|image|video")) throw new Backend.Failure("1", "Only audio, image or video files can be attached.");
            byte[] file = Base64.getDecoder().decode(required(r, "file", "The file"));
            if (file.length == 0) throw new Backend.Failure("1", "The file is empty.");
            String uuid = attach(b, String.valueOf(r.get("file.filename")), mimeType(type, file, r.get("file.filename")), file);
            JsonObject stored = find(s.getAsJsonArray("attachments"), "uuid", uuid);
            stored.addProperty("file_type", type);
            stored.addProperty("play_length", playLength(file));
            return obj("attachment_id", str(stored, "id"), "uuid", uuid, "file_type", type);
        });

        b.route("/messages/create.json", r -> {
            JsonObject user = patient(b, r);
            JsonObject sender = author(b, r);
            String type = r.get("message_type") == null ? "message" : r.get("message_type");
            if (!type.matches("message|appointment|medication")) throw new Backend.Failure("1", "Unknown message type.");
            String body = r.get("body") == null ? "" : r.get("body").trim();
            JsonArray attachments = new JsonArray();
            for (String id : String.valueOf(r.get("attachments")).split(",")) {
                if (id.isEmpty() || id.equals("null")) continue;
                attachments.add(str(need(s.getAsJsonArray("attachments"), "id", id, "attachment"), "uuid"));
            }
            if (body.isEmpty() && attachments.size() == 0) throw new Backend.Failure("1", "You cannot send a blank message.");
            JsonArray recipients = new JsonArray();
            try {
                String list = r.get("recipients");
                for (JsonElement e : JsonParser.parseString(list == null || list.isEmpty() ? "[]" : list).getAsJsonArray()) {
                    recipients.add(str(need(s.getAsJsonArray("care_team"), "user_id", e.getAsString(), "care team member"), "user_id"));
                }
            } catch (IllegalStateException | com.google.gson.JsonParseException e) {
                throw new Backend.Failure("1", "The recipients must be a list of care team ids.");
            }
            if (recipients.size() == 0) {
                recipients.add(str(need(s.getAsJsonArray("care_team"), "is_pcp", "1", "primary care provider"), "user_id"));
            }
            JsonArray messages = s.getAsJsonArray("messages");
            messages.add(obj("id", nextId(messages), "pid", str(user, "pid"), "body", body, "sender", str(sender, "full_name"),
                    "sender_id", str(sender, "id"), "sent_at", now(), "unread", "0", "message_type", type,
                    "is_urgent", "1".equals(r.get("is_urgent")) ? "1" : "0", "recipients", recipients, "attachments", attachments));
            return null;
        });

        b.file("/messages/get_attachment/", r -> {
            b.session(r);
            String name = r.path.substring("/messages/get_attachment/".length());
            String uuid = name;
            if (name.equals("patient")) {
                JsonObject owner = r.get("pid") == null || r.get("pid").equals(str(b.patient(), "pid")) ? b.patient()
                        : find(s.getAsJsonArray("other_patients"), "pid", r.get("pid"));
                uuid = str(owner, "photo");
            } else if (name.equals("provider")) {
                JsonObject provider = find(s.getAsJsonArray("providers"), "id", r.get("pid"));
                uuid = str(provider != null ? provider : str(b.patient(), "id").equals(r.get("pid")) ? b.patient() : null, "photo");
            }
            return need(s.getAsJsonArray("attachments"), "uuid", uuid, "attachment");
        });
    }

    private static JsonObject messageItem(Backend b, JsonObject m, JsonObject user) {
        JsonArray files = new JsonArray();
        for (JsonElement id : m.getAsJsonArray("attachments")) {
            JsonObject a = find(b.state.getAsJsonArray("attachments"), "uuid", id.getAsString());
            if (a == null) continue;
            String type = str(a, "file_type").isEmpty() ? "internal" : str(a, "file_type");
            files.add(obj("id", str(a, "uuid"), "pnotes_id", str(m, "id"), "object_id", str(a, "uuid"), "type", type,
                    "file", str(a, "uuid"), "mimeType", str(a, "mime_type"), "play_length", str(a, "play_length").isEmpty() ? "0" : str(a, "play_length")));
        }
        JsonObject message = obj("id", str(m, "id"), "deleted", "0", "pid", str(m, "pid"), "sender_id", str(m, "sender_id"),
                "sender_name", str(m, "sender"), "full_name", str(m, "sender"), "created", str(m, "sent_at"), "encounter", "",
                "body", str(m, "body"), "message_type", str(m, "message_type"), "MessageAttachment", files);
        JsonObject feed = obj("id", "m" + str(m, "id"), "created", str(m, "sent_at"), "pid", str(m, "pid"),
                "patient_name", str(user, "full_name"), "provider_id", str(m, "sender_id"), "provider_name", str(m, "sender"),
                "object", "message", "object_id", str(m, "id"), "object_action", "sent a message", "full_name", str(m, "sender"),
                "is_shared", "true", "shared_date", str(m, "sent_at"));
        return obj("ActivityFeed", feed, "Message", message);
    }

    private static JsonObject eventItem(Backend b, JsonObject a, JsonObject user) {
        JsonObject view = AppointmentRoutes.view(b, a);
        JsonObject provider = find(b.state.getAsJsonArray("providers"), "id", str(a, "provider_id"));
        String start = str(a, "start_time");
        JsonObject event = obj("pc_eventDate", start.substring(0, 10), "pc_endDate", start.substring(0, 10),
                "pc_duration", str(a, "duration"), "pc_startTime", start.length() > 16 ? start.substring(11) : "00:00:00",
                "pc_time", str(a, "created_at"), "pc_title", str(a, "title"), "pc_location", str(view, "location_name"));
        JsonObject who = provider == null ? obj("uuid", "", "fname", str(user, "fname"), "lname", str(user, "lname"), "user_type", "patient")
                : obj("uuid", "", "fname", str(provider, "fname"), "lname", str(provider, "lname"), "user_type", "provider");
        JsonObject feed = obj("id", "a" + str(a, "id"), "created", str(a, "created_at"), "pid", str(a, "pid"),
                "patient_name", str(user, "full_name"), "provider_id", str(a, "provider_id"), "provider_name", str(provider, "name"),
                "object", "event", "object_id", str(a, "id"), "object_action", "created an appointment", "full_name", str(provider, "name"));
        return obj("ActivityFeed", feed, "Event", obj("OpenemrPostcalendarEvent", event, "User", who));
    }

    /** The MIME type of an uploaded file, from its first bytes or its name. */
    static String mimeType(String fileType, byte[] f, String name) {
        String n = String.valueOf(name).toLowerCase();
        if (f.length > 3 && (f[0] & 0xff) == 0x89 && f[1] == 'P') return "image/png";
        if (f.length > 3 && (f[0] & 0xff) == 0xff && (f[1] & 0xff) == 0xd8) return "image/jpeg";
        if (f.length > 12 && f[0] == 'R' && f[8] == 'W') return "audio/wav";
        if (n.endsWith(".3gp")) return fileType + "/3gpp";
        if (n.endsWith(".amr")) return "audio/amr";
        return fileType.equals("image") ? "image/jpeg" : fileType + "/mp4";
    }

    /** Whole seconds of a WAV file (from its header); 0 for other formats. */
    static String playLength(byte[] f) {
        if (f.length < 44 || f[0] != 'R' || f[8] != 'W') return "0";
        int byteRate = (f[28] & 0xff) | (f[29] & 0xff) << 8 | (f[30] & 0xff) << 16 | (f[31] & 0xff) << 24;
        return byteRate <= 0 ? "0" : String.valueOf(Math.round((f.length - 44) / (double) byteRate));
    }
}
