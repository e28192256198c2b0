package com.ixdalor.screencall.model

import android.graphics.Bitmap
import java.io.Serializable

/**
 * The caller shown on the call screen; bitmap is the contact photo, null when there is none.
 */
class UserContact(var name: String = "", var number: String = "", var bitmap: Bitmap? = null) : Serializable
