package com.alromex.listener;

import com.alromex.util.Config;

public interface ConfigListener {
	void configChange(Config c);
}
