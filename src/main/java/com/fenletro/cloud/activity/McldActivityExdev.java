/*
 * Shows the accessories and the current scene mode of one device, picked by the serial number
 * passed in the intent. Each onResume sends a scene_get request through a per-device local agent
 * or the app-wide agent. The reply arrives on mAgentScenesGetHandler, which replaces the scene
 * list, refreshes the adapter and writes the mode label. initFunction must run before initView and
 * before any request, because the handlers it creates are attached to each request context. Every
 * request overwrites the static current-request context and id, and onDestroy clears the context.
 */
package com.fenletro.cloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.adapter.AccessoryAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_scene;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class McldActivityExdev extends McldActivity {
	
	/**
	 * Static, so it is shared by every instance of this screen; it holds the id of the last
	 * request sent from any of them.
	 */
	public static long mRequestId;
	public static mcld_ctx mCurrentRequestCtx;

	/**
	 * Emptied in onPause; nothing in this class adds to it.
	 */
	List<Long> mCancelledReqList;

	private String mSerialNumber;

	private TextView textView, textView1;
	
	private String select;

	public McldApp mApp = null;
	
	private mcld_ctx_scene_set ctx_scene_set;

	private RelativeLayout button_set;

	private Context mContext;
	public static AppMsg appMsg;
	private Dialog myDialog;
	
	private ListView mGridViewDev;
	
	private AccessoryAdapter mAdapter;
	
	private List<mcld_scene> scenes = new ArrayList<mcld_scene>();
	/**
	 * Chooses the transport for every request: true uses mApp.getLocalAgent(serial), false uses
	 * mApp.mAgent.
	 */
	private Boolean isLocalDevOperation;
	private int REQUESTCODE=1;
	
	
	
	private Handler mAgentScenesetHandler;
	private Handler mAgentScenesGetHandler;
	private View helpButton;
	private ScrollView sv;

	/**
	 * Both handlers dismiss the progress dialog that getScenesinfo or sceneSet opened before they
	 * act on the reply.
	 */
	public void initFunction() {
		mAgentScenesetHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_scene_set ret_scene_set;
				ret_scene_set = (mcld_ret_scene_set) (msg.obj);
				dismissProgressDialog();
				// A non-null result means the set failed; ErrorCode turns that code into readable
				// text.
				if (ret_scene_set.result != null) {
					showToast(ErrorCode.getErrorInfo(mContext,
							ret_scene_set.result));
				} else {
					showToast(true, MResource.getStringValueByName(mContext,
							"mcs_set_successfully"));
				}

			}
		};
		this.mAgentScenesGetHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				mcld_ret_scene_get ret_scene_get = (mcld_ret_scene_get) msg.obj;

				dismissProgressDialog();

				// Returns after showing the error, so the list and labels keep their earlier
				// values.
				if (ret_scene_get.result != null) {
					showToast(ErrorCode.getErrorInfo(mContext, ret_scene_get.result));
					return;
				} else {
					// If scenes is null, the dialog is dismissed but the list, select and labels
					// stay as they were.
					if (ret_scene_get.scenes != null) {
						scenes = ret_scene_get.scenes;
						select=ret_scene_get.select;
						mAdapter.refresh(scenes);
						textView1.setText(mContext.getString(MResource.getStringIdByName(mContext, "mcs_scene_now")));
						
						// select is compared without a null check, so a reply with scenes must
						// also carry select.
						if(select.equals("in"))
							textView.setText(": "+mContext.getString(MResource.getStringIdByName(mContext, "mcs_home_mode")));
						if(select.equals("out"))
							textView.setText(": "+mContext.getString(MResource.getStringIdByName(mContext, "mcs_away_home_mode")));
						// In auto mode the label shows the mode in effect now, for example ": Home
						// mode(Auto)". If now is neither "in" nor "out", nowStr stays empty and
						// the label reads ": (Auto)".
						if(select.equals("auto")){
							String nowStr="";
							if(ret_scene_get.now.equals("in"))
							{
								nowStr=mContext.getString(MResource.getStringIdByName(mContext, "mcs_home_mode"));
							}
							else if (ret_scene_get.now.equals("out")) {
								nowStr=mContext.getString(MResource.getStringIdByName(mContext, "mcs_away_home_mode"));
							}
							textView.setText(": "+nowStr+"("+mContext.getString(MResource.getStringIdByName(mContext, "mcs_auto"))+")");
							
						}
					}
				}

			};
		};
		
	};

	@Override
	public Dialog onCreateDialog(int id) {
		// Only id 1, the help dialog, is built; any other id clears myDialog and returns null.
		switch (id) {
		// help Dialog
		case 1:
			LayoutInflater factory = LayoutInflater.from(this);
			final View viewDialog = factory.inflate(MResource.getLayoutIdByName(this, "scene_help"), null);
			ImageView tip = (ImageView) viewDialog.findViewById(MResource.getViewIdByName(mContext, "tip_img"));
			// The help image follows the locale's country: CN gets auto_help, TW, HK and MO get
			// auto_help_tw, and every other country gets auto_help_en.
			String country = getResources().getConfiguration().locale.getCountry();
			if ("CN".equals(country)) {
				tip.setImageResource(MResource.getDrawableIdByName(mContext, "auto_help"));
			} else if ("TW".equals(country) || "HK".equals(country)|| "MO".equals(country)) {
				tip.setImageResource(MResource.getDrawableIdByName(mContext, "auto_help_tw"));
			} else {
				tip.setImageResource(MResource.getDrawableIdByName(mContext, "auto_help_en"));
			}
			viewDialog.findViewById(MResource.getViewIdByName(mContext, "i_know_btn")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// myDialog is the dialog created below; the button can only be tapped after
					// that assignment has run.
					myDialog.dismiss();

				}
			});
			myDialog = new Dialog(this, MResource.getStyleIdByName(mContext, "dialog"));
			myDialog.setContentView(viewDialog);
			break;
		default:
			myDialog = null;
		}
		return myDialog;
	}

	public void initView() {
		
		textView = (TextView) this.findViewById(MResource.getViewIdByName(mContext, "select_scene"));
		textView1 = (TextView) this.findViewById(MResource.getViewIdByName(mContext, "scene"));
		mGridViewDev = (ListView) findViewById(MResource.getViewIdByName(mContext, "attachmentlist"));
		// Both flags stay false if the serial number is not in the chosen device list.
		boolean isAdd = false;
		boolean sup_IO = false;
		
		if (isLocalDevOperation) {
			for (int i = 0; i < mApp.mLocalDevList.size(); i++) {
				if (mApp.mLocalDevList.get(i).sn.equals(mSerialNumber)) {
					
					// isAdd is true only when the matching device reports an rffreq of exactly
					// "868".
					isAdd = "868".equals(mApp.mLocalDevList.get(i).rffreq);
					sup_IO = false;
					break;
				}
			}
		} else {
			for (int i = 0; i < mApp.mdevslist.size(); i++) {
				if (mApp.mdevslist.get(i).sn.equals(mSerialNumber)) {
					isAdd = "868".equals(mApp.mdevslist.get(i).rffreq);
					sup_IO = false;
					break;
				}
			}
		}
		// The adapter starts with the empty scenes list and is refreshed when the scene_get reply
		// arrives.
		mAdapter = new AccessoryAdapter(scenes,mContext,isAdd,sup_IO);
		mGridViewDev.setAdapter(mAdapter);
		mGridViewDev.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				MLog.e("exdev","click");
				// the item after the last accessory opens the type selection
				if(position==scenes.get(1).scene_exdevs.size())
				{
				Intent intent = createIntent(McldActivityTypeSelect.class);
				intent.putExtra("SerialNumber", mSerialNumber);
				intent.putExtra("isLocalDevOperation", isLocalDevOperation);
				McldActivityExdev.this.startActivity(intent);
				}
				else
				{
					MLog.e("exdev","click1");
					MLog.e("exdev","click2"+scenes.get(1).scene_exdevs.get(position).type);
					  Intent intent = createIntent(McldActivityParameterSet.class);
					  intent.putExtra("SerialNumber", mSerialNumber);
					  intent.putExtra("index", position);
					  intent.putExtra("isLocalDevOperation",
					  isLocalDevOperation);
					  // The accessory's id, name and type go to the parameter screen together with
					  // its list position.
					  intent.putExtra("id", scenes.get(1).scene_exdevs.get(position).id );
					  intent.putExtra("nick", scenes.get(1).scene_exdevs.get(position).name);
					  intent.putExtra("type", scenes.get(1).scene_exdevs.get(position).type);
					  startActivity(intent);
					 
				}
			}
		});
		
		helpButton = findViewById(MResource.getViewIdByName(this, "button_help"));
		button_set = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "button_set"));
		MLog.e("exdev","help is: "+SharedPrefsUtils.getParam(mContext, "scene_help"));
		// The value is cast to Boolean, so the stored "scene_help" entry must be a boolean. When
		// it is true it is set to false, so the flag reads true at most once.
		if ((Boolean) SharedPrefsUtils.getParam(mContext, "scene_help")) {
			SharedPrefsUtils.setParam(mContext, "scene_help", false);
		}

		helpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showDialog(1);
			}
		});
		button_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(McldActivityExdev.this, McldActivityExdevScenes.class);
				intent.putExtra("SerialNumber", mSerialNumber);
				intent.putExtra("isLocalDevOperation", isLocalDevOperation);
				McldActivityExdev.this.startActivity(intent);
			}
		});
		
		View mButtonBack = findViewById(MResource.getViewIdByName(this, "button_back"));

		mButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}
	/**
	 * Maps a page index to a scene number: 0 gives 1, 1 gives 3, and any other value, for example
	 * 5, gives 2.
	 */
	private int getcurrentScene(int currentPage) {
		int now_use_for_scene=1;
		
		switch (currentPage) {
		case 0:
			now_use_for_scene = 1;
			break;
		case 1:
			now_use_for_scene = 3;
			break;
		default:
			now_use_for_scene = 2;
			break;
		}
		
		return now_use_for_scene;
	}

	/**
	 * Fields are set before initFunction and initView because both read mContext, mSerialNumber
	 * and isLocalDevOperation.
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "accessory"));
		DisplayMetrics dm = new DisplayMetrics();
		mApp = (McldApp) getApplicationContext();
		
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		mContext = this;
		
		mCancelledReqList = new ArrayList<Long>();
		mSerialNumber = this.getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = this.getIntent().getBooleanExtra("isLocalDevOperation", false);

		initFunction();
		initView();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up changes made on the accessory, type and scene screens
		// started from here.
		this.getScenesinfo();
	
	}
	private void getScenesinfo(){
        displayProgressDialog(false);
		
		mcld_ctx_scene_get ctx_scene_get = new  mcld_ctx_scene_get();
		ctx_scene_get.sn=mSerialNumber;
		// The reply is delivered to this handler, which updates the list and labels on the main
		// thread.
		ctx_scene_get.handler = mAgentScenesGetHandler;

		if (isLocalDevOperation) {
			mcld_agent mAgent = mApp.getLocalAgent(mSerialNumber);
			mAgent.scene_get(ctx_scene_get);
		} else {
			mApp.mAgent.scene_get(ctx_scene_get);
		}

		// Recorded after the request is sent, so the static fields always point at the newest
		// request.
		setCurrentRequest(ctx_scene_get);
		setRequestId(ctx_scene_get.getId());
	}
	
	private void sceneSet(mcld_scene scene) {

		
		displayProgressDialog(false);
		
		ctx_scene_set = new  mcld_ctx_scene_set();
		ctx_scene_set.sn=mSerialNumber;
		ctx_scene_set.handler = mAgentScenesetHandler;
		// select is the value from the last scene_get reply, so it stays null until a reply has
		// arrived.
		ctx_scene_set.all=0;
		ctx_scene_set.scene=scene;
		ctx_scene_set.select=select;
		
		if (isLocalDevOperation) {
			mcld_agent mAgent = mApp.getLocalAgent(mSerialNumber);
			mAgent.scene_set(ctx_scene_set);
		} else {
			mApp.mAgent.scene_set(ctx_scene_set);
		}

		setCurrentRequest(ctx_scene_set);
		setRequestId(ctx_scene_set.getId());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for REQUESTCODE (1) change the label: 0 quiet, 1 out, 2 active, and any
		// other value, including a missing extra, auto.
		if (requestCode == REQUESTCODE) {
			int result = data.getIntExtra("scene", 0);
			
			if (result == 0) {
				this.textView.setText(this.getString(MResource.getStringIdByName(mContext, "mcs_quiet_mode")));
			} else if (result == 1) {
				this.textView.setText(this.getString(MResource.getStringIdByName(mContext, "mcs_out_mode")));
			} 
			else if(result==2){
				this.textView.setText(this.getString(MResource.getStringIdByName(mContext, "mcs_active_mode")));
			}
			else {
				this.textView.setText(this.getString(MResource.getStringIdByName(mContext, "mcs_auto")));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	/**
	 * Returns the first scene whose name equals the given name, or null if none matches; a scene
	 * with a null name would throw.
	 */
	private mcld_scene getScenebyName(List<mcld_scene> scenes,String name)
	{
		mcld_scene scene;
		for(int j=0;j<scenes.size();j++)
		{
			if(scenes.get(j).name.equals(name))
			{
				scene=scenes.get(j);
				return scene;
			}
		}
		return null;
	}
	public void onPause() {
		 super.onPause();
		    if(mCancelledReqList != null)
		    {
		        mCancelledReqList.clear();
		    }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears only the shared context; mRequestId keeps the last id.
		mCurrentRequestCtx = null;
	}

	public void setCurrentRequest(mcld_ctx ctx) {
		mCurrentRequestCtx = ctx;
	}

	public void setRequestId(long id) {
		mRequestId = id;
	}

}
