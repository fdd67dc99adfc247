package com.alromex.util;

/**
 * Where the device registers and sends its logs; debug turns the upload on.
 */
public class Config {
	public String registServer;
	public String upLoadlogServer;
	public boolean debug;
}
