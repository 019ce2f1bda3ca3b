// Part of the stand-in backend: demographics and change requests, profile photo, imported data (health-data
// service and Bluetooth devices), billing, caregivers and account settings.
package server;

import static server.Routes.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

class AccountRoutes {
    static void register(Backend b) {
        JsonObject s = b.state;

        b.route("/demographics/get_demographics.json", r -> {
            JsonObject user = patient(b, r);
            JsonObject demo = demographics(b, user);
            Date dob = date(str(demo, "DOB"), "yyyy-MM-dd");
            demo.addProperty("Age", dob == null ? "" : String.valueOf((Integer.parseInt(format(new Date(), "yyyyMMdd")) - Integer.parseInt(format(dob, "yyyyMMdd"))) / 10000));
            demo.addProperty("file", str(user, "photo"));
            JsonArray requests = sorted(where(mine(s, "amendments", user), o -> !"cancelled".equals(str(o, "status"))), "created", true);
            JsonObject pcp = find(s.getAsJsonArray("providers"), "id", user.has("pcp_id") ? str(user, "pcp_id") : str(user, "provider_id"));
            return obj("demographics", obj("patient", demo, "address", new JsonObject(),
                    "amendment_request", requests.size() == 0 ? null : requests.get(0),
                    "CareProvider", obj("primary_care", str(pcp, "id"), "primary_care_name", str(pcp, "name"),
                            "rendering_care", str(pcp, "id"), "rendering_care_name", str(pcp, "name"), "referring_care", "", "referring_care_name", "")));
        });

        b.route("/demographics/patient_insurances.json", r -> mine(s, "insurances", patient(b, r)));

        b.route("/demographics/insurance_data.json", r -> need(mine(s, "insurances", patient(b, r)), "id", r.get("id"), "insurance"));

        b.route("/demographics/get_contacts.json", r -> mine(s, "contacts", patient(b, r)));

        b.route("/patients/get_consents.json", r -> {
            JsonObject user = patient(b, r);
            JsonArray active = new JsonArray(), pending = new JsonArray(), expired = new JsonArray();
            for (JsonElement e : mine(s, "consents", user)) {
                JsonObject c = e.getAsJsonObject();
                String end = str(c, "end_date");
                if (str(c, "status").equals("pending")) pending.add(c);
                else if (str(c, "status").equals("revoked") || !end.isEmpty() && end.compareTo(today()) < 0) expired.add(c);
                else active.add(c);
            }
            return obj("active", active, "pending", pending, "expired", expired);
        });

        b.route("/amendments/request.json", r -> {
            JsonObject user = patient(b, r);
            if (!"demographics".equals(r.get("object_type"))) throw new Backend.Failure("1", "Only demographic changes can be requested.");
            JsonElement changes = r.json.get("amendments");
            if (changes == null || !changes.isJsonObject() || changes.getAsJsonObject().size() == 0) {
                throw new Backend.Failure("1", "No change to request.");
            }
            JsonObject author = author(b, r);
            JsonArray amendments = s.getAsJsonArray("amendments");
            if (find(mine(s, "amendments", user), "status", "pending") != null) {
                throw new Backend.Failure("1", "You already have a change request waiting for review.");
            }
            JsonObject demo = s.getAsJsonObject("demographics");
            JsonArray list = new JsonArray();
            for (String field : changes.getAsJsonObject().keySet()) {
                if (!demo.has(field)) throw new Backend.Failure("1", "Unknown field: " + field + ".");
                JsonObject c = changes.getAsJsonObject().getAsJsonObject(field);
                String title = field.replace("_", " ");
                list.add(obj("field", field, "title", title.substring(0, 1).toUpperCase() + title.substring(1),
                        "current_value", str(c, "current_value"), "new_value", str(c, "new_value")));
            }
            amendments.add(obj("id", nextId(amendments), "pid", str(user, "pid"), "practice_id", str(user, "practice_id"), "object_id", str(user, "pid"),
                    "object_type", "demographics", "active", true, "status", "pending", "amendments", list, "processed_by", "", "processed_by_name", "",
                    "processed_at", "", "rejection_reason", "", "created", now(), "created_by", str(author, "id"), "created_by_name", str(author, "full_name"),
                    "updated", now(), "updated_by", str(author, "id"), "updated_by_name", str(author, "full_name")));
            return null;
        });

        b.route("/amendments/list_requests.json", r -> {
            JsonObject user = patient(b, r);
            String type = r.get("object_type");
            int limit = r.get("limit") == null || !r.get("limit").matches("\\d+") ? 200 : Integer.parseInt(r.get("limit"));
            JsonArray out = new JsonArray();
            for (JsonElement e : sorted(mine(s, "amendments", user), "created", true)) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                if (out.size() == limit || type != null && !type.equals(str(a, "object_type"))) continue;
                a.add("patient", obj("user_id", str(user, "id"), "pid", str(user, "pid"), "fname", str(user, "fname"), "lname", str(user, "lname"),
                        "full_name", str(user, "full_name")));
                out.add(a);
            }
            return out;
        });

