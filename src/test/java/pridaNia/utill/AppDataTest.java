package pridaNia.utill;

import pridaNia.utill.datamodel.LangLabels;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AppDataTest {

    @BeforeAll
    static void newHome() throws IOException {
        System.setProperty("user.home", Files.createTempDirectory("pridaNia-lang").toString());
    }

    @Test
    void defaultLabelsHoldEveryKeyTheCodeReads() throws IOException {
        AppData appData = new AppData();
        appData.addLanguage();
        appData.getLanguage();
        Pattern read = Pattern.compile("langData\\.getString\\(\"([a-z_]+)\"\\)");
        int keys = 0;
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".java"))::iterator) {
                Matcher matcher = read.matcher(Files.readString(file));
                while (matcher.find()) {
                    assertTrue(!appData.langData.optString(matcher.group(1)).isEmpty(), matcher.group(1) + " in " + file);
                    keys++;
                }
            }
        }
        assertTrue(keys > 100);
    }

    @Test
    void serverLabelsReplaceTheDefaultsTheyNameAndAreKept() {
        AppData appData = new AppData();
        appData.addLanguage();
        appData.getLanguage();
        LangLabels labels = new LangLabels();
        labels.setBtn_login("Anmelden");
        appData.updateLanguage(labels);
        assertEquals("Anmelden", appData.langData.getString("btn_login"));
        assertEquals("Logout", appData.langData.getString("btn_logout"));
        AppData restarted = new AppData();
        restarted.getLanguage();
        assertEquals("Anmelden", restarted.langData.getString("btn_login"));
        assertEquals("Logout", restarted.langData.getString("btn_logout"));
    }
}
