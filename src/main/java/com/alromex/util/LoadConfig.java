package com.alromex.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads the log-upload settings from config.properties beside this class.
 */
public class LoadConfig {

	private static final LoadConfig INSTANCE = new LoadConfig();

	private final Config config = new Config();

	private LoadConfig() {
		Properties p = new Properties();
		InputStream in = LoadConfig.class.getResourceAsStream("config.properties");
		try {
			if (in != null) {
				p.load(in);
				in.close();
			}
		} catch (IOException e) {
		}
		config.registServer = p.getProperty("registServer", "");
		config.upLoadlogServer = p.getProperty("upLoadlogServer", "");
		config.debug = Boolean.parseBoolean(p.getProperty("debug", "false"));
	}

	public static LoadConfig getInstance() {
		return INSTANCE;
	}

	public Config getConfig() {
		return config;
	}
}
