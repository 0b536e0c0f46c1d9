/*
 * Sleeps waitMillis, then sends a heartbeat numbered 0, 1, 2 and so on, until loggedIn is false or
 * an interrupt ends the sleep. As a daemon it never keeps the process alive.
 */
package com.fennoto.gld.trade.net;

/**
 * Sends a heartbeat every waitMillis while the client is logged in.
 */
class HeartbeatThread extends Thread {

	private final TradeClient client;
	private int seq = 0;

	HeartbeatThread(TradeClient client) {
		this.client = client;
		setDaemon(true);
	}

	@Override
	public void run() {
		while (client.loggedIn) {
			try {
				Thread.sleep(client.waitMillis);
			} catch (InterruptedException e) {
				return;
			}
			client.sendHeartbeat(seq++);
		}
	}
}
