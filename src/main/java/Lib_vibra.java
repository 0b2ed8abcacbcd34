import javax.microedition.lcdui.Display;

public class Lib_vibra {

    /**
     * Vibrates for ms milliseconds; 0 when the device vibrates, otherwise -1.
     */
    static public int vibrate(int ms) {
        try {
            if (!Display.getDisplay(FW.fw).vibrate(ms))
                return -1;
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

}
