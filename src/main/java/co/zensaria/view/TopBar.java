package co.zensaria.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.zensaria.R;

import java.util.ArrayList;
import java.util.List;

/** Displays a logo, a set of buttons, and optionally a progress indicator. */
public class TopBar extends RelativeLayout implements View.OnClickListener {

    // Constants which specify the side (left or right) of the top bar that specific views or
    // information is being passed to. Can be used to specify which container in the top bar to add
    // a view, or can be used in other methods which make reference to the right or left side of the
    // top bar.
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    // The number of sides, or containers, in the top bar.
    private static final int SIDES = 2;

    private final ImageView logo;
    /**
     * Indexed by LEFT and RIGHT, so its length must stay equal to SIDES.
     */
    private final LinearLayout[] containers;
    private final LayoutInflater layoutInflater;
    private final Resources res;

    // The dimensions of the top bar. Height specifies the Y extent of the top bar as measured from
    // the top to the bottom. Button icon padding defines the amount of spacing between the icon
    // image and the outer edge of the button, and is applied equally in all directions.
    private final int height;
    private final int buttonIconPadding;

    // A list of the top bar's optional overflow menu actions, and a popup window which contains
    // them to be displayed.
    private List<OverflowItem> overflowContents;
    /**
     * Holds the window from the most recent makeOverflow call, which is the one the item click
     * listener dismisses.
     */
    private PopupWindow overflowWindow;

    // Displays a progress indicator.
    private ProgressBar progressIndicator;

    // Called when a top bar button is pressed or when the logo is pressed.
    private OnTopBarButtonPressedListener onTopBarButtonPressedListener;
    private OnTopBarLogoPressedListener onTopBarLogoPressedListener;

    // Assuming that the user has added overflow actions to the top bar, calls back when one of
    // them is pressed.
    private OnTopBarOverflowItemPressedListener onTopBarOverflowItemPressedListener;

    // Represents an item contained by the overflow menu, as a string and an int ID.
    public static class OverflowItem {
        /**
         * This ID is what the overflow listener receives when the item is chosen.
         */
        int id;
        String text;

        public OverflowItem(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflate the view from xml and add it to this layout.
        layoutInflater = LayoutInflater.from(context);
        // Passing this view as the root attaches the inflated views to the bar, so findViewById on
        // the bar itself also finds them.
        View view = layoutInflater.inflate(R.layout.view_topbar, this);

        // Get references to the topbar's right and left layout containers.
        containers = new LinearLayout[SIDES];
        containers[LEFT] = (LinearLayout) view.findViewById(R.id.left_container);
        containers[RIGHT] = (LinearLayout) view.findViewById(R.id.right_container);

        // Get a reference to the logo and add an onClick listener.
        logo = (ImageView) findViewById(R.id.logo);
        logo.setOnClickListener(this);

        res = context.getResources();
        // getDimension returns pixels as a float, and the cast truncates, for example 48.75
        // becomes 48.
        height = (int) res.getDimension(R.dimen.top_bar_height);
        buttonIconPadding = (int) res.getDimension(R.dimen.top_bar_button_icon_padding);

        // Set up the overflow items list.
        overflowContents = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        // Any other view reaching here is a button from addButton, since dividers never get this
        // listener.
        if (v.getId() == R.id.logo) {
            if (onTopBarLogoPressedListener != null) {
                onTopBarLogoPressedListener.onTopBarLogoPressed(v);
            }
        } else {
            if (onTopBarButtonPressedListener != null) {
                onTopBarButtonPressedListener.onTopBarButtonPressed(v);
            }
        }
    }

    public interface OnTopBarButtonPressedListener {
        void onTopBarButtonPressed(View v);
    }

    public void setOnTopBarButtonPressedListener(
            OnTopBarButtonPressedListener onTopBarButtonPressedListener) {
        this.onTopBarButtonPressedListener = onTopBarButtonPressedListener;
    }

    public interface OnTopBarLogoPressedListener {
        void onTopBarLogoPressed(View v);
    }

    public void setOnTopBarLogoPressedListener(
            OnTopBarLogoPressedListener onTopBarLogoPressedListener) {
        this.onTopBarLogoPressedListener = onTopBarLogoPressedListener;
    }

    public interface OnTopBarOverflowItemPressedListener {
        void onTopBarOverflowItemPressed(int buttonID);
    }

    public void setOnTopBarOverflowItemPressedListener(
            OnTopBarOverflowItemPressedListener onTopBarOverflowItemPressedListener) {
        this.onTopBarOverflowItemPressedListener = onTopBarOverflowItemPressedListener;
    }

    public void addElement(View v, int side) {
        // Only LEFT (0) and RIGHT (1) name a container; larger values are silently ignored.
        if (side < SIDES) {
            containers[side].addView(v);
        }
    }

    /** Replaces the top bar's logo image with a given ID. */
    public void setLogoImage(int id) {
        logo.setImageResource(id);
    }

    /** Adds a button to the overflow menu. */
    public void addOverflowButton(int id, String text) {
        overflowContents.add(new OverflowItem(id, text));
    }

    /**
     * Adds a button and divider to the top bar. Buttons can be differentiated using their view IDs
     * and assigned resource IDs.
     */
    public void addButton(View v, int side) {
        // Set the button layout parameters and padding.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, height);
        // Buttons are square at the bar height, so the icon area is height minus twice the
        // padding, for example 48 - 2 * 8 = 32 pixels.
        v.setPadding(buttonIconPadding, buttonIconPadding, buttonIconPadding, buttonIconPadding);
        Drawable buttonBackground = res.getDrawable(R.drawable.topbar_button_background);
        v.setBackgroundDrawable(buttonBackground);
        v.setLayoutParams(params);

        // Create a divider with same view ID as button.
        View divider = makeDivider();
        // Sharing the button's ID lets setElementVisibility show or hide the divider together with
        // its button.
        divider.setId(v.getId());

        // Add the button and divider to the layout.
        if (side == RIGHT) {
            // The divider goes before a right-side button and after a left-side one, so the two
            // sides are mirror images.
            addElement(divider, side);
        }
        addElement(v, side);
        if (side == LEFT) {
            addElement(divider, side);
        }

        // Set the button click listener.
        v.setOnClickListener(this);
    }

