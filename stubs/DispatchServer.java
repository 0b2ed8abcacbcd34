// Stand-in for the taxi dispatch server, which can't be had here: a small server that answers
// the terminal's requests of shared/protocol.md from the data file beside it and from what the
// terminals send. It is not the real server.
//
// Run from the checkout:  java stubs/DispatchServer.java [port] [data file]
// (defaults: 5100 and stubs/dispatch.txt). It listens on 127.0.0.1.
// Lines typed on its standard input stand for the dispatcher:
//   order client|from|to|jubilee 0/1|note   adds an order to the stream (pushes UpdatePoticZam)
//   give client|from|to|jubilee 0/1|note    gives a new order to each connected driver without one (RefleshDataZam)
//   msg text                                 sends the connected drivers a personal message (InsertPersonalMsg)
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DispatchServer {

    static final Charset WIN = Charset.forName("windows-1251");
    static final Object LOCK = new Object();
    static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    static final InetAddress HOST = InetAddress.getLoopbackAddress();

    static class Driver {
        String code, password, callsign, blocked;
        boolean zam, loginPass, blockDriver;
        Order order;
        List<String> messages = new ArrayList<>();
        Set<String> answered = new HashSet<>();
        OutputStream out;
    }

    static class Order {
        int number;
        String date, client, from, to, jubilee, note;
        boolean accepted;
    }

    static class Survey {
        String id, question;
        boolean own;
        List<String> answers = new ArrayList<>();
    }

    static final Map<String, Driver> drivers = new LinkedHashMap<>();
    static final Map<String, String[]> clients = new HashMap<>();
    static final Map<String, List<Driver>> queues = new LinkedHashMap<>();
    static final List<Order> stream = new ArrayList<>();
    static final List<String> news = new ArrayList<>();
    static final List<Survey> surveys = new ArrayList<>();
    static final List<String[]> finished = new ArrayList<>(); // date, callsign, jubilee
    static int maxParkings;
    static int nextNumber = 101;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5100;
        load(Path.of(args.length > 1 ? args[1] : "stubs/dispatch.txt"));
        ServerSocket server = new ServerSocket(port, 50, HOST);
        OUT.println("dispatch stand-in on " + HOST.getHostAddress() + ":" + port + ", " + drivers.size() + " drivers");
        Thread listener = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> logIn(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        listener.start();
        Scanner in = new Scanner(System.in, StandardCharsets.UTF_8);
        while (in.hasNextLine())
            dispatcher(in.nextLine().trim());
    }

    static void load(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "driver" -> {
                    Driver d = new Driver();
                    d.code = f[1];
                    d.password = f[2];
                    d.callsign = f[3];
                    d.zam = f[4].equals("1");
                    d.loginPass = f[5].equals("1");
                    d.blockDriver = f[6].equals("1");
                    d.blocked = f.length > 7 && !f[7].isEmpty() ? f[7] : null;
                    drivers.put(d.code, d);
                }
                case "client" -> clients.put(f[1], f);
                case "maxparkings" -> maxParkings = Integer.parseInt(f[1]);
                case "parking" -> queues.put(f[1], new ArrayList<>());
                case "order" -> stream.add(newOrder(f));
                case "news" -> news.add(f[1]);
                case "message" -> drivers.get(f[1]).messages.add(f[2]);
                case "survey" -> {
                    Survey s = new Survey();
                    s.id = String.valueOf(surveys.size() + 1);
                    s.question = f[1];
                    s.own = f[2].equals("1");
                    for (int i = 3; i < f.length; i++)
                        s.answers.add(f[i]);
                    surveys.add(s);
                }
                default -> throw new IOException("unknown line: " + line);
            }
        }
    }

    /** f: kind|client|from|to|jubilee|note */
    static Order newOrder(String[] f) {
        Order o = new Order();
        o.number = nextNumber++;
        o.date = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date());
        o.client = f[1];
        o.from = f[2];
        o.to = f[3];
        o.jubilee = f[4];
        o.note = f.length > 5 ? f[5] : "";
        return o;
    }

    static void dispatcher(String line) {
        String[] words = line.split(" ", 2);
        if (words.length < 2)
            return;
        synchronized (LOCK) {
            switch (words[0]) {
                case "order" -> {
                    Order o = newOrder(("order|" + words[1]).split("\\|", -1));
                    stream.add(o);
                    OUT.println("dispatcher: order " + o.number + " in the stream");
                    push(null, "UpdatePoticZam");
                }
                case "give" -> {
                    for (Driver d : drivers.values())
                        if (d.out != null && give(d, newOrder(("give|" + words[1]).split("\\|", -1))))
                            OUT.println("dispatcher: order " + d.order.number + " to " + d.callsign);
                }
                case "msg" -> {
                    for (Driver d : drivers.values())
                        if (d.out != null)
                            d.messages.add(words[1]);
                    OUT.println("dispatcher: message sent");
                    push(null, "InsertPersonalMsg");
                }
                default -> OUT.println("dispatcher: unknown line");
            }
        }
    }

    /** The first connection: @OC(code)[password]@ opens the driver's session on the port <code>. */
    static void logIn(Socket s) {
        try (s) {
            frames(s.getInputStream(), frame -> {
                String code = between(frame, "OC(", ")");
                Driver d = drivers.get(code);
                boolean known = d != null && d.password.equals(between(frame, "[", "]"));
                OUT.println(frame + (known ? ": session opened on port " + code : ": refused"));
                if (known)
                    new Thread(() -> session(d)).start();
            });
        } catch (IOException e) {
            OUT.println("log-in connection: " + e.getMessage());
        }
    }

    static void session(Driver d) {
        Socket s;
        try (ServerSocket port = new ServerSocket(Integer.parseInt(d.code), 1, HOST)) {
            port.setSoTimeout(30000);
            s = port.accept();
        } catch (IOException e) {
            OUT.println("[" + d.callsign + "] no session: " + e.getMessage());
            return;
        }
        try (s) {
            synchronized (LOCK) {
                d.out = s.getOutputStream();
            }
            OUT.println("[" + d.callsign + "] on the air");
            frames(s.getInputStream(), frame -> {
                synchronized (LOCK) {
                    request(d, frame);
                }
            });
        } catch (IOException e) {
            OUT.println("[" + d.callsign + "] " + e.getMessage());
        } finally {
            synchronized (LOCK) {
                d.out = null;
                for (List<Driver> queue : queues.values())
                    queue.remove(d);
            }
            OUT.println("[" + d.callsign + "] off the air");
        }
    }

    static void frames(InputStream in, Consumer<String> handler) throws IOException {
        StringBuilder frame = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c != '@') {
                frame.append((char) c);
            } else if (frame.length() > 0) {
                handler.accept(frame.toString());
                frame.setLength(0);
            }
        }
    }

    static void request(Driver d, String frame) {
        String name = frame.split("[\\[(]", 2)[0];
        String shown = frame;
        switch (name) {
            case "PZ7" -> send(d, dataClient(d));
            case "S" -> {
                StringBuilder b = new StringBuilder("<DataOnParking><MaxKilSt>" + maxParkings + "</MaxKilSt><Kil>" + queues.size() + "</Kil>");
                int i = 1;
                for (Map.Entry<String, List<Driver>> e : queues.entrySet())
                    b.append(item(i++, "[" + e.getValue().size() + "]" + e.getKey()));
                send(d, b + "</DataOnParking>");
            }
            case "MENUFREE" -> {
                for (List<Driver> queue : queues.values())
                    queue.remove(d);
            }
            case "inSTOYNKA" -> {
                List<String> names = new ArrayList<>(queues.keySet());
                Matcher m = Pattern.compile("<(\\d+)>").matcher(frame);
                while (m.find())
                    queues.get(names.get(Integer.parseInt(m.group(1)))).add(d);
                shown = "inSTOYNKA " + parkingsOf(d);
                push(d, "UpdateParking");
            }
            case "LNZ" -> {
                StringBuilder b = new StringBuilder("<DataPotik><KilZam>" + stream.size() + "</KilZam>");
                for (int i = 0; i < stream.size(); i++) {
                    Order o = stream.get(i);
                    b.append(item(i + 1, "№" + o.number + " " + o.from + " -> " + o.to + " " + o.note));
                    b.append("<N" + (i + 1) + ">" + o.number + "</N" + (i + 1) + ">");
                }
                send(d, b + "</DataPotik>");
            }
            case "VVZ" -> {
                String number = between(frame, "[", "]");
                for (Order o : stream)
                    if (String.valueOf(o.number).equals(number) && give(d, o)) {
                        stream.remove(o);
                        push(d, "UpdatePoticZam");
                        break;
                    }
            }
            case "PRZ" -> {
                if (d.order != null)
                    d.order.accepted = true;
            }
            case "VDZ" -> {
                if (d.order != null) {
                    stream.add(d.order);
                    d.order = null;
                    push(d, "UpdatePoticZam");
                }
            }
            case "ZKZ" -> {
                if (d.order != null)
                    finished.add(new String[] {today(0), d.callsign, d.order.jubilee});
                d.order = null;
            }
            case "PD" -> {
                String[] client = clients.get(between(frame, "(", ")"));
                if (client != null)
                    give(d, newOrder(client));
            }
            case "NEWS" -> send(d, list("DataNews", "Kil", news, null));
            case "ZVIT" -> send(d, report(d));
            case "SKARGA" -> {
                String[] parts = between(frame, "(", ")").split("~", -1);
                shown = "SKARGA to: " + win(parts[0]) + "; text: " + win(parts[1]);
            }
            case "OSOBPOV" -> send(d, "<DataPersonalMsg>" + b64(String.join("\n", d.messages)) + "</DataPersonalMsg>");
            case "OSOBPOVREADE" -> d.messages.clear();
            case "LISTOPITUVAN" -> {
                List<String> questions = new ArrayList<>(), ids = new ArrayList<>();
                for (Survey s : surveys)
                    if (!d.answered.contains(s.id)) {
                        questions.add(s.question);
                        ids.add(s.id);
                    }
                send(d, list("ListTableOpituvan", "KilPitan", questions, ids));
            }
            case "PITAN" -> {
                for (Survey s : surveys)
                    if (s.id.equals(between(frame, "[", "]")))
                        send(d, list("VidpovidTableOpituvan", "KilVidp", s.answers, null)
                            .replace("</VidpovidTableOpituvan>", "<MyVidp>" + (s.own ? 1 : 0) + "</MyVidp></VidpovidTableOpituvan>"));
            }
            case "VidVid" -> {
                String id = between(frame, "(", ")");
                d.answered.add(id);
                shown = "VidVid question " + id + ": " + win(between(frame, "{", "}"));
            }
            case "LOGINANDPASS" -> {
                List<String> data = new ArrayList<>();
                for (Driver x : drivers.values())
                    data.add(x.callsign + ": " + x.code + " / " + x.password);
                send(d, list("loginpass", "kil", data, null));
            }
            case "BLOCKDRIVER" -> {
                String callsign = between(frame, "{", "}"), reason = win(between(frame, "}(", ")"));
                for (Driver x : drivers.values())
                    if (x.callsign.equals(callsign))
                        x.blocked = reason;
                shown = "BLOCKDRIVER " + callsign + ": " + reason;
            }
            default -> {
                // +, ZVIN, ZABRPAS, ZAPIZNZAM, SOS, EXIT, CLOSE and the MENU... frames are only shown
            }
        }
        OUT.println("[" + d.callsign + "] " + shown);
    }

    static String dataClient(Driver d) {
        Order o = d.order;
        String number = d.blocked != null ? "-1" : o == null ? "0" : String.valueOf(o.number);
        String parkings = d.blocked != null ? "Вас заблоковано: " + d.blocked : String.join("^", parkingsOf(d));
        int place = 0, open = 0;
        for (List<Driver> queue : queues.values())
            if (place == 0)
                place = queue.indexOf(d) + 1;
        for (Survey s : surveys)
            if (!d.answered.contains(s.id))
                open++;
        return "<DataClient><NumZam>" + number + "</NumZam><DataStoyanka>" + b64(parkings) + "</DataStoyanka>"
            + "<NumNaStoyanci>" + place + "</NumNaStoyanci><DateZam>" + (o == null ? "" : o.date) + "</DateZam>"
            + "<Zvidky>" + b64(o == null ? "" : o.from) + "</Zvidky><Kudy>" + b64(o == null ? "" : o.to) + "</Kudy>"
            + "<KodClient>" + (o == null ? "" : o.client) + "</KodClient><Status>" + (o == null ? "" : o.jubilee) + "</Status>"
            + "<Dod>" + b64(o == null ? "" : o.note) + "</Dod><KilMsg>" + d.messages.size() + "</KilMsg>"
            + "<KilOpituvan>" + open + "</KilOpituvan><KilZam>" + stream.size() + "</KilZam>"
            + "<DostZam>" + (d.zam ? 1 : 0) + "</DostZam><DostLoginPass>" + (d.loginPass ? 1 : 0) + "</DostLoginPass>"
            + "<DostBlockDriver>" + (d.blockDriver ? 1 : 0) + "</DostBlockDriver></DataClient>";
    }

    /** Poz is the driver's callsign: callsign 0 gets the report of the whole service. */
    static String report(Driver d) {
        boolean all = d.callsign.equals("0");
        int old = 0, now = 0, jubilee = 0;
        for (String[] f : finished)
            if (all || f[1].equals(d.callsign)) {
                old += f[0].equals(today(-1)) ? 1 : 0;
                now += f[0].equals(today(0)) ? 1 : 0;
                jubilee += f[0].equals(today(0)) && f[2].equals("1") ? 1 : 0;
            }
        List<String> active = new ArrayList<>();
        Set<Driver> parked = new HashSet<>();
        for (Driver x : drivers.values())
            if (x.out != null)
                active.add(x.callsign);
        for (List<Driver> queue : queues.values())
            parked.addAll(queue);
        return "<ZVIT><Poz>" + d.callsign + "</Poz><OldDate>" + today(-1) + "</OldDate><KilOldZam>" + old + "</KilOldZam>"
            + "<NewDate>" + today(0) + "</NewDate><KilNewZam>" + now + "</KilNewZam><KilSogodniYvil>" + jubilee + "</KilSogodniYvil>"
            + "<SpisActivVodya>" + String.join(",", active) + "</SpisActivVodya><KilActivVodya>" + active.size() + "</KilActivVodya>"
            + "<SpisActivGPRS>" + String.join(",", active) + "</SpisActivGPRS><KilActivGPRS>" + active.size() + "</KilActivGPRS>"
            + "<KilVodyaStoyanka>" + parked.size() + "</KilVodyaStoyanka></ZVIT>";
    }

    /** A driver has one order at a time: gives o and tells the driver, unless the driver has one. */
    static boolean give(Driver d, Order o) {
        if (d.order != null)
            return false;
        d.order = o;
        send(d, "<Action>RefleshDataZam</Action>");
        return true;
    }

    /** Pushes an action to every driver on the air but one (null: to all). */
    static void push(Driver except, String action) {
        for (Driver x : drivers.values())
            if (x != except && x.out != null)
                send(x, "<Action>" + action + "</Action>");
    }

    static void send(Driver d, String reply) {
        try {
            d.out.write((reply + "@").getBytes(StandardCharsets.ISO_8859_1));
            d.out.flush();
        } catch (IOException | NullPointerException e) {
            OUT.println("[" + d.callsign + "] not sent: " + e);
        }
    }

    static String list(String tag, String countTag, List<String> items, List<String> numbers) {
        StringBuilder b = new StringBuilder("<" + tag + "><" + countTag + ">" + items.size() + "</" + countTag + ">");
        for (int i = 0; i < items.size(); i++) {
            b.append(item(i + 1, items.get(i)));
            if (numbers != null)
                b.append("<N" + (i + 1) + ">" + numbers.get(i) + "</N" + (i + 1) + ">");
        }
        return b + "</" + tag + ">";
    }

    static String item(int i, String text) {
        return "<#" + i + ">" + b64(text) + "</#" + i + ">";
    }

    static List<String> parkingsOf(Driver d) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, List<Driver>> e : queues.entrySet())
            if (e.getValue().contains(d))
                names.add(e.getKey());
        return names;
    }

    static String today(int days) {
        return new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    static String between(String s, String open, String close) {
        int a = s.indexOf(open), b = a < 0 ? -1 : s.indexOf(close, a + open.length());
        return b < 0 ? "" : s.substring(a + open.length(), b);
    }

    /** Server texts: Base64 of UTF-8. */
    static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Terminal texts: Base64 of windows-1251. */
    static String win(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64), WIN);
        } catch (IllegalArgumentException e) {
            return "(not Base64: " + base64 + ")";
        }
    }
}
