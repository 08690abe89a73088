package com.telvavo.anywherecode.modules.tools.terminal.data;

import com.telvavo.anywherecode.modules.tools.terminal.bean.HostBean;

import java.util.List;

public interface HostStorage {
    List<HostBean> getHosts(boolean sortedByColor);

    /**
     * Inserts the host and sets its new id.
     */
    HostBean saveHost(HostBean host);

    void deleteHost(HostBean host);
}
