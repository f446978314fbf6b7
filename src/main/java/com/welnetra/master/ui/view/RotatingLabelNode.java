/*
 * Places and draws one slice's label around a circle given by bounds. A leader line runs from just
 * outside the circle at the slice's centre angle to an elbow, then horizontally to the text. Nodes
 * are chained through prev and next. advance, tryPush and tryPull move a node's elbow up or down,
 * or switch its side, so that neighbours on the same side stay at least limit pixels apart. layout
 * must run first in every pass, because it sets bounds and points and clears processed and moved.
 */
package com.welnetra.master.ui.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.welnetra.ui.units.Dimens;

// think of this class as a moving and aware node in a linked list;
public class RotatingLabelNode {
    private String label;
    static final int DEFAULT_RADIUS = Dimens.dpToPx(12);
    float angle;
    float sweep;
    float centerAngle;
    RectF bounds;
    Matrix rotationMatrix = new Matrix();
    /**
     * Holds [0],[1], the line start just outside the circle, and [2],[3], the elbow; both are
     * rotated around the circle's centre.
     */
    float[] points = new float[4];
    public RotatingLabelNode next;
    public RotatingLabelNode prev;
    public boolean onLeft;
    public boolean processed;
    boolean moved;

    /**
     * Links the new node after its predecessor. advance and tryPush read prev and next without
     * null checks, so both links must be set before they run.
     */
    public RotatingLabelNode(String label, RotatingLabelNode predecessor) {
        this.label = label;
        this.prev = predecessor;
        if (prev != null) {
            predecessor.next = this;
        }
    }

    public void layout(float angle, float sweep, RectF bounds) {
        this.angle = angle;
        this.sweep = sweep;
        this.bounds = bounds;
        // Example: angle 350 with sweep 40 gives 370 % 360 = 10.
        centerAngle = (this.angle + this.sweep / 2f) % 360f;
        updatePoints(centerAngle);
        // onLeft is true exactly when the centre angle lies in [0,90) or (270,360]; in draw this
        // right-aligns the text and extends the line in the positive x direction.
        onLeft = isFacingRight(centerAngle);
        processed = false;
        moved = false;
    }

    /**
     * If prev is on the same side and its elbow is closer than limit, the shortfall is, for
     * example, 30 - 18 = 12. The node first tries to pull prev away. If that fails, it pushes
     * itself. If the pull succeeds and next has already moved close, next is pushed.
     */
    public void advance(float limit) {
        if (isNear(prev, limit)) {
            float distanceDelta = limit - angularDistance(prev);
            if (!prev.tryPull(distanceDelta, limit)) {
                tryPush(distanceDelta, limit);
            } else {
                if (next.moved && isNear(next, limit)) {
                    next.tryPush(limit - angularDistance(next), limit);
                }
            }
        }
        moved = true;
    }

    public boolean tryPush(float distanceDelta, float limit) {
        // Each node is adjusted at most once per layout pass.
        if (processed) {
            return false;
        }
        // While next has not moved, a node within 80–90° (mod 180) flips side once; any other node
        // shifts by the shortfall.
        if (!next.moved) {
            if (isInUpperRange()) {
                if (isFlipped()) {
                    return false;
                }
                onLeft = !onLeft;
            } else {
                moveBy(distanceDelta, true);
            }
            processed = true;
        } else {
            if (onLeft != next.onLeft || next.processed) {
                if (isInUpperRange() && !isFlipped()) {
                    onLeft = !onLeft;
                } else {
                    moveBy(distanceDelta, true);
                }
                processed = true;
            } else {
                // Fails only if next is closer than limit + delta and cannot be pushed itself;
                // otherwise this elbow is set exactly limit away from prev.
                if (!(angularDistance(next) >= limit + distanceDelta) && !next.tryPush(distanceDelta, limit)) {
                    return false;
                }
                moveBy(limit - angularDistance(prev), true);
                processed = true;
            }
        }
        return true;
    }

    public boolean tryPull(float distanceDelta, float limit) {
        // Within 90–100° (mod 180), the node flips side once and passes the pull on to a near
        // prev; elsewhere it shifts with up false.
        if (isInLowerRange()) {
            if (isFlipped()) {
                return false;
            }
            onLeft = !onLeft;
            if (isNear(prev, limit)) {
                prev.tryPull(distanceDelta, limit);
            }
            processed = true;
        } else {
            moveBy(distanceDelta, false);
            processed = true;
        }
        return true;
    }

