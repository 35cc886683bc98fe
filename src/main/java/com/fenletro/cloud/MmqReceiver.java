/*
 * Receives broadcasts carrying a serialized list of McldAlarmMsg under the extra "bundle" and
 * updates the shared app state from them. For each message whose serial is flagged "1" in
 * mApp.mIsUbxCam and whose code is "info", the "purify_mode" and "fan" values of its map are
 * stored in mApp.mPurifymode and mApp.mWindSpeed, keyed by serial.
 */
package com.fenletro.cloud;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenletro.util.MLog;

import java.util.HashMap;
import java.util.List;

public class MmqReceiver extends BroadcastReceiver
{

    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private McldApp mApp;

    /**
     * Holds the app object whose per-serial maps are read and updated.
     */
    public MmqReceiver(McldApp app)
    {
        mApp = app;
    }

    public void onReceive(Context context, Intent intent)
    {
        MLog.e("mmqReceiver is running");
        // The notification manager is fetched on each broadcast but not otherwise used in this
        // method.
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        @SuppressWarnings("unchecked")
        List <McldAlarmMsg> msgg = (List <McldAlarmMsg>) intent.getExtras().getSerializable("bundle");

        McldAlarmMsg msg[] = msgg.toArray(new McldAlarmMsg[msgg.size()]);
        if (msg != null)
        {
            for (int i = 0; i < msg.length; i++)
            {

                String msgCode = msg[i].getCode();
                msg[i].getType();
                String msgSn = msg[i].getSn();
                msg[i].getMsg_id();
                HashMap<String, String> msgMap;

                 // Skips a message from a serial not flagged "1" and moves on to the next
                 // message in the batch.
                 if (mApp.mIsUbxCam.get(msgSn) == null || !mApp.mIsUbxCam.get(msgSn).equals("1"))
                     continue;
                
                // Codes are compared ignoring case, so "INFO" is handled too; every other code is
                // skipped.
                if (msgCode.equalsIgnoreCase("info"))
                {
                    msgMap = msg[i].getHashMap();
                    if (msgMap == null)
                    {
                        // A message without a map ends the whole broadcast, so later messages in
                        // the same batch are not processed.
                        return;
                    }
                    String mpurifyMode = msgMap.get("purify_mode");
                    if (mpurifyMode != null)
                    {
                        MLog.e("mreceiver_purify_mode=" + mpurifyMode);
                        // Only keys present in the map overwrite the stored value, so a message
                        // with just "fan" keeps the previous purify mode.
                        mApp.mPurifymode.put(msgSn, mpurifyMode);
                    }

                    String mwindSpeed = msgMap.get("fan");
                    if (mwindSpeed != null)
                    {
                        MLog.e("mreceiver_wind_speed=" + mwindSpeed);
                        mApp.mWindSpeed.put(msgSn, mwindSpeed);
                    }
                }

            }
        }
    }
}
