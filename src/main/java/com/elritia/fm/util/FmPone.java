/*
 * Holds one process-wide phone number string, empty until some code assigns it.
 */
package com.elritia.fm.util;

public class FmPone {
    
    public static String PONE_NUM = "";
    
}
