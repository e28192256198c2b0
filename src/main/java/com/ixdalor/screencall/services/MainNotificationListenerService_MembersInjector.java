/*
 * Fills the repository and key storage fields of a MainNotificationListenerService after the
 * service object exists, pulling each value from a Provider held since construction. injectMembers
 * reads the data repository provider first and the key storage provider second, and hands each
 * result to a static setter that writes the field directly. Either setter can also be called on
 * its own with a ready value.
 */
package com.ixdalor.screencall.services;

import com.ixdalor.screencall.app_repository.AppKeyStorage;
import com.ixdalor.screencall.app_repository.AppRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainNotificationListenerService_MembersInjector implements MembersInjector<MainNotificationListenerService> {
  private final Provider<AppRepository> dataRepositoryProvider;

  private final Provider<AppKeyStorage> keyStorageProvider;

  public MainNotificationListenerService_MembersInjector(
      Provider<AppRepository> dataRepositoryProvider,
      Provider<AppKeyStorage> keyStorageProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<MainNotificationListenerService> create(
      Provider<AppRepository> dataRepositoryProvider,
      Provider<AppKeyStorage> keyStorageProvider) {
    return new MainNotificationListenerService_MembersInjector(dataRepositoryProvider, keyStorageProvider);
  }

  @Override
  public void injectMembers(MainNotificationListenerService instance) {
    // Each call asks both providers anew, so whether repeated injection yields the same objects
    // depends on how the providers are scoped.
    injectDataRepository(instance, dataRepositoryProvider.get());
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectDataRepository(MainNotificationListenerService instance,
      AppRepository dataRepository) {
    instance.dataRepository = dataRepository;
  }

  public static void injectKeyStorage(MainNotificationListenerService instance,
      AppKeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
