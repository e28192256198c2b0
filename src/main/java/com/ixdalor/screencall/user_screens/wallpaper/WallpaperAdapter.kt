/*
 * Shows wallpapers in a RecyclerView two to a row. changeDataSet pairs a flat list into two-slot
 * rows through makeList and getWallpapers, replaces the backing list and redraws. onBindViewHolder
 * fills both cards through WallpaperHolder.bind and tags each card with its Wallpaper, so one
 * shared click listener can hand the tapped item to OnItemClick. Lock icons reflect
 * AppKeyStorage.isUnlocked at the moment a row is bound, so a change in unlock state shows only
 * after rebinding.
 */
package com.ixdalor.screencall.user_screens.wallpaper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.ixdalor.screencall.R
import com.ixdalor.screencall.app_repository.AppKeyStorage
import com.ixdalor.screencall.model.Wallpaper
import com.ixdalor.screencall.utils.Images

class WallpaperAdapter(
    private val appKeyStorage: AppKeyStorage,
    private val onItemClick: OnItemClick,
    private val wallpapers: ArrayList<Array<Wallpaper?>> = arrayListOf()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val ITEM = 0
        private const val AD = 1
    }

    /**
     * Reads the Wallpaper from the clicked card's tag, so it depends on onBindViewHolder having
     * set that tag to the card's current item.
     */
    private val mInternalListener = View.OnClickListener {
        val wallpaper = it.tag as Wallpaper
        onItemClick.onItemClick(wallpaper)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_wallpaper, parent, false)
        return WallpaperHolder(view)
    }

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {
        val wallpaperHolder = baseHolder as WallpaperHolder
        val wallpaper = wallpapers[position]
        wallpaperHolder.bind(wallpaper)

        // Tags are reset on every bind because holders are recycled, and a stale tag would send
        // the wrong wallpaper on click.
        wallpaperHolder.cv.tag = wallpaper[0]
        wallpaperHolder.cv.setOnClickListener(mInternalListener)

        // Null when this is the last row of an odd-sized list.
        val wallpaper2 = wallpapers[position][1]

        wallpaperHolder.cv2.tag = wallpaper2
        wallpaperHolder.cv2.setOnClickListener(mInternalListener)
    }

    /**
     * Replaces every row rather than merging, so notifyDataSetChanged redraws the whole list.
     */
    fun changeDataSet(newWallpapers: List<Wallpaper>) {
        wallpapers.clear()
        wallpapers.addAll(makeList(newWallpapers))
        notifyDataSetChanged()
    }

    // Groups the wallpapers into rows of two; the last row may hold a single one.
    private fun makeList(newWallpapers: List<Wallpaper>): List<Array<Wallpaper?>> {
        val newList: MutableList<Array<Wallpaper?>> = ArrayList()
        // Ceiling of size / 2, for example 5 wallpapers give 3 rows, 4 give 2 and an empty list
        // gives none.
        val count =
            if (newWallpapers.size % 2 == 0) newWallpapers.size / 2 else newWallpapers.size / 2 + 1
        for (i in 0 until count) {
            newList.add(getWallpapers(newWallpapers, i))
        }
        return newList
    }

    /**
     * Row i takes indices 2i and 2i+1, so for 5 wallpapers row 2 holds index 4 and null.
     */
    private fun getWallpapers(newWallpapers: List<Wallpaper>, position: Int): Array<Wallpaper?> {
        return arrayOf(
            newWallpapers[position * 2],
            (if (newWallpapers.size > position * 2 + 1) newWallpapers[position * 2 + 1] else null)
        )
    }

    override fun getItemCount(): Int {
        return wallpapers.size
    }

    /**
     * Every row reports the same type, so onCreateViewHolder always inflates item_wallpaper.
     */
    override fun getItemViewType(position: Int): Int {
        return ITEM
    }

    inner class WallpaperHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cv: CardView = itemView.findViewById(R.id.cv1)
        var ivImage: ImageView = itemView.findViewById(R.id.ivImage)
        var ivType: ImageView = itemView.findViewById(R.id.ivType)
        var ivLock: ImageView = itemView.findViewById(R.id.ivLock)

        var cv2: CardView = itemView.findViewById(R.id.cv2)
        var ivImage2: ImageView = itemView.findViewById(R.id.ivImage2)
        var ivType2: ImageView = itemView.findViewById(R.id.ivType2)
        var ivLock2: ImageView = itemView.findViewById(R.id.ivLock2)
        /**
         * Requires the first slot to be non-null. Types 1, 2 and 4 each get a badge and any other
         * type hides it.
         */
        fun bind(wallpapers: Array<Wallpaper?>) {
            Images.loadImage(ivImage, wallpapers[0]!!.thumbnail)
            // Visibility is restored first because a recycled holder may have hidden the badge for
            // an earlier item.
            ivType.visibility = View.VISIBLE
            if (wallpapers[0]!!.type == 1) {
                ivType.setImageResource(R.drawable.ic_coub)
            } else if (wallpapers[0]!!.type == 2) {
                ivType.setImageResource(R.drawable.ic_live)
            } else if (wallpapers[0]!!.type == 4) {
                ivType.setImageResource(R.drawable.ic_call)
            } else {
                ivType.visibility = View.GONE
            }

            // Type 4 never shows the lock, whatever the storage reports.
            if (appKeyStorage.isUnlocked(wallpapers[0]!!.id) || wallpapers[0]!!.type == 4) {
                ivLock.visibility = View.GONE
            } else {
                ivLock.visibility = View.VISIBLE
            }

            if (wallpapers[1] != null) {
                cv2.visibility = View.VISIBLE
                Images.loadImage(ivImage2, wallpapers[1]!!.thumbnail)

                ivType2.visibility = View.VISIBLE
                if (wallpapers[1]!!.type == 1) {
                    ivType2.setImageResource(R.drawable.ic_coub)
                } else if (wallpapers[1]!!.type == 2) {
                    ivType2.setImageResource(R.drawable.ic_live)
                } else if (wallpapers[1]!!.type == 4) {
                    ivType2.setImageResource(R.drawable.ic_call)
                } else {
                    ivType2.visibility = View.GONE
                }

                if (appKeyStorage.isUnlocked(wallpapers[1]!!.id) || wallpapers[1]!!.type == 4) {
                    ivLock2.visibility = View.GONE
                } else {
                    ivLock2.visibility = View.VISIBLE
                }
            } else {
                // INVISIBLE rather than GONE keeps the empty card's layout space in the row.
                cv2.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Receives the Wallpaper taken from the tag of whichever card was tapped.
     */
    interface OnItemClick {
        fun onItemClick(wallpaper: Wallpaper)
    }
}
