package co.zensaria.util;

import android.view.View;
import android.widget.AdapterView;

/**
 * An abstract class to load (draw) some content into a target view
 */
public abstract class ViewResourceLoader<T, Y, W extends View> extends AdapterResourceLoader<T, Y, W> {

    /**
     * Tag key under which each view remembers the item location it was last queued for.
     */
    private static final int TAG_RESOURCE_ID = -2351;

    private boolean manageAddition;

    public ViewResourceLoader(AdapterView<?> adapterView) {
        super(adapterView);
        manageAddition = true; // default
    }

    public boolean isManageAddition() {
        return manageAddition;
    }

    public void setManageAddition(boolean manageAddition) {
        this.manageAddition = manageAddition;
    }

    /**
     * Manages the addition of view to the work queue. It also checks tags for the "tied" data, that
     * is if the new view is for the same data as current content of the view (i.e. tag) then we don't
     * add the view to the work queue.
     */
    @Override
    protected boolean addToWorkQueue(LoadEntry<T, W> loadEntry) {

        boolean isValidAddition = false;

        for (LoadPair<T, W> loadPair : loadEntry.list) {
            // A view already tagged with this pair's itemLocation is skipped; any other pair gets
            // retagged and makes the entry worth queuing.
            if (!(loadPair.callback.getTag(TAG_RESOURCE_ID) != null && loadPair.callback.getTag(TAG_RESOURCE_ID) == loadPair.itemLocation)) {
                isValidAddition = true;
                loadPair.callback.setTag(TAG_RESOURCE_ID, loadPair.itemLocation);
            }
        }

        // The parent queue sees the entry only when at least one pair was new; otherwise false is
        // returned.
        return isValidAddition ? super.addToWorkQueue(loadEntry) : false;
    }
}
