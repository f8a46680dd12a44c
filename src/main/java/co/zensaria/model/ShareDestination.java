package co.zensaria.model;

/**
 * A place a stripe is shared to, named by its scope (one of the ShareDestinations constants).
 */
public class ShareDestination {
    private final String scope;

    public ShareDestination(String scope) {
        this.scope = scope;
    }

    public String getScope() {
        return scope;
    }

}
