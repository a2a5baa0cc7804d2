/*
 * Public mutable fields; the strings default to empty, and type and weight default to 0.
 */
package com.elritia.fm.model.obj;

/** One ad network entry of a configuration. */
public class Ration {
	public String nid = "";
	public int type;
	public String name = "";
	/** The network's own key: app id or ad space id. */
	public String key = "";
	public double weight;
}
