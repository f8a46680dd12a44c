/*
 * Tests the stripe layouts and the Stripe model without any activity. Each layout's definition is
 * rendered from slot-sized plain bitmaps, and the result must match the pixel size in its static
 * info. The frame width is checked pixel by pixel on the triple vertical layout. A Stripe must
 * also survive a Parcel write and read, with its images, dates and edit settings, both before and
 * after postRenderCleanUp.
 */
package co.zensaria.stripe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import co.zensaria.model.Stripe;
import co.zensaria.stripe.StripeDefinitionsFactory.StripeLayout;
import co.zensaria.stripe.definition.StripeDefinition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the stripe editor rests on: layout sizes, frames, and the stripe's parcel. */
@RunWith(RobolectricTestRunner.class)
public class StripeRulesTest {

	@Test
	public void everyLayoutRendersItsSlotsAtItsPixelSize() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(12, StripeLayout.values().length);
		// For every layout the definition, the static info and a new Stripe must agree on the slot
		// count, and the render must match the static total size.
		for (StripeLayout layout : StripeLayout.values()) {
			StripeDefinition definition = StripeDefinitionsFactory.getStripeLayout(context, layout);
			StripeStaticInfo info = StripeDefinitionsFactory.getStripeStaticInfo(layout);
			assertEquals(layout.name(), info.getSlotCount(), definition.getSlotCount());
			assertEquals(layout.name(), info.getSlotCount(), new Stripe(layout).getProcessedImages().length);
			definition.getView();
			Bitmap rendered = definition.render(photos(definition, Color.BLUE), new Stripe(layout));
			assertEquals(layout.name(), info.getTotalWidth(), rendered.getWidth());
			assertEquals(layout.name(), info.getTotalHeight(), rendered.getHeight());
		}
		// Three 960x960 slots stacked give 960x2880, the size the editor's save test expects.
		StripeStaticInfo tripleVertical = StripeDefinitionsFactory.getStripeStaticInfo(StripeLayout.TRIPLE_SQUARE_VERTICAL);
		assertEquals(960, tripleVertical.getTotalWidth());
		assertEquals(2880, tripleVertical.getTotalHeight());
	}

	@Test
	public void frameIsAShareOfTheSlotWidthAndHalvedOnSharedEdges() {
		StripeDefinition definition = StripeDefinitionsFactory.getStripeLayout(RuntimeEnvironment.getApplication(),
				StripeLayout.TRIPLE_SQUARE_VERTICAL);
		definition.getView();
		Stripe stripe = new Stripe(StripeLayout.TRIPLE_SQUARE_VERTICAL);
		stripe.setFrameSize(5);
		stripe.setFrameColor(Color.RED);
		Bitmap rendered = definition.render(photos(definition, Color.BLUE), stripe);

		// 5 % of 960 is 48 px on the outer edges, 24 px on each side of a shared edge.
		int[][] redThenBlue = {{480, 47, 480, 48}, {47, 480, 48, 480}, {480, 936, 480, 935}, {480, 983, 480, 984},
				{480, 2880 - 48, 480, 2880 - 49}, {912, 1440, 911, 1440}};
		for (int[] p : redThenBlue) {
			assertEquals(Color.RED, rendered.getPixel(p[0], p[1]));
			assertEquals(Color.BLUE, rendered.getPixel(p[2], p[3]));
		}
	}

	@Test
	public void stripeSurvivesAParcelRoundTripWithItsImages() {
		Stripe stripe = new Stripe(StripeLayout.TWO_ONE_LEFT);
		// Slot 1 is left unset, so its entry comes back null after the round trip.
		stripe.setImage("file:///a.jpg", "/i/a_fx.jpg", 0);
		stripe.setImage("file:///c.jpg", "/i/c_fx.jpg", 2);
		stripe.setCreationDate(new Date(1400000000000L));
		stripe.setFrameSize(5);
		stripe.setFrameColor(Color.RED);
		stripe.setPosterizeLevel(50);
		stripe.setVenueName("Cafe");

		Stripe back = roundTrip(stripe);
		assertArrayEquals(stripe.getOriginalImages(), back.getOriginalImages());
		assertArrayEquals(new String[] {"/i/a_fx.jpg", null, "/i/c_fx.jpg"}, back.getProcessedImages());
		assertEquals(StripeLayout.TWO_ONE_LEFT, back.getStripeLayout());
		// The creation date survives as its millisecond value.
		assertEquals(1400000000000L, back.getCreationDate().getTime());
		assertEquals(Color.RED, back.getFrameColor());
		assertEquals(50, back.getPosterizeLevel());
		assertEquals("Cafe", back.getVenueName());

		// A rendered stripe has let go of its slot images.
		stripe.postRenderCleanUp();
		// After postRenderCleanUp the processed images come back from the parcel as null, not as
		// an array of nulls.
		assertNull(roundTrip(stripe).getProcessedImages());
	}

	private static Stripe roundTrip(Stripe stripe) {
		Parcel parcel = Parcel.obtain();
		stripe.writeToParcel(parcel, 0);
		// The write leaves the position at the end of the data, so it is reset to 0 before
		// reading.
		parcel.setDataPosition(0);
		Stripe back = Stripe.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return back;
	}

	private static Bitmap[] photos(StripeDefinition definition, int color) {
		Bitmap[] photos = new Bitmap[definition.getSlotCount()];
		for (int i = 0; i < photos.length; i++) {
			// Each bitmap is sized to its slot and filled with one colour, so any other colour in
			// the render comes from the frame.
			photos[i] = Bitmap.createBitmap(definition.getSlot(i).getWidth(), definition.getSlot(i).getHeight(), Bitmap.Config.ARGB_8888);
			photos[i].eraseColor(color);
		}
		return photos;
	}
}
