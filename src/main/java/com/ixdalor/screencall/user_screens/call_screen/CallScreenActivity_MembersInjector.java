/*
 * Supplies a CallScreenActivity with its AppRepository. The Provider given to the constructor or
 * to create is kept, and each injectMembers call takes one value from it and passes it to a static
 * setter that writes the field.
 */
package com.ixdalor.screencall.user_screens.call_screen;

import com.ixdalor.screencall.app_repository.AppRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CallScreenActivity_MembersInjector implements MembersInjector<CallScreenActivity> {
  private final Provider<AppRepository> appRepositoryProvider;

  public CallScreenActivity_MembersInjector(Provider<AppRepository> appRepositoryProvider) {
    this.appRepositoryProvider = appRepositoryProvider;
  }

  public static MembersInjector<CallScreenActivity> create(
      Provider<AppRepository> appRepositoryProvider) {
    return new CallScreenActivity_MembersInjector(appRepositoryProvider);
  }

  @Override
  public void injectMembers(CallScreenActivity instance) {
    injectAppRepository(instance, appRepositoryProvider.get());
  }

  public static void injectAppRepository(CallScreenActivity instance,
      AppRepository appRepository) {
    // This is a direct field write, so the field must stay non-private and visible within this
    // package.
    instance.appRepository = appRepository;
  }
}