        b.route("/amendments/cancel_request.json", r -> {
            JsonObject user = patient(b, r);
            JsonObject a = need(mine(s, "amendments", user), "id", r.get("id"), "change request");
            if (!"pending".equals(str(a, "status"))) throw new Backend.Failure("1", "Only a pending request can be cancelled.");
            a.addProperty("status", "cancelled");
            a.addProperty("active", false);
            a.addProperty("updated", now());
            JsonObject author = author(b, r);
            a.addProperty("updated_by", str(author, "id"));
            a.addProperty("updated_by_name", str(author, "full_name"));
            return null;
        });

        b.route("/efax/upload_attachment.json", r -> {
            b.session(r);
            byte[] file = Base64.getDecoder().decode(required(r, "file", "The file"));
            String mime = CareRoutes.mimeType("image", file, r.get("file.filename"));
            if (!"image".equals(r.get("file_type")) || !mime.matches("image/(png|jpeg)") || file.length < 4 || (file[0] & 0xff) != 0x89 && (file[0] & 0xff) != 0xff) {
                throw new Backend.Failure("1", "Please upload a JPEG or PNG image.");
            }
            String uuid = attach(b, String.valueOf(r.get("file.filename")), mime, file);
            return obj("attachment_id", str(find(s.getAsJsonArray("attachments"), "uuid", uuid), "id"));
        });

        b.route("/patients/edit_patient_data.json", r -> {
            JsonObject user = patient(b, r);
            if (!str(user, "pid").equals(r.get("pid"))) throw new Backend.Failure("1", "No such patient.");
            String file = r.get("file");
            if (file != null && !file.isEmpty()) {
                JsonObject image = need(s.getAsJsonArray("attachments"), "id", file, "uploaded image");
                if (!str(image, "mime_type").startsWith("image/")) throw new Backend.Failure("1", "The profile photo must be an image.");
                user.addProperty("photo", str(image, "uuid"));
            }
            JsonObject demo = user == b.patient() ? s.getAsJsonObject("demographics") : new JsonObject();
            for (String key : new String[]{"fname", "lname", "street", "city", "state", "postal_code", "phone_biz", "phone_cell", "phone_home"}) {
                if (r.get(key) != null && !r.get(key).isEmpty()) demo.addProperty(key, r.get(key));
            }
            for (String[] k : new String[][]{{"fname", "fname"}, {"lname", "lname"}, {"street", "street"}, {"city", "city"}, {"state", "state"},
                    {"postal_code", "zip"}, {"phone_cell", "phonecell"}, {"phone_home", "phone"}}) {
                if (r.get(k[0]) != null && !r.get(k[0]).isEmpty()) user.addProperty(k[1], r.get(k[0]));
            }
            user.addProperty("full_name", str(user, "fname") + " " + str(user, "lname"));
            return null;
        });

        JsonObject human = s.getAsJsonObject("humanapi");

        b.route("/HumanApi/HumanApiConstant.json", r -> {
            b.session(r);
            return human.get("constants");
        });

