/*
 * Turns a pick in the action bar's navigation list into a change of screen. Any other entry starts
 * the activity named at that position of activity_classes. The list is then set back to the entry
 * of the screen that owns this listener.
 */
package com.mivorio.dev86290.app246333;

import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;

/**
 * The action bar spinner: picking another entry of activity_classes opens that screen, and the
 * spinner goes back to this screen's entry.
 */
final class ActivityNavigationListener implements ActionBar.OnNavigationListener
{
  final Context context;
  final int index;
  final ActionBar actionBar;

  ActivityNavigationListener(Context context, int index, ActionBar actionBar)
  {
    this.context = context;
    this.index = index;
    this.actionBar = actionBar;
  }

  @Override
  public final boolean onNavigationItemSelected(int itemPosition, long itemId)
  {
    // Picking this screen's own entry starts nothing, but it still counts as handled.
    if (itemPosition != this.index)
    {
      String[] activityClasses = this.context.getResources().getStringArray(R.array.activity_classes);
      Intent intent = new Intent();
      // Each entry is a class name relative to the app package, so an entry Foo starts the class
      // <package>.Foo.
      intent.setClassName(this.context, this.context.getPackageName() + "." + activityClasses[itemPosition]);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      this.context.startActivity(intent);
      // The list goes back to this screen's index so that it shows this screen's entry while the
      // new screen starts.
      NavigationHelper.selectNavigationItem(this.actionBar, this.index);
    }
    return true;
  }
}
