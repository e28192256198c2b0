/*
 * Produces a WallpapersService from a Retrofit instance. get() pulls Retrofit from its provider,
 * hands it to DataModule.provideWallpapersService, and rejects a null result with a
 * NullPointerException. DaggerAppComponent builds this factory through the static create, feeding
 * it the cached Retrofit provider so that every service request reuses one Retrofit.
 */
package com.ixdalor.screencall.di;

import com.ixdalor.screencall.api.WallpapersService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataModule_ProvideWallpapersServiceFactory implements Factory<WallpapersService> {
  private final DataModule module;

  private final Provider<Retrofit> retrofitProvider;

  public DataModule_ProvideWallpapersServiceFactory(DataModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public WallpapersService get() {
    return Preconditions.checkNotNull(
        module.provideWallpapersService(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WallpapersService> create(DataModule module,
      Provider<Retrofit> retrofitProvider) {
    return new DataModule_ProvideWallpapersServiceFactory(module, retrofitProvider);
  }
}