        b.route("/HumanApi/get_user_devices.json", r -> {
            patient(b, r);
            JsonArray devices = new JsonArray();
            for (JsonElement e : sources(b, "wellness", true)) {
                JsonObject src = e.getAsJsonObject();
                String last = "";
                for (JsonElement v : readings(b, str(src, "source"))) last = str(v.getAsJsonObject(), "effective_datetime");
                // The time zone, sync status and history status are the same fixed values for
                // every source, where the health-data service reports them per source.
                devices.add(obj("id", str(src, "id"), "source", slug(src), "devices", AppointmentRoutes.jsonArray(src.get("source")),
                        "supportedDataTypes", src.get("data_types"), "connectedSince", str(src, "connected_since"), "last_captured", last,
                        "timeZone", "America/Chicago", "externalId", str(src, "id"), "source_icon", "",
                        "syncStatus", obj("status", "ok", "synchedAt", str(human, "last_sync_at"), "newestDate", last, "lastNotificationDate", ""),
                        "historySync", obj("status", "complete", "oldestDate", str(src, "connected_since"))));
            }
            return obj("devices", devices, "last_sync_at", str(human, "last_sync_at"));
        });

        b.route("/HumanApi/get_device_source_data.json", r -> {
            patient(b, r);
            JsonObject src = null;
            for (JsonElement e : sources(b, "wellness", true)) if (slug(e.getAsJsonObject()).equals(r.get("source"))) src = e.getAsJsonObject();
            if (src == null) throw new Backend.Failure("1", "That device is not connected.");
            JsonArray rows = new JsonArray();
            for (JsonElement e : sorted(readings(b, str(src, "source")), "effective_datetime", true)) {
                JsonObject v = e.getAsJsonObject();
                JsonObject t = find(s.getAsJsonArray("trackers"), "id", str(v, "tracker_id"));
                for (JsonElement value : v.getAsJsonArray("value")) {
                    rows.add(obj("name", str(t, "title"), "endpoint", str(t, "key"), "value", str(value.getAsJsonObject(), "value") + " " + str(t, "unit"),
                            "time_captured", str(v, "effective_datetime")));
                }
            }
            Backend.Request paging = new Backend.Request();
            paging.params.put("page", r.get("pgid") == null || r.get("pgid").isEmpty() || r.get("pgid").equals("0") ? "1" : r.get("pgid"));
            JsonArray data = page(paging, rows, 10);
            return obj("pgid", str(paging.meta, "page"), "total_pages", String.valueOf((rows.size() + 9) / 10), "total_rec", String.valueOf(rows.size()), "data", data);
        });

        // No data is pulled from any source here: the sync only stamps last_sync_at, so readings
        // still come only from the seeded tracker_values.
        b.route("/HumanApi/sync_endpoints_5mint.json", r -> {
            patient(b, r);
            if (sources(b, null, true).size() == 0) throw new Backend.Failure("1", "Connect a device or hospital first.");
            human.addProperty("last_sync_at", now());
            return obj("last_sync_at", str(human, "last_sync_at"));
        });

        b.route("/mecos_connect/get_sources.json", r -> {
            JsonObject user = patient(b, r);
            String type = r.get("type") == null ? "medical" : r.get("type");
            JsonArray out = new JsonArray();
            for (JsonElement e : sources(b, type, true)) {
                JsonObject src = e.getAsJsonObject();
                out.add(obj("id", str(src, "id"), "name", str(src, "source"), "organization", str(src, "organization"), "address", str(src, "address"),
                        "city", str(src, "city"), "state", str(src, "state"), "zip", str(src, "zip"), "phone", str(src, "phone"), "connector", "health-data",
                        "connected_since", str(src, "connected_since"), "last_sync", str(human, "last_sync_at"), "active", "1",
                        "external_id", str(src, "id"), "user_id", str(user, "id"), "created", str(src, "connected_since"), "modified", str(human, "last_sync_at")));
            }
            return out;
        });

