/*
 * Sorting with this comparator puts the UrlData with the largest getR() first, because the
 * arguments are compared in reverse.
 */
package com.elritia.fm.util;

import java.util.Comparator;

import com.elritia.br.data.UrlData;

/**
 * 播放地址按rate从高到低排序
 */
public class Compare implements Comparator<UrlData> {

	@Override
	public int compare(UrlData lhs, UrlData rhs) {
		return Double.compare(rhs.getR(), lhs.getR());
	}
}
