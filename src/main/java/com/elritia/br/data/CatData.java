/*
 * Serializable list item holding a numeric id, a name and a second string, each with a getter and
 * setter; the two-argument constructor leaves the second string null.
 */
package com.elritia.br.data;

import java.io.Serializable;

public class CatData extends ListViewItemData implements Serializable{
	private static final long serialVersionUID = -3869449375096349858L;
	private long i ;
	private String n;
	private String fn;
	@Override
	public String toString() {
		// Formats all three fields, e.g. id 5, name "A" and no fn gives "id:5 name:A fn:null".
		return "id:"+i + " name:"+n + " fn:"+fn;
	}
	public CatData() {
	}
	public CatData(long i, String n) {
		this.i = i;
		this.n = n;
	}
	public CatData(long i, String n,String fn) {
		super();
		this.i = i;
		this.n = n;
		this.fn = fn;
	}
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
	public String getFn() {
		return fn;
	}
	public void setFn(String fn) {
		this.fn = fn;
	}
	
}
