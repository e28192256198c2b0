/*
 * Fills the AppKeyStorage field of a SuccessActivity from a Provider. The constructor or create
 * stores the provider, and each injectMembers call asks it for a value and passes that to the
 * static setter, which can also be called directly with a ready value.
 */
package com.ixdalor.screencall.user_screens.success;

import com.ixdalor.screencall.app_repository.AppKeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SuccessActivity_MembersInjector implements MembersInjector<SuccessActivity> {
  private final Provider<AppKeyStorage> appKeyStorageProvider;

  public SuccessActivity_MembersInjector(Provider<AppKeyStorage> appKeyStorageProvider) {
    this.appKeyStorageProvider = appKeyStorageProvider;
  }

  public static MembersInjector<SuccessActivity> create(
      Provider<AppKeyStorage> appKeyStorageProvider) {
    return new SuccessActivity_MembersInjector(appKeyStorageProvider);
  }

  @Override
  public void injectMembers(SuccessActivity instance) {
    injectAppKeyStorage(instance, appKeyStorageProvider.get());
  }

  public static void injectAppKeyStorage(SuccessActivity instance,
      AppKeyStorage appKeyStorage) {
    instance.appKeyStorage = appKeyStorage;
  }
}
