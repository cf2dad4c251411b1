/*
 * Declares one callback, AccountFragmentBehavior, taking no arguments and returning nothing.
 */
package gr.garberel.garberel_app.interfaces

interface AccountFragmentListener {
    fun AccountFragmentBehavior()
}
