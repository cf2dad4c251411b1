/*
 * Callback handed only the index of the checked item.
 */
package gr.garberel.garberel_app.interfaces

interface ChooseLanguageDialogListener {
    fun onLanguageItemChecked(index: Int)
}
