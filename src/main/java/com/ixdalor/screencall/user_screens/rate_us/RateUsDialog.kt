/*
 * Title-less dialog in the FullDialog style whose host must implement OnDialogListener, and
 * onAttach throws otherwise. A tap on tvOk calls onRateClick on the host, and each of the three
 * controls then dismisses the dialog. The listener is held only between attach and detach.
 */
package com.ixdalor.screencall.user_screens.rate_us

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ixdalor.screencall.R
import com.ixdalor.screencall.utils.YaHelper

class RateUsDialog : DialogFragment() {

    companion object {
        /**
         * The class simple name, which can serve as the fragment tag when the dialog is shown.
         */
        val TAG: String = RateUsDialog::class.java.simpleName
    }

    private val onClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // Only tvOk triggers the callback; tvCancel and ivClose fall through to dismiss alone.
            when (view.id) {
                R.id.tvOk -> {
                    listener?.onRateClick()
                }
            }
            dismiss()
        }
    }

    private var listener: OnDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullDialog)
        YaHelper.reportScreen("RateUsDialog Screen")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent. The non-null assertions rely on the fragment being shown as a
        // dialog, and the transparent window background leaves only the layout's own drawing
        // visible.
        val view = inflater.inflate(R.layout.dialog_rate_us, null)
        dialog!!.window!!.setBackgroundDrawableResource(R.color.transparent)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener(onClickListener)
        requireView().findViewById<TextView>(R.id.tvOk).setOnClickListener(onClickListener)
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener(onClickListener)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is RateUsDialog.OnDialogListener) throw RuntimeException("$context must implement OnDialogListener")
        this.listener = context
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped on detach so the dialog keeps no reference to the old host; a click after this
        // calls nothing.
        this.listener = null
    }

    interface OnDialogListener {
        fun onRateClick()
    }

}
