/*
 * Walks the user through three grants in a fixed order: first the runtime permissions CALL_PHONE,
 * READ_CONTACTS and READ_PHONE_STATE, then notification-listener access, then overlay drawing.
 * Each tap on btnOk asks only for the first item still missing. onResume re-checks all five checks
 * and hides the rows already granted. Once everything is granted, it starts the service through
 * Utils with the injected storage and closes. Opening the notification settings and finishing both
 * clear ApplicationObserver.IS_NEED_SHOW_INTERSITIAL.
 */
package com.ixdalor.screencall.user_screens.permission

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.ixdalor.screencall.App
import com.ixdalor.screencall.ApplicationObserver
import com.ixdalor.screencall.R
import com.ixdalor.screencall.app_repository.AppKeyStorage
import com.ixdalor.screencall.utils.Utils
import com.ixdalor.screencall.utils.YaHelper
import javax.inject.Inject

class PermissionActivity : AppCompatActivity() {

    /**
     * Set by the component inject call in onCreate and passed to Utils.startService once every
     * grant is in place.
     */
    @Inject
    lateinit var appKeyStorage: AppKeyStorage

    companion object {
        const val RC_PERMISSION = 1
    }

    private val onClickListener = object : View.OnClickListener{
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.btnOk -> {
                    startRequestPermisson()
                }
                R.id.ivClose -> {
                    finish()
                }
            }
        }
    }

    /**
     * Injection runs before super.onCreate, so appKeyStorage is ready before onResume can reach
     * checkPermission.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        YaHelper.reportScreen("Permission Screen")
        initViews()
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(onClickListener)
        findViewById<Button>(R.id.btnOk).setOnClickListener(onClickListener)
    }

    /**
     * Runs on every return, including from a settings screen or the permission dialog, so rows
     * disappear as grants arrive and the screen closes itself once all are held.
     */
    override fun onResume() {
        super.onResume()
        checkPermission()
    }

    private fun checkPermission() {
        val hasCallPhone = Utils.hasPermission(this, Manifest.permission.CALL_PHONE)
        val hasContacts = Utils.hasPermission(this, Manifest.permission.READ_CONTACTS)
        val hasPhoneState = Utils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)
        val hasNotification = Utils.isHasAccessToNotification(this)
        val hasPopup = Utils.canDrawOverlays(this)

        // With all five granted, the service starts and the screen closes. Otherwise each granted
        // row is hidden, and the three runtime permissions share one row that hides only when all
        // three hold.
        if (hasCallPhone.and(hasContacts).and(hasPhoneState).and(hasNotification)
                .and(hasPopup)
        ) {
            Utils.startService(this@PermissionActivity, appKeyStorage)
            finish()
        } else {
            if (hasCallPhone.and(hasContacts).and(hasPhoneState)) {
                findViewById<LinearLayout>(R.id.llPermision).visibility = View.GONE
            }
            if (hasNotification) {
                findViewById<LinearLayout>(R.id.llNotification).visibility = View.GONE
            }
            if (hasPopup) {
                findViewById<LinearLayout>(R.id.llPopup).visibility = View.GONE
            }
        }
    }

    /**
     * Handles one missing item per tap, in the order runtime permissions, then notification
     * access, then overlay. Below API 23 the runtime step is skipped because those permissions are
     * granted at install.
     */
    private fun startRequestPermisson() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Utils.hasPermission(this, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE)) {
                checkAllPermissions(RC_PERMISSION, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE)
            } else {
                if (!Utils.isHasAccessToNotification(this)) {
                    launchAccessNotification()
                } else if (!Utils.canDrawOverlays(this)) {
                    launchAccessOverlay()
                } else {
                    finish()
                }
            }
        }else{
            if (!Utils.isHasAccessToNotification(this)) {
                launchAccessNotification()
            } else if (!Utils.canDrawOverlays(this)) {
                launchAccessOverlay()
            } else {
                finish()
            }
        }
    }

    private fun launchAccessOverlay() {
        // ACTION_MANAGE_OVERLAY_PERMISSION exists from API 23 on; on older versions nothing is
        // launched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startActivity(
                Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + packageName)
                )
            )
        }
    }

    /**
     * The flag is cleared on every close, including the ivClose tap and the all-granted path in
     * checkPermission.
     */
    override fun finish() {
        ApplicationObserver.IS_NEED_SHOW_INTERSITIAL = false
        super.finish()
    }

    private fun launchAccessNotification() {
        // Cleared before leaving, so the flag that ParentActivity checks on resume is off when
        // this trip to settings begins.
        ApplicationObserver.IS_NEED_SHOW_INTERSITIAL = false
        startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // After the runtime dialog, this goes straight on to notification access if it is missing,
        // whatever the grant results were. Overlay access waits for the next tap or resume.
        if (requestCode == RC_PERMISSION) {
            if (!Utils.isHasAccessToNotification(this)) launchAccessNotification()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun checkAllPermissions(callbackId: Int, vararg permissionsId: String) {
        // When every permission is already held, it finishes instead of asking; an exception from
        // the request is only printed.
        if (!Utils.hasPermission(this, *permissionsId)) {
            try {
                ActivityCompat.requestPermissions(this, permissionsId, callbackId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            finish()
        }
    }

}
