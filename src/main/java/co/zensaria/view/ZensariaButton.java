package co.zensaria.view;

import android.content.Context;
import android.util.AttributeSet;

import co.zensaria.R;

/**
 * Text view whose one- and two-argument constructors take their default style from
 * R.attr.ZensariaButtonStyle.
 */
public class ZensariaButton extends CustomFontTextView {
    public ZensariaButton(Context context) {
        super(context, null, R.attr.ZensariaButtonStyle);
    }

    public ZensariaButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.ZensariaButtonStyle);
    }

    public ZensariaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
