/*
 * Runs a three-stage network diagnosis on its own thread, reports the outcome through
 * NetCheckCallback and uploads the collected logs. run checks the local connection, then pings the
 * configured server host, then requests that host over http and https. Each stage runs only if the
 * one before it succeeded, and the code of the first failing stage goes to checkNetFail. Each
 * stage writes into its own static LinkedHashMap. savaInfoToSD joins the three maps into a
 * timestamped file in the NetCheckLog folder, clears them, and then uploads and deletes every file
 * in that folder. All state is static, so a new instance overwrites the context, callback and
 * hosts of any earlier one.
 */
package com.fenletro.cloud.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.MyHttpClient;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.base.BaseFragmentActivity;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.mcld.mcld_ret;
import com.fenletro.util.MEncrypt;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

public class NetCheckThread extends Thread {
    private static final String TAG = NetCheckThread.class.getSimpleName();

    /**
     * Result codes: 0 and 1 come from checkNetworkStatus, 2 means the local network is up, 3 and 4
     * come from checkInternetStatus, and 5 and 6 come from checkServerStatus.
     */
    public static final int NETWORKTYPE_INVALID = 0;

    public static final int NETWORKTYPE_INVALID_NOMANAGER = 1;

    public static final int NETWORKTYPE_OK = 2;

    public static final int NETWORKTYPE_INTERNET_INVALID = 3;

    public static final int NETWORKTYPE_INTERNET_OK = 4;

    public static final int NETWORKTYPE_SERVER_INVALID = 5;

    public static final int NETWORKTYPE_SERVER_OK = 6;
    private static Context context;

    private static NetCheckCallback netCheckCallback;

    /**
     * Insertion order is kept, so the saved log lists keys in the order each stage put them. For
     * the first map that is list, index, type, serialNumber, title, log, result.
     */
    public static LinkedHashMap<String, String> loaclLogMap = new LinkedHashMap<String, String>();
    public static LinkedHashMap<String, String> internetLogMap = new LinkedHashMap<String, String>();
    public static LinkedHashMap<String, String> serverLogMap = new LinkedHashMap<String, String>();

    /**
     * Retry counter for ping, shared by all calls; it is reset to 0 whenever ping returns true or
     * gives up.
     */
    public static int count = 0;

    public NetCheckThread(Context context, String checkType, String serialNumber, NetCheckCallback callback) {
        NetCheckThread.context = context;
        NetCheckThread.checkType = checkType;
        NetCheckThread.serialNumber = serialNumber;
        NetCheckThread.netCheckCallback = callback;
        // the checked addresses are the app's server setting (this machine), not fixed hosts
        String server = (String) SharedPrefsUtils.getParam(context, "server");
        if (server == null || server.length() == 0)
            server = MResource.getStringValueByName(context, "mcld_server_address");
        String host = server.split(":")[0];
        mEntryServer = new String[]{host};
        serverPri = new String[]{"http://" + host};
    }

