/*
 * Stores the app's local data in SQLite. Every public method opens its own connection to
 * pridaNia.db in the shared data folder and closes it before returning. A single-value setting is
 * a name/value row in settings, written with setSetting and read with getSetting. Messages live in
 * conversation, and their link previews live in url_info, linked by the message id. Closed chats
 * live in history. createDB has to run before the other methods, because they expect the tables to
 * exist. SQL errors are logged and swallowed: writes silently do nothing, and reads fall back to
 * "", null or an empty list.
 */
package pridaNia.utill;

import pridaNia.utill.datamodel.ChatListData;
import pridaNia.utill.datamodel.ChatMessageData;
import pridaNia.utill.datamodel.UrlPreview;
import pridaNia.utill.datamodel.UserData;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The local SQLite database, beside lang.txt: the server and token, the app settings, the
 * remembered user, the cached conversations with their link previews, and the closed chats.
 */
public class DataBaseHelper {

    /**
     * IF NOT EXISTS lets createDB run at every start; an existing table is left as it is, so a
     * column added here does not reach a database file that already holds that table.
     */
    private static final String[] SCHEMA = {
        "CREATE TABLE IF NOT EXISTS settings (name TEXT PRIMARY KEY, value TEXT)",
        "CREATE TABLE IF NOT EXISTS user (id INTEGER, display_name TEXT, profile_pic TEXT, email TEXT, bg_color TEXT)",
        "CREATE TABLE IF NOT EXISTS conversation (id INTEGER, name TEXT, profile_pic TEXT, bg_color TEXT, chat_session_id INTEGER,"
        + " sender_id INTEGER, chat_message TEXT, sort_order INTEGER, message_type TEXT, message_meta TEXT, user_id INTEGER,"
        + " UNIQUE (chat_session_id, sort_order))",
        "CREATE TABLE IF NOT EXISTS url_info (message_id INTEGER, title TEXT, description TEXT, image TEXT, url TEXT)",
        "CREATE TABLE IF NOT EXISTS history (id INTEGER PRIMARY KEY, name TEXT, email TEXT, ip_address TEXT, page_title TEXT,"
        + " page_url TEXT, profile_pic TEXT, department TEXT, unread INTEGER, location TEXT, bg_color TEXT, site_name TEXT,"
        + " site_url TEXT, meta_data TEXT, started_at TEXT)"};

    private Connection connect() throws SQLException {
        // A new connection on each call; the SQLite driver creates the file on first use. JDBC
        // connections autocommit by default, so each write is visible to the next call.
        return DriverManager.getConnection("jdbc:sqlite:" + new File(AppData.getDataFolder(), "pridaNia.db").getAbsolutePath());
    }

