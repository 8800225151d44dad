/*
 * Request with only the base device id, command and request id, and no version field.
 */
package com.valsalia.cds.core.protocol;

public final class UnpairingRequest extends BaseRequest {
}
