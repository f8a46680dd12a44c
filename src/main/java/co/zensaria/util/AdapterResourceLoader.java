package co.zensaria.util;

import android.util.LruCache;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Loads a resource (Y) for an item (T) in the background and hands it to the view (W) that showed
 * the item, on the UI thread of the adapter view. Loaded resources stay in a memory cache.
 */
public abstract class AdapterResourceLoader<T, Y, W extends View> {

    private final AdapterView<?> adapterView;
    private final LruCache<T, Y> cache;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The item each view was last queued for. A finished load is handed only to a view that still
     * waits for that item, since adapter views recycle their rows.
     */
    private final Map<W, T> pending = new WeakHashMap<W, T>();
    private volatile boolean released = false;

    public AdapterResourceLoader(AdapterView<?> adapterView) {
        this.adapterView = adapterView;
        cache = new LruCache<T, Y>(getCacheSize()) {
            @Override
            protected int sizeOf(T key, Y value) {
                return getCacheElementSize(value);
            }
        };
    }

    /**
     * Memory cache budget in KiB.
     */
    protected abstract int getCacheSize();

    /**
     * Size of one loaded resource in KiB.
     */
    protected abstract int getCacheElementSize(Y resource);

    /**
     * Loads the resource of the item. Runs in the background.
     */
    protected abstract Y loadItem(T itemLocation);

    /**
     * Shows the loaded resource in the view. Runs on the UI thread.
     */
    protected abstract void setResource(T itemLocation, Y resource, W callback);

    /**
     * Queues the loading of the item's resource into the view. Returns true when it was queued.
     */
    public boolean addResource(T itemLocation, W callback) {
        LoadEntry<T, W> loadEntry = new LoadEntry<T, W>();
        loadEntry.list.add(new LoadPair<T, W>(itemLocation, callback));
        return addToWorkQueue(loadEntry);
    }

    protected boolean addToWorkQueue(final LoadEntry<T, W> loadEntry) {
        if (released) {
            return false;
        }
        synchronized (pending) {
            for (LoadPair<T, W> loadPair : loadEntry.list) {
                pending.put(loadPair.callback, loadPair.itemLocation);
            }
        }
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (LoadPair<T, W> loadPair : loadEntry.list) {
                        if (released) {
                            return;
                        }
                        load(loadPair);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            return false;
        }
        return true;
    }

    private void load(final LoadPair<T, W> loadPair) {
        Y resource = cache.get(loadPair.itemLocation);
        if (resource == null) {
            resource = loadItem(loadPair.itemLocation);
            if (resource == null) {
                return;
            }
            cache.put(loadPair.itemLocation, resource);
        }
        final Y loaded = resource;
        adapterView.post(new Runnable() {
            @Override
            public void run() {
                boolean current;
                synchronized (pending) {
                    current = pending.get(loadPair.callback) == loadPair.itemLocation;
                    if (current) {
                        pending.remove(loadPair.callback);
                    }
                }
                if (current && !released) {
                    setResource(loadPair.itemLocation, loaded, loadPair.callback);
                }
            }
        });
    }

    /**
     * Stops loading and empties the cache. Nothing is queued after this.
     */
    public void release() {
        released = true;
        executor.shutdownNow();
        cache.evictAll();
    }

    /**
     * Views to fill, each with the item it shows.
     */
    protected static class LoadEntry<T, W extends View> {
        public final List<LoadPair<T, W>> list = new ArrayList<LoadPair<T, W>>();
    }

    protected static class LoadPair<T, W extends View> {
        public final T itemLocation;
        public final W callback;

        public LoadPair(T itemLocation, W callback) {
            this.itemLocation = itemLocation;
            this.callback = callback;
        }
    }
}
