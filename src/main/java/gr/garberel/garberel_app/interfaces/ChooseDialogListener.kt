/*
 * Callback handed a selected index together with a type string.
 */
package gr.garberel.garberel_app.interfaces

interface ChooseDialogListener {
    fun onItemChecked(selectedIndex: Int, type: String)
}
