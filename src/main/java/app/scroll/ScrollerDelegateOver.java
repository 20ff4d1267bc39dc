/*
 * Drives an android.widget.OverScroller passed around as Object. The class is not final so the SDK
 * 14 delegate can extend it, though each method here is final.
 */
package app.scroll;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

class ScrollerDelegateOver implements ScrollerDelegate {

  @Override
  public final int getCurrX(Object scroller) {
    return ((OverScroller) scroller).getCurrX();
  }

  @Override
  public final Object createScroller(Context context, Interpolator interpolator) {
    // A null interpolator selects the constructor without one.
    return interpolator != null ? new OverScroller(context, interpolator) : new OverScroller(context);
  }

  /**
   * The same 350 ms horizontal-only scroll as the Scroller delegate, so both API paths animate
   * alike.
   */
  @Override
  public final void startScroll(Object scroller, int startX, int dx) {
    ((OverScroller) scroller).startScroll(startX, 0, dx, 0, 350);
  }

  @Override
  public final boolean computeScrollOffset(Object scroller) {
    return ((OverScroller) scroller).computeScrollOffset();
  }

  @Override
  public final void abortAnimation(Object scroller) {
    ((OverScroller) scroller).abortAnimation();
  }
}
