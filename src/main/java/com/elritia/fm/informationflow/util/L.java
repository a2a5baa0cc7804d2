/*
 * Empty subclass of com.elritia.fm.util.L, so this package can refer to it by the short name.
 */
package com.elritia.fm.informationflow.util;

public class L extends com.elritia.fm.util.L {
}
