/*
 * Hands a PermissionActivity its AppKeyStorage. The constructor stores a Provider, and each
 * injectMembers call gets one value from it and assigns that value through a static setter that
 * writes the field directly.
 */
package com.ixdalor.screencall.user_screens.permission;

import com.ixdalor.screencall.app_repository.AppKeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PermissionActivity_MembersInjector implements MembersInjector<PermissionActivity> {
  private final Provider<AppKeyStorage> appKeyStorageProvider;

  public PermissionActivity_MembersInjector(Provider<AppKeyStorage> appKeyStorageProvider) {
    this.appKeyStorageProvider = appKeyStorageProvider;
  }

  public static MembersInjector<PermissionActivity> create(
      Provider<AppKeyStorage> appKeyStorageProvider) {
    return new PermissionActivity_MembersInjector(appKeyStorageProvider);
  }

  @Override
  public void injectMembers(PermissionActivity instance) {
    injectAppKeyStorage(instance, appKeyStorageProvider.get());
  }

  public static void injectAppKeyStorage(PermissionActivity instance,
      AppKeyStorage appKeyStorage) {
    // No check is made on either argument: a null instance throws NullPointerException, and a null
    // storage value is stored as given.
    instance.appKeyStorage = appKeyStorage;
  }
}
