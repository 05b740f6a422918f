/*
 * Integer codes for adult status, authentication result and identity type; several share the value
 * 1.
 */
package com.belrevex.sdk.channel;

public class Constants {
    public static final int ADULT_ADOLESCENT = 0;
    public static final int ADULT_ALREADY = 1;
    public static final int AUTHENTICATION_PASS = 1;
    public static final int IDENTITY_TYPE_CHINA = 1;
    public static final int IDENTITY_TYPE_OVERSEA = 2;
}
