/*
 * Animation handler for a shape view's fill colour (id 1), stroke colour (id 2) and stroke width
 * (id 3). createEvaluator builds the evaluator for the id, captureValue loads the model's current
 * value as its start value, and updateValue writes the interpolated value back into the model.
 * createEvaluator must run before the other two, since they use the field it sets.
 */
package com.welnetra.ui.view.shape;

import com.welnetra.ui.flux.animation.evaluator.FloatEvaluator;
import com.welnetra.ui.flux.animation.evaluator.IntEvaluator;
import com.welnetra.ui.flux.animation.evaluator.ValueEvaluator;
import com.welnetra.ui.flux.evaluator.ArgbEvaluator;
import com.welnetra.ui.flux.property.PropertyHandler;
import com.welnetra.ui.flux.property.PropertyHandlerFactory;

public class RectPresenter extends PropertyHandler {

    /**
     * Lets the property framework build one handler for each target and property id.
     */
    public static final PropertyHandlerFactory FACTORY = new PropertyHandlerFactory() {
        @Override
        public PropertyHandler create(Object target, int propertyId) {
            return new RectPresenter(target, propertyId);
        }
    };

    /**
     * Only the evaluator that matches the id is set; the other stays null.
     */
    private FloatEvaluator fe;
    private IntEvaluator ie;

    public RectPresenter(Object target, int propertyId) {
        super(target, propertyId);
    }

    @Override
    protected ValueEvaluator createEvaluator() {
        // 1: fill color, 2: stroke color, 3: stroke width
        switch (this.propertyId) {
            case 1:
            case 2:
                // Both color ids share an int evaluator with ArgbEvaluator.INSTANCE, since a packed
                // color is not blended as a plain int.
                return ie = new IntEvaluator().withInterpolator(ArgbEvaluator.INSTANCE);
            case 3:
                return fe = new FloatEvaluator();
            default:
                // Unknown ids get no evaluator; updateValue and captureValue reject them through
                // throwUnsupportedProperty.
                return null;
        }
    }

    @Override
    public void updateValue(float t, boolean finish) {
        // The cast is to ShapeViewBase of any shape, so this handler serves any shape view whose
        // model has fill and stroke.
        final ShapeViewBase view = (ShapeViewBase) this.target.get();

        switch (this.propertyId) {
            case 1:
                view.model.setFillColor(ie.evaluateInt(t));
                break;
            case 2:
                view.model.setStrokeColor(ie.evaluateInt(t));
                break;
            case 3:
                view.model.setStrokeWidth(fe.evaluateFloat(t));
                break;
            default:
                throwUnsupportedProperty();
        }
    }

    @Override
    public void captureValue() {
        final ShapeViewBase view = (ShapeViewBase) this.target.get();

        switch (this.propertyId) {
            case 1:
                // The start comes from the current model, so the animation begins from what is
                // drawn now.
                ie.startValue = view.model.getFillColor();
                break;
            case 2:
                ie.startValue = view.model.getStrokeColor();
                break;
            case 3:
                fe.startValue = view.model.getStrokeWidth();
                break;
            default:
                throwUnsupportedProperty();
        }
    }

    @Override
    public void setAnimating(boolean animating) {
    }
}
