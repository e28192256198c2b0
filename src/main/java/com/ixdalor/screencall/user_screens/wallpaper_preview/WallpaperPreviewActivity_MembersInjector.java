/*
 * Sets the view-model factory, key storage and repository fields of a WallpaperPreviewActivity
 * from three Providers kept since construction. Each injectMembers call takes one value from each
 * provider and passes it to the matching static setter. The setters assign the fields directly, so
 * they can also be used by hand with ready values, and those fields must be reachable from this
 * package.
 */
package com.ixdalor.screencall.user_screens.wallpaper_preview;

import androidx.lifecycle.ViewModelProvider;

import com.ixdalor.screencall.app_repository.AppKeyStorage;
import com.ixdalor.screencall.app_repository.AppRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WallpaperPreviewActivity_MembersInjector implements MembersInjector<WallpaperPreviewActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<AppKeyStorage> appKeyStorageProvider;

  private final Provider<AppRepository> appRepositoryProvider;

  public WallpaperPreviewActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<AppKeyStorage> appKeyStorageProvider,
      Provider<AppRepository> appRepositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appKeyStorageProvider = appKeyStorageProvider;
    this.appRepositoryProvider = appRepositoryProvider;
  }

  public static MembersInjector<WallpaperPreviewActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<AppKeyStorage> appKeyStorageProvider,
      Provider<AppRepository> appRepositoryProvider) {
    return new WallpaperPreviewActivity_MembersInjector(viewModelFactoryProvider, appKeyStorageProvider, appRepositoryProvider);
  }

  @Override
  public void injectMembers(WallpaperPreviewActivity instance) {
    // The factory is set first, then the key storage, then the repository. A provider that throws
    // leaves every later field unset.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectAppKeyStorage(instance, appKeyStorageProvider.get());
    injectAppRepository(instance, appRepositoryProvider.get());
  }

  public static void injectViewModelFactory(WallpaperPreviewActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectAppKeyStorage(WallpaperPreviewActivity instance,
      AppKeyStorage appKeyStorage) {
    instance.appKeyStorage = appKeyStorage;
  }

  /**
   * Only assigns, with no null check; a repeated call overwrites the repository set before.
   */
  public static void injectAppRepository(WallpaperPreviewActivity instance,
      AppRepository appRepository) {
    instance.appRepository = appRepository;
  }
}
