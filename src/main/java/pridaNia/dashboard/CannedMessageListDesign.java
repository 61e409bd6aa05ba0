/*
 * Builds one row of the canned-message list. The constructor loads CannedMessageListCell.fxml with
 * this object as its controller, which fills the @FXML fields. setInfo must then be called to fill
 * the labels and route the row click, Edit and Delete to the dashboard. getAnchorPane returns the
 * row's root pane for use as the cell graphic.
 */
package pridaNia.dashboard;

import pridaNia.utill.datamodel.CannedMessage;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class CannedMessageListDesign {

    @FXML
    private AnchorPane anchorPaneMain;
   
    
    @FXML
    private Label lableTitle;
    @FXML
    private Label lableDepartment;
    @FXML
    private Button btnDelete;
    @FXML
    private Button btnEdit;

    public CannedMessageListDesign() {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("CannedMessageListCell.fxml"));
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            // The load failure is rethrown unchecked, so building the row fails.
            throw new RuntimeException(e);
        }
    }
    
    public void setInfo(CannedMessage cannedMessage, DashBoardController context) {
        lableTitle.setText(cannedMessage.getTitle());
        // The description is shown in the lableDepartment label.
        lableDepartment.setText(cannedMessage.getDescription());
        
        // Clicking the row inserts the message text into the chat
        anchorPaneMain.setOnMouseClicked(event -> {
            context.addCannedMessage(cannedMessage.getDescription());
        });
        btnEdit.setOnMouseClicked(event -> {
            context.showUpdateCannnedMessage(cannedMessage);
        });
        
        btnDelete.setOnMouseClicked(event -> {
           context.deleteCannedMessage(cannedMessage);
        });
    }

    /**
     * Returns the loaded root pane, which the list cell sets as its graphic.
     */
    public AnchorPane getAnchorPane() {
        return anchorPaneMain;
    }
}
