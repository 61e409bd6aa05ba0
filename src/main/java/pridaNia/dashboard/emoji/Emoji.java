package pridaNia.dashboard.emoji;

/**
 * One emoji of a message, named by the hex code of its code point, e.g. "1f600".
 */
public class Emoji {

    private final String hex;

    /**
     * EmojiOne passes the lower-case hex from Integer.toHexString, with no padding.
     */
    public Emoji(String hex) {
        this.hex = hex;
    }

    public String getHex() {
        return hex;
    }
}
