package com.telvavo.anywherecode.modules.tools.terminal.service;

import android.net.Uri;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * One SSH shell session (JSch) to the host an ssh:// uri names, run off the main thread. Output goes
 * to the OutputListener as it arrives; when the session ends, or fails to connect, the
 * BridgeDisconnectedListener is called, and getError() then holds the connect failure.
 */
public class TerminalBridge {
    private static final int TIMEOUT = 15000;

    public interface OutputListener {
        void onOutput(TerminalBridge bridge, String text);
    }

    private final Uri uri;
    private final OutputListener outputListener;
    private final BridgeDisconnectedListener disconnectedListener;
    // Connecting and writing go to the network: one thread does both, in order, so lines typed
    // while connecting are sent once the shell is open.
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private Session session;
    private OutputStream stdin;
    private Exception error;

    public TerminalBridge(Uri uri, OutputListener outputListener, BridgeDisconnectedListener disconnectedListener) {
        this.uri = uri;
        this.outputListener = outputListener;
        this.disconnectedListener = disconnectedListener;
    }

    public void connect(String password) {
        writer.execute(() -> {
            try {
                session = new JSch().getSession(uri.getUserInfo(), uri.getHost(), uri.getPort());
                session.setPassword(password);
                session.setConfig("StrictHostKeyChecking", "no");
                session.connect(TIMEOUT);
                ChannelShell channel = (ChannelShell) session.openChannel("shell");
                // The console shows plain text, so the server is told the terminal can't do more.
                channel.setPtyType("dumb");
                Reader out = new InputStreamReader(channel.getInputStream(), StandardCharsets.UTF_8);
                stdin = channel.getOutputStream();
                channel.connect(TIMEOUT);
                new Thread(() -> read(out), "TerminalBridge " + uri.getHost()).start();
            } catch (Exception e) {
                error = e;
                close();
            }
        });
    }

    private void read(Reader out) {
        char[] buffer = new char[4096];
        int n;
        try {
            while ((n = out.read(buffer)) > 0) {
                outputListener.onOutput(this, new String(buffer, 0, n));
            }
        } catch (Exception e) {
            // The stream fails when the session is closed: that is a disconnection, not an error.
        }
        close();
    }

    private void close() {
        disconnect();
        disconnectedListener.onDisconnected(this);
    }

    /**
     * Sends a line to the shell, as typed plus Enter.
     */
    public void write(String line) {
        try {
            writer.execute(() -> {
                try {
                    if (stdin != null) {
                        stdin.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                        stdin.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (RejectedExecutionException e) {
            // The session is closed: the line has nowhere to go.
        }
    }

    public Exception getError() {
        return error;
    }

    public void disconnect() {
        writer.shutdown();
        if (session != null) {
            session.disconnect();
        }
    }
}
