/*
 * Dagger MembersInjector that fills SubscribeActivity's appKeyStorage field. create wraps a
 * Provider, and injectMembers asks that provider for an instance and passes it to the static
 * injectAppKeyStorage, which assigns the package-visible field directly.
 */
package com.ixdalor.screencall.user_screens.subscribe;

import com.ixdalor.screencall.app_repository.AppKeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubscribeActivity_MembersInjector implements MembersInjector<SubscribeActivity> {
  private final Provider<AppKeyStorage> appKeyStorageProvider;

  public SubscribeActivity_MembersInjector(Provider<AppKeyStorage> appKeyStorageProvider) {
    this.appKeyStorageProvider = appKeyStorageProvider;
  }

  public static MembersInjector<SubscribeActivity> create(
      Provider<AppKeyStorage> appKeyStorageProvider) {
    return new SubscribeActivity_MembersInjector(appKeyStorageProvider);
  }

  @Override
  public void injectMembers(SubscribeActivity instance) {
    // Each call to injectMembers calls get() again, so each activity instance receives whatever
    // the provider returns at that moment.
    injectAppKeyStorage(instance, appKeyStorageProvider.get());
  }

  public static void injectAppKeyStorage(SubscribeActivity instance, AppKeyStorage appKeyStorage) {
    instance.appKeyStorage = appKeyStorage;
  }
}
