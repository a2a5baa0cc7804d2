/*
 * An enum with no constants, so it has no values to use.
 */
package com.elritia.fm.adp;

public enum FmCustomEventPlatformEnum {
}
