/*
 * Robolectric tests for browsing saved stripes: the timeline list, the full-screen pager, the
 * slide show and its setup dialog, and the catalog grid grouped by date or venue. One more test
 * covers a database upgrade that fails. Before each test, bindStore points the settings at the
 * stub server and drops any cached helper; a fresh DatabaseHelper and stripe DAO are then taken.
 * After each test, the manager's helper is cleared and this one closed. saved() writes rows the
 * way a save leaves them, with a JPEG on disk. The private helpers find pager pages, summarise
 * grid sections, tap links, send multi-pointer touches and draw frames by hand.
 */
package co.zensaria.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import co.zensaria.Host;
import co.zensaria.R;
import co.zensaria.adapter.CatalogAdapter;
import co.zensaria.data.DatabaseHelper;
import co.zensaria.model.Stripe;
import co.zensaria.stripe.StripeDefinitionsFactory;
import co.zensaria.view.StripeInfoOverlayView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: saved stripes browsed from the timeline, full screen, as a slideshow and in the catalog. */
@RunWith(RobolectricTestRunner.class)
public class BrowseStripesTest {

	/**
	 * Milliseconds in a day, 86,400,000. It is a long, so products such as 366 * DAY are computed
	 * in long arithmetic.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;
	private DatabaseHelper helper;
	private Dao<Stripe, Integer> dao;

	@Before
	public void freshDatabase() throws Exception {
		// Must come before getHelper: it drops the helper an earlier test left behind, so this
		// getHelper opens this test's database.
		Host.bindStore();
		helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
		dao = helper.getStripeDao();
	}

	@After
	public void closeDatabase() {
		// The manager's reference is cleared before closing, so the next test's getHelper opens a
		// new helper instead of handing back this closed one.
		OpenHelperManager.setHelper(null);
		helper.close();
	}

	@Test
	public void timelineListsSavedStripesNewestFirstAndShareOpensDescription() throws Exception {
		long now = System.currentTimeMillis();
		Stripe older = saved(null, now - 3 * DAY, null, null);
		Stripe newest = saved("Beach day", now - 5000, "v1", "Cafe Uno");
		Stripe gone = saved("Gone", now - DAY, null, null);
		// The image file of one of the three stripes is removed; the count of 2 below shows that
		// the timeline leaves out a stripe whose image is missing.
		assertTrue(new File(gone.getStripeImageUri().getPath()).delete());

		TimelineActivity timeline = timeline();
		ListView list = (ListView) timeline.findViewById(android.R.id.list);
		assertEquals(View.GONE, timeline.findViewById(android.R.id.empty).getVisibility());
		// Three stripes saved, one image deleted: two rows, newest first.
		assertEquals(2, list.getCount());
		assertEquals(newest.getId(), ((Stripe) list.getItemAtPosition(0)).getId());
		View first = list.getChildAt(0), second = list.getChildAt(1);
		assertEquals("Beach day", text(first, R.id.stripe_description));
		// A stripe made 5 s ago reads "moments ago"; the one made three days ago reads "3 days
		// ago". A stripe without a venue hides its location view.
		assertEquals("moments ago", text(first, R.id.stripe_date));
		assertEquals("Cafe Uno", text(first, R.id.stripe_location));
		assertEquals(timeline.getString(R.string.stripe_no_description), text(second, R.id.stripe_description));
		assertEquals("3 days ago", text(second, R.id.stripe_date));
		assertEquals(View.GONE, second.findViewById(R.id.stripe_location).getVisibility());
		ImageView picture = (ImageView) first.findViewById(R.id.stripe_picture);
		// The picture loads off the main thread, so the main looper is run until a drawable is
		// set.
		Host.await(() -> picture.getDrawable() != null);
		// a square stripe fills the list's width
		assertEquals(list.getWidth(), picture.getLayoutParams().width);
		assertEquals(list.getWidth(), picture.getLayoutParams().height);

		// Share on row 1, the older stripe, has to open the description screen with that stripe's
		// id.
		second.findViewById(R.id.stripe_share).performClick();
		assertDescriptionScreen(older, shadowOf(timeline).getNextStartedActivity());
	}

	@Test
	public void imageTapOpensFullScreenWhereSwipeTapPinchAndShareWork() throws Exception {
		long now = System.currentTimeMillis();
		Stripe first = saved("First", now - DAY, null, null);
		saved("Second", now, null, null);
		TimelineActivity timeline = timeline();
		ListView list = (ListView) timeline.findViewById(android.R.id.list);
		// Row 1 is "First", because the list is newest first, so the pager opens at index 1.
		list.getChildAt(1).findViewById(R.id.stripe_picture).performClick();
		Intent intent = shadowOf(timeline).getNextStartedActivity();
		assertEquals(FullScreenPreviewActivity.class.getName(), intent.getComponent().getClassName());

		FullScreenPreviewActivity full = Robolectric.buildActivity(FullScreenPreviewActivity.class, intent).setup().get();
		assertEquals(R.style.FullScreenPreviewTheme, full.getThemeResId());
		assertEquals(1, full.viewPager.getCurrentItem());
		assertNotNull(page(full, "First"));

		// swipe right: back to the newer stripe
		full.viewPager.beginFakeDrag();
		// Dragging right by 60% of the pager's width goes back to the previous page, index 0, the
		// newer stripe.
		full.viewPager.fakeDragBy(full.viewPager.getWidth() * 0.6f);
		full.viewPager.endFakeDrag();
		// Lets the settle scroll after the drag finish before the current item is checked.
		frames(full);
		assertEquals(0, full.viewPager.getCurrentItem());

		View page = page(full, "Second");
		ImageView image = (ImageView) page.findViewById(R.id.imageView);
		Host.await(() -> image.getDrawable() != null);
		StripeInfoOverlayView overlay = (StripeInfoOverlayView) page.findViewById(R.id.stripe_info_overlay);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// A single tap at the image centre. Idling past the double-tap timeout lets it count as a
		// single tap, which hides the overlay and turns the activity's overlay flag off.
		float cx = image.getWidth() / 2f, cy = image.getHeight() / 2f;
		touch(image, MotionEvent.ACTION_DOWN, cx, cy);
		touch(image, MotionEvent.ACTION_UP, cx, cy);
		ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 1000, TimeUnit.MILLISECONDS);
		assertFalse(overlay.isShown());
		assertEquals(View.GONE, overlay.getVisibility());
		assertFalse(full.isOverlaysShown());

		// The image matrix's X scale before the pinch, as the baseline for the growth check.
		float before = scaleOf(image);
		// fingers 180 px apart spread to 300 px
		touch(image, MotionEvent.ACTION_DOWN, cx - 90, cy);
		// The pointer index sits in the action's upper bits: 1 shifted by
		// ACTION_POINTER_INDEX_SHIFT marks the second finger coming down.
		touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 90, cy, cx + 90, cy);
		// The fingers go from 180 px apart at the second down to 300 px apart at the last move,
		// about 1.67 times, so a scale gain above 1.3 is expected.
		for (int spread = 100; spread <= 150; spread += 10) {
			touch(image, MotionEvent.ACTION_MOVE, cx - spread, cy, cx + spread, cy);
		}
		assertTrue(scaleOf(image) > before * 1.3f);
		touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 150, cy, cx + 150, cy);
		touch(image, MotionEvent.ACTION_UP, cx - 150, cy);

		// the pages made after the tap keep the overlay hidden too
		frames(full);
		// Pages built after the tap follow the activity's hidden-overlay state, and the share
		// button on such a page still opens the description screen.
		assertEquals(View.GONE, page(full, "First").findViewById(R.id.stripe_info_overlay).getVisibility());
		page(full, "First").findViewById(R.id.share_button).performClick();
		assertDescriptionScreen(first, shadowOf(full).getNextStartedActivity());

		// pages remade by a refresh leave no layout listener behind
		Object listeners = ReflectionHelpers.getField(full.getWindow().getDecorView().getViewTreeObserver(), "mOnGlobalLayoutListeners");
		// The number of global layout listeners on the decor view, read by reflection. An equal
		// count after two refreshes shows that remaking the pages leaves no extra listener
		// registered.
		int count = ReflectionHelpers.callInstanceMethod(listeners, "size");
		full.stripeCollectionPagerAdapter.notifyDataSetChanged();
		full.stripeCollectionPagerAdapter.notifyDataSetChanged();
		frames(full);
		assertEquals(count, (int) ReflectionHelpers.callInstanceMethod(listeners, "size"));
	}

	@Test
	public void drawerSlideShowConfiguresAndStartsSlideShow() throws Exception {
		long now = System.currentTimeMillis();
		saved("Old", now - DAY, null, null);
		saved("New", now, null, null);
		// The controller is kept so that the activity can be recreated, as on a configuration
		// change.
		ActivityController<TimelineActivity> controller = Robolectric.buildActivity(TimelineActivity.class).setup();
		openSlideShowRow(controller.get());
		// Recreated (e.g. turned) while the dialog shows: it comes back and still starts the show.
		TimelineActivity timeline = controller.recreate().get();
		// After recreate, idling lets the restored dialog appear before the latest dialog is read.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		CheckBox loop = (CheckBox) dialog.findViewById(R.id.loop_checkbox);
		CheckBox description = (CheckBox) dialog.findViewById(R.id.description_checkbox);
		SeekBar time = (SeekBar) dialog.findViewById(R.id.time_seekbar);
		TextView timeText = (TextView) dialog.findViewById(R.id.time_textview);
		// The dialog's defaults: looping on, descriptions off, 10 seconds a slide.
		assertTrue(loop.isChecked());
		assertFalse(description.isChecked());
		assertEquals("10 seconds", timeText.getText().toString());
		// The seek bar's ends map to 60 seconds at its maximum and 5 seconds at 0.
		time.setProgress(time.getMax());
		assertEquals("60 seconds", timeText.getText().toString());
		time.setProgress(0);
		assertEquals("5 seconds", timeText.getText().toString());
		// Unchecks looping, then OK starts the show with 5 seconds (5000 ms) a slide and looping
		// off.
		loop.performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		Intent intent = shadowOf(timeline).getNextStartedActivity();
		assertEquals(SlideShowActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(5000, intent.getIntExtra(SlideShowActivity.EXTRA_TIME_PER_SLIDE, 0));
		// A default of true means a missing extra fails this assertion too.
		assertFalse(intent.getBooleanExtra(SlideShowActivity.EXTRA_LOOP, true));
		SlideShowActivity show = Robolectric.buildActivity(SlideShowActivity.class, intent).setup().get();
		// descriptions left off
		assertEquals(View.GONE, page(show, "New").findViewById(R.id.stripe_info_overlay).getVisibility());
		// Stops the executor that advances the slides, so it posts no further changes after the
		// test ends.
		show.slideExecutor.shutdownNow();
	}

	@Test
	public void slideShowLoopsOrFinishesAfterTheLastStripe() throws Exception {
		// With no stripes saved, the slide show row shows an error toast and leaves no dialog
		// showing.
		TimelineActivity empty = timeline();
		openSlideShowRow(empty);
		assertEquals(empty.getString(R.string.slide_show_empty_error), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

		long now = System.currentTimeMillis();
		ArrayList<Stripe> stripes = new ArrayList<Stripe>(Arrays.asList(saved("A", now, null, null), saved("B", now - DAY, null, null)));
		SlideShowActivity.IntentBuilder builder = new SlideShowActivity.IntentBuilder(empty);
		builder.addStripeList(stripes);
		// 200 ms a slide keeps several turns well inside await's 10 s limit.
		builder.setTimePerSlide(200);
		SlideShowActivity looping = Robolectric.buildActivity(SlideShowActivity.class, builder.setLooping(true).build()).setup().get();
		// Seeing 1, then 0, then 1 again shows the show wrapping from the last slide back to the
		// first.
		for (int item : new int[] {1, 0, 1}) {
			Host.await(() -> looping.viewPager.getCurrentItem() == item);
		}
		assertFalse(looping.isFinishing());
		looping.slideExecutor.shutdownNow();

		SlideShowActivity once = Robolectric.buildActivity(SlideShowActivity.class, builder.setLooping(false).build()).setup().get();
		// Without looping, the activity finishes after the last slide and is left on index 1.
		Host.await(() -> once.isFinishing());
		assertEquals(1, once.viewPager.getCurrentItem());
	}

	@Test
	public void dateOpensCatalogByDateWhereItemOpensFullScreen() throws Exception {
		long now = System.currentTimeMillis();
		saved("Today", now, "v1", "Cafe Uno");
		// Made 366 days ago, this stripe falls before this week and this month, so it lands under
		// "Older".
		Stripe lastYear = saved("Last year", now - 366 * DAY, null, null);
		TimelineActivity timeline = timeline();
		ListView list = (ListView) timeline.findViewById(android.R.id.list);
		TextView date = (TextView) list.getChildAt(0).findViewById(R.id.stripe_date);
		// Taps the start of the date text, where its link sits, on the newest row.
		tap(date);
		Intent intent = shadowOf(timeline).getNextStartedActivity();
		assertEquals(CatalogActivity.class.getName(), intent.getComponent().getClassName());

		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
		GridView grid = (GridView) catalog.findViewById(R.id.gridView);
		// One stripe under the "Today" header and one under "Older".
		assertEquals("Today:1 Older:1", sections(grid));
		clickItem(grid, lastYear);
		FullScreenPreviewActivity full = Robolectric.buildActivity(FullScreenPreviewActivity.class,
				shadowOf(catalog).getNextStartedActivity()).setup().get();
		// The pager opens on the stripe tapped in the grid, the second of the two.
		assertEquals(1, full.viewPager.getCurrentItem());
		assertNotNull(page(full, "Last year"));
	}

	@Test
	public void placeOpensCatalogOfThatVenue() throws Exception {
		long now = System.currentTimeMillis();
		saved("A", now, "v1", "Cafe Uno");
		saved("B", now - DAY, "v2", "Park");
		saved("C", now - 2 * DAY, "v1", "Cafe Uno");
		TimelineActivity timeline = timeline();
		ListView list = (ListView) timeline.findViewById(android.R.id.list);
		// The venue of row 0 is v1, so the location catalog holds only A and C, a count of 2; B at
		// venue v2 is left out.
		tap((TextView) list.getChildAt(0).findViewById(R.id.stripe_location));
		Intent intent = shadowOf(timeline).getNextStartedActivity();
		assertEquals(CatalogAdapter.Grouping.LOCATION, intent.getSerializableExtra(CatalogActivity.EXTRA_GROUPING));
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
		assertEquals("Cafe Uno:2", sections((GridView) catalog.findViewById(R.id.gridView)));
	}

	@Test
	public void locationGroupingPutsStripesWithoutVenueLast() throws Exception {
		long now = System.currentTimeMillis();
		saved("A", now, "v2", "Park");
		saved("B", now - DAY, null, null);
		saved("C", now - 2 * DAY, "v1", "Cafe Uno");
		saved("D", now - 3 * DAY, "v2", "Park");
		Intent intent = new CatalogActivity.IntentBuilder(RuntimeEnvironment.getApplication())
				.setGrouping(CatalogAdapter.Grouping.LOCATION).build();
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
		// The venue sections come in name order, and stripes without a venue follow them under
		// "Unknown location".
		assertEquals("Cafe Uno:1 Park:2 Unknown location:1", sections((GridView) catalog.findViewById(R.id.gridView)));
	}

	@Test
	public void upgradeStepThatFailsKeepsTheOldVersionForTheNextOpen() {
		Context app = RuntimeEnvironment.getApplication();
		// The helper is closed and the file deleted so that a version 3 database can be written by
		// hand.
		helper.close();
		app.deleteDatabase("rss.db");
		// A version 3 stripe table that already holds venueId: the step that adds it fails.
		SQLiteDatabase db = app.openOrCreateDatabase("rss.db", Context.MODE_PRIVATE, null);
		// A table that already has venueId makes the upgrade step that adds this column fail.
		db.execSQL("CREATE TABLE stripe (id INTEGER PRIMARY KEY, venueId TEXT)");
		db.setVersion(3);
		db.close();
		DatabaseHelper upgrading = new DatabaseHelper(app);
		// Opening for writing runs the upgrade from version 3, which throws here.
		assertThrows(RuntimeException.class, upgrading::getWritableDatabase);
		upgrading.close();
		db = app.openOrCreateDatabase("rss.db", Context.MODE_PRIVATE, null);
		// Still version 3 after the failure, so the next open runs the upgrade again.
		assertEquals(3, db.getVersion());
		db.close();
	}

	@Test
	public void dateGroupingAtTheEdgesOfDayWeekAndMonth() {
		// Local midnight today. The next lines work out the start of tomorrow, the locale's first
		// day of this week, and the first of this month.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long today = cal.getTimeInMillis();
		cal.add(Calendar.DAY_OF_MONTH, 1);
		long tomorrow = cal.getTimeInMillis();
		cal.setTimeInMillis(today);
		// Steps back a day at a time until the locale's first day of the week, at most six steps.
		while (cal.get(Calendar.DAY_OF_WEEK) != cal.getFirstDayOfWeek()) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		long week = cal.getTimeInMillis();
		cal.setTimeInMillis(today);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		long month = cal.getTimeInMillis();

		// Both ends of today are "Today", and one millisecond before midnight is not.
		assertEquals("Today", dateHeader(today));
		assertEquals("Today", dateHeader(tomorrow - 1));
		assertFalse("Today".equals(dateHeader(today - 1)));
		// The expected headers depend on the calendar: when the week or month begins today, that
		// start counts as "Today", and the ternaries pick the header that fits. For example, if
		// the month began after the week did, the month's start is "This week".
		assertEquals(week == today ? "Today" : "This week", dateHeader(week));
		// One millisecond before this week is "This month" only if it still lies in this month;
		// otherwise it is "Older".
		assertEquals(week - 1 >= month ? "This month" : "Older", dateHeader(week - 1));
		assertEquals(month == today ? "Today" : month >= week ? "This week" : "This month", dateHeader(month));
		assertEquals(month - 1 >= week ? "This week" : "Older", dateHeader(month - 1));
		// the same week number a year earlier is not this week
		assertEquals("Older", dateHeader(today - 364 * DAY));
	}

	/** A stripe as the save leaves it: rendered JPEG on disk, creation date, no slot images. */
	private Stripe saved(String description, long created, String venueId, String venueName) throws Exception {
		// createNew stores a row and gives it an id, which names the image file and sets the
		// colour.
		Stripe stripe = Stripe.createNew(dao, StripeDefinitionsFactory.StripeLayout.SINGLE_SQUARE);
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "STRIPE_" + stripe.getId() + ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		// The red part changes with the id, and % 256 keeps it within 0 to 255: for example, id 5
		// gives 300 % 256 = 44.
		bitmap.eraseColor(Color.rgb(60 * stripe.getId() % 256, 120, 200));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		out.close();
		// No slot images, matching what a finished save leaves.
		stripe.setOriginalImages(null);
		stripe.setProcessedImages(null);
		stripe.setCreationDate(new Date(created));
		stripe.setStripeImage(Uri.fromFile(file).toString());
		stripe.setDescription(description);
		stripe.setVenueId(venueId);
		stripe.setVenueName(venueName);
		// Writes the fields set above into the row that createNew made.
		dao.update(stripe);
		return stripe;
	}

