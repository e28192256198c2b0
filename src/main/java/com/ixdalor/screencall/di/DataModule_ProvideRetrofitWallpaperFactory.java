/*
 * Dagger factory for the Retrofit instance. get first asks the OkHttpClient provider for a client,
 * then passes it to provideRetrofitWallpaper and rejects a null result with a
 * NullPointerException. The client comes from whatever provider was handed to create, so whether
 * one client is shared depends on that provider, since this factory caches nothing.
 */
package com.ixdalor.screencall.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DataModule_ProvideRetrofitWallpaperFactory implements Factory<Retrofit> {
  private final DataModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public DataModule_ProvideRetrofitWallpaperFactory(DataModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    return Preconditions.checkNotNull(
        module.provideRetrofitWallpaper(okHttpClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(DataModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new DataModule_ProvideRetrofitWallpaperFactory(module, okHttpClientProvider);
  }
}
