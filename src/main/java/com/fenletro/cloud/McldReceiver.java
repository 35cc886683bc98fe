/*
 * Handles a broadcast that carries a serialized list of alarm messages and applies each one to
 * device state shared with the rest of the app. For each message, the device is looked up by
 * serial in the shared device list. "info" messages overwrite device fields and per-serial maps
 * held by the app, then refresh the adapter. Other messages with a new nonzero id are stored in
 * the caller's message map. Alert-type messages also record the alarmed device and build the
 * notification texts that the notification helper posts.
 */
package com.fenletro.cloud;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import com.fenletro.cloud.bean.mcld.*;

public class McldReceiver extends BroadcastReceiver
{
	/**
	 * Shared with the caller and keyed by message id; a message whose id is already present is not
	 * stored again.
	 */
	private HashMap<Integer, McldAlarmMsg> mMessagesMap;
	private IpcAdapter mAdapter;
	private Notification mNotification;
	private List<mcld_dev> mArrayList;

	/**
	 * Keyed by the upper-cased serial, so the same device sent in different letter case counts
	 * once; its size is the alarmed-device count.
	 */
	private HashMap<String, String> mAlarmDeviceCountsMap;
	private McldApp mApp;

	private NotificationManager mNotificationManager;
	private int mDeviceCounts;
	private String mNotificationSn;
	private String mNotificationInfo;
	private String mNotificationTickerText;
	private String mNotificationEventTitle;
	private String mNotificationEventText;
	/**
	 * Time in ms when sound and defaults were last set; 0 means they have not been set yet.
	 */
	private long mTickSound = 0;
	private final long mTickInterval = 1000;
	/**
	 * Flips on every alert and adds a trailing space on every other one, so two tickers in a row
	 * never have the same text.
	 */
	boolean mOdd = true;
	boolean mAlreadyAlter = false;
	
	/**
	 * Keeps the passed references, so updates made here are visible to the caller; the adapter may
	 * be null.
	 */
	public McldReceiver(HashMap<Integer, McldAlarmMsg> messagesMap,IpcAdapter adapter, Notification notification,
			List<mcld_dev> arrayList,HashMap<String, String> alarmDeviceCountsMap,McldApp app) {
		super();
		this.mMessagesMap = messagesMap;
		this.mAdapter = adapter;
		this.mNotification = notification;
		this.mArrayList = arrayList;	
		this.mAlarmDeviceCountsMap = alarmDeviceCountsMap;
		this.mApp = app;
	}

