/*
 * A ring-style progress control that extends ProgressCircleIndicator, adds ringprogress.css and
 * the ringindicator style class, and draws through ProgressIndicatorSkin. It adds a ringWidth
 * double that can be set in code or from CSS as -fx-ring-width. The CSS metadata list joins
 * Control's list, the parent's list and RING_WIDTH, so the styling engine sees every one of them.
 * progressStatus only holds a Label that callers set and read.
 */
package pridaNia.utill.progress;

import javafx.css.converter.SizeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.css.CssMetaData;
import javafx.css.Styleable;
import javafx.css.StyleableDoubleProperty;
import javafx.css.StyleableProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Skin;

public class ProgressIndicator extends ProgressCircleIndicator {

    Label progressStatus;

    public ProgressIndicator() {
        // getResource looks up ringprogress.css beside this class; if the resource is missing,
        // toExternalForm is called on null and throws NullPointerException.
        getStylesheets().add(ProgressIndicator.class.getResource("ringprogress.css").toExternalForm());
        getStyleClass().add("ringindicator");
    }

    protected Skin<?> createDefaultSkin() {
        ProgressIndicatorSkin ringProgressIndicatorSkin = new ProgressIndicatorSkin(this);
        return ringProgressIndicatorSkin;
    }

    public final void setRingWidth(int value) {
        ringWidthProperty().set(value);
    }

    public final DoubleProperty ringWidthProperty() {
        return ringWidth;
    }

    public Label getProgressStatus() {
        return progressStatus;
    }

    public void setProgressStatus(Label progressStatus) {
        this.progressStatus = progressStatus;
    }

    public final double getRingWidth() {
        return ringWidthProperty().get();
    }
    /**
     * Starts at 22.0 and can be overridden by CSS through RING_WIDTH while it is not bound.
     */
    private DoubleProperty ringWidth = new StyleableDoubleProperty(22.0) {

        @Override
        public Object getBean() {
            return ProgressIndicator.this;
        }

        @Override
        public String getName() {
            return "ringWidth";
        }

        @Override
        public CssMetaData<ProgressIndicator, Number> getCssMetaData() {
            return StyleableProperties.RING_WIDTH;
        }
    };

    private static class StyleableProperties {

        private static final CssMetaData<ProgressIndicator, Number> RING_WIDTH
                = new CssMetaData<ProgressIndicator, Number>("-fx-ring-width",
                        SizeConverter.getInstance(), 10) {
            @Override
            public boolean isSettable(ProgressIndicator n) {
                // CSS may set the width only while it is unbound, because setting a bound property
                // would fail.
                return n.ringWidth == null || !n.ringWidth.isBound();
            }

            @Override
            public StyleableProperty<Number> getStyleableProperty(ProgressIndicator n) {
                // The cast holds because ringWidth is created as a StyleableDoubleProperty.
                return (StyleableProperty<Number>) n.ringWidth;
            }
        };
        public static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;

        static {
            // Built once when the class loads, in this order: Control's list, then the parent's
            // list, then RING_WIDTH. The result is then wrapped read-only.
            List<CssMetaData<? extends Styleable, ?>> styleables
                    = new ArrayList<>(Control.getClassCssMetaData());
            styleables.addAll(ProgressCircleIndicator.getClassCssMetaData());
            styleables.add(RING_WIDTH);
            STYLEABLES = Collections.unmodifiableList(styleables);
        }
    }

    @Override
    public List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData() {
        // Returning the shared static list makes -fx-ring-width styleable on every instance.
        return StyleableProperties.STYLEABLES;
    }
}
