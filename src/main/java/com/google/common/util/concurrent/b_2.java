package com.google.common.util.concurrent;

import B1.h_2;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * Static helpers that deliver a future's outcome to a callback and read the value of a finished
 * future.
 */
public abstract class b_2 extends c_2 {

	/** Delivers the outcome of a finished future to its callback. */
	private static final class a_2 implements Runnable {

		final Future l;

		final com.google.common.util.concurrent.a_2 m;

		a_2(Future future, com.google.common.util.concurrent.a_2 callback) {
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
				m.b(e.getCause());
				return;
			} catch (RuntimeException | Error e) {
				m.b(e);
				return;
			}

			// Kept outside the try, so an exception thrown by the success callback never reaches
			// the failure callback.
			m.a(result);
		}

		@Override
		public String toString() {
			return B1.d_2.a(this).c(m).toString();
		}
	}

	public static void a(
			d_2 future, com.google.common.util.concurrent.a_2 callback, Executor executor) {
		h_2.i(callback);

		Runnable callbackListener = new a_2(future, callback);
		future.addListener(callbackListener, executor);
	}

	public static Object b(Future future) throws ExecutionException {
		h_2.o(future.isDone(), "Future was expected to be done: %s", future);
		return e_2.a(future);
	}
}
