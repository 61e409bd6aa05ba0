/*
 * Builds a borderless, always-on-top window holding a coloured bar beside a bold title and a
 * wrapping message, and places it in the lower right of the primary screen's visible area.
 * showAndDismiss fades the window in, starts a pause of the given length, and calls dismiss when
 * the pause ends; dismiss fades the window out and closes it. The chosen Animations value sets how
 * long each fade lasts. The setters change the bar, the texts or the animation on the one stage
 * that the instance owns.
 */
package pridaNia.notification;

import pridaNia.notification.animation.Animations;

import javafx.animation.FadeTransition;
import javafx.animation.PauseTransition;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

/**
 * A desktop popup in the lower right corner of the screen: a coloured bar, a title and a message.
 * Must be used on the JavaFX thread.
 */
public class TrayNotification {

    /**
     * One stage per instance, so showing it again moves and reuses the same window rather than
     * opening a second one.
     */
    private final Stage stage = new Stage(StageStyle.UNDECORATED);
    /**
     * 8 px wide and 70 px high, the same height as the preferred height of rootNode.
     */
    private final Rectangle rectangle = new Rectangle(8, 70);
    private final Label labelTitle = new Label();
    private final Label labelMessage = new Label();
    private final HBox rootNode;
    /**
     * fade reads this each time it builds a transition, so a call to setAnimation after
     * showAndDismiss still changes the fade-out.
     */
    private Animations animation = Animations.POPUP;

    public TrayNotification() {
        labelTitle.setStyle("-fx-font-size: 16px; -fx-font-weight: bold; -fx-text-fill: #111111;");
        labelMessage.setStyle("-fx-font-size: 13px; -fx-text-fill: #484848;");
        labelMessage.setWrapText(true);
        VBox texts = new VBox(4, labelTitle, labelMessage);
        texts.setPadding(new Insets(8));
        rootNode = new HBox(rectangle, texts);
        rootNode.setStyle("-fx-background-color: white; -fx-border-color: #d0d0d0;");
        rootNode.setPrefSize(320, 70);
        stage.setScene(new Scene(rootNode));
        stage.setAlwaysOnTop(true);
        // Sets the default bar colour; a later setRectangleFill or setNotification call replaces
        // it.
        setNotification(Notifications.INFORMATION);
    }

    public void setTitle(String title) {
        labelTitle.setText(title);
    }

    public void setMessage(String message) {
        labelMessage.setText(message);
    }

    public void setRectangleFill(Paint paint) {
        rectangle.setFill(paint);
    }

    public void setNotification(Notifications notification) {
        rectangle.setFill(Paint.valueOf(notification.getColor()));
    }

    public void setAnimation(Animations animation) {
        this.animation = animation;
    }

    public Node getRootNode() {
        return rootNode;
    }

    /**
     * Shows the popup and closes it once the duration has passed.
     */
    public void showAndDismiss(Duration duration) {
        Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
        // Placed by preferred size with a 10 px margin: with visible bounds ending at 1920 by
        // 1040, x = 1920 - 320 - 10 = 1590 and y = 1040 - 70 - 10 = 960.
        stage.setX(bounds.getMaxX() - rootNode.getPrefWidth() - 10);
        stage.setY(bounds.getMaxY() - rootNode.getPrefHeight() - 10);
        // Starts transparent so the window is not drawn at full opacity before the fade-in begins.
        rootNode.setOpacity(0);
        stage.show();
        fade(0, 1).play();
        // The pause starts together with the fade-in, so the duration counts from the moment the
        // window appears, fade time included.
        PauseTransition pause = new PauseTransition(duration);
        pause.setOnFinished(event -> dismiss());
        pause.play();
    }

    public void dismiss() {
        // Does nothing once the stage is closed, so a manual dismiss followed by the timed one
        // does not fade again.
        if (stage.isShowing()) {
            FadeTransition fade = fade(1, 0);
            fade.setOnFinished(event -> stage.close());
            fade.play();
        }
    }

    private FadeTransition fade(double from, double to) {
        // POPUP gives a 300 ms fade; any other value gives a zero-length one, so the change is
        // immediate.
        FadeTransition fade = new FadeTransition(Duration.millis(animation == Animations.POPUP ? 300 : 0), rootNode);
        fade.setFromValue(from);
        fade.setToValue(to);
        return fade;
    }
}
