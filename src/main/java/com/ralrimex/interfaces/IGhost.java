/*
 * Declares an empty marker interface with no methods; IBilling extends it.
 */
package com.ralrimex.interfaces;

public interface IGhost {
}
