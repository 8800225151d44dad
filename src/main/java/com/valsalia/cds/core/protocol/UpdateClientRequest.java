/*
 * Versioned request carrying a result string and a RequestClient record, both exposed read only
 * through getters.
 */
package com.valsalia.cds.core.protocol;

import com.valsalia.cds.core.entity.RequestClient;

public final class UpdateClientRequest extends VersionRequiredRequest {
    private String result;
    private RequestClient client;

    public final RequestClient getClient() {
        return client;
    }

    public final String getResult() {
        return result;
    }
}
