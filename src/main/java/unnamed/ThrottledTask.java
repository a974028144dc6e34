/*
 * Runs a callback once on a Handler, optionally after a random delay. While a run is pending,
 * further start calls are ignored. The running flag clears after the callback runs or on cancel.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

public class ThrottledTask{

    private Callback   callback;
    private Handler    handler;
    private AtomicBoolean running;
    private DelayPolicy delayPolicy;

    public interface Callback{

        abstract public void execute();

    };

    public interface DelayPolicy{

        abstract int getDelayMode();

    }

    public ThrottledTask(Callback callback, DelayPolicy delayPolicy){
        this.callback    = callback;
        this.delayPolicy = delayPolicy;
        // The no-argument Handler binds to the looper of the constructing thread, so the callback
        // runs on that thread.
        this.handler     = new Handler();
        this.running     = new AtomicBoolean();
        this.running.set(false);
    }

    public boolean isRunning(){
        return this.running.get();
    }

    /**
     * The delay stays 0 for any mode other than 0.
     */
    public void start() {
        if (!this.running.get()) {
            this.running.set(true);

            int delay = 0;

            // Mode 0: wait a random delay between 1 and 360 seconds
            if ( this.delayPolicy.getDelayMode() == 0 ) {
                delay = Utils.randomInRange(1,360) * 1000;
            }

            this.handler.postDelayed(this.task, delay);
        }
    }

    public void cancel(){
        if ( this.running.get() ) {
            handler.removeCallbacks(this.task);
            this.running.set(false);
        }
    }

    /**
     * Cancelling first lets start schedule again, and a mode 0 policy draws a new random delay.
     */
    public void restart(){
        this.cancel();
        this.start();
    }

    private Runnable task = new Runnable() {
        @Override
        public void run() {
            callback.execute();
            // Cleared after execute returns, which lets a later start schedule the task again.
            running.set(false);
        }
    };

}
