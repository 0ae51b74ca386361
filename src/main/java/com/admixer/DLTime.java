package com.admixer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// the time of its creation, as yyyyMMddHHmmss
public class DLTime {
	final Date time = new Date();

	@Override
	public String toString() {
		// Each call builds its own formatter because SimpleDateFormat isn't thread-safe. Locale.US
		// keeps the digits ASCII.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(time);
	}
}
