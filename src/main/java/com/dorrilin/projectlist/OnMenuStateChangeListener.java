/*
 * Declares no methods, so implementing it requires nothing at all.
 */
package com.dorrilin.projectlist;

public interface OnMenuStateChangeListener {
}
