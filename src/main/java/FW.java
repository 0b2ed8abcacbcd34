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
    public static Form F;
    public static List L;
    public static TextBox TB;
    public static Alert A;
    public static Displayable CD;
    public static Command LC;

    private boolean started;

    public void commandAction(Command c, Displayable d) {
        LC = c;
    }

    protected void startApp() {
        // Lib_call pauses and resumes the MIDlet: start M once only
        if (started)
            return;
        started = true;
        fw = this;
        M.T = new M();
        M.I = Image.createImage(M.T.getWidth(), M.T.getHeight());
        M.G = M.I.getGraphics();
        new Thread(M.T).start();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

}
