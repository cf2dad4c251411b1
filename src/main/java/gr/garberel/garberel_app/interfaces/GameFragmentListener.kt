/*
 * Declares one callback, GameFragmentBehavior, taking no arguments and returning nothing.
 */
package gr.garberel.garberel_app.interfaces

interface GameFragmentListener {
    fun GameFragmentBehavior()
}
