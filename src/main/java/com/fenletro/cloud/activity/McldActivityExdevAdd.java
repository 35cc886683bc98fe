/*
 * Waits up to 90 seconds for an accessory to pair with a device while showing a countdown bar and
 * an animated hint. It ends by opening the naming screen, showing a success panel, or showing one
 * of two failure panels. A one-second Timer drives the countdown through mHandlerUpdateProgress,
 * so views are only touched on the main thread. A separate Handler polls the device's accessory
 * list through either a local agent or the app's shared agent, and the replies land in
 * mAgentExdevGetHandler. EventBus events tagged ExdevAddCancle and ExdevAddResult can also end the
 * wait, and the shared flags isCancle and isTimeout stop further polling once a timeout or cancel
 * has been handled.
 */
package com.fenletro.cloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdevs_get;
import com.fenletro.cloud.custom.view.WifiCfgSeekBar;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

	public class McldActivityExdevAdd extends McldActivity {

	public static final String action = "EXDEV_ADD";
	private int model;
	private String id;
	
	/**
	 * Values of the "type" extra checked in init(): 6 sets the magnetic tip text and the door
	 * animation, 5 loads only the push animation, and any other value loads neither.
	 */
	private static int DoorType = 6;
	private static int Emergency_PushType = 5;

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
				MLog.e("exdev", "onrecieve");
		}
	};

	/**
	 * Seconds left in the countdown, starting at 90. It is decremented on the Timer thread and
	 * read by the UI handler and by both EventBus subscribers, which ignore events once it is no
	 * longer above zero.
	 */
	private int progress;
	private int type;
	private WebView webview;
	private RelativeLayout retry_layout1;
	private Context mContext;
	private RelativeLayout retry_layout2;
	private RelativeLayout ok_layout;
	private LinearLayout add_success_layout;
	private Timer timer;
	private WifiCfgSeekBar mRoundProgressBar;
	private LinearLayout time_layout;
	private TextView textViewtip;
	private TextView movetext;
	private LinearLayout tip_layout;
	private double screenwidth;
	/**
	 * Pixels of bar width per countdown second, used to slide movetext along the bar.
	 */
	private double mDensity;
	private mcld_ctx_exdev_add ctx_exdev_add;
	private mcld_ctx_exdevs_get ctx_exdevs_get;
	private Boolean hastimeout = true;
	private Button btn_cancle;
	private LinearLayout fail_layout1;
	private LinearLayout fail_layout2;
	private String mSerialNumber;
	private Handler handler;

	/**
	 * Message 0 redraws the bar with the current progress. Message 1 stops the timer and, unless a
	 * timeout was already handled, stops polling and shows fail_layout2.
	 */
	Handler mHandlerUpdateProgress = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mRoundProgressBar.setProgress(progress);
				break;
			case 1:
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}
				MLog.e("timeout");
				// The timer thread may queue another message 1 before the cancel above takes
				// effect, so isTimeout keeps the failure panel from being handled twice.
				if (!isTimeout) {
					isTimeout = true;
					isCancle = true;
					handler.removeCallbacks(retryExdevGet);
					tip_layout.setVisibility(View.GONE);
					webview.setVisibility(View.GONE);
					time_layout.setVisibility(View.GONE);
					fail_layout2.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Once true, a status-2 reply no longer schedules another poll, and the cancel event and a
	 * failed result no longer change panels.
	 */
	private Boolean isCancle = false;
	private Boolean isTimeout = false;
	private String exdevid;
	/**
	 * Selects mAgent_Local over mApp.mAgent for every query and count lookup; mAgent_Local is only
	 * assigned when this is true.
	 */
	private Boolean isLocalDevOperation;
	mcld_agent mAgent_Local;
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 110 dp at density 3.0 gives
	 * 330.5, which becomes 330.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(MResource.getLayoutIdByName(this, "activity_add"));
		mContext = this;
		setActivityTitle(getString(MResource.getStringIdByName(mContext,
				"mcs_add_accessory")));
		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		exdevid = getIntent().getStringExtra("exdevid");
		
		// Looked up once here; exdevGet and the reply handler then use it on every poll.
		if(isLocalDevOperation){
			mAgent_Local=mApp.getLocalAgent(mSerialNumber);
		}
		
		MLog.e("exdev", "exdevid is : "+exdevid);
		this.model = getIntent().getIntExtra("model", 0);
		this.id = getIntent().getStringExtra("id");
		
		View mButtonBack=this.findViewById(MResource.getViewIdByName(this, "button_back"));
		mButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting isCancle also stops a reply that is already in flight from scheduling
				// another poll.
				isCancle=true;
				handler.removeCallbacks(retryExdevGet);
				finish();
			}
		});

		// init() runs before handler exists. Every use of handler comes later than this point: the
		// back button, the timeout message 90 seconds on, and replies to the first poll, which
		// runs one second after creation.
		init();
		handler = new Handler();
		handler.postDelayed(retryExdevGet, 1000);
	
	}

	/**
	 * An error result or an empty list ends with fail_layout2. With exactly one accessory, status
	 * 1 moves on to McldActivityExdevNick with the serial number, local flag and exdevid, and
	 * status 2 polls again three seconds later. With more than one accessory, or any other status,
	 * nothing is shown and no poll is scheduled.
	 */
	Handler mAgentExdevGetHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			mcld_ret_exdevs_get ret_exdevs_get = (mcld_ret_exdevs_get) msg.obj;

			if (ret_exdevs_get.result != null) {
				tip_layout.setVisibility(View.GONE);
				webview.setVisibility(View.GONE);
				time_layout.setVisibility(View.GONE);
				fail_layout2.setVisibility(View.VISIBLE);
				isTimeout = true;
				isCancle = true;
				MLog.e("exdev", "ret_exdevs_get.result" + ret_exdevs_get.result);
			} else {
				
				mApp.mexdevslist.clear();
				int counts=0;
				if(isLocalDevOperation){
					counts = mAgent_Local.mExDevs.get_exdev_counts();	
				}else{
					counts = mApp.mAgent.mExDevs.get_exdev_counts();
				}
				MLog.e("exdev", "counts is" + counts);
				if (counts == 0) {
					tip_layout.setVisibility(View.GONE);
					webview.setVisibility(View.GONE);
					time_layout.setVisibility(View.GONE);
					fail_layout2.setVisibility(View.VISIBLE);
					isTimeout = true;
					isCancle = true;
				} else {
					if (mApp != null) {
						if (counts == 1) {
							
							// status 1: added, go on to naming; status 2: still pending, poll again
							if(isLocalDevOperation){
								if (mAgent_Local.mExDevs.get_dev_by_index(0).status == 1) {
									Intent intent = new Intent( McldActivityExdevAdd.this,
											McldActivityExdevNick.class);
									intent.putExtra("SerialNumber",
											mSerialNumber);
									intent.putExtra("isLocalDevOperation",isLocalDevOperation);
										intent.putExtra("exdevid", exdevid);
										startActivity(intent);

										if (timer != null) {
											timer.cancel();
											timer.purge();
											timer = null;
										}
										finish();
									} else if (mAgent_Local.mExDevs.get_dev_by_index(0).status == 2) {
										// Repeats every 3 s while the device reports status 2,
										// until a cancel, a timeout or onDestroy sets isCancle.
										if (!isCancle) {
											handler.postDelayed(retryExdevGet,
													3 * 1000);
										}
									}
							}else{
								if (mApp.mAgent.mExDevs.get_dev_by_index(0).status == 1) {
									Intent intent = new Intent( McldActivityExdevAdd.this,
											McldActivityExdevNick.class);
									intent.putExtra("SerialNumber",
											mSerialNumber);
									intent.putExtra("isLocalDevOperation",isLocalDevOperation);
										intent.putExtra("exdevid", exdevid);
										startActivity(intent);

										if (timer != null) {
											timer.cancel();
											timer.purge();
											timer = null;
										}
										finish();
									} else if (mApp.mAgent.mExDevs.get_dev_by_index(0).status == 2) {
										if (!isCancle) {
											handler.postDelayed(retryExdevGet,
													3 * 1000);
										}
									}
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Ignored unless the countdown is still above zero. It stops the countdown and, if neither a
	 * timeout nor a cancel has been handled yet, shows fail_layout1; it leaves any pending poll
	 * scheduled.
	 */
	@Subscriber(tag = "ExdevAddCancle")
	private void ExdevAddCancle(SubEvent event) {

		if (progress > 0) {

			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
			if (!isTimeout && !isCancle) {
				tip_layout.setVisibility(View.GONE);
				webview.setVisibility(View.GONE);
				time_layout.setVisibility(View.GONE);
				fail_layout1.setVisibility(View.VISIBLE);
				isCancle = true;
			}
		}
	}

	/**
	 * Needs a non-null payload and a live countdown. A non-null result code is a failure:
	 * fail_layout2 and the mapped error text are shown unless the add was already cancelled. A
	 * null result code shows the success panel without checking isCancle.
	 */
	@Subscriber(tag = "ExdevAddResult")
	private void ExdevAddReturn(SubEvent event) {

		if (event.getObject() != null && progress > 0) {
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
			mcld_ret_exdev_add ret = (mcld_ret_exdev_add) event.getObject();

			if (ret.result != null) {
				if (!isCancle) {
					tip_layout.setVisibility(View.GONE);
					webview.setVisibility(View.GONE);
					time_layout.setVisibility(View.GONE);
					fail_layout2.setVisibility(View.VISIBLE);
					showToast(ErrorCode.getErrorInfo(mContext, ret.result));
				}
			} else {
				tip_layout.setVisibility(View.GONE);
				webview.setVisibility(View.GONE);
				time_layout.setVisibility(View.GONE);
				add_success_layout.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Unregisters from EventBus first so no subscriber touches views afterwards. It then stops the
	 * timer, sets isCancle, drops a pending retryExdevGet and clears queued list replies.
	 */
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		isCancle = true;
		if (handler != null) {
			handler.removeCallbacks(retryExdevGet);
		}
		mAgentExdevGetHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	Runnable retryExdevGet = new Runnable() {
		
		@Override
		public void run() {
				exdevGet();
		}
	};
	
	

	/**
	 * Builds a fresh request on each call, for up to 10 accessories from index 0, filtered by
	 * exdevid with flag 3. The reply is routed to mAgentExdevGetHandler, and the request and its
	 * id are handed to the base activity after sending.
	 */
	private void exdevGet() {

		ctx_exdevs_get = new mcld_ctx_exdevs_get();
		ctx_exdevs_get.sn = mSerialNumber;
		ctx_exdevs_get.handler = mAgentExdevGetHandler;
		ctx_exdevs_get.flag = 3;
		ctx_exdevs_get.id = exdevid;
		ctx_exdevs_get.counts = 10;
		ctx_exdevs_get.start = 0;
		if(isLocalDevOperation){
			mAgent_Local.exdevs_get(ctx_exdevs_get);
		}else{
			mApp.mAgent.exdevs_get(ctx_exdevs_get);
		}
		setCurrentRequest(ctx_exdevs_get);
		setRequestId(ctx_exdevs_get.getId());
	}

	private void init() {

		this.type = this.getIntent().getIntExtra("type", -1);

		// Reset before the timer and polling start, so the first status-2 reply can schedule a
		// repeat.
		isCancle = false;
		EventBus.getDefault().register(this);
		screenwidth = getResources().getDisplayMetrics().widthPixels;
		// Screen width minus 110 dp, split into 90 steps. On a 1080-pixel screen at density 3.0,
		// (1080 − 330) / 90 ≈ 8.33, so 45 s left puts movetext about 375 pixels from the left.
		mDensity = (screenwidth - dip2px(this, 110f)) / 90.0;

		webview = (WebView) this
				.findViewById(MResource.getViewIdByName(this, "gif"));

		textViewtip = (TextView) this.findViewById(MResource.getViewIdByName(
				this, "text_tip"));
		movetext = (TextView) this.findViewById(MResource.getViewIdByName(this,
				"movetext"));
		time_layout = (LinearLayout) this.findViewById(MResource
				.getViewIdByName(this, "time_layout"));
		tip_layout = (LinearLayout) this.findViewById(MResource
				.getViewIdByName(this, "tip_layout"));
		fail_layout1 = (LinearLayout) this.findViewById(MResource
				.getViewIdByName(this, "add_fail_layout1"));
		fail_layout2 = (LinearLayout) this.findViewById(MResource
				.getViewIdByName(this, "add_fail_layout2"));
		retry_layout1 = (RelativeLayout) this.findViewById(MResource
				.getViewIdByName(this, "retry_layout1"));
		retry_layout2 = (RelativeLayout) this.findViewById(MResource
				.getViewIdByName(this, "retry_layout2"));
		ok_layout = (RelativeLayout) this.findViewById(MResource
				.getViewIdByName(this, "ok_layout"));
		add_success_layout = (LinearLayout) this.findViewById(MResource
				.getViewIdByName(this, "add_success_layout"));
		mRoundProgressBar = (WifiCfgSeekBar) this.findViewById(MResource
				.getViewIdByName(this, "horizontalProgressBar"));
		btn_cancle = (Button) this.findViewById(MResource.getViewIdByName(this,
				"button_cancle"));
		// Stops the countdown and returns to McldActivityExdev for the same device and agent
		// choice.
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isCancle = true;
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}
				finish();
				Intent intent = createIntent(McldActivityExdev.class);
				intent.putExtra("SerialNumber", mSerialNumber);
				intent.putExtra("isLocalDevOperation",isLocalDevOperation);
				startActivity(intent);
			}
		});

		if (type == DoorType) {
			textViewtip.setText(this.getString(MResource.getStringIdByName(
					mContext, "mcs_add_magnetic")));
			webview.loadDataWithBaseURL(
											null,
											"<center><img src='file:///android_asset/addchange_door.gif' width=\"320\" height=\"160\"></center>",
											"text/html", "utf-8", null);
		} else if (type == Emergency_PushType) {
			webview.loadDataWithBaseURL(
											null,
											"<center><img src='file:///android_asset/addchange_push.gif' width=\"320\" height=\"160\"></center>",
											"text/html", "utf-8", null);
		}

		// The success panel's confirm opens the attachment list for the same device.
		ok_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

				Intent intent = createIntent(McldActivityAttachmentList.class);
				intent.putExtra("SerialNumber", mSerialNumber);			
				intent.putExtra("isLocalDevOperation", isLocalDevOperation);
				startActivity(intent);
			}
		});

		// Both retry buttons only close this screen.
		retry_layout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		retry_layout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Starts the label at the 90-second position, matching the bar's initial progress set
		// below.
		params.leftMargin = (int) (mDensity * 90);
		movetext.setLayoutParams(params);
		movetext.setText("90s");

		mRoundProgressBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int arg1,
							boolean arg2) {

						movetext.setVisibility(View.VISIBLE);
						// This local copy comes from the bar itself and is separate from the
						// countdown field.
						int progress = seekBar.getProgress();
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.leftMargin = (int) (progress * mDensity);
						movetext.setLayoutParams(params);
						movetext.setText(progress + "s");
					}
				});

		progress = 90;
		mRoundProgressBar.setProgress(progress);

		// count down one second per tick; below zero the add has timed out
		timer = new Timer();
		// The first tick runs at once, taking progress from 90 to 89. Ticks 89 down to 0 redraw
		// the bar, and the tick that reaches −1, about 90 s in, sends the timeout message.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				progress--;
				if (progress >= 0)
					mHandlerUpdateProgress.sendEmptyMessage(0);
				else {
					mHandlerUpdateProgress.sendEmptyMessage(1);
				}
			}
		}, 0, 1 * 1000);
	}

}
