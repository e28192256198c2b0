/*
 * Supplies AppKeyStorage by calling DataModule.provideKeyStorage on each get(); a null result
 * throws NullPointerException with a message instead of being returned. DaggerAppComponent wraps
 * this factory in DoubleCheck, so the module method runs once there.
 */
package com.ixdalor.screencall.di;

import com.ixdalor.screencall.app_repository.AppKeyStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataModule_ProvideKeyStorageFactory implements Factory<AppKeyStorage> {
  private final DataModule module;

  public DataModule_ProvideKeyStorageFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public AppKeyStorage get() {
    return Preconditions.checkNotNull(
        module.provideKeyStorage(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AppKeyStorage> create(DataModule module) {
    return new DataModule_ProvideKeyStorageFactory(module);
  }
}
