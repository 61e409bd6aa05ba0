/*
 * Renders one link preview card from UrlPreview.fxml with itself as controller: setInfo shows the
 * description, loads the site image as a circle and makes the whole card open the link in the
 * system browser.
 */
package pridaNia.dashboard;

import pridaNia.utill.ImageLoader;
import pridaNia.utill.datamodel.UrlPreview;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class UrlPreviewCell {


    @FXML
    private AnchorPane anchorPaneMain;

    @FXML
    private ImageView imageSite;

    @FXML
    private Label labelSiteInfo;

    public UrlPreviewCell() {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("UrlPreview.fxml"));
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    public void setInfo(UrlPreview urlPreview) {
        System.err.println("UrlPreview: is renderin");
        labelSiteInfo.setText(urlPreview.getDescription());

        // The image is fetched only while the view is empty, so calling setInfo again keeps the
        // first image while the text and click target change.
        if (imageSite.getImage() == null) {
            ImageLoader imageLoader = new ImageLoader();
            imageLoader.displayCircleImage(imageSite, urlPreview.getImage(), 20);
        }

        // Off the JavaFX thread: on Linux, Desktop waits for the GTK loop that thread runs.
        anchorPaneMain.setOnMouseClicked(e -> new Thread(() -> {
            try {
                // An address that is not a valid URI, or a failed launch, is only printed; nothing
                // shows in the UI.
                Desktop.getDesktop().browse(new URI(urlPreview.getUrl()));
            } catch (IOException | URISyntaxException e1) {
                System.err.println("Exception: " + e1.getMessage());
            }
        }).start());


    }

    public AnchorPane getAnchorPane() {
        return anchorPaneMain;
    }
}
