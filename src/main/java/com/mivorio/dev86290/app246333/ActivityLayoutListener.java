/*
 * On the first global layout, sizes the photo grid's square cells from the grid's measured width,
 * picks a column count, passes the size to the activity's adapter, then unregisters itself, loads
 * photos and attaches the adapter. It shares state with the activity through columnWidth,
 * numColumns and gridAdapter, and sets the item size before the grid receives the adapter.
 */
package com.mivorio.dev86290.app246333;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.GridView;

final class ActivityLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final Flickr3146 activity;

  ActivityLayoutListener( Flickr3146 paramFlickr3146 )
  {
    this.activity = paramFlickr3146;
  }

  @Override
  @SuppressWarnings("deprecation")
	public final void onGlobalLayout()
  {
    GridView localGridView = (GridView)activity.findViewById( R.id.gridview );
    if ( localGridView != null )
    {
      // Margin is 4 density pixels rounded to whole pixels, doubled for both sides: density 2.0
      // gives (int)8.5 = 8, so 16.
      int margins = (int)( 4.0F * activity.getResources().getDisplayMetrics().density + 0.5F ) * 2;
      int usableWidth = localGridView.getWidth() - margins;
      // In landscape, column width is also capped by a quarter of the display height.
      if ( activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
      {
        Display localDisplay = ( (WindowManager)activity.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
        activity.columnWidth = Math.min( usableWidth / 4, ( localDisplay.getHeight() - margins ) / 4 );
      }
      else
        activity.columnWidth = usableWidth / 4;
      // The column count is rounded up when the fraction passes 0.5: usable 1000 with landscape
      // width (600 - 16) / 4 = 146 gives 6, and 1000 / 146.0 = 6.85 > 6.5, so 7.
      activity.numColumns = usableWidth / activity.columnWidth;
      if ( activity.numColumns + 0.5D < ( double ) usableWidth / activity.columnWidth )
        activity.numColumns++;
      // Width is recomputed from the full grid width, margins included, so the columns fill it:
      // 1016 / 7 = 145.
      activity.columnWidth = localGridView.getWidth() / activity.numColumns;
      if ( activity.gridAdapter != null )
        activity.gridAdapter.setItemSize( activity.columnWidth, activity.columnWidth );
      // Removed so this runs once; setNumColumns triggers another layout that would otherwise
      // recompute.
      localGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      localGridView.setNumColumns( activity.numColumns );
      activity.loadPhotos();
      if ( activity.gridAdapter != null )
        localGridView.setAdapter( activity.gridAdapter );
    }
  }
}
