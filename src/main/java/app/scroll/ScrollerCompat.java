/*
 * Wraps a platform scroller behind one static delegate, chosen once per process from the API
 * level: SDK 9 and above get the OverScroller-backed delegate, and older levels get the
 * Scroller-backed one. Each instance holds its scroller as a plain Object that only the delegate
 * casts, so every method just forwards that object and its arguments to the delegate.
 */
package app.scroll;

import android.content.Context;
import android.os.Build;
import android.view.animation.Interpolator;

public final class ScrollerCompat {
  static ScrollerDelegate delegate;
  Object scroller;

  static {
    if (Build.VERSION.SDK_INT >= 14)
      delegate = new ScrollerDelegateHoneycomb();
    else if (Build.VERSION.SDK_INT >= 9)
      delegate = new ScrollerDelegateOver();
    else
      delegate = new ScrollerDelegateBase();
  }

  private ScrollerCompat(Context context, Interpolator interpolator) {
    this.scroller = delegate.createScroller(context, interpolator);
  }

  public static ScrollerCompat create(Context context) {
    return create(context, null);
  }

  public static ScrollerCompat create(Context context, Interpolator interpolator) {
    return new ScrollerCompat(context, interpolator);
  }

  public final int getCurrX() {
    return delegate.getCurrX(this.scroller);
  }

  /**
   * Scrolls only horizontally: both delegates fix the y start and distance at 0 and the duration
   * at 350 ms.
   */
  public final void startScroll(int startX, int dx) {
    delegate.startScroll(this.scroller, startX, dx);
  }

  public final boolean computeScrollOffset() {
    return delegate.computeScrollOffset(this.scroller);
  }

  public final void abortAnimation() {
    delegate.abortAnimation(this.scroller);
  }
}
