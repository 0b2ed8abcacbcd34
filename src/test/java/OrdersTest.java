import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.Socket;

import org.junit.Test;

/** Events in the main menu, parkings, the order stream, the driver's order, the passenger, pick-up. */
public class OrdersTest extends Terminal {

    /** Logs in as driver 17 and has the dispatcher give an order (103): the order view. */
    static void order(String sound) throws Exception {
        logIn("5101", "1111", sound);
        // A give line holds client code, from, to, the ювіл flag and extra text, split by |,
        // matching the fields the order view shows.
        type("give 777002|пл. Ринок, 1|Вокзал|0|");
        shows("Вхідне замовлення");
        choose("Далі");
        shows("{Турбувати пасаж.}");
    }

    @Test
    public void eventsInTheMainMenu() throws Exception {
        logIn("5101", "1111", "0");
        choose("Звук вкл.");
        shows("{Звук викл.}");
        // driver 23 registers on a parking: the stand-in pushes UpdateParking, the menu is drawn anew
        Socket logIn = new Socket("127.0.0.1", 5100);
        logIn.getOutputStream().write("@OC(5102)[2222]@".getBytes());
        heard("OC(5102)");
        Socket[] other = new Socket[1];
        waitFor(() -> {
            try {
                other[0] = new Socket("127.0.0.1", 5102);
                return true;
            } catch (Exception e) {
                return false;
            }
        }, "driver 23's session");
        other[0].getOutputStream().write("@inSTOYNKA[<0>]@".getBytes());
        // Counts PZ7 lines instead of waiting for one, since earlier menu draws already printed
        // some; 3 marks the redraw after the push.
        waitFor(() -> heardTimes("[17] PZ7") == 3, "the menu drawn anew");
        type("msg Нове повідомлення");
        shows("[2] повідомлень");
        type("give 777002|пл. Ринок, 1|Вокзал|0|");
        shows("Вхідне замовлення");
        choose("Далі");
        shows("№зам= 103");
        other[0].close();
        logIn.close();
    }

    @Test
    public void parkingsAreRegisteredWithinTheirRules() throws Exception {
        logIn("5101", "1111", "1");
        choose("Стоянки");
        shows("{Реєстрація}");
        choose("Реєстрація");
        shows("Немає вибраних стоянок");
        shows("{Реєстрація}");
        // Selecting all three parkings goes over the allowed maximum, so registration is refused.
        for (int i = 0; i < 3; i++)
            choice().setSelectedIndex(i, true);
        choose("Реєстрація");
        shows("Максимально дозволена");
        shows("{Реєстрація}");
        choice().setSelectedIndex(0, true);
        choice().setSelectedIndex(2, true);
        choose("Реєстрація");
        heard("[17] inSTOYNKA [Центр, Аеропорт]");
        shows("Центр\r\nАеропорт");
        choose("Стоянки");
        // Registered parkings come back checked and marked [1], while Вокзал stays unchecked at
        // [0].
        assertTrue(shows("{Обновити}"), screen().contains("[x] [1]Центр\n[ ] [0]Вокзал\n[x] [1]Аеропорт"));
        choose("Обновити");
        waitFor(() -> heardTimes("[17] S") == 5, "the parkings asked again");
        choose("НАЗАД");
        shows("{Потік зам.}");
    }

    @Test
    public void theOrderStreamIsRefreshedAndAnOrderTaken() throws Exception {
        logIn("5101", "1111", "1");
        choose("Потік зам.");
        shows("Кіл. зам. [2]");
        choose("Ручне обновлення");
        heard("[17] MENUPOTIK");
        // Each refresh adds one LNZ request: the count is 2 after the manual one and 3 after
        // switching to automatic.
        waitFor(() -> heardTimes("[17] LNZ") == 2, "the stream asked again");
        choose("Автомат. обновл.");
        waitFor(() -> heardTimes("[17] LNZ") == 3, "the stream asked again");
        type("order 555300|вул. Лиса, 3|Сихів|0|");
        shows("Кіл. зам. [3]");
        // Element 2 is the order just pushed, the third in the list.
        choice().setSelectedIndex(2, true);
        choose("Взяти зам.");
        heard("[17] VVZ[103]");
        shows("звідки= вул. Лиса, 3");
    }

    @Test
    public void theDriversOrderIsAcceptedRefusedAndFinished() throws Exception {
        order("1");
        choose("Прийняття");
        heard("[17] PRZ");
        shows("{Виконання}");
        // Once the order is accepted, the order view drops its Прийняття command.
        assertFalse(screen().contains("{Прийняття}"));
        choose("Відмова");
        heard("[17] VDZ");
        shows("С т о я н к а");
        type("give 777002|пл. Ринок, 1|Вокзал|0|");
        choose("Далі");
        choose("Виконання");
        heard("[17] ZKZ");
        shows("С т о я н к а");
    }

    @Test
    public void thePassengerCommandsSendTheOrderNumber() throws Exception {
        order("1");
        choose("Турбувати пасаж.");
        heard("[17] ZVIN(103)");
        choose("Забрав пасажира");
        heard("[17] ZABRPAS(103)");
        choose("Запізнення зам.");
        shows("{Затвердити}");
        field(0, "7");
        choose("Затвердити");
        heard("[17] ZAPIZNZAM(7)");
    }

    @Test
    public void pickUpSendsOnlyATypedCodeAndAKnownCodeGivesTheOrder() throws Exception {
        logIn("5101", "1111", "1");
        choose("Підсадка");
        // Choosing Підсадка from the menu opens the client-code screen, which must stay put until
        // the user acts.
        stays("КОД КЛІЄНТА");
        choose("Назад");
        shows("{Стоянки}");
        choose("Підсадка");
        // The second choice confirms while the code field is still empty.
        choose("Підсадка");
        field(1, "999999");
        choose("Підсадка");
        heard("[17] PD(999999)");
        // A single PD line shows that the empty attempt sent nothing.
        assertEquals(1, heardTimes("[17] PD("));
        field(1, "777001");
        choose("Підсадка");
        shows("кл.код= 777001");
    }
}
