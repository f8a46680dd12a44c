/*
 * Shows completed stripes in a sticky-header grid, either all of them or only those for one venue,
 * grouped as the caller asks. onCreate reads the grouping and optional venue filter from the
 * extras, queries the stripes, sorts them by venue ID when grouping by LOCATION, and hands the
 * list to CatalogAdapter. Tapping a cell opens the full-screen preview over the whole list at that
 * position. IntentBuilder builds the launch intent and defaults the grouping to DATE.
 */
package co.zensaria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import co.zensaria.R;
import co.zensaria.adapter.CatalogAdapter;
import co.zensaria.data.StripeQueryHelper;
import co.zensaria.model.Stripe;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

public class CatalogActivity extends AbstractCommonActivity implements AdapterView.OnItemClickListener {
	private StickyGridHeadersGridView gridView;
	private CatalogAdapter.Grouping grouping;
	private List<Stripe> stripes;
	private String filterVenueId;
	public static final String EXTRA_GROUPING = "grouping";
	public static final String EXTRA_FILTER_VENUE_ID = "filter_venue_id";

	@Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_catalog );
		gridView = (StickyGridHeadersGridView)findViewById( R.id.gridView );
		parseExtras();

		try {
			stripes = queryForStripes();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		setAdapter();
	}

	private void parseExtras() {
		// getExtras is assumed non-null; intents from IntentBuilder always carry the grouping
		// extra.
		grouping = (CatalogAdapter.Grouping)getIntent().getExtras().getSerializable( EXTRA_GROUPING );
		filterVenueId = getIntent().getExtras().getString(EXTRA_FILTER_VENUE_ID);
	}

	private void setAdapter() {
		// Only LOCATION grouping reorders the list; every other grouping keeps the order returned
		// by the query.
		switch( grouping ) {
			case LOCATION:
				Collections.sort( stripes, new Comparator<Stripe>() {
					@Override
					public int compare( Stripe stripe, Stripe other ) {
						String venue1 = null, venue2 = null;
						if (stripe != null) {
							venue1 = stripe.getVenueId();
						}
						if (other != null) {
							venue2 = other.getVenueId();
						}
						// With nullGreater set to true, stripes without a venue sort after those
						// with one, and equal venue IDs become adjacent. For example, IDs b, null,
						// a become a, b, null.
						return ObjectUtils.compare( venue1, venue2, true );
					}
				});
		}
		final CatalogAdapter catalogAdapter = new CatalogAdapter( this, stripes, grouping );
		gridView.setAdapter( catalogAdapter );
		gridView.setOnItemClickListener( this );
	}


	private List<Stripe> queryForStripes() throws SQLException {
		// A non-null venue filter selects that venue's completed stripes; otherwise all completed
		// stripes are fetched in the helper's order.
		return filterVenueId != null ?
				StripeQueryHelper.getCompletedStripesForVenue( getHelper().getStripeDao(), filterVenueId ) :
				StripeQueryHelper.getCompletedStripesOrdered( getHelper().getStripeDao() );
	}

	@Override
	public void onItemClick( final AdapterView<?> adapterView, final View view, final int position, final long id ) {
		final FullScreenPreviewActivity.IntentBuilder intentBuilder = new FullScreenPreviewActivity.IntentBuilder( this );
		intentBuilder.addStripeList( (ArrayList<Stripe>) stripes );
		intentBuilder.setInitialPosition( position );
		startActivity( intentBuilder.build() );
	}

	public static class IntentBuilder {
		protected final Context context;
		protected Intent intent;

		public IntentBuilder( final Context context ) {
			this.context = context;
			intent = new Intent();
			// Setting a default here means the grouping extra is always present; setGrouping can
			// override it.
			setGrouping( CatalogAdapter.Grouping.DATE ); // most likely and default
		}

		public IntentBuilder setGrouping(final CatalogAdapter.Grouping grouping) {
			intent.putExtra( EXTRA_GROUPING, grouping );
			return this;
		}

		public IntentBuilder setFilterVenueId(String venueId) {
			intent.putExtra(EXTRA_FILTER_VENUE_ID, venueId);
			return this;
		}

		public Intent build() {
			// The target class is set only at build time, which is the only place the context is
			// used.
			intent.setClass( context, CatalogActivity.class );
			return intent;
		}
	}
}
