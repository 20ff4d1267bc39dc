package app.scroll;

import android.content.Context;
import android.view.animation.Interpolator;

/**
 * Each method accepts only the object this delegate's createScroller returned; any other object
 * fails its cast.
 */
abstract interface ScrollerDelegate {

  public abstract Object createScroller(Context context, Interpolator interpolator);

  public abstract boolean computeScrollOffset(Object scroller);

  public abstract int getCurrX(Object scroller);

  public abstract void startScroll(Object scroller, int startX, int dx);

  public abstract void abortAnimation(Object scroller);
}
