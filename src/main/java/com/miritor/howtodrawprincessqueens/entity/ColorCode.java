package com.miritor.howtodrawprincessqueens.entity;

/**
 * One palette cell: its colour and whether it is the selected one.
 */
public class ColorCode {

	private int colorCode;
	private boolean flag;

	public int getColorCode() {
		return colorCode;
	}

	public void setColorCode(int colorCode) {
		this.colorCode = colorCode;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
