/*
 * Builds an AppRepository by asking its two providers for a WallpapersService and an AppKeyStorage
 * and passing both to DataModule.provideRepository$app_release. A null result makes
 * Preconditions.checkNotNull throw. Each get() repeats both lookups and the module call, so a
 * caller that needs one repository must cache it, as DaggerAppComponent does with DoubleCheck.
 */
package com.ixdalor.screencall.di;

import com.ixdalor.screencall.api.WallpapersService;
import com.ixdalor.screencall.app_repository.AppKeyStorage;
import com.ixdalor.screencall.app_repository.AppRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideRepository$app_releaseFactory implements Factory<AppRepository> {
  private final DataModule module;

  private final Provider<WallpapersService> wallpapersServiceProvider;

  private final Provider<AppKeyStorage> appKeyStorageProvider;

  public DataModule_ProvideRepository$app_releaseFactory(DataModule module,
      Provider<WallpapersService> wallpapersServiceProvider,
      Provider<AppKeyStorage> appKeyStorageProvider) {
    this.module = module;
    this.wallpapersServiceProvider = wallpapersServiceProvider;
    this.appKeyStorageProvider = appKeyStorageProvider;
  }

  @Override
  public AppRepository get() {
    // Arguments are evaluated left to right, so the service provider is read first and may trigger
    // OkHttpClient and Retrofit creation before the key storage is fetched.
    return Preconditions.checkNotNull(
        module.provideRepository$app_release(wallpapersServiceProvider.get(), appKeyStorageProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AppRepository> create(DataModule module,
      Provider<WallpapersService> wallpapersServiceProvider,
      Provider<AppKeyStorage> appKeyStorageProvider) {
    return new DataModule_ProvideRepository$app_releaseFactory(module, wallpapersServiceProvider, appKeyStorageProvider);
  }
}
