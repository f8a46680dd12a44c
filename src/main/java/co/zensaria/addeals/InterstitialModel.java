/*
 * Gson data holder for one campaign entry in the interstitials response: the image size and URL,
 * plus the link opened on click. Field names must match the JSON keys exactly because no alternate
 * names are declared. The @Expose markers only take effect if the Gson instance is configured to
 * require them.
 */
package co.zensaria.addeals;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class InterstitialModel implements Serializable {

    /**
     * Height and width are boxed Integers, so a missing key stays null rather than becoming 0.
     */
    @Expose
    private Integer adimageheight;
    /**
     * Loaded into the ad's ImageView by Picasso in InterstitialView.
     */
    @Expose
    private String adimageurl;
    @Expose
    private Integer adimagewidth;
    /**
     * When the ad is clicked, InterstitialView parses this link with Uri.parse and opens it with
     * an ACTION_VIEW intent.
     */
    @Expose
    private String adtrackinglink;

    /**
     *
     * @return
     *          The adimageheight
     */
    public Integer getAdimageheight() {
        return adimageheight;
    }

    /**
     *
     * @param adimageheight
     *          The adimageheight
     */
    public void setAdimageheight(Integer adimageheight) {
        this.adimageheight = adimageheight;
    }

    /**
     *
     * @return
     *          The adimageurl
     */
    public String getAdimageurl() {
        return adimageurl;
    }

    /**
     *
     * @param adimageurl
     *          The adimageurl
     */
    public void setAdimageurl(String adimageurl) {
        this.adimageurl = adimageurl;
    }

    /**
     *
     * @return
     *          The adimagewidth
     */
    public Integer getAdimagewidth() {
        return adimagewidth;
    }

    /**
     *
     * @param adimagewidth
     *          The adimagewidth
     */
    public void setAdimagewidth(Integer adimagewidth) {
        this.adimagewidth = adimagewidth;
    }

    /**
     *
     * @return
     *          The adtrackinglink
     */
    public String getAdtrackinglink() {
        return adtrackinglink;
    }

    /**
     *
     * @param adtrackinglink
     *          The adtrackinglink
     */
    public void setAdtrackinglink(String adtrackinglink) {
        this.adtrackinglink = adtrackinglink;
    }
}
