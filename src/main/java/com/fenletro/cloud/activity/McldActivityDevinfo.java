/*
 * Shows a list of details for the device whose serial number arrives in the intent: model,
 * firmware version and device id, plus manufacturer and sensor-fault rows when the reply carries
 * them. init looks the device up in the local or cloud agent. A known device that is not online is
 * shown from its cached fields. Otherwise a dev_info_get request is sent, and its reply arrives in
 * mAgentDevinfoHandler, which fills mArrayListInfo, refreshes the adapter and may start a
 * background thread. That thread downloads the logo over HTTP and posts the bitmap to picHandler
 * for display. Long-pressing a row copies its value to the clipboard.
 */
package com.fenletro.cloud.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.adapter.DevinfoAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Device info activity
 */
public class McldActivityDevinfo extends McldActivity {

    /**
     * Taken from the "SerialNumber" extra; used both to find the cached device and as the sn of
     * the info request.
     */
    private String mSerialNumber = null;
    /**
     * Cached device record from the agent's device list; null when the serial is not found, in
     * which case a request is sent anyway.
     */
    private mcld_dev mDev;
    /**
     * Assigned by mAgentDevinfoHandler before it starts the logo thread, which then reads its logo
     * field.
     */
    private mcld_ret_dev_info_get ret_dev_info_get;
    private McldListView mListViewInfo;
    private ImageView mImageViewLogo;
    private Bitmap bitmap;
    private DevinfoAdapter mDevinfoAdapter;
    /**
     * Chooses the agent: mApp.getLocalAgent(serial) when true, otherwise the shared mApp.mAgent.
     */
    private Boolean isLocalDevOperation;
    /**
     * Rows shown by the adapter; the long-click listener indexes it directly by list position.
     */
    private List<Data> mArrayListInfo = new ArrayList<Data>();
    AdapterView.OnItemLongClickListener copy_onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // API 12 and above uses the content ClipboardManager with the row key as the clip
            // label; older APIs use the text clipboard and copy only the value.
            if (Build.VERSION.SDK_INT > 11) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(mArrayListInfo.get(position).getKey(), mArrayListInfo.get(position).getValue());
                clipboard.setPrimaryClip(clip);
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(mArrayListInfo.get(position).getValue());
            }
            showToast(true, MResource.getStringValueByName(McldActivityDevinfo.this, "mcs_state_success"));
            // Returning false leaves the long click unconsumed, so the list may still handle it
            // further.
            return false;
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(McldActivityDevinfo.this, "activity_devinfo"));
        init();
    }

    public void onDestroy() {
        super.onDestroy();
        // Interrupting a thread that was never started has no effect, so this is harmless when no
        // logo download ran.
        thread.interrupt();
    }

