/*
 * Sets the appKeyStorage field of Wallpaper3dService for Dagger. injectMembers takes one
 * AppKeyStorage from the provider on each call and passes it to injectAppKeyStorage, which only
 * assigns the field. The static method also lets a caller that already holds an instance set the
 * field without a provider.
 */
package com.ixdalor.screencall.wallpapers.wallpaper3d;

import com.ixdalor.screencall.app_repository.AppKeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Wallpaper3dService_MembersInjector implements MembersInjector<Wallpaper3dService> {
  private final Provider<AppKeyStorage> appKeyStorageProvider;

  public Wallpaper3dService_MembersInjector(Provider<AppKeyStorage> appKeyStorageProvider) {
    this.appKeyStorageProvider = appKeyStorageProvider;
  }

  public static MembersInjector<Wallpaper3dService> create(
      Provider<AppKeyStorage> appKeyStorageProvider) {
    return new Wallpaper3dService_MembersInjector(appKeyStorageProvider);
  }

  @Override
  public void injectMembers(Wallpaper3dService instance) {
    injectAppKeyStorage(instance, appKeyStorageProvider.get());
  }

  public static void injectAppKeyStorage(Wallpaper3dService instance,
      AppKeyStorage appKeyStorage) {
    instance.appKeyStorage = appKeyStorage;
  }
}
