/*
 * Exposes the fixed result codes a response can carry as string constants, reached through the
 * single shared INSTANCE.
 */
package com.valsalia.cds.core.protocol;

public final class ResponseResult {

    public static final ResponseResult INSTANCE = new ResponseResult();

    /**
     * Each code is a lowercase snake_case literal, and each getter returns its literal unchanged,
     * so callers that compare with equals must use this exact spelling.
     */
    private static final String OK = "ok";
    private static final String ACCESS_DENIED = "access_denied";
    private static final String PAIRING_DENIED = "pairing_denied";
    private static final String ALREADY_PAIRED = "already_paired";
    private static final String UNKNOWN_COMMAND = "unknown_command";
    private static final String DECRYPTION_ERROR = "decryption_error";
    private static final String VERSION_NOT_SUPPORTED = "version_not_supported";
    
    /**
     * Private, so INSTANCE stays the only object; the getters are instance methods, so callers
     * reach them through ResponseResult.INSTANCE.
     */
    private ResponseResult() {
    }
    
    public final String getAccessDenied() {
        return ACCESS_DENIED;
    }

    public final String getAlreadyPaired() {
        return ALREADY_PAIRED;
    }

    public final String getDecryptionError() {
        return DECRYPTION_ERROR;
    }

    public final String getOk() {
        return OK;
    }

    public final String getPairingDenied() {
        return PAIRING_DENIED;
    }

    public final String getUnknownCommand() {
        return UNKNOWN_COMMAND;
    }

    public final String getVersionNotSupported() {
        return VERSION_NOT_SUPPORTED;
    }

}
