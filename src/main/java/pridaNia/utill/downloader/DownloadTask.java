/*
 * Downloads a file from a URL into a directory on a SwingWorker background thread, reports percent
 * progress to a ProgressIndicator and shows the result in JavaFX ImageViews. doInBackground hides
 * the button and streams the response to disk through HTTPDownloadUtil. On an IOException it turns
 * the button back into a link that opens the URL in the desktop browser, then cancels the task.
 * done acts only when the task was not cancelled: it makes the image open the saved file on click
 * and, for images, shows a centred square crop. Every UI change goes through Platform.runLater
 * because neither worker thread is the JavaFX thread.
 */
package pridaNia.utill.downloader;

import pridaNia.utill.progress.ProgressIndicator;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.geometry.Rectangle2D;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.shape.Circle;

import javax.swing.SwingWorker;

public class DownloadTask extends SwingWorker<Void, Void> {

    /**
     * Bytes read per chunk; each chunk read queues one progress update.
     */
    private static final int BUFFER_SIZE = 4096;
    private final String downloadURL;
    private final String saveDirectory;
    private final ProgressIndicator gui;
    private final ImageView btn;
    private final ImageView image;
    /**
     * Set in doInBackground from the name HTTPDownloadUtil reports, then read by done to open and
     * load the file.
     */
    private String saveFilePath;
    private final Boolean isImage;
    /**
     * Circle radius in pixels; 0 keeps a 50 by 50 square thumbnail with no clip.
     */
    private int radius = 0;

    public DownloadTask(ImageView btn, ImageView image, ProgressIndicator gui, String downloadURL, String saveDirectory, Boolean isImage) {
        this.gui = gui;
        this.btn = btn;
        this.image = image;
        this.downloadURL = downloadURL;
        this.saveDirectory = saveDirectory;
        this.isImage = isImage;
    }

    /**
     * Executed in background thread
     */
    @Override
    protected Void doInBackground() throws Exception {
        try {
            Platform.runLater(() -> btn.setVisible(false));
            HTTPDownloadUtil util = new HTTPDownloadUtil();
            util.downloadFile(downloadURL);
            saveFilePath = saveDirectory + File.separator + util.getFileName();
            Path basePath = Paths.get(saveDirectory + File.separator).toAbsolutePath().normalize();
            Path targetPath = Paths.get(saveFilePath).toAbsolutePath().normalize();
            // Rejects names that resolve outside saveDirectory or to the directory itself. For
            // example, "../x" normalizes to a sibling of the base and fails startsWith, and an
            // empty name resolves to the base itself.
            if (!targetPath.startsWith(basePath) || targetPath.equals(basePath)) {
                util.disconnect();
                throw new IOException("Invalid file name: " + util.getFileName());
            }
            System.err.println("saveFilePath:... " + saveFilePath);
            // opens an output stream to save into file; the download is closed and disconnected
            // whether or not the copy succeeds
            try (InputStream inputStream = util.getInputStream();
                    FileOutputStream outputStream = new FileOutputStream(saveFilePath)) {

                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead = -1;
                long totalBytesRead = 0;
                long fileSize = util.getContentLength();

                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    totalBytesRead += bytesRead;
                    // Multiplying in long before dividing keeps integer precision, e.g. 2048 of
                    // 8192 bytes gives 2048*100/8192 = 25.
                    int percentCompleted = (int) ((totalBytesRead * 100) / fileSize);
                    // percentCompleted is a new effectively-final local on each pass, so every
                    // queued update carries its own value.
                    Platform.runLater(() -> {
                        gui.setProgress(percentCompleted);
                    });
                }
            } finally {
                util.disconnect();
            }
        } catch (IOException ex) {
            Platform.runLater(() -> {
                System.err.println("Exceptin:... " + ex.getMessage());
                btn.setVisible(true);
                System.err.println("path: " + saveDirectory + ", url" + downloadURL);
                // Off the JavaFX thread: on Linux, Desktop waits for the GTK loop that thread runs.
                btn.setOnMouseClicked((MouseEvent event) -> new Thread(() -> {
                    System.err.println("Clicked with url: " + downloadURL);
                    if (Desktop.isDesktopSupported()) {
                        try {
                            Desktop.getDesktop().browse(new URI(downloadURL));
                        } catch (IOException | URISyntaxException e) {
                            System.err.println("Exception: " + e.getMessage());
                        }
                    }
                }).start());
                gui.setVisible(false);
            });

            // Marks the task cancelled so done skips the success handlers and the fallback link
            // set above stays in place.
            cancel(true);
        }
        return null;
    }

    /**
     * Executed in Swing's event dispatching thread
     */
    @Override
    protected void done() {
        // A cancelled task means doInBackground failed, and no file is assumed to exist.
        if (!isCancelled()) {
            Platform.runLater(() -> {
                // Off the JavaFX thread: on Linux, Desktop waits for the GTK loop that thread runs.
                image.setOnMouseClicked((MouseEvent event) -> new Thread(() -> {

                    try {
                        // Despite the name, this is the downloaded file, which Desktop.open hands
                        // to the system's default application.
                        File dir = new File(saveFilePath);
                        if (Desktop.isDesktopSupported()) {
                            Desktop.getDesktop().open(dir);
                        }
                    } catch (IOException ex) {
                        System.err.println(ex.getMessage());
                    }
                }).start());
                gui.setVisible(false);
                btn.setVisible(false);
                if (isImage) {
                    // Reads the saved file back from disk; a read failure is only logged, and the
                    // click handler set above stays.
                    try (FileInputStream in = new FileInputStream(saveFilePath)) {
                        image.setImage(new Image(in));
                        if (isImage) {
                            // Crops to the largest centred square: for a 400x300 image, newMeasure
                            // is 300, x is (400-300)/2 = 50 and y is 0.
                            double newMeasure = image.getImage().getWidth() < image.getImage().getHeight()
                                    ? image.getImage().getWidth() : image.getImage().getHeight();
                            double x = (image.getImage().getWidth() - newMeasure) / 2;
                            double y = (image.getImage().getHeight() - newMeasure) / 2;
                            Rectangle2D rect = new Rectangle2D(x, y, newMeasure, newMeasure);
                            // With a radius, the square is scaled to 2*radius and clipped by a
                            // circle centred at (radius, radius), so radius 20 gives a 40 px disc.
                            if (radius > 0) {
                                image.setViewport(rect);
                                image.setFitWidth(radius + radius);
                                image.setFitHeight(radius + radius);
                                Circle glass = new Circle(radius, radius, radius);
                                image.setClip(glass);
                            } else {
                                image.setViewport(rect);
                                image.setFitWidth(50);
                                image.setFitHeight(50);
                            }
                            image.setSmooth(true);
                        }
                    } catch (IOException ex) {
                        Logger.getLogger(DownloadTask.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
        }
    }

    /**
     * Read only in done, so it has to be set before the download completes to take effect.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }
}
