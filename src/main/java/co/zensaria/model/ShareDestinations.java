/*
 * Keeps an ordered list of share destinations and answers lookups by scope string; the string
 * constants name the scopes, and getScopesAsParam joins the scopes of the list in insertion order
 * into one comma-separated value.
 */
package co.zensaria.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains all available ShareDestination scopes
 *
 */
public class ShareDestinations {
    public static final String EMAIL = "email";
    public static final String FACEBOOK = "facebook";
    public static final String FLICKR = "flickr";
    public static final String TWITTER = "twitter";
    public static final String TUMBLR = "tumblr";
    public static final String FOURSQUARE = "foursquare";

    private List<ShareDestination> shareDestinations;

    public ShareDestinations() {
        shareDestinations = new ArrayList<ShareDestination>();
    }

    public void addShareDestination(ShareDestination shareDestination) {
        shareDestinations.add(shareDestination);
    }

    /**
     * Appends each scope followed by a comma and then removes the last comma, so scopes facebook
     * and twitter give facebook,twitter, and an empty list gives an empty string.
     */
    public String getScopesAsParam() {
        StringBuilder sb = new StringBuilder();
        for (ShareDestination shareDestination : shareDestinations) {
            sb.append(shareDestination.getScope());
            sb.append(",");
        }
        // Drop the trailing separator
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public List<ShareDestination> getShareDestinations() {
        return shareDestinations;
    }

    public void setShareDestinations(List<ShareDestination> shareDestinations) {
        this.shareDestinations = shareDestinations;
    }

    public boolean hasDestination(String destinationScope) {
        return getDestinationByScope(destinationScope) != null;
    }

    /**
     * Finds and returns ShareDestination object matching the given scope.
     */
    public ShareDestination getDestinationByScope(String scope) {
        // Linear scan that returns the first destination whose scope equals the given one, so with
        // duplicate scopes the earlier one wins; null means no match.
        for (ShareDestination shareDestination : shareDestinations) {
            if (shareDestination.getScope().compareTo(scope) == 0) {
                return shareDestination;
            }
        }

        return null;
    }

    public boolean hasDestinations() {
        return shareDestinations.size() > 0;
    }
}
