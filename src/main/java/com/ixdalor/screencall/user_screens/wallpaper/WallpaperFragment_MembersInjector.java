/*
 * Sets three fields of a WallpaperFragment from Providers kept since construction: the view-model
 * factory, the key storage and the repository. Each injectMembers call takes one value from each
 * provider and passes it to the matching static setter. The setters write the fields directly, so
 * those fields must be reachable from this package, and the fragment must already exist.
 */
package com.ixdalor.screencall.user_screens.wallpaper;

import androidx.lifecycle.ViewModelProvider;

import com.ixdalor.screencall.app_repository.AppKeyStorage;
import com.ixdalor.screencall.app_repository.AppRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WallpaperFragment_MembersInjector implements MembersInjector<WallpaperFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<AppKeyStorage> appKeyStorageProvider;

  private final Provider<AppRepository> appRepositoryProvider;

  public WallpaperFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<AppKeyStorage> appKeyStorageProvider,
      Provider<AppRepository> appRepositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appKeyStorageProvider = appKeyStorageProvider;
    this.appRepositoryProvider = appRepositoryProvider;
  }

  public static MembersInjector<WallpaperFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<AppKeyStorage> appKeyStorageProvider,
      Provider<AppRepository> appRepositoryProvider) {
    return new WallpaperFragment_MembersInjector(viewModelFactoryProvider, appKeyStorageProvider, appRepositoryProvider);
  }

  @Override
  public void injectMembers(WallpaperFragment instance) {
    // The providers are queried in this fixed order, factory first. If one of them throws, the
    // fields after it are left as they were.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectAppKeyStorage(instance, appKeyStorageProvider.get());
    injectAppRepository(instance, appRepositoryProvider.get());
  }

  /**
   * Can be used without a provider, for example to set the field by hand. It only assigns, does no
   * null check, and a second call replaces the earlier value.
   */
  public static void injectViewModelFactory(WallpaperFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectAppKeyStorage(WallpaperFragment instance,
      AppKeyStorage appKeyStorage) {
    instance.appKeyStorage = appKeyStorage;
  }

  public static void injectAppRepository(WallpaperFragment instance,
      AppRepository appRepository) {
    instance.appRepository = appRepository;
  }
}
