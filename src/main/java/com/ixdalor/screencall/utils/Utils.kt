package com.ixdalor.screencall.utils

import android.Manifest
import android.app.NotificationManager
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.ixdalor.screencall.app_repository.AppKeyStorage
import com.ixdalor.screencall.model.UserContact
import com.ixdalor.screencall.services.MainNotificationListenerService

object Utils {

    fun hasPermission(context: Context, vararg permissions: String): Boolean {
        return permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * The permissions the call screen needs: calls, contacts and phone state.
     */
    fun checkPermission(context: Context): Boolean {
        return hasPermission(context, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * Whether the user has let MainNotificationListenerService read notifications (asked from O_MR1
     * directly; before it, from the list of enabled listener packages).
     */
    fun isHasAccessToNotification(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            return notificationManager.isNotificationListenerAccessGranted(ComponentName(context, MainNotificationListenerService::class.java))
        }
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)
    }

    fun canDrawOverlays(context: Context): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
    }

    /**
     * The service puts itself in the foreground when it starts, hence startForegroundService.
     */
    fun startService(context: Context, keyStorage: AppKeyStorage) {
        if (MainNotificationListenerService.canStartService(context, keyStorage)) {
            ContextCompat.startForegroundService(context, Intent(context, MainNotificationListenerService::class.java))
        }
    }

    /**
     * Looks the number up in the contacts. When no contact matches, the result holds only the
     * number, with an empty name and no photo.
     */
    fun getContactDisplayNameByNumber(number: String, context: Context): UserContact {
        val userContact = UserContact(number = number)
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
        val projection = arrayOf(ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME)
        context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                userContact.name = cursor.getString(1) ?: ""
                val contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0))
                ContactsContract.Contacts.openContactPhotoInputStream(context.contentResolver, contactUri)?.use {
                    userContact.bitmap = BitmapFactory.decodeStream(it)
                }
            }
        }
        return userContact
    }
}
