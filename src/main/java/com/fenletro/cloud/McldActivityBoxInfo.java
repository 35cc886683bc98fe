/*
 * Shows the cameras recorded by one box device, whose serial number comes in the intent, in a
 * pull-to-refresh grid, and lets the user open a camera's playback or delete its recordings. A
 * box_get request loads the list; its reply stores the cameras in cls_ipcs and passes them to the
 * adapter. A tap opens a playback screen for the camera at that grid position. A long press shows
 * a delete popup and remembers the position, and tapping delete sends box_set for that camera. A
 * successful box_set reply triggers another box_get, so the grid reloads after each delete.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.pull.library.PullToRefreshBase;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import com.fenletro.cloud.activity.McldActivityManage;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityBoxInfo extends McldActivity {
	
	private BoxInfoAdapter mBoxInfoAdapter;
	
	private GridView mGridViewDev ;
	PullToRefreshGridView mPullToRefreshGridView;
	private LinearLayout mPlaysurface;
	private LinearLayout mSettings_main;
	private LinearLayout msettingAll;
	/**
	 * Latest camera array from the box_get reply; the tap and delete handlers index it by grid
	 * position, so it has to line up with the adapter's rows.
	 */
	mcld_cls_ipcs[] cls_ipcs;
	String mSerialNumber = "";
	
	private PopupWindow mPopupDelete;
	private TextView mTextDelete;
	/**
	 * Grid position of the last long-pressed item, read later by the delete popup's click handler.
	 */
	private int mPosition;
	private Boolean mStyleLux = false;
	private Boolean mStyleVimtag = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_box_info"));
		
		// Only the exact string "true" turns on this style; it decides which playback activity a
		// tap opens.
		if (MResource.getStringValueByName(this,"mcs_style_vimtag", "false").equals("true"))
		{
			mStyleVimtag = true;
		}
		
		setActivityBackEvent();
		mSerialNumber = this.getIntent().getStringExtra("SerialNumber");
		setActivityTitle("box:"+mSerialNumber);
		
		
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(MResource.getViewIdByName(this,"pull_refresh_grid"));
		// The listeners go on the inner GridView that the pull-to-refresh wrapper holds, not on
		// the wrapper itself.
		mGridViewDev =  mPullToRefreshGridView.getRefreshableView();
		mGridViewDev.setOnItemClickListener(mOnItemClickListener);
		mGridViewDev.setOnItemLongClickListener(mOnItemLongClickListener);
		
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshBoxInfo();
			}
		});
		
		mPlaysurface = (LinearLayout) findViewById(MResource.getViewIdByName(this, "playsurface"));
		mSettings_main = (LinearLayout) findViewById(MResource.getViewIdByName(this,"settings_main"));
		msettingAll = (LinearLayout) findViewById(MResource.getViewIdByName(this,"sets"));
		
		//设置监听
		mSettings_main.setOnClickListener(mManageOnClickListener);
		
		// No code in onCreate has filled cls_ipcs yet, so the rows arrive later through
		// refreshBoxinfo in the box_get reply handler.
		mBoxInfoAdapter = new BoxInfoAdapter(this,cls_ipcs,mSerialNumber,mGridViewDev);
		mGridViewDev.setAdapter(mBoxInfoAdapter);

		
		//popup长按删除
		LayoutInflater inflater = LayoutInflater.from(this);
		View popView = inflater.inflate(MResource.getLayoutIdByName(this, "popup_localdelete"), null);
		// The -2 sizes are WRAP_CONTENT in both directions; focus is turned on a few lines below.
		mPopupDelete = new PopupWindow(popView, -2, -2,false);
		fixPopupWindow(mPopupDelete);
		// A background drawable together with focus lets a touch outside the popup dismiss it.
		mPopupDelete.setBackgroundDrawable(new BitmapDrawable());
		mPopupDelete.setFocusable(true);
		mTextDelete = (TextView) popView.findViewById(MResource.getViewIdByName(this, "popup_delete"));
		
		mTextDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				mPopupDelete.dismiss();
				MLog.e("delete box video!");
				mcld_ctx_box_set ctx_box_set =new mcld_ctx_box_set();
				ctx_box_set.handler = mAgentBoxSetHandler;
				ctx_box_set.sn      = mSerialNumber;
				MLog.e("mPosition:"+mPosition);
				// The camera serial is taken from the row saved by the long-press listener, so the
				// delete targets that item.
				ctx_box_set.ipc_sn	= cls_ipcs[mPosition].sn;
				mApp.mAgent.box_set(ctx_box_set);
			}
		});
		
		displayProgressDialog();
		refreshBoxInfo();
	}
	
	/**
	 * Handles the box_set reply: a null result means success, so the grid reloads under a progress
	 * dialog; any other result is shown as a toast.
	 */
	Handler mAgentBoxSetHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			dismissProgressDialog();
			
			mcld_ret_box_set ret_box_set = (mcld_ret_box_set) msg.obj;
			if(ret_box_set.result==null)
			{		
				refreshBoxInfo();
				displayProgressDialog();
			}
			else {
				Toast.makeText(McldActivityBoxInfo.this, ErrorUtils.getError(McldActivityBoxInfo.this, ret_box_set.result), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Sends a box_get with flag 1 for this box and records the request and its id in the base
	 * activity. It runs on create, on pull-to-refresh and after a successful delete.
	 */
	public void refreshBoxInfo()
	{
		mcld_ctx_box_get ctx_box_get = new mcld_ctx_box_get();
		ctx_box_get.sn	 = mSerialNumber;
		ctx_box_get.handler = mAgentIpcsGetHandler;
		ctx_box_get.flag = 1;
		mApp.mAgent.box_get(ctx_box_get);
		super.setCurrentRequest(ctx_box_get);
		super.setRequestId(ctx_box_get.getId());
	}

	Handler mAgentIpcsGetHandler =  new AgentHandler() {

		@Override
		public void handleMsg(Message msg) {
			
			// Both the progress dialog and the pull-to-refresh spinner are ended on every reply,
			// success or error, so neither stays visible after a failure.
			dismissProgressDialog();
			mPullToRefreshGridView.onRefreshComplete();
			
			mcld_ret_box_get ret_box_get = (mcld_ret_box_get) msg.obj;
			if(ret_box_get.result==null)
			{
				cls_ipcs = ret_box_get.ipcs;
				mBoxInfoAdapter.refreshBoxinfo(ret_box_get.ipcs);
			}else {
				Toast.makeText(McldActivityBoxInfo.this, ErrorUtils.getError(McldActivityBoxInfo.this, ret_box_get.result), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			if(cls_ipcs[position]!=null)
			{
				// The two styles use different playback screens and different extra keys for the
				// camera serial: "SerialNumber2" here and "SerialNumber1" below.
				if (mStyleVimtag == true)
				{
					startActivity(new Intent(McldActivityBoxInfo.this,McldActivityVideoPlayBack.class)
					.putExtra("SerialNumber", mSerialNumber)
					.putExtra("SerialNumber2",cls_ipcs[position].sn));	
				}
				else 
				{
					startActivity(new Intent(McldActivityBoxInfo.this,McldActivityNewPlayBack1.class)
					.putExtra("SerialNumber", mSerialNumber)
					.putExtra("SerialNumber1",cls_ipcs[position].sn));	
				}
			}
			
		}
	};
	
	AdapterView.OnItemLongClickListener mOnItemLongClickListener =new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
				// Shifts the popup right by 2/7 of the item width and up by 3/4 of its height so
				// it overlaps the pressed item; for a 140×120 item that is x 40 and y -90.
				// Returning true consumes the press so no tap follows.
				mPopupDelete.showAsDropDown(view, view.getWidth()*2/7, -view.getHeight()*3/4);
				mPosition = position;
				return true;
		}
	};
		
	View.OnClickListener mManageOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			if (v == mSettings_main)
			{
				Intent intents = new Intent(McldActivityBoxInfo.this,McldActivityManage.class);
				intents.putExtra("SerialNumber", mSerialNumber);
				// The manage screen is started with CLEAR_TOP and this screen finishes, so it does
				// not stay underneath.
				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intents);
				finish();
			}
		}
	};
	
	/**
	 * Runs only below API level 14. It uses reflection to swap the popup's scroll listener for a
	 * wrapper that forwards scroll events only while the anchor's weak reference still holds a
	 * view. If any reflection step throws, the error is printed and the original listener stays.
	 */
	private void fixPopupWindow(final PopupWindow window)
	{
		if(Build.VERSION.SDK_INT<14)
		{
			try 	
			{
				final Field fAnchor = PopupWindow.class.getDeclaredField("mAnchor");
				fAnchor.setAccessible(true);
				Field listener = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
				listener.setAccessible(true);
				final ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener) listener.get(window);
				final ViewTreeObserver.OnScrollChangedListener newListener = new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						try {
							WeakReference<View> mAnchor = (WeakReference<View>) fAnchor.get(window);
							if (mAnchor != null && mAnchor.get() != null) {
								originalListener.onScrollChanged();
							} 
						} catch (IllegalAccessException e) { 
							e.printStackTrace();
						}
					}
				};
				listener.set(window, newListener);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
}
