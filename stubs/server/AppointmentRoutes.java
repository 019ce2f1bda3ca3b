// Part of the stand-in backend: appointments and surveys, providers, calendar slots, booking, telemedicine and voice.
package server;

import static server.Routes.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Calendar;
import java.util.Date;

class AppointmentRoutes {
    static final String DAY = "yyyy-MM-dd", MINUTE = "yyyy-MM-dd HH:mm", SECOND = "yyyy-MM-dd HH:mm:ss";

    static void register(Backend b) {
        JsonObject s = b.state;

        b.route("/patient/appointments.json", r -> {
            JsonObject user = patient(b, r);
            JsonArray out = new JsonArray();
            for (JsonElement e : sorted(mine(s.getAsJsonArray("appointments"), user), "start_time", true)) {
                out.add(view(b, e.getAsJsonObject()));
            }
            r.meta = obj("unassigned_appointments_enabled", true);
            return out;
        });

        b.route("/appointments/get_appointment_survey_questions.json", r -> {
            JsonObject user = patient(b, r);
            JsonObject a = need(mine(s.getAsJsonArray("appointments"), user), "id", r.get("id"), "appointment");
            if (!str(a, "status").matches("Completed|Checked Out")) {
                throw new Backend.Failure("1", "The survey opens after your visit is completed.");
            }
            JsonObject answers = a.getAsJsonObject("survey_answers");
            JsonArray sections = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("survey_questions")) {
                JsonObject q = e.getAsJsonObject().deepCopy();
                q.addProperty("answer", str(answers, str(q, "id")));
                q.addProperty("is_active", true);
                q.addProperty("practice_id", str(user, "practice_id"));
                JsonObject section = find(sections, "title", str(q, "section"));
                if (section == null) sections.add(section = obj("title", str(q, "section"), "questions", new JsonArray()));
                section.getAsJsonArray("questions").add(q);
            }
            return obj("appointments", view(b, a), "sections", sections);
        });

        b.route("/appointments/save_appointment_survey.json", r -> {
            JsonObject user = patient(b, r);
            JsonObject a = need(mine(s.getAsJsonArray("appointments"), user), "id", r.get("appointment_id"), "appointment");
            if (!r.json.has("sections") || !r.json.get("sections").isJsonArray()) throw new Backend.Failure("1", "The survey has no answers.");
            JsonObject answers = new JsonObject();
            for (JsonElement section : r.json.getAsJsonArray("sections")) {
                for (JsonElement e : section.getAsJsonObject().getAsJsonArray("questions")) {
                    JsonObject q = e.getAsJsonObject();
                    JsonObject asked = need(s.getAsJsonArray("survey_questions"), "id", str(q, "id"), "survey question");
                    String answer = str(q, "answer");
                    if (!answer.isEmpty() && asked.getAsJsonArray("answers").size() > 0 && find(asked.getAsJsonArray("answers"), "key", answer) == null) {
                        throw new Backend.Failure("1", "That is not an answer to \"" + str(asked, "question") + "\".");
                    }
                    answers.addProperty(str(q, "id"), answer);
                }
            }
            a.add("survey_answers", answers);
            return null;
        });

