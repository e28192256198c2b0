/*
 * Writes the AppKeyStorage into a MainSettingsActivity. The Provider saved at construction is
 * queried once per injectMembers call, and its result goes through a static setter that assigns
 * the field without checks.
 */
package com.ixdalor.screencall.user_screens.main_settings;

import com.ixdalor.screencall.app_repository.AppKeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainSettingsActivity_MembersInjector implements MembersInjector<MainSettingsActivity> {
  private final Provider<AppKeyStorage> appKeyStorageProvider;

  public MainSettingsActivity_MembersInjector(Provider<AppKeyStorage> appKeyStorageProvider) {
    this.appKeyStorageProvider = appKeyStorageProvider;
  }

  public static MembersInjector<MainSettingsActivity> create(
      Provider<AppKeyStorage> appKeyStorageProvider) {
    return new MainSettingsActivity_MembersInjector(appKeyStorageProvider);
  }

  @Override
  public void injectMembers(MainSettingsActivity instance) {
    injectAppKeyStorage(instance, appKeyStorageProvider.get());
  }

  public static void injectAppKeyStorage(MainSettingsActivity instance,
      AppKeyStorage appKeyStorage) {
    // Relies on the field being reachable from this package, and making it private would break
    // this assignment.
    instance.appKeyStorage = appKeyStorage;
  }
}
