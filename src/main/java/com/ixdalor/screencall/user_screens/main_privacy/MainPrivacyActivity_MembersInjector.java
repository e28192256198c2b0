/*
 * Gives a MainPrivacyActivity its AppKeyStorage by holding a Provider. On each injectMembers call
 * it passes one provided value to a static setter that assigns the field, and that setter can also
 * be used alone with an existing storage object.
 */
package com.ixdalor.screencall.user_screens.main_privacy;

import com.ixdalor.screencall.app_repository.AppKeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainPrivacyActivity_MembersInjector implements MembersInjector<MainPrivacyActivity> {
  private final Provider<AppKeyStorage> appKeyStorageProvider;

  public MainPrivacyActivity_MembersInjector(Provider<AppKeyStorage> appKeyStorageProvider) {
    this.appKeyStorageProvider = appKeyStorageProvider;
  }

  public static MembersInjector<MainPrivacyActivity> create(
      Provider<AppKeyStorage> appKeyStorageProvider) {
    return new MainPrivacyActivity_MembersInjector(appKeyStorageProvider);
  }

  @Override
  public void injectMembers(MainPrivacyActivity instance) {
    // get is called on every injection rather than once at construction, so the provider is not
    // consulted until an instance is injected.
    injectAppKeyStorage(instance, appKeyStorageProvider.get());
  }

  public static void injectAppKeyStorage(MainPrivacyActivity instance,
      AppKeyStorage appKeyStorage) {
    instance.appKeyStorage = appKeyStorage;
  }
}
