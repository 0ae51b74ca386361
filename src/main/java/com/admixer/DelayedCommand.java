/*
 * Command that does nothing but complete after the given milliseconds, on the main thread.
 */
package com.admixer;

public class DelayedCommand extends Command {
	int delay;

	public DelayedCommand(int millis) {
		delay = millis;
	}

	@Override
	public void execute() {
		mainHandler.postDelayed(completion, delay);
	}
}
