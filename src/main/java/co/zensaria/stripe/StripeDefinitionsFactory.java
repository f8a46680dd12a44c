/*
 * Turns a StripeLayout choice into a StripeDefinition built from a list of StripePictureSlot
 * objects. getStripeLayout first reads the slot count from the static stripeStaticInfos table,
 * then picks a private builder by layout family: row, two-one, triple or quadruple. Each builder
 * makes its slots with getStripePictureSlots and passes the application context to the matching
 * definition class. getAllLayouts runs every enum value through the same path.
 */
package co.zensaria.stripe;

import android.content.Context;

import co.zensaria.ZensariaCustomException;
import co.zensaria.stripe.definition.QuadrupleStripeDefinition;
import co.zensaria.stripe.definition.RowStripeDefinition;
import co.zensaria.stripe.definition.StripeDefinition;
import co.zensaria.stripe.definition.TripleStripeDefinition;
import co.zensaria.stripe.definition.TwoOneStripeDefinition;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static co.zensaria.stripe.StripeStaticInfo.BASE_STRIPE_SIZE;

public class StripeDefinitionsFactory {

    /**
     * Declaration order matters: getAllLayouts iterates values(), so its result list follows this
     * order.
     */
    public enum StripeLayout {
        SINGLE_SQUARE,
        DOUBLE_SQUARE_VERTICAL,
        TRIPLE_SQUARE_VERTICAL,
        DOUBLE_SQUARE_HORIZONTAL,
        TWO_ONE_LEFT,
        TWO_ONE_RIGHT,
        TWO_ONE_TOP,
        TRIPLE_SQUARE_HORIZONTAL,
        TWO_ONE_BOTTOM,
        TRIPLE_VERTICAL,
        TRIPLE_HORIZONTAL,
        QUADRUPLE_SQUARE;
    }

    // the static info about stripes
    public static Map<StripeLayout, StripeStaticInfo> stripeStaticInfos = new HashMap<>();
    static {
        // Arguments are slot count, total width, total height. With BASE_STRIPE_SIZE 960,
        // DOUBLE_SQUARE_VERTICAL below is 960x1920 and TRIPLE_SQUARE_HORIZONTAL is 2880x960.
        stripeStaticInfos.put(StripeLayout.SINGLE_SQUARE, new StripeStaticInfo(1, BASE_STRIPE_SIZE, BASE_STRIPE_SIZE));
        stripeStaticInfos.put(StripeLayout.DOUBLE_SQUARE_VERTICAL, new StripeStaticInfo(2, BASE_STRIPE_SIZE, 2 * BASE_STRIPE_SIZE));
        stripeStaticInfos.put(StripeLayout.TRIPLE_SQUARE_VERTICAL, new StripeStaticInfo(3, BASE_STRIPE_SIZE, 3 * BASE_STRIPE_SIZE));
        stripeStaticInfos.put(StripeLayout.DOUBLE_SQUARE_HORIZONTAL, new StripeStaticInfo(2, 2 * BASE_STRIPE_SIZE, BASE_STRIPE_SIZE));
        // Every three-slot layout that is not a straight row of squares keeps a 960x960 total;
        // only how it is split differs.
        stripeStaticInfos.put(StripeLayout.TWO_ONE_LEFT, new StripeStaticInfo(3, BASE_STRIPE_SIZE, BASE_STRIPE_SIZE));
        stripeStaticInfos.put(StripeLayout.TWO_ONE_RIGHT, new StripeStaticInfo(3, BASE_STRIPE_SIZE, BASE_STRIPE_SIZE));
        stripeStaticInfos.put(StripeLayout.TWO_ONE_TOP, new StripeStaticInfo(3, BASE_STRIPE_SIZE, BASE_STRIPE_SIZE));
        stripeStaticInfos.put(StripeLayout.TRIPLE_SQUARE_HORIZONTAL, new StripeStaticInfo(3, 3 * BASE_STRIPE_SIZE, BASE_STRIPE_SIZE));
        stripeStaticInfos.put(StripeLayout.TWO_ONE_BOTTOM, new StripeStaticInfo(3, BASE_STRIPE_SIZE, BASE_STRIPE_SIZE));
        stripeStaticInfos.put(StripeLayout.TRIPLE_VERTICAL, new StripeStaticInfo(3, BASE_STRIPE_SIZE, BASE_STRIPE_SIZE));
        stripeStaticInfos.put(StripeLayout.TRIPLE_HORIZONTAL, new StripeStaticInfo(3, BASE_STRIPE_SIZE, BASE_STRIPE_SIZE));
        stripeStaticInfos.put(StripeLayout.QUADRUPLE_SQUARE, new StripeStaticInfo(4, BASE_STRIPE_SIZE, BASE_STRIPE_SIZE));

    }

