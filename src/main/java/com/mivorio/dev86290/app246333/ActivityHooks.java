package com.mivorio.dev86290.app246333;

import android.app.Activity;

/**
 * Lifecycle points the screens report. The screens make their own analytics calls, so this build
 * has nothing more to run at them.
 */
final class ActivityHooks
{
  static void onCreate(Activity activity)
  {
  }

  static void onStart()
  {
  }

  static void onResume(Activity activity)
  {
  }

  static void onPauseBegin()
  {
  }

  static void onPauseEnd()
  {
  }

  static void onStop()
  {
  }

  static void onBackPressed(Activity activity)
  {
  }
}
