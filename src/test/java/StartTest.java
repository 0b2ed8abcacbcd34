import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ImageItem;

import org.junit.Test;

/** The start screen, settings, help, quitting, the error alert. */
public class StartTest extends Terminal {

    @Test
    public void startScreenShowsTheTextAndItsCommands() {
        start();
        String s = screen();
        assertTrue(s, s.contains("JAVA термінал програмного комплекса"));
        for (String c : new String[] {"{Вхід}", "{Налаштування}", "{Допомога}", "{ВИХІД}"})
            assertTrue(s, s.contains(c));
    }

    @Test
    public void settingsSurviveARestartAndAnOddSoundFlagIsSavedAsOne() {
        start();
        // The sound flag is typed as 5; after the restart the field reads 1.
        settings("127.0.0.1", "5100", "5101", "1111", "5");
        choose("ВИХІД");
        waitFor(Terminal::ended, "the program ended");
        // The restarted MIDlet reads the settings back from the file-backed record store that
        // start() asks MicroEmulator for.
        start();
        choose("Налаштування");
        String s = shows("IP server");
        for (String f : new String[] {"IP server: 127.0.0.1", "Порт сервера: 5100", "Код: 5101", "Пароль: 1111", "не підтримує: 1"})
            assertTrue(s, s.contains(f));
        choose("Назад");
        shows("Вхід");
    }

    @Test
    public void helpShowsTheAboutScreenAndGoesBack() {
        start();
        choose("Допомога");
        assertTrue(shows("{НАЗАД}"), screen().contains("Всі права зареєстровані"));
        // Item 4 of the help form is checked as an image.
        assertTrue(((javax.microedition.lcdui.Form) current()).get(4) instanceof ImageItem);
        choose("НАЗАД");
        shows("Вхід");
    }

    @Test
    public void quitEndsTheProgram() {
        start();
        choose("ВИХІД");
        waitFor(Terminal::ended, "the program ended");
    }

    @Test
    public void onerrorShowsAnErrorAlertWithItsNumber() throws Exception {
        start();
        // The last argument, 42, becomes the number in the alert title, and the third becomes its
        // error string.
        M.onerror(3, "IOException", "no file", 42);
        assertEquals("Error #42", FW.alert.getTitle());
        assertEquals(AlertType.ERROR, FW.alert.getType());
        assertNotNull(FW.alert.getImage());
        assertTrue(FW.alert.getString().contains("ErrorString: no file"));
    }
}
