/*
 * Declares five no-argument callbacks that implementers provide to receive network events.
 */
package com.fennoto.gld.trade.net;

public interface NetEventListener {
    public void onEventS();

    public void onEventT();

    public void onEventU();

    public void onEventV();

    public void onEventR();
}
