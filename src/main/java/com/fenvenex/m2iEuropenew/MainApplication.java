/*
 * Sets up the application process: it lists the React Native packages the bridge loads, loads a
 * native library, builds the protection library's configuration from native getters, and starts
 * that library before SoLoader initialises. The native getters supply package name, app name,
 * licence key, client and channel ids and password, in a production set and a UAT set, and
 * useUatConfig chooses which set initProtection reads. It also overrides receiver registration so
 * that two-argument calls meet the export-flag rule of newer Android.
 */
package com.fenvenex.m2iEuropenew;

import ai.syrovio.app.security.common.helper.NativeInteractor;
import ai.syrovio.app.security.main.AppSyrovioInteractor;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import io.invertase.firebase.analytics.ReactNativeFirebaseAnalyticsPackage;
import io.invertase.firebase.messaging.ReactNativeFirebaseMessagingPackage;
import io.invertase.firebase.perf.ReactNativeFirebasePerfPackage;
import io.invertase.notifee.NotifeePackage;

import java.util.Arrays;
import java.util.List;

import unnamed.AppConfig;
import unnamed.ReactModulesPackage;

public class MainApplication extends Application implements ReactApplication {
  /**
   * Read only by initProtection, which runs inside onCreate, so it must be set before then to
   * matter; as declared it selects the production set.
   */
  public boolean useUatConfig = false;

  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          // False means the JavaScript bundle packed in the app is used instead of a development
          // server.
          return false;
        }
        @Override
        protected String getJSMainModuleName() {
          return "index";
        }
        @Override
        protected List<ReactPackage> getPackages() {
          // Each package contributes native modules or views to the bridge; KeystorePackage and
          // IDNowPackage come from this app's own package, the rest from libraries.
          return Arrays.<ReactPackage>asList(
                  new com.rnfingerprint.FingerprintAuthPackage(),
                  new ReactModulesPackage(),
                  new NotifeePackage(),
                  new com.gantix.JailMonkey.JailMonkeyPackage(),
                  new ReactNativeFirebaseMessagingPackage(),
                  new io.xogus.reactnative.versioncheck.RNVersionCheckPackage(),
                  new com.ocetnik.timer.BackgroundTimerPackage(),
                  new ReactNativeFirebasePerfPackage(),
                  new com.oblador.keychain.KeychainPackage(),
                  new KeystorePackage(),
                  new ReactNativeFirebaseAnalyticsPackage(),
                  new io.invertase.firebase.crashlytics.ReactNativeFirebaseCrashlyticsPackage(),
                  new io.invertase.firebase.app.ReactNativeFirebaseAppPackage(),
                  new com.learnium.RNDeviceInfo.RNDeviceInfo(),
                  new com.apsl.versionnumber.RNVersionNumberPackage(),
                  new com.rumax.reactnative.pdfviewer.PDFViewPackage(),
                  new com.reactnativecommunity.asyncstorage.AsyncStoragePackage(),
                  new com.BV.LinearGradient.LinearGradientPackage(),
                  new com.christopherdro.RNPrint.RNPrintPackage(),
                  new com.christopherdro.htmltopdf.RNHTMLtoPDFPackage(),
                  new io.github.elyx0.reactnativedocumentpicker.DocumentPickerPackage(),
                  new com.oblador.vectoricons.VectorIconsPackage(),
                  new com.swmansion.gesturehandler.react.RNGestureHandlerPackage(),
                  new com.RNFetchBlob.RNFetchBlobPackage(),
                  new IDNowPackage()
              );
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    // Launch time is recorded before super.onCreate, the earliest point this class controls.
    NativeInteractor.Companion.recordLaunchTime("app launch");
    super.onCreate();
    // Must precede initProtection: the native getters below need their library loaded, and calling
    // one earlier throws UnsatisfiedLinkError.
    System.loadLibrary("sampleappaar");
    initProtection();
    com.facebook.soloader.SoLoader.init(this, false);
  }

  @Override
  public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    // On API 34 and above, apps targeting 34 must pass an export flag or registration throws
    // SecurityException. Every two-argument registration is therefore marked
    // RECEIVER_NOT_EXPORTED: other apps cannot send to it, system broadcasts still arrive.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
        return super.registerReceiver(receiver, filter);
    }
}

  /**
   * The application context is set before the config is built, and the config is set before start,
   * so the library has both when it starts. Integer.parseInt throws NumberFormatException if a
   * native id getter returns non-numeric text, which would stop application start-up.
   */
  public void initProtection() {
    AppSyrovioInteractor.Companion.setApplicationContext(this);

    AppConfig appConfig = new AppConfig();
    if(useUatConfig) {
      appConfig.setPackageName(appPackageNameUat());
      appConfig.setAppName(appNameUat());
      appConfig.setChannelLicenseKey(channelLicenseKeyUat());
      appConfig.setClientId(Integer.parseInt(clientIdUat()));
      appConfig.setChannelId(Integer.parseInt(channelIdUat()));
      appConfig.setPassword(passwordUat());
      appConfig.setMainAppVersionCode(String.valueOf(49));
      appConfig.setAppVersionName("1.0.49");
    } else {
      appConfig.setPackageName(appPackageName());
      appConfig.setAppName(appName());
      appConfig.setChannelLicenseKey(channelLicenseKey());
      appConfig.setClientId(Integer.parseInt(clientId()));
      appConfig.setChannelId(Integer.parseInt(channelId()));
      appConfig.setPassword(password());
      appConfig.setMainAppVersionCode(String.valueOf(49));
      appConfig.setAppVersionName("1.0.49");
    }

    AppSyrovioInteractor.Companion.setAppConfig(appConfig);

    new AppSyrovioInteractor(this).start(
        "MainActivity", R.layout.alert_layout_logo,
        R.mipmap.ic_launcher_r,
        0, "release",1
    );
  }

  /**
   * Implemented in native code; each returns one configuration value as a string, the id getters
   * as decimal text for Integer.parseInt.
   */
  private native String appPackageNameUat();
  private native String appNameUat();
  private native String passwordUat();
  private native String channelLicenseKeyUat();
  private native String clientIdUat();
  private native String channelIdUat();

  private native String appPackageName();
  private native String appName();
  private native String password();
  private native String channelLicenseKey();
  private native String clientId();
  private native String channelId();
}
