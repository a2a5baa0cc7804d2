/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.elritia.fm.util;

public class ChatManager {
}
