/*
 * Drives an untyped scroller object through creation, a horizontal scroll start, per-frame offset
 * updates, position reads and abort.
 */
package app.scroll;

import android.content.Context;
import android.view.animation.Interpolator;

interface ScrollerDelegate {

  Object createScroller(Context context, Interpolator interpolator);

  boolean computeScrollOffset(Object scroller);

  int getCurrX(Object scroller);

  void startScroll(Object scroller, int startX, int dx);

  void abortAnimation(Object scroller);
}
