// Part of the stand-in backend: medications, care plan, problems, care tracking, trackers, labs, vitals,
// immunizations, visits, documents, education, alerts, referrals, letters, campaigns, screening and rewards.
package server;

import static server.Routes.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;

class ClinicalRoutes {
    static void register(Backend b) {
        JsonObject s = b.state;
        JsonObject plan = s.getAsJsonObject("careplan");

        b.route("/patient/medications.json", r -> mine(s, "medications", patient(b, r)));

        b.route("/ccm/careplan.json", r -> {
            JsonObject user = patient(b, r);
            String type = required(r, "type", "The care plan section");
            switch (type) {
                case "allergies":
                    return obj("allergy", mine(plan, "allergy", user));
                case "barriers":
                case "radiology":
                    return obj(type, mine(plan, type, user));
                case "other_interventions":
                    JsonArray kinds = new JsonArray();
                    for (JsonElement e : plan.getAsJsonArray(type)) {
                        JsonArray items = mine(e.getAsJsonObject(), type, user);
                        if (items.size() > 0) kinds.add(obj("type", str(e.getAsJsonObject(), "type"), type, items));
                    }
                    return obj(type, kinds);
                case "lab_orders":
                    return obj(type, mine(s, "labs", user));
                case "screening":
                case "psycho_screening":
                    return obj(type, where(screenings(b, user), o -> type.equals("psycho_screening") == "psycho".equals(str(o, "category"))));
                case "support":
                    return obj("support", obj("suppliers", mine(plan, "suppliers", user), "contact", mine(s, "contacts", user),
                            "other_providers", mine(plan, "support_providers", user)));
                case "medication":
                    JsonArray meds = new JsonArray();
                    for (JsonElement e : mine(s, "medications", user)) {
                        JsonObject m = e.getAsJsonObject();
                        meds.add(obj("id", str(m, "id"), "drug", str(m, "drug"), "summary", str(m, "additional_sig"), "date_added", str(m, "date_prescribed"),
                                "provider_name", str(m, "provider_name"), "health_conditions_name", str(m, "health_conditions_name"),
                                "updated_by_name", str(m, "updated_by_name"), "updated_datetime", str(m, "created")));
                    }
                    return obj("medication", meds);
                case "trackers":
                    JsonArray trackers = new JsonArray();
                    for (JsonElement e : s.getAsJsonArray("trackers")) {
                        JsonObject t = e.getAsJsonObject();
                        JsonObject last = latest(b, str(t, "id"), user);
                        JsonArray values = new JsonArray();
                        if (last != null) for (JsonElement v : last.getAsJsonArray("value")) values.add(obj("title", str(v.getAsJsonObject(), "title"), "value", str(v.getAsJsonObject(), "value")));
                        trackers.add(obj("id", str(t, "id"), "tracker_id", str(t, "id"), "pid", str(user, "pid"), "tracker_name", str(t, "key"),
                                "formated_name", str(t, "title"), "measure", str(t, "description"), "tracker_unit", str(t, "unit"),
                                "frequency", t.get("frequency"), "threshold", t.get("threshold"), "upcoming_track_time", upcoming(t),
                                "latest_logged_value", last == null ? null : obj("id", str(last, "id"), "tracker_id", str(t, "id"), "pid", str(user, "pid"),
                                        "datetime", str(last, "effective_datetime"), "created", str(last, "effective_datetime"), "value", values, "unit", str(t, "unit"))));
                    }
                    return obj("trackers", trackers);
                case "goals":
                case "guidelines":
                    JsonArray groups = new JsonArray();
                    String item = type.equals("goals") ? "goal" : "guideline";
                    for (JsonElement e : mine(plan, type, user)) {
                        JsonObject g = e.getAsJsonObject();
                        JsonObject group = find(groups, "type", str(g, "ccm_type"));
                        if (group == null) groups.add(group = obj("type", str(g, "ccm_type"), item, new JsonArray()));
                        group.getAsJsonArray(item).add(g);
                    }
                    return obj(type, groups);
                case "events":
                    return obj("event", mine(plan, "events", user));
                default:
                    throw new Backend.Failure("1", "Unknown care plan section: " + type + ".");
            }
        });

        b.route("/support_providers/index.json", r -> mine(plan, "support_providers", patient(b, r)));

        b.route("/suppliers.json", r -> mine(plan, "suppliers", patient(b, r)));

        b.route("/ccm/get_health_conditions.json", r -> mine(s, "problems", patient(b, r)));

        b.route("/ccm/ccm_pdf_summary.json", r -> {
            JsonObject user = patient(b, r);
            List<String> lines = new ArrayList<>(List.of("Patient: " + str(user, "full_name") + ", born " + str(user, "dob"), "", "Problems:"));
            for (JsonElement e : mine(s, "problems", user)) lines.add("  " + str(e.getAsJsonObject(), "name") + " (" + str(e.getAsJsonObject(), "icd_code") + ")");
            lines.add("Medications:");
            for (JsonElement e : mine(s, "medications", user)) lines.add("  " + str(e.getAsJsonObject(), "drug") + " - " + str(e.getAsJsonObject(), "additional_sig"));
            lines.add("Allergies:");
            for (JsonElement e : mine(plan, "allergy", user)) lines.add("  " + str(e.getAsJsonObject(), "name") + ": " + str(e.getAsJsonObject(), "reaction"));
            lines.add("Goals:");
            for (JsonElement e : mine(plan, "goals", user)) lines.add("  " + str(e.getAsJsonObject(), "goals") + " by " + str(e.getAsJsonObject(), "due_date"));
            return new com.google.gson.JsonPrimitive(pdf(b, "Care plan summary " + today(), lines));
        });

        b.route("/caretracking.json", r -> {
            JsonObject user = patient(b, r);
            String day = r.get("date");
            if (date(day, "yyyy-MM-dd") == null) throw new Backend.Failure("1", "The date must be given as yyyy-MM-dd.");
            JsonArray slots = new JsonArray();
            for (JsonElement e : mine(s, "medications", user)) {
                JsonObject m = e.getAsJsonObject();
                for (JsonElement t : m.getAsJsonArray("times")) {
                    JsonObject log = find(s.getAsJsonArray("tracking_logs"), "id", trackingId("med", str(m, "id"), day, t.getAsString()));
                    JsonObject details = log == null ? null : log.getAsJsonObject("details");
                    slot(slots, t.getAsString()).getAsJsonArray("medications").add(obj("id", trackingId("med", str(m, "id"), day, t.getAsString()),
                            "status", log == null ? "0" : str(log, "status"), "object", "medication", "object_id", str(m, "id"), "date", day,
                            "required_time", t.getAsString() + ":00", "tracked", log == null ? "0" : "1", "logged_at", str(log, "logged_at"),
                            "log_time", str(log, "log_time"), "tracked_by_name", log == null ? "" : nz(str(log, "tracked_by_name"), str(user, "full_name")), "details", details,
                            "object_detail", obj("name", str(m, "drug"), "summary", str(m, "dosage") + " " + str(m, "form"), "form", str(m, "form"),
                                    "dosage", str(m, "dosage"), "track_info", obj("tracked", log == null ? "0" : "1", "dosage", str(details, "dosage"), "intime", str(details, "intime")))));
                }
            }
            for (JsonElement e : s.getAsJsonArray("trackers")) {
                JsonObject t = e.getAsJsonObject();
                String time = str(t.getAsJsonObject("frequency"), "time");
                if (t.get("tracked").getAsInt() != 1 || time.isEmpty()) continue;
                JsonObject logged = null;
                for (JsonElement v : mine(s, "tracker_values", user)) {
                    JsonObject o = v.getAsJsonObject();
                    if (str(o, "tracker_id").equals(str(t, "id")) && str(o, "effective_datetime").startsWith(day)) logged = o;
                }
                JsonArray details = new JsonArray();
                if (logged != null) for (JsonElement v : logged.getAsJsonArray("value")) details.add(v);
                JsonObject last = latest(b, str(t, "id"), user);
                slot(slots, time).getAsJsonArray("trackers").add(obj("id", trackingId("trk", str(t, "id"), day, time), "status", logged == null ? "0" : "1",
                        "object", "tracker", "object_id", str(t, "id"), "unit", str(t, "unit"), "date", day, "required_time", time + ":00",
                        "tracked", logged == null ? "0" : "1", "logged_at", str(logged, "effective_datetime"), "log_time", str(logged, "effective_datetime"),
                        "details", details, "object_detail", obj("tracker_name", str(t, "key"), "name", str(t, "title"), "tracker_unit", str(t, "unit"),
                                "tracker_id", str(t, "id"), "pid", str(user, "pid"), "datetime", str(last, "effective_datetime"),
                                "latest_logged_value", last == null ? new JsonArray() : last.get("value"), "details", new JsonArray())));
            }
            return sorted(slots, "time", false);
        });

        b.route("/tracking.json", r -> {
            JsonObject user = patient(b, r);
            String id = required(r, "id", "The tracking item");
            String[] parts = id.split("-", 3);
            if (parts.length < 3) throw new Backend.Failure("1", "No such tracking item.");
            if (parts[0].equals("trk") || "tracker".equals(r.get("object_type"))) {
                JsonObject t = need(s.getAsJsonArray("trackers"), "id", parts[0].equals("trk") ? parts[1] : r.get("tracker_id"), "tracker");
                logValues(b, t, r.json.getAsJsonArray("details"), logTime(r), "patient", r.get("ptv_id"), user);
                return null;
            }
            JsonObject m = need(mine(s, "medications", user), "id", parts[1], "medication");
            if (!r.json.has("details") || !r.json.get("details").isJsonObject()) throw new Backend.Failure("1", "The dose details are missing.");
            JsonObject details = r.json.getAsJsonObject("details").deepCopy();
            if (!str(details, "dosage").isEmpty() && !str(details, "dosage").matches("\\d+(\\.\\d+)?")) throw new Backend.Failure("1", "The dose must be a number.");
            String time = logTime(r);
            JsonArray logs = s.getAsJsonArray("tracking_logs");
            JsonObject log = find(logs, "id", id);
            if (log == null) logs.add(log = obj("id", id, "object_id", str(m, "id")));
            log.addProperty("status", r.get("status") == null ? "1" : r.get("status"));
            log.addProperty("log_time", time);
            log.addProperty("logged_at", now());
            log.addProperty("tracked_by_name", str(author(b, r), "full_name"));
            log.add("details", details);
            return null;
        });

        b.route("/trackers/index.json", r -> {
            JsonObject user = patient(b, r);
            JsonArray out = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("trackers")) {
                JsonObject t = e.getAsJsonObject();
                JsonObject last = latest(b, str(t, "id"), user);
                out.add(obj("id", str(t, "id"), "name", str(t, "key"), "formatted_name", str(t, "title"), "unit", str(t, "unit"),
                        "threshold", t.get("threshold"), "description", str(t, "description"), "frequency", t.get("frequency"),
                        "upcoming_track_time", upcoming(t),
                        "last_tracked", last == null ? null : obj("id", str(last, "id"), "effective_datetime", str(last, "effective_datetime"),
                                "pid", str(user, "pid"), "value", last.get("value"), "status", str(last, "status"), "patient_instructions", str(t, "instructions"))));
            }
            return out;
        });

