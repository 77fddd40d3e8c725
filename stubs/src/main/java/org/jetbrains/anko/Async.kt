// Stand-in for the anko library's doAsync (org.jetbrains.anko.AsyncKt): runs a task on a
// shared background thread pool, handing it a weak reference to the receiver.
package org.jetbrains.anko

import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/**
 * This stub uses an unbounded cached pool of daemon threads, unlike anko, whose BackgroundExecutor
 * is a scheduled pool sized at twice the processor count.
 */
private val ankoExecutor: ExecutorService = Executors.newCachedThreadPool { r ->
    Thread(r, "anko-doAsync").apply { isDaemon = true }
}

fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return ankoExecutor.submit(Callable<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            if (exceptionHandler != null) exceptionHandler(t) else t.printStackTrace()
        }
    })
}
