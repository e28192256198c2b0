/*
 * Creates a WallpaperPreviewViewModel on demand. Each get call fetches an AppRepository from the
 * stored provider and passes it to the view model's constructor, so every call returns a new view
 * model object.
 */
package com.ixdalor.screencall.user_screens.wallpaper_preview;

import com.ixdalor.screencall.app_repository.AppRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WallpaperPreviewViewModel_Factory implements Factory<WallpaperPreviewViewModel> {
  private final Provider<AppRepository> appRepositoryProvider;

  public WallpaperPreviewViewModel_Factory(Provider<AppRepository> appRepositoryProvider) {
    this.appRepositoryProvider = appRepositoryProvider;
  }

  @Override
  public WallpaperPreviewViewModel get() {
    return new WallpaperPreviewViewModel(appRepositoryProvider.get());
  }

  /**
   * Equivalent to the constructor; it only wraps the given provider, and no repository is fetched
   * until get is called.
   */
  public static Factory<WallpaperPreviewViewModel> create(
      Provider<AppRepository> appRepositoryProvider) {
    return new WallpaperPreviewViewModel_Factory(appRepositoryProvider);
  }
}
