/*
 * Adds an image address m to the inherited id and name fields, and is serializable along with
 * them.
 */
package com.elritia.br.data;

import java.io.Serializable;

/**
 * One station: i = id, n = name (from CatData), m = image URL.
 */
public class RadioData extends CatData implements Serializable{
	private static final long serialVersionUID = 1L;
	private String m;
	public String getM() {
		return m;
	}
	public void setM(String m) {
		this.m = m;
	}
}
