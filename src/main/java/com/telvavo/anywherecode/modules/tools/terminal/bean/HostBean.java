package com.telvavo.anywherecode.modules.tools.terminal.bean;

import android.net.Uri;

/**
 * A saved SSH host. The password is not kept: the console asks for it on each connection.
 */
public class HostBean {
    public static final int DEFAULT_PORT = 22;

    private long id = -1;
    private String hostname;
    private int port = DEFAULT_PORT;
    private String username;

    public HostBean(String hostname, int port, String username) {
        this.hostname = hostname;
        this.port = port;
        this.username = username;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    /**
     * ssh://username@hostname:port, the address the console opens.
     */
    public Uri getUri() {
        return new Uri.Builder().scheme("ssh")
                .encodedAuthority(Uri.encode(username) + "@" + hostname + ":" + port)
                .build();
    }
}
