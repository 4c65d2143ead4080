/*
 * Builds the app's About dialog from an inflated layout and keeps its analytics notice in step
 * with the analytics setting. createAboutDialog fills in the version line and a clickable
 * developer link, shows the separator, hides the other branding views and sets the notice's
 * visibility. It then records a "Shown" analytics event and wraps the view in an AlertDialog with
 * a single OK button. updateAnalyticsNotice re-applies the notice visibility to a dialog that
 * already exists, and getAppVersion supplies the version name from the package manager.
 */
package com.mivorio.dev86290.app246333;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper {
    static AlertDialog createAboutDialog(Context context) {
        String appName = context.getString(R.string.app_name);
        // Inflating the view and building the dialog through the same themed wrapper gives both of
        // them the AboutDialog style.
        ContextThemeWrapper theme = new ContextThemeWrapper(context, R.style.AboutDialog);
        View aboutView = View.inflate(theme, R.layout.about_dialog, null);
        TextView aboutAppVersion = (TextView) aboutView.findViewById(R.id.app_version);
        // Each lookup is null-checked, so a layout that lacks one of these ids still produces a
        // dialog; only the step for that view is skipped.
        if (aboutAppVersion != null) {
            aboutAppVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }
        TextView aboutAppDeveloper = (TextView) aboutView.findViewById(R.id.app_developer);
        if (aboutAppDeveloper != null) {
            // The movement method makes links inside the HTML text respond to taps; without it the
            // link is drawn but cannot be clicked.
            aboutAppDeveloper.setMovementMethod(LinkMovementMethod.getInstance());
            aboutAppDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link)));
            aboutAppDeveloper.setVisibility(View.VISIBLE);
        }

        View separator = aboutView.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }
        View aboutMivorio = aboutView.findViewById(R.id.about_mivorio);
        if (aboutMivorio != null) {
            aboutMivorio.setVisibility(View.GONE);
        }

        View mivorioAppImage = aboutView.findViewById(R.id.mivorio_logo);
        if (mivorioAppImage != null) {
            mivorioAppImage.setVisibility(View.GONE);
        }
        View mivorioBanner = aboutView.findViewById(R.id.mivorio_banner);
        if (mivorioBanner != null) {
            mivorioBanner.setVisibility(View.GONE);
        }

        View analyticsNotice = aboutView.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(Analytics.isEnabled(context) ? View.VISIBLE : View.GONE);
        }

        Analytics.trackEvent("About Dialog", "Shown", null);

        // The OK button has a null listener, so pressing it only dismisses the dialog; the title
        // reads "About " followed by the app name.
        AlertDialog.Builder build = new AlertDialog.Builder(theme).setTitle(String.format("About %s", appName)).setView(aboutView).setPositiveButton(android.R.string.ok, null);
        build.setIcon(R.drawable.ic_launcher_icon);
        return build.create();
    }

    static void updateAnalyticsNotice(Dialog dialog) {
        // Nothing changes until analytics is initialized; the notice keeps whatever visibility it
        // had before.
        if (Analytics.isInitialized()) {
            View analyticsNotice = dialog.findViewById(R.id.analytics_notice);
            if (analyticsNotice != null) {
                analyticsNotice.setVisibility(Analytics.isEnabled(dialog.getContext()) ? View.VISIBLE : View.GONE);
            }
        }
    }

    private static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
