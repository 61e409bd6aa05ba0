/*
 * Draws one row of the visitors list, using the same UserListCell.fxml layout that UserListDesign
 * loads: setInfo fills name, location and an avatar, and always hides the unread badge.
 */
package pridaNia.dashboard;

import pridaNia.utill.ImageLoader;
import pridaNia.utill.datamodel.VisitingUserData;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Circle;

public class VisitingListDesign {
    @FXML
    private AnchorPane anchorPaneMain;

    @FXML
    private Label labelImagePlaceHolder;

    @FXML
    private Label labelUserLoaction;

    @FXML
    private Label labelUserName;

    @FXML
    private Label labelUnread;

    @FXML
    private ImageView imageViewTeamMember;

    public VisitingListDesign() {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("UserListCell.fxml"));
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    public void setInfo(VisitingUserData chatData) {
        labelUserName.setText(chatData.getName());
        labelUserLoaction.setText(chatData.getLocation());
        // Avatar work happens only while the view is still empty, so a reused row keeps its first
        // avatar.
        if (imageViewTeamMember.getImage() == null) {
            // Only null and empty count as no picture; any other text goes to
            // ImageLoader.displayImage, and the view itself is clipped to a 40 px disc centred at
            // (20, 20).
            if (chatData.getProfilePic() != null && !chatData.getProfilePic().isEmpty()) {
                ImageLoader imageLoader = new ImageLoader();
                imageLoader.displayImage(imageViewTeamMember, chatData.getProfilePic());
                Circle glass = new Circle(20, 20, 20);
                imageViewTeamMember.setClip(glass);
            } else {
                // An absent or empty name leaves the placeholder without a letter, but it is still
                // coloured and clipped.
                if (chatData.getName() != null && !chatData.getName().isEmpty()) {
                    labelImagePlaceHolder.setText(chatData.getName().substring(0, 1).toUpperCase());
                }
                labelImagePlaceHolder.setStyle("-fx-background-color: " + chatData.getBgColor() + "; -fx-text-fill: white;-fx-font-size:18px;");
                Circle glassPH = new Circle(20, 20, 20);
                labelImagePlaceHolder.setClip(glassPH);
            }
        }
        // The shared layout's badge is hidden on every visitor row.
        labelUnread.setVisible(false);
    }

    public AnchorPane getAnchorPane() {
        return anchorPaneMain;
    }
}