        // This page is served by the backend itself instead of the health-data service's connect
        // flow. Each Connect or Remove link only flips the source's connected flag and sets or
        // clears connected_since, with no sign-in at any device or hospital account. The
        // public_token redirect then only shows a closing message.
        b.file("/HumanApi/authenticate_human_api.json", r -> {
            String html;
            if (r.get("public_token") != null && r.get("token") == null) {
                html = "<p>Connected. You can close this page.</p>";
            } else {
                JsonObject user = patient(b, r);
                if (!str(user, "patient_uuid").equals(r.get("humanId"))) throw new Backend.Failure("1", "No such patient.");
                String mode = r.get("mode") == null ? "wellness" : r.get("mode");
                String self = r.base + "/HumanApi/authenticate_human_api.json?token=" + r.get("token") + "&humanId=" + r.get("humanId") + "&mode=" + mode;
                if (r.get("source") != null) {
                    JsonObject src = need(human.getAsJsonArray("sources"), "id", r.get("source"), "source");
                    boolean connect = "1".equals(r.get("connect"));
                    src.addProperty("connected", connect);
                    src.addProperty("connected_since", connect ? now() : "");
                    if (str(user, "humanapi_token").isEmpty()) user.addProperty("humanapi_token", "hapi-" + b.newToken());
                    String done = r.base + "/HumanApi/authenticate_human_api.json?public_token=" + str(user, "humanapi_token");
                    html = "<meta http-equiv=\"refresh\" content=\"0;url=" + done + "\"><p>" + str(src, "source") + (connect ? " connected." : " removed.")
                            + " <a href=\"" + done + "\">Done</a></p>";
                } else {
                    StringBuilder list = new StringBuilder("<h3>Connect your " + (mode.equals("medical") ? "hospitals" : "devices") + "</h3><ul>");
                    for (JsonElement e : sources(b, mode, false)) {
                        JsonObject src = e.getAsJsonObject();
                        boolean on = src.get("connected").getAsBoolean();
                        list.append("<li>").append(str(src, "source")).append(" <a href=\"").append(self).append("&source=").append(str(src, "id"))
                                .append("&connect=").append(on ? "0\">Remove" : "1\">Connect").append("</a></li>");
                    }
                    html = list.append("</ul>").toString();
                }
            }
            byte[] page = ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
            return obj("mime_type", "text/html; charset=utf-8", "content", Base64.getEncoder().encodeToString(page));
        });

        b.route("/patients/ihealth_devices_by_patient.json", r -> where(mine(s, "ihealth_devices", patient(b, r)), o -> "1".equals(str(o, "active"))));

        b.route("/patients/link_ihealth_device.json", r -> {
            JsonObject user = patient(b, r);
            String mac = required(r, "device_mac", "The device address").replace(":", "").toUpperCase();
            if (!mac.matches("[0-9A-F]{12}")) throw new Backend.Failure("1", "The device address is not valid.");
            JsonArray devices = s.getAsJsonArray("ihealth_devices");
            JsonObject d = find(devices, "device_mac", mac);
            boolean link = r.get("pid") != null && !r.get("pid").isEmpty();
            if (d == null && !link) throw new Backend.Failure("1", "This device is not linked to a patient.");
            if (d == null) devices.add(d = obj("id", nextId(devices), "device_mac", mac, "practice_id", str(user, "practice_id"), "created", now(), "created_by", str(author(b, r), "id")));
            d.addProperty("pid", link ? str(user, "pid") : "");
            d.addProperty("active", link ? "1" : "0");
            d.addProperty("status", link);
            d.addProperty("device_name", r.get("device_name") == null ? str(d, "device_name") : r.get("device_name"));
            d.addProperty("updated", now());
            d.addProperty("updated_by", str(author(b, r), "id"));
            return null;
        });

