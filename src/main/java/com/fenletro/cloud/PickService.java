/*
 * Runs in the background, long-polls the cloud agent for messages and turns new alert messages
 * into a broadcast and a status-bar notification. onStart issues the first msg_watch, and each
 * successful reply to mAgentPickHandler starts the next watch, broadcasts the batch and passes it
 * to showNotification. On a network, timeout or queue-id error, a repeating timer posts to
 * handleSiginTask, which signs in again with stored credentials. handleSigninAck then recreates
 * the message queue and resumes watching, or retries sign-in after 5 seconds. All three handlers
 * check isPause, so the loop ends after onDestroy.
 */
package com.fenletro.cloud;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.fenletro.cloud.bean.mcld.*;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickService extends Service{
	McldApp mApp = null;
	List<mcld_msg> msgs = new ArrayList<mcld_msg>();	
	Handler mHandler = new Handler();
	private long mTickSound = 0; //上次声音提醒的tick时间
	private final long mTickInterval = 1000; //响铃间隔1000ms
	private NotificationManager mNotificationManager;
	private String mNotificationSn; // Sn
	private String mNotificationInfo;
	private String mNotificationTickerText;
	private String mNotificationEventTitle;
	private String mNotificationEventText;
	private Notification mNotification;
	private Notification perNotifycation;
	/**
	 * Reset before each batch and set after the first notification, so each successful watch reply
	 * posts at most one notification.
	 */
	boolean mAlreadyAlter = false;	
	boolean mOdd = true;// 闪铃文字奇偶变化
	private int mDeviceCounts;
	private Timer timerObj;
	private boolean isPause;
	private mcld_msg msg;
	private McldAlarmMsg alarmMsg;
	private McldAlarmMsg[] alarmMsgsArray;
	public List<mcld_dev> mDevsListTemp = new ArrayList<mcld_dev>();
	
	/**
	 * Lets a client bound in the same process reach this service object directly; onBind returns a
	 * new binder on each call.
	 */
	public class PickBinder extends Binder{
		public PickService getServiceInstance()
		{
			return PickService.this;
		}
	}
	
     @Override
     public IBinder onBind(Intent intent) {
    	 return new PickBinder();
     }
     @Override
    public void onCreate() {
    	super.onCreate();
    	MLog.e("PickService oncreate");
    	mNotification = new Notification();
    	mAlreadyAlter = false;
    	mApp = (McldApp)getApplicationContext();
    	// While isPause is true, every successful watch result starts the next watch. onDestroy
    	// clears it: a reply that arrives after that (the watch in flight, a re-login) is dropped,
    	// so polling, notifying and re-logging in all stop.
    	isPause = true;
    }
    
    
    /**
     * Builds an ongoing notification that opens the device list and puts the service in the
     * foreground under notification id 7.
     */
    private void createServiceNotification(){
		perNotifycation = new Notification();
		int icon = MResource.getDrawableIdByName(this, "icon");
		perNotifycation.icon = icon;
		long when = java.lang.System.currentTimeMillis();
		perNotifycation.flags = Notification.FLAG_ONGOING_EVENT;
		perNotifycation.icon = icon;
		perNotifycation.when = when;
		Intent notificationIntent = new Intent(mApp, McldActivityDevList.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(mApp, 0 ,notificationIntent, 0);
		String appName = this.getResources().getString(MResource.getStringIdByName(mApp, "mcs_app_name"));
		perNotifycation.setLatestEventInfo(mApp, appName, "正在运行", pendingIntent);
		startForeground(7, perNotifycation );
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	MLog.e("PickService destroy");
    	isPause = false;
    	if (timerObj != null){
    		timerObj.cancel();
    		timerObj.purge();
    		timerObj = null;
    	}
    }

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		MLog.e("PickService start!");
		// The reply to each watch request goes to mAgentPickHandler; with no network this call
		// starts no watch.
		mcld_ctx_msg_watch ctx_msg_watch = new mcld_ctx_msg_watch();
		ctx_msg_watch.handler = mAgentPickHandler;
		if(mApp.checkNetworkStatus()){
			mApp.mAgent.msg_watch(ctx_msg_watch);
		}	
	}
  
    /**
     * Copies one agent message into a new McldAlarmMsg, with the date turned into its string form,
     * and also keeps the result in the alarmMsg field.
     */
    private McldAlarmMsg parseObject(mcld_msg msg){
		alarmMsg = new McldAlarmMsg();
		int msg_id = msg.msg_id;
		String sn = msg.sn;
		String code = msg.code;
		String type = msg.type;
		String date = ""+msg.date;
		String user = msg.user;
		HashMap fields = msg.fields;
		alarmMsg.setMsg_id(msg_id);
		alarmMsg.setSn(sn);
		alarmMsg.setCode(code);
		alarmMsg.setDate(date);
		alarmMsg.setType(type);
		alarmMsg.setUser(user);
		alarmMsg.setHashMap(fields);		
		return alarmMsg;
    }
	/**
	 * Builds one McldAlarmMsg per agent message, in the same order, into a new array that also
	 * replaces the alarmMsgsArray field. A null array throws NullPointerException, which the watch
	 * handler's try block catches and prints.
	 */
	private McldAlarmMsg[] parseObjectArray(mcld_msg[] msg){
		alarmMsgsArray = new McldAlarmMsg[msg.length];
		for(int i = 0; i < msg.length; i++){
			alarmMsgsArray[i] = new McldAlarmMsg();
			int msg_id = msg[i].msg_id;
			String sn = msg[i].sn;
			String code = msg[i].code;
			String type = msg[i].type;
			String date = ""+msg[i].date;
			String user = msg[i].user;
			HashMap fields = msg[i].fields;
			alarmMsgsArray[i].setMsg_id(msg_id);
			alarmMsgsArray[i].setSn(sn);
			alarmMsgsArray[i].setCode(code);
			alarmMsgsArray[i].setDate(date);
			alarmMsgsArray[i].setType(type);
			alarmMsgsArray[i].setUser(user);
			alarmMsgsArray[i].setHashMap(fields);			
		}
		return alarmMsgsArray;
    }

	Handler mAgentPickHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isPause) return;
			mcld_ret_msg_watch ret_msg_watch = (mcld_ret_msg_watch)msg.obj;
			// A null result means success. The next watch is requested before the batch is
			// processed, so an exception while broadcasting or notifying does not stop the
			// polling.
			if(ret_msg_watch.result == null){
				if(isPause && mApp.checkNetworkStatus()){
					mcld_ctx_msg_watch ctx_msg_watch = new mcld_ctx_msg_watch();
					ctx_msg_watch.handler = mAgentPickHandler;
					mApp.mAgent.msg_watch(ctx_msg_watch);
				 }
				try
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("bundle",(Serializable)Arrays.asList(parseObjectArray(ret_msg_watch.msgs)));
					intent.putExtras(bundle);
					intent.setAction(mApp.mBroadcastAction);
					sendBroadcast(intent);
					MLog.e("Broadcast is sending!");
					mAlreadyAlter = false;
					showNotification(bundle);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		   else{
				MLog.e("fail",ret_msg_watch.result);
				// Only these three error codes start recovery; after any other error no further
				// watch is requested.
				if(ret_msg_watch.result.equals("err.network") || ret_msg_watch.result.equals("err.mmq.qid.invalid") || ret_msg_watch.result.equals("err.timeout")){
					MLog.e("ok",ret_msg_watch.result);
					// Daemon timer that runs first after 5 seconds and then every 5 seconds until
					// handleSiginTask cancels it. The task runs on the timer thread, so it only
					// posts a message, and the sign-in itself runs on the handler's thread.
					timerObj = new Timer(true);
					timerObj.schedule(new TimerTask(){
						@Override
						public void run() {
							MLog.e("pick timer run!");
							if(mApp.checkNetworkStatus()){
								Message msgUpdateUI = Message.obtain();
								handleSiginTask.sendMessage(msgUpdateUI);
							}
						}
					}
					, 5000, 5000);	
				}
			}
		};
	};
	
	Handler handleSiginTask = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isPause) return;
			MLog.e("pick signin again!");
			// Cancelling the timer stops further ticks from starting more sign-ins while this one
			// is pending; later retries come from handleSigninAck instead.
			if (timerObj != null){
	    		timerObj.cancel();
	    		timerObj = null;
	    	}
			mcld_ctx_sign_in ctx_sign_in = new mcld_ctx_sign_in();
			// Credentials are the values stored in shared preferences under user, pass and
			// encrypted; the cast requires encrypted to be stored as an Integer.
			ctx_sign_in.user = (String)SharedPrefsUtils.getParam(mApp,"user");
			ctx_sign_in.passwd = (String)SharedPrefsUtils.getParam(mApp,"pass");
			ctx_sign_in.is_encrypted = (Integer)SharedPrefsUtils.getParam(mApp,"encrypted");
			ctx_sign_in.handler = handleSigninAck;
			mApp.mAgent.sign_in(ctx_sign_in);		
		}
	};
	
	Handler handleSigninAck = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isPause) return;
			mcld_ret_sign_in ret_sign_in = (mcld_ret_sign_in) msg.obj;
			// A null reply or a non-null result means sign-in failed. It is retried after 5 seconds,
			// through handleSiginTask, with the same stored credentials.
			if (ret_sign_in == null|| ret_sign_in.result != null) {
				handleSiginTask.sendEmptyMessageDelayed(0, 5000);
			}else{
				// After a good sign-in the message queue is created anew. Its reply, whatever its
				// content, starts a fresh watch on mAgentPickHandler.
				if(mApp.checkNetworkStatus()){
					mcld_ctx_mmq_create ctx_mmq_create = new mcld_ctx_mmq_create();
					ctx_mmq_create.handler = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							mcld_ctx_msg_watch ctx_msg_watch = new mcld_ctx_msg_watch();
							ctx_msg_watch.handler = mAgentPickHandler;
							mApp.mAgent.msg_watch(ctx_msg_watch);
						}
					};
					mApp.mAgent.mmq_create(ctx_mmq_create);
					MLog.e("mmq restart");
				}
			}				
		}		
	};

	/**
	 * Counts a message only if its id is nonzero, is not yet a key in the app's messageMap, and
	 * its type is alert in any case. Each counted message updates the counter and the notification
	 * texts. motion_alert and io_alert choose the info string, while other codes keep the previous
	 * one. Only the first counted message of the batch calls showNotifycation, because
	 * mAlreadyAlter is then set.
	 */
	private void showNotification(Bundle b)
	{
		int icon = MResource.getDrawableIdByName(this, "icon");
		mNotification.icon = icon;
		long when = java.lang.System.currentTimeMillis();
		// 在通知栏上点击此通知后自动清除此通知
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.icon = icon;
		mNotification.when = when;
		mNotificationManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		mDeviceCounts = 0;
		List<McldAlarmMsg> msgg = (List<McldAlarmMsg>) b.getSerializable("bundle");
		McldAlarmMsg msg[] = msgg.toArray(new McldAlarmMsg[msgg.size()]);
		if (msg != null)
		{
			for (int i = 0; i < msg.length; i++)
			{
				String msgCode = msg[i].getCode();
				String msgType = msg[i].getType();
				String msgSn = msg[i].getSn();
				MLog.e("Sn:"+msgSn);
				int msgId = msg[i].getMsg_id();
				// The looked-up device is used only for the log line; a null result does not skip
				// the message.
				mcld_dev currentDev = getIpcCbById(msgSn);
				if(currentDev == null)
					MLog.e("dev null");
				if (msgId != 0 && !mApp.messageMap.containsKey(msgId)
				  && msgType.equalsIgnoreCase("alert"))
				{
					mDeviceCounts++;
					mNotificationSn = msgSn;
					if (msgCode.equalsIgnoreCase("motion_alert"))
					{
						mNotificationInfo = this.getResources().getString(MResource.getStringIdByName(mApp , "mcs_motion"));
					}
					if (msgCode.equalsIgnoreCase("io_alert"))
					{
						mNotificationInfo = this.getResources().getString(MResource.getStringIdByName(mApp , "mcs_io"));
					}
					mNotificationTickerText = mNotificationSn + ":" + mNotificationInfo+(mOdd?" ":""); // mOdd为了防止出现连接的闪铃文字完全相同时不会提醒的问题
					mNotificationEventTitle = this.getResources().getString(MResource.getStringIdByName(mApp , "mcs_app_name"));
					mNotificationEventText = this.getString(MResource.getStringIdByName(mApp , "mcs_alarmed_devices"))
						+ ": " + mDeviceCounts + "(" + mNotificationSn + ":" + mNotificationInfo + ")";
					mOdd = !mOdd;

					if (!mAlreadyAlter){
						MLog.e("notifycation start");
						showNotifycation(mApp,
								(boolean)(Boolean)mApp.GetParam("notifycation_sound"),
								(boolean)(Boolean)mApp.GetParam("notifycation_vibrate"));
						mAlreadyAlter = true;
					}
				}
			}
		}
	}
	/**
	 * Posts the shared Notification under id 4, so each call replaces the previous alert. Sound
	 * and vibration are rewritten only on the first call or when at least mTickInterval has
	 * passed. Example: for calls at 10 000 ms and 10 400 ms, the second leaves them as the first
	 * set them. A clock that has moved backwards also skips the rewrite.
	 */
	private void showNotifycation(Context context, boolean sound, boolean vibrate)
	{
		long tickCurrent = java.lang.System.currentTimeMillis();
		if (mTickSound == 0 || (tickCurrent > mTickSound && tickCurrent - mTickSound >= mTickInterval))
		{
			// The sound is a raw resource named msg plus the ringtone setting; for example, a
			// ringtone value of 2 selects msg2.
			mNotification.sound = sound ? Uri.parse("android.resource://"
				+ context.getPackageName() + "/" + MResource.getRawIdByName(context, "msg" + mApp.GetParam("ringtone") )) : null;
			mNotification.defaults = vibrate ? Notification.DEFAULT_VIBRATE : 100;
			mTickSound = tickCurrent;
		}
		mNotification.when = tickCurrent;
		mNotification.tickerText = mNotificationTickerText;
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setClass(context, McldActivityDevList.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so a tap
		// opens the device list with the serial of the latest alert.
		i.putExtra("type", "alert").putExtra("sn", mNotificationSn);
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mNotification.setLatestEventInfo(context, mNotificationEventTitle, mNotificationEventText, pi);
		MLog.e("notification start");
		mNotificationManager.notify(4, mNotification);
	}	
	
	/**
	 * Linear, case-insensitive search of the app's device list by serial; returns null for an
	 * empty list or when nothing matches.
	 */
	private mcld_dev getIpcCbById(String id)
	{
		if(!mApp.mdevslist.isEmpty()){
			Iterator<mcld_dev> iterator = mApp.mdevslist.iterator();
			while (iterator.hasNext())
			{
				mcld_dev cb = iterator.next();
				if(cb.sn.equalsIgnoreCase(id))
					return cb;
			}
		}	
		return null;
	}
}
