/*
 * Builds one sent-file bubble of a chat from an FXML layout whose controller is the object itself,
 * and fills it from a chat message whose text is the file's URL. setInfo picks the bubble style
 * from the message's place in a run of messages, picks an icon from the URL's extension, then
 * checks the local download folder. A file already there becomes clickable and, for pictures, a
 * cropped thumbnail, while a missing one gets a progress indicator and a DownloadTask. showAlert
 * is reached only when the OS fails to open a local file, and getFileSize formats the byte count
 * carried in the message's file metadata.
 */
package pridaNia.dashboard;

import com.google.gson.Gson;

import pridaNia.PridaNia;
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
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;

public class SenderFileCellDesign {


    @FXML
    private AnchorPane anchorPaneMain;

    @FXML
    private AnchorPane anchorStyle;

    @FXML
    private AnchorPane mainPain;

    @FXML
    private HBox hboxSent;

    @FXML
    private Label labelFileName;

    @FXML
    private Label labelFileSize;

    @FXML
    private Label labelSent;

    @FXML
    private ImageView imageViewResourceFile;

    @FXML
    private ImageView imageViewDownload;


    /**
     * Set to true in setInfo only for png, jpeg, jpg, gif and bmp URLs and never cleared; it
     * decides the local thumbnail and is also passed to DownloadTask.
     */
    private boolean isImage = false;

    /**
     * Download folder, assigned at the start of each setInfo and read later by the click handler
     * and the dialog.
     */
    String userHomePath;

