/*
 * Pre-draw hook that, once the title view has a measured width, sets its left padding one time
 * from screen width, label width and x position, and always lets the frame draw.
 */
package com.cyvolio.routerphoto.common;

import android.view.ViewTreeObserver;

/**
 * 标题栏预绘制监听，标题宽度确定后调整标题的左侧填充
 * 
 * 
 */
class DecorViewPaddingPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	// 是否已经填充
	private boolean padded;

	final TitleBar host;

	DecorViewPaddingPreDrawListener(TitleBar titleBar) {
		host = titleBar;
		padded = false;
	}

	@Override
	public boolean onPreDraw() {
		if (padded == false) {

			// 获取 textview 实在标题栏中显示出来的x轴起始坐标
			int nMinPadding = (int) host.titleView.getX();

			// 获取textview 的宽度
			int nLabelWidth = host.titleView.getWidth();

			// 获取当前设备 屏幕的宽度。
			int nScreenWidth = CommonUtility.getScreenWidth(host.context);

			// Zero width means layout has not run, so padding waits for a later pass with padded
			// still false.
			if (nLabelWidth == 0) {
				return true;
			}

			// Left padding = screen − label − 2·x, e.g. 1080 − 300 − 2·40 = 700.
			host.titleView.setPadding(nScreenWidth - nLabelWidth - nMinPadding
					- nMinPadding, host.titleView.getPaddingTop(),
					host.titleView.getPaddingRight(),
					host.titleView.getPaddingBottom());

			padded = true;
		}

		return true;
	}

}
