/*
 * Builds an indeterminate, cancelable progress dialog whose message comes from the buffering
 * string resource.
 */
package com.mivorio.dev86290.app246333;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinning "Buffering" dialog shown while a stream prepares.
 */
final class BufferingDialog
{
  static Dialog create(Context context)
  {
    ProgressDialog dialog = new ProgressDialog(context);
    dialog.setIndeterminate(true);
    dialog.setCancelable(true);
    prepare(dialog);
    return dialog;
  }

  /**
   * Only a ProgressDialog may be passed here, since the cast fails for any other Dialog.
   */
  static void prepare(Dialog dialog)
  {
    ((ProgressDialog)dialog).setMessage(dialog.getContext().getString(R.string.buffering));
  }
}
