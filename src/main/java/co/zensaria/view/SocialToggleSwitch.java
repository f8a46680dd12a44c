/*
 * A platform Switch that also carries a site string that callers set and read; its three
 * constructors only pass their arguments through to Switch, and nothing here reads the site.
 */
package co.zensaria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SocialToggleSwitch extends Switch {

    private String site;

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public SocialToggleSwitch(Context context) {
        super(context);
    }

    public SocialToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialToggleSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



}
