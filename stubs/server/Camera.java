/*
 * Stand-in replacement of the camera service, for running and testing the app: one simulated camera (or storage
 * box) behind the service. The real cloud service and cameras can't be had; this keeps a camera's settings in
 * memory (a set stores the fields, the next get returns them over sane defaults), its accessories, scenes and
 * firmware-upgrade progress.
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Camera {
    static final String[] ZONES = { "Pacific/Honolulu", "America/Los_Angeles", "America/New_York", "UTC",
            "Europe/London", "Europe/Berlin", "Asia/Shanghai", "Asia/Tokyo", "Australia/Sydney" };
    static final String[] UPGRADE_STEPS = { "download", "write", "finish" };
    static final String[] SSIDS = { "HomeNet", "Office-5G", "Neighbour", "Guest" }; // the Wi-Fi networks cameras see

    final String sn, model, type, spv;
    String nick, password, guestPassword = "", firmware;
    boolean online;
    final int hasexdev, ubx;
    final Map<String, JSONObject> settings = new HashMap<>();
    final List<JSONObject> exdevs = new ArrayList<>();
    final Set<Integer> curisePoints = new LinkedHashSet<>();
    final Set<String> boundIpcs = new LinkedHashSet<>(); // a box: the cameras recorded by it, the last to log in the one it is bound to
    final Map<String, Integer> keptFrom = new HashMap<>(); // a box: per camera, the first message id its recordings keep
    JSONArray scenes;
    long clockOffsetMs;
    int upgradeStep = -1;
    int wifiPolls; // net_gets since the last Wi-Fi net_set
    private int exdevSeq;

    Camera(String line) {
        String[] f = line.split(",");
        sn = f[0].trim();
        password = f[1].trim();
        model = f[2].trim();
        firmware = f[3].trim();
        online = "online".equals(f[4].trim());
        type = f[5].trim();
        nick = f[6].trim();
        hasexdev = f.length > 7 ? Integer.parseInt(f[7].trim()) : 0;
        ubx = f.length > 8 ? Integer.parseInt(f[8].trim()) : 0;
        spv = f.length > 9 ? f[9].trim() : "";
    }

    boolean isBox() {
        return "box".equals(type);
    }

    /** The group's defaults overlaid with what the sets stored. */
    JSONObject get(String group) throws JSONException {
        JSONObject o = defaults(group);
        merge(o, settings.get(group));
        return o;
    }

    void set(String group, JSONObject in) throws JSONException {
        JSONObject fields = new JSONObject(in.toString());
        fields.remove("sid");
        fields.remove("sn");
        JSONObject stored = settings.get(group);
        if (stored == null) settings.put(group, fields);
        else merge(stored, fields);
    }

    static void merge(JSONObject to, JSONObject from) throws JSONException {
        if (from == null) return;
        for (Iterator<String> it = from.keys(); it.hasNext();) {
            String k = it.next();
            Object v = from.get(k);
            if (v instanceof JSONObject && to.opt(k) instanceof JSONObject) merge(to.getJSONObject(k), (JSONObject) v);
            else to.put(k, v);
        }
    }

    private JSONObject defaults(String group) throws JSONException {
        JSONObject o = new JSONObject();
        switch (group) {
        case "cam":
            return o.put("brightness", 50).put("contrast", 60).put("color_saturation", 70).put("sharpness", 6)
                    .put("day_night", "auto").put("flicker_freq", 1).put("flip", 0).put("resolute", "16:9");
        case "audio":
            return o.put("mic_level", 60).put("speaker_level", 60);
        case "osd":
            return o.put("date_enable", 1).put("date_format", "yyyy-MM-dd").put("text", nick).put("text_enable", 1)
                    .put("time_12h", 0).put("time_enable", 1).put("week_enable", 0);
        case "alarm_trigger":
            return o.put("sensitivity", 50).put("night_sensitivity", 50).put("io_input", "Open").put("io_output", "Open");
        case "alarm_mask": {
            JSONObject views = new JSONObject();
            for (int i = 0; i < 9; i++) views.put(String.valueOf(i), new JSONArray(new int[16]));
            return o.put("enable", 0).put("matrix_height", 9).put("views", views);
        }
        case "alarm_action":
            return o.put("enable", 0).put("enable_plan_alert", 0).put("full_time", 1).put("times", new JSONArray())
                    .put("actions", new JSONArray().put(action("motion_alert")).put(action("io_alert")));
        case "record":
            return o.put("enable", 0).put("full_time", 1).put("times", new JSONArray())
                    .put("sd_ready", "mount".equals(get("sd").getString("status")) ? 1 : 0);
        case "sd":
            return o.put("status", "mount").put("enable", 1).put("capacity", isBox() ? "953869" : "7580").put("usage", "1024");
        case "notification":
            return o.put("cls_notify_pub_filter", new JSONObject().put("alert", true).put("record", true));
        case "exsw":
            return o.put("enable", 0);
        case "ubx":
            return o.put("mode", "smart").put("wind_speed", "1");
        case "wifi":
            return o.put("smart_wifi", "1");
        case "schedule":
            return o.put("schedule_info", new JSONObject().put("schedule", "").put("degree", 0));
        case "box_conf":
            return o.put("enable", 0).put("connect", 0).put("username", "").put("password", "")
                    .put("lanBoxInfo", new JSONArray());
        case "time":
            return o.put("timezone", "UTC").put("auto_sync", 1).put("ntp_addr", "192.0.2.1").put("type", "NTP");
        case "net":
            return o.put("networks", new JSONArray().put(network("ra0")).put(network("eth0")))
                    .put("dns", new JSONObject().put("enable", 1).put("mode", "dhcp").put("dns", "192.168.1.1")
                            .put("secondary_dns", ""));
        default:
            return o;
        }
    }

    private static JSONObject action(String name) throws JSONException {
        return new JSONObject().put("name", name).put("enable", 0).put("io_alert_time", 10).put("io_out_enable", 0)
                .put("pre_record_time", 3).put("record_enable", 0).put("snapshot_enable", 1);
    }

    private JSONObject network(String token) throws JSONException {
        boolean wifi = "ra0".equals(token);
        int host = 100 + Math.abs(sn.hashCode() % 100);
        String mac = String.format("02:00:00:%02x:%02x:%02x", host, wifi ? 1 : 2, sn.length());
        return new JSONObject().put("token", token).put("enable", 1)
                .put("ip_obj", new JSONObject().put("enable", 1).put("mode", "dhcp").put("status", wifi ? "ok" : "err")
                        .put("ip", wifi ? "192.168.1." + host : "").put("mask", "255.255.255.0")
                        .put("gateway", "192.168.1.1"))
                .put("dhcp_srv_obj", new JSONObject().put("start_ip", "192.168.188.100").put("end_ip", "192.168.188.200")
                        .put("gateway", "192.168.188.1"))
                .put("net_info", new JSONObject().put("mode", wifi ? "wificlient" : "").put("status", wifi ? "ok" : "err")
                        .put("mac", mac))
                .put("use_wifi_enable", wifi ? "1" : "0").put("use_wifi_mode", wifi ? "wificlient" : "")
                .put("use_wifi_ssid", wifi ? "HomeNet" : "").put("use_wifi_passwd", "")
                .put("use_wifi_status", wifi ? "ok" : "err").put("wifi", new JSONArray());
    }

    /**
     * net_get: the stored networks (filtered by tokens), with a scan list on ra0 when force_scan is "yes". A Wi-Fi
     * connection set by net_set is still "connecting" at the first get; at the next it is "ok" when the SSID is one
     * the camera sees, else "err".
     */
    JSONObject netGet(JSONObject in) throws JSONException {
        JSONObject wifi = get("net").getJSONArray("networks").getJSONObject(0);
        if ("connecting".equals(wifi.getString("use_wifi_status")) && wifiPolls++ > 0)
            netSet(new JSONObject().put("networks", new JSONArray().put(new JSONObject().put("token", "ra0")
                    .put("use_wifi_status", Arrays.asList(SSIDS).contains(wifi.getString("use_wifi_ssid")) ? "ok" : "err"))));
        JSONObject net = get("net");
        String tokens = in.optString("tokens", "");
        JSONArray out = new JSONArray();
        JSONArray nets = net.getJSONArray("networks");
        for (int i = 0; i < nets.length(); i++) {
            JSONObject n = nets.getJSONObject(i);
            if (!tokens.isEmpty() && !tokens.contains(n.getString("token"))) continue;
            if ("ra0".equals(n.getString("token")) && "yes".equals(in.optString("force_scan"))) {
                boolean ok = "ok".equals(n.getString("use_wifi_status"));
                JSONArray scan = new JSONArray();
                for (int k = 0; k < SSIDS.length; k++)
                    scan.put(new JSONObject().put("ssid", SSIDS[k]).put("quality", 90 - 20 * k)
                            .put("connect", ok && SSIDS[k].equals(n.getString("use_wifi_ssid")) ? 1 : 0));
                n.put("wifi", scan);
            }
            out.put(n);
        }
        return net.put("networks", out);
    }

    /** net_set: each given network is merged into the stored one with the same token. */
    int netSet(JSONObject in) throws JSONException {
        JSONObject net = get("net");
        JSONArray nets = net.getJSONArray("networks"), given = in.optJSONArray("networks");
        int reboot = 0;
        for (int g = 0; given != null && g < given.length(); g++) {
            JSONObject n = given.getJSONObject(g);
            if ("ra0".equals(n.optString("token")) && n.has("use_wifi_ssid")) { // the camera (re)connects
                n.put("use_wifi_status", n.getString("use_wifi_ssid").isEmpty() ? "none" : "connecting");
                wifiPolls = 0;
            }
            for (int i = 0; i < nets.length(); i++)
                if (nets.getJSONObject(i).getString("token").equals(n.optString("token"))) {
                    merge(nets.getJSONObject(i), n);
                    if (n.has("ip_obj")) reboot = 1;
                }
        }
        merge(net.getJSONObject("dns"), in.optJSONObject("dns"));
        settings.put("net", net);
        return reboot;
    }

    /** time_get: the camera clock (host clock plus the offset a manual time_set left) in its time zone. */
    JSONObject timeGet() throws JSONException {
        JSONObject t = get("time");
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(t.getString("timezone")));
        c.setTimeInMillis(System.currentTimeMillis() + clockOffsetMs);
        return t.put("year", c.get(Calendar.YEAR)).put("mon", c.get(Calendar.MONTH) + 1)
                .put("day", c.get(Calendar.DAY_OF_MONTH)).put("hour", c.get(Calendar.HOUR_OF_DAY))
                .put("min", c.get(Calendar.MINUTE)).put("sec", c.get(Calendar.SECOND));
    }

    void timeSet(JSONObject in) throws JSONException {
        String zone = get("time").getString("timezone");
        set("time", in);
        JSONObject t = settings.get("time");
        for (String k : new String[] { "year", "mon", "day", "hour", "min", "sec" }) t.remove(k);
        if (in.optString("timezone").isEmpty()) t.put("timezone", zone); // "" keeps the zone
        if (in.optInt("auto_sync") == 1 || !in.has("year")) {
            clockOffsetMs = 0;
            return;
        }
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(get("time").getString("timezone")));
        c.set(in.getInt("year"), in.getInt("mon") - 1, in.getInt("day"), in.getInt("hour"), in.getInt("min"), in.optInt("sec"));
        clockOffsetMs = c.getTimeInMillis() - System.currentTimeMillis();
    }

    double timeZoneHours() throws JSONException {
        return TimeZone.getTimeZone(get("time").getString("timezone")).getRawOffset() / 3600000.0;
    }

    static JSONObject timeZones() throws JSONException {
        JSONArray zone = new JSONArray(), utc = new JSONArray(), city = new JSONArray();
        for (String id : ZONES) {
            int m = TimeZone.getTimeZone(id).getRawOffset() / 60000;
            String u = String.format("UTC%s%02d:%02d", m < 0 ? "-" : "+", Math.abs(m) / 60, Math.abs(m) % 60);
            utc.put(u);
            city.put(id);
            zone.put("(" + u + ") " + id.substring(id.indexOf('/') + 1).replace('_', ' '));
        }
        return new JSONObject().put("zoneArray", zone).put("utcArray", utc).put("cityArray", city);
    }

    /** alarm_action_set: enable, and the action merged into the one with its name; alarm_plan_set: the plan fields. */
    void alarmActionSet(JSONObject in, boolean plan) throws JSONException {
        JSONObject fields = new JSONObject().put("enable", in.optInt("enable"));
        if (plan) fields.put("enable_plan_alert", in.optInt("enable_plan_alert")).put("full_time", in.optInt("full_time"))
                .put("times", in.has("times") ? in.getJSONArray("times") : new JSONArray());
        JSONObject act = in.optJSONObject("action");
        if (act != null) {
            JSONArray acts = get("alarm_action").getJSONArray("actions");
            for (int i = 0; i < acts.length(); i++)
                if (acts.getJSONObject(i).getString("name").equals(act.optString("name"))) merge(acts.getJSONObject(i), act);
            fields.put("actions", acts);
        }
        set("alarm_action", fields);
    }

    // ---- accessories and scenes

    JSONObject exdev(String id) throws JSONException {
        for (JSONObject e : exdevs) if (e.getString("id").equals(id)) return e;
        return null;
    }

    /** exdevs_discover flag 1: a pending accessory (status 2) of each kind appears; flag 0 drops the pending ones. */
    void discover(int flag) throws JSONException {
        exdevs.removeIf(e -> e.optInt("status") == 2);
        if (flag != 1) return;
        int[] types = { 6, 5, 1 };
        String[] models = { "door_sensor", "sos_button", "motion_sensor" };
        for (int i = 0; i < types.length; i++)
            exdevs.add(new JSONObject().put("id", String.format("%08x", (sn.hashCode() & 0xffff) << 12 | ++exdevSeq))
                    .put("model", models[i]).put("name", models[i].replace('_', ' ')).put("type", types[i])
                    .put("status", 2).put("recordtime", 0).put("flag", new JSONArray(new int[2])));
    }

    /** exdevs_get: flag 1 the added ones, 2 the pending ones, 3 the one with the given id; paged by start/counts. */
    JSONArray exdevsGet(JSONObject in) {
        int flag = in.optInt("flag"), start = in.optInt("start"), counts = in.optInt("counts", 10);
        JSONArray out = new JSONArray();
        int n = 0;
        for (JSONObject e : exdevs) {
            boolean take = flag == 3 ? e.optString("id").equals(in.optString("id"))
                    : flag == 2 ? e.optInt("status") == 2 : e.optInt("status") == 1;
            if (take && n++ >= start && out.length() < counts) out.put(e);
        }
        return out;
    }

    /** The scenes in the order the screens index them: 0 away ("out"), 1 at home ("in"). */
    static final List<String> SCENES = Arrays.asList("out", "in", "away", "quiet");

    /**
     * scene_get: every scene lists the added accessories in one order; in "out" and "in" an accessory's flag is its own
     * flag[0] (away) and flag[1] (at home), in the other scenes the flag the scene was saved with.
     */
    JSONObject sceneGet() throws JSONException {
        JSONObject sel = get("scene_sel");
        JSONArray list = new JSONArray(scenes().toString());
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            JSONArray saved = s.optJSONArray("scene_exdevs"), members = new JSONArray();
            int own = SCENES.indexOf(s.optString("name"));
            for (JSONObject e : exdevs) {
                if (e.optInt("status") != 1) continue;
                int flag = 0;
                for (int k = 0; saved != null && k < saved.length(); k++)
                    if (saved.getJSONObject(k).optString("id").equals(e.getString("id"))) flag = saved.getJSONObject(k).optInt("flag");
                if (own == 0 || own == 1) flag = e.getJSONArray("flag").optInt(own);
                members.put(new JSONObject().put("id", e.getString("id")).put("name", e.optString("name"))
                        .put("type", e.optInt("type")).put("flag", flag));
            }
            s.put("scene_exdevs", members);
        }
        String select = sel.optString("select", "in");
        return new JSONObject().put("scenes", list).put("select", select).put("now", "auto".equals(select) ? "in" : select);
    }

    JSONArray scenes() throws JSONException {
        if (scenes == null) {
            scenes = new JSONArray();
            for (String n : SCENES)
                scenes.put(new JSONObject().put("name", n).put("flag", 0).put("scene_exdevs", new JSONArray()));
        }
        return scenes;
    }

    /** scene_set: select a scene and/or replace one scene; scenes_set: replace the list. */
    void sceneSet(JSONObject in) throws JSONException {
        if (in.has("select")) set("scene_sel", new JSONObject().put("select", in.getString("select")).put("all", in.optInt("all")));
        JSONObject one = in.optJSONObject("scene");
        JSONArray list = scenes(), all = in.optJSONArray("scenes");
        if (one != null) {
            for (int i = 0; i < list.length(); i++)
                if (list.getJSONObject(i).optString("name").equals(one.optString("name"))) list.put(i, one);
            ownFlags(one);
        }
        if (all != null) {
            scenes = all;
            for (int i = 0; i < all.length(); i++) ownFlags(all.getJSONObject(i));
        }
    }

    /** A saved "out" or "in" scene sets its accessories' own flag[0] or flag[1]. */
    private void ownFlags(JSONObject scene) throws JSONException {
        int own = SCENES.indexOf(scene.optString("name"));
        JSONArray members = scene.optJSONArray("scene_exdevs");
        for (int k = 0; (own == 0 || own == 1) && members != null && k < members.length(); k++) {
            JSONObject e = exdev(members.getJSONObject(k).optString("id"));
            if (e != null) e.getJSONArray("flag").put(own, members.getJSONObject(k).optInt("flag"));
        }
    }

    // ---- firmware

    JSONObject upgradeGet(String offered, boolean advance) throws JSONException {
        String valid = offered == null ? firmware : offered;
        String status = upgradeStep < 0 ? "free" : UPGRADE_STEPS[Math.min(upgradeStep, UPGRADE_STEPS.length - 1)];
        int progress = upgradeStep < 0 ? 0 : Math.min(100, 50 * upgradeStep);
        if (advance && upgradeStep >= 0) upgradeStep++;
        return new JSONObject().put("ver_current", firmware).put("ver_valid", valid).put("ver_os", "linux-3.10")
                .put("hw_ext", "").put("prj_ext", "").put("status", status).put("progress", progress)
                .put("desc", new JSONArray().put("Firmware " + valid + " for " + model));
    }

    /** reboot: a finished upgrade takes effect. */
    void reboot(String offered) {
        if (upgradeStep >= UPGRADE_STEPS.length - 1 && offered != null) firmware = offered;
        upgradeStep = -1;
    }

    /** restore: settings back to defaults; accessories and scenes kept only with keep_extends_cofig 1. */
    void restore(boolean keepExtends) {
        settings.clear();
        curisePoints.clear();
        clockOffsetMs = 0;
        if (!keepExtends) {
            exdevs.clear();
            scenes = null;
        }
    }
}
