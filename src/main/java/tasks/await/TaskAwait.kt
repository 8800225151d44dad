/*
 * Suspends a coroutine until a Play Services Task finishes. Failure is rethrown, cancellation
 * becomes a CancellationException, and success returns the result. A task that is already complete
 * is handled at once without suspending.
 */
package tasks.await

import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

suspend fun <T> Task<T>.await(): T {
    return awaitInternal(this, null)
}

private suspend fun <T> awaitInternal(task: Task<T>, cancellationToken: CancellationToken?): T {
    // The exception is checked before the cancellation flag, so a failed task always throws its
    // own exception.
    if (task.isComplete()) {
        val e: Exception? = task.getException()
        if (e != null) {
            throw e
        } else if (task.isCanceled()) {
            throw CancellationException("Task $task was cancelled normally.")
        } else {
            return task.getResult()
        }
    } else {
        // Suspend until the task reports completion, then resume with its outcome.
        return suspendCancellableCoroutine { cont ->
            task.addOnCompleteListener(
                ListenerExecutor,
                OnCompleteListener { task2 ->
                    val e: Exception? = task2.getException()
                    if (e == null) {
                        if (task2.isCanceled()) {
                            // Cancelling the continuation makes the awaiting caller get a
                            // CancellationException.
                            cont.cancel()
                        } else {
                            cont.resume(task2.getResult())
                        }
                    } else {
                        // If the coroutine was cancelled first, this resume is ignored and the
                        // task keeps running.
                        cont.resumeWithException(e)
                    }
                },
            )
        }
    }
}
