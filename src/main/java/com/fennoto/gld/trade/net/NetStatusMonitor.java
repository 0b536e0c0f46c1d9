/*
 * Keeps the last reported network status in a lazily created singleton. When setNetStatus receives
 * a different value, it stores it and calls onNetStatusChanged on the foreground activity, if that
 * activity implements NetStatusListener. Statuses 0, 3, 4 and 5 also set
 * MarketConfig.connectionState to -1, and they first notify through the monitor held by
 * TradeService instance 0.
 */
package com.fennoto.gld.trade.net;

import android.app.Activity;
import android.util.Log;

import com.fennoto.common.market.ActivityTracker;
import com.fennoto.common.market.util.MarketConfig;
import com.fennoto.gld.trade.service.TradeService;

import java.util.Timer;

public class NetStatusMonitor {

    private int netStatus = 0;
    private static NetStatusMonitor instance;
    private Timer checkTimer;

    private NetStatusMonitor() {

    }

    public static NetStatusMonitor getInstance() {
        if (instance == null) {
            instance = new NetStatusMonitor();
        }
        return instance;
    }

    /**
     * Returns false when there is no current activity or it does not implement NetStatusListener;
     * the status is then not delivered anywhere.
     */
    private boolean notifyListener() {
        boolean ret = false;
        Activity currentActivity = ActivityTracker.getCurrentActivity();
        if (currentActivity != null && (currentActivity instanceof NetStatusListener)) {
            ((NetStatusListener) currentActivity).onNetStatusChanged(netStatus);
            ret = true;
        }
        return ret;
    }

    synchronized public boolean setNetStatus(int status) {
        boolean ret = false;
        // Repeating the current status does nothing and returns false, so listeners hear only
        // changes.
        if (netStatus != status) {

            switch (status) {
                case 0:
                case 3:
                case 4:
                case 5:
                    TradeService tcClient = TradeService.getInstance(0);
                    if (tcClient != null) {
                        NetStatusMonitor netMonitor = tcClient.netMonitor;
                        if (netMonitor != null) {
                            // This runs before netStatus is updated, so that monitor passes its
                            // own stored status. If it is this same monitor, the activity then
                            // hears the old status and, after the update, the new one.
                            netMonitor.notifyListener();
                        }
                    }
                    MarketConfig.connectionState = -1;
                    Log.e("TradeNetInfoBroadcast", "old netStatus:" + netStatus + ">>>new netStatus:" + status);
                    break;
            }
            netStatus = status;
            notifyListener();
            ret = true;
        }
        return ret;
    }

    /**
     * Cancelling a java.util.Timer drops its scheduled tasks. Nulling the field lets a repeat call
     * skip the cancel.
     */
    public void stopCheckTimer() {
        Log.i("TradeNetInfoBroadcast", this.getClass().getSimpleName() + ".stopCheckTimer()");
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
    }


}
