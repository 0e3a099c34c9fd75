/*
 * Uploads the locally stored operation stats. On any message, it reads the rows that getData fills
 * into a list and sends them with SystemStatsOperateXMPPClient. The reply goes to a new
 * SystemStatsOperateHandler, which clears the local data only when the server reports no error.
 */
package com.cyraria.andriod.activity.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyraria.andriod.activity.db.helper.SystemStatsOperateDBHelper;
import com.cyraria.andriod.model.SystemStatsOperate;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.xmpp.SystemStatsOperateXMPPClient;

import java.util.ArrayList;

public class SystemStatsHandler extends Handler{
    Context context;
    public SystemStatsHandler(Context context) {
        this.context = context;
    }
    /**
     * Send the locally stored operation stats to the XMPP Server.
     */
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // A new helper is opened on each message, using the shared SQLite_VERSION.
        SystemStatsOperateDBHelper systemStatsOperateDBHelper = new SystemStatsOperateDBHelper(context,"SystemStatsOperateDBHelper",null, DWConstants.SQLite_VERSION);
        ArrayList<SystemStatsOperate> map = new ArrayList<SystemStatsOperate>();
        systemStatsOperateDBHelper.getData(map);
        SystemStatsOperateHandler systemStatsOperateHandler = new SystemStatsOperateHandler(context);
        SystemStatsOperateXMPPClient xmppclient = new SystemStatsOperateXMPPClient(map,systemStatsOperateHandler);
        xmppclient.handle(context);

    }
}
