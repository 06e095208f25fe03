/*
 * Line-based TCP client for one device on port 8082. connect opens the socket and reads a greeting
 * line. Each sendCommand then writes "key=<code>" and reads one reply line, where "ok" means
 * success. sendCommand throws if connect has not run, and all I/O failures become MeoException.
 */
package com.fenvolia.automeo.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class MeoSocketClient {
	private String ip = "192.168.1.65";
	private int port = 8082;
    private Socket socket = null;
    private PrintWriter out = null;
    private BufferedReader in = null;
    
    public MeoSocketClient(String ip) {
    	this.ip  = ip;
    }

    /**
     * True only when the first line is "hello", case-insensitive; a stream closed before any line
     * gives null and false. Any failure, including an unreachable host, is wrapped with an empty
     * message.
     */
    public boolean connect() throws MeoException {
        try {
            socket = new Socket(ip, port);

            out = new PrintWriter(socket.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            String txt = in.readLine();

            return ((txt != null) && (txt.equalsIgnoreCase("hello") == true));
        } catch (Exception e) {
        	throw new MeoException("", e);
        }
    }
    
    /**
     * Sleeps each step's delay after it, keyed or not. A failed send does not stop the later
     * steps, and the result is true only if every keyed send got "ok".
     */
    public boolean sendAll(CommandList commandSequence) throws MeoException, InterruptedException {
    	boolean sent = true;
    	for (CommandStep commandStep : commandSequence) {
    		if (commandStep.hasKey()) {
    			sent &= sendCommand(commandStep);
    		}
    		Thread.sleep(commandStep.getDelay());
    	}
    	return sent;
    }

    public boolean sendCommand(CommandStep commandStep) throws MeoException {
    	Integer commandNumber = commandStep.getKeyCode();
        // A socket is non-null only after connect has succeeded.
        if (this.socket == null || this.socket.isConnected() == false) {
            throw new MeoException("Not connected to " + this.ip + ":" + this.port + ".");
        }

        try {
            this.out.println("key=" + commandNumber);
            this.out.flush();

            String txt = this.in.readLine();

            Log.d("MEORESPONSE", String.valueOf(txt));

            return ((txt != null) && (txt.equalsIgnoreCase("ok") == true));
        } catch (IOException e) {
            throw new MeoException("", e);
        }
    }

    /** Closes the socket that connect opened, and with it its streams. */
    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
