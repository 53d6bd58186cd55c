/*
 * Declares an empty interface with no methods, usable only as a marker type.
 */
package com.ralrimex.interfaces;

public interface PurchaseCallback {
}
