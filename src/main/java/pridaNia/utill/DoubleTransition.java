package pridaNia.utill;

import java.util.Map;
import java.util.WeakHashMap;

import javafx.animation.Transition;
import javafx.beans.property.DoubleProperty;
import javafx.util.Duration;

/**
 * Animates a DoubleProperty, such as a split pane divider, between two values. An unset from value
 * is the property's value when play starts; an unset to value is the value the property had
 * before any DoubleTransition first moved it, so a property moved away can be brought back.
 */
public class DoubleTransition extends Transition {

    /**
     * Weak keys, so a remembered home value does not keep its property alive.
     */
    private static final Map<DoubleProperty, Double> HOME_VALUES = new WeakHashMap<>();
    private final DoubleProperty property;
    private Double fromValue;
    private Double toValue;
    private double start;
    private double end;

    public DoubleTransition(Duration duration, DoubleProperty property) {
        this.property = property;
        // Only the first transition on a property records its value. Later ones keep that value
        // even after the property has moved.
        HOME_VALUES.putIfAbsent(property, property.get());
        setCycleDuration(duration);
    }

    public void setFromValue(double fromValue) {
        this.fromValue = fromValue;
    }

    public void setToValue(double toValue) {
        this.toValue = toValue;
    }

    @Override
    public void play() {
        // Both ends are fixed when play is called, so changes made to the property before then are
        // picked up.
        start = fromValue != null ? fromValue : property.get();
        end = toValue != null ? toValue : HOME_VALUES.get(property);
        super.play();
    }

    @Override
    protected void interpolate(double frac) {
        // Moves in proportion to frac: from 200 to 0, a frac of 0.25 sets 150.
        property.set(start + (end - start) * frac);
    }
}
