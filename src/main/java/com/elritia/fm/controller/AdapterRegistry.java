/*
 * Process-wide map from a click key to the adapter waiting for its landing page; FmWebView removes
 * entries by the key it was started with.
 */
package com.elritia.fm.controller;

import com.elritia.fm.adp.FmAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Adapters whose clicked link is open in FmWebView, keyed by the name the web view is given. */
public class AdapterRegistry {
	private static AdapterRegistry instance;
	private final Map<String, FmAdapter> adapters = Collections.synchronizedMap(new HashMap<String, FmAdapter>());

	/**
	 * Creates the single instance lazily; being synchronized, two first calls cannot build two
	 * maps.
	 */
	public static synchronized AdapterRegistry getInstance() {
		if (instance == null) {
			instance = new AdapterRegistry();
		}
		return instance;
	}

	public static Map<String, FmAdapter> getAdapters() {
		return getInstance().adapters;
	}
}
