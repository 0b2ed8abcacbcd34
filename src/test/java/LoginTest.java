import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Logging in, the three views of the main menu, the connection lost. */
public class LoginTest extends Terminal {

    @Test
    public void withNoServerTheProgramSaysSoAndReturnsToTheStartScreen() {
        start();
        // The arguments are IP, port, code, password and sound flag; nothing listens on port 5100
        // because server() was not called.
        settings("127.0.0.1", "5100", "5101", "1111", "1");
        choose("Вхід");
        shows("Не знайдено сервера");
        shows("{Вхід}");
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        server();
        start();
        settings("127.0.0.1", "5100", "5101", "9999", "1");
        choose("Вхід");
        shows("Ваші дані не знайдені");
        heard("OC(5101)[9999]: refused");
        choose("Назад");
        shows("{Вхід}");
    }

    @Test
    public void theParkingsViewAddsTheCommandsTheDriverMayUse() throws Exception {
        logIn("5101", "1111", "1");
        has(shows("{Звук вкл.}"), "С т о я н к а", "[1] повідомлень", "Кількість питань= 2", "{Стоянки}", "{Потік зам.}",
            "{Водії налаштування}", "{Блокування водія}", "{Підсадка}", "{Новини}", "{Звіт}", "{Ефір зняття}", "{SOS}",
            "{Вихід}", "{Написати повідомлення}", "{[1] Прочитати повідомлення}", "{[2] Опитування}", "{Позвонити}",
            "{Оновити програму}");
        heard("[17] PZ7");
        heard("[17] +");
        stop();
        logIn("5102", "2222", "1");
        String s = shows("{Звук вкл.}");
        has(s, "{Немає повідомлень}", "{Стоянки}");
        // Code 5102 gets a shorter menu, with none of these commands and no message counter.
        for (String c : new String[] {"{Потік зам.}", "{Водії налаштування}", "{Блокування водія}", "повідомлень\n"})
            assertFalse(c + " in " + s, s.contains(c));
    }

    @Test
    public void anOrderAndABlockedDriverHaveTheirOwnViews() throws Exception {
        logIn("5101", "1111", "1");
        type("give 777002|пл. Ринок, 1|Вокзал|1|дитяче крісло");
        choose("Далі");
        has(shows("{Звук вкл.}"), "З а м о в л е н н я", "№зам= 103", "звідки= пл. Ринок, 1", "куди= Вокзал",
            "кл.код= 777002", "ювіл= 1", "додат= дитяче крісло", "{Прийняття}", "{Виконання}", "{Відмова}",
            "{Турбувати пасаж.}", "{Забрав пасажира}", "{Запізнення зам.}", "{SOS}", "{Вихід}");
        stop();
        logIn("5104", "4444", "1");
        String s = shows("{Вихід}");
        has(s, "Вас заблоковано: борг за зміну", "{Немає повідомлень}", "{Оновити програму}");
        assertFalse(s, s.contains("{Стоянки}"));
    }

    @Test
    public void aLostConnectionIsToldWithSoundOrVibrationAndDaliEndsTheProgram() throws Exception {
        // Runs once with sound on and once with it off, so the lost-connection notice is checked
        // both ways.
        for (String sound : new String[] {"1", "0"}) {
            logIn("5102", "2222", sound);
            server.destroy();
            shows("Пропав звязок з СЕРВЕРОМ");
            choose("Далі");
            waitFor(Terminal::ended, "the program ended");
            stop();
        }
    }
}
