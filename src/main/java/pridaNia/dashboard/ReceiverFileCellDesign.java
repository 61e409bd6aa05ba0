/*
 * Builds one chat row for a file received from another user, showing the sender's avatar, an icon
 * or thumbnail for the file, and its name and size. setInfo uses the row's position in a run of
 * messages to choose the bubble style and whether the avatar shows. It looks for the file in a
 * fixed folder under the user's Downloads. A file already there can be opened with the desktop's
 * default program; a missing one is fetched by a DownloadTask that updates the same image views
 * and a progress indicator. The isImage flag, set while matching the extension, chooses between a
 * cropped thumbnail and a type icon.
 */
package pridaNia.dashboard;

import com.google.gson.Gson;

import pridaNia.utill.ImageLoader;
import pridaNia.utill.datamodel.ChatMessageData;
import pridaNia.utill.datamodel.FileMimeData;
import pridaNia.utill.downloader.DownloadTask;
import pridaNia.utill.progress.ProgressIndicator;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.commons.io.FilenameUtils;

public class ReceiverFileCellDesign {
    
    @FXML
    private AnchorPane anchorPaneMain;
    @FXML
    private AnchorPane anchorStyle;
    @FXML
    private AnchorPane mainPain;
    @FXML
    private Label labelFileName;
    @FXML
    private Label labelFileSize;
    @FXML
    private ImageView imageViewResourceFile;
    @FXML
    private ImageView imageViewDownload;
    /**
     * Set when the URL's extension names a picture format; it decides whether the local file is
     * shown as a thumbnail, and it is passed to the download task.
     */
    private boolean isImage;
    @FXML
    private Label labelImagePlaceHolder;
    @FXML
    private ImageView imageViewCommentUser;
    /**
     * Folder where received files are saved and looked up: Downloads/pridaNia under the user's
     * home directory.
     */
    String userHomePath;
    
    public ReceiverFileCellDesign() {
        
        // Loads the cell layout with this object as controller so the @FXML fields are injected;
        // an IOException is rethrown as an unchecked exception.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("ReceiverFilesCell.fxml"));
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        
    }
    
