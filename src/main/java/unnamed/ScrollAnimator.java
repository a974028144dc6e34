/*
 * Runs a frame-by-frame scroll. start sets a signed step from the start and target positions,
 * calls onAnimateStart and runs the first frame at once. Each frame passes the step to onAnimate,
 * then asks shouldContinue and either reposts itself through a Handler after 16 ms or stops and
 * calls onAnimateEnd. A listener must be set before start.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

public class ScrollAnimator {

  private static int MSG_ANIMATE = 0x100;

  private static int DEFAULT_SPEED = 7;

  private static int DELAY_MS = 16;

  private boolean running = false;

  private int speed;

  private int start;

  private int target;

  private int defaultSpeed = DEFAULT_SPEED;

  private OnAnimateListener listener;

  /**
   * The no-argument Handler binds to the Looper of the thread constructing the animator.
   */
  private AnimationHandler handler = new AnimationHandler();

  private ScrollAnimator(){

  }

  public static ScrollAnimator create(){
    return new ScrollAnimator();
  }

  public ScrollAnimator setOnAnimateListener(OnAnimateListener listener){
    if(listener == null) {
      throw new IllegalArgumentException("onAnimateListener can not be null");
    }
    this.listener = listener;
    return this;
  }

  public void start(int target, int start){
    // A frame still queued from an earlier run would start a second frame loop.
    handler.removeMessages(MSG_ANIMATE);
    this.running = true;
    this.target = target;
    this.start = start;
    this.speed = defaultSpeed;
    // Start above target gives a positive step, e.g. start 100 and target 0 with speed 7 passes +7
    // each frame. Equal positions end at once without onAnimateStart.
    if(this.start > this.target) {
      speed = Math.abs(defaultSpeed);
    }else if(this.start < this.target) {
      speed = -Math.abs(defaultSpeed);
    }else {
      running = false;
      listener.onAnimateEnd();
      return;
    }
    listener.onAnimateStart();
    new AnimationTask().run();
  }

  void stop(){
    // A frame still queued then does nothing and onAnimateEnd is not called.
    this.running = false;
  }

  public void setSpeed(int customSpeed) {
    // Zero or negative falls back to the default of 7.
    defaultSpeed = customSpeed <= 0 ? DEFAULT_SPEED : customSpeed;
  }

  class AnimationTask implements Runnable {

    @Override
    public void run() {
      if(running){
        ScrollAnimator.this.listener.onAnimate(speed);
        if(ScrollAnimator.this.listener.shouldContinue()){
          scheduleNext();
        }else{
          stop();
          ScrollAnimator.this.listener.onAnimateEnd();
        }
      }
    }

    private void scheduleNext() {
      Message msg = handler.obtainMessage();
      msg.what = ScrollAnimator.MSG_ANIMATE;
      msg.obj = this;
      handler.sendMessageDelayed(msg, DELAY_MS);
    }
  }

  public interface OnAnimateListener {

    void onAnimateStart();

    void onAnimate(int speed);

    boolean shouldContinue();

    void onAnimateEnd();
  }

  static class AnimationHandler extends Handler {

    private AnimationHandler() {

    }

    @Override
    public void handleMessage(Message msg) {
      // Only frame messages that carry a Runnable are run.
      if(msg.what == MSG_ANIMATE && msg.obj != null) {
        ((Runnable)msg.obj).run();
      }
    }
  }
}
