/*
 * Adds a version string field to the base request fields for its subclasses.
 */
package com.valsalia.cds.core.protocol;

public class VersionRequiredRequest extends BaseRequest {
    private String ver;
}