    /** Adds an indeterminate progress bar to indicate when data is updating. */
    public void addProgressIndicator() {
        // Each call adds another indicator, but this field keeps only the latest one, which is the
        // only one indicateProgress changes.
        progressIndicator = new ProgressBar(getContext());
        progressIndicator.setIndeterminate(true);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, height);

        progressIndicator.setPadding(buttonIconPadding, buttonIconPadding, buttonIconPadding,
                buttonIconPadding);
        progressIndicator.setLayoutParams(params);
        // Starts out GONE so it takes no space until indicateProgress(true) is called.
        progressIndicator.setVisibility(View.GONE);

        // Add the progress indicator to the top bar.
        addElement(progressIndicator, RIGHT);
    }

    /**
     * Changes the visibility of the progress indicator, if it is displayed in the top bar layout.
     */
    public void indicateProgress(boolean updating) {
        if (progressIndicator != null) {
            if (updating) {
                progressIndicator.setVisibility(View.VISIBLE);
            } else {
                progressIndicator.setVisibility(View.GONE);
            }
        }
    }

    /** Changes the visibility of an element in the top bar. */
    public void setElementVisibility(int viewId, int visibility) {
        // Every matching child in both containers is changed, which for a button ID includes its
        // divider. An unmatched ID changes nothing.
        for (LinearLayout layout : containers) {
            int childCount = layout.getChildCount();

            for (int i = 0; i < childCount; ++i) {
                View currentChild = layout.getChildAt(i);
                if (currentChild.getId() == viewId) {
                    currentChild.setVisibility(visibility);
                }
            }
        }
    }

    /** Returns a reference to a divider view. */
    private View makeDivider() {
        // Inflate a view for the divider.
        View divider = layoutInflater.inflate(R.layout.view_topbar_divider, null);

        // Set the divider layout parameters.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The width of 2 is in pixels, not density-independent units, and the height fills the
        // container.
        divider.setLayoutParams(params);

        return divider;
    }

    /** Produces a popup menu containing any overflow items added to the top bar. */
    public PopupWindow makeOverflow() {
        // Set up a list view with an adapter and an item click listener.
        ListView overflowItemsListView = new ListView(getContext());
        overflowItemsListView.setAdapter(makeOverflowAdapter(overflowContents));
        overflowItemsListView
                .setOnItemClickListener(new OverflowDropdownOnItemClickListener());

        // Add the options listview to the popup window.
        final PopupWindow popupWindow = new PopupWindow(overflowItemsListView);
        // Focus is needed for the content view to receive the menu key handled below.
        popupWindow.setFocusable(true);

        // Set a background for the popup.
        Drawable overflowBackground = new ColorDrawable(getResources().getColor(
                R.color.black_light));
        popupWindow.setBackgroundDrawable(overflowBackground);

        // Allow the menu to be dismissed with the menu button.
        popupWindow.getContentView().setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP dismisses once per press; other keys are not consumed.
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Set the size of the popup window to match the contents.
        overflowItemsListView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // With an unspecified width, ListView measures only its first item, so the popup width
        // follows the first item's text. With no items it is just the list padding.
        popupWindow.setWidth(overflowItemsListView.getMeasuredWidth());
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // Update the reference.
        overflowWindow = popupWindow;

        return popupWindow;
    }

    /** Returns an adapter for the top bar's optional overflow menu, given a list of items. */
    private ArrayAdapter<OverflowItem> makeOverflowAdapter(List<OverflowItem> items) {
        ArrayAdapter<OverflowItem> adapter = new ArrayAdapter<OverflowItem>(getContext(),
                android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Get the view from the superclass.
                View view = super.getView(position, convertView, parent);

                // Show the item's text and tag the view with the item's ID.
                OverflowItem overflowItem = getItem(position);
                final String text = overflowItem.text;
                final int id = overflowItem.id;

                TextView txt1 = (TextView) view.findViewById(android.R.id.text1);
                // Set explicitly because ArrayAdapter would otherwise show toString(), which
                // OverflowItem does not override.
                txt1.setText(text);
                // The ID is stored boxed as an Integer; onItemClick casts the tag back to Integer,
                // so both must change together. Recycled views are re-tagged on every call.
                view.setTag(id);

                return view;
            }
        };

        return adapter;
    }

    /** Returns a boolean indicating if the top bar is configured to show overflow. */
    public boolean isOverflowEnabled() {
        // False until addOverflowButton has been called at least once.
        return overflowContents.size() > 0;
    }

    /** Handles clicks generated by dropdown menu selection. */
    public class OverflowDropdownOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(),
                    android.R.anim.fade_in);
            // A 10 ms fade gives a brief flash of feedback without delaying the dismissal.
            fadeInAnimation.setDuration(10);
            v.startAnimation(fadeInAnimation);

            // The popup closes before the listener runs, so the listener can open other UI without
            // the popup staying on top.
            overflowWindow.dismiss();

            if (onTopBarOverflowItemPressedListener != null) {
                // The ID comes from the view's tag, not from pos or the id argument.
                onTopBarOverflowItemPressedListener.onTopBarOverflowItemPressed((Integer) v
                        .getTag());
            }
        }
    }
}
