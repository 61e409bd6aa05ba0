/*
 * Skin for ProgressIndicator that builds a stack of three nodes once. update recomputes their
 * geometry whenever the progress, the ring width or the inner radius changes. The shapes draw as
 * strokes only. Their look beyond size comes from the style classes ring-track, ring-fill and
 * ring-text.
 */
package pridaNia.utill.progress;

import javafx.beans.InvalidationListener;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;

/**
 * Draws a ProgressIndicator as a track circle with an arc over it that grows clockwise from the
 * top, and the percentage in the middle.
 */
public class ProgressIndicatorSkin extends SkinBase<ProgressIndicator> {

    private final Circle track = new Circle();
    private final Arc arc = new Arc();
    private final Text percentage = new Text();

    public ProgressIndicatorSkin(ProgressIndicator indicator) {
        super(indicator);
        track.getStyleClass().add("ring-track");
        arc.getStyleClass().add("ring-fill");
        percentage.getStyleClass().add("ring-text");
        // With the fills cleared, each shape shows only its stroke, which forms the ring.
        track.setFill(null);
        arc.setFill(null);
        arc.setType(ArcType.OPEN);
        // In JavaFX angles, which grow counter-clockwise from the right, 90 degrees is the top of
        // the circle.
        arc.setStartAngle(90);
        getChildren().add(new StackPane(track, arc, percentage));
        InvalidationListener update = observable -> update();
        indicator.progressProperty().addListener(update);
        indicator.ringWidthProperty().addListener(update);
        indicator.innerCircleRadiusProperty().addListener(update);
        // Called once here so the nodes are sized before any property changes.
        update();
    }

    private void update() {
        ProgressIndicator indicator = getSkinnable();
        double ringWidth = indicator.getRingWidth();
        // A stroke is centred on its radius, so adding half the ring width puts its inner edge at
        // the inner radius. Inner radius 16 and width 8 give radius 20, drawn from 16 to 24.
        double radius = indicator.innerCircleRadiusProperty().get() + ringWidth / 2;
        track.setRadius(radius);
        track.setStrokeWidth(ringWidth);
        arc.setRadiusX(radius);
        arc.setRadiusY(radius);
        arc.setStrokeWidth(ringWidth);
        // A negative length runs clockwise: progress 25 gives -90 degrees, a quarter turn from the
        // top to the right.
        arc.setLength(-360 * indicator.getProgress() / 100);
        // The cast drops the fraction, so 99.9 shows as 99%.
        percentage.setText((int) indicator.getProgress() + "%");
    }
}
