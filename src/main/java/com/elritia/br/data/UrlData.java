/*
 * Serializable holder of three values, i, n and r, each a plain field with a getter and a setter,
 * with no checks and Java's zero or null as defaults.
 */
package com.elritia.br.data;

import java.io.Serializable;

public class UrlData implements Serializable{
	private static final long serialVersionUID = 1L;
	private long i;
	private String n;
	private double r;
	public long getI() {
		return i;
	}
	public void setI(long i) {
		this.i = i;
	}
	public String getN() {
		return n;
	}
	public void setN(String n) {
		this.n = n;
	}
	public double getR() {
		return r;
	}
	public void setR(double r) {
		this.r = r;
	}
}
