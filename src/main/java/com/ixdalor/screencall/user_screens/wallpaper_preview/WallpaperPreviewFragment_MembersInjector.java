/*
 * Sets the view-model factory and key-storage fields of a WallpaperPreviewFragment from two
 * Providers stored at construction. Each injectMembers call asks each provider for one value and
 * hands it to a static setter that assigns the field directly; the fragment instance must already
 * exist.
 */
package com.ixdalor.screencall.user_screens.wallpaper_preview;

import androidx.lifecycle.ViewModelProvider;

import com.ixdalor.screencall.app_repository.AppKeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WallpaperPreviewFragment_MembersInjector implements MembersInjector<WallpaperPreviewFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<AppKeyStorage> appKeyStorageProvider;

  public WallpaperPreviewFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<AppKeyStorage> appKeyStorageProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appKeyStorageProvider = appKeyStorageProvider;
  }

  public static MembersInjector<WallpaperPreviewFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<AppKeyStorage> appKeyStorageProvider) {
    return new WallpaperPreviewFragment_MembersInjector(viewModelFactoryProvider, appKeyStorageProvider);
  }

  @Override
  public void injectMembers(WallpaperPreviewFragment instance) {
    // Runs in fixed order, factory before key storage. A failure in the first provider leaves the
    // key-storage field unset.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectAppKeyStorage(instance, appKeyStorageProvider.get());
  }

  /**
   * Direct assignment with no null check, also usable without a provider; a later call replaces
   * the value.
   */
  public static void injectViewModelFactory(WallpaperPreviewFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectAppKeyStorage(WallpaperPreviewFragment instance,
      AppKeyStorage appKeyStorage) {
    instance.appKeyStorage = appKeyStorage;
  }
}