    public static StripeDefinition getStripeLayout(Context context, StripeDefinitionsFactory.StripeLayout stripeLayout) {

        StripeDefinition stripeDefinition = null;
        // The slot count comes from the static table, so a layout added to the enum needs a table
        // entry too.
        int slotCount = getStripeStaticInfo(stripeLayout).getSlotCount();

        switch(stripeLayout) {
            // The square layouts map to a row stripe. Only the orientation differs, and the slot
            // count sets the length.
            case SINGLE_SQUARE:
                stripeDefinition = getRowStripe(context, slotCount, StripeDefinition.StripeOrientation.VERTICAL);
                break;
            case DOUBLE_SQUARE_VERTICAL:
                stripeDefinition = getRowStripe(context, slotCount, StripeDefinition.StripeOrientation.VERTICAL);
                break;
            case TRIPLE_SQUARE_VERTICAL:
                stripeDefinition = getRowStripe(context, slotCount, StripeDefinition.StripeOrientation.VERTICAL);
                break;
            case DOUBLE_SQUARE_HORIZONTAL:
                stripeDefinition = getRowStripe(context, slotCount, StripeDefinition.StripeOrientation.HORIZONTAL);
                break;
            case TWO_ONE_LEFT:
                stripeDefinition = getTwoOneStripe(context, slotCount, TwoOneStripeDefinition.OnePosition.LEFT);
                break;
            case TWO_ONE_RIGHT:
                stripeDefinition = getTwoOneStripe(context, slotCount, TwoOneStripeDefinition.OnePosition.RIGHT);
                break;
            case TWO_ONE_TOP:
                // TOP and BOTTOM layouts map to the UP and DOWN positions of
                // TwoOneStripeDefinition.
                stripeDefinition = getTwoOneStripe(context, slotCount, TwoOneStripeDefinition.OnePosition.UP);
                break;
            case TRIPLE_SQUARE_HORIZONTAL:
                stripeDefinition = getRowStripe(context, slotCount, StripeDefinition.StripeOrientation.HORIZONTAL);
                break;
            case TWO_ONE_BOTTOM:
                stripeDefinition = getTwoOneStripe(context, slotCount, TwoOneStripeDefinition.OnePosition.DOWN);
                break;
            case TRIPLE_VERTICAL:
                stripeDefinition = getTripleStripe(context, slotCount, StripeDefinition.StripeOrientation.VERTICAL);
                break;
            case TRIPLE_HORIZONTAL:
                stripeDefinition = getTripleStripe(context, slotCount, StripeDefinition.StripeOrientation.HORIZONTAL);
                break;
            case QUADRUPLE_SQUARE:
                // Takes no slot count; getQuadrupleStripe reads its own from the table.
                stripeDefinition = getQuadrupleStripe(context);
                break;
            // Logs a non-fatal report to Crashlytics and returns null. getAllLayouts drops null
            // results instead of failing.
            default:
                String stripeLayoutName;
                try {
                    stripeLayoutName = stripeLayout.toString();
                } catch (NullPointerException exception) {
                    Crashlytics.logException(new ZensariaCustomException("Called StripeDefinitionsFactory.getStripeLayout() on a null StripeLayout."));
                    return null;
                }
                Crashlytics.logException(new ZensariaCustomException("Called StripeDefinitionsFactory.getStripeLayout() and it will return null for StripeLayout: " + stripeLayoutName));
                return null; // returns null because we don't know the definition we're asking for
        }

        return stripeDefinition;
    }