    public void moveBy(float distance, boolean up) {
        // Example: onLeft, up, distance 12 gives deltaY = -(-12) = +12.
        float deltaY = onLeft ? -distance : distance;
        if (up) {
            deltaY = -deltaY;
        }
        boolean contains = containsPoint(points[2], points[3] + deltaY);
        // If the new elbow would fall inside the circle, the step becomes min(|elbow y - start y|,
        // distance), which is positive.
        if (contains) {
            deltaY = Math.min(Math.abs(points[3] - points[1]), distance);
        }
        points[3] += deltaY;
    }

    public void draw(Canvas canvas, int lineLength, Paint paint, Paint textPaint) {
        // Zero-sweep slices draw nothing.
        if (sweep == 0) {
            return;
        }
        textPaint.setTextAlign(onLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float textWidth = textPaint.measureText(label);
        float x = onLeft ? points[2] + lineLength - textWidth : points[2] - (lineLength - textWidth);
        // The text box is tested one and a quarter text sizes above the elbow. If that point is
        // inside the circle, the elbow x moves to the circle's edge at that height: with radius
        // 100 and a y offset of 60, it moves to 80 from centre.
        float y = points[3] - textPaint.getTextSize() * 5 / 4;
        boolean contains = containsPoint(x, y);
        if (contains) {
            float radius = bounds.width() / 2f;
            float yDelta = y - bounds.centerY();
            float xDelta = (float) Math.sqrt(radius * radius - yDelta * yDelta);
            points[2] = onLeft ? xDelta + bounds.centerX() : bounds.centerX() - xDelta;
        }
        float anchorX = points[2];
        float anchorY = points[3];
        float endX = points[2];
        float endY = points[3];
        float horizontalLineLength = onLeft ? lineLength : -lineLength;
        canvas.drawLine(points[0], points[1], anchorX, anchorY, paint);
        canvas.drawLine(anchorX, anchorY, anchorX + horizontalLineLength, endY, paint);
        // Raises the text baseline by 30% of the text size above the horizontal line.
        float bottomPadding = Dimens.scaleRounded(textPaint.getTextSize(), .3f);
        canvas.drawText(label, endX + horizontalLineLength, endY - bottomPadding, textPaint);
    }

    private boolean containsPoint(float px, float py) {
        // Uses width/2 as the radius and ignores height; points on the circle count as outside.
        float radius = bounds.width() / 2f;
        float dx = bounds.centerX() - px;
        float dy = bounds.centerY() - py;
        return dx * dx + dy * dy < radius * radius;
    }

    /**
     * Despite the name, this is the vertical pixel gap between the two elbows.
     */
    public float angularDistance(RotatingLabelNode obj) {
        return Math.abs(getCenterY() - obj.getCenterY());
    }

    public boolean isNear(RotatingLabelNode obj, float limit) {
        return onLeft == obj.onLeft && angularDistance(obj) < limit;
    }

    /**
     * True when the gap is under limit and the two nodes sit on opposite sides with their start x
     * values crossed relative to those sides.
     */
    public boolean isBlocked(RotatingLabelNode obj, float limit) {
        return (!(angularDistance(obj) >= limit) && (points[0] > obj.points[0] && !onLeft && obj.onLeft || points[0] < obj.points[0]
                && onLeft && !obj.onLeft));
    }

    private void updatePoints(float angle) {
        float centerX = bounds.centerX();
        float centerY = bounds.centerY();
        float radius = bounds.width() / 2f;
        // Before rotation, the start lies DEFAULT_RADIUS/2 (integer division) past the circle's
        // right edge, and the elbow lies 30% of the radius further out; with radius 100 that is 30
        // px.
        points[0] = centerX + radius + DEFAULT_RADIUS / 2;
        points[1] = centerY;
        points[2] = points[0] + Dimens.scaleRounded(radius, .3f);
        points[3] = centerY;
        rotationMatrix.reset();
        rotationMatrix.setRotate(angle, centerX, centerY);
        rotationMatrix.mapPoints(points);
    }

    private boolean isFacingRight(float angle) {
        // 90 and 270 are excluded; 360 is included.
        return (angle < 90 && angle >= 0) || (angle > 270 && angle <= 360);
    }

    private boolean isInLowerRange() {
        // Lower range covers angles such as 95 or 275; the upper range covers angles such as 85 or
        // 265.
        return (centerAngle % 180 >= 90 && centerAngle % 180 < 100);
    }

    private boolean isInUpperRange() {
        return (centerAngle % 180 >= 80 && centerAngle % 180 < 90);
    }

    /**
     * True once the node has switched away from the side that layout gave it.
     */
    public boolean isFlipped() {
        return isFacingRight(centerAngle) != onLeft;
    }

    private float getCenterY() {
        return points[3];
    }
}