    private void update(String sql, Object... values) {
        try (Connection connection = connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
            // JDBC parameters are numbered from 1, so values[i] binds to placeholder i + 1, in the
            // same order as the ? marks.
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
        } catch (SQLException ex) {
            // Failures are only logged, so callers cannot tell whether the write happened.
            Logger.getLogger(DataBaseHelper.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void createDB() {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            // Runs the statements in array order on one statement object; if one fails, the rest
            // are skipped.
            for (String sql : SCHEMA) {
                statement.executeUpdate(sql);
            }
        } catch (SQLException ex) {
            Logger.getLogger(DataBaseHelper.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void setSetting(String name, String value) {
        // name is the primary key, so writing a name again replaces its value and each name has at
        // most one row.
        update("INSERT OR REPLACE INTO settings (name, value) VALUES (?, ?)", name, value);
    }

    /**
     * A setting that was never stored reads as "".
     */
    private String getSetting(String name) {
        try (Connection connection = connect(); PreparedStatement statement = connection.prepareStatement("SELECT value FROM settings WHERE name = ?")) {
            statement.setString(1, name);
            ResultSet resultSet = statement.executeQuery();
            // A row stored with a null value also reads as "", the same as a name never written.
            if (resultSet.next() && resultSet.getString(1) != null) {
                return resultSet.getString(1);
            }
        } catch (SQLException ex) {
            Logger.getLogger(DataBaseHelper.class.getName()).log(Level.SEVERE, null, ex);
        }
        return "";
    }

    public void addBaseUrl(String baseUrl, String accessToken) {
        // Two separate writes on separate connections; if the second fails, the first stays
        // stored.
        setSetting("base_url", baseUrl);
        setSetting("access_token", accessToken);
    }

    public String getBaseUrl() {
        return getSetting("base_url");
    }

    public void addAccessToken(String accessToken) {
        setSetting("access_token", accessToken);
    }

    public String getAccesssToken() {
        return getSetting("access_token");
    }

    public void addAppSettings(String uploadSize, String languageVersion, int timeInterval, String extensions,
            String initiateChats, String cannedMessages, String fileSharing) {
        setSetting("upload_size", uploadSize);
        setSetting("language_version", languageVersion);
        // Stored as text, e.g. 30 becomes "30".
        setSetting("time_interval", String.valueOf(timeInterval));
        setSetting("extensions", extensions);
        setSetting("initiate_chats", initiateChats);
        setSetting("canned_messages", cannedMessages);
        setSetting("file_sharing", fileSharing);
    }

    public String getUploadSize() {
        return getSetting("upload_size");
    }

    public String getExtensions() {
        return getSetting("extensions");
    }

    public String getCurrentLanguageVersion() {
        return getSetting("language_version");
    }

    public boolean isCannedMsgEnabled() {
        // Only "yes" in any letter case counts as enabled; "1", "true" or an unset value read as
        // false.
        return getSetting("canned_messages").equalsIgnoreCase("yes");
    }

    public boolean isFileSharingEnabled() {
        return getSetting("file_sharing").equalsIgnoreCase("yes");
    }

    public boolean isChatInit() {
        return getSetting("initiate_chats").equalsIgnoreCase("yes");
    }

    public void addUser(int id, String displayName, String profilePic, String email, String bgColor) {
        // A plain INSERT with no key, so each call adds one more row; getUserDetail uses only the
        // first row returned.
        update("INSERT INTO user (id, display_name, profile_pic, email, bg_color) VALUES (?, ?, ?, ?, ?)", id, displayName, profilePic, email, bgColor);
    }

    /**
     * The remembered user, or null when none is stored.
     */
    public UserData getUserDetail() {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            ResultSet resultSet = statement.executeQuery("SELECT id, display_name, profile_pic, email, bg_color FROM user");
            if (resultSet.next()) {
                return new UserData(resultSet.getInt(1), resultSet.getString(2), resultSet.getString(3), resultSet.getString(4), resultSet.getString(5));
            }
        } catch (SQLException ex) {
            Logger.getLogger(DataBaseHelper.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    public void deleteUser() {
        // Removes every stored user row.
        update("DELETE FROM user");
    }

    /**
     * A message is keyed by its session and sort order, so storing it again under the server's id
     * replaces the row stored before under the sort order.
     */
    public void addConversation(long id, String name, String profilePic, String bgColor, int chatSessionId, int senderId,
            String chatMessage, long sortOrder, String messageType, String fileMimeData, int userId) {
        // The UNIQUE pair (chat_session_id, sort_order) makes REPLACE delete the clashing row
        // first. Example: session 7, sort order 3, stored with id 1 and then with id 40, leaves
        // one row with id 40. url_info rows still point at id 1.
        update("INSERT OR REPLACE INTO conversation (id, name, profile_pic, bg_color, chat_session_id, sender_id, chat_message,"
                + " sort_order, message_type, message_meta, user_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                id, name, profilePic, bgColor, chatSessionId, senderId, chatMessage, sortOrder, messageType, fileMimeData, userId);
    }

    /**
     * The messages of a session in sort order, each with the link previews stored for it.
     */
    public ArrayList<ChatMessageData> getConversationList(int sessionId) {
        // Returned empty when the session has no messages; if a query fails partway, it holds the
        // rows read up to that point.
        ArrayList<ChatMessageData> messages = new ArrayList<>();
        try (Connection connection = connect();
                PreparedStatement statement = connection.prepareStatement("SELECT id, sort_order, name, profile_pic, chat_message,"
                        + " sender_id, chat_session_id, message_type, message_meta, bg_color FROM conversation"
                        + " WHERE chat_session_id = ? ORDER BY sort_order");
                PreparedStatement previews = connection.prepareStatement("SELECT title, description, image, url FROM url_info WHERE message_id = ?")) {
            statement.setInt(1, sessionId);
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                ArrayList<UrlPreview> urlPreviews = new ArrayList<>();
                // Links a preview to its message by the conversation id in column 1.
                previews.setLong(1, resultSet.getLong(1));
                // Executing the statement again closes the ResultSet of the previous message, as
                // JDBC requires.
                ResultSet previewSet = previews.executeQuery();
                while (previewSet.next()) {
                    urlPreviews.add(new UrlPreview(previewSet.getString(1), previewSet.getString(2), previewSet.getString(3), previewSet.getString(4)));
                }
                // Every cached message gets the status "read"; the remaining arguments follow the
                // SELECT column order, except that the status sits between columns 5 and 6.
                messages.add(new ChatMessageData(resultSet.getInt(1), resultSet.getLong(2), resultSet.getString(3), resultSet.getString(4),
                        resultSet.getString(5), "read", resultSet.getInt(6), resultSet.getInt(7), resultSet.getString(8),
                        resultSet.getString(9), resultSet.getString(10), urlPreviews));
            }
        } catch (SQLException ex) {
            Logger.getLogger(DataBaseHelper.class.getName()).log(Level.SEVERE, null, ex);
        }
        return messages;
    }

    public void addUrlInfo(int messageId, String title, String description, String image, String url) {
        // A plain INSERT, so storing the same preview twice gives two rows, and
        // getConversationList returns both.
        update("INSERT INTO url_info (message_id, title, description, image, url) VALUES (?, ?, ?, ?, ?)", messageId, title, description, image, url);
    }

    /**
     * A closed chat is keyed by its id, so storing it again replaces it.
     */
    public void addHistoryVisitor(int id, String name, String email, String ipAddress, String panelName, String panelAddress,
            String profilePic, String department, int unread, String location, String bgColor, String siteName, String siteUrl,
            String metaData, String startTime) {
        // panelName and panelAddress are stored as page_title and page_url. REPLACE overwrites
        // every column, unread included.
        update("INSERT OR REPLACE INTO history (id, name, email, ip_address, page_title, page_url, profile_pic, department, unread,"
                + " location, bg_color, site_name, site_url, meta_data, started_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                id, name, email, ipAddress, panelName, panelAddress, profilePic, department, unread, location, bgColor, siteName, siteUrl,
                metaData, startTime);
    }

    /**
     * The closed chats, newest first.
     */
    public ArrayList<ChatListData> getHistoryUsers() {
        ArrayList<ChatListData> users = new ArrayList<>();
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            // Sorted by id descending, e.g. ids 12, 9, 3.
            ResultSet resultSet = statement.executeQuery("SELECT id, name, email, ip_address, page_title, page_url, profile_pic, department,"
                    + " unread, location, bg_color, site_name, site_url, meta_data, started_at FROM history ORDER BY id DESC");
            while (resultSet.next()) {
                // An empty string fills the eighth argument, which no history column supplies;
                // from there on, column n goes to argument n + 1.
                users.add(new ChatListData(resultSet.getInt(1), resultSet.getString(2), resultSet.getString(3), resultSet.getString(4),
                        resultSet.getString(5), resultSet.getString(6), resultSet.getString(7), "", resultSet.getString(8),
                        resultSet.getInt(9), resultSet.getString(10), resultSet.getString(11), resultSet.getString(12),
                        resultSet.getString(13), resultSet.getString(14), resultSet.getString(15)));
            }
        } catch (SQLException ex) {
            Logger.getLogger(DataBaseHelper.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Empty when no closed chat is stored or the query fails.
        return users;
    }
}
