/*
 * Shows the signed-in account's camera and box devices in a pull-to-refresh grid and routes taps,
 * long presses and a title popup menu to the screens that play, manage, inspect, delete or
 * re-authorise a device. Device data comes from an asynchronous agent: refreshAll asks it to
 * refresh, and mAgentRefreshHandler copies its devices into the application-wide mdevslist that
 * the grid adapter, the receiver and the dialogs all read. mCurrentPosition, set by a tap or long
 * press, tells onCreateDialog which device a dialog is for. On creation, an agent queue is created
 * before the pick service starts, and onDestroy stops that service and unregisters the broadcast
 * receiver.
 */
package com.fenletro.cloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.MtitlePopupWindow;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshBase;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import com.fenletro.cloud.activity.McldActivityCapture;
import com.fenletro.cloud.activity.McldActivityManage;
import com.fenletro.cloud.activity.McldActivityWizardAddDevPass;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityDevList extends McldActivity implements OnConfirmDialogListener ,MtitlePopupWindow.OnPopupWindowClickListener,OnClickListener 
{
	/**
	 * Ids for showDialog, built in onCreateDialog; each dialog calls removeDialog when closed so
	 * the next showDialog rebuilds it for the device then at mCurrentPosition.
	 */
	private final static int DIALOG_ID_IPC 				= 	1;
	private final static int DIALOG_ID_DELETE 			= 	2;
	private final static int DIALOG_ID_MOD_SUB_DEVICE	= 	3;
	
	/**
	 * Confirm-dialog ids routed back through positive(); MOTIFY_PASSWORD shares the value 2 with
	 * DIALOG_ID_DELETE, but the two go through different mechanisms and never meet.
	 */
	private final static int MOTIFY_PASSWORD 			= 	2;
	private static final int ADD_DEVICE_CODE 			= 	5;
	private static final int ACTIVITY_OPTION_CODE 		= 	7;
 
	/**
	 * Index into mApp.mdevslist of the device last tapped or long-pressed; every dialog case in
	 * onCreateDialog reads the device at this index.
	 */
	private int mCurrentPosition=0;
	private Boolean mStyleLux = false;
	private Boolean mStyleVimtag =false;
	private GridView mGridViewDev 	= null;
	private IpcAdapter mIpcAdapter 	= null;
	private McldReceiver  mMcldReceiver;
	private Intent mPickIntent;
	private PullToRefreshGridView mPullRefreshGridView;
	private static final int CONFIRM_EXIT = 1;
	private Button mAddDevice;
	private ImageButton mImageButtonPopup;
	private Dialog mDialogEmptyDevlist;
	private TextView mTextViewEmptyDev;
	private static final int PASSWORD_LENGTH_MIN = 6;
	/**
	 * Serial-number list shared with the grid adapter; refreshAll empties it before each refresh.
	 */
	private List<String>msnList = new ArrayList<String>();
	
	private String mSn;
	private String mAddSerialNumber;
	private String mWifiName;
	private String mWifiIp;
	private String mSsid;
	private String mMethod;
	private String mProfileToken;
    private String mInvalidAddPassword;
	private NetworkInfo networkInfo;
    private MtitlePopupWindow mtitlePopupWindow;
    private int mWifiQuality=0;
    /**
     * Popup menu labels loaded from a resource array chosen by login mode and core count; menu
     * clicks are matched against these unmarked labels, not against the marked copy shown on
     * screen.
     */
    private String items[];
    private Button mTestExitButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Cleared here so that only a flag set after this screen exists makes onResume refresh
		// again.
		mApp.mDevListForceRefresh = false;
		this.setContentView(MResource.getLayoutIdByName(this,"activity_devlist"));

		// Full-screen dialog shown when a refresh succeeds with zero devices; tapping its text
		// closes it.
		mDialogEmptyDevlist = new Dialog(this,MResource.getStyleIdByName(this,"DialogFullscreenStyle"));
		
		mDialogEmptyDevlist.setContentView(MResource.getLayoutIdByName(this,"dialog_devlist_empty"));
		mTextViewEmptyDev = (TextView)mDialogEmptyDevlist.findViewById(MResource.getViewIdByName(this,"textview_empty"));
		
		mTextViewEmptyDev.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				mDialogEmptyDevlist.dismiss();
			}
		});
		
		setActivityTitle(getString(MResource.getStringIdByName(this,"mcs_device_list")));

		// String resources act as build-style switches; only the exact value "true" turns one on,
		// and a missing value falls back to "false".
		if (MResource.getStringValueByName(this,"mcs_style_luxcam","false").equals("true"))
		{
			mStyleLux = true;
		}
		if(MResource.getStringValueByName(this,"mcs_style_vimtag","false").equals("true"))
		{
			mStyleVimtag = true;
		}
		
		// The message queue is requested first; its handler starts the pick service only once the
		// agent reports success.
		mcld_ctx_mmq_create ctx_mmq_create = new mcld_ctx_mmq_create();
		ctx_mmq_create.handler = mAgentmmqCreateHandler;
		mApp.mAgent.mmq_create(ctx_mmq_create);

		final Intent intent = getIntent();
		mWifiName = intent.getStringExtra("ssid");
		mWifiIp = intent.getStringExtra("ip");

		mMethod = intent.getStringExtra("method");
		mSn = intent.getStringExtra("user");
		mSsid=intent.getStringExtra("ssid");
		MLog.e("DevList_ssid="+mSsid);

		// The grid view lives inside the pull-to-refresh wrapper; pulling calls refreshAll, and
		// the refresh handler ends the pull animation.
		mPullRefreshGridView = (PullToRefreshGridView)findViewById(MResource.getViewIdByName(this,"pull_refresh_grid"));
		mGridViewDev = mPullRefreshGridView.getRefreshableView();
		
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() 
		{
			@Override
			public void onRefresh() 
			{
				refreshAll();
			}
		});

		mAddDevice=(Button)this.findViewById(MResource.getViewIdByName(this,"button_back"));
		mTestExitButton = (Button)this.findViewById(MResource.getViewIdByName(this,"test_exit"));
		mTestExitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		mAddDevice.setOnClickListener(this);
		// Add-device is hidden when signed in by serial number; the view keeps its layout space.
		if (mApp.isLoginBySerial)
		{
			mAddDevice.setVisibility(View.INVISIBLE);
		}
		mImageButtonPopup=(ImageButton)findViewById(MResource.getViewIdByName(this,"button_function"));
		
		// The Lux style uses a different popup button, and only that button gets the click
		// listener.
		if (mStyleLux)
		{
			mImageButtonPopup=(ImageButton)findViewById(MResource.getViewIdByName(this,"button_functionlux"));
		}
		
		mImageButtonPopup.setOnClickListener(this);
		mImageButtonPopup.setVisibility(View.VISIBLE);
		
		// The adapter holds the same list objects the application and the refresh handler change,
		// so adapter.refresh after a refresh redraws from the updated shared list.
		mIpcAdapter = new IpcAdapter(this, mApp.mdevslist, mApp.messageMap, mGridViewDev, mDisplayMetrics,mApp,msnList);
		mGridViewDev.setAdapter(mIpcAdapter);
		mGridViewDev.setOnItemClickListener(mItemClickListenerIpc);
		mGridViewDev.setOnItemLongClickListener(mItemLongClickListenerIpc);

		// The receiver shares the message map, adapter and device list so broadcasts can update
		// counts in the grid; it must be unregistered in recycle.
		this.mMcldReceiver = new McldReceiver( mApp.messageMap, mIpcAdapter, this.notification, mApp.mdevslist,
				mApp.alarmDeviceCountsMap,this.mApp);

		IntentFilter filter = new IntentFilter();
		filter.addAction(mApp.mBroadcastAction);
		registerReceiver(mMcldReceiver, filter);
		
		ConnectivityManager mConnManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = mConnManager.getActiveNetworkInfo();

		mtitlePopupWindow = new MtitlePopupWindow(getApplication());
	    
	    // Username accounts get a menu variant that includes guest-password items; serial or IP
	    // logins get the serial variant. Since getNumCores returns 4, the four-cpu arrays are the
	    // ones loaded.
	    if(!mApp.isLoginBySerial && !mApp.isLoginByIP)
	    {
	    	if(getNumCores()>1)
	    	{
	    		items = getResources().getStringArray(MResource.getArrayIdByName(this,"popupwindow_string_by_username_four_cpu_guest_pwd"));
	    	}
	    	else
	    	{
	    		items = getResources().getStringArray(MResource.getArrayIdByName(this,"popupwindow_string_by_username_normal_cpu_guest_pwd"));
	    	}
	    }
	    else
	    {
	    	if(getNumCores()>1)
	    	{
	    		items = getResources().getStringArray(MResource.getArrayIdByName(this,"popupwindow_string_by_serial_four_cpu"));
	    	}
	    	else
	    	{
	    		items = getResources().getStringArray(MResource.getArrayIdByName(this,"popupwindow_string_by_serial_normal_cpu"));
	    	}
	    }
	    
	    mtitlePopupWindow.changeData(Arrays.asList(items));
	    // The popup is half of the shorter screen side, for example 540 px on a 1080x1920 screen
	    // in either orientation.
	    mtitlePopupWindow.setWidth(mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels?mDisplayMetrics.widthPixels/2:mDisplayMetrics.heightPixels/2);
	    
	    mtitlePopupWindow.setOnPopupWindowClickListener(this);

		// The progress dialog opened here is closed by the refresh handler or by onResume,
		// whichever runs first.
		displayProgressDialog();
		refreshAll();
		isAdhocConnection(networkInfo);
	}

	/**
	 * Starts an asynchronous refresh of all devices with no filter; the result arrives in
	 * mAgentRefreshHandler on the main thread.
	 */
	public void refreshAll()
	{
		msnList.clear(); 
		mcld_ctx_devs_refresh ctx_devs_refresh = new mcld_ctx_devs_refresh();
		ctx_devs_refresh.filter = null;
		ctx_devs_refresh.handler = mAgentRefreshHandler;
		mApp.mAgent.devs_refresh(ctx_devs_refresh);
	}

	/**
	 * Runs when the agent answers mmq_create. A non-null reply with a null result counts as
	 * success and starts the pick service via an action string from resources, limited to this
	 * package. Any other reply sends mmq_create again with this same handler, with no delay and no
	 * retry limit.
	 */
	Handler mAgentmmqCreateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			mcld_ret_mmq_create ret_mmq_create = (mcld_ret_mmq_create)msg.obj;

			if((ret_mmq_create != null) && (ret_mmq_create.result == null))
			{
				mPickIntent = new Intent(getString(MResource.getStringIdByName(McldActivityDevList.this,"mcs_action_pick_start")));
				mPickIntent.setPackage(getPackageName());
				startService(mPickIntent);
			}
			else
			{
				mcld_ctx_mmq_create ctx_mmq_create = new mcld_ctx_mmq_create();
				ctx_mmq_create.handler = mAgentmmqCreateHandler;
				mApp.mAgent.mmq_create(ctx_mmq_create);
			}
		}
	};

	@Override
	public void onPause() 
	{
		MLog.e("Devlist pause");
		super.onPause();
	}

	/**
	 * Closes a progress dialog left open by the add-device button before it started the capture
	 * screen, and refreshes only when another screen set mDevListForceRefresh.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		dismissProgressDialog();

		if (mApp.mDevListForceRefresh == true)
		{
			refreshAll();
			mApp.mDevListForceRefresh = false;
		}

		// Unread-message counts are refreshed on every resume, even when the device list is not.
		mIpcAdapter.refreshNum(mApp.messageMap);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back sends the user to the home screen instead of finishing this activity, so the device
		// list stays alive underneath.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
				break;
			}

			default:
				break;
		}

		return false;
	}

	/**
	 * The exit prompt reports back through positive() with CONFIRM_EXIT.
	 */
	public void confirm()
	{
		createConfirmDialog(CONFIRM_EXIT,
							getString(MResource.getStringIdByName(this,"mcs_prompt_exit")),
							this).show();
	}
	
	/**
	 * Builds each dialog for the device at mCurrentPosition. The menu arrays are indexed by
	 * position, so each switch below must match the order of entries in its resource array;
	 * changing either one means changing the other.
	 */
	@Override
	public Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case DIALOG_ID_IPC:
			{
				final mcld_dev dev = mApp.mdevslist.get(mCurrentPosition);
				
				CharSequence[] items_user_old_version = getResources().getStringArray(MResource.getArrayIdByName(this,"old_version_by_username"));				
				CharSequence[] items_user_new_version =  getResources().getStringArray(MResource.getArrayIdByName(this,"new_version_by_username"));
				CharSequence[] items_device_new_version = getResources().getStringArray(MResource.getArrayIdByName(this,"new_version_by_device"));
				CharSequence[] items_device_old_version = getResources().getStringArray(MResource.getArrayIdByName(this,"old_version_by_device"));
				CharSequence[] items_box = getResources().getStringArray(MResource.getArrayIdByName(this,"by_box")); 
				CharSequence[] items_box_username = getResources().getStringArray(MResource.getArrayIdByName(this,"by_username_for_box"));

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// Uses the device name as the title, falling back to the serial number when the
				// name is null or empty; the delete prompt follows the same rule.
				builder.setTitle((dev.name != null && dev.name.length() > 0) ? dev.name : dev.sn);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						removeDialog(DIALOG_ID_IPC);
					}
				});

				// Menu choice: Online devices that support both INFO and PLAY_BACK get
				// manage/info/delete (username, ipc), manage/delete (username, box), manage/info
				// (serial, ipc) or manage only (serial, box). Other online devices get manage only
				// when signed in by serial or of type box, otherwise manage/delete. Devices not
				// online get manage/delete for username logins and manage only for serial logins.
				if ("Online".equalsIgnoreCase(dev.status))
				{
					if(Utils.hasFunction(dev.ver, Utils.Function.INFO) && Utils.hasFunction(dev.ver, Utils.Function.PLAY_BACK))
					{
						if(!mApp.isLoginBySerial)
						{
							if("ipc".equalsIgnoreCase(dev.type))
							{
								builder.setItems(items_user_new_version, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int item)
									{
										switch (item)
										{
											case 0:
											{
												startMipcaActivityManage(dev);
												break;
											}
		
											case 1:
											{
												startMipcaActivityInfo(dev);
												break;
											}
		
											case 2:
											{
												showDialog(DIALOG_ID_DELETE);
												break;
											}
		
											default:
												break;
										}
										// Closing the menu removes the cached dialog so the next
										// long press builds a new one for whichever device was
										// pressed.
										removeDialog(DIALOG_ID_IPC);
									}
								});
							}
							else
							{
								builder.setItems(items_box_username, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int item)
									{
										switch (item)
										{
											case 0:
											{
												startMipcaActivityManage(dev);
												break;
											}
		
											case 1:
											{
												showDialog(DIALOG_ID_DELETE);
												break;
											}

											default:
												break;
										}
										removeDialog(DIALOG_ID_IPC);
									}
								});
							}
						}
						else
						{
							if("ipc".equalsIgnoreCase(dev.type))
							{
								builder.setItems(items_device_new_version, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int item)
									{
										switch (item) 
										{
											case 0: 
											{
												startMipcaActivityManage(dev);
												break;
											}
		
											case 1: 
											{
												startMipcaActivityInfo(dev);
												break;
											}

											default:
												break;
										}
										removeDialog(DIALOG_ID_IPC);
									}
								});
							}
							else
							{
								builder.setItems(items_box, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int item)
									{
										switch (item) 
										{
											case 0: 
											{
												startMipcaActivityManage(dev);
												break;
											}

											default:
												break;
										}
										removeDialog(DIALOG_ID_IPC);
									}
								});
							}
						}
					}
					else
					{
						if(mApp.isLoginBySerial || "box".equalsIgnoreCase(dev.type))
						{
							builder.setItems(items_device_old_version, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int item)
								{
									switch (item) 
									{
										case 0: 
										{
											startMipcaActivityManage(dev);
											break;
										}
										
										default:
											break;
									}
									removeDialog(DIALOG_ID_IPC);
								}
							});
						}
						else
						{
							builder.setItems(items_user_old_version, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int item)
								{
									switch (item) 
									{
										case 0: 
										{
											startMipcaActivityManage(dev);
											break;
										}
			
										case 1: 
										{
											showDialog(DIALOG_ID_DELETE);
											break;
										}
	
										default:
											break;
									}
									removeDialog(DIALOG_ID_IPC);
								}
							});
						}
					}
				}
				else
				{
					if(!mApp.isLoginBySerial)
					{
						builder.setItems(items_user_old_version, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int item)
							{
								switch (item) 
								{
									case 0: 
									{
										startMipcaActivityManage(dev);
										break;
									}
		
									case 1: 
									{
										showDialog(DIALOG_ID_DELETE);
										break;
									}

									default:
										break;
								}
								removeDialog(DIALOG_ID_IPC);
							}
						});
					}
					else
					{
						builder.setItems(items_device_old_version, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int item)
							{
								switch (item) 
								{
									case 0: 
									{
										startMipcaActivityManage(dev);
										break;
									}
			
									default:
										break;
								}
								removeDialog(DIALOG_ID_IPC);
							}
						});
					}
				}

				dialog = builder.create();
				break;
			}

			// Confirmation before deleting; OK shows progress and sends dev_del, and
			// mAgentDelDevHandler refreshes the list on success or shows a toast on error.
			case DIALOG_ID_DELETE:
			{
				final mcld_dev dev = mApp.mdevslist.get(mCurrentPosition);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String iPromptInfo = getString(MResource.getStringIdByName(this,"mcs_delete_camera")) + "" + ((dev.name != null && dev.name.length() > 0) ? dev.name : dev.sn) + "?";
				builder.setTitle(getString(MResource.getStringIdByName(this,"mcs_prompt")))
					   .setMessage(iPromptInfo)
					   .setCancelable(true)
					   .setPositiveButton(getString(MResource.getStringIdByName(this,"mcs_ok")),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								displayProgressDialog();
								mcld_ctx_dev_del ctx_dev_del = new mcld_ctx_dev_del();
								ctx_dev_del.sn = dev.sn;
								ctx_dev_del.handler = mAgentDelDevHandler;
								mApp.mAgent.dev_del(ctx_dev_del);

								removeDialog(DIALOG_ID_DELETE);
							}
						}).setNegativeButton(getString(MResource.getStringIdByName(this,"mcs_cancel")),
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int id)
							{
								removeDialog(DIALOG_ID_DELETE);
							}
						});
				AlertDialog alert = builder.create();
				dialog = alert;
				break;
			}

			// Shown for devices whose status is InvalidAuth when the wizard is disabled; it
			// re-adds the device under its serial number with a newly typed password.
			case DIALOG_ID_MOD_SUB_DEVICE:
			{
				final mcld_dev dev = mApp.mdevslist.get(mCurrentPosition);
				TextView mTextViewSerial;
				final StringBuffer sb = new StringBuffer();
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				LayoutInflater factory = LayoutInflater.from(this);
				final View viewDialog = factory.inflate(MResource.getLayoutIdByName(this,"dialog_subdevice"), null);
				
				// Stored in the field because positive(MOTIFY_PASSWORD) later reads this serial
				// number.
				mAddSerialNumber = dev.sn;
				mTextViewSerial = (TextView)viewDialog.findViewById(MResource.getViewIdByName(this,"text_serial"));
				
				// Text reads "<device id label> : <sn>", plus a blank line and "<nick label> :
				// <name>" when the device has a name.
				sb.append(getString(MResource.getStringIdByName(this,"mcs_device_id"))).append(" : ").append(mAddSerialNumber);
				
				if (dev.name != null && dev.name.length() != 0)
				{
					sb.append("\n").append("\n").append(getString(MResource.getStringIdByName(this,"mcs_nick"))).append(" : ").append(dev.name);
				}
				
				mTextViewSerial.setText(sb.toString());
				
				builder.setTitle(getString(MResource.getStringIdByName(this,"mcs_password_expired")))
					   .setCancelable(true)
					   .setView(viewDialog)
					   .setPositiveButton(getString(MResource.getStringIdByName(this,"mcs_ok")),
														new DialogInterface.OnClickListener()
														{
															public void onClick(DialogInterface dialog, int id)
															{
																EditText editTextPass = (EditText) viewDialog.findViewById(MResource.getViewIdByName(McldActivityDevList.this,"edit_pass"));
																mInvalidAddPassword = editTextPass.getText().toString();
																// An empty password sends nothing and leaves the
																// dialog registered; only a non-empty one triggers
																// dev_add.
																if(mInvalidAddPassword.length() != 0)
																{
																	HideSoftKeyBoard(McldActivityDevList.this);															
																	displayProgressDialog();
																	mcld_ctx_dev_add ctx_dev_add = new mcld_ctx_dev_add();
																	ctx_dev_add.sn = mAddSerialNumber;
																	ctx_dev_add.passwd = mInvalidAddPassword;
																	ctx_dev_add.handler = mAgentAddHandler;
																	mApp.mAgent.dev_add(ctx_dev_add);
																	removeDialog(DIALOG_ID_MOD_SUB_DEVICE);
																}
															}
														}).setNegativeButton(getString(MResource.getStringIdByName(this,"mcs_cancel")), 
																			 new DialogInterface.OnClickListener()
																			 {
																				 public void onClick(DialogInterface dialog, int id)
																				 {
																					 removeDialog(DIALOG_ID_MOD_SUB_DEVICE);
																				 }
																			 });
				AlertDialog alert = builder.create();
				dialog = alert;
				break;
			}

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Box devices open the box info screen. Other devices open the newer playback screen only when
	 * spv_version is exactly "1", and the tabbed video screen otherwise, including when
	 * spv_version is null. All three receive the serial number and firmware version.
	 */
	private void startMipcaActivityInfo(mcld_dev dev)
	{
		if ("box".equalsIgnoreCase(dev.type))
		{
			startActivity(createIntent(McldActivityBoxInfo.class)
						  .putExtra("SerialNumber", dev.sn)
						  .putExtra("FirmwareVersion", dev.ver));
		}
		else
		{
			if(dev.spv_version != null && dev.spv_version.equals("1"))
			{
				startActivity(createIntent(McldActivityNewPlayBack1.class)
						  	  .putExtra("SerialNumber", dev.sn)
						  	  .putExtra("FirmwareVersion", dev.ver));
			}
			else
			{
				startActivity(createIntent(McldActivityTabVideo.class)
						  	  .putExtra("SerialNumber", dev.sn)
						  	  .putExtra("FirmwareVersion", dev.ver));
			}
		}
	}
		
	/**
	 * Opens device management with the serial number and current status; a null device only
	 * produces a toast.
	 */
	private void startMipcaActivityManage(mcld_dev dev)
	{
		if(dev == null)
		{
			showToast("system error,please try again");
		}
		else
		{
			startActivity(createIntent(McldActivityManage.class).putExtra("SerialNumber", dev.sn)
					.putExtra("status", dev.status));
		}
	}

	/**
	 * Opens the title popup under the clicked view. In the code shown, it is never attached to a
	 * view.
	 */
	public OnClickListener mAddDevClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			mtitlePopupWindow.showAsDropDown(view);
		}
	};

	/**
	 * Called from onDestroy to release what onCreate acquired: it stops the pick service if it was
	 * started, closes the progress dialog and unregisters the receiver. unregisterReceiver throws
	 * if called twice, so this must run only once.
	 */
	public void recycle()
	{
		if (mPickIntent != null)
		{
			MLog.e("PickService stop");
			stopService(mPickIntent);
		}

		dismissProgressDialog();
		unregisterReceiver(mMcldReceiver);
		
		if(notificationManager != null)
		{
			notificationManager.cancel(4);
		}
		
		isAdhocConnection(networkInfo);
		
		// GetParam results are cast to String and dereferenced without a null check, so the
		// application must always hold both "user" and "pass" parameters.
		String password = (String)mApp.GetParam("pass");
		String username = (String)mApp.GetParam("user");
		if ( (password.length() == 0) && (username.length() == 0) )
		{
		}
	}

	/**
	 * Handles OK from confirm dialogs: CONFIRM_EXIT signs out and returns to sign-in, and
	 * MOTIFY_PASSWORD opens the IPC password screen for mAddSerialNumber.
	 */
	@Override
	public void positive(int id)
	{
		switch (id)
		{
			case CONFIRM_EXIT:
			{
				Intent intent = new Intent();
				// CLEAR_TOP brings back an existing sign-in activity if one is in the task and
				// removes the activities above it.
				intent.setClass(this, McldActivitySignIn.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mApp.mDisableAutoLogin = true;//Logout,so disable auto login.
				startActivity(intent);
				// The shared device list and the agent's lists are cleared so a later login does not
				// see this account's devices, and the app is no longer signed in.
				mApp.mdevslist.clear();
				mApp.mAgent.Lists.clear();
				mApp.mAgent.mDevs.reset();
				mApp.isLogin = false;
				finish();
				break;
			}
			case MOTIFY_PASSWORD:
			{
				startActivity(createIntent(McldActivityModifyIpcPwd.class)
							  .putExtra("SerialNumber",mAddSerialNumber));
				break;
			}
		}
	}

	@Override
	public void negative(int id) 
	{
	}

	@Override
	public void onDestroy()
	{
		MLog.e("Devlist destroy");
		// Clears the picture-fetch thread pool before recycle releases the service and receiver.
		McldCallGetPic.clearThreadPool();
		recycle();
		super.onDestroy();
	}

	/**
	 * Refresh result handler. It clears the shared list before reading the result, then fills it
	 * with the agent's devices in index order from 0 to count-1. For example, a count of 3 adds
	 * the devices at 0, 1 and 2. A null result means success; anything else is shown as a long
	 * toast through ErrorUtils.
	 */
	Handler mAgentRefreshHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			dismissProgressDialog();
			mApp.mdevslist.clear();
			// Ends the pull animation right away so it stops on the error path too; the success
			// branches call it again.
			mPullRefreshGridView.onRefreshComplete();
 
			mcld_ret_devs_refresh ret = (mcld_ret_devs_refresh)msg.obj;

			if (ret.result != null)
			{
				Toast.makeText(McldActivityDevList.this, ErrorUtils.getError(McldActivityDevList.this,ret.result), Toast.LENGTH_LONG).show();
			}
			else
			{
				int count_devs = mApp.mAgent.mDevs.get_dev_counts();
				MLog.e("count_devs="+count_devs);
				if(count_devs != 0)
				{ 
					for (int i = 0; i < count_devs; i++) 
					{
						mApp.mdevslist.add(mApp.mAgent.mDevs.get_dev_by_index(i));
					}

					mIpcAdapter.refresh(mApp.mdevslist);
					mPullRefreshGridView.onRefreshComplete();
				}
				else
				{
					mIpcAdapter.refresh(mApp.mdevslist);
					mDialogEmptyDevlist.show();
					mPullRefreshGridView.onRefreshComplete();
				}
			}
		}
	};

	/**
	 * On a successful delete it refreshes the whole list from the agent instead of removing one
	 * entry, so the grid matches the agent's view.
	 */
	Handler mAgentDelDevHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			dismissProgressDialog();

			mcld_ret_dev_del ret_msgs_get = (mcld_ret_dev_del)msg.obj;

			if (ret_msgs_get.result == null)
			{
				refreshAll();
			}
			else
			{
				Toast.makeText(McldActivityDevList.this,ErrorUtils.getError(McldActivityDevList.this,ret_msgs_get.result),Toast.LENGTH_SHORT).show();
			}
		}
	};

	Handler mAgentAddHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Tap routing by device status. InvalidAuth goes to the password wizard or the re-add dialog
	 * for username logins, and to a toast for serial logins. Offline shows a toast and still opens
	 * management. Any other status opens box info for boxes and live play for everything else.
	 */
	public OnItemClickListener mItemClickListenerIpc = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			mCurrentPosition = position;
			final mcld_dev dev = mApp.mdevslist.get(mCurrentPosition);
			
			if ("InvalidAuth".equalsIgnoreCase(dev.status))
			{
				if (!mApp.isLoginBySerial)
				{
					String iEnableWizard = MResource.getStringValueByName(McldActivityDevList.this,"mcs_enable_wizard","false");
					MLog.e("iEnableWizard="+iEnableWizard);
					if(iEnableWizard.equals("true"))
					{
						// fromdevlist and state tell the wizard it was started from this list with
						// an expired-password hint.
						startActivity(createIntent(McldActivityWizardAddDevPass.class)
									  .putExtra("sn", dev.sn)
									  .putExtra("fromdevlist", true)
									  .putExtra("state", getString(MResource.getStringIdByName(McldActivityDevList.this,"mcs_hint_password_expired"))));
					}
					else
					{
						showDialog(DIALOG_ID_MOD_SUB_DEVICE);
					}
				}
				else
				{
					showToast(getString(MResource.getStringIdByName(McldActivityDevList.this,"mcs_password_expired")));
				}
			}
			else if ("Offline".equalsIgnoreCase(dev.status))
			{
				showToast(getString(MResource.getStringIdByName(McldActivityDevList.this,"mcs_device_offline")));
				startMipcaActivityManage(dev);
			}
			else
			{
				if ("box".equalsIgnoreCase(dev.type))
				{
					startActivity(createIntent(McldActivityBoxInfo.class)
								  .putExtra("SerialNumber", dev.sn));
				}
				else
				{
					startActivity(createIntent(McldActivityPlay.class)
								  .putExtra("SerialNumber", dev.sn));
				}
			}
		}
	};

	/**
	 * Records the position before showDialog, because onCreateDialog reads mCurrentPosition to
	 * pick the device; returning true consumes the long press so no tap follows.
	 */
	public OnItemLongClickListener mItemLongClickListenerIpc = new OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView,View view, int position, long id)
		{
			mCurrentPosition = position;
			mcld_dev dev = mApp.mdevslist.get(mCurrentPosition);
			showDialog(DIALOG_ID_IPC);
			return true;
		}
	};

	/**
	 * Popup clicks are matched by comparing the label at this position, case-insensitively, with
	 * each menu string resource. The labels come from the unmarked items array, so the marks added
	 * in onClick do not affect matching. Resolution entries store a profile token such as "720p"
	 * or "d1", which onClick reads back.
	 */
	@Override
	public void onPopupWindowItemClick(int position)
	{
		String tag = items[position];
		if(tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this,"mcs_settings"))))
		{
			int requestCode = ACTIVITY_OPTION_CODE;
			startActivityForResult(createIntent(McldActivityOption.class), requestCode);
		}
		else if(tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this,"mcs_user_admin_password"))))
		{
			startActivity(createIntent(McldActivityModiyUserPwd.class));
		}
		else if(tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this,"mcs_add_device"))))
		{
			// Add-device here does nothing unless the wizard switch is on.
			if(MResource.getStringValueByName(this,"mcs_enable_wizard","false").equals("true"))
			{
				startActivity(createIntent(McldActivityCapture.class).putExtra("adddev", true));
			}
		}
		else if(tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this,"mcs_user_guest_password"))))
		{
			startActivity(createIntent(McldActivityGuestPwd.class).putExtra("TYPE", 0));
		}
		else if(tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this,"mcs_exit"))))
		{
			confirm();
		}
		else if ((getNumCores() > 1)&&(tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this,"mcs_hd_1280x720")))))
		{
			mApp.SetParam("profile_token", "720p");
		}
		else if (tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this,"mcs_normal_640x360"))))
		{
			mApp.SetParam("profile_token", "d1");
		}
		else if(tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this,"mcs_half_320x180"))))
		{
			mApp.SetParam("profile_token", "cif");
		}
		else if(tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this,"mcs_small_160x90"))))
		{
			mApp.SetParam("profile_token", "qcif");
		}
	}
	
	/**
	 * ADD_DEVICE_CODE: after a device is added it refreshes, and if the reported password length
	 * is under 6 (for example 4) it offers a password change through MOTIFY_PASSWORD.
	 * ACTIVITY_OPTION_CODE: finishes this screen when the options screen returns exit=true.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		int mAddPassLength;
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ADD_DEVICE_CODE && resultCode == RESULT_OK)
		 {
			 // Defaults to 0 when the extra is missing, and 0 is below the minimum, so the
			 // password prompt also appears in that case.
			 mAddPassLength = data.getIntExtra("passLength", 0);
			 mAddSerialNumber = data.getStringExtra("SerialNumber");
			 refreshAll();

			 if (mAddPassLength < PASSWORD_LENGTH_MIN)
			 {
				 	createConfirmDialog(
				 			 MOTIFY_PASSWORD,
					  getString(MResource.getStringIdByName(this,"mcs_prompt")),
					  getString(MResource.getStringIdByName(this,"mcs_password_too_simple_hint")),
					  getString(MResource.getStringIdByName(this,"mcs_ok")),
					  getString(MResource.getStringIdByName(this,"mcs_cancel")),
					  this).show();
			 }
		 }
		else if(requestCode == ACTIVITY_OPTION_CODE && resultCode == RESULT_OK)
		{
			boolean exitApp = data.getBooleanExtra("exit", false);
			
			if (exitApp)
			{
				finish();
			}
		}
	}
	 
	@Override
	public void onClick(View view)
	{
		// Unless the Vimtag style is on, the popup is redrawn before each show so the stored
		// profile token's resolution is marked. With token "d1", the 640x360 entry gets the mark
		// plus a space as a prefix and the other three resolution entries get two spaces for
		// alignment. The Vimtag style skips the popup and opens options directly.
		if (view == mImageButtonPopup)
		{
			if (mStyleVimtag == false)
			{
				String strSelect = null;
				mProfileToken = (String) mApp.GetParam("profile_token");
				
				// A token that matches none of the four leaves strSelect null, so no entry is
				// marked; equalsIgnoreCase(null) returns false.
				if(mProfileToken.equals("720p"))
				{
					strSelect = getString(MResource.getStringIdByName(this,"mcs_hd_1280x720"));
				}
				if(mProfileToken.equals("d1"))
				{
					strSelect = getString(MResource.getStringIdByName(this,"mcs_normal_640x360"));
				}
				if(mProfileToken.equals("cif"))
				{
					strSelect = getString(MResource.getStringIdByName(this,"mcs_half_320x180"));
				}
				if(mProfileToken.equals("qcif"))
				{
					strSelect = getString(MResource.getStringIdByName(this,"mcs_small_160x90"));
				}
				
				// Marks go on a copy so that items keeps the plain labels used to match clicks.
				String[] mCopyArray = new String[items.length];
				System.arraycopy(items, 0, mCopyArray, 0, items.length);
				
			    for(int i=0;i<items.length;i++)
			    {
			    	if(items[i].equalsIgnoreCase(getString(MResource.getStringIdByName(this,"mcs_hd_1280x720")))
			    		||items[i].equalsIgnoreCase(getString(MResource.getStringIdByName(this,"mcs_normal_640x360")))
			    		||items[i].equalsIgnoreCase(getString(MResource.getStringIdByName(this,"mcs_half_320x180")))
			    		||items[i].equalsIgnoreCase(getString(MResource.getStringIdByName(this,"mcs_small_160x90"))))
			    	{
			    		if (items[i].equalsIgnoreCase(strSelect))
			    		{
			    			mCopyArray[i] = "\u221A "+mCopyArray[i];
			    		}
			    		else
			    		{
			    			mCopyArray[i] = "  "+mCopyArray[i];
			    		}
			    	}
			    }
			    
			    mtitlePopupWindow.changeData(Arrays.asList(mCopyArray));
				mtitlePopupWindow.showAsDropDown(view);
			}
			else 
			{
				startActivityForResult(createIntent(McldActivityOption.class), ACTIVITY_OPTION_CODE);
			}
		}
		else if (view == mAddDevice)
		{
			// The progress dialog shown here is closed by onResume when this screen returns to the
			// front.
			if(MResource.getStringValueByName(this,"mcs_enable_wizard","false").equals("true"))
			{
				displayProgressDialog();
				startActivity(createIntent(McldActivityCapture.class).putExtra("adddev", true));
			}
		}
	}
	
	/**
	 * Lists entries in the sysfs cpu directory whose names match "cpu" plus a single digit (cpu0
	 * to cpu9), and only logs that count. If the directory cannot be listed, listFiles returns
	 * null and the resulting exception is caught and logged. Either way the method returns 4.
	 */
	private int getNumCores()
	{
		try 
		{
			File dir = new File("/sys/devices/system/cpu/");
			
			class CpuFilter implements FileFilter 
			{
				@Override
				public boolean accept(File pathname) 
				{
					if (Pattern.matches("cpu[0-9]", pathname.getName())) 
					{
						return true;
					}
					
					return false;
				}
			}
			
			File[] files = dir.listFiles(new CpuFilter());
			MLog.i("CPU Count: " + files.length);
		} catch (Exception e) 
		{
			MLog.i("CPU Count: Failed.");
			e.printStackTrace();
		}
		
		return 4; 
	 }
	
	/**
	 * True only on a connected Wi-Fi network, with the ssid and ip extras from the starting intent
	 * present, the ip starting with the prefix "192.168.188" and the ssid starting with "IPC1" or
	 * "ipc1". Both callers ignore the result.
	 */
	private boolean isAdhocConnection(NetworkInfo networkInfo)
	{
		return (networkInfo != null && networkInfo.isConnected()
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI
				&& mWifiName != null && mWifiIp != null
				&& mWifiIp.startsWith("192.168.188") && (mWifiName
				.startsWith("IPC1") || mWifiName.startsWith("ipc1")));
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		// Replaces the stored intent so that later getIntent calls see these extras; an empty or
		// missing "type" ends handling here.
		setIntent(intent);
		
		if(getIntent().getStringExtra("type") == null || getIntent().getStringExtra("type").length() == 0)
		{
			return;
		}
		
		Intent intents = null;
		String sn = getIntent().getStringExtra("sn");
		
		// A "record" intent opens the info screen for the serial number once video_length is
		// non-empty, and shows a toast while it is empty. CLEAR_TOP reuses an info activity
		// already in the task. The extra must be present, since length() is called on it directly.
		if("record".equalsIgnoreCase(getIntent().getStringExtra("type")))
		{
			if(getIntent().getStringExtra("video_length").length() != 0)
			{
				intents = new Intent();
				intents.putExtra("SerialNumber", sn);
				intents.setClass(this, McldActivityInfo.class);
				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intents);
			}
			else
			{
				showToast(MResource.getStringValueByName(this, "mcs_recording"));
			}
		}
		else
		{
			// Every other non-empty type opens the info screen with the integer extra type=2,
			// which replaces the string "type" extra received here.
			intents = new Intent();
			intents.putExtra("SerialNumber", sn);
			intents.putExtra("type", 2);
			intents.setClass(this, McldActivityInfo.class);
			startActivity(intents);
		}
	}
}
