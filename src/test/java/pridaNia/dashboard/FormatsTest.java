package pridaNia.dashboard;

import pridaNia.dashboard.emoji.Emoji;
import pridaNia.dashboard.emoji.EmojiOne;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The rules the message cells and the details pane rest on.
 */
class FormatsTest {

    @Test
    void fileSizesChangeUnitAtEachPowerOf1024() {
        Locale.setDefault(Locale.US);
        assertEquals("0.50 Kb", SenderFileCellDesign.getFileSize(512));
        assertEquals("1024.00 Kb", SenderFileCellDesign.getFileSize(1024 * 1024 - 1));
        assertEquals("1.00 Mb", SenderFileCellDesign.getFileSize(1024 * 1024));
        assertEquals("1.00 Gb", SenderFileCellDesign.getFileSize(1024L * 1024 * 1024));
        assertEquals("", SenderFileCellDesign.getFileSize(1024L * 1024 * 1024 * 1024));
    }

    @Test
    void serverTimesAreShownInTheLocalZoneAndBadOnesUnchanged() {
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        DashBoardController dashboard = new DashBoardController();
        assertEquals("Mar 04, 2020 6:06 AM", dashboard.parseDateFormat("2020-03-04 5:06:07"));
        assertEquals("Mar 04, 2020 12:30 AM", dashboard.parseDateFormat("2020-03-03 23:30:00"));
        assertEquals("Mar 04, 2020 1:06 PM", dashboard.parseDateFormat("2020-03-04 12:06:07"));
        assertEquals("yesterday", dashboard.parseDateFormat("yesterday"));
    }

    @Test
    void messagesSplitIntoTextAndEmojiInReadingOrder() {
        List<String> pieces = new ArrayList<>();
        for (Object piece : EmojiOne.getInstance().toEmojiAndText("Hi \uD83D\uDE00\uD83D\uDC4D ok \u2764 \u2603")) {
            pieces.add(piece instanceof Emoji ? "[" + ((Emoji) piece).getHex() + "]" : (String) piece);
        }
        assertEquals(List.of("Hi ", "[1f600]", "[1f44d]", " ok ", "[2764]", " \u2603"), pieces);
    }
}
