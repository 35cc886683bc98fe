/*
 * Turns the statistics records for app runs, logins, playback and device adding into JSON log
 * strings. A single shared instance holds the user, login id and web version from setContext. Each
 * getter starts from the same header with those three values and a timestamp, then adds its own
 * record's fields. Any JSONException gives an empty string instead of a log.
 */
package com.fenletro.cloud;

import android.content.Context;

import com.fenletro.cloud.bean.AddDevInfo;
import com.fenletro.cloud.bean.AddDevOperation;
import com.fenletro.cloud.bean.AppLiveInfo;
import com.fenletro.cloud.bean.LoginInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the statistics records (app run, login, play, add device) and writes each one as a
 * JSON log string, tagged with the user, login id and web version set by setContext.
 */
public class AppLogCollect {
	public static boolean needSaveLive;
	public static boolean needSaveLogin;
	public static boolean needSaveAddDev;
	/**
	 * Created when the class loads, so getInstance never returns null and every caller shares the
	 * same header values.
	 */
	private static final AppLogCollect instance = new AppLogCollect();

	public AppLiveInfo appLiveInfo;
	public LoginInfo loginInfo;
	public Object playInfo;
	public AddDevInfo addDevInfo;
	private String mUser = "";
	private String mLid = "";
	private String mWebVersion = "";

	public static AppLogCollect getInstance() {
		return instance;
	}

	/**
	 * The three values go into the header of every later log string until the next call. The
	 * context argument is not kept.
	 */
	public void setContext(Context context, String user, String lid, String webVersion) {
		mUser = user;
		mLid = lid;
		mWebVersion = webVersion;
	}

	/**
	 * Time is in whole seconds: 1700000000123 ms becomes 1700000000. Before setContext runs, the
	 * three tags are empty strings.
	 */
	private JSONObject head() throws JSONException {
		return new JSONObject().put("user", mUser).put("lid", mLid).put("web_version", mWebVersion)
				.put("time", System.currentTimeMillis() / 1000);
	}

	public String getLiveLogString(AppLiveInfo info) {
		try {
			return head().put("run_times", info.runTimes).put("run_start", info.runStart)
					.put("active_start", info.activeStart).put("active_duration", info.activeDuration)
					.put("active_times", info.activeTimes).toString();
		} catch (JSONException e) {
			// An empty string means the record could not be encoded, so callers get a value and
			// never an exception.
			return "";
		}
	}

	public String getLoginLogString(LoginInfo info) {
		try {
			return head().put("result", info.result).put("begin", info.beginReq).put("finish", info.finishReq)
					.put("area", info.area).put("src", info.src).put("dst", info.dst).put("type", info.type)
					.put("signal_url", info.signalUrl).put("signal_option", info.signalOption).toString();
		} catch (JSONException e) {
			return "";
		}
	}

	/**
	 * String.valueOf turns a null record into the text "null" and any other object into its
	 * toString.
	 */
	public String getPlayLogString(Object info) {
		try {
			return head().put("play", String.valueOf(info)).toString();
		} catch (JSONException e) {
			return "";
		}
	}

	public String getAddDeviceLogString(AddDevInfo info) {
		try {
			JSONArray ops = new JSONArray();
			// A null operation list still writes "operations" as an empty array, so the key is
			// always present.
			if (info.actionListOperation != null) {
				for (AddDevOperation op : info.actionListOperation) {
					ops.put(new JSONObject().put("type", op.type).put("title", op.title).put("desc", op.desc)
							.put("time", op.time));
				}
			}
			return head().put("result", info.result).put("dev_id", info.devId).put("dev_id_way", info.devIdWay)
					.put("dev_type", info.devType).put("start_stat", info.startStat).put("wifi_send", info.wifiSend)
					.put("dev_recv_way", info.devRecvWay).put("wifi_capt", info.wifiCapt).put("wifi_ssid", info.wifiSsid)
					.put("wifi_ex", info.wifiEx).put("action_duration", info.actionDuration)
					.put("dev_recv_duration", info.devRecvDuration).put("dev_router_duration", info.devRouterDuration)
					.put("dev_server_duration", info.devServerDuration).put("operations", ops).toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
