/*
 * Builds a WallpaperViewModel on demand. Each get call asks the stored AppRepository provider for
 * a value and passes it to the view model's constructor, so every call returns a new view model
 * object.
 */
package com.ixdalor.screencall.user_screens.wallpaper;

import com.ixdalor.screencall.app_repository.AppRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WallpaperViewModel_Factory implements Factory<WallpaperViewModel> {
  private final Provider<AppRepository> appRepositoryProvider;

  public WallpaperViewModel_Factory(Provider<AppRepository> appRepositoryProvider) {
    this.appRepositoryProvider = appRepositoryProvider;
  }

  @Override
  public WallpaperViewModel get() {
    return new WallpaperViewModel(appRepositoryProvider.get());
  }

  public static Factory<WallpaperViewModel> create(
      Provider<AppRepository> appRepositoryProvider) {
    return new WallpaperViewModel_Factory(appRepositoryProvider);
  }
}
