/*
 * Shows stripes as an image grid with sticky section headers. The constructor builds the headers
 * once, either per venue or per creation-date bucket, and each header holds a title and a count.
 * The sticky-grid library uses getNumHeaders and getCountForHeader to cut the adapter's items into
 * consecutive sections. The items are never reordered here, so sections line up only when the list
 * already comes sorted by the same grouping. getView loads each stripe's image through
 * ImageLoader.
 */
package co.zensaria.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.zensaria.R;
import co.zensaria.model.Stripe;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CatalogAdapter extends ArrayAdapter<Stripe> implements StickyGridHeadersBaseAdapter {
    private final ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Images are not cached on disk. resetViewBeforeLoading clears a recycled view before its new
     * image arrives, so the old picture does not show.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheOnDisc(false)
		.resetViewBeforeLoading(true)
		.build();

	private final LayoutInflater inflater;
	private final List<Header> headers;

	public CatalogAdapter(Context context, List<Stripe> objects, Grouping groupBy) {
		super(context, R.id.stripe_image, objects);
		
        inflater = LayoutInflater.from(context);
		// Counts are computed from the list as it is at construction; later changes to the list do
		// not update them.
		headers = generateHeaders(groupBy, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_catalog_strip, null);
			holder = new ItemViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.stripe_image);
			
			convertView.setTag(holder);
		}
		
		// The holder is read from the tag on both the new-view and recycled-view paths.
		holder = (ItemViewHolder) convertView.getTag();

		Stripe stripe = getItem(position);
		imageLoader.displayImage(stripe.getStripeImageUri().toString(), holder.imageView, options);

		return convertView;
	}

	@Override
	public int getCountForHeader(int header) {
		return headers.get(header).elements;
	}

	@Override
	public int getNumHeaders() {
		return headers.size();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;

        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.header_catalog, null);

            holder = new HeaderViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.headerText);
            convertView.setTag(holder);
        }

        holder = (HeaderViewHolder) convertView.getTag();

        Header header = headers.get(position);

        if (header != null) {
			holder.textView.setText(header.title);
		}

		return convertView;
	}

	private List<Header> generateHeaders(Grouping groupBy, List<Stripe> stripeMetadata) {
		List<Header> ret = null;

		switch (groupBy) {
		case DATE:
			ret = generateDateHeaders(stripeMetadata);
			break;
		case LOCATION:
			ret = generateLocationHeaders(stripeMetadata);
			break;
		}
		
		return ret;
	}

	private List<Header> generateLocationHeaders(List<Stripe> stripeMetadata) {
		List<Header> headers = new ArrayList<Header>();
		HashMap<String, Header> headersMap = new HashMap<String, Header>();

		Header header;
		for (Stripe stripe : stripeMetadata) {
			// Stripes with the same venue id share one header, and a null id is a valid HashMap
			// key, so all stripes without an id fall into one group. Each title comes from the
			// first stripe seen for that venue, and headers keep the order in which venues first
			// appear.
			header = headersMap.get(stripe.getVenueId());

			if (header == null) {
				header = new Header();
				// A missing venue name falls back to the unknown-location string.
				header.title = (stripe.getVenueName() != null ? stripe.getVenueName() : getContext().getString(R.string.unknown_location));
				headersMap.put(stripe.getVenueId(), header);
				headers.add(header);
			}

			header.elements++;
		}

		return headers;
	}

	private List<Header> generateDateHeaders(List<Stripe> stripeMetadata) {
		List<Header> headers = new ArrayList<Header>();
		
		//generate predefined date headers
		Header today = new Header();
		today.title = getContext().getString(R.string.today);

		Header thisWeek = new Header();
		thisWeek.title = getContext().getString(R.string.this_week);

		Header thisMonth = new Header();
		thisMonth.title = getContext().getString(R.string.this_month);

		Header older = new Header();
		older.title = getContext().getString(R.string.older);

		headers.add(today);
		headers.add(thisWeek);
		headers.add(thisMonth);
		headers.add(older);

		// Taken once, so every stripe is judged against the same instant.
		Calendar now = GregorianCalendar.getInstance();
		//count elements in each header
		for (Stripe stripe : stripeMetadata) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(stripe.getCreationDate().getTime());
			
			// Anything that matches none of the checks below falls into "older".
			int position = 3;

			// Buckets are checked from narrowest to widest: same day, same week, same month, else
			// older. Example: yesterday within the current week goes to "this week"; a date from
			// last week in the same month goes to "this month". WEEK_OF_YEAR follows the locale's
			// first day of week; as week numbers repeat every year and a week can span two years,
			// the same number counts only less than two weeks apart.
			if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
				position = 0;
			} else if (Math.abs(now.getTimeInMillis() - cal.getTimeInMillis()) < 2 * DateUtils.WEEK_IN_MILLIS && now.get(Calendar.WEEK_OF_YEAR) == cal.get(Calendar.WEEK_OF_YEAR)) {
				position = 1;
			} else if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && now.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
				position = 2;
			} else {
				position = 3;
			}
			
			headers.get(position).elements++;
		}

		// Buckets with no stripes are dropped so that the grid shows no empty sections; the
		// remaining buckets keep their order.
		Iterator<Header> iter = headers.iterator();
		while(iter.hasNext()) {
			if (iter.next().elements == 0) {
				iter.remove();
			}
		}
		
		return headers;
	}

	static class ItemViewHolder {
		ImageView imageView;
	}

	static class HeaderViewHolder {
		TextView textView;
	}

	public enum Grouping {
		DATE, LOCATION
	}
	
	/**
	 * A section title and the number of consecutive items under it.
	 */
	private static class Header {
		String title;
		int elements;
	}

}