	private String dateHeader(long created) {
		// This stripe is never stored; only its creation date decides its header.
		Stripe stripe = new Stripe(StripeDefinitionsFactory.StripeLayout.SINGLE_SQUARE);
		stripe.setCreationDate(new Date(created));
		CatalogAdapter adapter = new CatalogAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(stripe), CatalogAdapter.Grouping.DATE);
		// One stripe has to give exactly one header.
		assertEquals(1, adapter.getNumHeaders());
		return text(adapter.getHeaderView(0, null, null), R.id.headerText);
	}

	private static TimelineActivity timeline() {
		TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return timeline;
	}

	private static AlertDialog openSlideShowRow(TimelineActivity timeline) {
		// The hint opens the navigation drawer. Its first row, identified by the slide show
		// drawable as its id, is then clicked.
		timeline.findViewById(R.id.nav_drawer_hint).performClick();
		ShadowLooper.idleMainLooper();
		ListView drawer = (ListView) timeline.findViewById(R.id.zensaria_navigation_drawer);
		View row = drawer.getChildAt(0);
		assertEquals(R.drawable.nav_drawer_slideshow, row.getId());
		drawer.performItemClick(row, 0, drawer.getItemIdAtPosition(0));
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void assertDescriptionScreen(Stripe stripe, Intent intent) {
		assertEquals(AddStripeDescriptionActivity.class.getName(), intent.getComponent().getClassName());
		// A default of -1 makes a missing extra fail the assertion.
		assertEquals(stripe.getId(), intent.getIntExtra(AddStripeDescriptionActivity.EXTRA_STRIPE_ID, -1));
	}

	/** The pager's page showing the stripe with this description. */
	private static View page(FullScreenPreviewActivity activity, String description) {
		// Only the pages the pager currently holds as children are searched; it returns null when
		// none of them shows this description.
		ViewGroup pager = activity.viewPager;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (description.equals(text(pager.getChildAt(i), R.id.description))) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** The grid's sections as "header:items ...". */
	private static String sections(GridView grid) {
		StringBuilder sections = new StringBuilder();
		ListAdapter adapter = grid.getAdapter();
		int items = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View cell = adapter.getView(i, null, grid);
			if (cell.findViewById(R.id.headerText) != null) {
				// At each new header, the count of the previous section is appended before the new
				// name; the first header gets none. For example, headers Today and Older with one
				// item each give "Today:1 Older:1".
				sections.append(sections.length() == 0 ? "" : ":" + items + " ").append(text(cell, R.id.headerText));
				items = 0;
			} else if (adapter.getItem(i) != null) {
				items++;
			}
		}
		// The last section's count is only known after the loop ends.
		return sections.append(":").append(items).toString();
	}

	private static void clickItem(GridView grid, Stripe stripe) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item != null && ((Stripe) item).getId() == stripe.getId()) {
				// The child index is the position minus the first visible position, because the
				// grid holds views only for the visible positions.
				grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, grid.getItemIdAtPosition(i));
				return;
			}
		}
	}

	private static String text(View parent, int id) {
		View view = parent.findViewById(id);
		// Returns null when there is no view with that id; any view that does have the id is taken
		// to be a TextView.
		return view == null ? null : ((TextView) view).getText().toString();
	}

	/** Taps the start of a link text. */
	private static void tap(TextView link) {
		// x = 2 px, halfway down the text, so the touch lands at the start of the link.
		touch(link, MotionEvent.ACTION_DOWN, 2, link.getHeight() / 2f);
		touch(link, MotionEvent.ACTION_UP, 2, link.getHeight() / 2f);
	}

	/** Sends a touch event with one pointer per (x, y) pair. */
	private static void touch(View view, int action, float... xy) {
		// The floats are read as (x, y) pairs, so an odd trailing value is ignored.
		int pointers = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Advancing the clock by 10 ms before each event gives successive events increasing times.
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		long time = SystemClock.uptimeMillis();
		// The down time and event time are the same value. Both precisions are 1, and the meta
		// state, button state, device, edge flags, source and flags are all 0.
		MotionEvent event = MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		// The event goes back to MotionEvent's pool once it has been dispatched.
		event.recycle();
	}

	/** Advances the clock and draws the window as the screen's frames would: Robolectric draws none. */
	private static void frames(Activity activity) {
		View window = activity.getWindow().getDecorView();
		// The canvas matches the window's size. Twenty passes of 50 ms each add up to one second
		// of clock time, with a draw after each step.
		Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 20; frame++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			window.draw(canvas);
		}
	}

	private static float scaleOf(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		// Only the horizontal scale is read; the pinch check takes it as the image's zoom.
		return values[Matrix.MSCALE_X];
	}
}
