/*
 * Applies alpha, translation, scale, rotation and pivot to a View through a zero-length,
 * fill-after Animation, so the drawn view keeps the transform. attach keeps one instance per view
 * in a weak map and replaces it when the view's animation has been changed elsewhere. Each
 * geometry setter captures the transformed bounds, updates its field, then invalidates the union
 * of the old and new bounds in the parent, so both areas repaint. applyTransformation rebuilds the
 * matrix from the fields each time it runs.
 */
package com.view.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class TransformAnimation extends Animation
{
  /**
   * True below API 11. Build.VERSION.SDK is the level as a string, so it is parsed here.
   */
  public static final boolean isLegacy = Integer.valueOf(Build.VERSION.SDK).intValue() < 11;
  /**
   * Keys are weak, and each animation refers to its view only through viewRef, so entries do not
   * keep views alive.
   */
  private static final WeakHashMap<View, TransformAnimation> animations = new WeakHashMap<>();
  private final Camera camera = new Camera();
  private float alpha = 1.0F;
  private float rotationX;
  private float rotationY;
  private float rotationZ;
  private float scaleX = 1.0F;
  private float scaleY = 1.0F;
  private float translateX;
  private float translateY;
  private float pivotX;
  private float pivotY;
  private boolean pivotSet;
  private final RectF boundsBefore = new RectF();
  private final RectF boundsAfter = new RectF();
  private final Matrix matrix = new Matrix();
  private final WeakReference<View> viewRef;

  /**
   * Zero duration with fill-after makes the transformation apply at once and persist after the
   * animation ends.
   */
  private TransformAnimation(View view) {
    setDuration(0L);
    setFillAfter(true);
    view.setAnimation(this);
    this.viewRef = new WeakReference<View>(view);
  }

  public final void setAlpha(float alpha) {
    // Alpha does not change the bounds, so only the view itself is invalidated.
    if (this.alpha != alpha) {
      this.alpha = alpha;
      View view = this.viewRef.get();
      if (view != null) {
        view.invalidate();
      }
    }
  }

  public final void setTranslateX(float translateX) {
    if (this.translateX != translateX) {
      // Bounds are captured before the change, so the repaint covers the old position as well as
      // the new one.
      captureBounds();
      this.translateX = translateX;
      invalidateBounds();
    }
  }

  public final void setScaleX(float scaleX) {
    if (this.scaleX != scaleX) {
      captureBounds();
      this.scaleX = scaleX;
      invalidateBounds();
    }
  }

  public final void setScaleY(float scaleY) {
    if (this.scaleY != scaleY) {
      captureBounds();
      this.scaleY = scaleY;
      invalidateBounds();
    }
  }

  public final void resetPivot() {
    // Moves the horizontal pivot to the left edge. Once pivotSet is true, both axes use pivotX and
    // pivotY instead of the view center.
    if ((!this.pivotSet) || (this.pivotX != 0.0F)) {
      captureBounds();
      this.pivotSet = true;
      this.pivotX = 0.0F;
      invalidateBounds();
    }
  }

  @Override
  protected final void applyTransformation(float time, Transformation transformation) {
    View view = this.viewRef.get();
    if (view != null) {
      transformation.setAlpha(this.alpha);
      applyMatrix(transformation.getMatrix(), view);
    }
  }

  private void applyMatrix(Matrix matrix, View view) {
    float width = view.getWidth();
    float height = view.getHeight();
    // Without a set pivot, transforms act about the view's center.
    float centerX = this.pivotSet ? this.pivotX : width / 2.0F;
    float centerY = this.pivotSet ? this.pivotY : height / 2.0F;
    float rotX = this.rotationX;
    float rotY = this.rotationY;
    float rotZ = this.rotationZ;
    // Camera produces the rotation matrix and overwrites the target. Pre- and post-translating by
    // the pivot makes the rotation happen about it, and rotationZ is applied negated.
    if ((rotX != 0.0F) || (rotY != 0.0F) || (rotZ != 0.0F)) {
      Camera camera = this.camera;
      camera.save();
      camera.rotateX(rotX);
      camera.rotateY(rotY);
      camera.rotateZ(-rotZ);
      camera.getMatrix(matrix);
      camera.restore();
      matrix.preTranslate(-centerX, -centerY);
      matrix.postTranslate(centerX, centerY);
    }
    float sx = this.scaleX;
    float sy = this.scaleY;
    if ((sx != 1.0F) || (sy != 1.0F)) {
      matrix.postScale(sx, sy);
      // Scaling happens about the origin and is then shifted so the pivot stays put. With width
      // 100, pivot 50 and sx 2, the shift is -(50/100)*(200-100) = -50, so x 50 maps to 100 and
      // back to 50.
      matrix.postTranslate(-(centerX / width) * (width * sx - width), -(centerY / height) * (height * sy - height));
    }
    // Translation is applied last, so it is in parent pixels and is not affected by scale.
    matrix.postTranslate(this.translateX, this.translateY);
  }

  public static TransformAnimation attach(View view) {
    TransformAnimation transformAnimation = animations.get(view);
    // A new animation is made when none is cached, or when the view's current animation is no
    // longer the cached one.
    if ((transformAnimation == null) || (transformAnimation != view.getAnimation())) {
      transformAnimation = new TransformAnimation(view);
      animations.put(view, transformAnimation);
    }
    return transformAnimation;
  }

  private void captureBounds() {
    View view = this.viewRef.get();
    if (view != null)
      computeBounds(this.boundsBefore, view);
  }

  private void invalidateBounds() {
    View view = this.viewRef.get();
    // Skipped when the view has been collected or has no parent to repaint.
    if ((view != null) && (view.getParent() != null))
    {
      RectF bounds = this.boundsAfter;
      computeBounds(bounds, view);
      bounds.union(this.boundsBefore);
      ((View)view.getParent()).invalidate((int)Math.floor(bounds.left),
    		  (int)Math.floor(bounds.top), 
    		  (int)Math.ceil(bounds.right),
              (int)Math.ceil(bounds.bottom));
    }
  }

  private void computeBounds(RectF rectF, View view)
  {
    // Maps the view's own rect through the current transform, then shifts it into parent
    // coordinates by left and top.
    rectF.set(0.0F, 0.0F, view.getWidth(), view.getHeight());
    // Reuses one matrix field rather than allocating a new one on every call.
    Matrix boundsMatrix = this.matrix;
    boundsMatrix.reset();
    applyMatrix(boundsMatrix, view);
    boundsMatrix.mapRect(rectF);
    rectF.offset(view.getLeft(), view.getTop());
    float temp;
    // Guarantees left ≤ right and top ≤ bottom before the rect is used in the union.
    if (rectF.right < rectF.left) {
      temp = rectF.right;
      rectF.right = rectF.left;
      rectF.left = temp;
    }
    if (rectF.bottom < rectF.top) {
      temp = rectF.top;
      rectF.top = rectF.bottom;
      rectF.bottom = temp;
    }
  }
}
