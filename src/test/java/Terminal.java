import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Assert;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Runs the MIDlet FW in MicroEmulator's Headless, and the dispatch stand-in as README starts it,
 * and acts as their user: chooses the commands of the screen shown, types into its fields,
 * types the dispatcher's lines. Test classes extend it.
 */
public class Terminal {

    /** Texts drawn on M's canvas (M.zastavka), in order. */
    static final List<String> drawn = Collections.synchronizedList(new ArrayList<>());
    /** URLs the MIDlet handed to the platform. */
    static final List<String> platform = Collections.synchronizedList(new ArrayList<>());
    /** Lines the stand-in printed. */
    static final List<String> served = Collections.synchronizedList(new ArrayList<>());
    static Process server;
    static Writer dispatcher;
    /** The screen the last command was chosen on: what the user does next is on a later screen. */
    static Displayable chosenOn;

    static {
        Message.addListener((level, title, text, error) -> platform.add(text));
    }

    /** Starts the program, as its user does, and waits for the start screen. */
    static void start() {
        FW.fw = null;
        FW.current = null;
        chosenOn = null;
        drawn.clear();
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "FW"});
        // Display.getDisplay makes the MIDlet's Display on its first call, unguarded: leave that call to M
        waitFor(() -> FW.fw != null && FW.current != null, "the MIDlet started");
        M.graphics = new Recorder(M.graphics);
        shows("Вхід");
    }

    /** Starts the stand-in as README does, with its own data file. */
    static void server() throws Exception {
        served.clear();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/DispatchServer.java", "5100", "stubs/dispatch.txt")
            .redirectErrorStream(true).start();
        dispatcher = new OutputStreamWriter(server.getOutputStream(), StandardCharsets.UTF_8);
        Process p = server;
        new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; )
                    served.add(line);
            } catch (Exception e) {
            }
        }).start();
        heard("dispatch stand-in on");
    }

    /** Starts the stand-in and the program, saves these settings and logs in. */
    static void logIn(String code, String password, String sound) throws Exception {
        server();
        start();
        settings("127.0.0.1", "5100", code, password, sound);
        choose("Вхід");
        shows("Стоянки|Відмова|Прочитати|Немає повідомлень");
    }

    static void settings(String... values) {
        choose("Налаштування");
        for (int i = 0; i < values.length; i++)
            field(i, values[i]);
        choose("Зберегти");
        shows("Вхід");
    }

    /** Types text into the text box shown, or into the text field at item i of the form shown. */
    static void field(int i, String text) {
        Displayable d = ready();
        if (d instanceof TextBox)
            ((TextBox) d).setString(text);
        else
            ((TextField) ((Form) d).get(i)).setString(text);
    }

    /** The list shown, or the choice group at the top of the form shown. */
    static Choice choice() {
        Displayable d = ready();
        return (Choice) (d instanceof Form ? ((Form) d).get(0) : d);
    }

    /** Lets the user act again on the screen the last command was chosen on, once M has taken that command. */
    static void again() {
        waitFor(() -> FW.lastCommand == null, "the command taken");
        chosenOn = null;
    }

    /** The screen after the one the last command was chosen on, once M has added its commands. */
    static Displayable ready() {
        waitFor(() -> current() != chosenOn && !commands(current()).isEmpty(), "the next screen");
        return current();
    }

    /** Types a line as the dispatcher at the stand-in. */
    static void type(String line) throws Exception {
        dispatcher.write(line + "\n");
        dispatcher.flush();
    }

    static Displayable current() {
        return Display.getDisplay(FW.fw).getCurrent();
    }

    static List<Command> commands(Displayable d) {
        try {
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            List<Command> all = new ArrayList<>();
            for (Object c : (List<?>) m.invoke(d))
                all.add((Command) c);
            return all;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Command command(Displayable d, String label) {
        for (Command c : commands(d))
            if (c.getLabel().equals(label))
                return c;
        return null;
    }

    /** Chooses the command of that label on the screen after the last one chosen on, once it has it. */
    static void choose(String label) {
        Displayable[] d = new Displayable[1];
        waitFor(() -> (d[0] = current()) != chosenOn && command(d[0], label) != null, "a command " + label);
        chosenOn = d[0];
        FW.fw.commandAction(command(d[0], label), d[0]);
    }

    /** What the screen shown holds: title, items, elements, commands; and the text drawn on M's canvas. */
    static String screen() {
        Displayable d = current();
        if (d == null)
            return "";
        StringBuilder b = new StringBuilder(d.getTitle() == null ? "" : d.getTitle());
        if (d instanceof Form)
            for (int i = 0; i < ((Form) d).size(); i++) {
                Item item = ((Form) d).get(i);
                b.append('\n').append(item.getLabel() == null ? "" : item.getLabel());
                if (item instanceof StringItem)
                    b.append(((StringItem) item).getText());
                if (item instanceof TextField)
                    b.append(": ").append(((TextField) item).getString());
                if (item instanceof Choice)
                    elements(b, (Choice) item);
            }
        if (d instanceof Choice)
            elements(b, (Choice) d);
        if (d instanceof TextBox)
            b.append('\n').append(((TextBox) d).getString());
        if (d == M.canvas)
            synchronized (drawn) {
                b.append('\n').append(String.join("", drawn));
            }
        for (Command c : commands(d))
            b.append("\n{").append(c.getLabel()).append('}');
        return b.toString();
    }

    private static void elements(StringBuilder b, Choice c) {
        for (int i = 0; i < c.size(); i++)
            b.append('\n').append(c.isSelected(i) ? "[x] " : "[ ] ").append(c.getString(i));
    }

    /** Waits until the screen after the last one chosen on holds one of the texts split by |, and returns it. */
    static String shows(String texts) {
        String[] any = texts.split("\\|");
        waitFor(() -> {
            for (String t : any)
                if (current() != chosenOn && screen().contains(t))
                    return true;
            return false;
        }, texts);
        return screen();
    }

    /** Waits for the screen that holds text, and asserts that it is still shown a second later. */
    static void stays(String text) throws InterruptedException {
        shows(text);
        Displayable d = current();
        Thread.sleep(1000);
        Assert.assertSame(text + " left at once", d, current());
    }

    /** Asserts that the screen holds each of the texts. */
    static void has(String screen, String... texts) {
        for (String t : texts)
            Assert.assertTrue(t + " in " + screen, screen.contains(t));
    }

    /** Waits until the stand-in has printed a line holding text. */
    static void heard(String text) {
        waitFor(() -> heardTimes(text) > 0, text + " at the stand-in");
    }

    static int heardTimes(String text) {
        int n = 0;
        synchronized (served) {
            for (String line : served)
                if (line.contains(text))
                    n++;
        }
        return n;
    }

    static boolean ended() {
        try {
            Field f = MIDlet.class.getDeclaredField("destroyed");
            f.setAccessible(true);
            return f.getBoolean(FW.fw);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(Supplier<Boolean> condition, String what) {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.get()) {
            if (System.currentTimeMillis() > end)
                Assert.fail("waited for " + what + (FW.fw == null ? "" : ", on the screen:\n" + screen()) + "\nthe stand-in printed: " + served);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Ends what the test left running: the stand-in, and the thread of M. */
    @After
    public void stop() throws Exception {
        if (server != null)
            server.destroy();
        server = null;
        for (Thread t : Thread.getAllStackTraces().keySet())
            for (StackTraceElement e : t.getStackTrace())
                if (e.getClassName().equals("M") && e.getMethodName().equals("run"))
                    for (int i = 0; i < 100 && t.isAlive(); i++) {
                        t.interrupt();
                        t.join(100);
                    }
        Lib_binsock.close();
        if (FW.fw != null && !ended())
            FW.fw.destroyApp(true);
    }

    /** M's Graphics, noting the texts M draws. */
    static class Recorder extends Graphics {
        final Graphics g;

        Recorder(Graphics g) {
            this.g = g;
        }

        public void drawString(String s, int x, int y, int anchor) {
            drawn.add(s);
            g.drawString(s, x, y, anchor);
        }

        public void fillRect(int x, int y, int w, int h) {
            g.fillRect(x, y, w, h);
        }

        public void drawImage(Image i, int x, int y, int anchor) {
            g.drawImage(i, x, y, anchor);
        }

        public void setColor(int r, int gr, int b) {
            g.setColor(r, gr, b);
        }

        public int getRedComponent() {
            return g.getRedComponent();
        }

        public int getGreenComponent() {
            return g.getGreenComponent();
        }

        public int getBlueComponent() {
            return g.getBlueComponent();
        }

        public Font getFont() {
            return g.getFont();
        }
    }
}
