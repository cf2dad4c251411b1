/*
 * A single callback taking one value that may be null; any type, a nullable one included, can be
 * T.
 */
package gr.garberel.garberel_app.interfaces

/**
 * Receives the outcome of an asynchronous sync call; null stands for a failure. Contravariant, so a
 * ResultListener<PostItem?> is accepted where a ResultListener<PostItem> is expected.
 */
interface ResultListener<in T> {
    fun onResult(value: T?)
}
