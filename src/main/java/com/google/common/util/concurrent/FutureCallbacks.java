/*
 * Registers a callback on a listenable future and, once the future has finished, runs a listener
 * on the given executor that hands the result to onSuccess or the failure to onFailure. getDone
 * reads the result without blocking or reacting to interrupts, and requires that the future is
 * already done.
 */
package com.google.common.util.concurrent;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract class FutureCallbacks extends GwtFuturesCatchingSpecialization {

	/** Delivers the outcome of a finished future to its callback. */
	private static final class CallbackListener implements Runnable {

		final Future future;

		final FutureCallback callback;

		CallbackListener(Future future, FutureCallback callback) {
			this.future = future;
			this.callback = callback;
		}

		@Override
		public void run() {
			Object result;
			try {
				// The listener runs only after the future completes, so the isDone check inside
				// getDone passes here.
				result = getDone(future);
			} catch (ExecutionException e) {
				// The execution wrapper is removed so the callback receives the exception the
				// computation itself threw.
				callback.onFailure(e.getCause());
				return;
			} catch (RuntimeException | Error e) {
				callback.onFailure(e);
				return;
			}

			callback.onSuccess(result);
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).addValue(callback).toString();
		}
	}

	public static void addCallback(
			ListenableFuture future, FutureCallback callback, Executor executor) {
		// A null callback is rejected when it is registered, not later on the executor thread.
		Preconditions.checkNotNull(callback);

		future.addListener(new CallbackListener(future, callback), executor);
	}

	public static Object getDone(Future future) throws ExecutionException {
		Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
		return Uninterruptibles.getUninterruptibly(future);
	}
}
