/*
 * Versioned request that delivers a receipt together with display settings and a TipsState; each
 * part has its own getter and no setter.
 */
package com.valsalia.cds.core.protocol;

import com.valsalia.cds.entity.Receipt;
import com.valsalia.cds.entity.Settings;
import com.valsalia.cds.entity.TipsState;

public final class UpdateReceiptRequest extends VersionRequiredRequest {
    private TipsState stateInfo;
    private Settings settings;
    private Receipt receipt;

    public final Receipt getReceipt() {
        return receipt;
    }

    public final Settings getSettings() {
        return settings;
    }

    public final TipsState getStateInfo() {
        return stateInfo;
    }
}
