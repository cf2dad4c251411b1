/*
 * Callback handed the Category whose item was clicked.
 */
package gr.garberel.garberel_app.interfaces

import gr.garberel.garberel_app.network.dto.Category

interface OnCategoryItemClickListener {
    fun onCategoryItemClick(item: Category)
}
