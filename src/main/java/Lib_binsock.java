/*
 * Keeps one stream connection in static fields: open closes any earlier one, then starts a reader
 * thread that copies each incoming byte into its own buffer and wakes any waiter. available and
 * read_byte take bytes from that buffer under the reader's lock, while write_bin and flush go
 * straight to the output stream. When debug is on, incoming bytes are gathered into a frame that
 * is printed at each '@', and each written text is printed whole.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * One socket connection at a time. A thread reads what arrives, so that available()
 * can tell a broken connection (-1) from one with nothing waiting (0).
 * The methods answer 0 for success and -1 for failure.
 */
public class Lib_binsock implements Runnable {

    private static StreamConnection connection;
    private static OutputStream output;
    private static Lib_binsock reader;
    private static int debugTarget;
    private static boolean debug;
    private static StringBuffer frameIn = new StringBuffer();

    private final InputStream input;
    private final StringBuffer received = new StringBuffer();
    private boolean ended;

    private Lib_binsock(InputStream input) {
        this.input = input;
    }

    /**
     * Runs until read returns -1 or throws; either way ended is set, and notifyAll wakes read_byte
     * so that it stops waiting.
     */
    public void run() {
        int b;
        do {
            try {
                b = input.read();
            } catch (Exception e) {
                b = -1;
            }
            synchronized (this) {
                if (b == -1)
                    ended = true;
                else
                    received.append((char) b);
                notifyAll();
            }
        } while (b != -1);
    }

    static public int open(String url) {
        // Dropping any earlier connection first keeps the static fields on a single connection; on
        // failure, close undoes whatever part was already opened.
        close();
        try {
            connection = (StreamConnection) Connector.open(url);
            output = connection.openOutputStream();
            reader = new Lib_binsock(connection.openInputStream());
            new Thread(reader).start();
        } catch (Exception e) {
            close();
            return -1;
        }
        return 0;
    }

    static public void close() {
        // Each close sits in its own try, so a failure of one still lets the others run, and the
        // fields are cleared at the end.
        try {
            if (reader != null)
                reader.input.close();
        } catch (Exception e) {
        }
        try {
            if (output != null)
                output.close();
        } catch (Exception e) {
        }
        try {
            if (connection != null)
                connection.close();
        } catch (Exception e) {
        }
        reader = null;
        output = null;
        connection = null;
    }

    /**
     * The bytes waiting to be read, or -1 when the connection is closed or broken.
     */
    static public int available() {
        // Copies the field once, since close may set it to null from another thread between the
        // check and the lock.
        Lib_binsock r = reader;
        if (r == null)
            return -1;
        synchronized (r) {
            if (r.received.length() > 0)
                return r.received.length();
            return r.ended ? -1 : 0;
        }
    }

    /**
     * The next byte, 0..255, waiting for it; -1 on an error or the end of the connection.
     */
    static public int read_byte() {
        Lib_binsock r = reader;
        if (r == null)
            return -1;
        int b;
        synchronized (r) {
            try {
                // Buffered bytes are served before the end is reported: with "ab" buffered and
                // ended set, two calls answer 'a' and 'b', and the third answers -1.
                while (r.received.length() == 0 && !r.ended)
                    r.wait();
            } catch (InterruptedException e) {
                return -1;
            }
            if (r.received.length() == 0)
                return -1;
            b = r.received.charAt(0);
            r.received.deleteCharAt(0);
        }
        if (debug) {
            frameIn.append((char) b);
            if (b == '@') {
                print("<< " + frameIn.toString());
                frameIn = new StringBuffer();
            }
        }
        return b;
    }

    static public int write_bin(String text) {
        if (output == null)
            return -1;
        try {
            // OutputStream.write keeps only the low 8 bits, so each char must be 0..255 to go out
            // unchanged.
            for (int i = 0; i < text.length(); i++)
                output.write(text.charAt(i));
        } catch (Exception e) {
            return -1;
        }
        if (debug)
            print(">> " + text);
        return 0;
    }

    static public int flush() {
        if (output == null)
            return -1;
        try {
            output.flush();
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    /**
     * Where debug output goes: 0 is the standard output.
     */
    static public void debug_register(int target) {
        debugTarget = target;
    }

    /**
     * 1 prints each frame sent and received, 0 stops that.
     */
    static public void enable_debug(int enable) {
        debug = enable == 1;
    }

    private static void print(String line) {
        if (debugTarget == 0)
            System.out.println(line);
    }

}