    public static StripeStaticInfo getStripeStaticInfo(StripeDefinitionsFactory.StripeLayout stripeLayout) {
        return stripeStaticInfos.get(stripeLayout);
    }

    public static List<StripeDefinition> getAllLayouts(Context context) {
        List<StripeDefinition> allStripeLayouts = new ArrayList<>();
        for(StripeLayout singleLayout : StripeLayout.values()) {
            StripeDefinition stripe = getStripeLayout(context, singleLayout);
            if(stripe != null) {
                allStripeLayouts.add(stripe);
            }
        }
        return allStripeLayouts;
    }


    ///////////
    // PRIVATE
    ///////////

    private static StripeDefinition getRowStripe(Context context, int numberOfPictures, StripeDefinition.StripeOrientation stripeOrientation) {

        // Every row slot is a full 960x960 square, so a three-slot row has three equal squares.
        List<StripePictureSlot> stripeLayoutDefinition = getStripePictureSlots(numberOfPictures, BASE_STRIPE_SIZE, BASE_STRIPE_SIZE);

        // The application context is passed rather than the caller's context, so the definition
        // does not keep a possibly Activity-scoped context.
        return new RowStripeDefinition(context.getApplicationContext(), stripeLayoutDefinition, stripeOrientation);
    }

    private static StripeDefinition getTwoOneStripe(Context context, int numberOfPictures, TwoOneStripeDefinition.OnePosition position) {
        // Slots start at width and height -1. getAspectRatio on such a slot gives -1/-1 = 1.0
        // until real sizes are set.
        List<StripePictureSlot> stripeLayoutDefinition = getStripePictureSlots(numberOfPictures, StripeStaticInfo.SIZE_UNKNOWN, StripeStaticInfo.SIZE_UNKNOWN);

        return new TwoOneStripeDefinition(context.getApplicationContext(), stripeLayoutDefinition, position);
    }

    private static StripeDefinition getTripleStripe(Context context, int numberOfPictures, StripeDefinition.StripeOrientation stripeOrientation) {
        // Horizontal gives 960/3 = 320 wide by 960 high; vertical gives 960 by 320. Three slots
        // add up to the 960x960 total in the table.
        int pictureWidth = stripeOrientation == StripeDefinition.StripeOrientation.HORIZONTAL? BASE_STRIPE_SIZE/3 : BASE_STRIPE_SIZE;
        int pictureHeight = stripeOrientation == StripeDefinition.StripeOrientation.HORIZONTAL? BASE_STRIPE_SIZE : BASE_STRIPE_SIZE/3;
        List<StripePictureSlot> stripeLayoutDefinition = getStripePictureSlots(numberOfPictures, pictureWidth, pictureHeight);

        return new TripleStripeDefinition(context.getApplicationContext(), stripeLayoutDefinition, stripeOrientation);
    }

    private static StripeDefinition getQuadrupleStripe(Context context) {
        int numberOfPictures = getStripeStaticInfo(StripeLayout.QUADRUPLE_SQUARE).getSlotCount();
        // Integer halving gives 480x480; four such slots cover the same area as one 960x960
        // square.
        int pictureWidth = BASE_STRIPE_SIZE/2;
        int pictureHeight = BASE_STRIPE_SIZE/2;
        List<StripePictureSlot> stripeLayoutDefinition = getStripePictureSlots(numberOfPictures, pictureWidth, pictureHeight);

        return new QuadrupleStripeDefinition(context.getApplicationContext(), stripeLayoutDefinition);
    }

    /**
     * Positions run 0..n-1, so ids run 100..100+n-1. A count of 0 or less returns an empty list.
     */
    private static List<StripePictureSlot> getStripePictureSlots(int numberOfPictures, int width, int height) {
        List<StripePictureSlot> stripeLayoutDefinition = new ArrayList<>();
        for(int i = 0; i < numberOfPictures; i++) {
            stripeLayoutDefinition.add(new StripePictureSlot(i, width, height));
        }
        return stripeLayoutDefinition;
    }

}
