package co.zensaria.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.widget.ListView;

import co.zensaria.R;

public class ListUtils {

    /**
     * Gives the list the app's divider: a 1 dp line in the app's dark colour.
     */
    public static void setListDivider(Context context, ListView listView) {
        listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.black_light)));
        listView.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
    }
}
