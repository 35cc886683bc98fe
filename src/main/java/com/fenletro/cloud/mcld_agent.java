/*
 * Turns each typed request into one HTTP round trip and one handler message. Each public request
 * method passes a request name, its context and a new result object to send. send chooses the
 * server on the caller's thread; then, on a daemon pool thread, it encodes the context's public
 * fields into JSON, adds sid, posts it, decodes the reply into the result's public fields and, for
 * pic_get, downloads the image. finish then runs on the main thread: after a successful sign_in,
 * devs_refresh or exdevs_get it updates the shared state (sid, share key, server, preferences,
 * device and accessory lists), and it sends the message unless req_cancel was called for that
 * context's id. mSid stays 0 until a sign_in succeeds or code sets it directly.
 */
package com.fenletro.cloud;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fenletro.cloud.bean.GridItemDev;
import com.fenletro.cloud.bean.mcld.*;
import com.fenletro.util.MEncrypt;
import com.fenletro.util.MResource;

/**
 * The app's agent: each request goes as a JSON POST to http://<server>/ccm/<request> (or /dev/<request> for a
 * local agent) on a pool thread; the JSON reply fills the mcld_ret_* object, the agent's state is updated on the
 * main thread and then Message.obtain(ctx.handler, 0, ret) is sent. Failures deliver result "err.network".
 */
public class mcld_agent {
	/** Carries the web page's "from handle" (a/WebHybridOld). */
	public static class McldCallSendMsg {
		public int mFromHandle;
	}

