package com.ixdalor.screencall.wallpapers.wallpaper3d

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import java.io.File

/**
 * Draws a 3D wallpaper: its layers (files relative to the app's files directory, back layer
 * first) one over the other, each shifted by the device tilt. Used by both ParallaxView and
 * Wallpaper3dService, so the preview looks like the installed wallpaper.
 */
class ParallaxRenderer(context: Context, fileNames: Array<String>) {

    private val layers: List<Bitmap?> = fileNames.map { BitmapFactory.decodeFile(File(context.filesDir, it).absolutePath) }
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val rect = RectF()

    /**
     * tiltX and tiltY run from -1 to 1. Layer i of n moves up to (i + 1) / n of MAX_SHIFT of the
     * canvas width, so the back layer moves least. Each layer is scaled to cover the canvas even at
     * its largest shift.
     */
    fun draw(canvas: Canvas, tiltX: Float, tiltY: Float) {
        canvas.drawColor(Color.BLACK)
        for ((i, bitmap) in layers.withIndex()) {
            if (bitmap == null) continue
            val shift = canvas.width * MAX_SHIFT * (i + 1) / layers.size
            val scale = maxOf((canvas.width + 2 * shift) / bitmap.width, (canvas.height + 2 * shift) / bitmap.height)
            val width = bitmap.width * scale
            val height = bitmap.height * scale
            val left = (canvas.width - width) / 2 + tiltX * shift
            val top = (canvas.height - height) / 2 + tiltY * shift
            rect.set(left, top, left + width, top + height)
            canvas.drawBitmap(bitmap, null, rect, paint)
        }
    }

    companion object {
        const val MAX_SHIFT = 0.05f
    }
}

/**
 * Reports the device tilt from the accelerometer, from -1 to 1 on each axis: 0, 0 is the phone
 * held upright and leaned back 45 degrees. Readings are smoothed to hide hand shake.
 */
class TiltSensor(context: Context, private val onTilt: (tiltX: Float, tiltY: Float) -> Unit) : SensorEventListener {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val gravity = FloatArray(3)

    fun start() {
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
    }

    fun stop() {
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        for (i in 0..2) gravity[i] = gravity[i] * 0.8f + event.values[i] * 0.2f
        val tiltX = (gravity[0] / SensorManager.GRAVITY_EARTH).coerceIn(-1f, 1f)
        val tiltY = ((gravity[2] - gravity[1]) / SensorManager.GRAVITY_EARTH).coerceIn(-1f, 1f)
        onTilt(tiltX, tiltY)
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }
}
