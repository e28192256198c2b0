/*
 * Fills two fields of a NavigationActivity, its ViewModelProvider.Factory and its AppKeyStorage,
 * from Providers kept since construction. injectMembers takes the factory value first and the key
 * storage value second. It passes each to its own static setter, which writes the field directly,
 * and either setter can also be called separately with an existing object.
 */
package com.ixdalor.screencall.user_screens.navigation;

import androidx.lifecycle.ViewModelProvider;

import com.ixdalor.screencall.app_repository.AppKeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NavigationActivity_MembersInjector implements MembersInjector<NavigationActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<AppKeyStorage> appKeyStorageProvider;

  public NavigationActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<AppKeyStorage> appKeyStorageProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appKeyStorageProvider = appKeyStorageProvider;
  }

  public static MembersInjector<NavigationActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<AppKeyStorage> appKeyStorageProvider) {
    return new NavigationActivity_MembersInjector(viewModelFactoryProvider, appKeyStorageProvider);
  }

  @Override
  public void injectMembers(NavigationActivity instance) {
    // Both providers are asked on every call, and no value is cached in this injector.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectAppKeyStorage(instance, appKeyStorageProvider.get());
  }

  public static void injectViewModelFactory(NavigationActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectAppKeyStorage(NavigationActivity instance,
      AppKeyStorage appKeyStorage) {
    // A null instance throws NullPointerException at this assignment.
    instance.appKeyStorage = appKeyStorage;
  }
}