//	Handler of loading webpicture
    Handler picHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Code 1 is the only code the logo thread sends; obj may be null if the download
                // failed, which leaves the image view empty but visible.
                case 1: {
                    mImageViewLogo.setImageBitmap((Bitmap) msg.obj);
                    mImageViewLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                    mImageViewLogo.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    };


    public void init() {
        setActivityTitle(getString(MResource.getStringIdByName(McldActivityDevinfo.this, "mcs_about")));
        setActivityBackEvent();
        // The resource string defaults to "false"; only the exact value "true" enables mStyleLux,
        // which hides the manufacturer row.
        if (MResource.getStringValueByName(McldActivityDevinfo.this, "mcs_style_luxcam", "false").equals("true")) {
            mStyleLux = true;
        }
        Intent intent = getIntent();
        mSerialNumber = intent.getStringExtra("SerialNumber");
        isLocalDevOperation = intent.getBooleanExtra("isLocalDevOperation", false);
        if (isLocalDevOperation) {
            MLog.e("mAgent.mDevs Size", "Local get dev by mDevs");
            mcld_agent mAgent = mApp.getLocalAgent(mSerialNumber);
            mDev = mAgent.mDevs.get_dev_by_sn(mSerialNumber);
        } else {
            mDev = mApp.mAgent.mDevs.get_dev_by_sn(mSerialNumber);
        }
        mImageViewLogo = (ImageView) findViewById(MResource.getViewIdByName(McldActivityDevinfo.this, "logo"));
        mListViewInfo = (McldListView) findViewById(MResource.getViewIdByName(McldActivityDevinfo.this, "listview_info"));
        mDevinfoAdapter = new DevinfoAdapter(this, mArrayListInfo);
        mListViewInfo.setAdapter(mDevinfoAdapter);
        mListViewInfo.setOnItemLongClickListener(copy_onItemLongClickListener);
        // With a cached device, only an "online" status (case-insensitive) triggers a live
        // request; any other status shows the three cached fields without contacting the device.
        if (null != mDev) {
            if ("online".equalsIgnoreCase(mDev.status)) {
                displayProgressDialog();
                mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
                ctx_dev_info_get.sn = mSerialNumber;
                ctx_dev_info_get.handler = mAgentDevinfoHandler;
                if (isLocalDevOperation) {
                    mcld_agent mAgent = mApp.getLocalAgent(mSerialNumber);
                    mAgent.dev_info_get(ctx_dev_info_get);
                } else {
                    mApp.mAgent.dev_info_get(ctx_dev_info_get);
                }
                // Registers the pending request with the base activity so the reply can be matched
                // to it through its id.
                setCurrentRequest(ctx_dev_info_get);
                setRequestId(ctx_dev_info_get.getId());
            } else {
                Data mDeviceInfo = new Data();
                mDeviceInfo.setKey(getString(MResource.getStringIdByName(McldActivityDevinfo.this, "mcs_model")));
                mDeviceInfo.setValue(mDev.model);
                mArrayListInfo.add(mDeviceInfo);
                Data mDeviceInfo1 = new Data();
                mDeviceInfo1.setKey(getString(MResource.getStringIdByName(McldActivityDevinfo.this, "mcs_firmware_version")));
                mDeviceInfo1.setValue(mDev.ver);
                mArrayListInfo.add(mDeviceInfo1);
                Data mDeviceInfo2 = new Data();
                mDeviceInfo2.setKey(getString(MResource.getStringIdByName(McldActivityDevinfo.this, "mcs_device_id")));
                mDeviceInfo2.setValue(mDev.sn);
                mArrayListInfo.add(mDeviceInfo2);
                mDevinfoAdapter.refreshList(mArrayListInfo);
                // Run after refreshList so the list height is measured from the rows just added.
                setListViewHeightBasedOnChildren(mListViewInfo);
                mListViewInfo.setBackgroundResource(MResource.getDrawableIdByName(McldActivityDevinfo.this, "listview_round"));
            }
        } else {
            // Unknown serial: the request still goes out, and the reply alone fills the list.
            displayProgressDialog();
            mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
            ctx_dev_info_get.sn = mSerialNumber;
            ctx_dev_info_get.handler = mAgentDevinfoHandler;
            if (isLocalDevOperation) {
                mcld_agent mAgent = mApp.getLocalAgent(mSerialNumber);
                mAgent.dev_info_get(ctx_dev_info_get);
            } else {
                mApp.mAgent.dev_info_get(ctx_dev_info_get);
            }
            setCurrentRequest(ctx_dev_info_get);
            setRequestId(ctx_dev_info_get.getId());
        }
    }


    /**
     * Created once per activity; a Thread can be started only once, so at most one logo download
     * runs per instance.
     */
    private Thread thread = new Thread() {
        @Override
        public void run() {
            Message retMessage = picHandler.obtainMessage();
            // An empty or null logo URL sends no message, so the logo view keeps its layout state.
            if (!TextUtils.isEmpty(ret_dev_info_get.logo)) {
                try {
                    // On an exception, bitmap keeps its prior field value, which is null on the
                    // first run, and that value is still posted.
                    bitmap = setImageViewLogo(ret_dev_info_get.logo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                retMessage.obj = bitmap;
                retMessage.what = 1;
                retMessage.sendToTarget();
            }
        }
    };

    /**
     * Method to obtain the Logo Image
     */
    private Bitmap setImageViewLogo(String url) throws Exception {

        // Only fetches and decodes the image; it returns null for a non-200 status or any failure,
        // and never touches the view.
        HttpGet httpget = new HttpGet(url);
        // Timeouts in milliseconds: 5 s to connect, 10 s waiting for data.
        HttpClient httpclient = obtainClient(5000, 10000);
        ClientConnectionManager connectionManager = httpclient.getConnectionManager();

        Bitmap bitmap = null;
        try {
            HttpResponse httpResponse = httpclient.execute(httpget);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream input = httpResponse.getEntity().getContent();
                // decodeStream returns null for data that is not an image; the log line below then
                // throws, and the catch turns that into a null result.
                bitmap = BitmapFactory.decodeStream(input);
                MLog.i("[" + bitmap.getRowBytes() + "]<---"
                        + url.toString());
                input.close();
            }
        } catch (Exception e) {
            MLog.e("get image failed");
            e.printStackTrace();
        } finally {
            // A new client is built for every call, so shutting its connection manager in finally
            // releases its connections on success and failure alike.
            connectionManager.shutdown();
        }
        return bitmap;
    }

    /**
     * Returns a fresh DefaultHttpClient with both timeouts applied to its parameters; callers own
     * it and must shut it down.
     */
    public HttpClient obtainClient(int connectTimeout, int soTimeout) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                connectTimeout);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), soTimeout);
        return httpClient;
    }

    private Boolean mStyleLux = false;
    /**
     * A null result means success and builds the rows; any non-null result is mapped to a message
     * by ErrorCode and shown as a toast without touching the list.
     */
    Handler mAgentDevinfoHandler = new McldActivity.AgentHandler() {
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            // Stored in the field before thread.start below, so the logo thread sees this reply.
            ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;
            if (ret_dev_info_get.result == null){
                Data mDeviceInfo = new Data();
                mDeviceInfo.setKey(MResource.getStringValueByName(McldActivityDevinfo.this, "mcs_model"));
                mDeviceInfo.setValue(ret_dev_info_get.model);
                mArrayListInfo.add(mDeviceInfo);
                Data mDeviceInfo1 = new Data();
                mDeviceInfo1.setKey(MResource.getStringValueByName(McldActivityDevinfo.this, "mcs_firmware_version"));
                mDeviceInfo1.setValue(ret_dev_info_get.ver);
                mArrayListInfo.add(mDeviceInfo1);
                Data mDeviceInfo2 = new Data();
                mDeviceInfo2.setKey(MResource.getStringValueByName(McldActivityDevinfo.this, "mcs_device_id"));
                mDeviceInfo2.setValue(ret_dev_info_get.sn);
                mArrayListInfo.add(mDeviceInfo2);
                // The manufacturer row needs a non-empty mfc and a non-Luxcam style; for example,
                // a non-empty mfc with mStyleLux true adds no row.
                if (!TextUtils.isEmpty(ret_dev_info_get.mfc) && !mStyleLux) {
                    Data mDeviceInfo3= new Data();
                    mDeviceInfo3.setKey(MResource.getStringValueByName(McldActivityDevinfo.this, "mcs_manufacturer"));
                    mDeviceInfo3.setValue(ret_dev_info_get.mfc);
                    mArrayListInfo.add(mDeviceInfo3);
                }
                // The sensor row appears only when sensor is exactly "fail" and type is not "BOX";
                // a "BOX" device reporting "fail" gets no row.
                if ("fail".equals(ret_dev_info_get.sensor) && !"BOX".equals(ret_dev_info_get.type)){
                    Data mDeviceInfo3= new Data();
                    mDeviceInfo3.setKey(MResource.getStringValueByName(McldActivityDevinfo.this, "mcs_sensor_status"));
                    mDeviceInfo3.setValue(MResource.getStringValueByName(McldActivityDevinfo.this, "mcs_fault"));
                    mArrayListInfo.add(mDeviceInfo3);
                }
                mDevinfoAdapter.refreshList(mArrayListInfo);
                setListViewHeightBasedOnChildren(mListViewInfo);
                mListViewInfo.setBackgroundResource(MResource.getDrawableIdByName(McldActivityDevinfo.this, "listview_round"));
                // mStyleVimtag comes from the base activity; when it is set, no logo is
                // downloaded.
                if (!mStyleVimtag) {
                    thread.start();
                }
            }else {
                MLog.e("ret_dev_info_get return "+ret_dev_info_get.result);
                showToast(ErrorCode.getErrorInfo(McldActivityDevinfo.this, ret_dev_info_get.result));
            }
        }
    };

    /**
     * One key/value row of the list; the key is the label shown and, on newer APIs, the clip
     * label, and the value is what gets copied.
     */
    public class Data {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

}
