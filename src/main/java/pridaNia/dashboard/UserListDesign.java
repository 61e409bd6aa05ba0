/*
 * Draws one chat-list row from UserListCell.fxml with itself as controller: setInfo fills name and
 * location, then either a circular profile picture or a coloured initial, and an unread badge.
 */
package pridaNia.dashboard;

import pridaNia.utill.ImageLoader;
import pridaNia.utill.datamodel.ChatListData;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Circle;

public class UserListDesign {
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

    public UserListDesign() {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("UserListCell.fxml"));
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    public void setInfo(ChatListData chatData) {
        labelUserName.setText(chatData.getName());
        labelUserLoaction.setText(chatData.getLocation());
        // Avatar work happens only while the view has no image, so a reused cell keeps its first
        // avatar.
        if (imageViewTeamMember.getImage() == null) {
            // Null, empty and the literal text null all count as no picture; a real one is drawn
            // by ImageLoader as a circle of radius 20.
            if (chatData.getProfilePic() != null && !chatData.getProfilePic().equalsIgnoreCase("null") && !chatData.getProfilePic().isEmpty()) {
                ImageLoader imageLoader = new ImageLoader();
                imageLoader.displayCircleImage(imageViewTeamMember, chatData.getProfilePic(), 20);
            } else {
                // Placeholder: the uppercased first letter of the name on the chat's background
                // colour, clipped to a 40 px disc centred at (20, 20); substring needs a non-empty
                // name here.
                labelImagePlaceHolder.setText(chatData.getName().substring(0, 1).toUpperCase());
                labelImagePlaceHolder.setStyle("-fx-background-color: " + chatData.getBgColor() + "; -fx-text-fill: white;-fx-font-size:18px;");
                Circle glassPH = new Circle(20, 20, 20);
                labelImagePlaceHolder.setClip(glassPH);
            }
        }

        // Zero hides the badge; any other count, e.g. 3, is shown as its text.
        if (chatData.getUnread() == 0) {
            labelUnread.setVisible(false);
        } else {
            labelUnread.setVisible(true);
            labelUnread.setText(chatData.getUnread() + "");
        }
    }

    public AnchorPane getAnchorPane() {
        return anchorPaneMain;
    }
}
