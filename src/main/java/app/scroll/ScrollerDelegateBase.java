/*
 * Drives an android.widget.Scroller that callers pass around as a plain Object.
 */
package app.scroll;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

final class ScrollerDelegateBase implements ScrollerDelegate {

  @Override
  public final int getCurrX(Object scroller) {
    return ((Scroller) scroller).getCurrX();
  }

  @Override
  public final Object createScroller(Context context, Interpolator interpolator) {
    // A null interpolator falls back to the constructor without one, which uses the platform
    // default.
    return interpolator != null ? new Scroller(context, interpolator) : new Scroller(context);
  }

  /**
   * Starts a 350 ms scroll from startX by dx, with the y start and distance fixed at 0.
   */
  @Override
  public final void startScroll(Object scroller, int startX, int dx) {
    ((Scroller) scroller).startScroll(startX, 0, dx, 0, 350);
  }

  @Override
  public final boolean computeScrollOffset(Object scroller) {
    return ((Scroller) scroller).computeScrollOffset();
  }

  @Override
  public final void abortAnimation(Object scroller) {
    ((Scroller) scroller).abortAnimation();
  }
}
