/*
 * Carries the device id, command name and request id that the request classes here share; only
 * getters expose them.
 */
package com.valsalia.cds.core.protocol;

public class BaseRequest {
    private String devId;
    private String cmd;
    private long requestId;

    public final String getCmd() {
        return cmd;
    }

    public final String getDevId() {
        return devId;
    }

    public final long getRequestId() {
        return requestId;
    }
}
