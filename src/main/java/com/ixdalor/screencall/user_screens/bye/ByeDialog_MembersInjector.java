/*
 * Sets the AppKeyStorage field of a ByeDialog from a Provider passed in at construction.
 * injectMembers fetches one value per call and hands it to a static setter that assigns the field
 * directly.
 */
package com.ixdalor.screencall.user_screens.bye;

import com.ixdalor.screencall.app_repository.AppKeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ByeDialog_MembersInjector implements MembersInjector<ByeDialog> {
  private final Provider<AppKeyStorage> appKeyStorageProvider;

  public ByeDialog_MembersInjector(Provider<AppKeyStorage> appKeyStorageProvider) {
    this.appKeyStorageProvider = appKeyStorageProvider;
  }

  public static MembersInjector<ByeDialog> create(
      Provider<AppKeyStorage> appKeyStorageProvider) {
    return new ByeDialog_MembersInjector(appKeyStorageProvider);
  }

  @Override
  public void injectMembers(ByeDialog instance) {
    injectAppKeyStorage(instance, appKeyStorageProvider.get());
  }

  public static void injectAppKeyStorage(ByeDialog instance, AppKeyStorage appKeyStorage) {
    // A null instance throws NullPointerException here, while a null storage value is stored as
    // given.
    instance.appKeyStorage = appKeyStorage;
  }
}