        b.route("/trackers/tracker_values.json", r -> {
            JsonObject user = patient(b, r);
            JsonObject t = need(s.getAsJsonArray("trackers"), "id", r.get("tracker_id"), "tracker");
            int limit = r.get("limit") == null || !r.get("limit").matches("\\d+") ? 20 : Integer.parseInt(r.get("limit"));
            JsonArray out = new JsonArray();
            for (JsonElement e : sorted(where(mine(s, "tracker_values", user), o -> str(o, "tracker_id").equals(str(t, "id"))), "effective_datetime", true)) {
                if (out.size() == limit) break;
                JsonObject v = e.getAsJsonObject().deepCopy();
                v.addProperty("observation_name", str(t, "title"));
                v.addProperty("unit", str(t, "unit"));
                v.addProperty("patient_instructions", str(t, "instructions"));
                out.add(v);
            }
            r.meta = obj("instructions", str(t, "instructions"));
            return out;
        });

        b.route("/trackers/log_tracker.json", r -> {
            JsonObject user = patient(b, r);
            JsonObject t = need(s.getAsJsonArray("trackers"), "id", r.get("tracker_id"), "tracker");
            logValues(b, t, r.json.getAsJsonArray("details"), logTime(r), "patient", r.get("ptv_id"), user);
            return null;
        });