    public SenderFileCellDesign() {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("SenderFilesCell.fxml"));
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * first and last give the message's place among consecutive sent messages and drive padding,
     * style class and the sent row; a failure after the style step, such as a malformed URL, is
     * logged and leaves the file labels as loaded from FXML.
     */
    public void setInfo(ChatMessageData chatMessageData, boolean first, boolean last) {

        try {
            // A missing translation key is logged and the label keeps its FXML text.
            labelSent.setText(PridaNia.appData.langData.getString("text_sent"));
        } catch (JSONException ex) {
            Logger.getLogger(ConversationSenderListCell.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Only the first bubble of a run gets 20 px of top padding.
        if (first) {
            anchorPaneMain.setPadding(new Insets(20, 0, 0, 0));
        }
        // Of the three style branches only last shows the 17 px sent row; first and middle
        // collapse it to zero height so it takes no space.
        if (first) {
            anchorStyle.getStyleClass().add("comment-box-field-sender-first");
            hboxSent.setVisible(false);
            hboxSent.setPrefHeight(0);
        } else if (last) {
            anchorStyle.getStyleClass().add("comment-box-field-sender-last");
            hboxSent.setVisible(true);
            hboxSent.setPrefHeight(17);
        } else {
            anchorStyle.getStyleClass().add("comment-box-field-sender");
            hboxSent.setVisible(false);
            hboxSent.setPrefHeight(0);
        }

        // A lone message is both first and last: the first branch already added the -first class,
        // so it is removed before the single class goes on, and the sent row is shown again. The
        // 20 px padding from above stays.
        if (last && first) {
            hboxSent.setVisible(true);
            hboxSent.setPrefHeight(17);
            removeAllStyle(anchorStyle);
            anchorStyle.getStyleClass().add("comment-box-field-sender-single");
        }

        // The local copy lives under the user's home, e.g. /home/u/Downloads/pridaNia on Linux,
        // and is looked up there by the URL's last path segment.
        userHomePath = System.getProperty("user.home") + File.separatorChar + "Downloads" + File.separator + "pridaNia";
        try {
            // The message text must be a full URL; a malformed one throws into the outer catch,
            // skipping icon, download and size.
            URL url = new URL(chatMessageData.getChatMessage());

            //This gives the extension of an image file.
            String extension = FilenameUtils.getExtension(url.getPath());

            String fileName = FilenameUtils.getName(url.getPath());
            labelFileName.setText(fileName);

            // Comparison ignores case, so JPG matches. Picture types get no icon here; their image
            // is set only from a local copy or left to DownloadTask. Paired formats share an icon
            // (xls/xlsx, ppt/pptx, doc/docx), and any other extension, including none, gets the
            // unknown icon.
            if (extension.equalsIgnoreCase("png")
                    || extension.equalsIgnoreCase("jpeg")
                    || extension.equalsIgnoreCase("jpg")
                    || extension.equalsIgnoreCase("gif")
                    || extension.equalsIgnoreCase("bmp")) {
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
                // A same-named file in the folder counts as already downloaded; neither size nor
                // content is checked.
                if (new File(userHomePath + File.separator + fileName).exists()) {
                    imageViewDownload.setVisible(false);

                    if (isImage == true) {

                        imageViewResourceFile.setImage(new Image(new File(userHomePath + File.separator + fileName).getAbsoluteFile().toURI().toString()));
                        // crop the image to a centred square
                        double newMeasure = (imageViewResourceFile.getImage().getWidth() < imageViewResourceFile.getImage().getHeight()) ? imageViewResourceFile.getImage().getWidth() : imageViewResourceFile.getImage().getHeight();
                        // E.g. a 300×200 picture: the side is 200, x = 50 and y = 0, so the
                        // viewport (50, 0, 200, 200) keeps the middle, which is then fitted into
                        // 50×50.
                        double x = (imageViewResourceFile.getImage().getWidth() - newMeasure) / 2;
                        double y = (imageViewResourceFile.getImage().getHeight() - newMeasure) / 2;
                        Rectangle2D rect = new Rectangle2D(x, y, newMeasure, newMeasure);

                        imageViewResourceFile.setViewport(rect);

                        imageViewResourceFile.setFitWidth(50);
                        imageViewResourceFile.setFitHeight(50);
                        imageViewResourceFile.setSmooth(true);

                    }

                    // Opening does nothing when Desktop is unsupported. If the OS cannot open the
                    // file, the dialog offers to open the containing folder instead.
                    // Off the JavaFX thread: on Linux, Desktop waits for the GTK loop that thread runs.
                    mainPain.setOnMouseClicked(e -> new Thread(() -> {

                        try {
                            File dir = new File(userHomePath + File.separator + fileName);
                            if (Desktop.isDesktopSupported()) {
                                Desktop.getDesktop().open(dir);
                            }
                        } catch (IOException ex) {
                            // The dialog creates new nodes and a Stage, so it is handed back to
                            // the JavaFX thread.
                            Platform.runLater(() -> showAlert(fileName, userHomePath));
                            System.err.println(ex.getMessage());
                        }

                    }).start());

                } else {

                    // Missing file: a 56 px indicator starting at progress 0 is added to the
                    // bubble, then the download icon, file view, indicator, URL, folder and
                    // picture flag go to DownloadTask.
                    ProgressIndicator indicator = new ProgressIndicator();
                    indicator.setPrefSize(56, 56);
                    indicator.setMinHeight(56);
                    indicator.setMinWidth(56);
                    mainPain.getChildren().add(indicator);
                    indicator.setProgress(0);

                    DownloadTask task = new DownloadTask(imageViewDownload, imageViewResourceFile, indicator,
                            chatMessageData.getChatMessage(), userHomePath, isImage);
                    task.execute();

                    // Creates the whole folder chain when absent; the outcome is only printed.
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
                // Any failure in the local check or download setup is printed, and the metadata
                // step below still runs.
                System.err.println("MalformedURLException: " + ex.getMessage());
            }

            // The file metadata is JSON; when Gson yields an object, its filename replaces the
            // URL-derived name and its byte count fills the size label.
            FileMimeData data = new Gson().fromJson(chatMessageData.getFileMimeData(), FileMimeData.class);
            if (data != null) {
                labelFileSize.setText(getFileSize(data.getFilesize()));
                labelFileName.setText(data.getFilename());
            }

        } catch (Exception ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds a small modal warning from localized strings asking whether to open the folder
     * instead; it creates a Stage, so it runs on the JavaFX thread. Cancel only closes; Yes
     * closes, then opens the folder with Desktop and logs any failure. A missing translation key
     * is logged and no dialog appears.
     */
    public void showAlert(String fileName, String folder) {
        try {
            VBox vBox = new VBox(20);
            HBox hBox = new HBox(20);
            hBox.setAlignment(Pos.CENTER);
            vBox.setAlignment(Pos.CENTER);
            Button btnCancel = new Button(PridaNia.appData.langData.getString("btn_cancel"));
            Button btnOk = new Button(PridaNia.appData.langData.getString("text_yes"));
            Text textMessage = new Text(PridaNia.appData.langData.getString("text_failed_to_open") + fileName + PridaNia.appData.langData.getString("text_open_file_dir"));
            textMessage.setStyle("-fx-padding:10 10 60 10 ;");
            textMessage.setWrappingWidth(220);

            btnOk.setStyle("-fx-padding:5 20 5 20 ;");

            hBox.getChildren().addAll(btnCancel, btnOk);
            vBox.getChildren().addAll(textMessage, hBox);
            Stage dialogStage = new Stage();
            dialogStage.setTitle(PridaNia.appData.langData.getString("text_warning"));
            dialogStage.getIcons().add(new Image(getClass().getResourceAsStream("/resource/images/icon_128.png")));

            dialogStage.initModality(Modality.APPLICATION_MODAL);
            dialogStage.setScene(new Scene(vBox));
            dialogStage.show();
            // Size is fixed after show, at 282×150, and the window cannot be resized.
            dialogStage.setHeight(150);
            dialogStage.setWidth(282);
            dialogStage.setResizable(false);

            btnCancel.setOnAction(event -> {
                dialogStage.close();
            });
            btnOk.setOnAction(event -> {
                try {
                    dialogStage.close();
                    Desktop.getDesktop().open(new File(folder));
                } catch (IOException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

            });
        } catch (JSONException ex) {
            Logger.getLogger(SenderFileCellDesign.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Root node from the FXML, for a list cell to place.
     */
    public AnchorPane getAnchorPane() {
        return anchorPaneMain;
    }

    /**
     * Divides by 1024 per step and formats with two decimals: 1536 gives 1.50 Kb, 5242880 gives
     * 5.00 Mb, 500 gives 0.49 Kb. Anything under 1 MiB, including 0 or a negative value, is shown
     * in Kb, and a terabyte or more returns an empty string.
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
     * Strips each listed sender bubble class, pending variants included, so a following add is not
     * combined with an earlier first or plain class; classes not present are ignored.
     */
    public void removeAllStyle(Node n) {
        n.getStyleClass().removeAll("comment-box-field-sender-pending-single",
                "comment-box-field-sender-single", "comment-box-field-sender-pending",
                "comment-box-field-sender", "comment-box-field-sender-pending-first", "comment-box-field-sender-first",
                "comment-box-field-sender-pending-first", "comment-box-field-sender-first");
    }
}
