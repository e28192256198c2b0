/*
 * Dagger factory that yields the OkHttpClient by calling provideOkHttpClient on the module it
 * holds. A null result is rejected with a NullPointerException. get runs the module method on
 * every call and caches nothing itself.
 */
package com.ixdalor.screencall.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class DataModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final DataModule module;

  public DataModule_ProvideOkHttpClientFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        module.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(DataModule module) {
    return new DataModule_ProvideOkHttpClientFactory(module);
  }
}
