package pridaNia.dashboard.emoji;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Splits a message into text and emoji. A code point becomes an Emoji only when its picture
 * png_40/&lt;hex&gt;.png lies beside the message cells; any other symbol stays text.
 */
public class EmojiOne {

    private static final EmojiOne INSTANCE = new EmojiOne();
    /**
     * Records once per code point whether its picture exists, so each resource lookup happens only
     * once. The map is concurrent, so calls from several threads can share it.
     */
    private final Map<Integer, Boolean> hasPicture = new ConcurrentHashMap<>();

    public static EmojiOne getInstance() {
        return INSTANCE;
    }

    /**
     * Returns String and Emoji pieces in reading order; neighbouring text is joined into one
     * String.
     */
    public Queue<Object> toEmojiAndText(String text) {
        // An empty text gives an empty queue.
        Queue<Object> pieces = new LinkedList<>();
        StringBuilder pending = new StringBuilder();
        // Walks code points, not chars, so a symbol above U+FFFF arrives whole: U+1F600 is
        // 0x1f600.
        text.codePoints().forEach(codePoint -> {
            String hex = Integer.toHexString(codePoint);
            if (hasPicture.computeIfAbsent(codePoint, key -> EmojiOne.class.getResource("/pridaNia/dashboard/png_40/" + hex + ".png") != null)) {
                // Flushes the text held so far before adding the emoji, so reading order is kept.
                if (pending.length() > 0) {
                    pieces.add(pending.toString());
                    pending.setLength(0);
                }
                pieces.add(new Emoji(hex));
            } else {
                pending.appendCodePoint(codePoint);
            }
        });
        if (pending.length() > 0) {
            pieces.add(pending.toString());
        }
        return pieces;
    }
}
