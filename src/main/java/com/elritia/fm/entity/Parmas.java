/*
 * Thin subclass of BasicNameValuePair so form fields can be built under a short name; it adds no
 * behavior.
 */
package com.elritia.fm.entity;

import org.apache.http.message.BasicNameValuePair;

/**
 * One POST form field (name, value).
 */
public class Parmas extends BasicNameValuePair {
	private static final long serialVersionUID = 1L;
	public Parmas(String name, String value) {
		super(name, value);
	}
}
