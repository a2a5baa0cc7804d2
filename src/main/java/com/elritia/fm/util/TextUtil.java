/*
 * Breaks a string into at most four lines that each fit the width of a square inscribed in a
 * circle of diameter smallCircleD, measuring text with a Paint at smallTextSize. textLine picks a
 * case from the ratio of total text width to that width, fills lineStr by summing per-character
 * widths until one overflows, and returns the line count. getLineStr then gives the lines. A
 * return of 5 means the text did not fit in four lines and the fourth line was truncated with
 * "...".
 */
package com.elritia.fm.util;

import android.graphics.Paint;

public class TextUtil {
	final static String TAG = "TextUtil";
	String[] lineStr;
	/**
	 * Index of the next lineStr slot for getCurrentLines; textLine resets it without using it.
	 */
	int currentLine = 0;
	int smallCircleD;
	float smallTextSize;

	public String[] getLineStr() {
		return lineStr;
	}

	public void setLineStr(String[] lineStr) {
		this.lineStr = lineStr;
	}

	public TextUtil(float smallTextSize, int smallCircleD) {
		this.smallCircleD = smallCircleD;
		this.smallTextSize = smallTextSize;

	}

	public int textLine(String strinfo) {
		float totalw = getCharactersTotalLength(strinfo, smallTextSize);

		// Side of the square inscribed in a circle of diameter d, which is d/√2. For d = 100 it is
		// about 70.71.
		float Dia = (float) (Math.sqrt(2) * smallCircleD / 2);
		// With Dia 70.71, a text 150 wide gives a ratio of 2.12 and takes the three-line branch.
		// Anything over four widths takes this branch.
		if ((totalw / Dia) > 4) {
			currentLine = 0;
			lineStr = new String[4];
			float strL = 0;
			char[] words = strinfo.toCharArray();
			String temstr = null;
			for (int j = 0; j < strinfo.length(); j++) {
				strL += getSingleCharacterLength(words[j] + "", smallTextSize);
				// The character that pushes the sum past Dia starts the next line, so each line's
				// measured width stays at or below Dia.
				if (strL > Dia) {
					lineStr[0] = strinfo.substring(0, j);
					temstr = strinfo.substring(j, strinfo.length());
					break;
				}
			}

			strL = 0;
			if (temstr != null) {
				words = temstr.toCharArray();
				for (int j = 0; j < temstr.length(); j++) {
					strL += getSingleCharacterLength(words[j] + "", smallTextSize);
					if (strL > Dia) {
						lineStr[1] = temstr.substring(0, j);
						temstr = temstr.substring(j, temstr.length());
						break;
					}

				}

			}

			strL = 0;
			if (temstr != null) {
				words = temstr.toCharArray();
				for (int j = 0; j < temstr.length(); j++) {
					strL += getSingleCharacterLength(words[j] + "", smallTextSize);
					if (strL > Dia) {
						lineStr[2] = temstr.substring(0, j);
						temstr = temstr.substring(j, temstr.length());
						break;
					}

				}

			}
			lineStr[3] = temstr;
			String pointStr = ".";
			strL = 0;
			// Reserves room for three dots before adding characters, so the truncated text plus
			// "..." stays under Dia. If the rest fits, lineStr[3] keeps the whole remainder with
			// no dots.
			strL += getSingleCharacterLength(pointStr, smallTextSize) * 3;
			if (temstr != null) {
				words = temstr.toCharArray();
				for (int j = 0; j < temstr.length(); j++) {
					strL += getSingleCharacterLength(words[j] + "", smallTextSize);
					if (strL >= Dia) {
						lineStr[3] = temstr.substring(0, j) + "...";
						break;
					}
				}
			}
			// Five tells the caller that the fourth line was cut short, although lineStr holds
			// only four lines.
			return 5;
		}

		else if ((totalw / Dia) <= 1) {
			lineStr = new String[1];
			lineStr[0] = strinfo;
			return 1;
		} else if ((totalw / Dia) > 1 && (totalw / Dia) <= 2) {
			lineStr = new String[2];
			float strL = 0;
			char[] words = strinfo.toCharArray();
			for (int j = 0; j < strinfo.length(); j++) {

				strL += getSingleCharacterLength(words[j] + "", smallTextSize);

				if (strL > Dia) {
					lineStr[0] = strinfo.substring(0, j);
					lineStr[1] = strinfo.substring(j, strinfo.length());
					break;
				}
			}
			return 2;
		} else if ((totalw / Dia) > 2 && (totalw / Dia) <= 3) {
			currentLine = 0;
			lineStr = new String[3];

			float strL = 0;
			char[] words = strinfo.toCharArray();
			String temstr = null;
			for (int j = 0; j < strinfo.length(); j++) {
				strL += getSingleCharacterLength(words[j] + "", smallTextSize);
				if (strL > Dia) {
					lineStr[0] = strinfo.substring(0, j);
					temstr = strinfo.substring(j, strinfo.length());
					break;
				}
			}

			strL = 0;
			if (temstr != null) {
				words = temstr.toCharArray();
				for (int j = 0; j < temstr.length(); j++) {
					strL += getSingleCharacterLength(words[j] + "", smallTextSize);
					if (strL > Dia) {
						lineStr[1] = temstr.substring(0, j);
						lineStr[2] = temstr.substring(j, temstr.length());
						break;
					}

				}
			}
			return 3;
		} else if ((totalw / Dia) > 3 && (totalw / Dia) <= 4) {
			currentLine = 0;

			lineStr = new String[4];

			float strL = 0;
			char[] words = strinfo.toCharArray();
			String temstr = null;
			for (int j = 0; j < strinfo.length(); j++) {
				strL += getSingleCharacterLength(words[j] + "", smallTextSize);
				if (strL > Dia) {
					lineStr[0] = strinfo.substring(0, j);
					temstr = strinfo.substring(j, strinfo.length());
					break;
				}
			}

			strL = 0;
			if (temstr != null) {
				words = temstr.toCharArray();
				for (int j = 0; j < temstr.length(); j++) {
					strL += getSingleCharacterLength(words[j] + "", smallTextSize);
					if (strL > Dia) {
						lineStr[1] = temstr.substring(0, j);
						temstr = temstr.substring(j, temstr.length());
						break;
					}

				}

			}

			strL = 0;
			if (temstr != null) {
				words = temstr.toCharArray();
				for (int j = 0; j < temstr.length(); j++) {
					strL += getSingleCharacterLength(words[j] + "", smallTextSize);
					if (strL > Dia) {
						lineStr[2] = temstr.substring(0, j);
						lineStr[3] = temstr.substring(j, temstr.length());
						break;
					}

				}
			}
			return 4;

		}

		// Reached only when no ratio test holds, as with 0/0 = NaN for empty text and a zero
		// circle.
		return 0;
	}

	/**
	 * Recursively stores each full-width chunk in lineStr[currentLine] and advances currentLine.
	 * The final chunk that fits is not stored, and lineStr must already have room for every chunk.
	 */
	void getCurrentLines(String str, float Dia) {
		char[] words = str.toCharArray();
		float strL = 0;
		for (int i = 0; i < words.length; i++) {

			strL += getSingleCharacterLength(words[i] + "", smallTextSize);
			if (strL > Dia) {
				lineStr[currentLine] = str.substring(0, i);
				currentLine++;
				getCurrentLines(str.substring(i, str.length()), Dia);
				break;
			}

		}

	}

	public static float getCharactersTotalLength(String str, float Text_Size) {
		if (str == null || "".equals(str))
			return 0;
		// A new Paint is built on every call, and empty or null text measures 0.
		Paint tempPaint = new Paint();
		tempPaint.setTextSize(Text_Size);
		return tempPaint.measureText(str);
	}

	float getSingleCharacterLength(String str, float Text_Size) {
		if (str == null || "".equals(str))
			return 0;
		Paint tempPaint = new Paint();
		tempPaint.setTextSize(Text_Size);
		return tempPaint.measureText(str);
	}
}
