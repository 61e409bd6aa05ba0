/*
 * Abstract base for circular progress controls. It owns a plain progress property, clamped to
 * 0..100 by setProgress, and a CSS-styleable inner radius that defaults to 16. The
 * innerCircleRadius property and the INNER_CIRCLE_RADIUS metadata refer to each other, so a
 * stylesheet value for -fx-inner-circle-radius reaches the property. A skin such as
 * ProgressIndicatorSkin listens to these properties to redraw.
 */
package pridaNia.utill.progress;

import java.util.Collections;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.css.CssMetaData;
import javafx.css.Styleable;
import javafx.css.StyleableDoubleProperty;
import javafx.css.StyleableProperty;
import javafx.css.converter.SizeConverter;
import javafx.scene.control.Control;

/**
 * A round progress control: progress runs from 0 to 100 percent, and -fx-inner-circle-radius sets
 * the size of the circle inside the ring.
 */
public abstract class ProgressCircleIndicator extends Control {

    /**
     * Only setProgress clamps; a value written or bound through progressProperty() is stored as
     * given.
     */
    private final DoubleProperty progress = new SimpleDoubleProperty(this, "progress", 0);

    /**
     * The 16.0 here matches the metadata's default, so the radius is the same before and after CSS
     * is applied without a stylesheet value.
     */
    private final DoubleProperty innerCircleRadius = new StyleableDoubleProperty(16.0) {

        @Override
        public Object getBean() {
            return ProgressCircleIndicator.this;
        }

        @Override
        public String getName() {
            return "innerCircleRadius";
        }

        @Override
        public CssMetaData<ProgressCircleIndicator, Number> getCssMetaData() {
            return INNER_CIRCLE_RADIUS;
        }
    };

    /**
     * JavaFX's CSS engine reads this object; SizeConverter turns a value such as 20px into a
     * number of pixels.
     */
    private static final CssMetaData<ProgressCircleIndicator, Number> INNER_CIRCLE_RADIUS
            = new CssMetaData<ProgressCircleIndicator, Number>("-fx-inner-circle-radius", SizeConverter.getInstance(), 16.0) {
        @Override
        public boolean isSettable(ProgressCircleIndicator n) {
            // CSS may not overwrite a bound radius. The null check covers a call made before the
            // instance field is initialized.
            return n.innerCircleRadius == null || !n.innerCircleRadius.isBound();
        }

        @Override
        public StyleableProperty<Number> getStyleableProperty(ProgressCircleIndicator n) {
            return (StyleableProperty<Number>) n.innerCircleRadius;
        }
    };

    /**
     * Values outside 0 to 100 are held at the nearest end.
     */
    public final void setProgress(double value) {
        // Math.min caps the value and Math.max floors it: 140 gives 100, -5 gives 0, and 37.5
        // stays 37.5.
        progress.set(Math.max(0, Math.min(100, value)));
    }

    public final double getProgress() {
        return progress.get();
    }

    public final DoubleProperty progressProperty() {
        return progress;
    }

    public final DoubleProperty innerCircleRadiusProperty() {
        return innerCircleRadius;
    }

    /**
     * Only this class's own property; subclasses add the Control's metadata themselves.
     */
    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        // Collections.singletonList is immutable, so a subclass must copy it into its own list
        // before adding entries.
        return Collections.singletonList(INNER_CIRCLE_RADIUS);
    }
}
