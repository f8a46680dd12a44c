/*
 * Base for cursor adapters that inflate one fixed layout per row and cache column indexes. Each
 * non-null cursor passed to changeCursor is handed to updateCursorIndexes after the swap, so
 * subclasses can look up columns once per cursor instead of once per row.
 */
package co.zensaria.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class OptimizedCursorAdapter extends CursorAdapter {

	private final int layoutToInflate;
	protected final LayoutInflater mLayoutInflater;

	public OptimizedCursorAdapter(Context context, Cursor c, int layoutToInflate) {
		super(context, c);
		mLayoutInflater = LayoutInflater.from(context);
		this.layoutToInflate = layoutToInflate;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		if (cursor != null) {
			updateCursorIndexes(cursor);
		}
	}

	protected abstract void updateCursorIndexes(Cursor cursor);

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mLayoutInflater.inflate(layoutToInflate, parent, false);
	}
}
