/*
 * Builds one outgoing chat message bubble from an FXML layout, with this object as its controller,
 * and hands its root pane to a list through getAnchorPane. setInfo fills the bubble: it splits the
 * message into text labels and 20-pixel emoji images, picks one bubble style class from the
 * message's first/last position and whether its id is 0, and wires a popup that copies the message
 * text. For a positive id with no stored previews, each URL found in the text is looked up
 * asynchronously; every titled, not yet listed result is added on the JavaFX thread, saved under
 * the message id and shown in a list 125 pixels tall per preview.
 */
package pridaNia.dashboard;

import com.jfoenix.controls.JFXPopup;

import pridaNia.PridaNia;
import pridaNia.dashboard.emoji.Emoji;
import pridaNia.dashboard.emoji.EmojiOne;
import pridaNia.utill.AppData;
import pridaNia.utill.DataBaseHelper;
import pridaNia.utill.ImageCache;
import pridaNia.utill.RestClient;
import pridaNia.utill.datamodel.ChatMessageData;
import pridaNia.utill.datamodel.UrlPreview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.Logger;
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
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextFlow;

import org.json.JSONException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ConversationSenderListCell {

    @FXML
    private AnchorPane anchorPaneMain;
    @FXML
    private TextFlow textFlow;
    @FXML
    private Label labelSent;
    @FXML
    private HBox hboxSent;
    @FXML
    private ListView<UrlPreview> listViewUrls;
    /**
     * Backing list of previews, replaced by setInfo when stored previews exist and appended to by
     * the network callback; objlinkPreviewList is a separate observable copy, so after every
     * change a fresh copy must be set on urlPreviewProperty for the view to update.
     */
    ArrayList<UrlPreview> linkPreviewList = new ArrayList<>();
    private ObservableList<UrlPreview> objlinkPreviewList = FXCollections.observableArrayList(linkPreviewList);
    /**
     * The ListView's items are bound to this property in prepareListView and the view's height
     * binding reads its size, so setting a new list updates both.
     */
    private final ListProperty<UrlPreview> urlPreviewProperty = new SimpleListProperty<>();
    /**
     * Kept so the asynchronous callback can save each preview under the message it came from.
     */
    private int messageId;

    public ConversationSenderListCell() {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("CommnetCelSender.fxml"));
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            System.err.println(e.getMessage());
        }
    }

    /**
     * first and last give the message's place in a run of consecutive messages; both true means a
     * lone message.
     */
    public void setInfo(ChatMessageData commentData, StackPane mainStackpane, boolean first, boolean last) {
        messageId = commentData.getId();
        prepareListView();
        // Scanning the text only happens for a positive id without previews; id 0 matches neither
        // branch, so it shows no previews at all.
        if (commentData.getId() > 0 && (commentData.getUrlPreviews() == null || commentData.getUrlPreviews().isEmpty())) {
            pullLinks(commentData.getChatMessage());
        } else if (commentData.getId() != 0 && commentData.getUrlPreviews() != null && !commentData.getUrlPreviews().isEmpty()) {
            linkPreviewList = commentData.getUrlPreviews();
            objlinkPreviewList = FXCollections.observableArrayList(linkPreviewList);
            urlPreviewProperty.set(objlinkPreviewList);
            listViewUrls.setMinWidth(125);
            // The list height follows the number of previews, e.g. 2 previews give a preferred
            // height of 2 × 125 = 250 pixels.
            listViewUrls.prefHeightProperty().bind(Bindings.size(urlPreviewProperty).multiply(125));
        }

        try {
            // A missing language key is logged and the label keeps the text from the FXML.
            labelSent.setText(PridaNia.appData.langData.getString("text_sent"));
        } catch (JSONException ex) {
            Logger.getLogger(ConversationSenderListCell.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (first) {
            anchorPaneMain.setPadding(new Insets(20, 0, 0, 0));
        }
        Label fXLabel = new Label("Copy Text");

        fXLabel.getStyleClass().add("jfx-popup-label");

        JFXPopup popup = new JFXPopup();
        popup.setPopupContent(fXLabel);

        textFlow.setOnMouseClicked(event -> {
            popup.show(textFlow,
                    JFXPopup.PopupVPosition.TOP,
                    JFXPopup.PopupHPosition.LEFT
            );
        });

        // Copies the original message string, so emoji are copied in their source form rather than
        // as images.
        fXLabel.setOnMouseClicked(event -> {
            System.err.println("List item clicked");
            Clipboard clipboard = Clipboard.getSystemClipboard();
            ClipboardContent content = new ClipboardContent();
            clipboard.clear();
            content.clear();
            content.putString(commentData.getChatMessage());
            clipboard.setContent(content);
            popup.hide();
        });
        // Clearing first keeps a repeated setInfo call from appending to the earlier content.
        textFlow.getChildren().clear();
        // The queue yields text pieces and Emoji objects in message order; any other object type
        // is skipped.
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

        // Each branch removes all bubble classes before adding one, so exactly one remains; with
        // first and last both true the first-only class is added, then replaced by the single
        // class.
        if (commentData.getId() == 0) {
            removeAllStyle(textFlow);
            if (first) {
                textFlow.getStyleClass().add("comment-box-field-sender-pending-first");
            } else if (last) {
                textFlow.getStyleClass().add("comment-box-field-sender-pending-last");
            } else {
                textFlow.getStyleClass().add("comment-box-field-sender-pending");
            }
            if (last && first) {
                removeAllStyle(textFlow);
                textFlow.getStyleClass().add("comment-box-field-sender-pending-single");
            }
        } else {
            // The Sent row is visible only on the last or a lone message; elsewhere its height is
            // 0 so it takes no space.
            removeAllStyle(textFlow);
            if (first) {
                textFlow.getStyleClass().add("comment-box-field-sender-first");
                hboxSent.setVisible(false);
                hboxSent.setPrefHeight(0);
            } else if (last) {
                textFlow.getStyleClass().add("comment-box-field-sender-last");
                hboxSent.setVisible(true);
                hboxSent.setPrefHeight(17);
            } else {
                textFlow.getStyleClass().add("comment-box-field-sender");
                hboxSent.setVisible(false);
                hboxSent.setPrefHeight(0);
            }
            if (last && first) {
                hboxSent.setVisible(true);
                hboxSent.setPrefHeight(17);
                removeAllStyle(textFlow);
                textFlow.getStyleClass().add("comment-box-field-sender-single");
            }
        }
    }

    public AnchorPane getAnchorPane() {
        return anchorPaneMain;
    }

    /**
     * Wraps a 20×20 emoji image, fetched through the shared image cache, in its own pane next to
     * an empty label so it flows inline with the text labels.
     */
    private Node createEmojiNode(Emoji emoji) {
        AnchorPane anchorPane = new AnchorPane();

        Label proxy = new Label();
        anchorPane.getChildren().add(proxy);

        ImageView imageView = new ImageView();
        imageView.setFitWidth(20);
        imageView.setFitHeight(20);
        imageView.setImage(ImageCache.getInstance().getImage(getEmojiImagePath(emoji.getHex())));

        anchorPane.getChildren().add(imageView);

        return anchorPane;
    }

    private String getEmojiImagePath(String hexStr) {
        // getResource returns null when no PNG exists for that hex code, and toExternalForm then
        // throws a NullPointerException.
        return getClass().getResource("png_40/" + hexStr + ".png").toExternalForm();
    }

    private void addText(String text) {
        AnchorPane anchorPane = new AnchorPane();
        Label textNode = new Label(text);
        textNode.setWrapText(true);
        // Long text wraps at 330 pixels instead of widening the bubble.
        textNode.setMaxWidth(330);
        textNode.getStyleClass().add("sender-text");

        anchorPane.getChildren().add(textNode);

        textFlow.getChildren().add(anchorPane);
    }

    /**
     * Removes the sender bubble style classes from the given node.
     *
     * @param n the node to clear
     */
    public void removeAllStyle(Node n) {

        // removeAll drops every occurrence of each listed class, so duplicates from earlier calls
        // are cleared too.
        n.getStyleClass().removeAll(
                "comment-box-field-sender-pending-single",
                "comment-box-field-sender-single",
                "comment-box-field-sender-pending",
                "comment-box-field-sender",
                "comment-box-field-sender-pending-first",
                "comment-box-field-sender-first",
                "comment-box-field-sender-pending-last",
                "comment-box-field-sender-last");
    }

    /**
     * Does nothing when AppData reports no network; otherwise sends one asynchronous preview
     * request per URL, and any exception while building the call is printed and that URL skipped.
     */
    private void getUrlDetail(String url) {
        if (AppData.isNetworkAvailable()) {
            try {
                Call<UrlPreview> call = new RestClient("http://api.linkpreview.net/").get().getUrlDetail(url);
                call.enqueue(new Callback<UrlPreview>() {
                    @Override
                    public void onResponse(Response<UrlPreview> response, Retrofit retrofit) {
                        UrlPreview urlPreview = response.body();
                        // Responses without a body or without a title are dropped.
                        if (urlPreview != null && urlPreview.getTitle() != null && !urlPreview.getTitle().isEmpty()) {
                            // The duplicate check compares URLs without regard to case, so the
                            // same link found twice in a message is stored and shown once. The
                            // list and the view are only touched on the JavaFX thread.
                            Platform.runLater(() -> {
                                if (!urlDetailExist(urlPreview.getUrl())) {
                                    linkPreviewList.add(urlPreview);
                                    updateLinkPreviewList(urlPreview);
                                }
                            });
                        }

                    }

                    private boolean urlDetailExist(String url) {
                        return linkPreviewList.stream()
                                .anyMatch(urlPreview -> urlPreview.getUrl().equalsIgnoreCase(url));
                    }
                    // Runs inside the runLater above: the preview is stored in the database, then
                    // a new observable copy is set so the list and its height binding grow by one
                    // entry.
                    private void updateLinkPreviewList(UrlPreview urlPreview) {
                        DataBaseHelper dataBaseHelper = new DataBaseHelper();
                        dataBaseHelper.addUrlInfo(messageId, urlPreview.getTitle(), urlPreview.getDescription(), urlPreview.getImage(), urlPreview.getUrl());
                        objlinkPreviewList = FXCollections.observableArrayList(linkPreviewList);
                        urlPreviewProperty.set(objlinkPreviewList);
                        listViewUrls.setMinWidth(125);
                        listViewUrls.prefHeightProperty().bind(Bindings.size(urlPreviewProperty).multiply(125));

                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // A failed request is only printed; no preview is added for that URL.
                        System.err.println("Throwable: " + throwable.getMessage());
                    }
                });
            } catch (Exception e) {
                System.err.println("Exception: " + e.getMessage() + ", for url : " + url);
            }
        }
    }

    /**
     * Every preview row is drawn by XListCellUrlPreview with an empty background.
     */
    private void prepareListView() {

        objlinkPreviewList = FXCollections.observableArrayList(linkPreviewList);
        listViewUrls.itemsProperty().bind(urlPreviewProperty);
        urlPreviewProperty.set(objlinkPreviewList);

        listViewUrls.setCellFactory(param -> {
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
            String urlStr = m.group();
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            // Each match sends its own request, so repeated links are filtered only later by the
            // duplicate check in the callback.
            getUrlDetail(urlStr);
        }
    }

    /**
     * Builds a new UrlPreviewCell for each non-empty update; empty rows have graphic and text
     * cleared so a reused cell shows nothing stale.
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
