/*
 * Animation that turns a view about its vertical axis with a Camera, moving from fromDegrees to
 * toDegrees and pivoting on the given centre point.
 */
package cn.evranex.adsdk;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class Rotate3dAnimation extends Animation {
  private final float fromDegrees;
  private final float toDegrees;
  private final float centerX;
  private final float centerY;
  private final Camera camera = new Camera();

  Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX,
      float centerY) {
    this.fromDegrees = fromDegrees;
    this.toDegrees = toDegrees;
    this.centerX = centerX;
    this.centerY = centerY;
  }

  @Override
  protected void applyTransformation(float t, Transformation tf) {
    Matrix matrix = tf.getMatrix();
    // save and restore keep one frame's rotation from adding to the next on the shared Camera.
    camera.save();
    // The angle is interpolated linearly: from 0 to 90 degrees at t = 0.5, the camera turns 45
    // degrees.
    camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * t);
    camera.getMatrix(matrix);
    camera.restore();
    // Moving the centre to the origin before the rotation and back after makes the turn pivot on
    // (centerX, centerY) instead of the view's top-left corner.
    matrix.preTranslate(-centerX, -centerY);
    matrix.postTranslate(centerX, centerY);
  }
}
