/*
 * Writes an AppKeyStorage into the App's keyStorage field. injectMembers pulls a value from the
 * provider given at construction and passes it to the static injectKeyStorage.
 */
package com.ixdalor.screencall;

import com.ixdalor.screencall.app_repository.AppKeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<AppKeyStorage> keyStorageProvider;

  public App_MembersInjector(Provider<AppKeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<App> create(Provider<AppKeyStorage> keyStorageProvider) {
    return new App_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(App instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  /**
   * Public and static so a component can set the field without creating an instance of this class.
   */
  public static void injectKeyStorage(App instance, AppKeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
