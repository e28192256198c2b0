/*
 * Sets the appKeyStorage field of LiveWallpaperService for Dagger. injectMembers takes one
 * AppKeyStorage from the provider on each call and passes it to injectAppKeyStorage, which only
 * assigns the field. The static method also lets a caller that already holds an instance set the
 * field without a provider.
 */
package com.ixdalor.screencall.wallpapers.wallpaper_live;

import com.ixdalor.screencall.app_repository.AppKeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LiveWallpaperService_MembersInjector implements MembersInjector<LiveWallpaperService> {
  private final Provider<AppKeyStorage> appKeyStorageProvider;

  public LiveWallpaperService_MembersInjector(Provider<AppKeyStorage> appKeyStorageProvider) {
    this.appKeyStorageProvider = appKeyStorageProvider;
  }

  public static MembersInjector<LiveWallpaperService> create(
      Provider<AppKeyStorage> appKeyStorageProvider) {
    return new LiveWallpaperService_MembersInjector(appKeyStorageProvider);
  }

  @Override
  public void injectMembers(LiveWallpaperService instance) {
    injectAppKeyStorage(instance, appKeyStorageProvider.get());
  }

  public static void injectAppKeyStorage(LiveWallpaperService instance,
      AppKeyStorage appKeyStorage) {
    instance.appKeyStorage = appKeyStorage;
  }
}
