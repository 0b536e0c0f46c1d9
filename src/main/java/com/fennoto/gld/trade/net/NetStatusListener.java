/*
 * Callback through which NetStatusMonitor hands the new integer network status to the current
 * activity.
 */
package com.fennoto.gld.trade.net;

public interface NetStatusListener {
    public void onNetStatusChanged(int state);
}