    /**
     * Only inspects the upload reply; a null result ends handling, and nothing else is done with
     * it.
     */
    static Handler ackUploadLogHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            mcld_ret ack = (mcld_ret) msg.obj;
            if (ack.result == null) {
                return;
            }
        }
    };
    private static String checkType = "login";
    private static String serialNumber = "";

    /**
     * Fixed values handed to MEncrypt in saveNetErrLog; the root and prime are also sent with the
     * encrypted log.
     */
    private static String dh_default_prime = "791658605174853458830696113306796803";
    private static String dh_default_root = "5";
    private static String dh_es_default_pubk = "310105909413485164588026905566175959";

    private static String[] mEntryServer;

    private static String[] serverPri;

    /**
     * 网络状态检测
     * 直接使用JAVA标准api处理 需要ACCESS_NETWORK_STATE权限
     *
     * @return 返回网络连接结果，NETWORKTYPE_OK表示网络连接正常，其余值表示有异常
     */
    public static int checkNetworkStatus() {
        loaclLogMap.put("list", "[IP,Internet,Server]");
        loaclLogMap.put("index", "1");
        loaclLogMap.put("type", checkType);
        loaclLogMap.put("serialNumber", serialNumber);
        loaclLogMap.put("title", "IP");
        // Stays at NETWORKTYPE_INVALID (0) when there is no active network or it is not connected.
        int networktype = 0;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            loaclLogMap.put("log", "checkNetworkStatus ConnectivityManager is not found");
            MLog.e(TAG, "checkNetworkStatus ConnectivityManager is not found");
            networktype = NETWORKTYPE_INVALID_NOMANAGER;
        } else {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if ((ni == null) || (!ni.isConnected())) {
                loaclLogMap.put("log", "NetWorkState is not connected");
                MLog.e(TAG, "NetWorkState is not connected");
            } else if (ni.getState() == NetworkInfo.State.CONNECTED) {
                loaclLogMap.put("log", "NetWorkState is connected");
                MLog.e(TAG, "NetWorkState is connected");
                networktype = NETWORKTYPE_OK;
            }
        }

        return networktype;
    }

    public static int checkInternetStatus() {
        internetLogMap.put("index", "2");
        internetLogMap.put("title", "Internet");
        int ret = NETWORKTYPE_INTERNET_INVALID;
        // Stops at the first host that answers. With the single host set in the constructor, this
        // is one ping call of up to three attempts.
        for (int i = 0; i < mEntryServer.length; i++) {
            if (ping(mEntryServer[i])) {
                ret = NETWORKTYPE_INTERNET_OK;
                break;
            }

            if (i == mEntryServer.length - 1)// last entry server checked, done
                break;
        }

        return ret;
    }

    public static int checkServerStatus() {
        serverLogMap.put("index", "3");
        serverLogMap.put("title", "Server");
        int ret = NETWORKTYPE_SERVER_INVALID;

        // only the first server is checked, over http and then over https
        if (serverPri.length > 0) {
            ret = pingWebStatus(serverPri[0]);

            // https is tried only after http returned OK, so the stage passes only when both
            // answer 200. Either failure gives NETWORKTYPE_SERVER_INVALID.
            if (ret == NETWORKTYPE_SERVER_OK) {
                ret = pingWebStatus(serverPri[0].replace("http", "https"));
            }
        }

        return ret;
    }

    public static int pingWebStatus(String url) {
        int ret = NETWORKTYPE_SERVER_INVALID;
        HttpGet httpget = null;
        HttpClient httpclient = null;
        String https = "http";
        int port = 7080;
        if (url.startsWith("https://")) {
            https = "https";
            port = 7443;
            url = (url + ":" + String.valueOf(port));
        } else {
            url = (url + ":" + String.valueOf(port));
        }
        httpget = new HttpGet(url);
        // 10000 ms to connect and 5000 ms per read.
        httpclient = obtainClient(10000, 5000, https, port);
        ClientConnectionManager mClientConnectionManager = httpclient.getConnectionManager();
        try {
            HttpResponse response = httpclient.execute(httpget);
            int httpStatus = response.getStatusLine().getStatusCode();

            if (httpStatus != HttpStatus.SC_OK) {
                return ret;
            }
            String loaclMsg = "ping " + "Ok " + url;
            if (serverLogMap.containsKey("log")) {
                loaclMsg = serverLogMap.get("log") + "\n" + loaclMsg;
            }
            serverLogMap.put("log", loaclMsg);
            MLog.i("<---ping ok. ", url);
            ret = NETWORKTYPE_SERVER_OK;
        } catch (Exception e) {

            MLog.e("Exception when ", url);
            e.printStackTrace();
            MLog.i(TAG, e.toString());
        } finally {
            // Shuts down the connection manager on every path, including the early return for a
            // non-200 status.
            mClientConnectionManager.shutdown();
        }
        return ret;
    }

    /**
     * soTimeout goes both to MyHttpClient and onto the client's params, next to the connection
     * timeout.
     */
    public static HttpClient obtainClient(int connectionTimeout, int soTimeout, String scheme, int port) {
        HttpClient httpClient = MyHttpClient.getHttpClient(scheme, port, soTimeout);
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), soTimeout);
        return httpClient;
    }

    /**
     * Runs the system ping once with a one-second deadline, and exit status 0 means success. On
     * failure it calls itself while count is below 2, so a host gets at most three tries, logged
     * as count0, count1 and count2, before returning false. Each try appends a line to the
     * internet log. An IOException or InterruptedException returns false and leaves count
     * unchanged.
     */
    public static boolean ping(String ipAddress) {
        try {
            String cmd = "/system/bin/ping -c 1 -w 1 " + ipAddress;
            Process process = Runtime.getRuntime().exec(cmd);
            int status = process.waitFor();
            process.destroy();
            String loaclMsg = "";
            if (internetLogMap.containsKey("log")) {
                loaclMsg = internetLogMap.get("log") + "\n";
            }
            if (status == 0) {
                loaclMsg += "ping " + ipAddress + " succes  count" + count;
                internetLogMap.put("log", loaclMsg);
                MLog.i(TAG, "ping " + ipAddress + " succes  count" + count);
                count = 0;
                return true;
            } else {
                loaclMsg += "ping " + ipAddress + " fail  count" + count;
                internetLogMap.put("log", loaclMsg);
                MLog.i(TAG, "ping " + ipAddress + " fail  count" + count);

                if (count >= 2) {
                    count = 0;
                    return false;
                } else {
                    count++;
                    return ping(ipAddress);
                }

            }

        } catch (IOException e) {

        } catch (InterruptedException e) {

        }
        return false;
    }

    /**
     * Each map becomes "key value" lines, in the order local, internet, server. The maps are
     * cleared before writing, so the next run starts without old text; this matters because ping
     * and pingWebStatus add to any existing log entry.
     */
    private static void savaInfoToSD() {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : loaclLogMap.entrySet()) {
            Object key = entry.getKey();
            Object val = entry.getValue();
            sb.append(key + " " + val).append("\n");
        }
        for (Map.Entry<String, String> entry : internetLogMap.entrySet()) {
            Object key = entry.getKey();
            Object val = entry.getValue();
            sb.append(key + " " + val).append("\n");
        }
        for (Map.Entry<String, String> entry : serverLogMap.entrySet()) {
            Object key = entry.getKey();
            Object val = entry.getValue();

            sb.append(key + " " + val).append("\n");

        }
        loaclLogMap.clear();
        internetLogMap.clear();
        serverLogMap.clear();
        MLog.e("NetCheckLog", sb.toString());
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File baseDir = new File(FragmentManageActivity.SDCARD_ROOT
                    + File.separator + "NetCheckLog" + File.separator);
            if (!baseDir.exists()) {
                baseDir.mkdir();
            }

            // A new file for each run, named by the time with dashes in place of colons. A second
            // run within the same second overwrites it, because the stream is not opened in append
            // mode.
            String fileUrl = baseDir.toString() + File.separator
                    + NetCheckThread.paserTime((new Date()).getTime()).replace(":", "-") + ".log";
            try (FileOutputStream fos = new FileOutputStream(fileUrl)) {
                fos.write(sb.toString().getBytes());
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Uploads this run's file together with any files left over from earlier runs.
        saveAllNetErrLog();

    }

    /**
     * When MEncrypt exists and dh_create returns a nonzero handle, the text is encrypted with
     * mdes_enc. The key is the shared key from dh_get_share_key against the fixed peer key. The
     * result is encoded with basex_encode mode 1 and wrapped with the root, prime and this side's
     * public key. isBaseDecode then tells uploadLogFile the payload is in that wrapped form.
     * Otherwise the plain text is uploaded with the flag false.
     */
    private static void saveNetErrLog(String info) {
        boolean isBaseDecode = false;

        MEncrypt mencrypt = MEncrypt.getInstance();

        if (null != mencrypt) {
            // 得到dh算法pubk和share key
            int es_dh_mod = mencrypt.dh_create(dh_default_prime, dh_default_root);
            if (es_dh_mod != 0) {
                String s_dh_pubk = mencrypt.dh_get_public_key(es_dh_mod);
                String s_dh_share_key = mencrypt.dh_get_share_key(es_dh_mod,
                        dh_es_default_pubk);

                byte[] _enc = mencrypt.mdes_enc(info.getBytes(),
                        s_dh_share_key.getBytes());
                String base64Pwd = mencrypt.basex_encode(_enc, 1);

                String data = "{n:'app_output_Mlog',v:'data:application/octet-stream;mining64,"
                        + base64Pwd + "'},{n:'root',v:'"
                        + dh_default_root
                        + "'},{n:'prime',v:'"
                        + dh_default_prime
                        + "'},{n:'pubk',v:'" + s_dh_pubk + "'}";

                isBaseDecode = true;
                info = data;
            }

        }

        AppUtils.uploadLogFile(BaseFragmentActivity.mApp, BaseFragmentActivity.mApp.mAgent,
                isBaseDecode, info, ackUploadLogHandler);
    }

    private static void saveAllNetErrLog() {

        File baseDir = new File(FragmentManageActivity.SDCARD_ROOT + File.separator
                + "NetCheckLog" + File.separator);

        File[] fileArray = baseDir.listFiles();
        // the folder is missing when external storage is not mounted
        if (fileArray == null) {
            return;
        }

        // getNetErrLog uploads and then deletes each file, so the folder empties as the loop goes.
        for (File file : fileArray) {

            if (file.isFile()) {

                NetCheckThread.getNetErrLog(file);

            }

        }

    }

    /**
     * Lines are joined with no separator, so "index 1" and "title IP" become "index 1title IP". If
     * reading fails, the partial or empty text is still uploaded and the file is deleted anyway.
     */
    private static void getNetErrLog(File file) {
        String info = "";

        if (file.isFile() && file.exists()) { // 判断文件是否存在
            try {

                InputStreamReader read = new InputStreamReader(
                        new FileInputStream(file), "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTXT = null;
                while ((lineTXT = bufferedReader.readLine()) != null) {

                    info += lineTXT.toString();

                }
                read.close();
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();

            } catch (FileNotFoundException e) {

                e.printStackTrace();

            } catch (IOException e) {

                e.printStackTrace();

            }

        }

        NetCheckThread.saveNetErrLog(info);

        file.delete();

    }

    public static String paserTime(long milliseconds) {

        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return sdf.format(new Date(milliseconds));
    }

    @Override
    public void run() {
        boolean isNetErrCheck = false;
        // Diagnosis runs when this preference equals Mboolean.yes or AgentUtils.f_diagnosis is
        // "1". Otherwise run ends before any check, log or callback.
        if (SharedPrefsUtils.getParam(context, "develop_option_diagnosis") == Mboolean.yes)
            isNetErrCheck = true;

        if (!"1".equals(AgentUtils.f_diagnosis) && !isNetErrCheck) {

            MLog.i("netCheckThread is return");

            return;
        }

        int loaclNetStatus = checkNetworkStatus();
        // On success the log is saved before checkNetSuccess is called. On each failure the
        // callback comes first, and then the result is stored and saved.
        if (loaclNetStatus == NetCheckThread.NETWORKTYPE_OK) {
            MLog.i(TAG, "result:succes");
            loaclLogMap.put("result", "succes");
            int internetStatus = checkInternetStatus();
            if (internetStatus == NetCheckThread.NETWORKTYPE_INTERNET_OK) {
                MLog.i(TAG, "result:succes");
                internetLogMap.put("result", "succes");
                int serverStatus = checkServerStatus();
                if (serverStatus == NetCheckThread.NETWORKTYPE_SERVER_OK) {
                    MLog.i(TAG, "result:succes");
                    serverLogMap.put("result", "succes");
                    savaInfoToSD();
                    netCheckCallback.checkNetSuccess();
                } else {
                    netCheckCallback.checkNetFail(serverStatus);
                    MLog.i(TAG, "result:fail");
                    serverLogMap.put("result", "fail");
                    savaInfoToSD();

                }

            } else {
                netCheckCallback.checkNetFail(internetStatus);
                MLog.i(TAG, "result:fail");
                internetLogMap.put("result", "fail");
                savaInfoToSD();
            }

        } else {
            netCheckCallback.checkNetFail(loaclNetStatus);
            MLog.i(TAG, "result:fail");
            loaclLogMap.put("result", "fail");
            savaInfoToSD();
        }

    }

    /**
     * When the thread is started, both methods are called from it and not from the main thread.
     * checkNetFail gets the code of the first failing stage: 0 or 1 for the local check, 3 for
     * ping, 5 for the server.
     */
    public interface NetCheckCallback {

        void checkNetSuccess();

        void checkNetFail(int typeInt);

    }

}
