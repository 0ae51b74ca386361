/*
 * Base for one-shot asynchronous jobs: a subclass does its work in execute and then calls
 * complete, which posts the shared completion runnable to the main looper. cancel sets the flag
 * that completion checks, so a cancelled command never reports. The tag lets a shared listener
 * tell commands apart.
 */
package com.admixer;

import android.os.Handler;
import android.os.Looper;

public abstract class Command {
	public interface OnCommandCompletedListener {
		void onCommandCompleted(Command command);
	}

	static final Handler mainHandler = new Handler(Looper.getMainLooper());

	int tag;
	OnCommandCompletedListener listener;
	volatile boolean isCancelled = false;

	/**
	 * One instance per command, so removeCallbacks in cancel finds exactly this command's pending
	 * post.
	 */
	final Runnable completion = new Runnable() {
		@Override
		public void run() {
			if (!isCancelled && listener != null)
				listener.onCommandCompleted(Command.this);
		}
	};

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return tag;
	}

	public void setOnCommandResult(OnCommandCompletedListener listener) {
		this.listener = listener;
	}

	public abstract void execute();

	public void cancel() {
		isCancelled = true;
		mainHandler.removeCallbacks(completion);
	}

	// the listener is called on the main thread, unless the command was cancelled
	protected void complete() {
		mainHandler.post(completion);
	}
}
