/*
 * Lets the user view and edit a profile held by Piano ID. Once the view exists, it fetches the
 * user info with the saved token, fills the name, surname and email fields, and wires the click
 * handling. Tapping a choice row opens ChooseDialog, which reports back through onItemChecked with
 * an index and a type key; the key selects which list to read and which row to update. Saving
 * shows a progress dialog and sends the displayed values as custom fields. The callback then
 * dismisses the dialog and shows a toast.
 */
package gr.garberel.garberel_app.fragments

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.database.Config
import gr.garberel.garberel_app.database.Preference
import gr.garberel.garberel_app.extensions.initPopupDialog
import gr.garberel.garberel_app.interfaces.ChooseDialogListener
import gr.garberel.garberel_app.utils.ActivityUtil
import gr.garberel.garberel_app.utils.ChooseDialog
import io.piano.android.id.PianoId
import io.piano.android.id.models.PianoUserInfo
import kotlinx.android.synthetic.main.fragment_profile.view.*

class ProfileFragment : Fragment(), View.OnClickListener, ChooseDialogListener {

    // Built on first use, which needs the fragment to be attached, since requireContext throws
    // otherwise.
    private val prefs: Preference by lazy {
        Preference(requireContext())
    }
    private lateinit var itemView: View
    // A new dialog is created on each save tap and dismissed in the save callback, so
    // saveProfileData must only run after btnSave has set it.
    private lateinit var progressDialog: Dialog
    // Never reassigned here, so each ChooseDialog opens with index 0 preselected. The
    // onItemChecked parameter of the same name shadows this field rather than updating it.
    private var selectedIndex = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        itemView = inflater.inflate(R.layout.fragment_profile, container, false)
        return itemView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initLayout()
        initVisibilityForRTLRow()
        initListeners()
    }

    private fun initLayout() {
        // If the fetch fails, getOrNull gives null and every field is set to null text, which
        // leaves the fields empty.
        PianoId.getUserInfo(prefs.pianoIdToken)
        { result ->
            val data = result.getOrNull()
            val name = data?.firstName
            val email = data?.email
            val  surname = data?.lastName
            itemView.etName.setText(name)
            itemView.etSurname.setText(surname)
            itemView.etEmail.setText(email)
            // Formats the fields as, for example, "[fylo = x, morfosi = y]" for the debug log.
            // After a failed fetch this is null and is logged as the text "null".
            val customFields = data?.customFields?.joinToString(prefix = "[", postfix = "]") { "${it.fieldName} = ${it.value}" }
            Log.d("User custom fields ",customFields.toString())
        }




    }

    private fun initVisibilityForRTLRow() {
        Config.isHideRTLButtonInSettings()
    }

    private fun initListeners() {
        itemView.tvSex.setOnClickListener(this)
        itemView.tvEducation.setOnClickListener(this)
        itemView.tvOccupation.setOnClickListener(this)
        itemView.btnSave.setOnClickListener(this)

    }

    override fun onClick(v: View) {
        // Matches the clicked view against each row by equality. Any other view falls through with
        // no action.
        when (v) {
            itemView.tvSex -> {
                // The type key passed here must match one of the keys that onItemChecked checks,
                // or the choice is ignored.
                ChooseDialog(itemView.context, "", Config.listOfSex().toTypedArray(),selectedIndex,"sex",this)
            }
            itemView.tvEducation -> {
                ChooseDialog(itemView.context, "", Config.listOfEducation().toTypedArray(),selectedIndex,"education",this)
            }
            itemView.tvOccupation -> {
                ChooseDialog(itemView.context, "", Config.listOfOccupations().toTypedArray(),selectedIndex,"occupation",this)
            }
            itemView.btnSave -> {
                progressDialog = Dialog(itemView.context)
                initPopupDialog(progressDialog)
                progressDialog.show()
                saveProfileData()
            }

        }
    }

    // The index refers to the same list the dialog showed for that type. For example, type
    // "education" with index 2 puts the third education entry into tvEducation. An unknown type
    // changes nothing.
    override fun onItemChecked(selectedIndex: Int, type: String) {
         if (type=="sex") {
            val choice: String = Config.listOfSex()[selectedIndex]
            itemView.tvSex.text = choice
        } else if (type=="education"){
            val choice: String = Config.listOfEducation()[selectedIndex]
            itemView.tvEducation.text = choice
        }else if (type=="occupation"){
            val choice: String = Config.listOfOccupations()[selectedIndex]
            itemView.tvOccupation.text = choice
        }
    }

    private fun saveProfileData(){
        // Single-choice values are read from the text shown in each row and sent as one-element
        // lists; the first name is the one entered. Fields not sent, such as the age, keep their
        // stored values.
        PianoId.putUserInfo(prefs.pianoIdToken, PianoUserInfo("MyAccountFields")
            .customField("fylo", listOf(itemView.tvSex.text.toString()))
            .customField("morfosi", listOf(itemView.tvEducation.text.toString()))
            .customField("katastasi_apasxolisis", listOf(itemView.tvOccupation.text.toString()))
            .customField("firstName", itemView.etName.text.toString())
        ) {
            // The dialog closes either way; the toast says whether the data was saved.
            progressDialog.dismiss()
            Toast.makeText(context, if (it.isSuccess) R.string.generic_save else R.string.generic_save_failed, Toast.LENGTH_SHORT).show()

        }
    }

    private fun setTheme(theme: Int) {
        prefs.colorTheme = theme
        ActivityUtil.reload(activity, 5)
    }

    companion object {
        fun newInstance(): ProfileFragment {
            return ProfileFragment()
        }
    }
}
