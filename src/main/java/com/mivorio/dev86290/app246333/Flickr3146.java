package com.mivorio.dev86290.app246333;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Photo grid. ActivityLayoutListener sizes the columns on the first layout, then the photos are
 * handed to the adapter, whose cells load them through one ImageLoader.
 */
public class Flickr3146 extends SherlockActivity
{
  GridView gridview;
  int columnWidth;
  int numColumns;
  PhotoAdapter gridAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.flickr3146);
    int index = NavigationHelper.indexOfActivity(this);
    NavigationHelper.setupActivitySpinner(getSupportActionBar(), index);
    NavigationHelper.selectNavigationItem(getSupportActionBar(), index);
    gridview = (GridView) findViewById(R.id.gridview);
    gridAdapter = new PhotoAdapter(this, ImageLoader.create());
    gridview.getViewTreeObserver().addOnGlobalLayoutListener(new ActivityLayoutListener(this));
  }

  /** Once the columns are sized: the photos' URLs from the app's data. */
  void loadPhotos()
  {
    gridAdapter.setUrls(getResources().getStringArray(R.array.flickr3146_photos));
  }

  /**
   * One square cell per URL. A cell shows its photo from the cache at once, or when ImageViewCallback
   * delivers it; a reused cell is retagged, so a late photo for its old URL is dropped.
   */
  static final class PhotoAdapter extends BaseAdapter
  {
    private final Context context;
    private final ImageLoader imageLoader;
    private String[] urls = new String[0];
    private int itemWidth = GridView.LayoutParams.MATCH_PARENT;
    private int itemHeight = GridView.LayoutParams.WRAP_CONTENT;

    PhotoAdapter(Context context, ImageLoader imageLoader)
    {
      this.context = context;
      this.imageLoader = imageLoader;
    }

    void setUrls(String[] urls)
    {
      this.urls = urls;
      notifyDataSetChanged();
    }

    void setItemSize(int width, int height)
    {
      this.itemWidth = width;
      this.itemHeight = height;
      notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
      return urls.length;
    }

    @Override
    public Object getItem(int position)
    {
      return urls[position];
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ImageView view = (ImageView) convertView;
      if (view == null)
      {
        view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
      }
      view.setLayoutParams(new GridView.LayoutParams(itemWidth, itemHeight));
      String url = urls[position];
      view.setTag(url);
      view.setImageDrawable(imageLoader.load(url, new ImageViewCallback(view, url)));
      return view;
    }
  }
}
