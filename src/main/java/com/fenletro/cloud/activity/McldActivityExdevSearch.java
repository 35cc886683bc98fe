/*
 * Lets the user search for accessories of one type on a device given by serial number, list them
 * in a grid and add one. A tap on the search area sends a discovery request to the local agent or
 * to the app's agent. Once that request is accepted, the list is polled every 5 seconds, and
 * discovery is stopped after 100 seconds or by a second tap. Each poll refills the app-wide
 * mexdevslist with the entries whose type matches the intent's type, and the grid adapter gets a
 * copy of that list. Pressing Add sends an add request, then polls that accessory every 500 ms
 * under a countdown of about 90 seconds until it reports success, failure or timeout.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_discover;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_discover;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdevs_get;
import com.fenletro.cloud.custom.view.gifView.GifView;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 搜索配件设备
 */
public class McldActivityExdevSearch extends McldActivity {

	private GifView gifView;
	private Handler handler;
	private Context mContext;
	ImageView device_icon;
	View tag_text_layout;
	private TextView text_tip_start;
	private TextView text_tip_end;
	public McldApp mApp = null;
	private ImageButton btnsearch;
	private RelativeLayout search;
	private TextView textView;
	private GridView mGridView;
	private GroupAdapter groupAdapter;
	private GifView progress;
	/**
	 * True while a search runs; set as soon as the start request is sent, and cleared by recover,
	 * by a second tap or by onkeydown.
	 */
	private Boolean stop = false;
	/**
	 * Lets onkeydown flip stop only once per search; each new search resets it to false.
	 */
	private Boolean onkeydown = false;
	/**
	 * Gates polling: exdevGetRunnable and GroupAdapter.refresh do nothing while it is false, so
	 * clearing it ends the 5-second loop at its next run.
	 */
	private Boolean isget = true;
	private List<mcld_exdev> exdevs;
	/**
	 * Half the screen width in pixels, used as the grid cell width.
	 */
	private int mColumnWidth;
	private String mSerialNumber;
	private static int DoorType = 6;// 门磁
	private static int Emergency_PushType = 5;// 紧急推送
	private mcld_ctx_exdev_discover ctx_exdev_discover;
	private mcld_ctx_exdevs_get ctx_exdevs_get;
	private mcld_ctx_exdev_add ctx_exdev_add;
	private int type;
	private WebView webview;
	/**
	 * Set only when isLocalDevOperation is true; every request then goes to it instead of
	 * mApp.mAgent.
	 */
	mcld_agent mAgent_Local;
	private Boolean isLocalDevOperation;
	/**
	 * Id of the accessory whose Add button was pressed; the status poll sends it and the nickname
	 * screen receives it.
	 */
	private String exdevid;

