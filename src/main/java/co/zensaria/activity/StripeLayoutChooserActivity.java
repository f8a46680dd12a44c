/*
 * Shows every stripe layout as a grid of thumbnails and, on a tap, resets the editor to the chosen
 * layout, logs the choice to analytics and opens stripe creation. The adapter builds each cell
 * from its StripeDefinition at a fixed base cell size and puts it in a square grid slot.
 */
package co.zensaria.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import co.zensaria.R;
import co.zensaria.analytics.ZensariaTracker;
import co.zensaria.stripe.StripeDefinitionsFactory;
import co.zensaria.stripe.definition.StripeDefinition;

import java.util.List;

public class StripeLayoutChooserActivity extends AbstractStripeEditorActivity implements AdapterView.OnItemClickListener {

	GridView stripeLayouts;
	List<StripeDefinition> allStripeLayouts;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stripe_layout_chooser);

		stripeLayouts = (GridView) findViewById(R.id.stripe_layouts);
		allStripeLayouts = StripeDefinitionsFactory.getAllLayouts(getApplicationContext());
		StripeLayoutsAdapter stripeLayoutsAdapter = new StripeLayoutsAdapter(this, allStripeLayouts);
		stripeLayouts.setAdapter(stripeLayoutsAdapter);
		stripeLayouts.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		//Clear slots when selecting a new stripe.
		purgeCurrentStripe();
		// The grid position maps straight onto StripeLayout.values(), so getAllLayouts must return
		// definitions in the same order as the enum.
		setCurrentStripeLayout(StripeDefinitionsFactory.StripeLayout.values()[position]);

		mixpanelAPI = getMixPanelInstance();
		ZensariaTracker tracker = new ZensariaTracker();
		tracker.put("Stripe layout", stripeLayoutReadableString(getCurrentStripeLayout()));
		mixpanelAPI.track("Stripe layout clicked", tracker);
		startCreateStripe(true);

	}

	private class StripeLayoutsAdapter extends ArrayAdapter<StripeDefinition> {

		//the set base cell size for all items
		private final int baseCellSize;
		//grid column width
		private final int gridSlotSize; 

		public StripeLayoutsAdapter(Context context, List<StripeDefinition> objects) {
			// Passing 0 as the resource and field ids works here because getView is overridden and
			// never inflates a row layout.
			super(context, 0, 0, objects);
			baseCellSize = getResources().getDimensionPixelOffset(R.dimen.stripe_layout_choser_base_cell_size);
			gridSlotSize = getResources().getDimensionPixelOffset(R.dimen.stripe_layout_choser_column_width);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			StripeDefinition stripeDefinition = getItem(position);
			// convertView is not reused, so a new thumbnail view is built on every call.
			View v = stripeDefinition.getThumbnailView(baseCellSize);
			v.setLayoutParams(new AbsListView.LayoutParams(gridSlotSize, gridSlotSize));
			return v;

		}

	}
}
