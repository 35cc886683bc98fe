/*
 * Shows a device's external accessories in a three-column pull-to-refresh grid that ends with an
 * "add" cell. onResume clears the shared mApp.mexdevslist, builds the grid through init and calls
 * exdevGet. exdevGet sends a fetch request either through the local agent for the serial number or
 * through the app's main agent. The reply arrives on mAgentExdevGetHandler, which copies the count
 * and entries from that same agent's exdev store into the shared list and refreshes GroupAdapter.
 * Tapping a cell opens type selection, motion detection or the parameter screen, and each gets the
 * serial number and the local flag.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdevs_get;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshBase;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.List;

public class McldActivityAttachmentList extends McldActivity {
	
	public McldApp mApp = null;
	private PullToRefreshGridView mPullRefreshGridView;
	private ImageButton button_close;
	private GridView mGridView;
	private GroupAdapter groupAdapter;
	private Context mContext;
	private Boolean isdisplay = true;
	private static int MotionType = 1;
	private static int Emergency_PushType = 5;
	private static int DoorType = 6;	
	private List<mcld_exdev> exdevs;
	private String mSerialNumber;
	private Boolean isLocalDevOperation;

	/**
	 * Converts dp to pixels by scaling with screen density and rounding half up; at density 2.0, 1
	 * dp gives (int)(2.0 + 0.5) = 2 px. getView uses it to take one separator width off each
	 * column.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(MResource.getLayoutIdByName(this, "attachment_list"));
		setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_accessory")));
		mContext = this;
		mApp = (McldApp) mContext.getApplicationContext();
		// The serial number and local flag are passed on to every screen started from the grid,
		// and they choose which agent exdevGet and the handler use.
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		setActivityBackEvent();
	}

	/**
	 * Builds a new adapter over mApp.mexdevslist and wires up the grid each time it runs; onResume
	 * calls it, and so does the handler if the adapter is still null.
	 */
	private void init() {
		groupAdapter = new GroupAdapter(this, mApp.mexdevslist);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(MResource.getViewIdByName(
				mContext, "attachmentlist"));
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					// A pull sets isdisplay to false, so neither exdevGet nor the handler touches
					// the progress dialog; onRefreshComplete closes the pull spinner instead.
					public void onRefresh() {
						isdisplay = false;
						exdevGet();
					}
				});
		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter reports one more cell than the list size, so a position equal to the
				// size is the trailing add cell; with 3 accessories, position 3 opens type
				// selection.
				if (position == mApp.mexdevslist.size()) {
					Intent intent = createIntent(McldActivityTypeSelect.class);
					intent.putExtra("SerialNumber", mSerialNumber);
					intent.putExtra("isLocalDevOperation", isLocalDevOperation);		
					startActivity(intent);
				} else {
					// Type 0 entries open motion detection settings with the exdev flag set; any
					// other type opens the parameter screen with the entry's id, name, type and
					// record time.
					if (mApp.mexdevslist.get(position).type == 0) {
						Intent intent = createIntent(McldActivityManageMotionDetection.class);
						intent.putExtra("exdev", true);
						intent.putExtra("SerialNumber", mSerialNumber);
						intent.putExtra("isLocalDevOperation", isLocalDevOperation);		
						startActivity(intent);
					} else {
						Intent intent = createIntent(McldActivityParameterSet.class);					
						intent.putExtra("SerialNumber", mSerialNumber);
						intent.putExtra("isLocalDevOperation", isLocalDevOperation);		
						intent.putExtra("id", mApp.mexdevslist.get(position).id);
						intent.putExtra("nick", mApp.mexdevslist.get(position).name);
						intent.putExtra("type", mApp.mexdevslist.get(position).type);						
						intent.putExtra("rtime", mApp.mexdevslist.get(position).recordtime);
						startActivity(intent);						
					}
				}
			}
		});
		mGridView.setAdapter(groupAdapter);
		button_close = (ImageButton) findViewById(MResource.getViewIdByName(this,
				"button_close"));
		// The close button is hidden, so its finish listener only takes effect if the view is made
		// visible again.
		button_close.setVisibility(View.GONE);
		button_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});

	}

	/**
	 * Runs on the main thread with the reply to the request built in exdevGet; a non-null result
	 * is an error code, which is shown as a toast while the list stays as it was.
	 */
	Handler mAgentExdevGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_exdevs_get ret_exdevs_get = (mcld_ret_exdevs_get) msg.obj;
			if (isdisplay) {
				dismissProgressDialog();
			}
			// Runs on every reply, success or error, so the pull spinner is always closed.
			mPullRefreshGridView.onRefreshComplete();
			if (ret_exdevs_get.result != null) {
				showToast(ErrorCode.getErrorInfo(mContext, ret_exdevs_get.result));
			} else {
				// The reply carries only the status; the entries are read back from the mExDevs
				// store of the agent that sent the request, picked again by isLocalDevOperation.
				mApp.mexdevslist.clear();
				int counts = 0;
				if (isLocalDevOperation) {
					mcld_agent mAgent = mApp.getLocalAgent(mSerialNumber);
					counts = mAgent.mExDevs.get_exdev_counts();
				} else {
					counts = mApp.mAgent.mExDevs.get_exdev_counts();
				}
					
				MLog.e("exdev", "counts is" + counts);
				// With zero entries the cleared list is still pushed to the adapter, so the grid
				// shows only the add cell.
				if (counts == 0) {
					if (mApp != null && groupAdapter != null) {
						groupAdapter.refresh(mApp.mexdevslist);
					}
				} else {
					for (int i = 0; i < counts; i++) {
						if (isLocalDevOperation) {
							mcld_agent mAgent = mApp.getLocalAgent(mSerialNumber);
							mApp.mexdevslist.add(mAgent.mExDevs.get_dev_by_index(i));							
						} else {
							mApp.mexdevslist.add(mApp.mAgent.mExDevs.get_dev_by_index(i));
						}
					}
					if (mApp != null) {
						// Covers a reply that arrives before init has built the adapter.
						if(groupAdapter == null){
							MLog.e("exdev", "null");
							init();
						}
						groupAdapter.refresh(mApp.mexdevslist);
					}
				}
			}
		}
	};

	/**
	 * Grid adapter over the accessory list plus one trailing add cell; the column width is a third
	 * of the display width and is fixed when the adapter is built.
	 */
	private class GroupAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> list;
		private LinearLayout linearLayout;
		protected LayoutInflater mInflater;
		private int mColumnWidth;
		private List<mcld_exdev> exdevs;
		

		public GroupAdapter(Context context, List<mcld_exdev> exdevs) {
			this.exdevs = exdevs;
			mContext = context;
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			// For example, a display 1080 px wide gives 360 px per column; getView then takes 1 dp
			// off for the separator.
			mColumnWidth = wm.getDefaultDisplay().getWidth() / 3;
			MLog.e("exdev", "mColumnWidth is: "+mColumnWidth);

			mInflater = LayoutInflater.from(context);
		}

		public void refresh(List<mcld_exdev> mArrayList) {
			this.exdevs = mArrayList;
			notifyDataSetChanged();
		}

		public int getCount() {
			// The extra 1 is the add cell at position exdevs.size().
			return exdevs.size() + 1;
		}

		/**
		 * Returns null; the click listener looks entries up by position in mApp.mexdevslist
		 * instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses rows through ViewHolder tags, so the column width is set only when a row is first
		 * inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						MResource.getLayoutIdByName(mContext, "attachment_grid_item"), null);
				holder.mImageView = (ImageView) convertView
						.findViewById(MResource.getViewIdByName(mContext, "group_image"));
				holder.mTextViewTitle = (TextView) convertView
						.findViewById(MResource.getViewIdByName(mContext, "group_title"));
				holder.mTextViewNick = (TextView) convertView
						.findViewById(MResource.getViewIdByName(mContext, "nick"));		
				holder.mRightline = convertView
						.findViewById(MResource.getViewIdByName(mContext, "rightline"));
				holder.mTopline = convertView
						.findViewById(MResource.getViewIdByName(mContext, "topline"));
				linearLayout = (LinearLayout) convertView
						.findViewById(MResource.getViewIdByName(mContext, "content"));
				// 设置列宽
				ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
				params.width = mColumnWidth - dip2px(mContext, 1);
				linearLayout.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Positions 0 to 2 make up the first row of the three-column grid and show the top
			// line; later rows hide it.
			if (position > 2) {
				holder.mTopline.setVisibility(View.GONE);
			} else {
				holder.mTopline.setVisibility(View.VISIBLE);
			}
			if (position == exdevs.size()) {
				holder.mTextViewTitle.setText(getString(MResource.getStringIdByName(mContext,
						"mcs_add_accessory")));
				holder.mTextViewNick.setText("");
				holder.mImageView.setBackgroundResource(MResource.getDrawableIdByName(mContext,
						"add_attachment"));
			} else {				
				
				MLog.e("exdev", "name is : " + exdevs.get(position).name);
				// A missing or empty name falls back to the accessory id as the nickname.
				if(exdevs.get(position).name == null || exdevs.get(position).name.equals("")){
					MLog.e("exdev", "null");
					holder.mTextViewNick.setText(exdevs.get(position).id);
				}else{
					holder.mTextViewNick.setText(exdevs.get(position).name);
				}
				// Only types 6, 5 and 1 set a title and icon here; motion entries also blank the
				// nickname set just above.
				if (exdevs.get(position).type == DoorType) {
					holder.mTextViewTitle.setText(getString(MResource.getStringIdByName(mContext,
							"mcs_magnetic")));
					holder.mImageView.setBackgroundResource(MResource.getDrawableIdByName(mContext, "door"));
				} else if (exdevs.get(position).type == Emergency_PushType) {
					holder.mTextViewTitle.setText(getString(MResource.getStringIdByName(mContext,
							"mcs_sos")));
					holder.mImageView.setBackgroundResource(MResource.getDrawableIdByName(mContext,
							"emergency_push"));
				} else if (exdevs.get(position).type == MotionType) {
					holder.mTextViewTitle.setText(getString(MResource.getStringIdByName(mContext,
							"mcs_motion_detection")));					
					holder.mImageView.setBackgroundResource(MResource.getDrawableIdByName(mContext,
							"scene_move"));
					holder.mTextViewNick.setText("");
				}
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView mTextViewTitle;
			public TextView mTextViewNick;	
			public ImageView mImageView;
			public View mRightline;
			public View mTopline;
		}

	}

	/**
	 * Asks for up to 10 entries from index 0 with flag 1 for this serial number, and names
	 * mAgentExdevGetHandler as the reply target. The request is then registered with the base
	 * activity through setCurrentRequest and setRequestId.
	 */
	private void exdevGet() {
		if (isdisplay) {
			displayProgressDialog();
		}
		mcld_ctx_exdevs_get ctx_exdevs_get = new mcld_ctx_exdevs_get();
		ctx_exdevs_get.sn = mSerialNumber;
		ctx_exdevs_get.handler = mAgentExdevGetHandler;
		ctx_exdevs_get.flag = 1;
		ctx_exdevs_get.counts = 10;
		ctx_exdevs_get.start = 0;
		if(isLocalDevOperation){
			mcld_agent mAgent = mApp.getLocalAgent(mSerialNumber);
			mAgent.exdevs_get(ctx_exdevs_get);
		}else{
			mApp.mAgent.exdevs_get(ctx_exdevs_get);
		}
		setCurrentRequest(ctx_exdevs_get);
		setRequestId(ctx_exdevs_get.getId());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Entering the screen shows the progress dialog, and clearing the list first leaves only
		// the add cell until the reply arrives.
		isdisplay = true;
		mApp.mexdevslist.clear();
		init();
		exdevGet();
		MLog.e("exdev", "onresume");
	}

}
