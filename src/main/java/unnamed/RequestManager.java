/*
 * Manages image load requests for one lifecycle scope: a RequestTracker holds the running requests
 * and a TargetTracker holds the targets that show them. Lifecycle callbacks pause requests on
 * stop, resume them on start and tear everything down on destroy, while a connectivity monitor
 * restarts requests when the network returns. Builders made by as and asBitmap call back into
 * trackRequest, and clear and track detach a target's request on the main thread. The main-thread
 * Handler moves work from background threads to the main thread, including registration with the
 * lifecycle.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class RequestManager implements LifecycleListener {
    /**
     * Shared option sets; asBitmap applies BITMAP_OPTIONS to every builder it returns.
     */
    private static final RequestOptions BITMAP_OPTIONS = RequestOptions.decodeTypeOf(Bitmap.class).lock();
    private static final RequestOptions GIF_OPTIONS = RequestOptions.decodeTypeOf(GifDrawable.class).lock();
    private static final RequestOptions DEFAULT_OPTIONS = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA).priority(Priority.LOW).skipMemoryCache(true);
    protected final Glide glide;
    private final ConnectivityMonitor connectivityMonitor;
    final Lifecycle lifecycle;
    private final Handler mainHandler;
    private RequestOptions requestOptions;
    private final TargetTracker targetTracker;
    private final TreeNode treeNode;
    private final Runnable updateRunnable;
    private final RequestTracker tracker;

    /**
     * A target whose onResourceReady does nothing; clear(View) builds one only so that the view's
     * current request can be found and cleared through track.
     */
    static class SimpleViewTarget extends ViewTarget<View, Object> {
        public SimpleViewTarget(View view) {
            super(view);
        }

        @Override
        public void onResourceReady(Object resource, Transition<? super Object> transition) {
        }
    }

    /**
     * Reacts only to connectivity coming back, by restarting the tracker's requests; losing
     * connectivity triggers nothing.
     */
    static class TrackerConnectivityListener implements ConnectivityMonitor.ConnectivityListener {
        private final RequestTracker tracker;

        public TrackerConnectivityListener(RequestTracker tracker) {
            this.tracker = tracker;
        }

        @Override
        public void onConnectivityChanged(boolean isConnected) {
            if (isConnected) {
                this.tracker.restartRequests();
            }
        }
    }

    public RequestManager(Glide glide, Lifecycle lifecycle, TreeNode treeNode) {
        // Uses a fresh RequestTracker and the connectivity monitor factory supplied by glide.
        this(glide, lifecycle, treeNode, new RequestTracker(), glide.getConnectivityMonitorFactory());
    }

    RequestManager(Glide glide, Lifecycle lifecycle, TreeNode treeNode, RequestTracker requestTracker, ConnectivityMonitorFactory factory) {
        this.targetTracker = new TargetTracker();
        // Defers lifecycle registration to the main thread when the manager is built on a
        // background thread; onDestroy removes this runnable so a pending post cannot register a
        // destroyed manager.
        this.updateRunnable = new Runnable() {
            @Override
            public void run() {
                RequestManager.this.lifecycle.addListener(RequestManager.this);
            }
        };
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.glide = glide;
        this.lifecycle = lifecycle;
        this.treeNode = treeNode;
        this.tracker = requestTracker;
        // The listener wraps the same tracker this manager uses, so a restart affects only this
        // manager's requests.
        this.connectivityMonitor = factory.build(glide.getGlideContext().getBaseContext(), new TrackerConnectivityListener(requestTracker));
        if (Util.isOnBackgroundThread()) {
            this.mainHandler.post(this.updateRunnable);
        } else {
            lifecycle.addListener(this);
        }
        // The connectivity monitor is registered on the lifecycle directly, even when the
        // manager's own registration is deferred.
        lifecycle.addListener(this.connectivityMonitor);
        setRequestOptions(glide.getGlideContext().getDefaultRequestOptions());
        glide.register(this);
    }

    protected void setRequestOptions(RequestOptions toSet) {
        // Stores toSet.clone().autoClone() rather than toSet itself; getRequestOptions returns
        // this stored value.
        this.requestOptions = toSet.clone().autoClone();
    }

    public void pauseRequests() {
        // Util.assertMainThread checks the calling thread before the tracker is touched.
        Util.assertMainThread();
        this.tracker.pauseRequests();
    }

    public void resumeRequests() {
        Util.assertMainThread();
        this.tracker.resumeRequests();
    }

    @Override
    public void onStart() {
        resumeRequests();
        this.targetTracker.onStart();
    }

    @Override
    public void onStop() {
        pauseRequests();
        this.targetTracker.onStop();
    }

    @Override
    public void onDestroy() {
        // Order matters: targets are notified first, then each one's request is detached through
        // track, and only then are the target set and remaining requests cleared and the
        // listeners, pending runnable and glide registration removed.
        this.targetTracker.onDestroy();
        for (Target<?> target : this.targetTracker.getAll()) {
            track(target);
        }
        this.targetTracker.clear();
        this.tracker.clearRequests();
        this.lifecycle.removeListener(this);
        this.lifecycle.removeListener(this.connectivityMonitor);
        this.mainHandler.removeCallbacks(this.updateRunnable);
        this.glide.unregister(this);
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return as(Bitmap.class).apply(BITMAP_OPTIONS);
    }

    public <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new RequestBuilder<>(this.glide, this, resourceClass);
    }

    public void clear(View view) {
        track(new SimpleViewTarget(view));
    }

    public void track(final Target<?> target) {
        // A null target is ignored; calls from other threads re-post themselves to the main
        // handler, so submitRequest always runs on the main thread.
        if (target != null) {
            if (Util.isOnMainThread()) {
                submitRequest(target);
            } else {
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RequestManager.this.track(target);
                    }
                });
            }
        }
    }

    private void submitRequest(Target<?> target) {
        // If this manager's tracker did not own the request, glide.removeFromManagers is asked to
        // clear it.
        if (!untrackRequest(target)) {
            this.glide.removeFromManagers(target);
        }
    }

    boolean untrackRequest(Target<?> target) {
        // Returns true when the target has no request or its request was cleared here; only then
        // is the target untracked and its request set to null.
        Request existing = target.getRequest();
        if (existing == null) {
            return true;
        }
        if (!this.tracker.clearRemoveAndRecycle(existing)) {
            return false;
        }
        this.targetTracker.untrack(target);
        target.setRequest(null);
        return true;
    }

    void trackRequest(Target<?> target, Request request) {
        // The target is registered before its request runs, so lifecycle callbacks reach it from
        // the start.
        this.targetTracker.track(target);
        this.tracker.runRequest(request);
    }

    RequestOptions getRequestOptions() {
        return this.requestOptions;
    }

    <T> TransitionOptions<?, T> getTransitionOptions(Class<T> transcodeClass) {
        return this.glide.getGlideContext().getDefaultTransitionOptions(transcodeClass);
    }

    @Override
    public String toString() {
        return super.toString() + "{tracker=" + this.tracker + ", treeNode=" + this.treeNode + "}";
    }
}
