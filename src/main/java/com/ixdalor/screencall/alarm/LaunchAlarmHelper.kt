/*
 * Schedules a wake-up alarm that fires AlarmReceiver every hour from the next hour boundary,
 * cancels it, and toggles BootReceiver's enabled state. The PendingIntent and AlarmManager are
 * kept in the object, so cancelAlarmElapsed only acts after launchRepeatingElapsedNotification has
 * run in the same process.
 */
package com.ixdalor.screencall.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import java.util.Calendar

object LaunchAlarmHelper {


    private var alarmIntentElapsed: PendingIntent? = null
    private var alarmManagerElapsed: AlarmManager? = null
    var ALARM_TYPE_ELAPSED: Int = 101

    fun launchRepeatingElapsedNotification(context: Context) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()

        // Rounds up to the next whole hour since the epoch in UTC: at 3,700,000 ms the quotient is
        // 1, plus one gives 2, and the calendar is then set to 7,200,000 ms.
        val hour = (System.currentTimeMillis() / AlarmManager.INTERVAL_HOUR + 1).toInt()

        calendar.timeInMillis = hour * AlarmManager.INTERVAL_HOUR

        val intent = Intent(context, AlarmReceiver::class.java)
        // Request code 101 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each call, so
        // calling again replaces the alarm rather than adding one.
        alarmIntentElapsed = PendingIntent.getBroadcast(
            context,
            ALARM_TYPE_ELAPSED, intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        alarmManagerElapsed = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager


        alarmManagerElapsed!!.setRepeating(
            AlarmManager.RTC_WAKEUP, calendar.timeInMillis,
            AlarmManager.INTERVAL_HOUR, alarmIntentElapsed!!
        )

    }


    fun cancelAlarmElapsed() {
        alarmManagerElapsed?.cancel(alarmIntentElapsed!!)
    }


    fun enableBootReceiver(context: Context) {
        val receiver = ComponentName(context, BootReceiver::class.java)
        val pm: PackageManager = context.packageManager
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        pm.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }


    fun disableBootReceiver(context: Context) {
        val receiver = ComponentName(context, BootReceiver::class.java)
        val pm: PackageManager = context.packageManager
        pm.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
    }
}
