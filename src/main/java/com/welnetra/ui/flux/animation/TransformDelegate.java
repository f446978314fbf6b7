/*
 * Defines the transform properties a view animation backend exposes; ViewTransformHelper uses
 * either ViewTransformAnimation or NativeTransformDelegate, chosen by API level and a layer flag,
 * and forwards calls here only while the host view is reachable.
 */
package com.welnetra.ui.flux.animation;

import android.graphics.Matrix;

public interface TransformDelegate {

    void setAlpha(float alpha);
    void setVisibility(int visibility);
    /**
     * ViewTransformHelper passes false before changing width, height, margins or padding.
     */
    void setHardwareLayer(boolean enabled);
    /**
     * getBoundingRect maps the view's bounds through this unless it is the identity.
     */
    Matrix getMatrix();
    void setRotation(float rotation);
    Matrix getInverseMatrix();

    void setRotationX(float rotationX);
    float getAlpha();
    void setPivotY(float pivotY);
    float getRotation();
    void setPivotFraction(float pivotFraction);
    float getRotationX();
    void setRotationY(float rotationY);
    float getPivotY();
    void setScaleX(float scaleX);
    float getPivotFraction();
    void setScaleY(float scaleY);
    float getRotationY();
    void setTranslationX(float translationX);
    float getScaleX();
    void setTranslationY(float translationY);
    float getScaleY();
    void setTranslationZ(float translationZ);
    float getTranslationX();
    void setPivotX(float pivotX);
    float getTranslationY();
    void setZOffset(float z);
    float getTranslationZ();
    float getPivotX();
    float getZOffset();

    void buildLayer();
}
