/*
 * Holds two static strings for the server address and token, which any class can read, and
 * per-instance state for the signed-in agent, the main stage and the server settings. The language
 * labels follow a fixed order. addLanguage copies the bundled defaults into lang.txt. getLanguage
 * parses that file into langData. updateLanguage merges labels from the server into langData and
 * writes the whole object back. If getLanguage runs before lang.txt exists, the error is logged
 * and langData keeps its previous content.
 */
package pridaNia.utill;

import com.google.gson.Gson;

import pridaNia.dashboard.DashBoardController;
import pridaNia.utill.datamodel.LangLabels;
import pridaNia.utill.datamodel.UserData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.stage.Stage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State shared by the screens and cells: the server, the signed-in agent, the settings and the
 * language labels. The labels are kept in lang.txt under Downloads/pridaNia, next to the local
 * database.
 */
public class AppData {

    /**
     * Static, so the value set once is seen by every instance and every class; empty until
     * assigned.
     */
    public static String BASE_URL = "";
    public static String ACCESS_TOKEN = "";
    /**
     * Starts as an empty object; getLanguage replaces it whole, while updateLanguage changes it in
     * place.
     */
    public JSONObject langData = new JSONObject();
    private UserData userData;
    private int userId;
    private Stage stage;
    private String lngCode = "";
    private boolean cannedMsgEnabled;
    private boolean fileSharingEnabled;
    private boolean chatInit;
    private String extensions = "";
    /**
     * Kept as text, as the database stores it; reads "0" until setUploadSize is called.
     */
    private String uploadSize = "0";

    /**
     * The folder of lang.txt and of the local database.
     */
    public static File getDataFolder() {
        // Resolves to <home>/Downloads/pridaNia using the current user's home folder.
        File folder = new File(System.getProperty("user.home") + File.separatorChar + "Downloads" + File.separatorChar + "pridaNia");
        // mkdirs returns false when the folder already exists, and the result is ignored, so each
        // call creates the folder only when it is missing.
        folder.mkdirs();
        return folder;
    }

    private static File getLanguageFile() {
        return new File(getDataFolder(), "lang.txt");
    }

    /**
     * Writes the default English labels shipped with the program to lang.txt.
     */
    public void addLanguage() {
        try (InputStream in = AppData.class.getResourceAsStream("/resource/lang.json")) {
            // Files.write with no options creates or truncates lang.txt, so any labels merged
            // earlier by updateLanguage are replaced by the defaults.
            Files.write(getLanguageFile().toPath(), in.readAllBytes());
        } catch (IOException ex) {
            Logger.getLogger(AppData.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads lang.txt into langData.
     */
    public void getLanguage() {
        try {
            // The whole file is decoded as UTF-8; a missing file or invalid JSON is logged and
            // leaves langData unchanged.
            langData = new JSONObject(new String(Files.readAllBytes(getLanguageFile().toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException ex) {
            Logger.getLogger(AppData.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Puts the labels the server sent over the ones held, keeps the others, and writes the result
     * to lang.txt.
     */
    public void updateLanguage(LangLabels langLabels) {
        // Gson turns the labels into JSON text, with field names or their SerializedName as keys,
        // and org.json parses it back. Gson leaves out null fields by default, so a label the
        // server did not send keeps its held value.
        JSONObject labels = new JSONObject(new Gson().toJson(langLabels));
        for (String key : labels.keySet()) {
            // Example: held {"a":"x","b":"y"} and server {"b":"z"} give {"a":"x","b":"z"}.
            langData.put(key, labels.get(key));
        }
        try {
            // toString(2) indents the JSON by two spaces per level; the file is rewritten in full.
            Files.write(getLanguageFile().toPath(), langData.toString(2).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            Logger.getLogger(AppData.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Probes connectivity the same way as the dashboard does.
     */
    public static boolean isNetworkAvailable() {
        // Delegates to the dashboard's check, so both report the same result.
        return DashBoardController.isNetworkAvailable();
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Stage getStage() {
        return stage;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public String getLngCode() {
        return lngCode;
    }

    public void setLngCode(String lngCode) {
        this.lngCode = lngCode;
    }

    public boolean isCannedMsgEnabled() {
        return cannedMsgEnabled;
    }

    public void setCannedMsgEnabled(boolean cannedMsgEnabled) {
        this.cannedMsgEnabled = cannedMsgEnabled;
    }

    public boolean isFileSharingEnabled() {
        return fileSharingEnabled;
    }

    public void setFileSharingEnabled(boolean fileSharingEnabled) {
        this.fileSharingEnabled = fileSharingEnabled;
    }

    public boolean isChatInit() {
        return chatInit;
    }

    public void setChatInit(boolean chatInit) {
        this.chatInit = chatInit;
    }

    public String getExtensions() {
        return extensions;
    }

    public void setExtensions(String extensions) {
        this.extensions = extensions;
    }

    public String getUploadSize() {
        return uploadSize;
    }

    public void setUploadSize(String uploadSize) {
        this.uploadSize = uploadSize;
    }
}