        b.route("/trackers/log_trackers.json", r -> {
            JsonObject user = patient(b, r);
            if (!r.json.has("trackers") || r.json.getAsJsonArray("trackers").size() == 0) throw new Backend.Failure("1", "There are no readings to save.");
            java.util.Map<JsonObject, JsonArray> found = new java.util.LinkedHashMap<>();
            for (JsonElement e : r.json.getAsJsonArray("trackers")) {
                String title = str(e.getAsJsonObject(), "title");
                JsonObject t = null;
                String name = null;
                for (JsonElement c : s.getAsJsonArray("trackers")) {
                    JsonObject o = c.getAsJsonObject();
                    for (JsonElement v : o.getAsJsonArray("values")) {
                        if (t == null && (str(o, "title").equalsIgnoreCase(title) || v.getAsString().equalsIgnoreCase(title))) {
                            t = o;
                            name = v.getAsString();
                        }
                    }
                }
                if (t == null) throw new Backend.Failure("1", "No tracker for " + title + ".");
                if (!str(e.getAsJsonObject(), "value").matches("\\d+(\\.\\d+)?")) throw new Backend.Failure("1", "Please enter a number for " + title + ".");
                found.computeIfAbsent(t, k -> new JsonArray()).add(obj("title", name, "value", str(e.getAsJsonObject(), "value")));
            }
            for (java.util.Map.Entry<JsonObject, JsonArray> f : found.entrySet())
                logValues(b, f.getKey(), f.getValue(), logTime(r), nz(r.get("added_from"), "device"), "", user);
            return null;
        });

