/*
 * Builds the navigation drawer's entries from two resource arrays, names and images, pairing them
 * by index, and renders each one as an icon and a label. Each row's view id is set to its image's
 * resource id. That id is how the purchases entry is recognised and dimmed when the owning
 * TimelineActivity reports that watermark removal was bought.
 */
package co.zensaria.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.zensaria.R;
import co.zensaria.activity.TimelineActivity;
import co.zensaria.model.MenuItem;

public class NavigationDrawerAdapter extends ArrayAdapter<MenuItem> {

	private MenuItem[] menuItems;
	private final LayoutInflater inflater;
	private final int rowLayout;
	private final TimelineActivity timelineActivity;

	/**
	 * The context must be a TimelineActivity or this cast fails; getView reads the activity's
	 * purchase flag on every bind.
	 */
	public NavigationDrawerAdapter(Context context, int resource) {
		super(context, resource);
		rowLayout = resource;
		timelineActivity = (TimelineActivity) context;

		inflater = LayoutInflater.from(context);

		String[] names = context.getResources().getStringArray(R.array.nav_drawer_names);
		// The name array fixes the number of entries; getCount and getItem use this array instead
		// of ArrayAdapter's own list.
		menuItems = new MenuItem[names.length];

		int max = names.length;
		for (int i = 0; i < max; i++) {
			menuItems[i] = new MenuItem();
			menuItems[i].setText(names[i]);
		}

		TypedArray imgs = context.getResources().obtainTypedArray(R.array.nav_drawer_imgs);
		max = imgs.length();
		for (int i = 0; i < max; i++) {
			menuItems[i].setImage(imgs.getDrawable(i));
			// The drawable's resource id doubles as the item id, falling back to -1 when the entry
			// has no resource.
			menuItems[i].setId(imgs.getResourceId(i, -1));
		}
		imgs.recycle();
	}

	@Override
	public int getCount() {
		return menuItems.length;
	}

	@Override
	public MenuItem getItem(int position) {
		return menuItems[position];
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(rowLayout, null);
		ImageView img = (ImageView) convertView.findViewById(R.id.navdrawer_imgview);
		TextView text = (TextView) convertView.findViewById(R.id.navdrawer_txtview);

		img.setImageDrawable(menuItems[position].getImage());
		text.setText(menuItems[position].getText());
		convertView.setId(menuItems[position].getId());

		// If the item pointed to the nav_drawer_purchases drawable and watermark removal was purchased,
		// dim it with a lower alpha.
		if (convertView.getId() == R.drawable.nav_drawer_purchases && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (timelineActivity.isWatermarkRemovalPurchased) {
				convertView.setAlpha(0.33f);
			} else {
				convertView.setAlpha(1f);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// A recycled purchases row must not stay dimmed for another item.
			convertView.setAlpha(1f);
		}

		return convertView;
	}

}