    /**
     * first and last describe where this message sits in a consecutive run from the same sender;
     * they choose padding, bubble shape and avatar visibility. The chat message holds the file
     * URL, and the file-mime data holds JSON with the display name and size.
     */
    public void setInfo(ChatMessageData chatMessageData, boolean first, boolean last) {
        if (first) {
            // Only the first row of a run gets 20 pixels of top padding, separating it from the
            // previous run.
            anchorPaneMain.setPadding(new Insets(20, 0, 0, 0));
        }
        userHomePath = System.getProperty("user.home") + File.separatorChar + "Downloads" + File.separator + "pridaNia";
        if (imageViewCommentUser.getImage() == null) {
            
            // A profile picture given as the text "null" or as an empty string falls back to a
            // coloured initial, clipped to a 40-pixel disc (radius 20 centred at 20,20).
            if (chatMessageData.getProfilePic().equalsIgnoreCase("null") || chatMessageData.getProfilePic().isEmpty()) {
                
                labelImagePlaceHolder.setText(chatMessageData.getName().substring(0, 1).toUpperCase());
                labelImagePlaceHolder.setStyle("-fx-background-color: " + chatMessageData.getBgColor() + "; -fx-text-fill: white;-fx-font-size:22px;");
                Circle glassPH = new Circle(20, 20, 20);
                labelImagePlaceHolder.setClip(glassPH);
            } else {
                ImageLoader imageLoader = new ImageLoader();
                imageLoader.displayCircleImage(imageViewCommentUser, chatMessageData.getProfilePic(), 20);
            }
        }
        
        try {
            // A chat message that is not a valid URL throws here; the outer catch logs it and the
            // row keeps only the avatar.
            URL url = new URL(chatMessageData.getChatMessage());

            // Both values come from the URL path, so a query string is ignored; for example,
            // .../files/Report.PDF gives the extension PDF, matched case-insensitively below, and
            // the file name Report.PDF.
            String extension = FilenameUtils.getExtension(url.getPath());
            String fileName = FilenameUtils.getName(url.getPath());
            labelFileName.setText(fileName);
            // First row: avatar hidden, top bubble. Last row: avatar shown beside the bubble.
            // Middle rows: avatar hidden, plain bubble.
            if (first) {
                labelImagePlaceHolder.setVisible(false);
                imageViewCommentUser.setVisible(false);
                anchorStyle.getStyleClass().add("comment-box-field-reciver-first");
                
            } else {
                
                if (last) {
                    labelImagePlaceHolder.setVisible(true);
                    imageViewCommentUser.setVisible(true);
                    anchorStyle.getStyleClass().add("comment-box-field-reciver-last");
                } else {
                    labelImagePlaceHolder.setVisible(false);
                    imageViewCommentUser.setVisible(false);
                    anchorStyle.getStyleClass().add("comment-box-field-reciver");
                }
                
            }
            // A run of one message is both first and last; the first-row class added above is
            // removed so it does not mix with the single style, and the avatar is shown again.
            if (first && last) {
                removeAllStyle(anchorStyle);
                labelImagePlaceHolder.setVisible(true);
                imageViewCommentUser.setVisible(true);
                anchorStyle.getStyleClass().add("comment-box-field-reciver-single");
                
            }
            // Picture formats get no icon here, because they are replaced by a thumbnail once the
            // file is local; other types map to a type icon, with unknow.png for anything not
            // listed, including an empty extension.
            if (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("gif") || extension.equalsIgnoreCase("bmp")) {
                isImage = true;
            } else if (extension.equalsIgnoreCase("ai")) {
                
                imageViewResourceFile.setImage(new Image(getClass().getResourceAsStream("/resource/images/ai.png")));
            } else if (extension.equalsIgnoreCase("xlsx")) {
                imageViewResourceFile.setImage(new Image(getClass().getResourceAsStream("/resource/images/xls.png")));
            } else if (extension.equalsIgnoreCase("xls")) {
                imageViewResourceFile.setImage(new Image(getClass().getResourceAsStream("/resource/images/xls.png")));
            } else if (extension.equalsIgnoreCase("zip")) {
                imageViewResourceFile.setImage(new Image(getClass().getResourceAsStream("/resource/images/zip.png")));
            } else if (extension.equalsIgnoreCase("txt")) {
                imageViewResourceFile.setImage(new Image(getClass().getResourceAsStream("/resource/images/txt.png")));
            } else if (extension.equalsIgnoreCase("psd")) {
                imageViewResourceFile.setImage(new Image(getClass().getResourceAsStream("/resource/images/psd.png")));
            } else if (extension.equalsIgnoreCase("pptx")) {
                imageViewResourceFile.setImage(new Image(getClass().getResourceAsStream("/resource/images/ppt.png")));
            } else if (extension.equalsIgnoreCase("ppt")) {
                imageViewResourceFile.setImage(new Image(getClass().getResourceAsStream("/resource/images/ppt.png")));
            } else if (extension.equalsIgnoreCase("pdf")) {
                imageViewResourceFile.setImage(new Image(getClass().getResourceAsStream("/resource/images/pdf.png")));
            } else if (extension.equalsIgnoreCase("doc")) {
                imageViewResourceFile.setImage(new Image(getClass().getResourceAsStream("/resource/images/doc.png")));
            } else if (extension.equalsIgnoreCase("docx")) {
                imageViewResourceFile.setImage(new Image(getClass().getResourceAsStream("/resource/images/doc.png")));
            } else {
                imageViewResourceFile.setImage(new Image(getClass().getResourceAsStream("/resource/images/unknow.png")));
            }
            
            try {
                
                // A file with the same name in the download folder counts as already downloaded,
                // so the download arrow is hidden.
                if (new File(userHomePath + File.separator + fileName).exists()) {
                    imageViewDownload.setVisible(false);
                    if (isImage) {
                        
                        imageViewResourceFile.setImage(new Image(new File(userHomePath + File.separator + fileName).getAbsoluteFile().toURI().toString()));
                        // crop the image to a centered square thumbnail
                        double newMeasure = imageViewResourceFile.getImage().getWidth() < imageViewResourceFile.getImage().getHeight() ? imageViewResourceFile.getImage().getWidth() : imageViewResourceFile.getImage().getHeight();
                        // The crop offset centres the square on the longer side: an 800x600 image
                        // gives side 600, x = 100 and y = 0, and the 600x600 viewport is then
                        // scaled to 50x50.
                        double x = (imageViewResourceFile.getImage().getWidth() - newMeasure) / 2;
                        double y = (imageViewResourceFile.getImage().getHeight() - newMeasure) / 2;
                        Rectangle2D rect = new Rectangle2D(x, y, newMeasure, newMeasure);
                        imageViewResourceFile.setViewport(rect);
                        imageViewResourceFile.setFitWidth(50);
                        imageViewResourceFile.setFitHeight(50);
                        imageViewResourceFile.setSmooth(true);
                    }
                    
                    // Off the JavaFX thread: on Linux, Desktop waits for the GTK loop that thread runs.
                    mainPain.setOnMouseClicked(e -> new Thread(() -> {
                        try {
                            
                            // This runs on the new thread, so the failure dialog is posted back to
                            // the JavaFX thread before it is built.
                            File dir = new File(userHomePath + File.separator + fileName);
                            // When Desktop is not supported, the click does nothing.
                            if (Desktop.isDesktopSupported()) {
                                Desktop.getDesktop().open(dir);
                            }
                        } catch (IOException ex) {
                            Platform.runLater(() -> showAlert(fileName, userHomePath));
                            System.err.println(ex.getMessage());
                        }
                    }).start());
                } else {
                    // For a missing file, a 56-pixel progress indicator starting at zero is added
                    // to the cell. The download task receives it together with both image views,
                    // so it can show progress and the result itself.
                    ProgressIndicator indicator = new ProgressIndicator();
                    indicator.setPrefSize(56, 56);
                    indicator.setMinHeight(56);
                    indicator.setMinWidth(56);
                    mainPain.getChildren().add(indicator);
                    indicator.setProgress(0);
                    
                    DownloadTask task = new DownloadTask(imageViewDownload, imageViewResourceFile, indicator, chatMessageData.getChatMessage(), userHomePath, isImage);
                    task.execute();
                    // Creates the download folder and any missing parents when it does not yet
                    // exist; the outcome is only printed.
                    File files = new File(userHomePath);
                    if (!files.exists()) {
                        if (files.mkdirs()) {
                            System.out.println("Multiple directories are created!");
                        } else {
                            System.out.println("Failed to create multiple directories!");
                        }
                    }
                }
            } catch (Exception ex) {
                
                System.err.println("MalformedURLException: " + ex.getMessage());
            }
            // The JSON metadata replaces the name taken from the URL and supplies the byte count
            // for the size label; if parsing fails, the URL-derived name stays and the error is
            // logged.
            FileMimeData data = new Gson().fromJson(chatMessageData.getFileMimeData(), FileMimeData.class);
            labelFileName.setText(data.getFilename());
            labelFileSize.setText(getFileSize(data.getFilesize()));
        } catch (Exception ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    /**
     * Modal dialog offered when the file could not be opened: Cancel just closes it, and Yes
     * closes it and opens the containing folder with the desktop's default file manager.
     */
    public void showAlert(String fileName, String folder) {
        VBox vBox = new VBox(20);
        
        HBox hBox = new HBox(20);
        hBox.setAlignment(Pos.CENTER);
        vBox.setAlignment(Pos.CENTER);
        
        Button btnCancel = new Button("Cancel");
        Button btnOk = new Button("Yes");
        
        Text textMessage = new Text("Failed to open " + fileName + ". Do you want to open file directory? ");
        textMessage.setStyle("-fx-padding:10 10 60 10 ;");
        
        textMessage.setWrappingWidth(220);
        btnOk.setStyle("-fx-padding:5 20 5 20 ;");
        
        hBox.getChildren().addAll(btnCancel, btnOk);
        vBox.getChildren().addAll(textMessage, hBox);
        
        Stage dialogStage = new Stage();
        dialogStage.setTitle("Warning !!!");
        dialogStage.getIcons().add(new Image(getClass().getResourceAsStream("/resource/images/icon_128.png")));
        dialogStage.initModality(Modality.APPLICATION_MODAL);
        dialogStage.setScene(new Scene(vBox));
        dialogStage.show();
        // The size is set after show(), giving a fixed 282 by 150 window.
        dialogStage.setHeight(150);
        dialogStage.setWidth(282);
        dialogStage.setResizable(false);
        
        btnCancel.setOnAction(e -> {
            dialogStage.close();
        });
        
        btnOk.setOnAction(e -> {
            try {
                
                dialogStage.close();
                Desktop.getDesktop().open(new File(folder));
            } catch (IOException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        });
    }
    
    public AnchorPane getAnchorPane() {
        return anchorPaneMain;
    }
    
    /**
     * Formats a byte count with two decimals in binary steps of 1024: 1536 gives 1.50 Kb and
     * 5242880 gives 5.00 Mb. Anything below 1 MiB, including 0, is expressed in Kb, and sizes of
     * 1024^4 bytes or more return an empty string.
     */
    public static String getFileSize(long size) {
        
        DecimalFormat df = new DecimalFormat("0.00");
        
        float sizeKb = 1024.0f;
        
        float sizeMo = sizeKb * sizeKb;
        
        float sizeGo = sizeMo * sizeKb;
        
        float sizeTerra = sizeGo * sizeKb;
        
        if (size < sizeMo) {
            return df.format(size / sizeKb) + " Kb";
            
        } else if (size < sizeGo) {
            return df.format(size / sizeMo) + " Mb";
            
        } else if (size < sizeTerra) {
            return df.format(size / sizeGo) + " Gb";
            
        }
        
        return "";
        
    }
    
    /**
     * Clears the receiver bubble classes that setInfo may have added, so a different one can be
     * applied.
     */
    public void removeAllStyle(Node n) {
        n.getStyleClass().removeAll("comment-box-field-reciver-last-single", "comment-box-field-reciver-last", "comment-box-field-reciver", "comment-box-field-reciver-first");
        
    }
    
}