        b.route("/labs/search_orders.json", r -> {
            JsonObject user = patient(b, r);
            boolean results = "1".equals(r.get("has_result"));
            String encounter = r.get("encounter");
            JsonArray list = where(mine(s, "labs", user), o -> (!results || o.get("has_result").getAsBoolean())
                    && (encounter == null || encounter.isEmpty() || encounter.equals(str(o, "encounter"))));
            return page(r, sorted(list, "order_datetime", true), 10);
        });

        b.route("/labs/print_result.json", r -> {
            JsonObject user = patient(b, r);
            JsonObject order = need(mine(s, "labs", user), "id", r.get("lab_order_id"), "lab order");
            if (!order.get("has_result").getAsBoolean()) throw new Backend.Failure("1", "This order has no results yet.");
            List<String> lines = new ArrayList<>(List.of("Patient: " + str(user, "full_name") + ", born " + str(user, "dob"),
                    "Order " + str(order, "order_number") + " by " + str(order, "ordering_provider_name") + " on " + str(order, "date_ordered"), ""));
            for (JsonElement test : order.getAsJsonArray("LabTests")) {
                for (JsonElement e : test.getAsJsonObject().getAsJsonArray("TestResults")) {
                    JsonObject v = e.getAsJsonObject();
                    lines.add(str(v, "long_desc") + ": " + str(v, "result") + " " + str(v, "unit") + "  (range " + str(v, "range_min") + "-"
                            + str(v, "range_max") + ") " + str(v, "flag_text"));
                }
            }
            String uuid = pdf(b, str(order, "title") + " results", lines);
            return obj("file_uuid", uuid, "file_name", str(order, "title") + " results.pdf", "order_hash", str(order, "order_number"));
        });

        b.route("/vitals/index_mobile.json", r -> {
            JsonObject user = patient(b, r);
            JsonArray out = new JsonArray();
            for (JsonElement e : sorted(mine(s, "vitals", user), "effective_datetime", true)) {
                JsonObject v = e.getAsJsonObject().deepCopy();
                JsonObject values = v.getAsJsonObject("observation_values");
                if (values != null && values.has("blood_pressure")) {
                    for (JsonElement bp : values.getAsJsonArray("blood_pressure")) {
                        String[] p = str(bp.getAsJsonObject(), "value").split("/");
                        bp.getAsJsonObject().addProperty("color", level(p[0], 90, 140) + "/" + level(p[1], 60, 90));
                    }
                }
                out.add(v);
            }
            // The app asks without a page and never for a next one: then every reading is one page.
            return page(r, out, r.get("page") == null || r.get("page").isEmpty() ? Math.max(1, out.size()) : 20);
        });

