/*
 * Shows an "about" list for one device, picked by the "SerialNumber" intent extra, plus the
 * device's logo. An online or locally unknown device is queried through the agent, and the reply
 * handler fills the rows; a known offline device is shown from its cached fields with no request.
 * After a successful reply, a worker thread downloads the logo over HTTP and posts the bitmap to a
 * main-thread handler that sets the image view. The row list is shared with the adapter, and the
 * last reply is shared between the reply handler and the download thread.
 */
package com.fenletro.cloud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.util.MResource;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityDevinfo extends McldActivity {
	private McldListView mListViewInfo;
	private DevinfoAdapter mDevinfoAdapter;
	/**
	 * Cached device looked up by serial number; null when the agent's device list has no match,
	 * which forces a network query.
	 */
	private mcld_dev mDev;
	private ImageView mImageViewLogo;
	private String mSerialNumber = null;
	/**
	 * Written on the download worker thread and handed to the UI through a message, not read
	 * directly by the UI.
	 */
	private Bitmap bitmap;
	/**
	 * Backing list for the adapter; rows are only appended in this class, never removed.
	 */
	private List<Data> mArrayListInfo = new ArrayList<Data>();
	/**
	 * Last successful or failed reply; the download runnable reads its logo URL from here on
	 * another thread.
	 */
	private mcld_ret_dev_info_get ret_dev_info_get;
	/**
	 * True only when the string resource "mcs_style_luxcam" equals "true"; it suppresses the
	 * manufacturer row.
	 */
	private Boolean mStyleLux = false;

	/**
	 * One label/value row of the info list, e.g. key = the model label, value = the device's model
	 * string.
	 */
	public class Data {
		private String key;
		private String value;

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_devinfo"));
		init();
	}

	public void init() {
		setActivityTitle(getString(MResource.getStringIdByName(this,"mcs_about")));
		setActivityBackEvent();
		if(MResource.getStringValueByName(this, "mcs_style_luxcam", "false").equals("true")) {
			mStyleLux = true;
		}
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		mDev = mApp.mAgent.mDevs.get_dev_by_sn(mSerialNumber);
		mImageViewLogo = (ImageView) findViewById(MResource.getViewIdByName(this, "logo"));
		mListViewInfo = (McldListView) findViewById(MResource.getViewIdByName(this, "listview_info"));
		mDevinfoAdapter = new DevinfoAdapter(this, mArrayListInfo);
		mListViewInfo.setAdapter(mDevinfoAdapter);
		// Three cases: known and online queries the agent, known but not online uses cached
		// fields, unknown queries the agent anyway.
		if(mDev!=null){
			if("online".equalsIgnoreCase(mDev.status)){
				displayProgressDialog();//show progress dialog
				mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
				ctx_dev_info_get.sn = mSerialNumber;
				ctx_dev_info_get.handler = mAgentDevinfoHandler;
				mApp.mAgent.dev_info_get(ctx_dev_info_get);
				// The request is registered with the base activity after it has been sent.
				setCurrentRequest(ctx_dev_info_get);
				setRequestId(ctx_dev_info_get.getId());
			}
			else
			{
				// Offline path: builds model, software version and device id rows from the cached
				// device; no logo is fetched here.
				Data mDeviceInfo=new Data();			
				mDeviceInfo.setKey(getString(MResource.getStringIdByName(this, "mcs_model")));
				mDeviceInfo.setValue(mDev.model);
				mArrayListInfo.add(mDeviceInfo);
				
				mDeviceInfo=new Data();
				mDeviceInfo.setKey(getString(MResource.getStringIdByName(this, "mcs_software_version")));
				mDeviceInfo.setValue(mDev.ver);
				mArrayListInfo.add(mDeviceInfo);
				
				mDeviceInfo=new Data();
				mDeviceInfo.setKey(getString(MResource.getStringIdByName(this, "mcs_device_id")));
				mDeviceInfo.setValue(mDev.sn);
				mArrayListInfo.add(mDeviceInfo);
				
				mDevinfoAdapter.refreshList(mArrayListInfo);
				setListViewHeightBasedOnChildren(mListViewInfo);
				mListViewInfo.setBackgroundResource(MResource.getDrawableIdByName(this, "listview_round"));
			}			
		}
		else
		{
			// No cached device, so the agent is asked for the info by serial number alone.
			displayProgressDialog();//show progress dialog
			mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
			ctx_dev_info_get.sn = mSerialNumber;
			ctx_dev_info_get.handler = mAgentDevinfoHandler;
			mApp.mAgent.dev_info_get(ctx_dev_info_get);
			setCurrentRequest(ctx_dev_info_get);
			setRequestId(ctx_dev_info_get.getId());
		}
		
	}
	
	Handler mAgentDevinfoHandler = new McldActivity.AgentHandler(){
		@Override
		public void handleMsg(Message msg) {
			// Dismissed before the result check so both the success and error paths close the
			// dialog.
			dismissProgressDialog();
			ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;
			// A null result marks success; any non-null result is an error code.
			if (ret_dev_info_get.result == null) {
				Data mDeviceInfo=new Data();			
				mDeviceInfo.setKey(MResource.getStringValueByName(McldActivityDevinfo.this, "mcs_model"));
				mDeviceInfo.setValue(ret_dev_info_get.model);
				mArrayListInfo.add(mDeviceInfo);
				
				mDeviceInfo=new Data();
				mDeviceInfo.setKey(MResource.getStringValueByName(McldActivityDevinfo.this, "mcs_software_version"));
				mDeviceInfo.setValue(ret_dev_info_get.ver);
				mArrayListInfo.add(mDeviceInfo);
				
				mDeviceInfo=new Data();
				mDeviceInfo.setKey(MResource.getStringValueByName(McldActivityDevinfo.this, "mcs_device_id"));
				mDeviceInfo.setValue(ret_dev_info_get.sn);
				mArrayListInfo.add(mDeviceInfo);
				// The manufacturer row is added only when the field is non-empty and the luxcam
				// style is off, so a list holds three or four rows.
				if( ret_dev_info_get.mfc!=null && !ret_dev_info_get.mfc.isEmpty() && !mStyleLux){
					mDeviceInfo=new Data();
					mDeviceInfo.setKey(MResource.getStringValueByName(McldActivityDevinfo.this, "mcs_manufacturer"));
					mDeviceInfo.setValue(ret_dev_info_get.mfc);
					mArrayListInfo.add(mDeviceInfo);
				}
				// Started only after ret_dev_info_get is assigned, because the runnable reads the
				// logo URL from it; the download runs while the list refreshes.
				new Thread(runnable).start();
				mDevinfoAdapter.refreshList(mArrayListInfo);
				setListViewHeightBasedOnChildren(mListViewInfo);
				mListViewInfo.setBackgroundResource(MResource.getDrawableIdByName(McldActivityDevinfo.this, "listview_round"));
			} else {
				MLog.e("ret_dev_info_get return " + ret_dev_info_get.result);
				// The error code is turned into a user message by ErrorUtils and shown as a long
				// toast.
				Toast.makeText(McldActivityDevinfo.this,ErrorUtils.getError(McldActivityDevinfo.this, ret_dev_info_get.result),
						Toast.LENGTH_LONG).show();
			}
		}
	};
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Message retMessage = picHandler.obtainMessage();
			// With no logo URL, no message is sent and the image view keeps whatever it already
			// shows.
			if(ret_dev_info_get.logo!=null && !ret_dev_info_get.logo.isEmpty() ){
				try {
					bitmap = setImageViewLogo(ret_dev_info_get.logo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The bitmap may be null when the download or decode fails, which then clears the
				// image view.
				retMessage.obj = bitmap;
				retMessage.what = 1;
				retMessage.sendToTarget();
			}
		}
	};
	
	/**
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * messages are handled there, where the ImageView may be changed.
	 */
	Handler picHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mImageViewLogo.setImageBitmap((Bitmap) msg.obj);
				break;
			}
		}
	};
	
	/**
	 * Performs a blocking GET and decodes the body; callers must run it off the main thread.
	 */
	private Bitmap setImageViewLogo(String url) throws Exception {
		HttpGet httpget = new HttpGet(url);
		Bitmap bitmap = null;
        HttpClient httpclient = obtainClient(5000,10000);
        ClientConnectionManager manager = httpclient.getConnectionManager();
		try {      
            HttpResponse response = httpclient.execute(httpget);
            // Any status other than 200 leaves bitmap null and returns null.
            if (response.getStatusLine().getStatusCode() == 200) { 
                HttpEntity entity = response.getEntity(); 
                InputStream inputStream = null; 
                inputStream = entity.getContent(); 
                bitmap = BitmapFactory.decodeStream(inputStream); 
                MLog.i("["+ bitmap.getRowBytes() +"]<---" + url.toString());
                inputStream.close(); 
            } 
        } catch (Exception e) { 
        	MLog.e("get image failed");
            e.printStackTrace(); 
        } finally{
		    //关闭连接，回收资源
		    manager.shutdown();
		}     
        return bitmap;        
    }
	
	/**
	 * Builds a fresh client per call; both timeouts are in milliseconds, e.g. 5000 ms to connect
	 * and 10000 ms between reads.
	 */
	public HttpClient obtainClient(int conn_timeout, int sotimeout) {		
		HttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), conn_timeout); 
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), sotimeout); 
		return httpClient;
	}
}
