/*
 * FragmentPagerAdapter whose pages are rows of a Cursor; subclasses build each fragment from the
 * row the cursor has been moved to. instantiateItem records each fragment's "_id" value in
 * itemIds, and destroyItem removes it. getItemPosition looks that id up in positionMap to report a
 * page's position, or POSITION_NONE. A null cursor makes the adapter empty.
 */
package com.mivorio.dev86290.app246333;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Set;

public abstract class CursorPagerAdapter extends FragmentPagerAdapter {
    protected HashMap itemIds = new HashMap();
    protected SparseIntArray positionMap;
    protected Cursor cursor;
    protected boolean cursorValid;
    protected Context context;
    protected int idColumn;

    public CursorPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
        super(fm);
        boolean cursorValid = false;
        if(cursor != null) {
            cursorValid = true;
        }

        this.cursor = cursor;
        this.cursorValid = cursorValid;
        this.context = context;
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no "_id"
        // column, so such a cursor fails at construction.
        this.idColumn = cursorValid ? cursor.getColumnIndexOrThrow("_id") : -1;
    }

    public abstract Fragment getFragment(Context context, Cursor cursor);

    public final Set getEntries() {
        return this.itemIds.entrySet();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        this.itemIds.remove(object);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return cursorValid ? cursor.getCount() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        if(cursorValid) {
            // The cursor is shared, so getFragment must read the current row during the call; the
            // result of moveToPosition is not checked here.
            cursor.moveToPosition(position);
            fragment = getFragment(context, cursor);
        }

        return fragment;
    }

    @Override
    public long getItemId(int position) {
        if(cursorValid && cursor.moveToPosition(position)) {
            // FragmentPagerAdapter builds fragment tags from this id, so using row ids keeps
            // fragments matched to their rows when rows are reordered; the id is read as an int
            // and then widened to long.
            return cursor.getInt(idColumn);
        } else {
            // The superclass default uses the position itself as the id.
            return super.getItemId(position);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE when the fragment's id is unknown, positionMap is unset, or the id has no
        // entry there.
        Integer id = (Integer)itemIds.get(object);
        return id != null && positionMap != null ? positionMap.get(id.intValue(), POSITION_NONE) : POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if(!cursorValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        } else if(!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn\'t move cursor to position " + position);
        } else {
            // The id is read before super.instantiateItem, which may call getItem and move the
            // cursor.
            int id = cursor.getInt(idColumn);
            Object item = super.instantiateItem(container, position);
            itemIds.put(item, id);
            return item;
        }
    }
}