        b.route("/immunizations.json", r -> {
            JsonObject user = patient(b, r);
            String keyword = nz(r.get("keyword"), "").toLowerCase();
            JsonArray list = where(mine(s, "immunizations", user), o -> (str(o, "immunization_vaccine_title") + " " + str(o, "immunization_category_title")).toLowerCase().contains(keyword));
            return page(r, sorted(list, "datetime", true), 10);
        });

        b.route("/encounters.json", r -> {
            JsonObject user = patient(b, r);
            String status = r.get("status");
            JsonArray out = new JsonArray();
            for (JsonElement e : sorted(mine(s, "encounters", user), "date", true)) {
                JsonObject v = e.getAsJsonObject().deepCopy();
                if (status != null && !status.isEmpty() && !status.equals(str(v, "status"))) continue;
                v.remove("note");
                out.add(v);
            }
            return page(r, out, 20);
        });

        b.route("/notes/print_summary.json", r -> {
            JsonObject user = patient(b, r);
            JsonObject visit = need(mine(s, "encounters", user), "id", r.get("encounter_id"), "visit");
            if (!"signed".equals(str(visit, "status"))) throw new Backend.Failure("1", "The visit note is not signed yet.");
            String title = "Visit note " + str(visit, "date").substring(0, 10);
            StringBuilder html = new StringBuilder("<h2>" + str(visit, "visit_reason_title") + "</h2><p>" + str(visit, "provider_name") + ", "
                    + str(visit.getAsJsonObject("Location"), "name") + ", " + str(visit, "date") + "</p>");
            List<String> lines = new ArrayList<>(List.of(str(visit, "provider_name") + ", " + str(visit, "date"), ""));
            for (JsonElement e : visit.getAsJsonArray("note")) {
                JsonArray section = e.getAsJsonArray();
                html.append("<h3>").append(section.get(0).getAsString()).append("</h3><p>").append(section.get(1).getAsString()).append("</p>");
                lines.add(section.get(0).getAsString() + ": " + section.get(1).getAsString());
            }
            String uuid = pdf(b, title, lines);
            return obj("pdf", obj("html", "1".equals(r.get("preview_html")) ? html.toString() : "", "uuid", uuid, "title", title + ".pdf"));
        });

        b.route("/documents/index.json", r -> {
            JsonObject user = patient(b, r);
            boolean shared = "1".equals(r.get("shared_to_patient_portal"));
            JsonArray list = where(mine(s, "documents", user), o -> !shared || o.get("shared").getAsBoolean());
            JsonArray out = page(r, sorted(list, "date", !"asc".equals(r.get("by_date_order"))), 50);
            r.meta.addProperty("start", 0);
            return out;
        });

        b.route("/intervention/educations.json", r -> {
            JsonObject user = patient(b, r);
            JsonArray out = new JsonArray();
            for (JsonElement e : mine(s, "education", user)) {
                JsonObject ed = e.getAsJsonObject().deepCopy();
                if ("1".equals(r.get("shared_to_patient_portal")) && !ed.get("shared").getAsBoolean()) continue;
                for (JsonElement item : ed.getAsJsonArray("education_data")) {
                    JsonObject i = item.getAsJsonObject();
                    if (str(i, "education_uuid").isEmpty() && str(i, "format").equals("pdf")) {
                        i.addProperty("uuid_link", r.base + "/intervention/education_document.json?token=" + r.get("token")
                                + "&education_id=" + str(ed, "id") + "&id=" + str(i, "id"));
                    }
                }
                out.add(ed);
            }
            return out;
        });

        b.route("/intervention/education_document.json", r -> {
            JsonObject user = patient(b, r);
            JsonObject ed = need(mine(s, "education", user), "id", r.get("education_id"), "education");
            JsonObject item = need(ed.getAsJsonArray("education_data"), "id", r.get("id"), "education item");
            if (str(item, "education_uuid").isEmpty()) item.addProperty("education_uuid", pdf(b, str(item, "title"), List.of(str(item, "description"))));
            return obj("uuid", str(item, "education_uuid"));
        });

