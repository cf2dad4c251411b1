/*
 * Callback handed a BooleanArray of checked flags for the dialog's items.
 */
package gr.garberel.garberel_app.interfaces

interface ChooseCategoryDialogListener {
    fun onCategoryItemChecked(items: BooleanArray)
}
