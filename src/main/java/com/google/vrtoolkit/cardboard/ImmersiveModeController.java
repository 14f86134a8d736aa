package com.google.vrtoolkit.cardboard;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

/** Helper class to control immersive mode settings on an Activity. */
final class ImmersiveModeController {

  /** Amount of time after leaving fullscreen immersive mode to re-enter immersive mode. */
  private static final int HIDE_SYSTEM_UI_DELAY_MILLIS = 2000;

  private Activity activity;

  /**
   * Constructs an ImmersiveModeController.
   *
   * @param activity Activity that this controller will control.
   */
  ImmersiveModeController(Activity activity) {
    this.activity = activity;
  }

  /**
   * Keeps the screen on and, on versions older than KitKat, hides the navigation UI again
   * whenever it becomes visible.
   */
  final void enableImmersiveMode() {
    // Keep the screen on while this activity is shown.
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // Set listener if Android version is older than KitKat.
    if (Build.VERSION.SDK_INT < 19) {
      // Binds to the calling thread's Looper, so this method must run on a thread that has one,
      // such as the UI thread.
      final Handler handler = new Handler();
      activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
          new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
              // If the navigation bar is showing, wait a bit and then hide it again.
              if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                // The delay leaves the user about two seconds to use the navigation bar before it
                // is hidden again.
                handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    hideSystemUi();
                  }
                }, HIDE_SYSTEM_UI_DELAY_MILLIS);
              }
            }
          }
      );
    }
  }

  /**
   * Call this function from Activity.onWindowFocusChanged to ensure that immersive mode remains
   * enabled when the window receives focus.
   *
   * @param hasFocus See Activity.onWindowFocusChanged.
   */
  final void onWindowFocusChanged(boolean hasFocus) {
    // Losing focus, for example to a dialog, can bring the system bars back.
    if (hasFocus) {
      hideSystemUi();
    }
  }

  /** Hides the navigation system UI and enables immersive mode. */
  final void hideSystemUi() {
    activity.getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View
            .SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View
            .SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
  }
}
