/*
 * The constructor connects and, on success, starts this object as the reader thread. send writes
 * frames under a lock, and close ends the reader by closing the socket. A failed connect leaves
 * socket null, so isConnected is false and no thread runs.
 */
package com.fennoto.gld.trade.net;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The TCP link to the trade server. A reader thread hands each frame, less its length, to the
 * client, and reports the link to NetStatusMonitor: 1 connected, 3 lost without close().
 */
public class TradeConnection extends Thread {

	private final TradeClient client;
	private Socket socket;
	private OutputStream out;
	private volatile boolean closed = false;

	public TradeConnection(int connectTimeoutSeconds, InetSocketAddress server, TradeClient client) {
		this.client = client;
		setDaemon(true);
		try {
			socket = new Socket();
			// connect takes milliseconds, so the seconds are multiplied by 1000.
			socket.connect(server, connectTimeoutSeconds * 1000);
			out = socket.getOutputStream();
			start();
			NetStatusMonitor.getInstance().setNetStatus(1);
		} catch (Exception e) {
			Log.e(getClass().getName(), "connect failed: " + e);
			socket = null;
		}
	}

	public boolean isConnected() {
		return socket != null && !closed && !socket.isClosed();
	}

	/**
	 * synchronized so that frames from two callers never interleave on the stream; write errors
	 * are only logged.
	 */
	public synchronized void send(byte[] data) {
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			Log.e(getClass().getName(), "send failed: " + e);
		}
	}

	public void close() {
		// Set before closing, so the IOException this causes in the reader is not reported as a
		// lost link.
		closed = true;
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	@Override
	public void run() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				// readInt is big-endian and the length counts its own 4 bytes, so a value of 20
				// leads to reading 16 more bytes.
				byte[] data = new byte[in.readInt() - 4];
				in.readFully(data);
				client.onReceive(data);
			}
		} catch (IOException e) {
			// Checking and setting closed means a lost link is reported once, and a deliberate
			// close() is not reported at all.
			if (!closed) {
				closed = true;
				NetStatusMonitor.getInstance().setNetStatus(3);
			}
		}
	}
}
