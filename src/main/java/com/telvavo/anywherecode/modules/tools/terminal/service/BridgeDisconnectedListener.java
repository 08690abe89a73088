package com.telvavo.anywherecode.modules.tools.terminal.service;

/**
 * Implemented by code that must react when a bridge disconnects.
 */
public interface BridgeDisconnectedListener {
    /**
     * Handle disconnection of some underlying {@link TerminalBridge}.
     *
     * @param bridge the bridge that has been disconnected
     */
    void onDisconnected(TerminalBridge bridge);
}
