/*
 * Runs a setup-wizard step that sends Wi-Fi client settings to the device whose serial arrives in
 * the intent, then polls the device until it reports the link is up. onCreate asks the agent for
 * the device's networks, and the ack collects the SSIDs of the "ra0" entry into mWifiList. The
 * picker activity receives that list, and its choice comes back through onActivityResult into the
 * SSID field. Apply sends a net_set request built in connectWifi. Its ack schedules a status query
 * every 5 s and a 70 s timeout flag on mHandlerQuery, and the status ack reschedules itself until
 * the device reports success or the flag is set. Skip leaves the step without configuring
 * anything.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;
import com.fenletro.cloud.activity.McldActivitySettingWifiList;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityWizardConfigWifi extends McldActivity
{
	/**
	 * Serial, SSID and IP taken from the launching intent; they are only passed on as extras to
	 * the finish or device-list screen.
	 */
	private String mSn;
	private String mSsid;
	private String mIp;

	private TextView mTextViewDevid;
	private TextView mTextViewState;
	private ProgressBar mProgressBarState;
	
	private ImageView mImageViewSsid;
	private EditText mEditTextSsid;
	private ClearEditText mEditTextPass;
	private CheckBox mCheckBoxRemind;
	private Button mButtonSkip;
	private Button mButtonApply;
	
	/**
	 * Filled by mHandlerWifiListGetAck from the single net_get sent in onCreate, then handed whole
	 * to the picker activity.
	 */
	List<String> mWifiList = new ArrayList<String>();
	private int mWifiIndex;
	/**
	 * Milliseconds between status queries; also the delay before the first query after net_set
	 * succeeds.
	 */
	private final Integer QUERY_STATUS_INTERVAL = 5000;
	/**
	 * Milliseconds after net_set success at which mQueryTimeOut is raised; with 5000 ms spacing
	 * that allows roughly 70000 / 5000 = 14 queries, fewer when acks are slow.
	 */
	private final Integer QUERY_MAX_TIME = 70000;
	/**
	 * Set only by mRunnableQueryTimeout and reset by Apply; once true, the next status reply that
	 * is not "ok" ends polling with the failure state instead of rescheduling.
	 */
	private boolean mQueryTimeOut = false;
	/**
	 * Both polling runnables are posted here, so onDestroy and the success path can remove them by
	 * reference.
	 */
	Handler mHandlerQuery = new Handler();
	
	private Boolean mStyleLux = false;
	private Boolean mStyleSereneViewer = false;
	/**
	 * When true, setState(..., false) leaves the remind checkbox as it is instead of showing it.
	 */
	private Boolean mStyleVimtag = false;
	
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		
		setContentView(MResource.getLayoutIdByName(this, "activity_wizard_configwifi"));
		// The resource value is compared with "true", and "false" is the fallback, so any other
		// value keeps the default style.
		if(MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true"))
			mStyleVimtag = true;
		
		Intent intent = getIntent();
		mSn = intent.getStringExtra("sn");
		mSsid = intent.getStringExtra("ssid");
		mIp = intent.getStringExtra("ip");
		
		mTextViewDevid = (TextView)findViewById(MResource.getViewIdByName(this, "textview_devid"));
		mTextViewState = (TextView)findViewById(MResource.getViewIdByName(this, "textview_state"));
		mProgressBarState = (ProgressBar)findViewById(MResource.getViewIdByName(this, "progressbar_state"));
		mEditTextSsid = (EditText)findViewById(MResource.getViewIdByName(this, "edittext_ssid"));
		mImageViewSsid = (ImageView) findViewById(MResource.getViewIdByName(this, "imageView_ssid"));
		mEditTextPass = (ClearEditText)findViewById(MResource.getViewIdByName(this, "edittext_pass"));
		mCheckBoxRemind = (CheckBox)findViewById(MResource.getViewIdByName(this, "checkbox_remind"));
		mButtonSkip = (Button)findViewById(MResource.getViewIdByName(this, "button_skip"));
		mButtonApply = (Button)findViewById(MResource.getViewIdByName(this, "button_apply"));
		
		// The status text reports the step that led here: password change first, then serial
		// login, otherwise a newly added device; the false flag shows the Skip and Apply buttons.
		if(mApp.mWizardChangePass)
			setState(getString(MResource.getStringIdByName(this, "mcs_state_modify_pass_success")), false);
		else
		{
			if(mApp.isLoginBySerial)
				setState(getString(MResource.getStringIdByName(this, "mcs_login_sucess")), false);
			else
				setState(getString(MResource.getStringIdByName(this, "mcs_state_add_device_success")), false);
		}
		
		// Runs after the setState call above, which would otherwise have shown the checkbox; a
		// later setState(..., false) shows it again unless mStyleVimtag is set.
		if(!mApp.isLoginBySerial)
			mCheckBoxRemind.setVisibility(View.GONE);
		
		mTextViewDevid.setText(getString(MResource.getStringIdByName(this, "mcs_device_id")) + ": " + mSn);
		
		// The SSID field and its icon both open the picker instead of accepting typed text.
		mEditTextSsid.setOnClickListener(mClickListenerWifiList);
		mImageViewSsid.setOnClickListener(mClickListenerWifiList);
		mCheckBoxRemind.setOnCheckedChangeListener(mChangeListenerRemind);
		mButtonSkip.setOnClickListener(mClickListenerSkip);
		mButtonApply.setOnClickListener(mClickListenerApply);
		
		// Request the device's network info to fill the wifi list
		mcld_ctx_net_get ctx = new mcld_ctx_net_get();
		ctx.sn = mSn;
		ctx.handler = mHandlerWifiListGetAck;
		ctx.force_scan = "yes";
		mApp.mAgent.net_get(ctx);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		mHandlerQuery.removeCallbacks(mRunnableQueryDeviceStatus);
		mHandlerQuery.removeCallbacks(mRunnableQueryTimeout);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{   
		super.onActivityResult(requestCode, resultCode, data);    
		// Only RESULT_OK is handled; the chosen SSID is read from the "checkWifi" extra, and a
		// cancelled picker leaves the field unchanged.
		if(resultCode==RESULT_OK)
		{
			String iWifiSelect = data.getStringExtra("checkWifi");
			mEditTextSsid.setText(iWifiSelect);
		}
	}
	
	/**
	 * A null result means success; the SSIDs come from the last network whose token is "ra0",
	 * because the loop does not stop at the first match. On success the field is set to the "not
	 * selected" text, which Apply rejects like empty text; on failure the list stays empty.
	 */
	Handler mHandlerWifiListGetAck = new Handler()   
	{   
        @Override   
        public void handleMessage(Message msg)   
        {
        	mcld_ret_net_get ret = (mcld_ret_net_get)msg.obj;
        	if(ret.result == null)
        	{
        		mcld_cls_network[] network = ret.networks;
        		mcld_cls_wifi[] wifi_list = null;
        		if(network != null)
        		{
        			for(mcld_cls_network net:network)
        			{
    					if(net.token.equals("ra0"))
    						wifi_list = net.wifi;
        			}
        		}
        		
        		if(wifi_list != null)
        		{
	        		for(int i=0;i<wifi_list.length;i++)
	        			mWifiList.add(wifi_list[i].ssid);
        		}
        		mEditTextSsid.setText(getString(MResource.getStringIdByName(McldActivityWizardConfigWifi.this, "mcs_not_select")));
        	}
        }
	}; 
	
	public View.OnClickListener mClickListenerWifiList = new View.OnClickListener()
	{
		public void onClick(View arg0)
		{
			Intent intent = new Intent();
			intent.putExtra("index", mWifiIndex);
			// The cast holds because mWifiList is created as an ArrayList.
			intent.putStringArrayListExtra("wifiList", (ArrayList<String>) mWifiList);
			intent.putExtra("SerialNumber", mSn);
			intent.setClass(McldActivityWizardConfigWifi.this, McldActivitySettingWifiList.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 0);
		}
	};
	
	/**
	 * A serial login that is not a password change marks the device list for refresh and goes to
	 * the play screen or the device list; every other case opens the finish screen with sn, ssid
	 * and ip.
	 */
	public View.OnClickListener mClickListenerSkip = new View.OnClickListener()
	{
		public void onClick(View arg0)
		{		
			if(mApp.isLoginBySerial && !mApp.mWizardChangePass)
			{
				mApp.mDevListForceRefresh = true;
				// When the "mcs_ingore_devlist" resource is "true", the play screen opens with
				// this serial and a fixed FirmwareVersion extra, and the method returns before
				// finish().
				if(MResource.getStringValueByName(McldActivityWizardConfigWifi.this, "mcs_ingore_devlist", "false").equals("true"))
				{
					startActivity(createIntent(McldActivityPlay.class).putExtra("SerialNumber", mSn).putExtra("FirmwareVersion", "13.11.11.11.11"));
					return;
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(McldActivityWizardConfigWifi.this, McldActivityDevList.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("ssid", mSsid);
					intent.putExtra("ip", mIp);
					startActivity(intent);				
					finish();
				}
			}
			else
				startActivity(new Intent(McldActivityWizardConfigWifi.this, McldActivityWizardFinish.class).putExtra("sn", mSn).putExtra("ssid", mSsid).putExtra("ip", mIp));

			finish();
		}
	};

	public View.OnClickListener mClickListenerApply = new View.OnClickListener()
	{
		public void onClick(View arg0)
		{
			String ssid = mEditTextSsid.getText().toString();
			// The "not selected" text is checked along with empty text so that Apply never sends
			// that text as an SSID.
			if(ssid.equals(getString(MResource.getStringIdByName(McldActivityWizardConfigWifi.this, "mcs_not_select"))) || ssid.equals(""))
				Toast.makeText(McldActivityWizardConfigWifi.this, MResource.getStringIdByName(McldActivityWizardConfigWifi.this, "mcs_select_wifi_wizard"), Toast.LENGTH_LONG).show();
			else
			{
				displayProgressDialog();
				// Cleared before sending so that a timeout flag from an earlier attempt does not
				// end the new polling at its first reply.
				mQueryTimeOut = false;
				HideSoftKeyBoard(McldActivityWizardConfigWifi.this);
				connectWifi();
				// Called after connectWifi, so the dialog shown just above is replaced by one
				// carrying the "request sent" text.
				setState(getString(MResource.getStringIdByName(McldActivityWizardConfigWifi.this, "mcs_request_send")), true);
			}
		}
	};
	
	/**
	 * Always dismisses the current dialog first, so at most one dialog stays up. With progress
	 * true it shows the spinner and a dialog with the same text and hides all three controls; with
	 * false it hides the spinner and shows the buttons again.
	 */
	void setState(String state, Boolean progress)
	{
		dismissProgressDialog();
		mTextViewState.setText(state);
		if(progress)
		{
			mProgressBarState.setVisibility(View.VISIBLE);
			displayProgressDialog(state);
			mButtonSkip.setVisibility(View.INVISIBLE);
			mButtonApply.setVisibility(View.INVISIBLE);
			mCheckBoxRemind.setVisibility(View.INVISIBLE);
		}
		else
		{
			mProgressBarState.setVisibility(View.INVISIBLE);
			mButtonSkip.setVisibility(View.VISIBLE);
			mButtonApply.setVisibility(View.VISIBLE);
			if(!mStyleVimtag)
				mCheckBoxRemind.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A failed net_set shows the error and restores the buttons so the user can retry. A
	 * successful one starts polling and the timeout together, so the 70 s are counted from this
	 * reply.
	 */
	Handler mHandlerNetSetAck = new AgentHandler()
	{
		@Override
		public void handleMsg(Message msg)
		{
			dismissProgressDialog();
			mcld_ret_net_set ret = (mcld_ret_net_set)msg.obj;
			if(ret.result == null)
			{
				mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
				mHandlerQuery.postDelayed(mRunnableQueryTimeout, QUERY_MAX_TIME);
				
				setState(getString(MResource.getStringIdByName(McldActivityWizardConfigWifi.this, "mcs_state_connecting_to")) + " " + mEditTextSsid.getText().toString(), true);
			}
			else
			{
				Toast.makeText(McldActivityWizardConfigWifi.this, ErrorUtils.getError(McldActivityWizardConfigWifi.this, ret.result), Toast.LENGTH_LONG).show();
				setState(getString(MResource.getStringIdByName(McldActivityWizardConfigWifi.this, "mcs_state_config_wifi_fail")), false);
			}
		}
	};
	
	/**
	 * Sends the same kind of net_get as onCreate, but its ack goes to mHandlerCheckNetStatusAck,
	 * so the replies drive the status check instead of filling the list.
	 */
	final Runnable mRunnableQueryDeviceStatus = new Runnable()
	{
		public void run()
		{			
			mcld_ctx_net_get ctx = new mcld_ctx_net_get();
			ctx.sn = mSn;
			ctx.handler = mHandlerCheckNetStatusAck;
			ctx.force_scan = "yes";
			mApp.mAgent.net_get(ctx);
		}
	};
	
	/**
	 * Only raises the flag and cancels no pending query; the next status reply acts on it.
	 */
	final Runnable mRunnableQueryTimeout = new Runnable()
	{
		public void run()
		{
			mQueryTimeOut = true;
		}
	};
	
	/**
	 * Uses the first "ra0" entry. Enable 1 with use_wifi_status "ok" marks the Wi-Fi step done for
	 * the finish screen and opens that screen; any other state polls again until the timeout. If
	 * there is no "ra0" entry, nothing more is scheduled, and an error result opens the finish
	 * screen after a toast.
	 */
	Handler mHandlerCheckNetStatusAck = new AgentHandler()   
	{   
        @Override   
        public void handleMsg(Message msg)   
        {
        	mcld_ret_net_get ret = (mcld_ret_net_get)msg.obj;
        	if(ret.result == null)
        	{
        		mcld_cls_network network = null;
        		
        		for(int i=0;ret.networks != null && i<ret.networks.length;i++)
        		{
					if(ret.networks[i].token.equals("ra0"))
					{
						network = ret.networks[i];
						break;
					}
        		}
        		
        		if(network != null)
        		{
	        		if(network.enable == 1 && network.use_wifi_status.equals("ok"))
	        		{
						mApp.mWizardConfigWifi = true;
	        			startActivity(new Intent(McldActivityWizardConfigWifi.this, McldActivityWizardFinish.class).putExtra("sn", mSn).putExtra("ssid", mSsid).putExtra("ip", mIp));
	        			// While the flag is false the timeout runnable is still pending, so it is
	        			// removed here.
	        			if(!mQueryTimeOut)
	        				mHandlerQuery.removeCallbacks(mRunnableQueryTimeout);
	        			dismissProgressDialog();
	        			finish();
	        		}
	        		else
	        		{
	        			if(!mQueryTimeOut)
	        				mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
	        			else
	        				setState(getString(MResource.getStringIdByName(McldActivityWizardConfigWifi.this, "mcs_state_config_wifi_fail")), false);
	        		}
        		}
        	}
        	else
        	{
        		Toast.makeText(McldActivityWizardConfigWifi.this, ErrorUtils.getError(McldActivityWizardConfigWifi.this, ret.result), Toast.LENGTH_LONG).show();
        		startActivity(new Intent(McldActivityWizardConfigWifi.this, McldActivityWizardFinish.class).putExtra("sn", mSn).putExtra("ssid", mSsid).putExtra("ip", mIp));
        	}
        }
	};
	
    /**
     * Stores the checkbox state per device under "remind_" plus the serial, e.g. serial "ABC"
     * gives the key "remind_ABC".
     */
    CompoundButton.OnCheckedChangeListener mChangeListenerRemind = new CompoundButton.OnCheckedChangeListener()
    {
    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    	{
    		SharedPrefsUtil.setParam(mApp, "remind_" + mSn, isChecked);
    	}
    };
	
	/**
	 * Sends one "ra0" network entry in "wificlient" mode, with the SSID and password taken from
	 * the fields; the password may be empty. IP and DNS are both set to "dhcp". The reply goes to
	 * mHandlerNetSetAck, and the request and its id are then handed to the base activity.
	 */
	private void connectWifi()
	{
		mcld_ctx_net_set ctx = new mcld_ctx_net_set();
		mcld_cls_network network = new mcld_cls_network();

		network.enable = 1;
		network.token="ra0";
		network.use_wifi_mode = "wificlient";
		network.use_wifi_ssid = mEditTextSsid.getText().toString();
		network.use_wifi_passwd = mEditTextPass.getText().toString();

		ctx.networks = new mcld_cls_network[1];
		ctx.networks[0] = network;

		mcld_cls_ip ip = new mcld_cls_ip();
		ip.enable = 1;
		ip.mode = "dhcp";
		// The IP settings are attached after the network is put in the array; that works because
		// the array holds the same object.
		network.ip_obj = ip;
		
		mcld_cls_dns dns = new mcld_cls_dns();
		dns.enable = 1;
		dns.mode = "dhcp";
		ctx.dns = dns;

		ctx.sn = mSn;
		ctx.handler = mHandlerNetSetAck;
		mApp.mAgent.net_set(ctx);
		setCurrentRequest(ctx);
		setRequestId(ctx.getId());
	}
}
