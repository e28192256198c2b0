/*
 * Pairs each navigation tab with its title string and icon drawable resources; ordinal gives the
 * tab's position, with THREE_D at 0 and CALL at 3.
 */
package com.ixdalor.screencall.model

import com.ixdalor.screencall.R

/**
 * The navigation tabs, in tab order.
 */
enum class NavigationMenuItem(private val titleRes: Int, private val imageRes: Int) {
    THREE_D(R.string.tab_3d, R.drawable.ic_tab_3d),
    LIVE(R.string.tab_live, R.drawable.ic_tab_live),
    STATIC_4K(R.string.tab_4k, R.drawable.ic_tab_4k),
    CALL(R.string.tab_call, R.drawable.ic_tab_call);

    fun getTitleResId(): Int = titleRes

    fun getImageResId(): Int = imageRes
}
