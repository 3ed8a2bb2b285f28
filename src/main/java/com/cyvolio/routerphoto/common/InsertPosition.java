/*
 * Where a button added to the title bar is placed: first or last.
 */
package com.cyvolio.routerphoto.common;

/**
 * 标题栏添加按钮显示位置
 *
 */
public enum InsertPosition {
	POSITION_FIRST, POSITION_END
}