        b.route("/patient_alert/listing.json", r -> {
            JsonObject user = patient(b, r);
            String keyword = nz(r.get("keyword"), "").toLowerCase();
            JsonObject alerts = s.getAsJsonObject("alerts");
            java.util.function.Predicate<JsonObject> match = o -> (str(o, "alert_name") + " " + str(o, "comments")).toLowerCase().contains(keyword);
            return obj("active", where(mine(alerts, "active", user), match), "inactive", where(mine(alerts, "inactive", user), match));
        });

        b.route("/referrals/search_list.json", r -> {
            JsonObject user = patient(b, r);
            boolean shared = "1".equals(r.get("shared_to_patient_portal"));
            JsonArray list = where(mine(s, "referrals", user), o -> !shared || o.get("shared").getAsBoolean());
            return page(r, sorted(list, "created", !"asc".equals(r.get("created_date_sort"))), 20);
        });

        b.route("/referrals/print_pdf.json", r -> {
            JsonObject user = patient(b, r);
            JsonObject ref = need(mine(s, "referrals", user), "id", r.get("id"), "referral");
            return new com.google.gson.JsonPrimitive(pdf(b, "Referral " + str(ref, "referral_no"), List.of(
                    "Patient: " + str(user, "full_name") + ", born " + str(user, "dob"),
                    "From: " + str(ref, "referring_by_name"), "To: " + str(ref, "referring_to_name") + " (" + str(ref, "referral_provider_speciality_title") + ")",
                    "Reason: " + str(ref, "reason"), "Urgency: " + str(ref, "urgency_title"), "Status: " + str(ref, "status_title"),
                    "Visits allowed: " + str(ref, "visits_allowed") + ", used: " + str(ref, "visits_used"), "Notes: " + str(ref, "clinical_notes"))));
        });

        b.route("/ClinicalTemplate/get_letters.json", r -> {
            JsonObject user = patient(b, r);
            boolean shared = "1".equals(r.get("shared_to_patient_portal"));
            JsonArray out = new JsonArray();
            for (JsonElement e : sorted(mine(s, "letters", user), "created", true)) {
                if (shared && !e.getAsJsonObject().get("shared").getAsBoolean()) continue;
                out.add(letter(user, e.getAsJsonObject()));
            }
            return out;
        });

        b.route("/ClinicalTemplate/preview_template.json", r -> {
            JsonObject user = patient(b, r);
            return letter(user, need(mine(s, "letters", user), "id", r.get("id"), "letter"));
        });

        b.route("/campaign/get_patient_campaign_messages.json", r -> sorted(mine(s, "campaigns", patient(b, r)), "created", true));

        b.route("/screening/get_patient_screening.json", r -> screenings(b, patient(b, r)));

        b.route("/screening/get_screening.json", r -> {
            JsonObject user = patient(b, r);
            String screeningId = r.get("screening_id");
            if (screeningId != null && !screeningId.isEmpty()) {
                JsonObject result = need(mine(s, "screenings", user), "id", screeningId, "screening");
                JsonObject form = need(s.getAsJsonArray("screening_forms"), "id",
                        str(need(s.getAsJsonArray("screening_types"), "id", str(result, "screening_type_id"), "screening type"), "form_id"), "form");
                JsonArray rows = new JsonArray();
                for (JsonElement e : form.getAsJsonArray("form")) {
                    JsonObject q = e.getAsJsonObject();
                    String answer = str(result.getAsJsonObject("content"), str(q, "key"));
                    JsonObject option = find(q.getAsJsonArray("options"), "value", answer);
                    rows.add(obj("label", str(q, "label"), "defaultValue", option == null ? answer : str(option, "name")));
                }
                return obj("Screening", obj("id", screeningId, "form_title", str(result, "form_title"), "created", str(result, "created"), "content", obj("form", rows)));
            }
            JsonObject type = need(s.getAsJsonArray("screening_types"), "id", r.get("screening_type_id"), "screening type");
            JsonArray out = new JsonArray();
            for (JsonElement e : sorted(where(mine(s, "screenings", user), o -> str(o, "screening_type_id").equals(str(type, "id"))), "created", true)) {
                JsonObject h = e.getAsJsonObject().deepCopy();
                h.remove("content");
                h.addProperty("screen_type_name", str(type, "name"));
                out.add(h);
            }
            return out;
        });

