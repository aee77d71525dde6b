/*
 * Abstraction for launching an AsyncTask with its arguments, leaving the way it runs to
 * implementations.
 */
package com.demo.selfqrcode.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
	public <T> void execute(AsyncTask<T, ?, ?> task, T... args);
}
