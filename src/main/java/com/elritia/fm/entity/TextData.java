package com.elritia.fm.entity;

/**
 * A label split into lines for drawing: line = number of lines, bu = the lines.
 */
public class TextData {
	private String text;
	private int line;
	private String[] bu;
	public void setText(String text) {
		this.text = text;
	}
	public int getLine() {
		return line;
	}
	public void setLine(int line) {
		this.line = line;
	}
	public String[] getBu() {
		return bu;
	}
	public void setBu(String[] bu) {
		this.bu = bu;
	}
}
