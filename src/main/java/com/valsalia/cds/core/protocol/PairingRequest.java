/*
 * A versioned request that adds a key and a name, both read only through getters.
 */
package com.valsalia.cds.core.protocol;

public final class PairingRequest extends VersionRequiredRequest {
    private String key;
    private String name;

    public final String getKey() {
        return key;
    }

    public final String getName() {
        return name;
    }
}
