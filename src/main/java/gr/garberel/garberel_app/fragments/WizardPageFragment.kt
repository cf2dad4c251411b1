/*
 * Shows one wizard page. newInstance puts a parcelable WizardItemModel into the arguments,
 * onCreate reads it back, and onCreateView inflates the layout and fills the title, subtitle and
 * image from it. Without the item, the text views get null text and ImageLoadingUtil gets a null
 * image.
 */
package gr.garberel.garberel_app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.network.dto.WizardItemModel
import gr.garberel.garberel_app.utils.ImageLoadingUtil

class WizardPageFragment : Fragment() {
    private var fragmentData: WizardItemModel? = null


    companion object {
        fun newInstance(item: WizardItemModel) =
            WizardPageFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("WIZARD_ITEM_DATA", item)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate so the data is ready before onCreateView calls initValues.
        fragmentData = arguments?.getParcelable("WIZARD_ITEM_DATA")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.fragment_wizard_page, container, false)
        initValues(view)

        return view
    }

    /**
     * The null-tolerant calls leave a missing view untouched and set null text when data is
     * absent, instead of throwing.
     */
    private fun initValues(view: View?) {
        view?.findViewById<TextView>(R.id.tvTitle)?.text = fragmentData?.title
        view?.findViewById<TextView>(R.id.tvSubtitle)?.text = fragmentData?.subtitle

        ImageLoadingUtil.load(
            fragmentData?.image,
            view?.findViewById<ImageView>(R.id.imageView),
            true
        )
    }
}
