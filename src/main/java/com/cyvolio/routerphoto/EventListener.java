/*
 * Listener with a single no-argument callback that signals an event has happened.
 */
package com.cyvolio.routerphoto;

/**
 * 用于事件监听
 */
public interface EventListener {
	
	public void onEvent();
}
