// Stand-in for Anko's async helpers (not served by any registry): doAsync runs the block on a
// shared pool of daemon threads and prints (does not throw) its exceptions; runOnUiThread runs on
// the main looper.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val ankoExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "anko-async").apply { isDaemon = true }
}

/**
 * Takes no exception handler, unlike Anko's doAsync, whose optional handler defaults to printing
 * the stack trace.
 */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return ankoExecutor.submit(Callable<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    })
}

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() === Looper.getMainLooper()) {
        f()
    } else {
        Handler(Looper.getMainLooper()).post { f() }
    }
}