	/**
	 * A cached pool starts a new thread whenever no idle one is free, so slow requests do not hold
	 * up others; daemon threads do not keep the process alive.
	 */
	private static final ExecutorService sPool = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "mcld_agent");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Rebuilt after each successful devs_refresh, with one GridItemDev per device in reply order.
	 */
	public List<GridItemDev> Lists = new ArrayList<GridItemDev>();
	@SuppressWarnings("unchecked")
	public List<mcld_dev>[] lists = new List[] { new ArrayList<mcld_dev>(), new ArrayList<mcld_dev>(), new ArrayList<mcld_dev>() };
	public mcld_devs mDevs = new mcld_devs();
	public mcld_exdevs mExDevs = new mcld_exdevs();
	/**
	 * When true, requests go to /dev/ instead of /ccm/, and sign_in writes no preferences or login
	 * state.
	 */
	public boolean mIsLocalDev = false;
	public MEncrypt mMEncrypt = MEncrypt.getInstance();
	public McldCallSendMsg mMcldCallSendMsg = new McldCallSendMsg();
	public String mShareKey;
	/**
	 * Sent as "sid" in every request body; sign_in replaces it with the reply's "sid", which is 0
	 * if the reply has none.
	 */
	public long mSid;

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Ids whose next reply is dropped. An id is removed when a reply with that id reaches finish,
	 * so each cancel drops at most one message. The set is synchronized because req_cancel may run
	 * on any thread while finish removes ids on the main thread.
	 */
	private final Set<Long> mCancelled = Collections.synchronizedSet(new HashSet<Long>());
	/**
	 * Host, without a scheme, of the last successful sign_in; server() uses it for every request
	 * that does not name its own server.
	 */
	private String mServer;

	public mcld_agent(Context context) {
		mContext = context;
	}

	/**
	 * Each wrapper passes the URL path segment and the result type whose public fields are read
	 * from the reply. Several requests share a result class: all box login variants use
	 * mcld_ret_box_login, and alarm_plan_set uses the alarm_action classes. Requests given a plain
	 * mcld_ret have only the base fields decoded.
	 */
	public void account_create(mcld_ctx_account_create ctx) { send("account_create", ctx, new mcld_ret_account_create(), null); }
	public void account_passwd_reset(mcld_ctx_account_passwd_reset ctx) { send("account_passwd_reset", ctx, new mcld_ret_account_passwd_reset(), null); }
	public void account_passwd_set(mcld_ctx_account_passwd_set ctx) { send("account_passwd_set", ctx, new mcld_ret_account_passwd_set(), null); }
	public void account_recovery(mcld_ctx_account_recovery ctx) { send("account_recovery", ctx, new mcld_ret_account_recovery(), null); }
	public void alarm_action_get(mcld_ctx_alarm_action_get ctx) { send("alarm_action_get", ctx, new mcld_ret_alarm_action_get(), null); }
	public void alarm_action_set(mcld_ctx_alarm_action_set ctx) { send("alarm_action_set", ctx, new mcld_ret_alarm_action_set(), null); }
	public void alarm_curise_get(mcld_ctx_curise_get ctx) { send("alarm_curise_get", ctx, new mcld_ret_curise_get(), null); }
	public void alarm_curise_set(mcld_ctx_curise_set ctx) { send("alarm_curise_set", ctx, new mcld_ret_curise_set(), null); }
	public void alarm_mask_get(mcld_ctx_alarm_mask_get ctx) { send("alarm_mask_get", ctx, new mcld_ret_alarm_mask_get(), null); }
	public void alarm_mask_set(mcld_ctx_alarm_mask_set ctx) { send("alarm_mask_set", ctx, new mcld_ret_alarm_mask_set(), null); }
	public void alarm_plan_set(mcld_ctx_alarm_action_set ctx) { send("alarm_plan_set", ctx, new mcld_ret_alarm_action_set(), null); }
	public void alarm_trigger_get(mcld_ctx_alarm_trigger_get ctx) { send("alarm_trigger_get", ctx, new mcld_ret_alarm_trigger_get(), null); }
	public void alarm_trigger_set(mcld_ctx_alarm_trigger_set ctx) { send("alarm_trigger_set", ctx, new mcld_ret_alarm_trigger_set(), null); }
	public void audio_get(mcld_ctx_audio_get ctx) { send("audio_get", ctx, new mcld_ret_audio_get(), null); }
	public void audio_set(mcld_ctx_audio_set ctx) { send("audio_set", ctx, new mcld_ret_audio_set(), null); }
	public void box_conf_get(mcld_ctx_box_conf_get ctx) { send("box_conf_get", ctx, new mcld_ret_box_conf_get(), null); }
	public void box_get(mcld_ctx_box_get ctx) { send("box_get", ctx, new mcld_ret_box_get(), null); }
	public void box_log_in(mcld_ctx_box_login ctx) { send("box_log_in", ctx, new mcld_ret_box_login(), null); }
	public void box_log_out(mcld_ctx_box_login ctx) { send("box_log_out", ctx, new mcld_ret_box_login(), null); }
	public void box_login(mcld_ctx_box_login ctx) { send("box_login", ctx, new mcld_ret_box_login(), null); }
	public void box_login_new(mcld_ctx_box_login ctx) { send("box_login_new", ctx, new mcld_ret_box_login(), null); }
	public void box_set(mcld_ctx_box_set ctx) { send("box_set", ctx, new mcld_ret_box_set(), null); }
	public void cam_get(mcld_ctx_cam_get ctx) { send("cam_get", ctx, new mcld_ret_cam_get(), null); }
	public void cam_set(mcld_ctx_cam_set ctx) { send("cam_set", ctx, new mcld_ret_cam_set(), null); }
	public void cloud_get(mcld_ctx_cloud ctx) { send("cloud_get", ctx, new mcld_ret_cloud(), null); }
	public void cloud_vbox_query_req(mcld_ctx_vbox_get ctx) { send("cloud_vbox_query_req", ctx, new mcld_ret_vbox_get(), null); }
	public void csfs_set(mcld_ctx_csfs_set ctx) { send("csfs_set", ctx, new mcld_ret(), null); }
	public void dev_add(mcld_ctx_dev_add ctx) { send("dev_add", ctx, new mcld_ret_dev_add(), null); }
	public void dev_del(mcld_ctx_dev_del ctx) { send("dev_del", ctx, new mcld_ret_dev_del(), null); }
	public void dev_info_get(mcld_ctx_dev_info_get ctx) { send("dev_info_get", ctx, new mcld_ret_dev_info_get(), null); }
	public void dev_passwd_set(mcld_ctx_passwd_set ctx) { send("dev_passwd_set", ctx, new mcld_ret_passwd_set(), null); }
	public void devs_refresh(mcld_ctx_devs_refresh ctx) { send("devs_refresh", ctx, new mcld_ret_devs_refresh(), null); }
	public void exdev_add(mcld_ctx_exdev_add ctx) { send("exdev_add", ctx, new mcld_ret_exdev_add(), null); }
	public void exdev_del(mcld_ctx_exdev_del ctx) { send("exdev_del", ctx, new mcld_ret_exdev_del(), null); }
	public void exdev_set(mcld_ctx_exdev_set ctx) { send("exdev_set", ctx, new mcld_ret_exdev_set(), null); }
	public void exdevs_discover(mcld_ctx_exdev_discover ctx) { send("exdevs_discover", ctx, new mcld_ret_exdev_discover(), null); }
	public void exdevs_get(mcld_ctx_exdevs_get ctx) { send("exdevs_get", ctx, new mcld_ret_exdevs_get(), null); }
	public void exsw_get(mcld_ctx_exsw_get ctx) { send("exsw_get", ctx, new mcld_ret_exsw_get(), null); }
	public void exsw_set(mcld_ctx_exsw_set ctx) { send("exsw_set", ctx, new mcld_ret(), null); }
	public void getUpdateInfo(mcld_ctx_update_info_get ctx) { send("getUpdateInfo", ctx, new mcld_ret_update_info_get(), null); }
	public void log_set(mcld_ctx_log_set ctx) { send("log_set", ctx, new mcld_ret_log_set(), null); }
	public void mmq_create(mcld_ctx_mmq_create ctx) { send("mmq_create", ctx, new mcld_ret_mmq_create(), null); }
	public void msg_watch(mcld_ctx_msg_watch ctx) { send("msg_watch", ctx, new mcld_ret_msg_watch(), null); }
	public void msgs_get(mcld_ctx_msgs_get ctx) { send("msgs_get", ctx, new mcld_ret_msgs_get(), null); }
	public void name_set(mcld_ctx_name_set ctx) { send("name_set", ctx, new mcld_ret_name_set(), null); }
	public void net_get(mcld_ctx_net_get ctx) { send("net_get", ctx, new mcld_ret_net_get(), null); }
	public void net_set(mcld_ctx_net_set ctx) { send("net_set", ctx, new mcld_ret_net_set(), null); }
	public void notification_get(mcld_ctx_notification_get ctx) { send("notification_get", ctx, new mcld_ret_notification_get(), null); }
	public void notification_set(mcld_ctx_notification_set ctx) { send("notification_set", ctx, new mcld_ret_notification_set(), null); }
	public void osd_get(mcld_ctx_osd_get ctx) { send("osd_get", ctx, new mcld_ret_osd_get(), null); }
	public void osd_set(mcld_ctx_osd_set ctx) { send("osd_set", ctx, new mcld_ret_osd_set(), null); }
	public void playback(mcld_ctx_playback ctx) { send("playback", ctx, new mcld_ret_playback(), null); }
	public void ptz_ctrl(mcld_ctx_ptz_ctrl ctx) { send("ptz_ctrl", ctx, new mcld_ret(), null); }
	public void ptz_ubx_ctrl(mcld_ctx_ptz_ubx_ctrl ctx) { send("ptz_ubx_ctrl", ctx, new mcld_ret(), null); }
	public void pushtalk(mcld_ctx_pushtalk ctx) { send("pushtalk", ctx, new mcld_ret_pushtalk(), null); }
	public void reboot(mcld_ctx_reboot ctx) { send("reboot", ctx, new mcld_ret_reboot(), null); }
	public void record(mcld_ctx_record ctx) { send("record", ctx, new mcld_ret(), null); }
	public void record_get(mcld_ctx_record_get ctx) { send("record_get", ctx, new mcld_ret_record_get(), null); }
	public void record_set(mcld_ctx_record_set ctx) { send("record_set", ctx, new mcld_ret_record_set(), null); }
	public void restore(mcld_ctx_restore ctx) { send("restore", ctx, new mcld_ret_restore(), null); }
	public void scene_get(mcld_ctx_scene_get ctx) { send("scene_get", ctx, new mcld_ret_scene_get(), null); }
	public void scene_set(mcld_ctx_scene_set ctx) { send("scene_set", ctx, new mcld_ret_scene_set(), null); }
	public void scenes_set(mcld_ctx_scene_set ctx) { send("scenes_set", ctx, new mcld_ret_scene_set(), null); }
	public void schedule_get(mcld_ctx_schedule_get ctx) { send("schedule_get", ctx, new mcld_ret_schedule_get(), null); }
	public void schedule_set(mcld_ctx_schedule_set ctx) { send("schedule_set", ctx, new mcld_ret_schedule_set(), null); }
	public void sd_get(mcld_ctx_sd_get ctx) { send("sd_get", ctx, new mcld_ret_sd_get(), null); }
	public void sd_set(mcld_ctx_sd_set ctx) { send("sd_set", ctx, new mcld_ret_sd_set(), null); }
	public void search_lan_box(mcld_ctx_box_search ctx) { send("search_lan_box", ctx, new mcld_ret_box_search(), null); }
	public void sign_in(mcld_ctx_sign_in ctx) { send("sign_in", ctx, new mcld_ret_sign_in(), null); }
	public void smart_wifi_get(mcld_ctx_wifi_get ctx) { send("smart_wifi_get", ctx, new mcld_ret_wifi_get(), null); }
	public void snapshot_get(mcld_ctx_snapshot_get ctx) { send("snapshot_get", ctx, new mcld_ret_snapshot_get(), null); }
	public void spray_ctl(mcld_ctx ctx) { send("spray_ctl", ctx, new mcld_ret(), null); }
	public void time_get(mcld_ctx_time_get ctx) { send("time_get", ctx, new mcld_ret_time_get(), null); }
	public void time_set(mcld_ctx_time_set ctx) { send("time_set", ctx, new mcld_ret_time_set(), null); }
	public void time_zone_get(mcld_ctx_time_zone_get ctx) { send("time_zone_get", ctx, new mcld_ret_time_zone_get(), null); }
	public void ubx_fan_set(mcld_ctx_ubx_set ctx) { send("ubx_fan_set", ctx, new mcld_ret(), null); }
	public void ubx_get(mcld_ctx_ubx_get ctx) { send("ubx_get", ctx, new mcld_ret_ubx_get(), null); }
	public void ubx_purify_mode_set(mcld_ctx_ubx_set ctx) { send("ubx_purify_mode_set", ctx, new mcld_ret(), null); }
	public void upgrade_get(mcld_ctx_upgrade_get ctx) { send("upgrade_get", ctx, new mcld_ret_upgrade_get(), null); }
	public void upgrade_set(mcld_ctx_upgrade_set ctx) { send("upgrade_set", ctx, new mcld_ret_upgrade_set(), null); }
	public void upgrade_tip_get(mcld_ctx_upgrade_tip_get ctx) { send("upgrade_tip_get", ctx, new mcld_ret_upgrade_tip_get(), null); }
	public void vbox_info_get(mcld_ctx_vbox_info_get ctx) { send("vbox_info_get", ctx, new mcld_ret_vbox_info_get(), null); }
	public void vbox_try(mcld_ctx_vbox_try ctx) { send("vbox_try", ctx, new mcld_ret(), null); }

	/**
	 * Only pic_get passes a cache directory; every other request gives send a null one, so nothing
	 * is written to disk.
	 */
	public void pic_get(mcld_ctx_pic_get ctx, String cacheDir) { send("pic_get", ctx, new mcld_ret_pic_get(), cacheDir); }
	public void play(mcld_ctx_play ctx) { send("play", ctx, new mcld_ret_play(), null); }
	public void play(mcld_ctx_play ctx, Object extra) { send("play", ctx, new mcld_ret_play(), null); }

	/** The reply to ctx (may be null) is not delivered. */
	public void req_cancel(mcld_ctx ctx) {
		// The request still runs and finish still updates shared state; only the message to
		// ctx.handler is suppressed.
		if (ctx != null)
			mCancelled.add(ctx.getId());
	}

	/** The node id handed to web pages: derived from the session id (empty before a sign_in). */
	public String getNidBaseSid() {
		// A sid of 0 gives an empty string instead of encoding "0".
		return mSid == 0 ? "" : mMEncrypt.basex_encode(Long.toString(mSid).getBytes(), 1);
	}

	/** The server: sign_in's srv, else last sign_in's server, else pref "server", else the resource. */
	private String server(mcld_ctx ctx) {
		// Only a sign_in context can name a new server; every other request falls back through the
		// chain below.
		String srv = ctx instanceof mcld_ctx_sign_in ? ((mcld_ctx_sign_in) ctx).srv : null;
		if (TextUtils.isEmpty(srv))
			srv = mServer;
		if (TextUtils.isEmpty(srv))
			srv = (String) SharedPrefsUtils.getParam(mContext, "server");
		if (TextUtils.isEmpty(srv))
			srv = MResource.getStringValueByName(mContext, "mcld_server_address");
		return srv.startsWith("http://") ? srv.substring("http://".length()) : srv;
	}

	/** Runs request req off the main thread; the reply is delivered by finish() on the main thread. */
	private void send(final String req, final mcld_ctx ctx, final mcld_ret ret, final String cacheDir) {
		// Chosen before queuing, so the request and the server that finish records for sign_in are
		// the same, even if mServer changes meanwhile.
		final String server = server(ctx);
		sPool.execute(new Runnable() {
			public void run() {
				JSONObject reply = null;
				try {
					// A context is an ordinary object, so encode returns a JSONObject of its
					// public fields, without the handler.
					JSONObject body = (JSONObject) encode(ctx);
					// Put after encoding, so it replaces any "sid" field the context has.
					body.put("sid", mSid);
					reply = new JSONObject(new String(http("http://" + server + (mIsLocalDev ? "/dev/" : "/ccm/") + req,
							body.toString().getBytes("UTF-8")), "UTF-8"));
					// If the reply has no "result", ret.result stays null, which this class treats
					// as success.
					decode(reply, ret);
					// The image download also runs on the pool thread; if it fails or the data is
					// not an image, the whole request reports "err.network".
					if (ret.result == null && ret instanceof mcld_ret_pic_get)
						((mcld_ret_pic_get) ret).img = picture(reply.getString("img_url"), (mcld_ctx_pic_get) ctx, cacheDir);
				} catch (Exception e) {
					// Clearing the reply makes finish skip all state updates, even when the JSON
					// itself parsed before the failure.
					reply = null;
					ret.result = "err.network";
				}
				final JSONObject r = reply;
				// State updates and delivery happen on the main thread, so the shared lists change
				// on the same thread that receives the message.
				mMainHandler.post(new Runnable() {
					public void run() {
						finish(req, ctx, ret, r, server);
					}
				});
			}
		});
	}

	/** Updates the agent's state from a successful reply, then delivers ret unless it was cancelled. */
	private void finish(String req, mcld_ctx ctx, mcld_ret ret, JSONObject reply, String server) {
		try {
			// play and pic_get results get these fields even when the request failed, so the
			// receiver can match the result to its request; ctx.sn fills in a missing sn.
			if (ret instanceof mcld_ret_play) {
				((mcld_ret_play) ret).ctx_id = ctx.getId();
				if (((mcld_ret_play) ret).sn == null)
					((mcld_ret_play) ret).sn = ctx.sn;
			} else if (ret instanceof mcld_ret_pic_get) {
				mcld_ret_pic_get pic = (mcld_ret_pic_get) ret;
				if (pic.sn == null)
					pic.sn = ctx.sn;
				if (pic.token == null)
					pic.token = ((mcld_ctx_pic_get) ctx).token;
			}
			// Shared state changes only when a reply was parsed and no result was set.
			if (reply != null && ret.result == null) {
				if (req.equals("sign_in")) {
					mSid = reply.optLong("sid");
					// The default is null, so a reply without "share_key" leaves mShareKey null
					// instead of empty.
					mShareKey = reply.optString("share_key", null);
					mServer = server;
					if (!mIsLocalDev) {
						SharedPrefsUtils.prefs(mContext).edit()
								.putString("lid", reply.optString("lid", ""))
								.putString("share_key", reply.optString("share_key", ""))
								.putString("http_url", reply.optString("http_url", "http://" + server))
								.putString("server", server).apply();
						if (mContext instanceof McldApp) {
							((McldApp) mContext).isLogin = true;
							((McldApp) mContext).userName = ((mcld_ctx_sign_in) ctx).user;
							JSONObject flags = reply.optJSONObject("getserver");
							// Old "getserver_" keys are removed before the new ones are written,
							// so a flag missing from this reply does not survive from an earlier
							// sign_in.
							for (String key : SharedPrefsUtils.prefs(mContext).getAll().keySet()) {
								if (key.startsWith("getserver_")) SharedPrefsUtils.remove((McldApp) mContext, key);
							}
							// A missing "getserver" object gives an empty loop, so no getserver_
							// keys remain.
							for (Iterator<String> k = flags == null ? Collections.<String>emptyIterator() : flags.keys(); k.hasNext();) {
								String key = k.next();
								SharedPrefsUtils.setParam(mContext, "getserver_" + key, flags.optString(key));
							}
							AgentUtils.setGetServerParam((McldApp) mContext);
						}
					}
				} else if (req.equals("devs_refresh")) {
					// The devs array is parsed before anything is cleared, so a bad devs array
					// leaves all lists unchanged. A bad boxes array fails after lists[2] has been
					// cleared, and leaves it empty.
					List<mcld_dev> devs = list(reply.optJSONArray("devs"), mcld_dev.class);
					mDevs.getDevs().clear();
					mDevs.getDevs().addAll(devs);
					Lists.clear();
					for (mcld_dev dev : devs) {
						GridItemDev item = new GridItemDev();
						item.dev = dev;
						Lists.add(item);
					}
					lists[2].clear();
					lists[2].addAll(list(reply.optJSONArray("boxes"), mcld_dev.class));
				} else if (req.equals("exdevs_get")) {
					mExDevs.exdevs.clear();
					mExDevs.exdevs.addAll(list(reply.optJSONArray("exdevs"), mcld_exdev.class));
				}
			}
		} catch (Exception e) {
			// A failure while updating state also turns the result into "err.network"; updates
			// made before the failure stay.
			ret.result = "err.network";
		}
		// remove() both checks for a cancel and clears it, and it runs before the handler check,
		// so the id is cleared even when there is no handler. The message has what 0 and the
		// result as obj.
		if (!mCancelled.remove(ctx.getId()) && ctx.handler != null)
			Message.obtain(ctx.handler, 0, ret).sendToTarget();
	}

	/** POSTs body to url and returns the reply body; throws on a failure or a non-200 status. */
	private static byte[] http(String url, byte[] body) throws Exception {
		// With a null body, no method is set and the connection uses its default GET; picture()
		// relies on this.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 10 s to connect and 40 s between reads.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(40000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any status other than 200 fails, including other 2xx codes.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("http " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				bytes.write(buf, 0, n);
			in.close();
			return bytes.toByteArray();
		} finally {
			// Runs on every path, including after the exception thrown for a non-200 status.
			conn.disconnect();
		}
	}

	/** Downloads the image, keeps a copy under cacheDir and returns it decoded as a Bitmap. */
	private static Object picture(String url, mcld_ctx_pic_get ctx, String cacheDir) throws Exception {
		// Fetched as a GET, with the same timeouts and the same 200-only rule.
		byte[] data = http(url, null);
		if (cacheDir != null) {
			File dir = new File(cacheDir);
			dir.mkdirs();
			// The file is named sn_token, with every character outside letters, digits, '.', '_'
			// and '-' replaced by '_'; for example sn "a/b" and token "c d" give "a_b_c_d". The
			// data is written before decoding, so it is saved even when it is not an image.
			FileOutputStream out = new FileOutputStream(new File(dir, (ctx.sn + "_" + ctx.token).replaceAll("[^A-Za-z0-9._-]", "_")));
			try {
				out.write(data);
			} finally {
				out.close();
			}
		}
		Object img = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (img == null)
			throw new Exception("not an image");
		return img;
	}

	/** JSON value of v: primitives as they are, arrays/collections as arrays, maps and objects as objects. */
	static Object encode(Object v) throws Exception {
		// Values that are already JSON are returned unchanged, and null stays null.
		if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean
				|| v instanceof JSONObject || v instanceof JSONArray)
			return v;
		if (v.getClass().isArray()) {
			JSONArray a = new JSONArray();
			for (int i = 0; i < Array.getLength(v); i++)
				a.put(enc(Array.get(v, i)));
			return a;
		}
		if (v instanceof Collection) {
			JSONArray a = new JSONArray();
			for (Object o : (Collection<?>) v)
				a.put(enc(o));
			return a;
		}
		JSONObject o = new JSONObject();
		if (v instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				o.put(String.valueOf(e.getKey()), enc(e.getValue()));
			return o;
		}
		// getFields() also returns inherited public fields. handler is skipped because it is where
		// the reply is delivered, not request data. putOpt leaves out null fields instead of
		// sending them as null.
		for (Field f : v.getClass().getFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !f.getName().equals("handler"))
				o.putOpt(f.getName(), encode(f.get(v)));
		}
		return o;
	}

	private static Object enc(Object v) throws Exception {
		return v == null ? JSONObject.NULL : encode(v);
	}

	/** Sets each public field of target from the key of the same name in json (absent or null keys are skipped). */
	static void decode(JSONObject json, Object target) throws Exception {
		for (Field f : target.getClass().getFields()) {
			// isNull is true both for a missing key and for a JSON null, so such fields keep the
			// value the target already has.
			if (!Modifier.isStatic(f.getModifiers()) && !json.isNull(f.getName()))
				f.set(target, value(json.get(f.getName()), f.getType(), f.getGenericType()));
		}
	}

	private static <T> List<T> list(JSONArray a, Class<T> type) throws Exception {
		List<T> l = new ArrayList<T>();
		// A null array gives an empty list.
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(type.cast(value(a.get(i), type, type)));
		return l;
	}

	/** Converts the JSON value v to type (generic element/key types taken from gtype). */
	private static Object value(Object v, Class<?> type, Type gtype) throws Exception {
		if (v == null || v == JSONObject.NULL)
			return type.isPrimitive() ? value(0, type, type) : null;
		if (type == String.class)
			return v.toString();
		if (type == int.class || type == Integer.class)
			return number(v).intValue();
		if (type == long.class || type == Long.class)
			return number(v).longValue();
		if (type == double.class || type == Double.class)
			return number(v).doubleValue();
		if (type == float.class || type == Float.class)
			return number(v).floatValue();
		if (type == short.class || type == Short.class)
			return number(v).shortValue();
		if (type == byte.class || type == Byte.class)
			return number(v).byteValue();
		if (type == boolean.class || type == Boolean.class)
			return v instanceof Number ? ((Number) v).intValue() != 0 : Boolean.valueOf(v.toString());
		if (type == JSONObject.class || type == JSONArray.class)
			return type.cast(v);
		if (type == Object.class)
			return v instanceof JSONObject || v instanceof JSONArray ? v : v.toString();
		if (type.isArray()) {
			JSONArray a = (JSONArray) v;
			Object arr = Array.newInstance(type.getComponentType(), a.length());
			for (int i = 0; i < a.length(); i++)
				Array.set(arr, i, value(a.get(i), type.getComponentType(), type.getComponentType()));
			return arr;
		}
		// args is null for raw types, and elements are then decoded as Object.
		Type[] args = gtype instanceof ParameterizedType ? ((ParameterizedType) gtype).getActualTypeArguments() : null;
		if (Collection.class.isAssignableFrom(type)) {
			JSONArray a = (JSONArray) v;
			List<Object> l = new ArrayList<Object>();
			for (int i = 0; i < a.length(); i++)
				l.add(value(a.get(i), raw(args, 0), args == null ? Object.class : args[0]));
			return l;
		}
		if (Map.class.isAssignableFrom(type)) {
			JSONObject o = (JSONObject) v;
			Map<Object, Object> m = new HashMap<Object, Object>();
			for (Iterator<String> keys = o.keys(); keys.hasNext();) {
				String k = keys.next();
				// Keys start as strings and are converted like values; for example, with a
				// Map<Integer, ...> the key "7" becomes 7.
				m.put(value(k, raw(args, 0), raw(args, 0)), value(o.get(k), raw(args, 1), args == null ? Object.class : args[1]));
			}
			return m;
		}
		// Any other type needs a public no-argument constructor, and v must then be a JSONObject,
		// which is decoded recursively.
		Object o = type.getConstructor().newInstance();
		decode((JSONObject) v, o);
		return o;
	}

	private static Number number(Object v) {
		// Numeric strings are trimmed and parsed; for example " 12 " gives 12. A non-numeric
		// string throws, and the request reports "err.network".
		return v instanceof Number ? (Number) v : new java.math.BigDecimal(v.toString().trim());
	}

	private static Class<?> raw(Type[] args, int i) {
		if (args == null)
			return Object.class;
		Type t = args[i];
		// Wildcards and type variables become Object.class.
		return t instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) t).getRawType() : t instanceof Class ? (Class<?>) t : Object.class;
	}
}
