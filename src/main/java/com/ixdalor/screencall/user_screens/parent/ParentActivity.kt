/*
 * Base activity that, on each resume, opens ReopenActivity when the shared ApplicationObserver
 * flag is set and isHasSubscribe is false, and then clears that flag.
 */
package com.ixdalor.screencall.user_screens.parent

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.ixdalor.screencall.ApplicationObserver
import com.ixdalor.screencall.user_screens.reopen.ReopenActivity

abstract class ParentActivity : AppCompatActivity() {

    companion object

    var isHasSubscribe = false

    override fun onResume() {
        super.onResume()
        if (ApplicationObserver.IS_NEED_SHOW_INTERSITIAL.and(!isHasSubscribe)) {
            showReopenActivity()
        }
        // Cleared whether or not the screen opened, so one setting of the flag opens it at most
        // once.
        ApplicationObserver.IS_NEED_SHOW_INTERSITIAL = false
    }

    private fun showReopenActivity() {
        this.startActivity(Intent(this, ReopenActivity::class.java))
    }

}
