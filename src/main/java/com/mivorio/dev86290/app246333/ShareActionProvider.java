package com.mivorio.dev86290.app246333;

import android.content.Context;
import android.content.Intent;

/**
 * The share item's provider; ActionBarSherlock's ShareActionProvider does the work.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider
{
  public ShareActionProvider(Context context)
  {
    super(context);
  }

  final void a(String strHistoryFileName)
  {
    setShareHistoryFileName(strHistoryFileName);
  }

  final void a(Intent intent)
  {
    setShareIntent(intent);
  }
}
