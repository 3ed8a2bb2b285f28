/*
 * Four layout constants a title bar can be built with.
 */
package com.cyvolio.routerphoto.common;

/**
 * 标题栏布局格式列举
 *
 */
public enum TitleLayout {
	LEFT, LEFT_BACK, CENTER, POPUPMENU
}
