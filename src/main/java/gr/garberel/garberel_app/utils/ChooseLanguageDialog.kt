/*
 * Shows a single-choice list as soon as it is constructed, through an inner AlertDialog built in
 * init. Tapping an item passes its index to the callback and closes the dialog; the dialog has no
 * buttons.
 */
package gr.garberel.garberel_app.utils

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.interfaces.ChooseLanguageDialogListener

class ChooseLanguageDialog(
    context: Context,
    titleText: String,
    dialogLanguageList: Array<CharSequence>,
    selectedIndex: Int,
    callback: ChooseLanguageDialogListener
) : AlertDialog(context) {
    private lateinit var alertDialog: AlertDialog

    init {
        val builder = AlertDialog.Builder(context)

        val title = ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        val sb = SpannableStringBuilder(titleText)
        sb.setSpan(title, 0, titleText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setTitle(sb)

        // selectedIndex marks the entry shown as checked; -1 leaves none checked.
        builder.setSingleChoiceItems(dialogLanguageList, selectedIndex)
        { dialogInterface, index ->
            callback.onLanguageItemChecked(index)

            // alertDialog is assigned before show, so it is set before any entry can be tapped.
            alertDialog.dismiss()
        }

        alertDialog = builder.create()
        alertDialog.show()
    }
}
