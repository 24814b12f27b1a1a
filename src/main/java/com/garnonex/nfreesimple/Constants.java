/*
 * Groups five shared public static String constants: four short key names and an asset URL prefix,
 * so callers use one spelling.
 */
package com.garnonex.nfreesimple;

public class Constants
{
    public static final String FORCEPREF  = "force";
    public static final String URLKEY     = "url";
    public static final String PREFGROUP  = "main";
    public static final String QUERYURL   = "query";

    public static final String ASSETS     = "http://assets";
}
