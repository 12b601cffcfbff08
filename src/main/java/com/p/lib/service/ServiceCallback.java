package com.p.lib.service;

/**
 * A SimpleServiceCallback that is told about a missing network through error() instead of done().
 */
public abstract class ServiceCallback<T> extends SimpleServiceCallback<T> {

	public abstract void error(String msg);
}
