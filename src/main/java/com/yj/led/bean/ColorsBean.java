/*
 * Pairs an int colour value with a selected flag; the constructor sets both, and either can be
 * changed later through its setter.
 */
package com.yj.led.bean;

public class ColorsBean {
	private int colors;  // 颜色
	private boolean isSelect;    // 是否选中

	public ColorsBean(int colors, boolean isSelect) {
		this.colors = colors;
		this.isSelect = isSelect;
	}

	public int getColors() {
		return colors;
	}

	public void setColors(int colors) {
		this.colors = colors;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}
}
