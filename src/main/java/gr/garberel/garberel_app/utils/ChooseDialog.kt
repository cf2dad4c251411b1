/*
 * Shows a single-choice list as soon as it is constructed, through an inner AlertDialog built in
 * init. Tapping an item reports its index together with the caller's type string and closes the
 * dialog. The type string lets a single listener serve several lists.
 */
package gr.garberel.garberel_app.utils

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.interfaces.ChooseDialogListener

class ChooseDialog(
    context: Context,
    titleText: String,
    dialogItemList: Array<CharSequence>,
    selectedIndex: Int,
    type: String,
    callback: ChooseDialogListener
) : AlertDialog(context) {
    private lateinit var alertDialog: AlertDialog

    init {
        val builder = AlertDialog.Builder(context)

        val title = ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        val sb = SpannableStringBuilder(titleText)
        sb.setSpan(title, 0, titleText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setTitle(sb)

        // selectedIndex marks the item shown as checked; -1 leaves none checked.
        builder.setSingleChoiceItems(dialogItemList, selectedIndex)
        { dialogInterface, index ->
            callback.onItemChecked(index, type)
            // alertDialog is assigned before show, so it is set before any item can be tapped.
            alertDialog.dismiss()
        }

        alertDialog = builder.create()
        alertDialog.show()
    }

}
