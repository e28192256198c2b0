/*
 * Shows the farewell layout full screen, reports the screen name through YaHelper, then closes
 * itself by calling finish() from a callback posted two seconds later.
 */
package com.ixdalor.screencall.user_screens.bye

import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.ixdalor.screencall.R
import com.ixdalor.screencall.utils.YaHelper

class ByeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bye)

        YaHelper.reportScreen("Bye FullScreen")

        Handler().postDelayed({ finish() }, 2000)
    }
}
