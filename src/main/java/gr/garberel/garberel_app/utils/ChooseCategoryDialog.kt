/*
 * Shows a multi-choice dialog as soon as it is constructed; the window shown is the inner
 * alertDialog built in init, not this instance. Each tick writes straight into the caller's
 * selectedIndexes array, and the save button passes that same array to the callback. Because ticks
 * change the array at once, the caller's array keeps them even when the dialog is closed with the
 * cancel button.
 */
package gr.garberel.garberel_app.utils

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.interfaces.ChooseCategoryDialogListener

class ChooseCategoryDialog(
    context: Context,
    titleText: String,
    dialogItemList: Array<CharSequence>,
    selectedIndexes: BooleanArray,
    callback: ChooseCategoryDialogListener
) : AlertDialog(context) {
    private lateinit var alertDialog: AlertDialog

    init {
        val builder = AlertDialog.Builder(context)

        val title = ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        val sb = SpannableStringBuilder(titleText)
        // The span runs from 0 to the title's length, so the whole title takes colorPrimaryDark.
        sb.setSpan(title, 0, titleText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setTitle(sb)

        builder.setMultiChoiceItems(dialogItemList, selectedIndexes)
        { dialogInterface, index, isChecked ->
            selectedIndexes[index] = isChecked
        }

        builder.setPositiveButton("ΑΠΟΘΗΚΕΥΣΗ") { dialogInterface, index ->
            callback.onCategoryItemChecked(selectedIndexes)
            // alertDialog is assigned before show, so it is always initialised by the time a
            // button can be pressed.
            alertDialog.dismiss()
        }
        // The listener is empty: AlertDialog closes itself after a button press, so cancelling
        // closes the dialog without calling the callback.
        builder.setNeutralButton("ΑΚΥΡΟ") { dialog, which ->
        }

        alertDialog = builder.create()
        alertDialog.show()
    }
}
