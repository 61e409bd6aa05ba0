/*
 * Renders one received chat message as a list row: the text split into label and emoji image nodes
 * inside a bubble, a round avatar or initial-letter placeholder, a copy-to-clipboard popup, and a
 * list of link previews under the text. The constructor loads the FXML with the object as its own
 * controller, and setInfo then fills the row from a message. Previews come from the message when
 * it already has them; otherwise URLs are pulled from the text and each is sent to a link-preview
 * service. Every new titled reply is saved to the local database under the message id and appended
 * to the list view.
 */
package pridaNia.dashboard;

import com.jfoenix.controls.JFXPopup;

import pridaNia.dashboard.emoji.Emoji;
import pridaNia.dashboard.emoji.EmojiOne;
import pridaNia.utill.AppData;
import pridaNia.utill.DataBaseHelper;
import pridaNia.utill.ImageCache;
import pridaNia.utill.ImageLoader;
import pridaNia.utill.RestClient;
import pridaNia.utill.datamodel.ChatMessageData;
import pridaNia.utill.datamodel.UrlPreview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Circle;
import javafx.scene.text.TextFlow;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ConversationReciverListCell {

    @FXML
    private AnchorPane anchorPaneMain;
    @FXML
    private Label labelImagePlaceHolder;
    @FXML
    private TextFlow textFlow;
    @FXML
    private ImageView imageViewCommentUser;
    @FXML
    private ListView<UrlPreview> listViewUrls;
    /**
     * Backing list of previews for this row; preview replies are appended to it, and it is copied
     * into a fresh observable list each time the view must change.
     */
    ArrayList<UrlPreview> linkPreviewList = new ArrayList<>();
    private ObservableList<UrlPreview> objlinkPreviewList = FXCollections.observableArrayList(linkPreviewList);
    /**
     * The list view's items are bound to this property, so setting a new list on it replaces what
     * the view shows; its size also drives the view's preferred height.
     */
    private final ListProperty<UrlPreview> urlPreviewProperty = new SimpleListProperty<>();
    /**
     * Id of the message shown; fetched previews are stored in the database under it.
     */
    private int messageId;

    public ConversationReciverListCell() {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("CommnetCellReceiver.fxml"));
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            System.err.println(e.getMessage());
        }
    }

    /**
     * first and last pick the bubble style and whether the avatar shows. The profile picture must
     * be a non-null string, and the name non-empty when no picture is set.
     */
    public void setInfo(ChatMessageData commentData, StackPane mainStackpane, boolean first, boolean last) {
        messageId = commentData.getId();
        prepareListView();
        // Stored previews win; only a message without any makes the row scan its text and request
        // previews. Height is 125 per preview, so two previews give a preferred height of 250.
        if (commentData.getUrlPreviews() != null && !commentData.getUrlPreviews().isEmpty()) {
            linkPreviewList = commentData.getUrlPreviews();
            objlinkPreviewList = FXCollections.observableArrayList(linkPreviewList);
            urlPreviewProperty.set(objlinkPreviewList);
            listViewUrls.setMinWidth(125);
            listViewUrls.prefHeightProperty().bind(Bindings.size(urlPreviewProperty).multiply(125));
        } else {
            pullLinks(commentData.getChatMessage());
        }
        if (first) {
            anchorPaneMain.setPadding(new Insets(20, 0, 0, 0));
        }
        // Clicking the text shows a popup with a single "Copy Text" label; clicking that label
        // puts the whole raw message, not the rendered nodes, on the system clipboard and hides
        // the popup.
        Label fXLabel = new Label("Copy Text");
        fXLabel.getStyleClass().add("jfx-popup-label");
        JFXPopup popup = new JFXPopup();
        popup.setPopupContent(fXLabel);
        textFlow.setOnMouseClicked((e) -> popup.show(textFlow, JFXPopup.PopupVPosition.TOP, JFXPopup.PopupHPosition.LEFT));
        fXLabel.setOnMouseClicked(
                e -> {
                    final Clipboard clipboard = Clipboard.getSystemClipboard();
                    final ClipboardContent content = new ClipboardContent();
                    clipboard.clear();
                    content.clear();
                    content.putString(commentData.getChatMessage());
                    clipboard.setContent(content);
                    popup.hide();
                }
        );
        // Clearing first keeps nodes of an earlier message off this row. The converter yields
        // strings and Emoji objects in reading order; each string becomes a wrapping label and
        // each emoji a 20 by 20 image, and any other kind of object is skipped.
        textFlow.getChildren().clear();
        Queue<Object> obs = EmojiOne.getInstance().toEmojiAndText(commentData.getChatMessage());
        while (!obs.isEmpty()) {
            Object ob = obs.poll();
            if (ob instanceof String) {
                addText((String) ob);
            } else if (ob instanceof Emoji) {
                Emoji emoji = (Emoji) ob;
                textFlow.getChildren().add(createEmojiNode(emoji));
            }
        }
        // Only a row marked last, or first and last, shows the avatar; first and middle rows hide
        // it.
        if (first) {
            labelImagePlaceHolder.setVisible(false);
            imageViewCommentUser.setVisible(false);
            textFlow.getStyleClass().add("comment-box-field-reciver-first");
        } else if (last) {
            labelImagePlaceHolder.setVisible(true);
            imageViewCommentUser.setVisible(true);
            textFlow.getStyleClass().add("comment-box-field-reciver-last");
        } else {
            labelImagePlaceHolder.setVisible(false);
            imageViewCommentUser.setVisible(false);
            textFlow.getStyleClass().add("comment-box-field-reciver");
        }
        // A message that is both first and last got the first style above; removeAllStyle strips
        // it so the single style stands alone, and the avatar is shown again.
        if (first && last) {
            labelImagePlaceHolder.setVisible(true);
            imageViewCommentUser.setVisible(true);
            removeAllStyle(textFlow);
            textFlow.getStyleClass().add("comment-box-field-reciver-single");
        }
        // The avatar is filled in only while the image view is empty. A picture of "null" or ""
        // gives a placeholder with the name's first letter upper-cased, so a name "zeta" shows "Z"
        // on the message's background colour; both are clipped to a circle of radius 20 centred at
        // (20, 20), a 40-pixel disc.
        if (imageViewCommentUser.getImage() == null) {
            if (commentData.getProfilePic().equalsIgnoreCase("null") || commentData.getProfilePic().isEmpty()) {
                labelImagePlaceHolder.setText(commentData.getName().substring(0, 1).toUpperCase());
                labelImagePlaceHolder.setStyle("-fx-background-color: " + commentData.getBgColor() + "; -fx-text-fill: white;-fx-font-size:22px;");
                Circle glassPH = new Circle(20.0, 20.0, 20.0);
                labelImagePlaceHolder.setClip(glassPH);
            } else {
                ImageLoader imageLoader = new ImageLoader();
                imageLoader.displayImage(imageViewCommentUser, commentData.getProfilePic());
                Circle glass = new Circle(20.0, 20.0, 20.0);
                imageViewCommentUser.setClip(glass);
            }

        }
    }

    public AnchorPane getAnchorPane() {
        return anchorPaneMain;
    }

    /**
     * The image comes from the shared image cache, keyed by the resource URL built from the
     * emoji's hex code.
     */
    private Node createEmojiNode(Emoji emoji) {
        AnchorPane anchorPane = new AnchorPane();
        anchorPane.getChildren().add(new Label());
        ImageView imageView = new ImageView();
        imageView.setFitWidth(20);
        imageView.setFitHeight(20);
        imageView.setImage(ImageCache.getInstance().getImage(getEmojiImagePath(emoji.getHex())));
        anchorPane.getChildren().add(imageView);
        return anchorPane;
    }

    /**
     * The png_40 resource for the hex code must exist beside this class; if not, getResource
     * returns null and toExternalForm throws.
     */
    private String getEmojiImagePath(String hexStr) {
        return getClass().getResource("png_40/" + hexStr + ".png").toExternalForm();
    }

    /**
     * Text runs are capped at 330 pixels wide and wrap, so long messages grow downward inside the
     * flow.
     */
    private void addText(String text) {
        AnchorPane anchorPane = new AnchorPane();

        Label textNode = new Label(text);
        textNode.setWrapText(true);
        textNode.setMaxWidth(330);
        textNode.getStyleClass().add("receiver-text");
        anchorPane.getChildren().add(textNode);
        textFlow.getChildren().add(anchorPane);

    }

    /**
     * Clears the bubble style classes this cell adds so another can be set alone; the single style
     * is not among them.
     */
    public void removeAllStyle(Node n) {
        n.getStyleClass().removeAll("comment-box-field-reciver-last-single",
                "comment-box-field-reciver-last",
                "comment-box-field-reciver",
                "comment-box-field-reciver-first");
    }

    /**
     * Does nothing when the network is reported unavailable, so such links get no preview.
     * Exceptions while building the request and failed requests are only printed.
     */
    private void getUrlDetail(String url) {
        if (AppData.isNetworkAvailable()) {
            try {

                final Call<UrlPreview> call = new RestClient("http://api.linkpreview.net/").get().getUrlDetail(url);
                call.enqueue(new Callback<UrlPreview>() {
                    @Override
                    public void onResponse(Response<UrlPreview> response, Retrofit retrofit) {
                        UrlPreview urlPreview = response.body();
                        // Previews without a title are dropped, and a URL already in the list
                        // (compared ignoring case) is not added twice. The list and the view are
                        // only touched on the JavaFX thread, one reply after another.
                        if (urlPreview != null && urlPreview.getTitle() != null && !urlPreview.getTitle().isEmpty()) {
                            Platform.runLater(() -> {
                                System.out.println("urlDetailExist " + urlDetailExist(urlPreview.getUrl()) + ", for url" + urlPreview.getUrl() + ", " + linkPreviewList.size());
                                if (!urlDetailExist(urlPreview.getUrl())) {
                                    linkPreviewList.add(urlPreview);
                                    updateLinkPreviewList(urlPreview);
                                }
                            });
                        }
                    }

                    private boolean urlDetailExist(String url) {
                        return linkPreviewList.stream().anyMatch(urlPreview -> urlPreview.getUrl().equalsIgnoreCase(url));
                    }

                    // Saves the preview, then sets a fresh observable copy so the bound list view
                    // reloads. Height here is 124 per preview, so three give 372.
                    private void updateLinkPreviewList(UrlPreview urlPreview) {
                        new DataBaseHelper().addUrlInfo(messageId, urlPreview.getTitle(), urlPreview.getDescription(), urlPreview.getImage(), urlPreview.getUrl());
                        objlinkPreviewList = FXCollections.observableArrayList(linkPreviewList);
                        urlPreviewProperty.set(objlinkPreviewList);
                        listViewUrls.setMinWidth(124);
                        listViewUrls.prefHeightProperty().bind(Bindings.size(urlPreviewProperty).multiply(124));
                        System.err.println("Update ListView with size: " + linkPreviewList.size());
                    }

                    @Override
                    public void onFailure(Throwable thrwbl) {
                        System.err.println("Throwable: " + thrwbl.getMessage());
                    }

                });
            } catch (Exception e) {
                System.err.println("Exception: " + e.getMessage() + ", for url : " + url);
            }
        }
    }

    /**
     * The items are bound before the property is set, so later set calls reach the view; each cell
     * gets an empty background.
     */
    private void prepareListView() {
        objlinkPreviewList = FXCollections.observableArrayList(linkPreviewList);
        listViewUrls.itemsProperty().bind(urlPreviewProperty);
        urlPreviewProperty.set(objlinkPreviewList);
        listViewUrls.setCellFactory(listView -> {
            XListCellUrlPreview cell = new XListCellUrlPreview();
            cell.setBackground(Background.EMPTY);
            return cell;
        });
    }

    private void pullLinks(String text) {
        String regex = "\\(?\\b(https?://|www[.])[-A-Za-z0-9+&amp;@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&amp;@#/%=~_()|]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        while (m.find()) {
            String urlStr = m.group(); // preceded with '(' and followed by ')'
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            getUrlDetail(urlStr);
        }
    }

    /**
     * A new preview cell is built on every update; empty or null items clear both graphic and text
     * so a reused cell shows nothing stale.
     */
    class XListCellUrlPreview extends ListCell<UrlPreview> {

        @Override
        protected void updateItem(UrlPreview item, boolean empty) {
            super.updateItem(item, empty);
            if (!empty && item != null) {
                UrlPreviewCell cell = new UrlPreviewCell();
                cell.setInfo(item);
                setGraphic(cell.getAnchorPane());
            } else {
                setGraphic(null);
                setText(null);
            }
        }
    }
}
