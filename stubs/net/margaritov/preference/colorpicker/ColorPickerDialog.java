// Stand-in for the colour picker library's ColorPickerDialog: a Dialog offering the initial colour
// and a few others as plain coloured views; tapping one hands it to the listener and dismisses.
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;

public class ColorPickerDialog extends Dialog implements View.OnClickListener {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.GRAY, Color.RED, 0xFFFF8800,
            Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, 0xFF8B4513};

    private OnColorChangedListener listener;
    /** Without the alpha slider, picked colours are made opaque. */
    private boolean alphaSliderVisible;

    public ColorPickerDialog(Context context, int initialColor) {
        // Twelve fixed swatches, the initial colour first, stand in for the library's hue,
        // saturation and alpha controls.
        super(context);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        addColorView(grid, initialColor, size);
        for (int color : COLORS) {
            addColorView(grid, color, size);
        }
        setContentView(grid);
    }

    private void addColorView(GridLayout grid, int color, int size) {
        View view = new View(getContext());
        view.setBackgroundColor(color);
        view.setTag(color);
        view.setOnClickListener(this);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = size;
        params.height = size;
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        grid.addView(view, params);
    }

    public void setAlphaSliderVisible(boolean visible) {
        alphaSliderVisible = visible;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int color = (Integer) view.getTag();
        // No null check here, unlike the library's dialog, so a click before a listener is set
        // throws.
        listener.onColorChanged(alphaSliderVisible ? color : color | 0xFF000000);
        dismiss();
    }
}
