/*
 * Shows Foursquare venues as rows with a category icon, a name and an "address, distance m" line.
 * Each row keeps a view holder in its tag. The icon view is tagged with the URL it last showed, so
 * a recycled row clears its old icon only when the URL changes or is missing. Icons load through
 * ImageLoader with disk caching. addAll also works below API 11 by adding items one at a time.
 */
package co.zensaria.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.condesales.models.Venue;

import co.zensaria.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collection;

public class FoursquareVenueAdapter extends ArrayAdapter<Venue> {

	/**
	 * Passed to getPrimaryIconUrl to choose the icon URL.
	 */
	private static final int FOURSQUARE_CATEGORY_ICON_SIZE = 64;
	private ImageLoader imageLoader = ImageLoader.getInstance();

    DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.build();

	private LayoutInflater layoutInflater;

    static class VenueHolder {
        ImageView icon;
        TextView name;
        TextView addressAndDistance;
    }

    public FoursquareVenueAdapter(Context context) {
        // getView inflates its own layout, so no resource id is needed.
        super(context, 0);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	VenueHolder viewHolder;
        if (convertView == null) {
        	// Inflating with the parent and attachToRoot false gives the row layout params that
        	// fit the list.
        	convertView = layoutInflater.inflate(R.layout.row_foursquare_venues, parent, false);
            viewHolder = new VenueHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.addressAndDistance = (TextView) convertView.findViewById(R.id.address_distance);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VenueHolder) convertView.getTag();
        }
        
        Venue venue = getItem(position);
        
        if (venue != null) {
        	viewHolder.name.setText(venue.getName());
        	
        	// Example: address "Main St 1" and distance 120 give "Main St 1, 120 m"; with no
        	// address the line is just "120 m".
        	String locationInfo = (venue.getLocation().getAddress() != null ? venue.getLocation().getAddress() + ", " : "");
        	locationInfo += venue.getLocation().getDistance() + " m";
        	
        	viewHolder.addressAndDistance.setText(locationInfo);

        	String venueIconUrl = venue.getPrimaryIconUrl(FOURSQUARE_CATEGORY_ICON_SIZE);

        	// The old bitmap is cleared when there is no earlier tag, no new URL, or a different
        	// URL; when the URL is the same, the current bitmap stays until the load finishes.
        	if (viewHolder.icon.getTag() == null || venueIconUrl == null || !venueIconUrl.equals((String) viewHolder.icon.getTag())) {
				viewHolder.icon.setImageBitmap(null);
			}
        	
        	imageLoader.displayImage(venue.getPrimaryIconUrl(FOURSQUARE_CATEGORY_ICON_SIZE), viewHolder.icon, options);
        	
        	// Records the URL so that the next bind of this recycled row can compare against it.
        	viewHolder.icon.setTag(venueIconUrl);
        }
        
        return convertView;
    }

	// method added in API 11
	@Override
	public void addAll(Collection<? extends Venue> collection) {
		// ArrayAdapter.addAll exists only from API 11 on; earlier versions add each venue one at a
		// time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.addAll(collection);
		} else {
			for (Venue item : collection) {
				super.add(item);
			}
		}
	}

}
