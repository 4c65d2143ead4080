/*
 * Static helpers built around two index-aligned string arrays: activity_classes, whose entries are
 * relative to the package name, and activity_titles. They map an activity to its index and an
 * index to its title, and configure an ActionBarSherlock action bar for the home button and
 * spinner navigation. They also route options-menu selections to the launcher activity, the
 * preferences screen or the About dialog.
 */
package com.mivorio.dev86290.app246333;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import junit.framework.Assert;

final class NavigationHelper {
    /**
     * Compares the runtime class name of context with the package name plus "." plus each entry,
     * so context must be the activity itself; returns -1 when nothing matches.
     */
    static int indexOfActivity(Context context) {
        String[] activityClasses = context.getResources().getStringArray(R.array.activity_classes);
        String className = context.getClass().getName();
        String baseName = context.getPackageName() + '.';
        int classCount = activityClasses.length;
        for (int i = 0; i < classCount; i++) {
            if (className.equals(baseName + activityClasses[i])) {
                return i;
            }
        }
        return -1;
    }

    static String getActivityTitle(Context context, int index) {
        String[] activityTitles = context.getResources().getStringArray(R.array.activity_titles);
        // An index of -1, which indexOfActivity returns for an unlisted class, yields "" here.
        return (activityTitles == null || index < 0 || index >= activityTitles.length) ? "" : activityTitles[index];
    }

    static String findActivityClass(Context context, String simpleName) {
        String[] activities = context.getResources().getStringArray(R.array.activity_classes);
        String baseName = context.getPackageName() + '.';
        String match = "";
        // The match ignores case and the loop does not break, so the last matching entry wins; the
        // result is "" when nothing matches.
        for (String name : activities) {
            if (simpleName.equalsIgnoreCase(name)) {
                match = baseName + name;
            }
        }
        return match;
    }

    static void selectNavigationItem(ActionBar actionBar, int selectedIndex) {
        if (actionBar != null) {
            actionBar.setSelectedNavigationItem(selectedIndex);
        }
    }

    static void setActionBarTitle(ActionBar actionBar, String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    static void setupHomeButton(ActionBar actionBar, boolean hasDrawerLayout) {
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            // The title is shown only when a drawer layout is present.
            actionBar.setDisplayShowTitleEnabled(hasDrawerLayout);
        }
    }

    static void inflateOptionsMenus(MenuInflater inflater, Menu menu) {
        // Both menus are inflated into the same Menu, with the preferences menu first.
        inflater.inflate(R.menu.mivorio_preferences_options_menu, menu);
        inflater.inflate(R.menu.default_options_menu, menu);
    }

    static boolean handleOptionsItemSelected(Activity activity, MenuItem item) {
        Intent intent;
        boolean result = true;
        // result stays true for every handled item; home falls through into default, which returns
        // false, when there is no launcher intent.
        switch (item.getItemId()) {
            case android.R.id.home:
                intent = getLauncherIntent(activity);
                if (intent != null) {
                    activity.startActivity(intent);
                    break;
                }
                // no launcher activity to go to: not handled
            default:
                result = false;
                break;
            case R.id.preferences:
                Intent preferencesIntent = new Intent(activity, MivorioPreferencesActivity.class);
                preferencesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(preferencesIntent);
                break;
            case R.id.about:
                // Uses the managed-dialog API, so the activity's onCreateDialog must build a
                // dialog for id 0.
                activity.showDialog(0);
                break;
        }
        return result;
    }

    private static Intent getLauncherIntent(Context context) {
        String packageName = context.getPackageName();
        String activityName = context.getClass().getName();
        String launcherName = context.getResources().getString(R.string.activity_launcher_name);
        Intent intent = null;
        // An empty launcher name means there is no target for the home button.
        if (!launcherName.equals("")) {
            String className = packageName + "." + launcherName;
            try {
                Class<?> superClass = Activity.class;
                Class<?> newClass = Class.forName(className);
                // Only Activity subclasses other than the current activity qualify, so home never
                // relaunches the activity itself; CLEAR_TOP returns to an existing instance and
                // finishes the activities above it.
                if (superClass.isAssignableFrom(newClass) && !activityName.equals(newClass.getName())) {
                    intent = new Intent(context, newClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            } catch (ClassNotFoundException e) {
                // A missing class is logged and null is returned, so home is reported as
                // unhandled.
                e.printStackTrace();
            }
        }
        return intent;
    }

    static void setupActivitySpinner(ActionBar actionBar, int selectedIndex) {
        // junit's Assert throws AssertionFailedError at runtime for a negative index.
        Assert.assertTrue(selectedIndex >= 0);
        if (actionBar != null) {
            Context context = actionBar.getThemedContext();
            // The spinner lists activity_titles, so its positions match the indices of
            // activity_classes.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.activity_titles, R.layout.sherlock_spinner_dropdown_item);
            adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setListNavigationCallbacks(adapter, new ActivityNavigationListener(context, selectedIndex, actionBar));
        }
    }
}
