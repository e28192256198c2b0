/*
 * Sets the view-model factory and key-storage fields of a WallpaperCallPreviewActivity from two
 * Providers kept since construction. Each injectMembers call takes one value from each provider
 * and passes it to the matching static setter, which assigns the field directly; the activity
 * instance must already exist.
 */
package com.ixdalor.screencall.user_screens.wallpaper_preview;

import androidx.lifecycle.ViewModelProvider;

import com.ixdalor.screencall.app_repository.AppKeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WallpaperCallPreviewActivity_MembersInjector implements MembersInjector<WallpaperCallPreviewActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<AppKeyStorage> appKeyStorageProvider;

  public WallpaperCallPreviewActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<AppKeyStorage> appKeyStorageProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appKeyStorageProvider = appKeyStorageProvider;
  }

  public static MembersInjector<WallpaperCallPreviewActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<AppKeyStorage> appKeyStorageProvider) {
    return new WallpaperCallPreviewActivity_MembersInjector(viewModelFactoryProvider, appKeyStorageProvider);
  }

  @Override
  public void injectMembers(WallpaperCallPreviewActivity instance) {
    // The factory is fetched and set before the key storage. If the first provider throws, the
    // key-storage field stays untouched.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectAppKeyStorage(instance, appKeyStorageProvider.get());
  }

  public static void injectViewModelFactory(WallpaperCallPreviewActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  /**
   * A plain assignment with no null check, usable without a provider; calling it again replaces
   * the earlier value.
   */
  public static void injectAppKeyStorage(WallpaperCallPreviewActivity instance,
      AppKeyStorage appKeyStorage) {
    instance.appKeyStorage = appKeyStorage;
  }
}
