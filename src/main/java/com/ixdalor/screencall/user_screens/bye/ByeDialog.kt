/*
 * Full-screen exit dialog whose host activity must implement OnDialogListener; onAttach throws
 * otherwise. The go-out button calls the host's onExitClick before dismissing, while the back
 * image only dismisses. For non-premium users, onViewCreated asks AdHelper for a native ad, and
 * onNativeLoaded places it into the ad container. onDestroy releases the helper.
 */
package com.ixdalor.screencall.user_screens.bye

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.DialogFragment

import com.ixdalor.screencall.App
import com.ixdalor.screencall.R
import com.ixdalor.screencall.app_repository.AppKeyStorage
import com.ixdalor.screencall.utils.AdHelper
import com.ixdalor.screencall.utils.YaHelper
import com.mopub.nativeads.NativeAd

import javax.inject.Inject

class ByeDialog : DialogFragment(), View.OnClickListener, AdHelper.NativeCallBack {

    /**
     * Filled by the injection in onCreate, which runs before onViewCreated reads isPremium.
     */
    @Inject
    lateinit var appKeyStorage: AppKeyStorage

    private var listener: OnDialogListener? = null

    /**
     * One helper per dialog; it is destroyed before each new native request and again in
     * onDestroy.
     */
    private var adHelper = AdHelper(false)

    override fun onNativeFailed() {
        super.onNativeFailed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (context!!.applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullDialog)

        YaHelper.reportScreen("ByeDialog Screen")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_bye, null)
        // A transparent window background replaces the default dialog background, so only the
        // inflated layout is drawn.
        dialog!!.window!!.setBackgroundDrawableResource(R.color.transparent)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnGoOut).setOnClickListener(this)
        if (!appKeyStorage.isPremium) {
            // Clears any earlier native request held by this helper, for instance when the view is
            // recreated, before starting a new one.
            adHelper.destroy()
            adHelper.initNative(
                context!!, this, 1,
                R.string.ad_native_exit, R.string.ad_native_exit2, R.string.ad_native_exit3
            )
        }
    }

    override fun onNativeLoaded(nativeAd: NativeAd) {
        super.onNativeLoaded(nativeAd)
        // The ad may arrive after the dialog's view is gone
        if (view?.findViewById<ImageView>(R.id.ivBack) != null) {
            AdHelper.populateUnifiedNativeAdView(requireView().findViewById<RelativeLayout>(R.id.rlAd), nativeAd)
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.btnGoOut) {
            // A click on any view other than btnGoOut, such as ivBack, only dismisses.
            listener!!.onExitClick()
        }
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnDialogListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnDialogListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the dialog keeps no reference to the activity after detaching.
        listener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        adHelper.destroy()
    }

    interface OnDialogListener {
        fun onExitClick()
    }

    companion object {
        val TAG: String = ByeDialog::class.java.simpleName
    }
}