        b.route("/screening/get_form.json", r -> {
            b.session(r);
            JsonObject form = need(s.getAsJsonArray("screening_forms"), "id", r.get("form_id"), "form").deepCopy();
            form.addProperty("showTitle", true);
            form.addProperty("showModelPreview", true);
            return form;
        });

        b.route("/screening/add.json", r -> {
            JsonObject user = patient(b, r);
            JsonObject type = need(s.getAsJsonArray("screening_types"), "id", r.get("screening_type_id"), "screening type");
            JsonObject form = need(s.getAsJsonArray("screening_forms"), "id", str(type, "form_id"), "form");
            JsonObject content;
            try {
                content = JsonParser.parseString(required(r, "content", "The answers")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Backend.Failure("1", "The answers must be a JSON object.");
            }
            for (JsonElement e : form.getAsJsonArray("form")) {
                JsonObject q = e.getAsJsonObject();
                String answer = str(content, str(q, "key"));
                if (q.get("required").getAsBoolean() && answer.isEmpty()) throw new Backend.Failure("1", "Please answer: " + str(q, "label"));
                if (!answer.isEmpty() && q.getAsJsonArray("options").size() > 0 && find(q.getAsJsonArray("options"), "value", answer) == null
                        && find(q.getAsJsonArray("options"), "name", answer) == null) {
                    throw new Backend.Failure("1", "That is not an answer to: " + str(q, "label"));
                }
            }
            JsonObject author = author(b, r);
            JsonArray list = s.getAsJsonArray("screenings");
            list.add(obj("id", nextId(list), "pid", str(user, "pid"), "screening_type_id", str(type, "id"), "form_title", nz(r.get("form_title"), str(form, "title")),
                    "content", content, "created", now(), "created_by", str(author, "id"), "user_name", str(author, "full_name")));
            return null;
        });

        b.route("/rewards/get_patient_reward.json", r -> {
            JsonObject user = patient(b, r);
            String filter = nz(r.get("filter"), "");
            return where(mine(s, "rewards", user), o -> filter.isEmpty() || filter.equalsIgnoreCase(str(o, "reward_status")));
        });
    }

    private static String nz(String s, String otherwise) {
        return s == null || s.isEmpty() ? otherwise : s;
    }

    private static String level(String value, double low, double high) {
        double v = Double.parseDouble(value.trim());
        return v < low ? "low" : v >= high ? "high" : "normal";
    }

    private static JsonObject slot(JsonArray slots, String time) {
        JsonObject slot = find(slots, "time", time + ":00");
        if (slot == null) slots.add(slot = obj("time", time + ":00", "medications", new JsonArray(), "trackers", new JsonArray(), "appointments", new JsonArray()));
        return slot;
    }

    private static String trackingId(String kind, String id, String day, String time) {
        return kind + "-" + id + "-" + day + "-" + time.replace(":", "");
    }

    private static String logTime(Backend.Request r) throws Backend.Failure {
        String time = r.get("log_time") != null ? r.get("log_time") : r.get("date");
        if (date(time, "yyyy-MM-dd HH:mm:ss") == null) throw new Backend.Failure("1", "The time must be given as yyyy-MM-dd HH:mm:ss.");
        if (time.compareTo(now()) > 0) throw new Backend.Failure("1", "You cannot log a value in the future.");
        return time;
    }

    /** The next time a tracker is due: today at its time, or tomorrow when that has passed. */
    private static String upcoming(JsonObject t) {
        String time = str(t.getAsJsonObject("frequency"), "time");
        if (time.isEmpty()) return "";
        String at = today() + " " + time + ":00";
        return at.compareTo(now()) > 0 ? at : format(new java.util.Date(date(at, "yyyy-MM-dd HH:mm:ss").getTime() + 86400000L), "yyyy-MM-dd HH:mm:ss");
    }

