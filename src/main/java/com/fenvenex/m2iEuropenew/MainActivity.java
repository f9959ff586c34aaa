/*
 * Hosts the React Native UI and runs app-wide setup when created. It starts the foreground
 * recording service once microphone permission is held, initialises TLS, installs the networking
 * client factory and routes uncaught exceptions to an email chooser. It also registers itself with
 * KeystoreModule so that module can reach preferences, and on every resume runs two helper check
 * lists.
 */
package com.fenvenex.m2iEuropenew;

import ai.syrovio.app.security.common.helper.Logger;
import ai.syrovio.app.security.common.helper.ResumeFunctionList;
import ai.syrovio.app.security.common.helper.ResumeChecks;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.github.javiersantos.piracychecker.enums.Display;
import com.github.javiersantos.piracychecker.utils.LibraryUtilsKt;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import unnamed.TlsConfigProvider;

public class MainActivity extends ReactActivity {
  private static final String logTag = MainActivity.class.getSimpleName();
  // The process's handler from before this activity installed its own (on a device, the
  // platform's, which ends the process).
  private static Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();
  private AppContextHolder appContextHolder;
  private native void getJniString();

  /**
   * Request code 100 matches the check in onRequestPermissionsResult, which only logs the outcome;
   * the service starts from this method only when permission was already granted.
   */
  private void startRecordingService() {
    if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
      // Permission already granted
      Intent serviceIntent = new Intent(this, IDnowForegroundService.class);
      androidx.core.content.ContextCompat.startForegroundService(this, serviceIntent);
    } else {
      // Ask for permission
      androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 100);
    }
  }

  private Display displayMode = Display.DIALOG;
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    // Uses a gesture-handler root view so gesture-handler touches work across the whole React
    // tree.
    return new ReactActivityDelegate(this, getMainComponentName()) {
      @Override
      protected ReactRootView createRootView() {
        return new RNGestureHandlerEnabledRootView(MainActivity.this);
      }
    };
  }
  /**
   * The status argument is not passed on; logging takes only the activity.
   */
  public void sendStatus(String status) {
    Logger.Companion.logActivityStatus(this,this);
  }
  public void logStatus() {
    sendStatus("");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    startRecordingService();
    // getJniString is native and must come from a library already loaded, as
    // MainApplication.onCreate does before any activity is created.
    getJniString();
    appContextHolder =AppContextHolder.getInstance();
    appContextHolder.setAppContext(getApplicationContext());
    // TLS setup comes before the factory is installed because that factory asks TlsConfigProvider
    // for its socket factory and trust manager; a failure here is printed and startup goes on.
    try {
      TlsConfigProvider.init(this);
    }catch (Exception e){
      e.printStackTrace();
    }
    // Only OkHttp clients that React Native creates after this call come from the new factory.
    OkHttpClientProvider.setOkHttpClientFactory(new OkHttpClientFactory());
    // Every uncaught exception opens an email chooser with its text, then goes on to the
    // process's own handler.
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
          Log.d("Alert","Lets See if it Works !!!" + e.toString() + "............" + thread);
          Intent i = new Intent(Intent.ACTION_SEND);
          i.setType("text/plain");
          i.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
          i.putExtra(Intent.EXTRA_SUBJECT, "M2I | Europe | Exceptions");
          i.putExtra(Intent.EXTRA_TEXT, e.toString());
          // This second setType replaces text/plain, so the final type is message/rfc822 and the
          // chooser offers email apps.
          i.setType("message/rfc822");
        try {
          MainActivity.this.startActivity(Intent.createChooser(i, "Send email using..."));
        } catch (ActivityNotFoundException ex) {
          Toast.makeText(getApplicationContext(), "No email clients installed.", Toast.LENGTH_SHORT).show();
        }
        // platformHandler can be null when no default handler existed before this class loaded.
        if (platformHandler != null) {
          platformHandler.uncaughtException(thread, e);
        }
        }
    });
    // Gives storePrefData and getPrefData the activity they read preferences from.
    KeystoreModule.getInstance(null).setMainActivity(this);
    Log.d("Signature", LibraryUtilsKt.b(this));
    // The result of the signature comparison is not acted on
    LibraryUtilsKt.b(this).equals("z4FtZma1dv38c+Kdtxux9uPUXCK=");
  }
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 100) {
      if (grantResults.length > 0 &&
              grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Log.d(logTag, "Permissions granted");
      } else {
        Log.d(logTag, "Permissions denied");
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Both check lists run on every resume, checks first, with this activity as both arguments.
    ResumeChecks.Companion.run(this,this);
    ResumeFunctionList.Companion.run(this,this);
  }
  @Override
  protected String getMainComponentName() {
    return "Money2India";
  }
}
