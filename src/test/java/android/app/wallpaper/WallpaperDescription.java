/* Host shim, not a test: Robolectric 4.18.1's ShadowWallpaperManager names the API 36 class
 * android.app.wallpaper.WallpaperDescription in its method signatures; android-all 15 (SDK 35) lacks
 * it, so WallpaperManager cannot even be initialized. On SDK 35 the shadow never makes one (its
 * description fields stay null), so an empty class on the test class path is enough. */
package android.app.wallpaper;

public final class WallpaperDescription {
}
