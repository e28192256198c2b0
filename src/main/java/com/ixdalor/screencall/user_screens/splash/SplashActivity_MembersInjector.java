/*
 * Sets a SplashActivity's AppKeyStorage from a stored Provider. Each injectMembers call fetches
 * one value and writes it through a static setter, so injecting twice asks the provider twice and
 * replaces the earlier value.
 */
package com.ixdalor.screencall.user_screens.splash;

import com.ixdalor.screencall.app_repository.AppKeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<AppKeyStorage> appKeyStorageProvider;

  public SplashActivity_MembersInjector(Provider<AppKeyStorage> appKeyStorageProvider) {
    this.appKeyStorageProvider = appKeyStorageProvider;
  }

  public static MembersInjector<SplashActivity> create(
      Provider<AppKeyStorage> appKeyStorageProvider) {
    return new SplashActivity_MembersInjector(appKeyStorageProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    injectAppKeyStorage(instance, appKeyStorageProvider.get());
  }

  public static void injectAppKeyStorage(SplashActivity instance, AppKeyStorage appKeyStorage) {
    // Overwrites whatever the field held before, including a value set by an earlier injection.
    instance.appKeyStorage = appKeyStorage;
  }
}
