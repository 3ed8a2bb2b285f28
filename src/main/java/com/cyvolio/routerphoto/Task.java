/*
 * Single-method callback that RunOnce invokes at most once.
 */
package com.cyvolio.routerphoto;

interface Task{
	void run();
}