	/** For a list screen that refreshes its own adapter: updates the app's device list and message maps only. */
	public McldReceiver(HashMap<Integer, McldAlarmMsg> messagesMap, HashMap<String, String> alarmDeviceCountsMap, McldApp app) {
		// Passes a null adapter, so every refresh call is skipped, and uses the app's own device
		// list for lookups.
		this(messagesMap, null, null, app.mdevslist, alarmDeviceCountsMap, app);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		MLog.e("McldReceiver onReceiver");
		mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mAlreadyAlter = false;
		
		Bundle b = intent.getExtras();
		// The list must be stored under the "bundle" extra; if it is missing, the broadcast does
		// nothing.
		List<McldAlarmMsg> Tmplist = (List<McldAlarmMsg>) b.getSerializable("bundle");
		McldAlarmMsg[] t1;
		if (Tmplist==null) {
			return;
		}
		
		t1 = Tmplist.toArray(new McldAlarmMsg[0]);
		if (t1==null) {
			return;
		}
		
		for(int i=0;i<t1.length;i++)
		{
			String msg_code = t1[i].getCode();
			String msg_type = t1[i].getType();
			String sn = t1[i].getSn();
			int msg_id = t1[i].getMsg_id(); 
			mcld_dev m = getIpcCbById(sn);
			
			if (m==null) {
				 return;
			}
			// Only keys present in the map overwrite stored values; absent keys leave the current
			// ones unchanged.
			if (msg_code.equalsIgnoreCase("info")) {
				
				HashMap<String, String> hmpinfo = t1[i].getHashMap();
				if (hmpinfo==null) {
					return;
				} 
				
				String eifs = hmpinfo.get("s.eifs");
				if (eifs!=null) {
					m.eth_status = eifs;
				}
				
				String exsw = hmpinfo.get("s.exsw");
				if (exsw!=null) {
					m.exsw_status = exsw;
				}
				
				String bp = hmpinfo.get("bp");
				if (bp!=null) {
					// Keeps the text before the first percent sign, e.g. "85%" becomes "85".
					if (bp.contains("%")) {
						String [] bpTemp = bp.split("%");
						bp = bpTemp[0];
					}
					mApp.mBatteryPercent.put(sn, bp);
				}
				
				String isUbx = hmpinfo.get("s.ubx");
				if (isUbx!=null) {
					mApp.mIsUbxCam.put(sn, isUbx);
				}

                //PM2.5
                String pm25 = hmpinfo.get("pm25");
                if (pm25!=null) {
                    mApp.mPM25Map.put(sn, pm25);
                }
				//PurifyMode
				String purify_mode = hmpinfo.get("purify_mode");
				if (purify_mode!=null) {
					mApp.mPurifymode.put(sn, purify_mode);
					MLog.e("receiver_purify_mode="+purify_mode);
				}

                String wind_speed = hmpinfo.get("fan");
                if (wind_speed!=null) {
                    mApp.mWindSpeed.put(sn, wind_speed);
                    MLog.e("receiver_wind_speed="+wind_speed);
                }
				
				String status = hmpinfo.get("status");
				// Uses containsKey, so a key that is present with a null value also sets ver to
				// null.
				if (hmpinfo.containsKey("firmware_version")) {
					String ver = hmpinfo.get("firmware_version");
					m.ver = ver;
				}
				String nick = hmpinfo.get("nick");
				// An empty or missing nick keeps the existing name.
				if (!TextUtils.isEmpty(nick)) {
					m.name = nick;
				}
						
				// Only these three values are accepted, stored in fixed case; "ONLINE" becomes
				// "online", and any other value leaves the status unchanged.
				if (status!=null) {
					if (status.equalsIgnoreCase("offline")) {
						m.status = "offline";
					} else if (status.equalsIgnoreCase("online")) {
						m.status = "online";
	  				} else if (status.equalsIgnoreCase("InvalidAuth")) {
						m.status = "InvalidAuth";
	  				}
				}
				
				if (mAdapter != null) mAdapter.refresh(mArrayList);
			} else if (msg_id != 0 && !mMessagesMap.containsKey(msg_id)) {
				
				mMessagesMap.put(msg_id, t1[i]);
				if (mAdapter != null) mAdapter.refreshNum(mMessagesMap);

				if (msg_type.equalsIgnoreCase("alert")) {

					mAlarmDeviceCountsMap.put(sn.toUpperCase(), sn);
					mDeviceCounts = mAlarmDeviceCountsMap.size();
					
					// Falls back to the raw serial when the device has no name.
					mNotificationSn = sn;
					if (m!=null) {
						if (m.name!=null && m.name.length()>0) {
							mNotificationSn = m.name;
						}
					}
					
					if (msg_code.equalsIgnoreCase("motion_alert")) {
						mNotificationInfo = context.getResources().getString(MResource.getStringIdByName(context, "mcs_motion"));
					}
					
					if (msg_code.equalsIgnoreCase("io_alert")) {
						mNotificationInfo = context.getResources().getString(MResource.getStringIdByName(context, "mcs_io"));
					}

					mNotificationTickerText = mNotificationSn+":"+mNotificationInfo + (mOdd ? " " : "");
					mNotificationEventTitle = context.getResources().getString(MResource.getStringIdByName(context, "mcs_app_name"));
					// With two alarmed devices this gives e.g. "<label>: 2(name:info)".
					mNotificationEventText = context.getString(MResource.getStringIdByName(context, "mcs_alarmed_devices"))+": "+mDeviceCounts+"("+mNotificationSn+":"+mNotificationInfo+")";				
					mOdd = !mOdd;
					if(!mAlreadyAlter){
						mAlreadyAlter = true;
					}
					
				}
			}
		}
	}
    
    private void showNotifycation(Context context, boolean hasSound, boolean hasVibrate) {
		
		long tickCurrent = System.currentTimeMillis();
        // Sound and defaults are reset only on the first call or when at least 1000 ms have passed
        // since the last reset; a clock that moves backwards skips the reset. The time and texts
        // are updated on every call.
        if (mTickSound ==0 || (tickCurrent>mTickSound && tickCurrent-mTickSound>=mTickInterval)) {
            // Points at the raw resource named "msg" followed by the app's ringtone parameter.
            mNotification.sound = hasSound ? Uri.parse("android.resource://"
                    + context.getPackageName() + "/" + MResource.getRawIdByName(context, "msg"+mApp.GetParam("ringtone")))
                    : null;

            mNotification.defaults = hasVibrate ? Notification.DEFAULT_VIBRATE : 100;
            mTickSound = tickCurrent;
        }
 
        mNotification.when = tickCurrent;

		mNotification.tickerText = mNotificationTickerText;

		Intent intent = new Intent(Intent.ACTION_MAIN);		
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(context, McldActivityDevList.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
		mNotification.setLatestEventInfo(context, mNotificationEventTitle, mNotificationEventText, pi);
		// Uses the fixed id 4, so each post replaces the previous alarm notification.
		mNotificationManager.notify(4, mNotification);
	}
    
	/**
	 * Scans the list in order and returns the first device whose serial matches, ignoring case, or
	 * null if there is none.
	 */
	private mcld_dev getIpcCbById(String id){
		mcld_dev mcldDev = null;
		Iterator<mcld_dev> it = mArrayList.iterator();
		while(it.hasNext()){
			mcldDev = it.next();
			if(mcldDev.sn.equalsIgnoreCase(id)){
				return mcldDev;
			}
		}
		MLog.e("mcld dev null");
		return null;
	}
}