        b.route("/patients/patient_by_ihealth_device.json", r -> {
            JsonObject user = b.patient();
            b.session(r);
            String mac = String.valueOf(r.get("device_mac")).replace(":", "").toUpperCase();
            JsonObject d = find(s.getAsJsonArray("ihealth_devices"), "device_mac", mac);
            if (d == null || !"1".equals(str(d, "active"))) throw new Backend.Failure("1", "This device is not linked to a patient.");
            JsonObject out = d.deepCopy();
            out.add("patient", obj("id", str(user, "id"), "user_id", str(user, "id"), "pid", str(user, "pid"), "name", str(user, "full_name"),
                    "DOB", str(user, "dob"), "dob", str(user, "dob"), "age", str(user, "age"), "city", str(user, "city"), "email", str(user, "email")));
            return out;
        });

        b.route("/patient_advance_payments/search_list.json", r -> {
            JsonObject user = patient(b, r);
            JsonArray list = sorted(mine(s, "payments", user), "dos", true);
            double due = 0;
            for (JsonElement e : list) due += Double.parseDouble(str(e.getAsJsonObject(), "balance"));
            r.meta = obj("debit_amount", String.format("%.2f", due));
            return list;
        });

        b.route("/secure_payments/ethizo_gateway_configs.json", r -> {
            JsonObject user = b.patient();
            b.session(r);
            if (!str(user, "practice_id").equals(r.get("practice_id"))) throw new Backend.Failure("1", "No such practice.");
            need(s.getAsJsonArray("locations"), "id", r.get("location_id"), "location");
            JsonObject config = s.getAsJsonObject("payment_config").deepCopy();
            config.add("terminal_registry_info", where(config.getAsJsonArray("terminal_registry_info"), o -> str(o, "location_id").equals(r.get("location_id"))));
            return config;
        });