	/**
	 * Receives the list-poll reply. On error it returns the search UI to idle and ends polling. On
	 * success it rebuilds the shared list from the agent's accessory table and schedules the next
	 * poll.
	 */
	Handler mAgentExdevGetHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_exdevs_get ret_exdevs_get = (mcld_ret_exdevs_get) msg.obj;
			if (ret_exdevs_get.result != null) {
				/* 请求错误 */
				btnsearch.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				textView.setText(getString(MResource.getStringIdByName(
						mContext, "mcs_search")));
				handler.removeCallbacks(stopDiscoverRunnable);
				showToast(ErrorCode.getErrorInfo(mContext, ret_exdevs_get.result));
				// Only local state and the pending stop timer are reset on this path, so the next
				// tap starts a fresh search.
				isget = false;
				stop = false;
			} else {
				/* 请求成功 */
				mApp.mexdevslist.clear();
				// The entries are read from the agent's mExDevs table, not from the message.
				int counts;
				if (isLocalDevOperation) {
					counts = mAgent_Local.mExDevs.get_exdev_counts();
				} else {
					counts = mApp.mAgent.mExDevs.get_exdev_counts();
				}
				// Keeps only entries of the requested type; with type 6 and table types 6, 5, 6,
				// the first and third entries are added.
				for (int i = 0; i < counts; i++) {
					MLog.e("exdev", "type is " + type);
					if (isLocalDevOperation) {
						if (mAgent_Local.mExDevs.get_dev_by_index(i).type == type) {
							mApp.mexdevslist.add(mAgent_Local.mExDevs
									.get_dev_by_index(i));
						}
					} else {
						if (mApp.mAgent.mExDevs.get_dev_by_index(i).type == type) {
							mApp.mexdevslist.add(mApp.mAgent.mExDevs
									.get_dev_by_index(i));
						}
					}

				}
				MLog.e("exdev", "counts is" + counts);
				// The adapter and grid are bound on the first successful poll, so before any
				// search groupAdapter is null.
				if (groupAdapter == null) {
					groupAdapter = new GroupAdapter(McldActivityExdevSearch.this,
							mApp.mexdevslist);
					mGridView = (GridView) findViewById(MResource
							.getViewIdByName(McldActivityExdevSearch.this,
									"search_exdevlist"));
					mGridView.setAdapter(groupAdapter);
					MLog.e("exdev", "groupAdapter.isEmpty():" + groupAdapter.isEmpty());
				}
				// refresh applies only while isget is true, so a reply that arrives after a stop
				// leaves the grid as it was.
				groupAdapter.refresh(mApp.mexdevslist);
				// Reschedules the poll, which keeps the 5-second loop going until isget is cleared
				// or the runnable is removed.
				handler.postDelayed(exdevGetRunnable, 5000);
			}
		}
	};

	/**
	 * isget is checked when the runnable runs, not when it is posted, so a post made before a stop
	 * just does nothing.
	 */
	Runnable exdevGetRunnable = new Runnable() {
		public void run() {
			if (isget) {
				exdevGet();
			}
		}
	};

	// 停止扫描回应
	Handler mAgentStopDiscoverHandler = new Handler() {
		// Handles the stop reply by emptying the shared list and the grid, then returning the UI
		// to idle.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_exdev_discover ret = (mcld_ret_exdev_discover) msg.obj;
			/* 清除之前得到的数据 */
			mApp.mexdevslist.clear();
			if (groupAdapter != null) {
				groupAdapter.refresh(mApp.mexdevslist);
			}
			// stop must be read before recover() clears it. It is still true only when
			// stopDiscoverRunnable fired after 100 seconds, because a manual stop sets it false
			// before sending, so only the timed-out case shows the timeout toast.
			Boolean timedOut = stop;
			recover();

			MLog.e("exdev", "ret.result is" + ret.result);

			if (ret.result != null) {
				/* 请求错误 */
				showToast(ErrorCode.getErrorInfo(mContext, ret.result));
			} else {
				/* 请求成功 */
				if(timedOut){
					showToast(MResource.getStringValueByName(mContext, "mcs_search_timeout"));
				}
				MLog.e("exdev", "discover");
			}
		}
	};

	/**
	 * Posted 100000 ms after discovery is accepted; a second tap or recover removes it first.
	 */
	Runnable stopDiscoverRunnable = new Runnable() {
		public void run() {
			stopDiscover();
		}
	};

	// 开启扫描回应
	Handler mAgentExdevDiscoverHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_exdev_discover ret = (mcld_ret_exdev_discover) msg.obj;
			// Dismisses the loading dialog that the tap opened.
			dismissProgressDialog();
			MLog.e("exdev", "ret.result is" + ret.result);

			if (ret.result != null) {
				/* 请求错误 */
				recover();
				showToast(ErrorCode.getErrorInfo(mContext, ret.result));
			} else {
				/* 请求成功 */
				btnsearch.setVisibility(View.GONE);
				textView.setText(getString(MResource.getStringIdByName(mContext,
						"mcs_stop_search")));
				progress.setVisibility(View.VISIBLE);
				// Stops discovery after 100000 ms, the same number as the request's timeout, and
				// takes the first list poll after 5 seconds.
				handler.postDelayed(stopDiscoverRunnable, 100000);
				handler.postDelayed(exdevGetRunnable, 5000);
				MLog.e("exdev", "stop");
			}
		}
	};

	/**
	 * dp 转换为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds a positive result to the nearest pixel; for example,
		// 1 dp at density 2.75 gives 3.25, which becomes 3.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 保持屏幕长亮 */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(MResource.getLayoutIdByName(this,
				"activity_search_exdev"));
		// mContext and mApp must be set before init(), which uses both.
		mContext = this;
		mApp = (McldApp) mContext.getApplicationContext();
		setActivityTitle(getString(MResource.getStringIdByName(mContext,
				"mcs_add_accessory")));
		setActivityBackEvent();
		init();
	}

	private Boolean runserver = false;

	/**
	 * ExdevAddmmq 事件回调，跳转到添加配件页面
	 */
	@Subscriber(tag = "ExdevAddmmq")
	private void ExdevAddmmqReturn(SubEvent event) {
		// Runs for events tagged ExdevAddmmq while the activity is registered, from init until
		// onDestroy, and passes the serial number on to the add screen.
		dismissProgressDialog();
		Intent intent = createIntent(McldActivityExdevAdd.class);
		intent.putExtra("SerialNumber", mSerialNumber);
		startActivity(intent);
	}

	@Subscriber(tag = "ExdevAddCancle")
	private void ExdevAddCancle(SubEvent event) {
		// Empties the grid through refresh0, which ignores isget, then replaces any pending poll
		// with one run at once; that run only queries if isget is true.
		MLog.e("devlog", "addcancle");
		mApp.mexdevslist.clear();
		if (groupAdapter != null) {
			groupAdapter.refresh0(mApp.mexdevslist);
		}
		handler.removeCallbacks(exdevGetRunnable);
		handler.post(exdevGetRunnable);
	}

	private void init() {
		// An intent without "type" gives -1, which matches neither known type, so the icon,
		// animation and list filter match nothing.
		type = getIntent().getIntExtra("type", -1);
		// Paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
		webview = (WebView) findViewById(MResource.getViewIdByName(this, "gif"));
		btnsearch = (ImageButton) findViewById(MResource.getViewIdByName(this,
				"button_search"));
		textView = (TextView) findViewById(MResource.getViewIdByName(this,
				"text_search"));
		text_tip_start = (TextView) findViewById(MResource.getViewIdByName(this,
				"text_tip_start"));
		text_tip_end = (TextView) findViewById(MResource.getViewIdByName(this,
				"text_tip_end"));
		progress = (GifView) findViewById(MResource.getViewIdByName(this,
				"progressBar"));
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		mColumnWidth = wm.getDefaultDisplay().getWidth()/2;
		MLog.e("exdev", "mColumnWidth is: "+mColumnWidth);
		device_icon = (ImageView) findViewById(MResource.getViewIdByName(this,
				"device_icon"));
		tag_text_layout = findViewById(MResource.getViewIdByName(this,
				"tag_text_layout"));
		// The animation and tips stay hidden until a search starts, and the static icon shows
		// instead.
		webview.setVisibility(View.GONE);
		tag_text_layout.setVisibility(View.GONE);
		/* 判断是门磁还是紧急推送 */
		if (type == DoorType) {
			// Only door type 6 and push type 5 choose an icon and animation, and only the door
			// type also sets the tip texts; any other type keeps the layout defaults.
			device_icon.setImageResource(MResource.getDrawableIdByName(activity,
					"door_sub"));
			text_tip_start.setText(getString(MResource.getStringIdByName(
					mContext, "mcs_search_magnetic_start")));
			text_tip_end.setText(getString(MResource.getStringIdByName(mContext,
					"mcs_search_magnetic_end")));
			webview.loadDataWithBaseURL(null, "<center><img src='file:///android_asset/searchchange_door.gif' width=\"320\" height=\"160\"></center>", "text/html", "utf-8", null);
		} else if (type == Emergency_PushType) {
			device_icon.setImageResource(MResource.getDrawableIdByName(activity,
					"sos"));
			webview.loadDataWithBaseURL(null, "<center><img src='file:///android_asset/searchchange_push.gif' width=\"320\" height=\"160\"></center>", "text/html", "utf-8", null);
		}
		search = (RelativeLayout) findViewById(MResource.getViewIdByName(this,
				"search_layout"));
		// The tap toggles the search: when stop is false it starts one, otherwise it stops the
		// running search and clears the grid.
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!stop) {
					device_icon.setVisibility(View.GONE);
					webview.setVisibility(View.VISIBLE);
					tag_text_layout.setVisibility(View.VISIBLE);
					onkeydown = false;
					isget = true;
					displayLoadingDialog(false,
							McldActivityExdevSearch.this);
					exdevDiscover();
					// The search is marked running at once, so a second tap takes the stop branch
					// even before the start reply arrives.
					stop = true;
				} else {
					device_icon.setVisibility(View.VISIBLE);
					webview.setVisibility(View.GONE);
					tag_text_layout.setVisibility(View.GONE);
					isget = false;
					if (groupAdapter != null) {
						mApp.mexdevslist.clear();
						groupAdapter.refresh0(mApp.mexdevslist);
					}
					btnsearch.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					textView.setText(getString(MResource.getStringIdByName(
							mContext, "mcs_search")));
					// stop is cleared before stopDiscover(), so the stop reply treats this as a
					// manual stop and shows no timeout toast.
					stop = false;
					stopDiscover();
					handler.removeCallbacks(stopDiscoverRunnable);
					handler.removeCallbacks(exdevGetRunnable);
				}
			}
		});
		/* 获取序列号和是否为局域网操作 */
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation",
				false);
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		// When the flag is false, mAgent_Local stays null and every request uses mApp.mAgent.
		if (isLocalDevOperation) {
			mAgent_Local = mApp.getLocalAgent(mSerialNumber);
		}
		// Created at the end of init; the code that posts to it runs from clicks, replies and
		// events.
		handler = new Handler();
	}

	/**
	 * Returns the search button to idle and cancels both scheduled runnables. Clearing isget means
	 * a poll reply still in flight only reposts a runnable that then does nothing.
	 */
	private void recover() {
		btnsearch.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		textView.setText(getString(MResource.getStringIdByName(mContext,
				"mcs_search")));
		handler.removeCallbacks(stopDiscoverRunnable);
		handler.removeCallbacks(exdevGetRunnable);
		isget = false;
		stop = false;
	}

	private void stopDiscover() {
		// isget is cleared before the request is sent, so no further list poll runs during the
		// stop.
		isget = false;
		ctx_exdev_discover = new mcld_ctx_exdev_discover();
		ctx_exdev_discover.sn = mSerialNumber;
		ctx_exdev_discover.handler = mAgentStopDiscoverHandler;
		/* 0为暂停扫描 */
		ctx_exdev_discover.flag = 0;
		ctx_exdev_discover.timeout = 100;
		if (isLocalDevOperation) {
			mAgent_Local.exdevs_discover(ctx_exdev_discover);
		} else {
			mApp.mAgent.exdevs_discover(ctx_exdev_discover);
		}
		// Passes the request and its id to the base activity.
		setCurrentRequest(ctx_exdev_discover);
		setRequestId(ctx_exdev_discover.getId());
	}

	private void exdevDiscover() {
		ctx_exdev_discover = new mcld_ctx_exdev_discover();
		ctx_exdev_discover.sn = mSerialNumber;
		ctx_exdev_discover.handler = mAgentExdevDiscoverHandler;
		/* 1为开始扫描 */
		ctx_exdev_discover.flag = 1;
		ctx_exdev_discover.timeout = 100000;
		if (isLocalDevOperation) {
			mAgent_Local.exdevs_discover(ctx_exdev_discover);
		} else {
			mApp.mAgent.exdevs_discover(ctx_exdev_discover);
		}
		setCurrentRequest(ctx_exdev_discover);
		setRequestId(ctx_exdev_discover.getId());
	}

	private void exdevGet() {
		ctx_exdevs_get = new mcld_ctx_exdevs_get();
		ctx_exdevs_get.sn = mSerialNumber;
		ctx_exdevs_get.handler = mAgentExdevGetHandler;
		// Flag 2 with start 0 and counts 10 asks for the list; the reply handler then reads the
		// agent's table.
		ctx_exdevs_get.flag = 2;
		ctx_exdevs_get.counts = 10;
		ctx_exdevs_get.start = 0;
		if (isLocalDevOperation) {
			mAgent_Local.exdevs_get(ctx_exdevs_get);
		} else {
			mApp.mAgent.exdevs_get(ctx_exdevs_get);
		}
		setCurrentRequest(ctx_exdevs_get);
		setRequestId(ctx_exdevs_get.getId());
	}

	@Override
	public void onResume() {
		// On return from another screen, it empties the grid and re-enables isget so a pending
		// poll can update the grid again; it posts no new poll itself.
		MLog.e("devlog", "resume");
		super.onResume();
		if (groupAdapter != null) {
			mApp.mexdevslist.clear();
			isget = true;
			groupAdapter.refresh(mApp.mexdevslist);
		}
	}

	/**
	 * Handles the add reply: an error resets everything and shows a toast, while success starts
	 * the status watch.
	 */
	Handler mAgentExdevAddHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_exdev_add ret = (mcld_ret_exdev_add) msg.obj;
			MLog.e("devlog", "result is "+ret.result);
			if (ret.result != null) {
				/* 请求错误 */
				dismissProgressDialog();
				recover();
				showToast(ErrorCode.getErrorInfo(mContext, ret.result));
			} else {
				/* 请求成功 */
				MLog.e("exdev", "add ");
				startAddExdev();
			}
		}
	};

	/**
	 * Created with the activity; stopTimer and a timeout set it to null, and startAddExdev then
	 * builds a new one.
	 */
	private Timer timer = new Timer();
	/**
	 * Countdown in seconds for the add status watch.
	 */
	int progress_int = 90;

	/**
	 * The task ticks every second after a 1-second delay. Starting from 90, progress_int first
	 * drops below 0 on the 91st tick, about 91 seconds in. The timeout goes through addedGetCancle
	 * because the TimerTask runs on the timer's own thread.
	 */
	private void startAddExdev() {
		/* 超时后定时器已被取消，需要重新创建并重置计数 */
		if (timer == null) {
			timer = new Timer();
		}
		progress_int = 90;
		timer.schedule(new TimerTask() {
			public void run() {
				progress_int--;
				if (progress_int < 0) {
					addedGetCancle.sendMessage(addedGetCancle.obtainMessage());
				}

			}

		}, 1000, 1000);
		displayProgressDialog();
		// Both flags are reset so that add_get and the status replies may continue.
		isAddedGet = true;
		isCancle = false;
		exdevAddedGet();
	}

	/**
	 * Gates add_get; cleared on timeout, error or an empty result.
	 */
	boolean isAddedGet = true;
	/**
	 * When true, a status-2 reply does not schedule another poll.
	 */
	boolean isCancle = false;

	/**
	 * Handles the status poll of the accessory being added, and every ending path stops the
	 * countdown.
	 */
	private Handler mAgentExdevAddedGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_exdevs_get ret_exdevs_get = (mcld_ret_exdevs_get) msg.obj;
			// An error, like an empty result below, opens the completion screen with result -2.
			if (ret_exdevs_get.result != null) {
				/* 请求错误 */
				dismissProgressDialog();
				isCancle = true;
				isAddedGet = false;
				stopTimer();
				startActivity(createIntent(McldActivityExdevAddComplete.class)
						.putExtra("result", -2)
						.putExtra("SerialNumber", mSerialNumber)
						.putExtra("isLocalDevOperation", isLocalDevOperation));
			} else {
				mApp.mexdevslist.clear();
				int counts;
				if (isLocalDevOperation) {
					counts = mAgent_Local.mExDevs.get_exdev_counts();
				} else {
					counts = mApp.mAgent.mExDevs.get_exdev_counts();
				}
				MLog.e("exdev", "counts is" + counts);

				if (counts == 0) {
					dismissProgressDialog();
					startActivity(createIntent(
							McldActivityExdevAddComplete.class)
							.putExtra("result", -2)
							.putExtra("SerialNumber", mSerialNumber)
							.putExtra("isLocalDevOperation",
									isLocalDevOperation));
					isCancle = true;
					isAddedGet = false;
					stopTimer();
				} else if (mApp != null && counts == 1) {
					// With exactly one entry, only index 0 is read. Status 1 opens the nickname
					// screen and finishes this one; status 2 polls again after 500 ms unless
					// cancelled. Any other status, or more than one entry, schedules nothing more,
					// so the countdown ends the wait.
					mcld_exdev dev = isLocalDevOperation ? mAgent_Local.mExDevs.get_dev_by_index(0)
							: mApp.mAgent.mExDevs.get_dev_by_index(0);
					if (dev.status == 1) {
						Intent intent = new Intent(activity,
								McldActivityExdevNick.class);
						intent.putExtra("SerialNumber", mSerialNumber);
						intent.putExtra("isLocalDevOperation",
								isLocalDevOperation);
						intent.putExtra("exdevid", exdevid);
						startActivity(intent);
						stopTimer();
						finish();
					} else if (dev.status == 2) {
						if (!isCancle)
							handler.postDelayed(add_get, 500);
					}
				}
			}
		}

	};

	/**
	 * isAddedGet is checked at run time, so a timeout or error between posting and running turns
	 * it into a no-op.
	 */
	Runnable add_get = new Runnable() {
		public void run() {
			if (isAddedGet) {
				exdevAddedGet();
			}
		}
	};

	/**
	 * Runs on the main thread once the countdown passes zero. The timer != null check makes a late
	 * message do nothing after stopTimer or an earlier timeout has set timer to null.
	 */
	Handler addedGetCancle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (timer != null) {
				dismissProgressDialog();
				timer.cancel();
				timer.purge();
				timer = null;
				isAddedGet = false;
				isCancle = true;
				showToast(MResource.getStringValueByName(activity,
						"mcs_connect_timeout"));
			}
		}
	};

	private void exdevAddedGet() {
		/* 查询正在添加的配件 */
		ctx_exdevs_get = new mcld_ctx_exdevs_get();
		ctx_exdevs_get.sn = mSerialNumber;
		ctx_exdevs_get.handler = mAgentExdevAddedGetHandler;
		// Flag 3 with id asks for the status of the one accessory being added.
		ctx_exdevs_get.flag = 3;
		ctx_exdevs_get.id = exdevid;
		ctx_exdevs_get.counts = 10;
		ctx_exdevs_get.start = 0;
		if (isLocalDevOperation) {
			mAgent_Local.exdevs_get(ctx_exdevs_get);
		} else {
			mApp.mAgent.exdevs_get(ctx_exdevs_get);
		}
		setCurrentRequest(ctx_exdevs_get);
		setRequestId(ctx_exdevs_get.getId());
	}

	/** Cancels the add countdown, if one runs. */
	private void stopTimer() {
		// A cancelled Timer cannot be scheduled again, so nulling it makes startAddExdev create a
		// fresh one, and addedGetCancle then ignores late messages.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the countdown and the search runnables before the event bus registration is
		// dropped.
		stopTimer();
		handler.removeCallbacks(stopDiscoverRunnable);
		handler.removeCallbacks(exdevGetRunnable);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Flips stop only the first time it is called after a search starts; during a running search,
	 * for example, stop becomes false, so the 100-second stop reply shows no timeout toast and the
	 * next tap starts a search.
	 */
	@Override
	public Boolean onkeydown() {
		if (!onkeydown) {
			stop = !stop;
			onkeydown = true;
			MLog.e("onBackPressed", "onBackPressed");
		}
		return false;
	}

	/**
	 * Grid adapter that holds its own copy of the accessory list, showing each entry's id with an
	 * Add button.
	 */
	private class GroupAdapter extends BaseAdapter {
		private List<String> list;
		private LinearLayout linearLayout;
		private List<mcld_exdev> exdevs;
		private Context mContext;
		protected LayoutInflater mInflater;

		/**
		 * 复制配件设备
		 */
		private List<mcld_exdev> clone(List<mcld_exdev> exdevs) {
			// Copies only id and model into new mcld_exdev objects, so clearing the shared list
			// does not empty a grid that has entries; an empty input is returned itself, not
			// copied.
			MLog.e("exdev", "size is" + exdevs.size());
			if (exdevs.size() > 0) {
				List<mcld_exdev> updateExdev = new ArrayList<mcld_exdev>();
				for (int i = 0; i < exdevs.size(); i++) {
					mcld_exdev device = new mcld_exdev();
					device.id = exdevs.get(i).id;
					device.model = exdevs.get(i).model;
					updateExdev.add(device);
				}
				return updateExdev;
			} else {
				return exdevs;
			}
		}

		/**
		 * 构造函数
		 * 
		 * @param context
		 * @param exdevs
		 */
		public GroupAdapter(Context context, List<mcld_exdev> exdevs) {
			this.exdevs = clone(exdevs);
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			/* 返回总条数 */
			return exdevs.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 删除刷新
		 */
		public void refresh0(List<mcld_exdev> mArrayList) {
			// Unlike refresh, it always applies, so it can empty the grid while isget is false.
			this.exdevs = clone(mArrayList);
			MLog.e("devlog", "this.exdevs0 is :" + this.exdevs);
			notifyDataSetChanged();
		}

		/**
		 * 重新设置刷新
		 */
		public void refresh(List<mcld_exdev> mArrayList) {
			// Locks the list that is current when the method is entered, the same object the Add
			// click locks, and replaces it only while isget is true.
			synchronized (exdevs) {
				if (isget) {
					this.exdevs = clone(mArrayList);
					MLog.e("devlog", "this.exdevs is :" + this.exdevs);
					notifyDataSetChanged();
				}
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						MResource.getLayoutIdByName(mContext,
								"search_exdev_item"), null);
				holder.mImageView = (ImageView) convertView
						.findViewById(MResource.getViewIdByName(mContext,
								"exdevice"));
				holder.mTextViewTitle = (TextView) convertView
						.findViewById(MResource.getViewIdByName(mContext,
								"exdevice_id"));
				holder.mAdd = (Button) convertView.findViewById(MResource
						.getViewIdByName(mContext, "add"));
				linearLayout = (LinearLayout) convertView
						.findViewById(MResource.getViewIdByName(mContext,
								"content"));
				// Sets the cell width to half the screen width minus 1 dp; for example, on a
				// 1080-px screen at density 3 it is 540 - 3 = 537 px.
				ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
				/* 每项宽度为半屏宽度减 1dp */
				params.width = mColumnWidth - dip2px(mContext, 1);
				linearLayout.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			/* 如果是门磁，则全部显示门磁；紧急推动，则全部显示紧急推动 */
			if (type == DoorType) {
				holder.mImageView.setImageResource(MResource
						.getDrawableIdByName(activity, "door_sub"));
			} else if (type == Emergency_PushType) {
				holder.mImageView.setImageResource(MResource
						.getDrawableIdByName(activity, "sos"));
			}
			// Each cell shows the accessory id; the icon depends only on the activity's type.
			holder.mTextViewTitle.setText(exdevs.get(position).id);

			// The listener is bound again on every getView call, so it captures the current
			// position; the tag set below holds the same position.
			holder.mAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// recover() ends list polling and resets the search UI before the add begins.
					recover();
					if (position == (Integer) view.getTag()) {
						synchronized (exdevs) {
							// Fields are read under the list lock, so a refresh cannot swap the
							// list between reading the model and reading the id.
							ctx_exdev_add = new mcld_ctx_exdev_add();
							ctx_exdev_add.sn = mSerialNumber;
							ctx_exdev_add.handler = mAgentExdevAddHandler;
							// These values go to the agent as they are; the local countdown that
							// watches the add runs separately.
							ctx_exdev_add.timeout = 90000;
							ctx_exdev_add.interval = 40;
							ctx_exdev_add.model = exdevs.get(position).model;
							ctx_exdev_add.id = exdevs.get(position).id;
							exdevid = exdevs.get(position).id;
						}
						if (isLocalDevOperation) {
							mAgent_Local.exdev_add(ctx_exdev_add);
						} else {
							mApp.mAgent.exdev_add(ctx_exdev_add);
						}
						// Dismissed by an add error or by the status-poll handlers.
						displayProgressDialog();
					}
				}
			});
			holder.mAdd.setTag(position);

			return convertView;
		}

		public class ViewHolder {
			public ImageView mImageView;
			public TextView mTextViewTitle;
			public Button mAdd;
		}
	}
}
