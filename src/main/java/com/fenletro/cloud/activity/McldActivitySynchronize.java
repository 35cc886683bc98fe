/*
 * Pushes the scene saved under the "scene" preference to devices with hasexdev 1 whose own scene
 * differs, and lists those devices with their scene and status. Pressing the sync button refreshes
 * the device list. The refresh reply fills the app-wide parallel lists NotsameNameList and
 * NotsameSceneList and starts a chain of scene_set requests. The requests go out one at a time:
 * each reply to mAgentSceneSetHandler advances count and sends the next, skipping devices that are
 * not online. When count reaches originCount, the devices still listed are copied into this
 * activity's own lists and the adapter is rebound to them.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.cloud.bean.mcld.mcld_ret_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_set;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class McldActivitySynchronize extends McldActivity {

	private Context mContext;
	private Button button;
	private ImageButton button_close;

	/**
	 * Index into mApp.NotsameNameList of the device whose scene_set reply is awaited, which is
	 * also the number of entries already handled in the current chain.
	 */
	private int count = 0;
	private Boolean offline = true;
	/**
	 * One request object serves the whole chain; only its sn changes from device to device.
	 */
	private mcld_ctx_scene_set scene_set;
	/**
	 * Size of the shared lists when the chain started; count reaching it ends the chain.
	 */
	private int originCount = 0;
	private ListView listView;
	private GroupAdapter groupAdapter;

	private boolean isnull = true;
	private List<Integer> removes = new ArrayList<>();

	/**
	 * Filled only when a chain ends, in the same order as the shared lists, and then handed to the
	 * adapter as its data.
	 */
	public ArrayList<String> NotsameNameList = new ArrayList<>();
	public ArrayList<String> NotsameSceneList = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_synchronization"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_synchronize"));
		mContext = this;
		mApp = (McldApp) mContext.getApplicationContext();
		init();
		setActivityBackEvent();

	}

	private void init(){
		mApp.mexdevslist.clear();
		// The adapter first holds the app's lists by reference, so the clear and add calls in
		// updateNotSameList appear after notifyDataSetChanged.
		groupAdapter = new GroupAdapter(this, mApp.NotsameNameList,mApp.NotsameSceneList);
		listView = (ListView) findViewById(MResource.getViewIdByName(mContext, "list"));
		listView.setAdapter(groupAdapter);
		button_close = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_close"));
		button_close.setVisibility(View.GONE);
		button = (Button)findViewById(MResource.getViewIdByName(mContext, "synch"));
		button.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				refresh();
			}
		});

	}


	private void updateNotSameList(){
		mApp.NotsameSceneList.clear();
		mApp.NotsameNameList.clear();
		// Walks every device by index. A device is listed only when its status is non-null, its
		// hasexdev is 1 and its scene does not equal the saved "scene" value; e.g. saved "in" and
		// device scene "out" adds it. The two lists stay parallel: entry i of each describes the
		// same device.
		for (int index = 0; index < mApp.mAgent.mDevs.get_dev_counts(); index++) {
			mcld_dev dev = mApp.mAgent.mDevs.get_dev_by_index(index);
			if (dev.status != null) {
				if(dev.hasexdev ==1){
					if ("online".equalsIgnoreCase(dev.status)) {
					}
					if(!dev.scene.equals(SharedPrefsUtils.getParam(mContext, "scene"))) {
						mApp.NotsameSceneList.add(dev.scene);
						mApp.NotsameNameList.add(dev.sn);
					}
				}
			}
		}
		groupAdapter.notifyDataSetChanged();
	}

	Handler mAgentSceneSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// ret is null when this handler posted the message itself to skip a device. Only a
			// real reply with a null result updates the cached scene of the device at index count.
			mcld_ret_scene_set ret = (mcld_ret_scene_set) msg.obj;
			if(ret != null){
				if(ret.result == null){
					MLog.e("exdev",  "null"+ mApp.NotsameNameList.get(count));
					mApp.mAgent.mDevs.get_dev_by_sn(mApp.NotsameNameList.get(count)).scene =(String) SharedPrefsUtils.getParam(mContext, "scene");
					MLog.e("exdev", "count is "+ count);

				}
			}
			// Incremented for every message, whether it is a success, an error or a skip, so the
			// chain moves on in every case.
			count ++;
			// Example: three listed devices give originCount 3, and the message that brings count
			// to 3 ends the chain.
			if (count == originCount) {
				dismissProgressDialog();
				NotsameSceneList.clear();
				NotsameNameList.clear();
				// Rebuilds this activity's lists from the first count shared entries, keeping
				// those whose device scene is not the saved scene value; count is then reset for
				// the next sync.
				for (int i = 0; i < count; i++) {
					if (mApp.mAgent.mDevs.get_dev_by_sn(mApp.NotsameNameList.get(i)).scene != SharedPrefsUtils.getParam(mContext, "scene")) {
						NotsameSceneList.add(mApp.NotsameSceneList.get(i));
						NotsameNameList.add(mApp.NotsameNameList.get(i));
					}
				}
				MLog.e("exdev", "NotsameSceneList.size is "+ NotsameSceneList.size());
				MLog.e("exdev", "NotsameNameList.size is "+ NotsameNameList.size());
				removes.clear();
				groupAdapter.refresh(NotsameNameList, NotsameSceneList);
				count = 0;
				offline = true;
			}else {
				// The next device in order gets a request on the reused scene_set only if it is
				// online with hasexdev 1. Otherwise an empty message is posted, so this handler
				// runs again and skips the device without a network call.
				mcld_dev dev = mApp.mAgent.mDevs.get_dev_by_sn(mApp.NotsameNameList.get(count));
				if ("online".equalsIgnoreCase(dev.status) && dev.hasexdev == 1) {
					scene_set.sn = mApp.NotsameNameList.get(count);
					mApp.mAgent.scene_set(scene_set);
				}else {
					mAgentSceneSetHandler.sendMessage(Message.obtain());
				}

			}

		}

	};


	Handler mAgentRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_devs_refresh ret = (mcld_ret_devs_refresh) msg.obj;
			// On success the lists are rebuilt and the chain is started; on failure the dialog
			// closes and the error code is shown as a toast.
			if (ret.result == null) {
				updateNotSameList();
				originCount = mApp.NotsameNameList.size();
				if (mApp.NotsameNameList.size() >0) {
					scene_set = new mcld_ctx_scene_set();
					scene_set.select = (String)SharedPrefsUtils.getParam(mContext, "scene");
					scene_set.all = 0;
					scene_set.handler = mAgentSceneSetHandler;
					count = 0;
					// Sends a request for the first online device with hasexdev 1 and counts the
					// skipped ones, so count ends on that device's index. Example: [A offline, B
					// offline, C online] sends for C with count 2, and C's reply makes count 3,
					// which equals originCount. If no device is online, the loop ends with count
					// equal to the size, sends nothing and only closes the dialog at the last
					// index.
					for (int i = 0;i< mApp.NotsameNameList.size(); i++) {
						mcld_dev dev = mApp.mAgent.mDevs.get_dev_by_sn(mApp.NotsameNameList.get(i));
						if ("online".equalsIgnoreCase(dev.status) && dev.hasexdev == 1) {
							scene_set.sn = mApp.NotsameNameList.get(i);
							mApp.mAgent.scene_set(scene_set);
							break;
						}  else {
							count++;
						}
						if (i == mApp.NotsameNameList.size() -1) {
							dismissProgressDialog();
						}
					}
				}else {
					dismissProgressDialog();
				}
			}else {
				dismissProgressDialog();
				showToast(ErrorCode.getErrorInfo(mContext, ret.result));
			}
		}

	};

	public void refresh(){
		// Its reply goes to mAgentRefreshHandler, which carries out the rest of the sync.
		mcld_ctx_devs_refresh devs_refresh = new mcld_ctx_devs_refresh();
		devs_refresh.filter = null;
		devs_refresh.handler = mAgentRefreshHandler;
		mApp.mAgent.devs_refresh(devs_refresh);
		displayLoadingDialog();
	}


	/**
	 * 用来比较同步信息
	 */
	private class GroupAdapter extends BaseAdapter{
		/**
		 * Parallel lists: position i shows namelist entry i as the device serial and scenelist
		 * entry i as its scene; getCount uses namelist alone.
		 */
		private ArrayList<String> namelist;
		private ArrayList<String> scenelist ;
		protected LayoutInflater mInflater;
		private LinearLayout linearLayout;
		private List<mcld_exdev> exdevs;
		private Context mContext;
		private int mColumnWidth;// 设置item的宽
		
		
		public GroupAdapter(Context context,ArrayList<String> name, ArrayList<String> scene) {
			this.namelist = name;
			this.scenelist = scene;
			this.mContext = context;
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			// One third of the default display width in pixels, e.g. 1080 gives 360.
			mColumnWidth = wm.getDefaultDisplay().getWidth() / 3;
			MLog.e("exdev", "mColumnWidth"+" is: "+mColumnWidth);
			this.mInflater = LayoutInflater.from(context);
		}

        public void refresh(ArrayList<String> name,ArrayList<String> scene){
        	this.namelist = name;
        	this.scenelist = scene;
        	this.notifyDataSetChanged();
        }
		@Override
		public int getCount() {
			return namelist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						MResource.getLayoutIdByName(mContext, "notsame_item"), null);
				viewHolder.mTextViewScene = (TextView) convertView.findViewById(MResource.getViewIdByName(mContext, "scene"));
				viewHolder.mTextViewTitle = (TextView) convertView.findViewById(MResource.getViewIdByName(mContext, "name"));
				viewHolder.mTextViewOffline = (TextView) convertView.findViewById(MResource.getViewIdByName(mContext, "offline"));
				// The layout's own offline text and colours are saved once per inflated row. A
				// recycled row may have had them replaced by the password-expired text and colour,
				// and these saved values restore them.
				viewHolder.mOfflineText = viewHolder.mTextViewOffline.getText();
				viewHolder.mOfflineColor = viewHolder.mTextViewOffline.getTextColors();
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MLog.e("exdev", "status is:"+ mApp.mAgent.mDevs.get_dev_by_sn(namelist.get(position)).status);

			// Status is looked up by serial on every bind, so each row shows the current device
			// record. "offline" and "InvalidAuth" in any letter case show the label; any other
			// status hides it.
			if ("offline".equalsIgnoreCase(mApp.mAgent.mDevs.get_dev_by_sn(namelist.get(position)).status)) {
				viewHolder.mTextViewOffline.setVisibility(View.VISIBLE);
				viewHolder.mTextViewOffline.setText(viewHolder.mOfflineText);
				viewHolder.mTextViewOffline.setTextColor(viewHolder.mOfflineColor);
			}else if("InvalidAuth".equalsIgnoreCase(mApp.mAgent.mDevs.get_dev_by_sn(namelist.get(position)).status)){
				viewHolder.mTextViewOffline.setVisibility(View.VISIBLE);
				viewHolder.mTextViewOffline.setText(MResource.getStringIdByName(mContext, "mcs_password_expired"));
				viewHolder.mTextViewOffline.setTextColor(Color.parseColor("#FCC056"));
			} else {
				viewHolder.mTextViewOffline.setVisibility(View.GONE);
			}
			// Numbering starts at 1: position+1 is added as a number before the string is joined,
			// so position 2 with serial S shows "3.S".
			viewHolder.mTextViewTitle.setText(position+1 + "." +namelist.get(position));
			// Only "in", "auto" and "out" set the text; any other scene value leaves whatever text
			// the row last held.
			switch (scenelist.get(position)) {
			case "in":
				viewHolder.mTextViewScene.setText(MResource.getStringValueByName(mContext, "mcs_home_mode"));
				break;

			case "auto":
				viewHolder.mTextViewScene.setText(MResource.getStringValueByName(mContext, "mcs_auto_switch_mode"));
				break;
			case "out":
				viewHolder.mTextViewScene.setText(MResource.getStringValueByName(mContext, "mcs_away_home_mode"));
				break;
			default:
				break;
			}

			return convertView;
		}
		public class ViewHolder{
			public TextView  mTextViewScene;
			public TextView  mTextViewTitle;
			public TextView mTextViewOffline;
			public CharSequence mOfflineText;
			public ColorStateList mOfflineColor;

		}

	}
}
