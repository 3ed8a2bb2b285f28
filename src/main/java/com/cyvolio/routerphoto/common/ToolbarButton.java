/*
 * The seven kinds of button the title bar toolbar can hold.
 */
package com.cyvolio.routerphoto.common;

/**
 * 工具栏按钮类型列举
 *
 */
public enum ToolbarButton {
	SETTING_BUTTON, ADD_BUTTON, CONFIRM_BUTTON, CONFIRM_IMAGE_BUTTON, SELECT_ALL_BUTTON, BY_MONTH_BUTTON, BY_DATE_BUTTON,
}
