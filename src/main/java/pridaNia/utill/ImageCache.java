package pridaNia.utill;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.image.Image;

/**
 * Keeps each picture loaded once per URL, so list cells that are rebuilt often reuse it.
 */
public class ImageCache {

    private static final ImageCache INSTANCE = new ImageCache();
    private final Map<String, Image> images = new HashMap<>();

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized, because HashMap is not safe for concurrent use. Entries are never removed.
     */
    public synchronized Image getImage(String url) {
        // true means the picture loads in the background, so the Image returned may still be
        // loading.
        return images.computeIfAbsent(url, key -> new Image(key, true));
    }
}