    /** A patient's latest reading of a tracker, or null. */
    static JsonObject latest(Backend b, String trackerId, JsonObject user) {
        JsonArray values = sorted(where(mine(b.state, "tracker_values", user), o -> str(o, "tracker_id").equals(trackerId)), "effective_datetime", true);
        return values.size() == 0 ? null : values.get(0).getAsJsonObject();
    }

    /** Adds (or, with a ptv_id, edits) a patient's tracker reading. */
    static void logValues(Backend b, JsonObject t, JsonArray details, String time, String from, String ptvId, JsonObject user) throws Backend.Failure {
        if (details == null || details.size() == 0) throw new Backend.Failure("1", "Please enter a value.");
        JsonArray values = new JsonArray();
        JsonArray list = b.state.getAsJsonArray("tracker_values");
        JsonObject entry = null;
        for (JsonElement e : mine(b.state, "tracker_values", user)) {
            for (JsonElement v : e.getAsJsonObject().getAsJsonArray("value")) {
                if (ptvId != null && !ptvId.isEmpty() && ptvId.equals(str(v.getAsJsonObject(), "ptv_id"))) entry = e.getAsJsonObject();
            }
        }
        String id = entry != null ? str(entry, "id") : nextId(list);
        for (int i = 0; i < details.size(); i++) {
            JsonObject d = details.get(i).getAsJsonObject();
            if (!str(d, "value").matches("\\d+(\\.\\d+)?")) throw new Backend.Failure("1", "Please enter a number for " + str(d, "title") + ".");
            boolean known = false;
            for (JsonElement title : t.getAsJsonArray("values")) known |= title.getAsString().equalsIgnoreCase(str(d, "title"));
            if (!known) throw new Backend.Failure("1", str(t, "title") + " has no value called " + str(d, "title") + ".");
            values.add(obj("value_id", id + i, "ptv_id", id + i, "title", str(d, "title"), "value", str(d, "value")));
        }
        if (entry == null) list.add(entry = obj("id", id, "tracker_id", str(t, "id"), "pid", str(user, "pid"), "status", "final"));
        entry.addProperty("effective_datetime", time);
        entry.addProperty("added_from", from);
        entry.add("value", values);
    }

    /** A tracker with a patient's last value. */
    static JsonObject withLastValue(Backend b, JsonObject t, JsonObject user) {
        JsonObject out = t.deepCopy();
        JsonObject last = latest(b, str(t, "id"), user);
        JsonArray lastValue = new JsonArray();
        if (last != null) for (JsonElement v : last.getAsJsonArray("value")) lastValue.add(obj("title", str(v.getAsJsonObject(), "title"), "value", str(v.getAsJsonObject(), "value")));
        out.addProperty("last_value_time", str(last, "effective_datetime"));
        out.add("last_value", lastValue);
        return out;
    }

    private static JsonArray screenings(Backend b, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : b.state.getAsJsonArray("screening_types")) {
            JsonObject type = e.getAsJsonObject();
            JsonArray done = sorted(where(mine(b.state, "screenings", user), o -> str(o, "screening_type_id").equals(str(type, "id"))), "created", true);
            JsonObject last = done.size() == 0 ? null : done.get(0).getAsJsonObject();
            out.add(obj("id", str(type, "id"), "screening_type_id", str(type, "id"), "pid", str(user, "pid"), "category", str(type, "category"),
                    "ScreeningType", obj("id", str(type, "id"), "name", str(type, "name")), "frequency", type.get("frequency"),
                    "form_id", str(type, "form_id"), "lastest_screening_id", str(last, "id"), "last_tracked", str(last, "created"),
                    "created", str(last, "created"), "updated", str(last, "created"), "health_conditions_name", str(type, "health_conditions_name")));
        }
        return out;
    }

    /** A letter with its template filled in from the patient and the letter's own values. */
    private static JsonObject letter(JsonObject user, JsonObject l) {
        JsonObject out = l.deepCopy();
        String html = str(l, "template").replace("{{patient_name}}", str(user, "full_name")).replace("{{patient_dob}}", str(user, "dob"));
        for (String key : l.getAsJsonObject("values").keySet()) html = html.replace("{{" + key + "}}", str(l.getAsJsonObject("values"), key));
        out.addProperty("template", html);
        out.addProperty("document_id", str(l, "id"));
        out.remove("values");
        return out;
    }
}