        b.route("/providers/index.json", r -> {
            b.session(r);
            String keyword = String.valueOf(r.get("keyword") == null ? "" : r.get("keyword")).toLowerCase();
            String practice = r.get("cldrPracticeId");
            JsonArray out = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("providers")) {
                JsonObject p = e.getAsJsonObject();
                if (!p.has("calendar") || !str(p, "name").toLowerCase().contains(keyword)) continue;
                if (practice != null && !practice.isEmpty() && !practice.equals(str(p, "practice_id"))) continue;
                out.add(obj("User", obj("id", str(p, "id"), "name", str(p, "name"), "specialty", str(p, "specialty"))));
            }
            return out;
        });

        b.route("/providers/patient_related.json", r -> {
            JsonObject user = patient(b, r);
            String keyword = String.valueOf(r.get("keyword") == null ? "" : r.get("keyword")).toLowerCase();
            JsonArray out = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("providers")) {
                JsonObject p = e.getAsJsonObject();
                boolean related = find(s.getAsJsonArray("care_team"), "user_id", str(p, "id")) != null
                        || find(mine(s.getAsJsonArray("appointments"), user), "provider_id", str(p, "id")) != null;
                if (related && str(p, "name").toLowerCase().contains(keyword)) {
                    out.add(obj("id", str(p, "id"), "name", str(p, "name"), "specialty", str(p, "specialty")));
                }
            }
            return out;
        });

        b.route("/providers/locations.json", r -> {
            b.session(r);
            JsonObject p = need(s.getAsJsonArray("providers"), "id", r.get("user_id"), "provider");
            JsonArray out = new JsonArray();
            for (JsonElement id : p.getAsJsonArray("locations")) out.add(location(b, id.getAsString()));
            return out;
        });

        b.route("/calendars/get_day_detail.json", r -> {
            b.session(r);
            Date day = date(r.get("start_date"), DAY);
            if (day == null) throw new Backend.Failure("1", "The date must be given as yyyy-MM-dd.");
            JsonObject p = calendarProvider(b, r.get("provider"), r.get("location_id"));
            JsonObject cal = p.getAsJsonObject("calendar");
            JsonArray slots = new JsonArray();
            if (worksOn(cal, day)) {
                String date = format(day, DAY);
                for (String time = str(cal, "from_time"); time.compareTo(str(cal, "to_time")) < 0; time = plus(time, slotTime(cal))) {
                    String at = date + " " + time;
                    JsonArray booked = new JsonArray();
                    for (JsonObject a : bookings(b, str(p, "id"), at)) booked.add(view(b, a));
                    boolean lunch = time.equals(str(cal, "lunch"));
                    boolean past = at.compareTo(format(new Date(), MINUTE)) < 0;
                    slots.add(obj("block", lunch || past, "block_reason", lunch ? "Lunch break" : past ? "This time has passed" : "",
                            "datetime", at, "slot_time", time, "start_time", time, "end_time", plus(time, slotTime(cal)), "appointments", booked));
                }
            }
            return obj("slots", slots, "slot_time", String.valueOf(slotTime(cal)), "book_per_slot", str(cal, "book_per_slot"));
        });

        b.route("/appointments/add_appointment.json", r -> {
            JsonObject user = patient(b, r);
            if (r.get("status") != null && !r.get("status").isEmpty() && !r.get("status").equalsIgnoreCase("pending")) {
                throw new Backend.Failure("1", "A requested appointment stays pending until the practice confirms it.");
            }
            JsonArray appointments = s.getAsJsonArray("appointments");
            String providerId = r.get("user_id");
            JsonObject a;
            if (providerId != null && !providerId.isEmpty()) {
                JsonObject p = calendarProvider(b, providerId, required(r, "location_id", "The location"));
                JsonObject cal = p.getAsJsonObject("calendar");
                String startText = required(r, "start_time", "The date and time");
                Date start = date(startText.length() > 16 ? startText.substring(0, 16) : startText, MINUTE);
                if (start == null) throw new Backend.Failure("1", "The date and time must be given as yyyy-MM-dd HH:mm.");
                if (start.before(new Date())) throw new Backend.Failure("1", "Please choose a time in the future.");
                String time = format(start, "HH:mm");
                if (!worksOn(cal, start) || time.compareTo(str(cal, "from_time")) < 0 || time.compareTo(str(cal, "to_time")) >= 0
                        || time.equals(str(cal, "lunch"))) {
                    throw new Backend.Failure("1", str(p, "name") + " is not available at that time.");
                }
                String duration = r.get("duration") == null || r.get("duration").isEmpty() ? String.valueOf(slotTime(cal)) : r.get("duration");
                if (!duration.matches("\\d+") || Integer.parseInt(duration) < 5 || Integer.parseInt(duration) > 240) {
                    throw new Backend.Failure("1", "The duration must be between 5 and 240 minutes.");
                }
                String id = r.get("id");
                a = id == null || id.isEmpty() ? null : need(mine(appointments, user), "id", id, "appointment");
                int taken = 0;
                for (JsonObject other : bookings(b, providerId, format(start, MINUTE))) if (other != a) taken++;
                if (taken >= Integer.parseInt(str(cal, "book_per_slot"))) throw new Backend.Failure("1", "That time slot is already booked.");
                if (a == null) appointments.add(a = newAppointment(appointments, user));
                boolean virtual = "12".equals(r.get("cat_id")) || "yes".equalsIgnoreCase(r.get("conf_call"));
                a.addProperty("provider_id", providerId);
                a.addProperty("location_id", r.get("location_id"));
                a.addProperty("start_time", format(start, SECOND));
                a.addProperty("duration", duration);
                a.addProperty("cat_id", virtual ? "12" : "5");
                a.addProperty("title", virtual ? "Virtual Appointment" : "Office Visit");
                a.addProperty("conf_call", virtual ? "yes" : "no");
                a.addProperty("specialty", str(p, "specialty"));
                a.addProperty("reason", r.get("reason") == null ? str(a, "title") : r.get("reason"));
            } else {
                JsonObject location = need(s.getAsJsonArray("locations"), "id", required(r, "location_id", "The location"), "location");
                Date day = date(required(r, "date", "The date"), DAY);
                if (day == null) throw new Backend.Failure("1", "The date must be given as yyyy-MM-dd.");
                if (format(day, DAY).compareTo(today()) < 0) throw new Backend.Failure("1", "Please choose a date in the future.");
                String reason = required(r, "reason", "The reason for the visit");
                appointments.add(a = newAppointment(appointments, user));
                a.addProperty("provider_id", "");
                a.addProperty("location_id", str(location, "id"));
                a.addProperty("start_time", format(day, DAY) + " 00:00:00");
                a.addProperty("time_unset", true);
                String duration = r.get("duration") == null || r.get("duration").isEmpty() ? "15" : r.get("duration");
                if (!duration.matches("\\d{1,3}")) throw new Backend.Failure("1", "The duration must be a number of minutes.");
                a.addProperty("duration", duration);
                a.addProperty("cat_id", "5");
                a.addProperty("title", r.get("title") == null ? "Office Visit" : r.get("title"));
                a.addProperty("conf_call", "yes".equalsIgnoreCase(r.get("conf_call")) ? "yes" : "no");
                a.addProperty("specialty", r.get("specialty") == null ? "" : r.get("specialty"));
                a.addProperty("reason", reason);
            }
            a.addProperty("status", "Pending");
            a.addProperty("comments", r.get("comments") == null ? "" : r.get("comments"));
            a.addProperty("external_guest", r.get("external_guest") == null ? "" : r.get("external_guest"));
            return null;
        });

        b.route("/practices/patient_portal_locations.json", r -> {
            patient(b, r);
            JsonArray out = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("locations")) out.add(location(b, str(e.getAsJsonObject(), "id")));
            return out;
        });

        b.route("/practices/practice_specialities.json", r -> {
            JsonObject user = patient(b, r);
            JsonArray out = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("providers")) {
                JsonObject p = e.getAsJsonObject();
                if (str(p, "specialty_id").isEmpty() || find(out, "id", str(p, "specialty_id")) != null) continue;
                JsonArray names = new JsonArray();
                for (JsonElement other : where(s.getAsJsonArray("providers"), o -> str(o, "specialty_id").equals(str(p, "specialty_id")))) {
                    names.add(str(other.getAsJsonObject(), "name"));
                }
                out.add(obj("id", str(p, "specialty_id"), "title", str(p, "specialty"), "option_id", str(p, "specialty_id"),
                        "practice_id", str(user, "practice_id"), "active", "1", "is_default", false, "Providers", names));
            }
            return out;
        });

        b.route("/providers.json", r -> {
            patient(b, r);
            String role = r.get("role") == null ? "1" : r.get("role");
            String keyword = String.valueOf(r.get("keyword") == null ? "" : r.get("keyword")).toLowerCase();
            JsonArray out = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("providers")) {
                JsonObject p = e.getAsJsonObject();
                if (str(p, "role").equals(role) && str(p, "name").toLowerCase().contains(keyword)) out.add(obj("User", searched(b, p)));
            }
            return out;
        });

        b.route("/telemeds/listingPatientPortal.json", r -> {
            JsonObject user = patient(b, r);
            String until = r.get("date_to") == null || r.get("date_to").isEmpty() ? now() : r.get("date_to");
            if (date(until, SECOND) == null) throw new Backend.Failure("1", "date_to must be given as yyyy-MM-dd HH:mm:ss.");
            String statuses = "," + (r.get("status") == null ? "scheduled,in-progress,on-hold" : r.get("status")) + ",";
            JsonArray out = new JsonArray();
            for (JsonElement e : sorted(mine(s.getAsJsonArray("telemeds"), user), "datetime", true)) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                if (!statuses.contains("," + str(t, "status") + ",")) continue;
                Date start = date(str(t, "datetime"), SECOND);
                String end = format(new Date(start.getTime() + Long.parseLong(str(t, "duration")) * 60000), SECOND);
                t.addProperty("is_expired", end.compareTo(until) < 0);
                t.add("patient", obj("pid", str(user, "pid"), "fname", str(user, "fname"), "lname", str(user, "lname"),
                        "full_name", str(user, "full_name"), "name", str(user, "full_name"), "DOB", str(user, "dob"), "sex", str(user, "sex"),
                        "email", str(user, "email"), "phone_cell", str(user, "phonecell"), "is_active", true));
                out.add(t);
            }
            return out;
        });

        b.route("/mecos_ai.json", r -> {
            JsonObject user = patient(b, r);
            String module = String.valueOf(r.get("navModule") != null ? r.get("navModule") : r.get("intentName")).toLowerCase();
            JsonObject parameters = new JsonObject();
            for (String key : r.json.keySet()) if (r.json.get(key).isJsonPrimitive()) parameters.add(key, r.json.get(key));
            if (module.equals("appointment")) {
                String name = (r.get("provider-name") != null ? r.get("provider-name")
                        : (nz(r.get("given-name")) + " " + nz(r.get("last-name")))).trim().toLowerCase();
                JsonObject p = null;
                for (JsonElement e : s.getAsJsonArray("providers")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.has("calendar") && !name.isEmpty() && (str(c, "name").toLowerCase().contains(name)
                            || name.contains(str(c, "lname").toLowerCase()))) p = c;
                }
                if (p == null && name.isEmpty()) p = find(s.getAsJsonArray("providers"), "id", str(user, "provider_id"));
                if (p == null) throw new Backend.Failure("1", "I could not find a provider called " + name + ".");
                String when = r.get("date") != null ? (r.get("date") + " " + nz(r.get("time"))).trim()
                        : nz(r.get("date-time") != null ? r.get("date-time") : r.get("data-time")).replace('T', ' ');
                Date start = date(when.length() >= 16 ? when.substring(0, 16) : when, MINUTE);
                if (start == null) throw new Backend.Failure("1", "Please say the date and time of the appointment.");
                JsonObject appointment = obj("id", "", "title", "Office Visit", "start_time", format(start, MINUTE),
                        "location_id", p.getAsJsonArray("locations").get(0).getAsString(), "status", "pending", "conf_call", "no",
                        "external_guest", "", "comments", "Requested by voice", "duration", String.valueOf(slotTime(p.getAsJsonObject("calendar"))),
                        "providers", jsonArray(obj("id", str(p, "id"), "fname", str(p, "fname"), "lname", str(p, "lname"))));
                parameters.addProperty("navModule", "appointment");
                return obj("parameters", parameters, "service_obj", obj("url", "/appointments/add_appointment.json", "method", "POST", "params", appointment));
            }
            JsonObject tracker = find(s.getAsJsonArray("trackers"), "key", module);
            if (tracker == null) throw new Backend.Failure("1", "Sorry, I can't help with that yet.");
            String value = required(r, "value", "The value");
            JsonArray details = new JsonArray();
            String[] parts = value.split("/");
            JsonArray titles = tracker.getAsJsonArray("values");
            if (parts.length != titles.size()) throw new Backend.Failure("1", "Please say " + titles.size() + " value(s) for " + str(tracker, "title") + ".");
            for (int i = 0; i < parts.length; i++) details.add(obj("title", titles.get(i).getAsString(), "value", parts[i].trim(), "value_id", "0"));
            return obj("parameters", parameters, "service_obj", obj("url", "/trackers/log_tracker.json", "method", "POST",
                    "params", obj("tracker_id", str(tracker, "id"), "date", now(), "log_time", now(), "details", details)));
        });
    }

    /** An appointment as the app reads it: provider, location, times and duration spelled out. */
    static JsonObject view(Backend b, JsonObject a) {
        JsonObject out = a.deepCopy();
        out.remove("survey_answers");
        JsonObject p = find(b.state.getAsJsonArray("providers"), "id", str(a, "provider_id"));
        Date start = date(str(a, "start_time"), SECOND);
        int minutes = Integer.parseInt(str(a, "duration").isEmpty() ? "0" : str(a, "duration"));
        if (start != null && !a.has("time_unset")) {
            Date end = new Date(start.getTime() + minutes * 60000L);
            out.addProperty("end_time", format(end, SECOND));
            out.addProperty("startTime_ampm", format(start, "hh:mm a"));
            out.addProperty("endTime_ampm", format(end, "hh:mm a"));
            out.addProperty("apt_start_time", format(start, "HH:mm"));
            out.addProperty("apt_end_time", format(end, "HH:mm"));
        }
        out.addProperty("duration_formated", minutes + " min");
        out.addProperty("reason_title", str(a, "reason"));
        out.addProperty("location_name", str(location(b, str(a, "location_id")), "name"));
        out.addProperty("practice_id", str(b.patient(), "practice_id"));
        out.addProperty("created", str(a, "created_at"));
        int guests = str(a, "external_guest").isEmpty() ? 0 : str(a, "external_guest").split(",").length;
        out.addProperty("no_external_guest", String.valueOf(guests));
        out.addProperty("provider", str(p, "name"));
        out.add("providers", p == null ? new JsonArray()
                : jsonArray(obj("id", str(p, "id"), "fname", str(p, "fname"), "lname", str(p, "lname"), "specialty", str(p, "specialty"))));
        return out;
    }

    static JsonObject location(Backend b, String id) {
        JsonObject l = find(b.state.getAsJsonArray("locations"), "id", id);
        return l == null ? obj("id", id, "name", "") : obj("id", id, "name", str(l, "name"));
    }

    /** The provider's details as the provider search shows them. */
    static JsonObject searched(Backend b, JsonObject p) {
        String locationId = p.getAsJsonArray("locations").get(0).getAsString();
        JsonObject l = find(b.state.getAsJsonArray("locations"), "id", locationId);
        JsonObject cal = p.getAsJsonObject("calendar");
        JsonArray days = new JsonArray();
        String[] names = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
        if (cal != null) for (JsonElement d : cal.getAsJsonArray("days")) days.add(names[d.getAsInt()]);
        return obj("id", str(p, "id"), "name", str(p, "name"), "specialty", str(p, "specialty"), "specialty_id", str(p, "specialty_id"),
                "location_id", locationId, "location_name", str(l, "name"), "latitude", str(l, "latitude"), "longitude", str(l, "longitude"),
                "complete_address", str(l, "address1") + ", " + str(l, "city") + ", " + str(l, "state") + " " + str(l, "zip"),
                "phone_number", str(p, "phone"), "cell_number", "", "email", str(p, "email"), "fax", str(p, "fax"),
                "calendar_title", str(p, "name"), "from_time", str(cal, "from_time"), "to_time", str(cal, "to_time"),
                "external_provider", "0", "distance", "", "availability", days);
    }

    static JsonArray mine(JsonArray list, JsonObject user) {
        return where(list, o -> str(o, "pid").equals(str(user, "pid")));
    }

    private static JsonObject calendarProvider(Backend b, String providerId, String locationId) throws Backend.Failure {
        JsonObject p = need(b.state.getAsJsonArray("providers"), "id", providerId, "provider");
        if (!p.has("calendar")) throw new Backend.Failure("1", str(p, "name") + " does not take appointments online.");
        boolean atLocation = false;
        for (JsonElement id : p.getAsJsonArray("locations")) atLocation |= id.getAsString().equals(locationId);
        if (!atLocation) throw new Backend.Failure("1", str(p, "name") + " does not see patients at that location.");
        return p;
    }

    private static boolean worksOn(JsonObject cal, Date day) {
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        for (JsonElement d : cal.getAsJsonArray("days")) if (d.getAsInt() == c.get(Calendar.DAY_OF_WEEK) - 1) return true;
        return false;
    }

    private static int slotTime(JsonObject cal) {
        return cal.get("slot_time").getAsInt();
    }

    private static String plus(String time, int minutes) {
        int m = Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3)) + minutes;
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    /** The live appointments of a provider starting at a minute ("yyyy-MM-dd HH:mm"). */
    private static java.util.List<JsonObject> bookings(Backend b, String providerId, String at) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : b.state.getAsJsonArray("appointments")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "provider_id").equals(providerId) && str(a, "start_time").startsWith(at) && !str(a, "status").equals("Cancelled")) out.add(a);
        }
        return out;
    }

    private static JsonObject newAppointment(JsonArray appointments, JsonObject user) {
        return obj("id", nextId(appointments), "pid", str(user, "pid"), "created_at", now(), "created_by_name", str(user, "full_name"),
                "survey_answers", new JsonObject());
    }

    static JsonArray jsonArray(JsonElement... items) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) out.add(e);
        return out;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
