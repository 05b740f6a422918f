/*
 * Kinds of red-dot badge; customer service is the only kind defined.
 */
package com.belrevex.sdk.floatwindow;

public enum RedDotType {
    CustomerService
}
