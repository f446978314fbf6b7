/*
 * Animation handler for a SectorView's start angle (id 1) and sweep angle (id 2). A single float
 * evaluator serves both ids: captureValue loads the current angle as its start value, and
 * updateValue writes the interpolated value back to the arc model. createEvaluator must run first,
 * since both methods use the field it sets.
 */
package com.welnetra.ui.view.shape;

import com.welnetra.ui.flux.animation.evaluator.FloatEvaluator;
import com.welnetra.ui.flux.animation.evaluator.ValueEvaluator;
import com.welnetra.ui.flux.property.PropertyHandler;
import com.welnetra.ui.flux.property.PropertyHandlerFactory;

public class SectorPresenter extends PropertyHandler {

    public static final PropertyHandlerFactory FACTORY = new PropertyHandlerFactory() {
        @Override
        public PropertyHandler create(Object target, int propertyId) {
            return new SectorPresenter(target, propertyId);
        }
    };

    private FloatEvaluator evaluator;

    public SectorPresenter(Object target, int propertyId) {
        super(target, propertyId);
    }

    @Override
    protected ValueEvaluator createEvaluator() {
        // Unlike RectPresenter, every id gets an evaluator, so an unknown id fails only later in
        // updateValue or captureValue.
        evaluator = new FloatEvaluator();
        return evaluator;
    }

    @Override
    public void updateValue(float t, boolean finish) {
        // The target must be a SectorView; a view with another shape fails this cast.
        final SectorView view = (SectorView) this.target.get();

        // Evaluated before the id is checked, so an unsupported id still computes a value before
        // the throw.
        final float value = evaluator.evaluateFloat(t);

        // 1: start angle, 2: sweep angle
        switch (this.propertyId) {
            case 1:
                view.model.setStartAngle(value);
                break;
            case 2:
                view.model.setSweepAngle(value);
                break;
            default:
                throwUnsupportedProperty();
        }
    }

    @Override
    public void captureValue() {
        final SectorView view = (SectorView) this.target.get();

        float value = 0.0f;

        switch (this.propertyId) {
            case 1:
                value = view.model.getStartAngle();
                break;
            case 2:
                value = view.model.getSweepAngle();
                break;
            default:
                throwUnsupportedProperty();
        }

        evaluator.startValue = value;
    }

    @Override
    public void setAnimating(boolean animating) {
    }
}
