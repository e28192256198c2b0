/*
 * Places an AppKeyStorage into a ReopenActivity. A Provider kept from construction is queried on
 * each injectMembers call, and its value is assigned by a static setter that can also be used
 * directly with a ready object.
 */
package com.ixdalor.screencall.user_screens.reopen;

import com.ixdalor.screencall.app_repository.AppKeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReopenActivity_MembersInjector implements MembersInjector<ReopenActivity> {
  private final Provider<AppKeyStorage> appKeyStorageProvider;

  public ReopenActivity_MembersInjector(Provider<AppKeyStorage> appKeyStorageProvider) {
    this.appKeyStorageProvider = appKeyStorageProvider;
  }

  public static MembersInjector<ReopenActivity> create(
      Provider<AppKeyStorage> appKeyStorageProvider) {
    return new ReopenActivity_MembersInjector(appKeyStorageProvider);
  }

  @Override
  public void injectMembers(ReopenActivity instance) {
    injectAppKeyStorage(instance, appKeyStorageProvider.get());
  }

  public static void injectAppKeyStorage(ReopenActivity instance, AppKeyStorage appKeyStorage) {
    // The field must stay visible within this package for this write to compile.
    instance.appKeyStorage = appKeyStorage;
  }
}
