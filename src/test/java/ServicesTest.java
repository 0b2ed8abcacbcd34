import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** News, report, messages, survey, drivers' data, blocking, call, SOS, leaving and update. */
public class ServicesTest extends Terminal {

    @Test
    public void news() throws Exception {
        logIn("5102", "2222", "1");
        choose("Новини");
        has(shows("{НАЗАД}"), "Н о в и н и", "З понеділка працює нова стоянка біля ринку.", "перевірте шини перед зимою.");
        heard("[23] NEWS");
        // The news screen must remain after the NEWS request is answered.
        stays("{НАЗАД}");
        choose("НАЗАД");
        shows("{Новини}");
    }

    @Test
    public void aDriversReportAndTheWholeServicesReport() throws Exception {
        logIn("5102", "2222", "1");
        choose("Звіт");
        String s = shows("{Назад}");
        has(s, "З в і т", "Позивний : 23]", "Активні водії [23]", "Кількість активних водіїв =1");
        // Code 5102 sees only its own report; the parking total belongs to the whole-services
        // report shown to 5103.
        assertFalse(s, s.contains("Кількість водіїв на стоянках"));
        stays("{Назад}");
        choose("Назад");
        shows("{Звіт}");
        stop();
        logIn("5103", "3333", "1");
        choose("Звіт");
        // 86400000 ms is one day, so this is yesterday's date in the dd.MM.yyyy form the report
        // uses.
        String yesterday = new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() - 86400000L));
        has(shows("{Назад}"), "Кіл. замовл за [" + yesterday + "]=0", "Кількість водіїв на стоянках =0");
    }

    @Test
    public void aMessageReachesTheServerInCyrillic() throws Exception {
        logIn("5101", "1111", "1");
        choose("Написати повідомлення");
        field(0, "Диспетчер Ігор");
        // Holds Є, Ї, І and Ё alongside plain letters, so any loss on the Cyrillic path shows in
        // the printed line.
        field(1, "Єва і Її брат Іван, ще Ёж: ЮЯ юя");
        choose("Відправити");
        heard("[17] SKARGA to: Диспетчер Ігор; text: Єва і Її брат Іван, ще Ёж: ЮЯ юя");
    }

    @Test
    public void personalMessagesAreReadAndCleared() throws Exception {
        logIn("5101", "1111", "1");
        choose("[1] Прочитати повідомлення");
        has(shows("{Очистити список}"), "Особисті повідомлення", "Зайдіть у диспетчерську за путівкою.");
        stays("{Очистити список}");
        choose("Очистити список");
        heard("[17] OSOBPOVREADE");
        shows("{Немає повідомлень}");
    }

    @Test
    public void aSurveyTakesAChosenOrAnOwnAnswerButNotAnEmptyOne() throws Exception {
        logIn("5101", "1111", "1");
        // First an empty own answer, which must not be sent, then a real one.
        for (String own : new String[] {"", "Вечірня зміна"}) {
            choose("[2] Опитування");
            shows("Чи зручна нова програма?");
            choose("ДАЛІ");
            choose("Своя відповідь");
            field(0, own);
            choose("Відправити");
            shows("{Звук вкл.}");
        }
        heard("[17] VidVid question 1: Вечірня зміна");
        assertEquals(1, heardTimes("VidVid"));
        // The survey counter has dropped from [2] to [1] after one answer.
        choose("[1] Опитування");
        has(shows("{ДАЛІ}"), "Яка зміна вам зручніша?");
        choose("ДАЛІ");
        choice().setSelectedIndex(1, true);
        // The second survey offers no own-answer command.
        assertFalse(screen().contains("{Своя відповідь}"));
        choose("Відправити");
        heard("[17] VidVid question 2: Нічна");
        // With both surveys answered, the menu no longer lists Опитування.
        assertFalse(shows("{Звук вкл.}").contains("Опитування"));
    }

    @Test
    public void driversData() throws Exception {
        logIn("5101", "1111", "1");
        choose("Водії налаштування");
        has(shows("{НАЗАД}"), "Д а н і  в о д і ї в", "17: 5101 / 1111", "31: 5104 / 4444");
        heard("[17] LOGINANDPASS");
        stays("{НАЗАД}");
    }

    @Test
    public void blockingNeedsBothFieldsAndTheDriverThenSeesTheBlockedView() throws Exception {
        logIn("5101", "1111", "1");
        choose("Блокування водія");
        choose("Блокувати");
        // Each refused Блокувати leaves the same screen, so again() lets the next field be typed
        // there.
        again();
        field(0, "17");
        choose("Блокувати");
        again();
        field(1, "Тест блокування");
        choose("Блокувати");
        shows("Вас заблоковано: Тест блокування");
        assertEquals(1, heardTimes("BLOCKDRIVER"));
    }

    @Test
    public void callHandsTheNumberToThePhone() throws Exception {
        logIn("5101", "1111", "1");
        choose("Позвонити");
        field(0, "0501234567");
        choose("Позвонити");
        // platform collects texts from MicroEmulator's message listener, where the tel: request
        // lands.
        waitFor(() -> platform.toString().contains("tel:0501234567"), "the call request");
        assertEquals(0, Lib_call.phone("0501234567"));
    }

    @Test
    public void sos() throws Exception {
        logIn("5101", "1111", "1");
        choose("SOS");
        heard("[17] SOS");
    }

    @Test
    public void offTheAirEndsTheProgram() throws Exception {
        logIn("5101", "1111", "1");
        choose("Ефір зняття");
        heard("[17] EXIT");
        waitFor(Terminal::ended, "the program ended");
    }

    @Test
    public void exitEndsTheProgram() throws Exception {
        logIn("5101", "1111", "1");
        choose("Вихід");
        heard("[17] CLOSE");
        waitFor(Terminal::ended, "the program ended");
    }

    @Test
    public void updateHandsTheAddressToThePlatformAndEndsTheProgram() throws Exception {
        logIn("5101", "1111", "1");
        choose("Оновити програму");
        heard("[17] CLOSE");
        waitFor(Terminal::ended, "the program ended");
        // The download address is looked for among platform's texts.
        waitFor(() -> platform.toString().contains("http://update.example/download/client.jad"), "the update request");
    }
}
