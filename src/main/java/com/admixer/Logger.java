/*
 * Sends messages to the Android log under one tag, dropping those whose level ordinal exceeds the
 * set level; Debug is dropped until the level is raised.
 */
package com.admixer;

import android.util.Log;

public class Logger {
	static final String TAG = "AdMixer";

	// read by index from the ad config's "log_level"
	public enum LogLevel {
		Warn,
		Debug,
	}

	static LogLevel logLevel = LogLevel.Warn;

	public static void setLogLevel(LogLevel level) {
		logLevel = level;
	}

	public static void writeLog(LogLevel level, String message) {
		if (level.ordinal() > logLevel.ordinal())
			return;

		if (level == LogLevel.Warn)
			Log.w(TAG, message);
		else
			Log.d(TAG, message);
	}
}
