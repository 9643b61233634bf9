/*
 * Pairs a cloud name with a PAC URL string, both private.
 */
package com.landeto.modelobjects;

public class CloudObject {
    private String cloudName;
    private String pacURL;
}
