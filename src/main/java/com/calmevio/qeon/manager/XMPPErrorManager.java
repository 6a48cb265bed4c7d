package com.calmevio.qeon.manager;

import com.calmevio.qeon.QeonXMPPConnection;
import com.calmevio.qeon.packetreceiver.OnHandleXMPPError;

import java.util.HashMap;
import java.util.Map;

public class XMPPErrorManager {
    private static XMPPErrorManager theManager;
    /**
     * Keyed by handler tag: adding a handler whose tag is already present replaces the old one,
     * and removal drops a handler only while it still holds its tag.
     */
    private Map<String, OnHandleXMPPError> handlerList = new HashMap<>();

    public static XMPPErrorManager get() {
        if (theManager == null) {
            theManager = new XMPPErrorManager();
        }
        return theManager;
    }

    public void processError(Exception ex) {

        // Errors are ignored while no connection exists, such as before getInstance. Each
        // handler's exceptions are swallowed so the remaining handlers still run.
        if (handlerList.size() > 0 && QeonXMPPConnection.getConnection() != null) {
            for (OnHandleXMPPError handler : handlerList.values()) {
                if (handler != null) {
                    try {
                        handler.handleXmppError(ex);
                    } catch (Exception herEx) {
                        // we just want to try safely handle error
                    }
                }
            }
        }
    }

    public void addHandler(OnHandleXMPPError handler) {
        handlerList.put(handler.getTag(), handler);
    }

    public void removeHandler(OnHandleXMPPError handler) {
        if (handlerList.get(handler.getTag()) == handler)
            handlerList.remove(handler.getTag());
    }

    public void cleanUp() {
        handlerList.clear();
    }
}
