/*
 * Replacement for the FancyCoverFlow view (package com.example.fancycoverflow; no build of it is
 * served): a Gallery whose children away from the centre are drawn smaller, faded, less saturated
 * and turned, each by how far the child is from the centre within the action distance.
 */
package com.example.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class FancyCoverFlow extends Gallery {
    private float unselectedAlpha = 0.3f;
    private float unselectedSaturation = 0f;
    private float unselectedScale = 0.75f;
    private int maxRotation = 75;
    private float scaleDownGravity = 0.5f;
    private int actionDistance = Integer.MAX_VALUE;
    private final Camera camera = new Camera();

    public FancyCoverFlow(Context context) {
        this(context, null);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    public void setUnselectedAlpha(float unselectedAlpha) {
        super.setUnselectedAlpha(unselectedAlpha);
        this.unselectedAlpha = unselectedAlpha;
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    /** Where a shrunk child sits vertically: 0 top, 0.5 centre, 1 bottom (beyond them is allowed). */
    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    /** The distance from the centre (px) at which a child is fully "unselected". */
    public void setActionDistance(int actionDistance) {
        this.actionDistance = actionDistance;
    }

    /** How far the child is from the centre: 0 at the centre, 1 at the action distance or beyond. */
    private float effect(View child) {
        float distance = Math.abs(getWidth() / 2f - (child.getLeft() + child.getWidth() / 2f));
        float reach = actionDistance == Integer.MAX_VALUE ? Math.max(1, getWidth() / 2f + child.getWidth() / 2f) : actionDistance;
        return Math.min(1f, distance / reach);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float effect = effect(child);
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - (1f - unselectedAlpha) * effect);

        Matrix matrix = t.getMatrix();
        int width = child.getWidth();
        int height = child.getHeight();
        float side = child.getLeft() + width / 2f < getWidth() / 2f ? 1f : -1f;
        camera.save();
        camera.rotateY(side * maxRotation * effect);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-width / 2f, -height / 2f);
        matrix.postTranslate(width / 2f, height / 2f);

        float scale = 1f - (1f - unselectedScale) * effect;
        matrix.postScale(scale, scale, width / 2f, height * scaleDownGravity);
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        float saturation = 1f - (1f - unselectedSaturation) * effect(child);
        if (saturation >= 1f) return super.drawChild(canvas, child, drawingTime);
        ColorMatrix colors = new ColorMatrix();
        colors.setSaturation(saturation);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colors));
        int layer = canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), paint);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(layer);
        return more;
    }

    /** The selected child is drawn last, over its neighbours. */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int selected = getSelectedItemPosition() - getFirstVisiblePosition();
        if (selected < 0 || selected >= childCount) return i;
        if (i == childCount - 1) return selected;
        return i >= selected ? i + 1 : i;
    }
}
