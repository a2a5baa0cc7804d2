/*
 * Declares an empty public class with no fields or methods.
 */
package com.elritia.fm.entity;

public class HotRadio {

}
