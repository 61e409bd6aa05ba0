package pridaNia.utill;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.Rectangle2D;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.shape.Circle;

/**
 * Loads a picture from a URL into an ImageView in the background. A URL that cannot be loaded
 * leaves the view empty.
 */
public class ImageLoader {

    public void displayImage(ImageView imageView, String url) {
        try {
            imageView.setImage(ImageCache.getInstance().getImage(url));
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(ImageLoader.class.getName()).log(Level.WARNING, null, ex);
        }
    }

    /**
     * Shows the centred square of the picture, scaled to twice the radius and clipped to a circle
     * of that radius.
     */
    public void displayCircleImage(ImageView imageView, String url, int radius) {
        displayImage(imageView, url);
        Image image = imageView.getImage();
        // With no picture, size and clip stay unset.
        if (image == null) {
            return;
        }
        imageView.setFitWidth(radius * 2);
        imageView.setFitHeight(radius * 2);
        imageView.setSmooth(true);
        // The centre is at (radius, radius) in view coordinates, inside the fitted square of twice
        // the radius.
        imageView.setClip(new Circle(radius, radius, radius));
        // A cached picture may already be loaded. Otherwise the crop waits until width and height
        // are known.
        if (image.getProgress() >= 1) {
            cropToSquare(imageView, image);
        } else {
            image.progressProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue.doubleValue() >= 1) {
                    cropToSquare(imageView, image);
                }
            });
        }
    }

    private void cropToSquare(ImageView imageView, Image image) {
        double side = Math.min(image.getWidth(), image.getHeight());
        // A 400 by 300 picture gives a 300 square at x 50, y 0.
        imageView.setViewport(new Rectangle2D((image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side));
    }
}
