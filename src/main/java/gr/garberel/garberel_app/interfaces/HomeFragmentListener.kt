/*
 * Declares one callback, homeFragmentBehavior, taking no arguments and returning nothing.
 */
package gr.garberel.garberel_app.interfaces

interface HomeFragmentListener {
    fun homeFragmentBehavior()
}