        b.route("/utilities/charge_procedure_settings.json", r -> {
            patient(b, r);
            JsonObject settings = s.getAsJsonObject("billing_options").deepCopy();
            JsonArray locations = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("locations")) {
                locations.add(obj("id", str(e.getAsJsonObject(), "id"), "location", str(e.getAsJsonObject(), "name"), "name", str(e.getAsJsonObject(), "name")));
            }
            settings.add("locations", locations);
            settings.addProperty("can_sign_bill", false);
            return settings;
        });

        b.route("/secure_payments/manual_invoice.json", r -> {
            JsonObject user = b.patient();
            b.session(r);
            JsonObject p = need(mine(s, "payments", user), "id", r.get("resource_id"), "payment");
            List<String> lines = new ArrayList<>(List.of("Springfield Family Care", "Patient: " + str(user, "full_name"), "Date of service: " + str(p, "dos"),
                    "Location: " + str(p, "location_name"), "Description: " + str(p, "comments"), "Paid: $" + str(p, "amount_paid_debit")
                            + (str(p, "payment_method").isEmpty() ? "" : " by " + str(p, "payment_method")), "Balance due: $" + str(p, "balance")));
            String uuid = pdf(b, "Invoice " + str(p, "invoice_number"), lines);
            return obj("invoice_hash", uuid, "invoice_number", str(p, "invoice_number"), "amount", str(p, "amount_paid_debit"), "pid", str(user, "pid"),
                    "payment_date", str(p, "payment_date"), "method", str(p, "payment_method"), "resource_id", str(p, "id"),
                    "resource_type", nz(r.get("resource_type")), "practice_id", str(user, "practice_id"), "location_id", str(p, "location_id"),
                    "paid_status", str(p, "status"), "is_manual", 1, "carry_forward", false);
        });

        b.route("/secure_payments/mobile_save.json", r -> {
            b.session(r);
            String total = required(r, "total", "The amount");
            if (!total.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(total) <= 0) throw new Backend.Failure("1", "The amount must be more than zero.");
            String method = required(r, "payment_method_id", "The payment method");
            // The processor confirms only the payment methods a test put in "confirmed_payment_methods" (none by default).
            if (!Backend.array(s, "confirmed_payment_methods").contains(new com.google.gson.JsonPrimitive(method))) {
                throw new Backend.Failure("1", "The payment was declined: the card processor did not confirm this payment method.");
            }
            JsonObject user = b.patient();
            JsonArray list = s.getAsJsonArray("payments");
            list.add(obj("id", nextId(list), "pid", str(user, "pid"), "full_name", str(user, "full_name"), "patient_name", str(user, "full_name"),
                    "dos", today(), "appointment_date", "", "appointment_id", "", "invoice_number", "", "amount_paid_debit", String.format("%.2f", Double.parseDouble(total)),
                    "balance", "0.00", "payment_method", nz(r.get("method")), "payment_date", today(), "payment_type_id", "4", "location_id", str(user, "location_id"),
                    "comments", "Online payment", "status", "paid", "is_paid", true, "created", now(), "created_by_name", str(user, "full_name")));
            return obj("success", "1", "message", "Payment received.");
        });

        b.route("/caregivers/list_patient.json", r -> {
            JsonObject me = caregiver(b, r);
            JsonArray out = new JsonArray();
            for (JsonElement e : links(b, me, "approved")) {
                JsonObject link = e.getAsJsonObject();
                JsonObject p = find(s.getAsJsonArray("other_patients"), "pid", str(link, "pid"));
                JsonObject data = p.deepCopy();
                data.addProperty("relation", str(link, "relation"));
                out.add(obj("user_id", str(p, "user_id"), "pid", str(p, "pid"), "patient_data", data));
            }
            return out;
        });

        b.route("/caregivers/select_patient.json", r -> {
            JsonObject me = caregiver(b, r);
            JsonObject link = need(links(b, me, "approved"), "pid", r.get("pid"), "patient in your care");
            JsonObject p = find(s.getAsJsonArray("other_patients"), "pid", str(link, "pid"));
            JsonObject patient = p.deepCopy();
            patient.addProperty("PatientId", str(p, "pid"));
            patient.addProperty("name", str(p, "full_name"));
            patient.add("User", obj("uuid", str(p, "uuid"), "pid", str(p, "pid"), "encounter", str(p, "encounter"), "DOB", str(p, "DOB"), "sex", str(p, "sex"),
                    "ccm_status", str(p, "ccm_status"), "pcp_id", str(p, "pcp_id"), "practice_id", str(p, "practice_id")));
            JsonObject cg = link.deepCopy();
            cg.add("access_right", rights(link.getAsJsonObject("access_right")));
            cg.addProperty("fname", str(me, "fname"));
            cg.addProperty("lname", str(me, "lname"));
            cg.addProperty("email", str(me, "email"));
            return obj("Patient", patient, "caregiver", cg);
        });

        b.route("/caregivers/pending_request.json", r -> {
            JsonObject me = caregiver(b, r);
            JsonArray out = new JsonArray();
            for (JsonElement e : links(b, me, "pending")) {
                JsonObject link = e.getAsJsonObject().deepCopy();
                JsonObject p = find(s.getAsJsonArray("other_patients"), "pid", str(link, "pid"));
                link.addProperty("access_right", rights(link.getAsJsonObject("access_right")).toString());
                link.addProperty("full_name", str(p, "full_name"));
                link.addProperty("user_name", str(me, "username"));
                link.addProperty("patient_name", str(p, "full_name"));
                link.addProperty("email", str(me, "email"));
                link.addProperty("phone", str(me, "phonecell"));
                out.add(link);
            }
            return out;
        });

        b.route("/caregivers/approve.json", r -> decide(b, r, true));

        b.route("/caregivers/reject.json", r -> decide(b, r, false));

        b.route("/users/change_password.json", r -> {
            JsonObject mine = b.session(r);
            JsonObject user = b.patient();
            if (!str(user, "password").equals(r.get("current_password"))) throw new Backend.Failure("1", "The current password is not correct.");
            String next = nz(r.get("new_password"));
            if (next.length() < 8 || !next.matches(".*[A-Z].*") || !next.matches(".*[a-z].*") || !next.matches(".*\\d.*")) {
                throw new Backend.Failure("1", "The password must be at least 8 characters with an uppercase letter, a lowercase letter and a digit.");
            }
            if (next.equals(str(user, "password"))) throw new Backend.Failure("1", "The new password must differ from the current one.");
            user.addProperty("password", next);
            user.addProperty("pwd_expiration_date", format(new Date(System.currentTimeMillis() + 180L * 86400000), "yyyy-MM-dd"));
            return null;
        });

        b.route("/ccm/revoke_ccm.json", r -> {
            JsonObject user = patient(b, r);
            if (!"active".equals(str(user, "ccm_status"))) throw new Backend.Failure("1", "You are not enrolled in chronic care management.");
            user.addProperty("ccm_status", "inactive");
            for (JsonElement e : where(mine(s, "consents", user), o -> "ccm".equals(str(o, "category_slug")) && "active".equals(str(o, "status")))) {
                e.getAsJsonObject().addProperty("status", "revoked");
                e.getAsJsonObject().addProperty("end_date", today());
            }
            return null;
        });

        b.route("/users/list_all_sessions.json", r -> {
            JsonObject mine = b.session(r);
            return sorted(where(s.getAsJsonArray("sessions"), o -> str(o, "user_id").equals(str(mine, "user_id"))), "last_active", true);
        });
    }

    /** A patient's demographics: the seeded ones of the logged-in patient, else the fields of the patient's record. */
    private static JsonObject demographics(Backend b, JsonObject user) {
        JsonObject seeded = b.state.getAsJsonObject("demographics");
        if (user == b.patient()) return seeded.deepCopy();
        JsonObject demo = new JsonObject();
        for (String key : seeded.keySet()) demo.add(key, seeded.get(key).isJsonArray() ? new JsonArray() : user.has(key) ? user.get(key) : new JsonPrimitive(""));
        demo.addProperty("id", str(user, "pid"));
        return demo;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static JsonArray sources(Backend b, String type, boolean connectedOnly) {
        return where(b.state.getAsJsonObject("humanapi").getAsJsonArray("sources"),
                o -> (type == null || type.equals(str(o, "type"))) && (!connectedOnly || o.get("connected").getAsBoolean()));
    }

    /** A source's id as the health-data service names it: its name in lower case, without spaces. */
    private static String slug(JsonObject src) {
        return str(src, "source").toLowerCase().replace(" ", "");
    }

    private static JsonArray readings(Backend b, String source) {
        return sorted(where(b.state.getAsJsonArray("tracker_values"), o -> source.equals(str(o, "added_from"))), "effective_datetime", false);
    }

    /** The logged-in user, who must be the caregiver the request names (user_id, when given). */
    private static JsonObject caregiver(Backend b, Backend.Request r) throws Backend.Failure {
        JsonObject session = b.session(r);
        String userId = r.get("user_id");
        if (userId != null && !userId.isEmpty() && !userId.equals(str(session, "user_id"))) throw new Backend.Failure("1", "No such caregiver.");
        return b.patient();
    }

    private static JsonArray links(Backend b, JsonObject me, String status) {
        return where(b.state.getAsJsonArray("caregivers"), o -> str(o, "user_id").equals(str(me, "id")) && status.equals(str(o, "status")));
    }

    /** Access rights as the app reads them: per screen title, each function with allowed 0/1. */
    private static JsonArray rights(JsonObject granted) {
        JsonArray out = new JsonArray();
        for (String title : granted.keySet()) {
            JsonArray list = new JsonArray();
            for (String f : new String[]{"view", "add", "edit", "delete"}) {
                list.add(obj("function", f, "title", f, "allowed", granted.getAsJsonArray(title).contains(new com.google.gson.JsonPrimitive(f)) ? 1 : 0));
            }
            out.add(obj("title", title, "list", list));
        }
        return out;
    }

    private static JsonElement decide(Backend b, Backend.Request r, boolean approve) throws Backend.Failure {
        JsonObject me = caregiver(b, r);
        JsonObject link = need(links(b, me, "pending"), "id", r.get("request_id"), "pending request");
        link.addProperty("status", approve ? "approved" : "rejected");
        link.addProperty("approved", approve ? "1" : "0");
        link.addProperty("reject_reason", approve ? "" : nz(r.get("reject_reason")));
        link.addProperty("updated", now());
        return null;
    }
}
