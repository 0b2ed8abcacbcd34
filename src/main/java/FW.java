import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts the thread that runs M and keeps the screen M built last
 * and the command the user chose last.
 */
public class FW extends MIDlet implements CommandListener {

    public static FW fw;
    public static Form form;
    public static List list;
    public static TextBox textBox;
    public static Alert alert;
    public static Displayable current;
    public static Command lastCommand;

    private boolean started;

    public void commandAction(Command c, Displayable d) {
        lastCommand = c;
    }

    protected void startApp() {
        // Lib_call pauses and resumes the MIDlet: start M once only
        if (started)
            return;
        started = true;
        fw = this;
        M.canvas = new M();
        M.buffer = Image.createImage(M.canvas.getWidth(), M.canvas.getHeight());
        M.graphics = M.buffer.getGraphics();
        new Thread(M.canvas).start();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

}
