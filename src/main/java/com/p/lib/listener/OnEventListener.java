/*
 * Callback interface receiving a single untyped event object.
 */
package com.p.lib.listener;

public interface OnEventListener {
	void onEvent(Object event);
}
