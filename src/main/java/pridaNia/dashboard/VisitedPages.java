/*
 * Draws one row of a visitor's page history from VisitedPages.fxml: setInfo shows the page title
 * or a localized fallback, marks the page the visitor is on now, and opens the page URL in the
 * browser when the row is clicked.
 */
package pridaNia.dashboard;

import com.g_axon.pridaNia.chatscreen.detail.Page;

import pridaNia.PridaNia;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import org.json.JSONException;

public class VisitedPages {


    @FXML
    private HBox hBoxPage;

    @FXML
    private Label labelPage;

    @FXML
    private ImageView imageViewCourrent;


    public VisitedPages() {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("VisitedPages.fxml"));
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * siteUrl is the visitor's current address and must not be null, since it is the receiver of
     * the comparison; closed true hides the marker on every row.
     */
    public void setInfo(Page page, String siteUrl, boolean closed) {
        try {
            // Null, empty and the literal text null all fall back to the localized no-title text;
            // a missing translation key is only logged.
            if (page.getTitle() != null && !page.getTitle().isEmpty() && !page.getTitle().equalsIgnoreCase("null")) {
                labelPage.setText(page.getTitle());
            } else {
                labelPage.setText(PridaNia.appData.langData.getString("text_no_page_title"));
            }
        } catch (JSONException ex) {
            Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (!closed && siteUrl.equalsIgnoreCase(page.getUrl())) {
            imageViewCourrent.setVisible(true);
        } else {
            imageViewCourrent.setVisible(false);
        }

        // Off the JavaFX thread: on Linux, Desktop waits for the GTK loop that thread runs.
        hBoxPage.setOnMouseClicked(e -> new Thread(() -> {
            try {
                // Invalid URIs and launch failures only print a stack trace.
                Desktop.getDesktop().browse(new URI(page.getUrl()));
            } catch (IOException | URISyntaxException e1) {
                e1.printStackTrace();
            }
        }).start());
    }

    /**
     * Returns the row's root HBox for the list to place.
     */
    public HBox getAnchorPane() {
        return hBoxPage;
    }
}
