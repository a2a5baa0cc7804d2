/*
 * Plain bean of three text fields with no logic; each field stays null until its setter runs.
 */
package com.elritia.fm.entity;

/**
 * A hot station of the home ticker, with the name of its program.
 */
public class HotProgram {
	private String id;
	private String name;
	private String jm_name;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setJm_name(String jm_name) {
		this.jm_name = jm_name;
	}
}
