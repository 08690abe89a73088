/*
 * Callback that signals a host's status changed, without saying which.
 */
package com.telvavo.anywherecode.modules.tools.terminal.service;

public interface OnHostStatusChangedListener {
    void onHostStatusChanged();
}
