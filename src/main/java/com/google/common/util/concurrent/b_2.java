package com.google.common.util.concurrent;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * Static helpers that deliver a future's outcome to a callback and read the value of a finished
 * future.
 */
public abstract class b_2 extends GwtFuturesCatchingSpecialization {

	/** Delivers the outcome of a finished future to its callback. */
	private static final class a_2 implements Runnable {

		final Future l;

		final FutureCallback m;

		a_2(Future future, FutureCallback callback) {
			this.l = future;
			this.m = callback;
		}

		@Override
		public void run() {
			Future localFuture = l;
			Object result;
			try {
				result = b(localFuture);
			} catch (ExecutionException e) {
				// Unwraps ExecutionException so the callback gets the task's own failure, not the
				// wrapper.
				m.onFailure(e.getCause());
				return;
			} catch (RuntimeException | Error e) {
				m.onFailure(e);
				return;
			}

			// Kept outside the try, so an exception thrown by the success callback never reaches
			// the failure callback.
			m.onSuccess(result);
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).addValue(m).toString();
		}
	}

	public static void a(
			ListenableFuture future, FutureCallback callback, Executor executor) {
		Preconditions.checkNotNull(callback);

		Runnable callbackListener = new a_2(future, callback);
		future.addListener(callbackListener, executor);
	}

	public static Object b(Future future) throws ExecutionException {
		Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
		return Uninterruptibles.getUninterruptibly(future);
	}
}
