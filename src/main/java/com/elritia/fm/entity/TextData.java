/*
 * Bean holding a label already split for drawing. line and lineStr are set separately, so nothing
 * here keeps line equal to the array's length.
 */
package com.elritia.fm.entity;

/**
 * A label split into lines for drawing: line = number of lines, lineStr = the lines.
 */
public class TextData {
	private String text;
	private int line;
	private String[] lineStr;
	public void setText(String text) {
		this.text = text;
	}
	public int getLine() {
		return line;
	}
	public void setLine(int line) {
		this.line = line;
	}
	public String[] getLineStr() {
		return lineStr;
	}
	public void setLineStr(String[] lineStr) {
		this.lineStr = lineStr;
	}
}
