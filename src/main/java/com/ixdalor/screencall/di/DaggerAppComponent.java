/*
 * Builds the app's Dagger object graph once, then fills the dependency fields of the app, its
 * activities, fragments, dialog and services on request. The Builder collects a DataModule and an
 * Application and refuses to build until both are set. It then hands itself to the constructor,
 * which runs initialize to chain the providers: OkHttpClient feeds Retrofit, Retrofit feeds
 * WallpapersService, and that service plus AppKeyStorage feed AppRepository, which both view model
 * factories take. Each public inject overload forwards to a private helper that pulls values from
 * these shared providers and writes them into the target through its MembersInjector's static
 * setters.
 */
package com.ixdalor.screencall.di;

import android.app.Application;

import com.ixdalor.screencall.App;
import com.ixdalor.screencall.App_MembersInjector;
import com.ixdalor.screencall.api.WallpapersService;
import com.ixdalor.screencall.app_repository.AppKeyStorage;
import com.ixdalor.screencall.app_repository.AppRepository;
import com.ixdalor.screencall.services.MainNotificationListenerService;
import com.ixdalor.screencall.services.MainNotificationListenerService_MembersInjector;
import com.ixdalor.screencall.user_screens.bye.ByeDialog;
import com.ixdalor.screencall.user_screens.bye.ByeDialog_MembersInjector;
import com.ixdalor.screencall.user_screens.call_screen.CallScreenActivity;
import com.ixdalor.screencall.user_screens.call_screen.CallScreenActivity_MembersInjector;
import com.ixdalor.screencall.user_screens.main_privacy.MainPrivacyActivity;
import com.ixdalor.screencall.user_screens.main_privacy.MainPrivacyActivity_MembersInjector;
import com.ixdalor.screencall.user_screens.main_settings.MainSettingsActivity;
import com.ixdalor.screencall.user_screens.main_settings.MainSettingsActivity_MembersInjector;
import com.ixdalor.screencall.user_screens.navigation.NavigationActivity;
import com.ixdalor.screencall.user_screens.navigation.NavigationActivity_MembersInjector;
import com.ixdalor.screencall.user_screens.permission.PermissionActivity;
import com.ixdalor.screencall.user_screens.permission.PermissionActivity_MembersInjector;
import com.ixdalor.screencall.user_screens.reopen.ReopenActivity;
import com.ixdalor.screencall.user_screens.reopen.ReopenActivity_MembersInjector;
import com.ixdalor.screencall.user_screens.reward_video.RewardVideoActivity;
import com.ixdalor.screencall.user_screens.splash.SplashActivity;
import com.ixdalor.screencall.user_screens.splash.SplashActivity_MembersInjector;
import com.ixdalor.screencall.user_screens.subscribe.SubscribeActivity;
import com.ixdalor.screencall.user_screens.subscribe.SubscribeActivity_MembersInjector;
import com.ixdalor.screencall.user_screens.success.SuccessActivity;
import com.ixdalor.screencall.user_screens.success.SuccessActivity_MembersInjector;
import com.ixdalor.screencall.user_screens.wallpaper.WallpaperFragment;
import com.ixdalor.screencall.user_screens.wallpaper.WallpaperFragment_MembersInjector;
import com.ixdalor.screencall.user_screens.wallpaper.WallpaperViewModel;
import com.ixdalor.screencall.user_screens.wallpaper.WallpaperViewModel_Factory;
import com.ixdalor.screencall.user_screens.wallpaper_preview.WallpaperCallPreviewActivity;
import com.ixdalor.screencall.user_screens.wallpaper_preview.WallpaperCallPreviewActivity_MembersInjector;
import com.ixdalor.screencall.user_screens.wallpaper_preview.WallpaperPreviewActivity;
import com.ixdalor.screencall.user_screens.wallpaper_preview.WallpaperPreviewActivity_MembersInjector;
import com.ixdalor.screencall.user_screens.wallpaper_preview.WallpaperPreviewFragment;
import com.ixdalor.screencall.user_screens.wallpaper_preview.WallpaperPreviewFragment_MembersInjector;
import com.ixdalor.screencall.user_screens.wallpaper_preview.WallpaperPreviewViewModel;
import com.ixdalor.screencall.user_screens.wallpaper_preview.WallpaperPreviewViewModel_Factory;
import com.ixdalor.screencall.wallpapers.wallpaper3d.Wallpaper3dService;
import com.ixdalor.screencall.wallpapers.wallpaper3d.Wallpaper3dService_MembersInjector;
import com.ixdalor.screencall.wallpapers.wallpaper_live.LiveWallpaperService;
import com.ixdalor.screencall.wallpapers.wallpaper_live.LiveWallpaperService_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Wrapped in DoubleCheck in initialize, so every target injected by this component shares one
   * AppKeyStorage.
   */
  private Provider<AppKeyStorage> provideKeyStorageProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Retrofit> provideRetrofitWallpaperProvider;

  private Provider<WallpapersService> provideWallpapersServiceProvider;

  private Provider<AppRepository> provideRepository$app_releaseProvider;

  /**
   * Not wrapped in DoubleCheck, so this component does not cache what it returns; any caching
   * rests with WallpaperViewModel_Factory.
   */
  private Provider<WallpaperViewModel> wallpaperViewModelProvider;

  private Provider<WallpaperPreviewViewModel> wallpaperPreviewViewModelProvider;

  /**
   * Private, so instances come only from Builder.build, which has already checked that both inputs
   * are non-null.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Entry point for callers; the returned Builder needs both a DataModule and an Application
   * before build() succeeds.
   */
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Assigns the fields in dependency order. Each create call captures a provider field as it
   * stands at that moment, so moving a line above the line that sets its input would hand the
   * factory a null provider that fails on its first get().
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // DoubleCheck.provider memoizes the factory: the first get() calls
    // DataModule.provideKeyStorage, and every later get() returns that same object.
    this.provideKeyStorageProvider =
        DoubleCheck.provider(DataModule_ProvideKeyStorageFactory.create(builder.dataModule));
    this.provideOkHttpClientProvider =
        DoubleCheck.provider(DataModule_ProvideOkHttpClientFactory.create(builder.dataModule));
    // Reads provideOkHttpClientProvider, set just above, so Retrofit is built from the single
    // cached OkHttpClient.
    this.provideRetrofitWallpaperProvider =
        DoubleCheck.provider(
            DataModule_ProvideRetrofitWallpaperFactory.create(
                builder.dataModule, provideOkHttpClientProvider));
    // The service is made from the cached Retrofit and is then cached itself, so
    // provideWallpapersService runs at most once per component.
    this.provideWallpapersServiceProvider =
        DoubleCheck.provider(
            DataModule_ProvideWallpapersServiceFactory.create(
                builder.dataModule, provideRetrofitWallpaperProvider));
    // The repository needs both the wallpaper service chain and the key storage, so it is assigned
    // after both. Because it is cached, CallScreenActivity, WallpaperFragment,
    // WallpaperPreviewActivity and the notification listener service all receive one
    // AppRepository.
    this.provideRepository$app_releaseProvider =
        DoubleCheck.provider(
            DataModule_ProvideRepository$app_releaseFactory.create(
                builder.dataModule, provideWallpapersServiceProvider, provideKeyStorageProvider));
    // Both view model providers read from the same cached repository provider.
    this.wallpaperViewModelProvider =
        WallpaperViewModel_Factory.create(provideRepository$app_releaseProvider);
    this.wallpaperPreviewViewModelProvider =
        WallpaperPreviewViewModel_Factory.create(provideRepository$app_releaseProvider);
  }

  /**
   * Every inject overload only forwards to a private helper, and the instance that helper returns
   * is discarded here.
   */
  @Override
  public void inject(App app) {
    injectApp(app);
  }

  @Override
  public void inject(NavigationActivity navigationActivity) {
    injectNavigationActivity(navigationActivity);
  }

  @Override
  public void inject(CallScreenActivity callScreenActivity) {
    injectCallScreenActivity(callScreenActivity);
  }

  @Override
  public void inject(PermissionActivity permissionActivity) {
    injectPermissionActivity(permissionActivity);
  }

  @Override
  public void inject(WallpaperFragment wallpaperFragment) {
    injectWallpaperFragment(wallpaperFragment);
  }

  @Override
  public void inject(WallpaperPreviewActivity wallpaperPreviewActivity) {
    injectWallpaperPreviewActivity(wallpaperPreviewActivity);
  }

  @Override
  public void inject(SuccessActivity successActivity) {
    injectSuccessActivity(successActivity);
  }

  @Override
  public void inject(SubscribeActivity subscribeActivity) {
    injectSubscribeActivity(subscribeActivity);
  }

  @Override
  public void inject(ByeDialog byeDialog) {
    injectByeDialog(byeDialog);
  }

  @Override
  public void inject(RewardVideoActivity rewardVideoActivity) {
  }

  @Override
  public void inject(MainPrivacyActivity mainPrivacyActivity) {
    injectMainPrivacyActivity(mainPrivacyActivity);
  }

  @Override
  public void inject(SplashActivity splashActivity) {
    injectSplashActivity(splashActivity);
  }

  @Override
  public void inject(Wallpaper3dService wallpaper3dService) {
    injectWallpaper3dService(wallpaper3dService);
  }

  @Override
  public void inject(LiveWallpaperService liveWallpaperService) {
    injectLiveWallpaperService(liveWallpaperService);
  }

  @Override
  public void inject(WallpaperCallPreviewActivity wallpaperCallPreviewActivity) {
    injectWallpaperCallPreviewActivity(wallpaperCallPreviewActivity);
  }

  @Override
  public void inject(MainSettingsActivity mainSettingsActivity) {
    injectMainSettingsActivity(mainSettingsActivity);
  }

  @Override
  public void inject(ReopenActivity reopenActivity) {
    injectReopenActivity(reopenActivity);
  }

  @Override
  public void inject(WallpaperPreviewFragment wallpaperPreviewFragment) {
    injectWallpaperPreviewFragment(wallpaperPreviewFragment);
  }

  @Override
  public void inject(MainNotificationListenerService mainNotificationListenerService) {
    injectMainNotificationListenerService(mainNotificationListenerService);
  }

  /**
   * Calling get() on the cached provider means the App receives the same AppKeyStorage as every
   * other target.
   */
  private App injectApp(App instance) {
    App_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
    return instance;
  }

  private NavigationActivity injectNavigationActivity(NavigationActivity instance) {
    // A new ViewModelFactory is built for each injection, but its two-entry map holds the
    // component's shared providers keyed by view model class; for example,
    // WallpaperViewModel.class maps to wallpaperViewModelProvider. The same map is rebuilt for the
    // four other targets that take a view model factory.
    NavigationActivity_MembersInjector.injectViewModelFactory(
        instance,
        new ViewModelFactory(
            (Map) MapBuilder.newMapBuilder(2)
                .put(WallpaperViewModel.class, wallpaperViewModelProvider)
                .put(WallpaperPreviewViewModel.class, wallpaperPreviewViewModelProvider)
                .build()));
    NavigationActivity_MembersInjector.injectAppKeyStorage(
        instance, provideKeyStorageProvider.get());
    return instance;
  }

  private CallScreenActivity injectCallScreenActivity(CallScreenActivity instance) {
    // On the first repository request in this component, this get() runs the whole chain, building
    // OkHttpClient, Retrofit and WallpapersService before the repository itself.
    CallScreenActivity_MembersInjector.injectAppRepository(
        instance, provideRepository$app_releaseProvider.get());
    return instance;
  }

  private PermissionActivity injectPermissionActivity(PermissionActivity instance) {
    PermissionActivity_MembersInjector.injectAppKeyStorage(
        instance, provideKeyStorageProvider.get());
    return instance;
  }

  /**
   * WallpaperFragment and WallpaperPreviewActivity are the only targets that receive all three
   * values: view model factory, key storage and repository.
   */
  private WallpaperFragment injectWallpaperFragment(WallpaperFragment instance) {
    WallpaperFragment_MembersInjector.injectViewModelFactory(
        instance,
        new ViewModelFactory(
            (Map) MapBuilder.newMapBuilder(2)
                .put(WallpaperViewModel.class, wallpaperViewModelProvider)
                .put(WallpaperPreviewViewModel.class, wallpaperPreviewViewModelProvider)
                .build()));
    WallpaperFragment_MembersInjector.injectAppKeyStorage(
        instance, provideKeyStorageProvider.get());
    WallpaperFragment_MembersInjector.injectAppRepository(
        instance, provideRepository$app_releaseProvider.get());
    return instance;
  }

  private WallpaperPreviewActivity injectWallpaperPreviewActivity(
      WallpaperPreviewActivity instance) {
    WallpaperPreviewActivity_MembersInjector.injectViewModelFactory(
        instance,
        new ViewModelFactory(
            (Map) MapBuilder.newMapBuilder(2)
                .put(WallpaperViewModel.class, wallpaperViewModelProvider)
                .put(WallpaperPreviewViewModel.class, wallpaperPreviewViewModelProvider)
                .build()));
    WallpaperPreviewActivity_MembersInjector.injectAppKeyStorage(
        instance, provideKeyStorageProvider.get());
    WallpaperPreviewActivity_MembersInjector.injectAppRepository(
        instance, provideRepository$app_releaseProvider.get());
    return instance;
  }

  private SuccessActivity injectSuccessActivity(SuccessActivity instance) {
    SuccessActivity_MembersInjector.injectAppKeyStorage(
        instance, provideKeyStorageProvider.get());
    return instance;
  }

  private SubscribeActivity injectSubscribeActivity(SubscribeActivity instance) {
    SubscribeActivity_MembersInjector.injectAppKeyStorage(
        instance, provideKeyStorageProvider.get());
    return instance;
  }

  private ByeDialog injectByeDialog(ByeDialog instance) {
    ByeDialog_MembersInjector.injectAppKeyStorage(instance, provideKeyStorageProvider.get());
    return instance;
  }

  private MainPrivacyActivity injectMainPrivacyActivity(MainPrivacyActivity instance) {
    MainPrivacyActivity_MembersInjector.injectAppKeyStorage(
        instance, provideKeyStorageProvider.get());
    return instance;
  }

  private SplashActivity injectSplashActivity(SplashActivity instance) {
    SplashActivity_MembersInjector.injectAppKeyStorage(instance, provideKeyStorageProvider.get());
    return instance;
  }

  private Wallpaper3dService injectWallpaper3dService(Wallpaper3dService instance) {
    Wallpaper3dService_MembersInjector.injectAppKeyStorage(
        instance, provideKeyStorageProvider.get());
    return instance;
  }

  private LiveWallpaperService injectLiveWallpaperService(LiveWallpaperService instance) {
    LiveWallpaperService_MembersInjector.injectAppKeyStorage(
        instance, provideKeyStorageProvider.get());
    return instance;
  }

  private WallpaperCallPreviewActivity injectWallpaperCallPreviewActivity(
      WallpaperCallPreviewActivity instance) {
    WallpaperCallPreviewActivity_MembersInjector.injectViewModelFactory(
        instance,
        new ViewModelFactory(
            (Map) MapBuilder.newMapBuilder(2)
                .put(WallpaperViewModel.class, wallpaperViewModelProvider)
                .put(WallpaperPreviewViewModel.class, wallpaperPreviewViewModelProvider)
                .build()));
    WallpaperCallPreviewActivity_MembersInjector.injectAppKeyStorage(
        instance, provideKeyStorageProvider.get());
    return instance;
  }

  private MainSettingsActivity injectMainSettingsActivity(MainSettingsActivity instance) {
    MainSettingsActivity_MembersInjector.injectAppKeyStorage(
        instance, provideKeyStorageProvider.get());
    return instance;
  }

  private ReopenActivity injectReopenActivity(ReopenActivity instance) {
    ReopenActivity_MembersInjector.injectAppKeyStorage(instance, provideKeyStorageProvider.get());
    return instance;
  }

  private WallpaperPreviewFragment injectWallpaperPreviewFragment(
      WallpaperPreviewFragment instance) {
    WallpaperPreviewFragment_MembersInjector.injectViewModelFactory(
        instance,
        new ViewModelFactory(
            (Map) MapBuilder.newMapBuilder(2)
                .put(WallpaperViewModel.class, wallpaperViewModelProvider)
                .put(WallpaperPreviewViewModel.class, wallpaperPreviewViewModelProvider)
                .build()));
    WallpaperPreviewFragment_MembersInjector.injectAppKeyStorage(
        instance, provideKeyStorageProvider.get());
    return instance;
  }

  private MainNotificationListenerService injectMainNotificationListenerService(
      MainNotificationListenerService instance) {
    // Receives the shared repository and, separately, the shared key storage; that key storage is
    // the same object that was passed to DataModule when the repository was built.
    MainNotificationListenerService_MembersInjector.injectDataRepository(
        instance, provideRepository$app_releaseProvider.get());
    MainNotificationListenerService_MembersInjector.injectKeyStorage(
        instance, provideKeyStorageProvider.get());
    return instance;
  }

  /**
   * Collects the two inputs. Each setter rejects null at once via Preconditions.checkNotNull, and
   * calling a setter again replaces the earlier value.
   */
  private static final class Builder implements AppComponent.Builder {
    private DataModule dataModule;

    private Application withApplication;

    private Builder() {
    }

    @Override
    public AppComponent build() {
      // Both inputs are mandatory; a missing one fails here with an IllegalStateException naming
      // the missing class, rather than later inside a provider.
      if (dataModule == null) {
        throw new IllegalStateException(DataModule.class.getCanonicalName() + " must be set");
      }
      if (withApplication == null) {
        throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    /**
     * Returns this so calls chain, e.g. builder().withApplication(app).dataModule(module).build().
     */
    @Override
    public Builder withApplication(Application application) {
      this.withApplication = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public Builder dataModule(DataModule dataModule) {
      this.dataModule = Preconditions.checkNotNull(dataModule);
      return this;
    }
  }
}
