/*
 * Runs a client terminal for a dispatch server over one socket of short text messages. A login
 * screen reads five settings from a record store, connects to the server port, sends the code and
 * password, reconnects to the client port and then enters main_menu. All methods run on one
 * thread, share state through static fields, and wait for user input by polling FW.lastCommand
 * every 50–100 ms. Requests go out as '@...@' strings through send_text_port_server; replies are
 * read by readdata up to an '@' and picked apart with parsetext using XML-like tags, with text
 * payloads base64-encoded. Each screen waits for its closing tag or an
 * <Action>RefleshDataZam</Action> push, and sends '@+@' every ten seconds while it waits.
 */
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * A GameCanvas that only paints the off-screen buffer and records keys; run starts the static
 * screen flow. The other screens are Forms, Lists and TextBoxes made current through FW. The
 * static methods below share their state through static fields rather than parameters.
 */
public class M extends GameCanvas implements Runnable{
public static Random RNG;
/**
 * Image that paint draws; start_screen takes the screen height and width from it, so it has to be
 * assigned before run is called.
 */
public static Image buffer;
/**
 * Canvas that zastavka makes current and repaints after drawing into graphics.
 */
public static M    canvas;
/**
 * Drawing target for zastavka; its current colour is read, the background is filled white, and the
 * colour is set back before the text is drawn.
 */
public static Graphics graphics;
/**
 * Last key code pressed, kept after release; start_screen resets it to 0.
 */
public static int lastKey;
/**
 * Key currently held down, or 0 after keyReleased.
 */
public static int heldKey;
public static int[]IC;
public static Command cmok;
/**
 * Command just taken from FW.lastCommand by a polling loop; each loop copies it and clears
 * FW.lastCommand in the same step, so one press is handled once.
 */
public static Command clicked;
public static Command back_to_start;
public static Command save;
public static String datatime;
/**
 * Int-truncated millisecond time of the last '@+@' keepalive. Each waiting loop sets it on entry
 * and sends again when more than 10000 ms have passed or when the truncated clock reads lower than
 * the stored value.
 */
public static int lastsavedtime;
public static int h_monitor;
public static Command exit_program;
public static String dodatkovo;
/**
 * Access flags parsed from the DataClient reply: 1 adds the matching main-menu command, any other
 * value leaves it off. The login-pass and block-driver flags become 0 when the reply has no such
 * tag.
 */
public static int dostup_do_potoku_zam;
public static int dostup_do_loginpass;
public static int dostup_do_blockdriver;
/**
 * 0 lets the accept-order command be built and shown. main_menu starts it at 1, the no-order view
 * resets it to 0, and choosing accept sets it back to 1, so accept is offered once per order.
 */
public static int dya_priynattya_zakaza;
public static String ip_server;
/**
 * idport_client, idpass, ipserver, portserver and muzon_id hold what FS.appendTextField returned
 * for the settings fields and are only handed back to FS.setText and FS.getText.
 */
public static int idport_client;
public static int idpass;
public static Command help;
/**
 * Slot for return values that are otherwise ignored; potok_zakaz also stores the selected list
 * index here before building the take-order request.
 */
public static int inform;
public static int ipserver;
public static String kudi;
public static String kod_klient;
public static String kil_povid;
public static String kil_opituvan;
public static String kil_potik;
public static int w_monitor;
public static String port_server;
/**
 * '1' makes alerts go through the P calls with a MIDI resource; any other value uses
 * Lib_vibra.vibrate. It is settings record 3 and is forced to '0' or '1' on save.
 */
public static String muzon;
public static Command parkings;
public static Command off_air;
public static Command show_news;
public static Command accept_order;
public static Command finish_order;
public static Command show_report;
public static Command passenger_taken;
public static Command order_late;
public static Command write_message;
public static Command update_program;
public static Command read_messages;
public static Command phone_call;
public static Command order_stream;
public static Command toggle_status_panel;
public static Command toggle_sound;
public static Command survey;
public static Command drivers_data;
public static Command block_driver;
public static Command sos;
public static Command exit_main_menu;
public static Command pick_up;
public static Command refuse_order;
public static Command ring_passenger;
public static int muzon_id;
public static Command open_program;
public static Command okcmd;
/**
 * Order number from <NumZam>: '-1' gives the alarm view, '0' or a single space the no-order view,
 * anything else (an empty tag included) the order view. The ring, pickup and late commands send
 * only when it is neither '0' nor ' '.
 */
public static String n_zamovl;
public static String n_pp;
public static String port_client;
public static String pass;
public static int portserver;
/**
 * 1 lets UpdateParking and InsertPersonalMsg pushes rebuild the main menu. main_menu sets it to 1,
 * the alarm view sets it to 0, and the status-panel command flips it.
 */
public static int statuspanely;
/**
 * Record store handle, opened and closed around each read or write of the five settings.
 */
public static RecordStore sett;
/**
 * Loop flags for start_screen: prov ends the inner command wait, prov2 the whole start screen.
 * Other methods declare local prov variables that hide this one.
 */
public static int prov;
public static int prov2;
public static int prov_open_client;
public static Command setting;
public static String stoyanka;
public static String yuvileyka;
/**
 * 1 makes UpdateParking pushes sound or vibrate; the sound command flips it between 0 and 1, and
 * the command label follows the value on the next rebuild.
 */
public static int zvukmainpanel;
public static String zvidki;
public M()
{
// false keeps key events going to keyPressed and keyReleased; full-screen mode lets buffer cover
// the whole display.
super(false);
setFullScreenMode(true);
}
/**
 * Copies the whole off-screen buffer to the top-left corner on every repaint; zastavka draws into
 * graphics and then asks for this repaint.
 */
public void paint(Graphics g)
{g.drawImage(buffer,0,0,Graphics.TOP|Graphics.LEFT);}
public void run()
{
// Any exception that leaves the screen flow is shown by onerror with its class name, its message
// and number 0; an exception inside onerror is dropped, so run still returns.
try{start_screen();}
catch(Exception e){try{onerror(0,e.getClass().getName(),e.getMessage(),0);}catch(Exception e2){}}
}
/**
 * Stores the code both as the last press and as the held key; keyReleased clears only heldKey.
 */
public void keyPressed(int keyCode)
{heldKey = lastKey = keyCode;}
public void keyReleased(int keyCode)
{heldKey = 0;}
/**
 * Shows an error Alert built from the exception name and message, with /icon.png as its image. The
 * last setCurrent passes an empty form as the next screen, so dismissing the alert leaves that
 * form current.
 */
public static void onerror(int id,String exception,String message,int number) throws Exception
{
FW.form=new Form(new String());
FW.form.setCommandListener(FW.fw);
Display.getDisplay(FW.fw).setCurrent(FW.form);
FW.current=FW.form;
cmok=new Command("OK", Command.OK, 1);
// (char)10 and (char)13 move the message text onto a new line below the exception name.
FW.alert=new Alert("Error #"+number,"Exception: "+exception+(char)10+(char)13+"ErrorString: "+message,Image.createImage("/icon.png"),AlertType.ERROR);
Display.getDisplay(FW.fw).setCurrent(FW.alert);
FW.current=FW.alert;
FW.alert.setCommandListener(FW.fw);
Display.getDisplay(FW.fw).setCurrent(FW.alert,FW.form);
FW.current=FW.form;
}
/**
 * Handles a lost server connection: closes the socket, shows a notice with a Далі command, alerts
 * until any command arrives, then ends the program. readdata and send_text_port_server call it
 * when the socket reports -1.
 */
public static void pomilka() throws Exception
{
Command next;
next = new Command(new String(), Command.SCREEN, 1);
FW.form=new Form(new String());
FW.form.setCommandListener(FW.fw);
Display.getDisplay(FW.fw).setCurrent(FW.form);
FW.current=FW.form;
Lib_binsock.close();
// With muzon '1', P is given /POMILKA.mid, audio/midi and loop count -1, and P.stop runs after the
// press; a 0 from any of the three P calls ends the program at once.
if(muzon.compareTo(String.valueOf('1'))==0?true:false)
  {
   if(P.create("/POMILKA.mid","audio/midi")==0?true:false)
     {
     FW.fw.destroyApp(true);
     // A thread that joins itself waits for its own end, so after destroyApp this thread stays
     // here and does not return to the caller.
     Thread.currentThread().join();
     Thread.sleep(1000);
     }
   if(P.setLoopCount(-1)==0?true:false)
     {
     FW.fw.destroyApp(true);
     Thread.currentThread().join();
     Thread.sleep(1000);
     }
   if(P.start()==0?true:false)
     {
     FW.fw.destroyApp(true);
     Thread.currentThread().join();
     Thread.sleep(1000);
     }
   FW.form=new Form(new String());
   FW.form.setCommandListener(FW.fw);
   Display.getDisplay(FW.fw).setCurrent(FW.form);
   FW.current=FW.form;
   inform = FW.form.append("Пропав звязок з СЕРВЕРОМ. Перезагрузіть зеднання.");
   Display.getDisplay(FW.fw).setCurrent(FW.form);
   FW.current=FW.form;
   next= new Command("Далі", Command.OK, 1);
   FW.current.addCommand(next);
   // Polls every 100 ms; the first command of any kind ends the wait, not only Далі.
   do
     {
     clicked=FW.lastCommand;
     FW.lastCommand = null;
     Thread.sleep(100);
     }
   while(clicked==null?true:false);
   P.stop();
  }
else
  {
    FW.form=new Form(new String());
    FW.form.setCommandListener(FW.fw);
    Display.getDisplay(FW.fw).setCurrent(FW.form);
    FW.current=FW.form;
    inform = FW.form.append("Пропав звязок з СЕРВЕРОМ. Перезагрузіть зеднання.");
    Display.getDisplay(FW.fw).setCurrent(FW.form);
    FW.current=FW.form;
    next= new Command("Далі", Command.OK, 1);
    FW.current.addCommand(next);
    do
      {
      clicked=FW.lastCommand;
      FW.lastCommand = null;
      // Without sound, a 1000 ms vibration is requested again every 50 ms until a command arrives.
      Lib_vibra.vibrate(1000);
      Thread.sleep(50);
      }
    while(clicked==null?true:false);
  }
// Both branches reach this point only after the user has pressed a command, and the program then
// ends.
FW.fw.destroyApp(true);
Thread.currentThread().join();
Thread.sleep(1000);
}
/**
 * Returns the text between the first occurrence of ot and the first occurrence of dlya, or "" when
 * either is missing. Both indexOf tests run because & does not short-circuit. If dlya first occurs
 * before the end of ot, substring throws. Numbered tags can be told apart because callers include
 * the closing '>', so "<#1>" never matches inside "<#10>".
 */
public static String parsetext(String ot, String dlya, String sered) throws Exception
{
String result;
result = "";
if((sered.indexOf(ot)==-1?false:true)&(sered.indexOf(dlya)==-1?false:true))
    {
     // Example: ot "<Kil>", dlya "</Kil>" and sered "<Kil>3</Kil>" give start 0+5 = 5 and end 6,
     // so the result is "3".
     result = sered.substring(sered.indexOf(ot)+ot.length(),sered.indexOf(dlya));
    }
return result;
}
// reads the incoming bytes up to the '@' terminator
public static String readdata()throws Exception
{
int symbol;
int available;
String result;
symbol = 0;
result = "";

// -1 from available() counts as a lost connection and goes to pomilka. 0 means nothing is waiting,
// and "" is returned at once, which lets the polling loops call this every 100 ms without
// blocking.
available=Lib_binsock.available();
if(available==-1?true:false) pomilka();
    else
    if(available==0?false:true)
      {
       // Once any byte is waiting, this loop does not return until '@' (64) has been read, and it
       // spins while no further byte is available. Bytes before '@' are collected and '@' itself
       // is dropped. Example: bytes "OK@" give "OK"; a leading '@' gives "" after one byte.
       while(true)
           {
            if((Lib_binsock.available()==0?false:true)&(symbol==64?false:true))
              {
               // Each byte is cast to a char on its own, so a character encoded in several bytes
               // arrives as several chars; the callers base64-decode their payloads themselves.
               symbol=Lib_binsock.read_byte();
               if(symbol==-1?true:false)
                 {
                  // A -1 byte also goes to pomilka; if that call came back, symbol would stay -1
                  // and the loop would keep reading.
                  pomilka();
                  continue;
                 }
               if(symbol==64?false:true)
                 {
                  result=result+(char)symbol;
                 }
               continue;
              }
            if(symbol==64?true:false) break;
           }
      }
return result;
}
// converts Cyrillic characters to the windows-1251 codes before base64 encoding
public static String utf2win2base64(String input) throws Exception
{
int code;
// Walks from the last character to the first. code keeps the original value, so the later equality
// tests override the generic shift. Example: 'А' (1040) is set to 1040-848 = 192, while 'Ё' (1025)
// is first set to 177 and then to 168. Codes up to 255 are left as they are.
for (int q=input.length()-1;q>=0;q=q-1)
  {
   code=S.charCode(input,q);
   if(code>255?true:false)input=S.setCharCode(input,code-848,q);
   if(code==1025?true:false)input=S.setCharCode(input,168,q);
   if(code==1105?true:false)input=S.setCharCode(input,184,q);
   if(code==1031?true:false)input=S.setCharCode(input,175,q);
   if(code==1111?true:false)input=S.setCharCode(input,191,q);
   if(code==1028?true:false)input=S.setCharCode(input,170,q);
   if(code==1108?true:false)input=S.setCharCode(input,186,q);
   if(code==1030?true:false)input=S.setCharCode(input,178,q);
   if(code==1110?true:false)input=S.setCharCode(input,179,q);
  }
// The converted string is then base64-encoded by Lib_proweb for use inside the '@...@' requests.
return Lib_proweb.base64_encode(input);
}
public static void send_text_port_server(String text) throws Exception
{
// -1 from the write counts as a lost connection; after the flush the thread waits 100 ms, so every
// request takes at least that long.
inform = Lib_binsock.write_bin(text);
if(inform==-1?true:false) pomilka();
inform = Lib_binsock.flush();
Thread.sleep(100);
}
public static int pidcluchennya_port_server() throws Exception
{
int result;
result = Lib_binsock.open("socket://"+ ip_server+(char)58+port_server);
if(result==-1?true:false)
           {
            System.out.println("Error");
            result = 0;
           }
   else     result = -1;
Thread.sleep(2000);
return result;
}
/**
 * Draws a wait screen into graphics: a white background, two fixed wait lines at y 10 and 25,
 * /LOGOTIP.PNG at y 60, and the given text wrapped into lines from y 170. It then shows canvas and
 * forces the repaint.
 */
public static void zastavka(String zastav) throws Exception
{
String line;String text;int r;int g;int b;int maxLines;int lines;int lineLength;int width;int length;
Real real;
// The current colour is saved so the text keeps it after the white fill.
r=graphics.getRedComponent();
g=graphics.getGreenComponent();
b=graphics.getBlueComponent();
Display.getDisplay(FW.fw).setCurrent(canvas);
FW.current=canvas;

graphics.setColor(255,255,255);
graphics.fillRect(0,0,w_monitor,h_monitor);
graphics.setColor(r,g,b);
text="Зачекайте ...";
// Each line is centred by subtracting its pixel width from w_monitor and halving the rest.
graphics.drawString(text,((w_monitor-graphics.getFont().stringWidth(text))/2),10,Graphics.TOP|Graphics.LEFT);
text="Іде завантаження ...";
graphics.drawString(text,((w_monitor-graphics.getFont().stringWidth(text))/2),25,Graphics.TOP|Graphics.LEFT);

// An empty argument is replaced by a default advertising line, so there is text to wrap.
if(zastav.compareTo("")==0?true:false)
    zastav="ТУТ МОЖЕ БУТИ ВАША РЕКЛАМА";

   width=graphics.getFont().stringWidth(zastav);
   // Integer division. With h_monitor 320, (320-180)/15 = 9 lines fit below y 170; a screen 194
   // pixels high or less gives 0 or fewer, and no text lines are drawn.
   real=new Real((h_monitor-180)/15);
   real.trunc();
   maxLines=real.toInteger();
   length=zastav.length();

  if((width==0?false:true))
       {
        // The line count is the pixel width over the usable width w_monitor-20, plus one;
        // characters per line is the length divided by that count. Example: 500 px of text, a 240
        // px screen and 60 chars give 500/220 = 2, so 3 lines of 20 chars.
        real=new Real(width/(w_monitor-20));
        real.trunc();
        lines=real.toInteger()+1;
        real=new Real(length/lines);
        real.trunc();
        lineLength=real.toInteger();
        // The count is capped at maxLines, so longer text is cut after maxLines slices of
        // lineLength characters.
        if(lines>maxLines?true:false) lines=maxLines;
        for(int i1=1;i1<=lines;i1++)
           {
           // The slice is clipped to the end of the string so substring stays in range.
           if((i1-1)*lineLength+lineLength>zastav.length()?true:false)
             line=zastav.substring((i1-1)*lineLength,zastav.length());
           else
             line=zastav.substring((i1-1)*lineLength,(i1-1)*lineLength+lineLength);
           // Line i is drawn at y 155+15·i, so the first text line sits at 170, below the logo.
           graphics.drawString(line,((w_monitor-graphics.getFont().stringWidth(line))/2),155+i1*15,Graphics.TOP|Graphics.LEFT);
           }
        }
   Image image1=Image.createImage("/LOGOTIP.PNG");
   // The logo is centred assuming it is 98 pixels wide; Math.abs keeps x non-negative on screens
   // narrower than that.
   graphics.drawImage(image1,Math.abs((w_monitor-98)/2),60,Graphics.TOP|Graphics.LEFT);

// serviceRepaints returns only after the pending paint has run, so the wait screen is visible
// before the caller goes on or sleeps.
canvas.repaint();
canvas.serviceRepaints();
}
/**
 * Closes the server-port socket, waits 1 s, then opens port_client on the same host; it returns 0
 * on failure and -1 on success, like pidcluchennya_port_server.
 */
public static int pidcluchennya_port_client() throws Exception
{
int result;
Lib_binsock.close();
Thread.sleep(1000);
result = Lib_binsock.open("socket://"+ ip_server+(char)58+port_client);
if(result==-1?true:false)
           {
            System.out.println("Error");
            result = 0;
           }
   else     result = -1;
Thread.sleep(2000);
return result;
}
public static void pidsadka() throws Exception
{
Command confirm;Command back;
confirm = new Command(new String(), Command.SCREEN, 1);
back = new Command(new String(), Command.SCREEN, 1);
int prov;int vv;int codeField;
String koddriver;
prov = 0;
vv = 0;
do
{
FW.form=new Form(new String());
FW.form.setCommandListener(FW.fw);
Display.getDisplay(FW.fw).setCurrent(FW.form);
FW.current=FW.form;
inform = FW.form.append("Привильно введіть код - реєструються нулі");
// The field starts as "123456", which also stands for "nothing entered": confirming it unchanged
// sends nothing.
codeField=FS.appendTextField("КОД КЛІЄНТА","123456",6,TextField.NUMERIC);
inform = FW.form.append("У випадку не вірного введенні коду ви залишитеся в цьому меню !!!");
inform = FW.form.append("Для підтвердження нажміть кнопку ПІДСАДКА");
Display.getDisplay(FW.fw).setCurrent(FW.form);
FW.current=FW.form;
confirm = new Command("Підсадка", Command.OK, 1);
back = new Command("Назад", Command.BACK, 1);

FW.current.addCommand(back);
FW.current.addCommand(confirm);
vv=0;
lastsavedtime = (int)System.currentTimeMillis();

do
{
Thread.sleep(100);
clicked=FW.lastCommand;
FW.lastCommand=null;
// Because of the else-if chain, readdata is polled only on passes without a command, so a push
// that arrives during a press is read on the next pass.
if(clicked==back?true:false)
   {
   vv=-1;
   prov=-1;
   }
else
  if(clicked==confirm?true:false)
   {
   koddriver = FS.getText(codeField);
   if(koddriver.compareTo("123456")==0?false:true)
      {
       send_text_port_server("@PD("+koddriver+")@");
       // After sending, the wait screen stays for 3 s. vv ends the inner loop but prov stays 0, so
       // the code form is drawn again.
       zastavka("Зачекайте відсилається запит. У випадку вірного введенні коду автоматично перейдете в головне меню !!!");
       Thread.sleep(3000);
       }
   vv=-1;
   }
else if(readdata().compareTo("<Action>RefleshDataZam</Action>")==0?true:false){vv=-1;prov=-1;}
// Keepalive: if more than 10000 ms have passed since the stamp, or the truncated clock has dropped
// below the stamp after int overflow, '@+@' is sent and the interval restarts. Example: stamp 5000
// and now 15001 give 10001, so it sends.
if((((int)System.currentTimeMillis()-lastsavedtime>10000)?true:false)|(((int)System.currentTimeMillis()>=lastsavedtime)?false:true))
  {
   lastsavedtime = (int)System.currentTimeMillis();
   send_text_port_server("@+@");
  }
}
while((vv==-1?false:true));
}
while((prov==-1?false:true));
}
/**
 * Runs a survey. It fetches the question list, lets the user pick a question, fetches that
 * question's answer templates and sends either a chosen template or free text. prov controls the
 * whole exchange, vv the question screen and answerLoop the answer screen; leaving an inner screen
 * without sending fetches the outer list again.
 */
public static void form_opituvan() throws Exception
{
Command back;Command ok;Command own_answer;
int count,i3,question,answer,prov,vv,answerLoop;
String answers;
String nprofel;
String adinvid;
String item;
String cmdf;
back = new Command(new String(), Command.SCREEN, 1);
ok = new Command(new String(), Command.SCREEN, 1);
own_answer = new Command(new String(), Command.SCREEN, 1);
answers = new String();
prov=0;
do
{
// Each pass of the outer loop sends the request again, so coming back from the answer screen shows
// a freshly read question list.
send_text_port_server("@LISTOPITUVAN@");
FW.form=new Form(new String());
FW.form.setCommandListener(FW.fw);
Display.getDisplay(FW.fw).setCurrent(FW.form);
FW.current=FW.form;
zastavka("Зчитування списка питань таблиці опитування ...");
do {
Thread.sleep(100);
nprofel=readdata();}
// Keeps reading until the reply contains </ListTableOpituvan> or is exactly the RefleshDataZam
// push; any other message read in between is discarded.
while((((nprofel.compareTo("<Action>RefleshDataZam</Action>")!=0) ?false:true)
      |((nprofel.indexOf("</ListTableOpituvan>")==-1) ?false:true))==false);
// A push instead of the list ends the method with prov -1, and so does an empty or "error" body.
if((nprofel.indexOf("</ListTableOpituvan>")==-1)?false:true)
      {
      nprofel=parsetext("<ListTableOpituvan>","</ListTableOpituvan>",nprofel);
       if((nprofel.compareTo("")==0?false:true)&(nprofel.compareTo("error")==0?false:true))
         {
          // <KilPitan> says how many numbered items to look for. The items are read as <#1>...<#n>
          // and their server ids as <N1>...<Nn>.
          count=S.parseInt(parsetext("<KilPitan>","</KilPitan>",nprofel));
          FW.form=new Form(new String());

          FW.form.setCommandListener(FW.fw);
          Display.getDisplay(FW.fw).setCurrent(FW.form);
          FW.current=FW.form;

          FW.list=new List("Питання",List.IMPLICIT);
          Display.getDisplay(FW.fw).setCurrent(FW.list);
          FW.current=FW.list;
          FW.list.setCommandListener(FW.fw);

          ok= new Command("ДАЛІ",Command.OK,1);
          back= new Command("НАЗАД",Command.BACK,1);

          for(i3=1;i3<=count;i3++)
              {
              // (char)62 is '>', so for i3 = 2 the tags are "<#2>" and "</#2>". Each item is
              // base64-decoded and passed to Lib_proweb.encode with "utf-8"; items that end up
              // empty are not listed.
              item=parsetext("<#"+Integer.toString(i3)+(char)62,"</#"+Integer.toString(i3)+(char)62,nprofel);
              if(item.compareTo("")==0?false:true)
                  {
                  item=Lib_proweb.base64_decode(item);
                  item=Lib_proweb.encode(item,"utf-8","error");
                  }
              if(item.compareTo("")==0?false:true)
                 inform = FW.list.append(item,null);
              }
          FW.current.addCommand(ok);
          FW.current.addCommand(back);
          vv=0;
          do
            {
            Thread.sleep(100);
            clicked=FW.lastCommand;
            FW.lastCommand=null;
            if(clicked==back?true:false)
              {
              vv=-1;
              prov=-1;
              }
          else
            if(clicked==ok?true:false)
              {
              // The list index is zero-based, so the selected question k uses the id in <N(k+1)>,
              // sent as '@PITAN[id]@'.
              question=FW.list.getSelectedIndex();
              cmdf=parsetext("<N"+Integer.toString(question+1)+(char)62,"</N"+Integer.toString(question+1)+(char)62,nprofel);
              send_text_port_server("@PITAN["+cmdf+"]@");
              FW.form=new Form(new String());
              FW.form.setCommandListener(FW.fw);
              Display.getDisplay(FW.fw).setCurrent(FW.form);
              FW.current=FW.form;
              zastavka("Зчитування шаблонів відповіді вибраного питання ...");
              do {
                 Thread.sleep(100);
                 adinvid=readdata();}
              while((((adinvid.compareTo("<Action>RefleshDataZam</Action>")!=0) ?false:true)
                    |((adinvid.indexOf("</VidpovidTableOpituvan>")==-1) ?false:true))==false);

                if((adinvid.indexOf("</VidpovidTableOpituvan>")==-1)?false:true)
                  {
                  adinvid=parsetext("<VidpovidTableOpituvan>","</VidpovidTableOpituvan>",adinvid);
                   if((adinvid.compareTo("")==0?false:true)&(adinvid.compareTo("error")==0?false:true))
                     {
                      count=S.parseInt(parsetext("<KilVidp>","</KilVidp>",adinvid));
                      FW.form=new Form(new String());
                      FW.form.setCommandListener(FW.fw);
                      Display.getDisplay(FW.fw).setCurrent(FW.form);
                      FW.current=FW.form;
                      FW.list=new List("Шаблони відповідей",List.IMPLICIT);
                      Display.getDisplay(FW.fw).setCurrent(FW.list);
                      FW.current=FW.list;
                      FW.list.setCommandListener(FW.fw);
                      back= new Command("НАЗАД",Command.BACK,1);
                      FW.current.addCommand(back);
                      // The send command is offered only when <KilVidp> is not zero; with zero
                      // templates only НАЗАД and, if allowed, Своя відповідь remain.
                      if(count!=0?true:false)
                         {
                         ok= new Command("Відправити",Command.OK,1);
                         FW.current.addCommand(ok);
                         answers="";
                         for(i3=1;i3<=count;i3++)
                            {
                            item=parsetext("<#"+Integer.toString(i3)+(char)62,"</#"+Integer.toString(i3)+(char)62,adinvid);
                            if(item.compareTo("")==0?false:true)
                              {
                              item=Lib_proweb.base64_decode(item);
                              item=Lib_proweb.encode(item,"utf-8","error");
                              }
                            if(item.compareTo("")==0?false:true)
                              {
                              inform = FW.list.append(item,null);
                              // answers keeps each decoded template under its own <#i> tag, so the
                              // selected index + 1 finds the text again without a second decode.
                              // Example: selection 0 reads <#1>.
                              answers=answers+"<#"+Integer.toString(i3)+(char)62+item+"</#"+Integer.toString(i3)+(char)62;
                              }
                            }
                         }
                      // <MyVidp> equal to '1' adds the free-text command.
                      if(parsetext("<MyVidp>","</MyVidp>",adinvid).compareTo(String.valueOf('1'))==0?true:false)
                         {
                         own_answer= new Command("Своя відповідь",Command.SCREEN,1);
                         FW.current.addCommand(own_answer);
                         }
                       answerLoop=0;
                       do
                          {
                          Thread.sleep(100);
                          clicked=FW.lastCommand;
                          FW.lastCommand=null;
                          if(clicked==back?true:false)
                            {
                            vv=-1;
                            answerLoop=-1;
                            }
                        else
                           if(clicked==ok?true:false)
                            {
                            answer=FW.list.getSelectedIndex();
                            cmdf=parsetext("<N"+Integer.toString(question+1)+(char)62,"</N"+Integer.toString(question+1)+(char)62,nprofel);
                            // Sends '@VidVid[(questionId){text}]@' with the template passed
                            // through utf2win2base64, waits 1 s and ends the whole survey.
                            send_text_port_server("@VidVid[("+cmdf+"){"+utf2win2base64(parsetext("<#"+Integer.toString(answer+1)+(char)62,"</#"+Integer.toString(answer+1)+(char)62,answers))+"}]@");
                            Thread.sleep(1000);
                            prov=-1;
                            vv=-1;
                            answerLoop=-1;
                            }
                            else
                            if(clicked==own_answer?true:false)
                               {
                               // Free text is limited to 100 characters. New Відправити and Назад
                               // commands replace ok and back, so the identity tests below compare
                               // against these new objects.
                               FW.textBox= new TextBox("Вкажіть текст","",100,TextField.ANY);
                               Display.getDisplay(FW.fw).setCurrent(FW.textBox);
                               FW.current=FW.textBox;
                               FW.textBox.setCommandListener(FW.fw);
                               ok= new Command("Відправити",Command.SCREEN,1);
                               back= new Command("Назад",Command.SCREEN,2);
                               FW.current.addCommand(ok);
                               FW.current.addCommand(back);
                                    do
                                     {
                                      Thread.sleep(100);
                                      clicked=FW.lastCommand;
                                      FW.lastCommand=null;
                                     }
                                     while(clicked==null?true:false);
                                 // Any command closes the text box. Only Відправити with non-empty
                                 // text sends, and only Відправити ends the survey; Назад returns
                                 // to a freshly fetched question list.
                                 if(clicked==ok?true:false)
                                   {
                                   adinvid=FW.textBox.getString();
                                   if(adinvid.compareTo("")==0?false:true)
                                      {
                                      cmdf=parsetext("<N"+Integer.toString(question+1)+(char)62,"</N"+Integer.toString(question+1)+(char)62,nprofel);
                                      send_text_port_server("@VidVid[("+cmdf+"){"+utf2win2base64(adinvid)+"}]@");
                                      Thread.sleep(1000);
                                      }
                                   prov=-1;
                                   }
                                vv=-1;
                                answerLoop=-1;
                               }
                          // A RefleshDataZam push read here ends all three loops at once.
                          if(readdata().compareTo("<Action>RefleshDataZam</Action>")==0?true:false){vv=-1;answerLoop=-1;prov=-1;}
                          }
                       while(answerLoop==0);
                     }
                   else{vv=-1;prov=-1;}
                  }
              else{vv=-1;prov=-1;}
              }
          // This read runs on every pass of the question screen, including passes where a command
          // was handled.
          if(readdata().compareTo("<Action>RefleshDataZam</Action>")==0?true:false){vv=-1;prov=-1;}
          }
          while(vv==0);
         }
       else{prov=-1;}
}
else{prov=-1;}
}
while(prov==0);
}
public static void osobov_povidom() throws Exception
{
Command back;Command clear;
int length,vv;
String nprofel;
back = new Command(new String(), Command.SCREEN, 1);
clear = new Command(new String(), Command.SCREEN, 1);
send_text_port_server("@OSOBPOV@");
FW.form=new Form(new String());
FW.form.setCommandListener(FW.fw);
Display.getDisplay(FW.fw).setCurrent(FW.form);
FW.current=FW.form;
zastavka("Зчитування повідомлень ...");
do {Thread.sleep(100);
nprofel=readdata();}
// Keeps reading until the reply is the push or contains the closing tag.
while((((nprofel.compareTo("<Action>RefleshDataZam</Action>")==0)?true:false)
      |((nprofel.indexOf("</DataPersonalMsg>")==-1) ?false:true))==false);
if((nprofel.indexOf("</DataPersonalMsg>")==-1)?false:true)
  {
  nprofel=parsetext("<DataPersonalMsg>","</DataPersonalMsg>",nprofel);
  if(nprofel.compareTo("")==0?false:true)
         {
          nprofel=Lib_proweb.base64_decode(nprofel);
          nprofel=Lib_proweb.encode(nprofel,"utf-8","error");
         }
   length=nprofel.length();
   // a TextBox needs a positive maximum size
   if(length==0?true:false) length=1;
   // The box is sized to the text length, so the text fits exactly.
   FW.textBox= new TextBox("Особисті повідомлення",nprofel,length,TextField.ANY);
   Display.getDisplay(FW.fw).setCurrent(FW.textBox);
   FW.current=FW.textBox;
   FW.textBox.setCommandListener(FW.fw);
   back= new Command("НАЗАД",Command.BACK,1);
   clear= new Command("Очистити список",Command.SCREEN,1);
   FW.current.addCommand(back);
   FW.current.addCommand(clear);
   vv=0;
   lastsavedtime = (int)System.currentTimeMillis();
   do
     {
     Thread.sleep(100);
     clicked=FW.lastCommand;
     FW.lastCommand=null;
     // Back, clear and a push all end the screen; clear first tells the server with
     // '@OSOBPOVREADE@'.
     if(clicked==back?true:false){vv=-1;}
     else
     if(clicked==clear?true:false)
        {
        vv=-1;
        send_text_port_server("@OSOBPOVREADE@");
        }
   else    if(readdata().compareTo("<Action>RefleshDataZam</Action>")==0?true:false){vv=-1;}
   if((((int)System.currentTimeMillis()-lastsavedtime>10000)?true:false)|(((int)System.currentTimeMillis()>=lastsavedtime)?false:true))
         {
          lastsavedtime = (int)System.currentTimeMillis();
          send_text_port_server("@+@");
         }
    }
  while(vv==0);
 }
}
public static void news() throws Exception
{
Command back;
int count,i1,vv;
String nprofel;
String item;
back = new Command(new String(), Command.SCREEN, 1);
send_text_port_server("@NEWS@");
FW.form=new Form(new String());
FW.form.setCommandListener(FW.fw);
Display.getDisplay(FW.fw).setCurrent(FW.form);
FW.current=FW.form;
zastavka("Зчитування новин ...");
do {
 Thread.sleep(100);
 nprofel=readdata();
}
while((((nprofel.compareTo("<Action>RefleshDataZam</Action>")==0)?true:false)
      |((nprofel.indexOf("</DataNews>")==-1) ?false:true))==false);
if((nprofel.indexOf("</DataNews>")==-1)?false:true)
  {
  FW.form=new Form(new String());
  FW.form.setCommandListener(FW.fw);
  Display.getDisplay(FW.fw).setCurrent(FW.form);
  FW.current=FW.form;

  Image im_uved=Image.createImage("/HELP.png");
  inform = FW.form.append(im_uved);
  // (char)13+(char)10 ends each appended line with CR LF.
  inform = FW.form.append("Н о в и н и : "+(char)13+(char)10);
  Image im_uved1=Image.createImage("/line.png");
  inform = FW.form.append(im_uved1);
  inform = FW.form.append(String.valueOf((char)13)+(char)10);

  // <Kil> holds the item count; an item that decodes to "" is skipped.
  count=S.parseInt(parsetext("<Kil>","</Kil>",nprofel));
  for(i1=1;i1<=count;i1++)
        {
        item=parsetext("<#"+Integer.toString(i1)+(char)62,"</#"+Integer.toString(i1)+(char)62,nprofel);
        if(item.compareTo("")==0?false:true)
          {
          item=Lib_proweb.base64_decode(item);
          item=Lib_proweb.encode(item,"utf-8","error");
          }
        if(item.compareTo("")==0?false:true)
           {
           inform = FW.form.append(item);
           }
        }
  Display.getDisplay(FW.fw).setCurrent(FW.form);
  FW.current=FW.form;
  back= new Command("НАЗАД",Command.BACK,1);
  FW.current.addCommand(back);
  vv=0;
  lastsavedtime = (int)System.currentTimeMillis();
  do
    {
    Thread.sleep(100);
    clicked=FW.lastCommand;
    FW.lastCommand=null;
    if(clicked==back?true:false){vv=-1;}
    else    if(readdata().compareTo("<Action>RefleshDataZam</Action>")==0?true:false){vv=-1;}
   if((((int)System.currentTimeMillis()-lastsavedtime>10000)?true:false)|(((int)System.currentTimeMillis()>=lastsavedtime)?false:true))
         {
          lastsavedtime = (int)System.currentTimeMillis();
          send_text_port_server("@+@");
         }
    }
  while(vv==0);
 }
}
public static void zvit() throws Exception
{
Command back;
int vv;
String nprofel;
back = new Command(new String(), Command.SCREEN, 1);
send_text_port_server("@ZVIT@");
FW.form=new Form(new String());
FW.form.setCommandListener(FW.fw);
Display.getDisplay(FW.fw).setCurrent(FW.form);
FW.current=FW.form;
zastavka("Запит на звіт ...");
do {
 Thread.sleep(100);
 nprofel=readdata();
}
while((((nprofel.compareTo("<Action>RefleshDataZam</Action>")==0)?true:false)
      |((nprofel.indexOf("</ZVIT>")==-1) ?false:true))==false);
if((nprofel.indexOf("</ZVIT>")==-1)?false:true)

  {
  FW.form=new Form(new String());
  FW.form.setCommandListener(FW.fw);
  Display.getDisplay(FW.fw).setCurrent(FW.form);
  FW.current=FW.form;

  Image im_uved=Image.createImage("/HELP.png");
  inform = FW.form.append(im_uved);
  inform = FW.form.append("З в і т : "+(char)13+(char)10);
  Image im_uved1=Image.createImage("/line.png");
  inform = FW.form.append(im_uved1);
  inform = FW.form.append(String.valueOf((char)13)+(char)10);

  // <Poz> equal to '0' shows two dated order counts plus the number of drivers at parkings; any
  // other value shows that call sign and only the newer date. (char)93 is ']'.
  if(parsetext("<Poz>","</Poz>",nprofel).compareTo(String.valueOf('0'))==0?true:false)
    {
     inform = FW.form.append("Кіл. замовл за ["+parsetext("<OldDate>","</OldDate>",nprofel)+"]="+parsetext("<KilOldZam>","</KilOldZam>",nprofel)+(char)13+(char)10);
     inform = FW.form.append("Кіл. замовл за ["+parsetext("<NewDate>","</NewDate>",nprofel)+"]="+parsetext("<KilNewZam>","</KilNewZam>",nprofel)+(char)13+(char)10);
     inform = FW.form.append("Кількість сьогодні ювілейок ="+parsetext("<KilSogodniYvil>","</KilSogodniYvil>",nprofel)+(char)13+(char)10);
     inform = FW.form.append("Активні водії ["+parsetext("<SpisActivVodya>","</SpisActivVodya>",nprofel)+(char)93+(char)13+(char)10);
     inform = FW.form.append("Кількість активних водіїв ="+parsetext("<KilActivVodya>","</KilActivVodya>",nprofel)+(char)13+(char)10);
     inform = FW.form.append("Активні водії з GPRS ["+parsetext("<SpisActivGPRS>","</SpisActivGPRS>",nprofel)+(char)93+(char)13+(char)10);
     inform = FW.form.append("Кількість активних водіїв GPRS ="+parsetext("<KilActivGPRS>","</KilActivGPRS>",nprofel)+(char)13+(char)10);
     inform = FW.form.append("Кількість водіїв на стоянках ="+parsetext("<KilVodyaStoyanka>","</KilVodyaStoyanka>",nprofel)+(char)13+(char)10);
    }
 else
   {
    inform = FW.form.append("Позивний : "+parsetext("<Poz>","</Poz>",nprofel)+(char)93+(char)13+(char)10);
    inform = FW.form.append("Кіл. замовл за ["+parsetext("<NewDate>","</NewDate>",nprofel)+"]="+parsetext("<KilNewZam>","</KilNewZam>",nprofel)+(char)13+(char)10);
    inform = FW.form.append("Кількість сьогодні ювілейок ="+parsetext("<KilSogodniYvil>","</KilSogodniYvil>",nprofel)+(char)13+(char)10);
    inform = FW.form.append("Активні водії ["+parsetext("<SpisActivVodya>","</SpisActivVodya>",nprofel)+(char)93+(char)13+(char)10);
    inform = FW.form.append("Кількість активних водіїв ="+parsetext("<KilActivVodya>","</KilActivVodya>",nprofel)+(char)13+(char)10);
    inform = FW.form.append("Активні водії з GPRS ["+parsetext("<SpisActivGPRS>","</SpisActivGPRS>",nprofel)+(char)93+(char)13+(char)10);
    inform = FW.form.append("Кількість активних водіїв GPRS ="+parsetext("<KilActivGPRS>","</KilActivGPRS>",nprofel)+(char)13+(char)10);
    }


  back = new Command("Назад", Command.BACK, 1);
  FW.current.addCommand(back);
  Display.getDisplay(FW.fw).setCurrent(FW.form);
  FW.current=FW.form;
  vv=0;
  lastsavedtime = (int)System.currentTimeMillis();
  do
    {
    Thread.sleep(100);
    clicked=FW.lastCommand;
    FW.lastCommand=null;
    if(clicked==back?true:false){vv=-1;}
    else    if(readdata().compareTo("<Action>RefleshDataZam</Action>")==0?true:false){vv=-1;}
    if((((int)System.currentTimeMillis()-lastsavedtime>10000)?true:false)|(((int)System.currentTimeMillis()>=lastsavedtime)?false:true))
         {
          lastsavedtime = (int)System.currentTimeMillis();
          send_text_port_server("@+@");
         }
    }
  while(vv==0);
 }
}
public static void reestraciy_stoyanki() throws Exception
{
Command register;String nprofel;String item;String name;String maxText;String kodcol;String indexMap;String selected;
int list,count,maxCount,selectedCount,prov,vv;Command back;Command refresh;
refresh = new Command(new String(), Command.SCREEN, 1);
register = new Command(new String(), Command.SCREEN, 1);
back = new Command(new String(), Command.SCREEN, 1);
vv=0;
do {
send_text_port_server("@S@");
 do
    {
    Thread.sleep(100);
    nprofel=readdata();
    }
 while((((nprofel.compareTo("<Action>RefleshDataZam</Action>")==0)?true:false)
           |((nprofel.indexOf("</DataOnParking>")==-1)?false:true))==false);
 if((nprofel.indexOf("</DataOnParking>")==-1)?false:true)
   {
    FW.form=new Form(new String());
    FW.form.setCommandListener(FW.fw);
    Display.getDisplay(FW.fw).setCurrent(FW.form);
    FW.current=FW.form;
    list=FS.appendChoiceGroup("СТОЯНКИ",Choice.MULTIPLE);
    register= new Command("Реєстрація",Command.SCREEN,1);
    refresh= new Command("Обновити",Command.OK,1);
    back= new Command("НАЗАД",Command.EXIT,1);
    // An empty <MaxKilSt> becomes 0, which makes every non-empty selection fail the limit check.
    maxText=parsetext("<MaxKilSt>","</MaxKilSt>",nprofel);
    if(maxText.compareTo("")==0?true:false) maxCount=0;
    else maxCount=S.parseInt(maxText);
    count=S.parseInt(parsetext("<Kil>","</Kil>",nprofel));
    // entries of the form <choice index{parking number}>
    indexMap="";
    for(int i11=1;i11<=count;i11++)
      {
      item=parsetext("<#"+Integer.toString(i11)+(char)62,"</#"+Integer.toString(i11)+(char)62,nprofel);
      if(item.compareTo("")==0?false:true)
         {
         item=Lib_proweb.base64_decode(item);
         item=Lib_proweb.encode(item,"utf-8","error");
         }
      if(item.compareTo("")==0?false:true)
        {
        inform = FS.appendChoice(list,item);
        // Example: if items 1 and 3 decode to text and item 2 to "", the map becomes
        // "<a{0}><b{2}>", where a and b are what FS.appendChoice returned. The {} part keeps the
        // zero-based parking number even when rows are skipped.
        indexMap=indexMap+(char)60+inform+(char)123+Integer.toString(i11-1)+"}>";
        // The name is the text after the first ']', so "[3]Центр" gives "Центр"; without ']' the
        // whole item is used.
        if(item.indexOf(String.valueOf(']'))<0?false:true)
            name=item.substring(item.indexOf(String.valueOf(']'))+1,item.length());
         else name=item;
        // The choice is pre-checked when stoyanka contains the name anywhere, as a plain
        // substring.
        if(stoyanka.indexOf(name)<0?false:true)
                          Lib_ui.choice_set_selected(list,i11-1,1);
        }
      }
    FW.current.addCommand(register);
    FW.current.addCommand(refresh);
    FW.current.addCommand(back);
    prov=0;
    lastsavedtime = (int)System.currentTimeMillis();
    do
      {
       Thread.sleep(100);
       clicked=FW.lastCommand;
       FW.lastCommand=null;
       if(clicked==register?true:false)
         {
          selected = "";
          // An empty map means no row was listed; the error screen stays for 2 s and prov -1
          // fetches the list again.
          if(indexMap.compareTo("")==0?true:false)
             {
             FW.form=new Form(new String());
             FW.form.setCommandListener(FW.fw);
             Display.getDisplay(FW.fw).setCurrent(FW.form);
             FW.current=FW.form;
             zastavka("Помилка. Незаданий список стоянок. Невірні вхідні параметри !");
             Thread.sleep(2000);
             prov=-1;
             }
        else
           {
             selectedCount=0;
             // Consumes the map one entry at a time: the key between '<' and '{' is tested with
             // FS.isSelected, where -1 counts as checked, and a checked entry adds "<n>" with its
             // parking number. Example: "<a{0}><b{2}>" with b checked gives selected "<2>" and
             // selectedCount 1.
             while(indexMap.indexOf(String.valueOf('<'))<0?false:true)
               {
               kodcol=parsetext(String.valueOf('<'),String.valueOf('{'),indexMap);
               if(FS.isSelected(list,S.parseInt(kodcol))==-1?true:false)
                  {
                  selected=selected+(char)60+parsetext(String.valueOf('{'),String.valueOf('}'),indexMap)+(char)62;
                  selectedCount=selectedCount+1;
                  }
               indexMap=indexMap.substring(indexMap.indexOf(String.valueOf('>'))+1,indexMap.length());
               }
          // The checks run in order: nothing checked, then more than maxCount checked, then the
          // send; both errors fetch the list again.
          if(selected.compareTo("")==0?true:false)
             {
             FW.form=new Form(new String());
             FW.form.setCommandListener(FW.fw);
             Display.getDisplay(FW.fw).setCurrent(FW.form);
             FW.current=FW.form;
             zastavka("Помилка. Немає вибраних стоянок !");
             Thread.sleep(2000);
             prov=-1;
             }
        else
           if(selectedCount <= maxCount?false:true)
              {
              FW.form=new Form(new String());
              FW.form.setCommandListener(FW.fw);
              Display.getDisplay(FW.fw).setCurrent(FW.form);
              FW.current=FW.form;
              zastavka("Помилка. Максимально дозволена кількість позицій ="+"["+Integer.toString(maxCount)+"] !");
              Thread.sleep(2000);
              prov=-1;
              }
             else
              {
              FW.form=new Form(new String());
              FW.form.setCommandListener(FW.fw);
              Display.getDisplay(FW.fw).setCurrent(FW.form);
              FW.current=FW.form;
              // '@MENUFREE@' is sent just before '@inSTOYNKA[<n><m>]@', and vv -1 then leaves the
              // method.
              send_text_port_server("@MENUFREE@");
              send_text_port_server("@inSTOYNKA["+selected+"]@");
              zastavka("Відправлено запит на зміну стоянки");
              Thread.sleep(2000);
              prov=-1;
              vv=-1;
              }
           }
         }
     else
        if(clicked==refresh?true:false)
           {
           // Обновити ends only the inner loop, so the outer loop sends '@S@' again and rebuilds
           // the form.
           prov=-1;
           }
      else  if(clicked==back?true:false)
            {
             prov=-1;
             vv=-1;
            }
        else  if((readdata().compareTo("<Action>RefleshDataZam</Action>")==0?true:false))
              {
               prov=-1;
               vv=-1;
              }
        if((((int)System.currentTimeMillis()-lastsavedtime>10000)?true:false)|(((int)System.currentTimeMillis()>=lastsavedtime)?false:true))
              {
              lastsavedtime = (int)System.currentTimeMillis();
              send_text_port_server("@+@");
              }
     }
     while((prov==0)?true:false);
   }
else vv=-1;
}
while((vv==-1)?false:true);
}
/**
 * A form with a call-sign field (5 chars) and a reason field (200 chars). Блокувати sends only
 * when both are non-empty; otherwise the form stays.
 */
public static void form_blockdriver() throws Exception
{
Command block;Command back;
int driverField,reasonField,vv;
block = new Command(new String(), Command.SCREEN, 1);
back = new Command(new String(), Command.SCREEN, 1);
FW.form=new Form(new String());
FW.form.setCommandListener(FW.fw);
Display.getDisplay(FW.fw).setCurrent(FW.form);
FW.current=FW.form;
driverField=FS.appendTextField("Позивний водія :", "", 5, TextField.ANY);
reasonField=FS.appendTextField("Причина блокування : ", "", 200, TextField.ANY);
Display.getDisplay(FW.fw).setCurrent(FW.form);
FW.current=FW.form;
block= new Command("Блокувати",Command.OK,1);
back= new Command("Назад",Command.BACK,1);
FW.current.addCommand(block);
FW.current.addCommand(back);
vv=0;
lastsavedtime = (int)System.currentTimeMillis();
do
    {
    Thread.sleep(100);
    clicked=FW.lastCommand;
    FW.lastCommand=null;
    if(clicked==block?true:false)
      {
      if((FS.getText(driverField).compareTo("")==0?false:true)&(FS.getText(reasonField).compareTo("")==0?false:true))
         {
         // The request has the shape '@BLOCKDRIVER[{callSign}(reason)]@', and only the reason goes
         // through utf2win2base64.
         send_text_port_server("@BLOCKDRIVER["+"{"+FS.getText(driverField)+"}("+utf2win2base64(FS.getText(reasonField))+")]@");
         vv=-1;
         }
      }
  else    if(clicked==back?true:false){vv=-1;}
    else
       if(readdata().compareTo("<Action>RefleshDataZam</Action>")==0?true:false){vv=-1;}
  if((((int)System.currentTimeMillis()-lastsavedtime>10000)?true:false)|(((int)System.currentTimeMillis()>=lastsavedtime)?false:true))
       {
        lastsavedtime = (int)System.currentTimeMillis();
        send_text_port_server("@+@");
       }
}
while((vv==-1)?false:true);
}
public static void form_loginpass() throws Exception
{
Command back;
int count,i1,vv;
String nprofel;
String item;
back = new Command(new String(), Command.SCREEN, 1);
FW.form=new Form(new String());
FW.form.setCommandListener(FW.fw);
Display.getDisplay(FW.fw).setCurrent(FW.form);
FW.current=FW.form;
zastavka("Зчитування списка налаштувань водіїв ...");
  do {
     Thread.sleep(100);
     nprofel=readdata();
     }
  while((((nprofel.compareTo("<Action>RefleshDataZam</Action>")==0)?true:false)
        |((nprofel.indexOf("</loginpass>")==-1) ?false:true))==false);
if((nprofel.indexOf("</loginpass>")==-1)?false:true)
    {
    FW.form=new Form(new String());
    FW.form.setCommandListener(FW.fw);
    Display.getDisplay(FW.fw).setCurrent(FW.form);
    FW.current=FW.form;

    inform = FW.form.append("Д а н і  в о д і ї в : "+(char)13+(char)10);
    Image im_uved=Image.createImage("/line.png");
    inform = FW.form.append(im_uved);
    inform = FW.form.append(String.valueOf((char)13)+(char)10);

    // The count tag is lower-case <kil> here, unlike the other replies.
    count=S.parseInt(parsetext("<kil>","</kil>",nprofel));
    for(i1=1;i1<=count;i1++)
     {
     item=parsetext("<#"+Integer.toString(i1)+(char)62,"</#"+Integer.toString(i1)+(char)62,nprofel);
     if(item.compareTo("")==0?false:true)
          {
          item=Lib_proweb.base64_decode(item);
          item=Lib_proweb.encode(item,"utf-8","error");
          }
     if(item.compareTo("")==0?false:true)
          {
          inform = FW.form.append(item+(char)13+(char)10);
          }
    }
    Display.getDisplay(FW.fw).setCurrent(FW.form);
    FW.current=FW.form;
    back= new Command("НАЗАД",Command.BACK,1);
    FW.current.addCommand(back);
    vv=0;
    lastsavedtime = (int)System.currentTimeMillis();
    do
    {
    Thread.sleep(100);
    clicked=FW.lastCommand;
    FW.lastCommand=null;
    if(clicked==back?true:false)
        {
        vv=-1;
        }
     else    if(readdata().compareTo("<Action>RefleshDataZam</Action>")==0?true:false){vv=-1;}
     if((((int)System.currentTimeMillis()-lastsavedtime>10000)?true:false)|(((int)System.currentTimeMillis()>=lastsavedtime)?false:true))
       {
       lastsavedtime = (int)System.currentTimeMillis();
       send_text_port_server("@+@");
       }
    }
    while(vv==0);
}
}
public static void reflesh_main_menu() throws Exception
{
String r1;
Image im_uved;
Image im_uved1;
n_zamovl=String.valueOf('0');
send_text_port_server("@PZ7@");
do {
 Thread.sleep(100);
 r1=readdata();
 // A RefleshDataZam push means the data changed, so the request is sent again; the loop ends only
 // once a </DataClient> reply arrives.
 if(r1.compareTo("<Action>RefleshDataZam</Action>")==0?true:false)
   send_text_port_server("@PZ7@");
 }
 while(r1.indexOf("</DataClient>")==-1?true:false);
 if((r1.indexOf("</DataClient>")==-1)?false:true)
   {
   n_zamovl=parsetext("<NumZam>","</NumZam>",r1);
   stoyanka=parsetext("<DataStoyanka>","</DataStoyanka>",r1);
   if(stoyanka.compareTo("")==0?false:true)
     {
    stoyanka=Lib_proweb.base64_decode(stoyanka);
    stoyanka=Lib_proweb.encode(stoyanka,"utf-8","error");
     }
   n_pp=parsetext("<NumNaStoyanci>","</NumNaStoyanci>",r1);
   datatime=parsetext("<DateZam>","</DateZam>",r1);
   zvidki=parsetext("<Zvidky>","</Zvidky>",r1);
   if(zvidki.compareTo("")==0?false:true)
       {
        zvidki=Lib_proweb.base64_decode(zvidki);
        zvidki=Lib_proweb.encode(zvidki,"utf-8","error");
       }
   kudi=parsetext("<Kudy>","</Kudy>",r1);
   if(kudi.compareTo("")==0?false:true)
       {
        kudi=Lib_proweb.base64_decode(kudi);
        kudi=Lib_proweb.encode(kudi,"utf-8","error");
       }
   kod_klient=parsetext("<KodClient>","</KodClient>",r1);
   yuvileyka=parsetext("<Status>","</Status>",r1);
   dodatkovo=parsetext("<Dod>","</Dod>",r1);
   if(dodatkovo.compareTo("")==0?false:true)
        {
        dodatkovo=Lib_proweb.base64_decode(dodatkovo);
        dodatkovo=Lib_proweb.encode(dodatkovo,"utf-8","error");
        }
   kil_povid=parsetext("<KilMsg>","</KilMsg>",r1);
   kil_opituvan=parsetext("<KilOpituvan>","</KilOpituvan>",r1);
   kil_potik=parsetext("<KilZam>","</KilZam>",r1);
   // <DostZam> is always parsed, while the two other access flags fall back to 0 when their tags
   // are missing.
   dostup_do_potoku_zam=S.parseInt(parsetext("<DostZam>","</DostZam>",r1));
   if(r1.indexOf("</DostLoginPass>")==-1?false:true)
       dostup_do_loginpass=S.parseInt(parsetext("<DostLoginPass>","</DostLoginPass>",r1));
   else dostup_do_loginpass=0;
   if(r1.indexOf("</DostBlockDriver>")==-1?false:true)
      dostup_do_blockdriver=S.parseInt(parsetext("<DostBlockDriver>","</DostBlockDriver>",r1));
   else dostup_do_blockdriver=0;

   FW.form=new Form(new String());
   FW.form.setCommandListener(FW.fw);
   Display.getDisplay(FW.fw).setCurrent(FW.form);
   FW.current=FW.form;

   parkings= new Command("Стоянки",Command.OK,1);
   // A command guarded by a flag is rebuilt only when the flag allows it; otherwise the field
   // keeps its older object, which is also not added.
   if(dostup_do_potoku_zam==1?true:false)
     order_stream= new Command("Потік зам.",Command.SCREEN,1);
   if(dostup_do_loginpass==1?true:false)
      drivers_data= new Command("Водії налаштування",Command.SCREEN,2);
   if(dostup_do_blockdriver==1?true:false)
       block_driver= new Command("Блокування водія",Command.SCREEN,3);
   // Tested before the view sets the flag. Trace: main_menu sets 1, so the first order view has no
   // accept; after a no-order view sets 0, the next order refresh builds and shows accept, and
   // pressing it sets 1 again.
   if(dya_priynattya_zakaza==0?true:false)
     accept_order= new Command("Прийняття",Command.SCREEN,4);
   finish_order= new Command("Виконання",Command.SCREEN,5);
   refuse_order= new Command("Відмова",Command.SCREEN,6);
   ring_passenger= new Command("Турбувати пасаж.",Command.SCREEN,7);
   passenger_taken= new Command("Забрав пасажира",Command.SCREEN,8);
   order_late= new Command("Запізнення зам.",Command.SCREEN,9);
   pick_up= new Command("Підсадка",Command.SCREEN,10);
   show_news= new Command("Новини",Command.SCREEN,11);
   show_report= new Command("Звіт",Command.SCREEN,12);
   write_message= new Command("Написати повідомлення",Command.SCREEN,13);
   // An empty or '0' message count labels the command Немає повідомлень; otherwise the count is
   // shown in brackets.
   if((kil_povid.compareTo("")==0?true:false)|(kil_povid.compareTo(String.valueOf('0'))==0?true:false))
     read_messages= new Command("Немає повідомлень",Command.SCREEN,14);
   else read_messages= new Command("["+kil_povid+(char)93+" Прочитати повідомлення",Command.SCREEN,14);

   if((kil_opituvan.compareTo("")==0?false:true)&(kil_opituvan.compareTo(String.valueOf('0'))==0?false:true))
     survey= new Command("["+kil_opituvan+(char)93+" Опитування",Command.SCREEN,15);
   phone_call= new Command("Позвонити",Command.SCREEN,16);
   off_air= new Command("Ефір зняття",Command.SCREEN,17);
   sos= new Command("SOS",Command.SCREEN,18);
   exit_main_menu= new Command("Вихід",Command.EXIT,1);
   update_program= new Command("Оновити програму",Command.SCREEN,19);
  // With zvukmainpanel 1 the command is labelled Звук викл., otherwise Звук вкл.; pressing it only
  // flips the flag.
  if(zvukmainpanel==1?true:false)
    toggle_sound= new Command("Звук викл.",Command.SCREEN,20);
  else toggle_sound= new Command("Звук вкл.",Command.SCREEN,21);

   // '-1' shows only /ALARM.png and the parking text, offers messages, update and exit, and sets
   // statuspanely to 0 so background pushes stop rebuilding this screen.
   if(n_zamovl.compareTo("-1")==0?true:false)
     {
      im_uved=Image.createImage("/ALARM.png");
      inform = FW.form.append(im_uved);
      inform = FW.form.append(stoyanka);
      FW.current.addCommand(read_messages);
      FW.current.addCommand(update_program);
      FW.current.addCommand(exit_main_menu);
      statuspanely=0;
     }
   else
      {
      if((kil_povid.compareTo(String.valueOf('0'))==0?false:true))
          {
           im_uved=Image.createImage("/message.png");
           inform = FW.form.append(im_uved);
           inform = FW.form.append("["+kil_povid+"]"+" повідомлень"+(char)13+(char)10);
          }
     if((kil_povid.compareTo(String.valueOf('0'))==0?false:true)|(kil_potik.compareTo(String.valueOf('0'))==0?false:true))
           {
           im_uved1=Image.createImage("/line.png");
           inform = FW.form.append(im_uved1);
           inform = FW.form.append(String.valueOf((char)13)+(char)10);
           }
     // '0' or a single space means no active order: the parking view with the full command set.
     if((n_zamovl.compareTo(String.valueOf('0'))!=0?false:true)|(n_zamovl.compareTo(String.valueOf(' '))!=0?false:true))
         {
         dya_priynattya_zakaza=0;
         im_uved=Image.createImage("/parking.png");
         inform = FW.form.append(im_uved);
         inform = FW.form.append("С т о я н к а : "+(char)13+(char)10);
         // '^' separates the parkings in the received list
         while(stoyanka.indexOf(String.valueOf('^'))<0?false:true)
         {
          // Replaces each '^' with CR LF, so "A^B" is shown as two lines; the loop ends when no
          // '^' is left.
          stoyanka=stoyanka.substring(0,stoyanka.indexOf(String.valueOf('^'))) +(char)13+(char)10 +stoyanka.substring(stoyanka.indexOf(String.valueOf('^'))+1,stoyanka.length());
          }
         inform = FW.form.append(stoyanka+(char)13+(char)10);
            if((kil_opituvan.compareTo("")==0?false:true)&(kil_opituvan.compareTo(String.valueOf('0'))==0?false:true))
              {
                inform = FW.form.append(String.valueOf((char)13)+(char)10);
                im_uved1=Image.createImage("/answer.png");
                inform = FW.form.append(im_uved1);
                inform = FW.form.append("О п и т у в а н н я : "+(char)13+(char)10);
                inform = FW.form.append("Кількість питань= "+kil_opituvan+(char)13+(char)10);
              }
          FW.current.addCommand(parkings);
          if(dostup_do_potoku_zam==1?true:false)
             FW.current.addCommand(order_stream);
          if(dostup_do_loginpass==1?true:false)
              FW.current.addCommand(drivers_data);
          if(dostup_do_blockdriver==1?true:false)
              FW.current.addCommand(block_driver);
          FW.current.addCommand(pick_up);
          FW.current.addCommand(show_news);
          FW.current.addCommand(show_report);
          FW.current.addCommand(off_air);
          FW.current.addCommand(sos);
          FW.current.addCommand(exit_main_menu);
          FW.current.addCommand(write_message);
          FW.current.addCommand(read_messages);
          if((kil_opituvan.compareTo("")==0?false:true)&(kil_opituvan.compareTo(String.valueOf('0'))==0?false:true))
             FW.current.addCommand(survey);
          FW.current.addCommand(phone_call);
          FW.current.addCommand(update_program);
          FW.current.addCommand(toggle_sound);
          }
     else
       {
       // Active order: shows the order fields and the order-handling commands instead of the
       // parking ones.
       im_uved=Image.createImage("/zakaz.png");
       inform = FW.form.append(im_uved);
       inform = FW.form.append("З а м о в л е н н я :"+(char)13+(char)10);
       inform = FW.form.append("№зам= "+n_zamovl+(char)13+(char)10);
       inform = FW.form.append("дата= "+datatime+(char)13+(char)10);
       inform = FW.form.append("звідки= "+zvidki+(char)13+(char)10);
       inform = FW.form.append("куди= "+kudi+(char)13+(char)10);
       inform = FW.form.append("кл.код= "+kod_klient+(char)13+(char)10);
       inform = FW.form.append("ювіл= "+yuvileyka+(char)13+(char)10);
       inform = FW.form.append("додат= "+dodatkovo+(char)13+(char)10);
       if(dya_priynattya_zakaza==0?true:false)
           FW.current.addCommand(accept_order);
       FW.current.addCommand(finish_order);
       FW.current.addCommand(refuse_order);
       FW.current.addCommand(ring_passenger);
       FW.current.addCommand(passenger_taken);
       FW.current.addCommand(order_late);
       FW.current.addCommand(write_message);
       FW.current.addCommand(read_messages);
       FW.current.addCommand(sos);
       FW.current.addCommand(exit_main_menu);
       FW.current.addCommand(update_program);
       FW.current.addCommand(toggle_sound);
       }
     }
  Display.getDisplay(FW.fw).setCurrent(FW.form);
  FW.current=FW.form;
  }
}
public static void potok_zakaz() throws Exception
{
String r1,txt;
Command take_order,manual_refresh,auto_refresh,leave;
int count,vv,prov,avto;
take_order = new Command(new String(), Command.SCREEN, 1);
manual_refresh = new Command(new String(), Command.SCREEN, 1);
auto_refresh = new Command(new String(), Command.SCREEN, 1);
leave = new Command(new String(), Command.SCREEN, 1);
vv = 0;
avto = 0;
do{
send_text_port_server("@LNZ@");
do {
 Thread.sleep(100);
 r1=readdata();}
 while((((r1.compareTo("<Action>RefleshDataZam</Action>")==0)?true:false)
         |((r1.indexOf("</DataPotik>")==-1) ?false:true))==false);
if((r1.indexOf("</DataPotik>")==-1)?false:true)
  {
  FW.form=new Form(new String());
  FW.form.setCommandListener(FW.fw);
  Display.getDisplay(FW.fw).setCurrent(FW.form);
  FW.current=FW.form;
  // The <KilZam> count appears in the title and also bounds the item loop.
  FW.list=new List("Кіл. зам. ["+parsetext("<KilZam>","</KilZam>",r1)+(char)93,List.IMPLICIT);
  Display.getDisplay(FW.fw).setCurrent(FW.list);
  FW.current=FW.list;
  FW.list.setCommandListener(FW.fw);
  count=S.parseInt(parsetext("<KilZam>","</KilZam>",r1));
  for(int i1=1;i1<=count;i1++)
      {
      txt=parsetext("<#"+Integer.toString(i1)+(char)62,"</#"+Integer.toString(i1)+(char)62,r1);
      if(txt.compareTo("")==0?false:true)
        {
        txt=Lib_proweb.base64_decode(txt);
        txt=Lib_proweb.encode(txt,"utf-8","error");
        }
      if(txt.compareTo("")==0?false:true)
      inform = FW.list.append(txt,null);
      }

  take_order=new Command("Взяти зам.",Command.SCREEN,1);
  manual_refresh=new Command("Ручне обновлення",Command.SCREEN,2);
  auto_refresh=new Command("Автомат. обновл.",Command.SCREEN,3);
  leave=new Command("Вихід",Command.EXIT,1);
  FW.current.addCommand(take_order);
  FW.current.addCommand(manual_refresh);
  FW.current.addCommand(auto_refresh);
  FW.current.addCommand(leave);
  lastsavedtime = (int)System.currentTimeMillis();
  prov=0;
  do
  {
  Thread.sleep(100);
  clicked=FW.lastCommand;
  FW.lastCommand=null;
  // Every command ends the inner loop; only Вихід also sets vv, so the others lead to a fresh
  // '@LNZ@'.
  if(clicked==manual_refresh?true:false)
     { avto=0; prov=-1; }
  else
     if(clicked==auto_refresh?true:false)
         {
         avto=-1;
         prov=-1;
         }
     else
       if(clicked==take_order?true:false)
              {
              inform=FW.list.getSelectedIndex();
              // The request is '@VVZ[id]@' with id taken from <N(index+1)>, so list row 0 uses
              // <N1>; a 3 s wait screen and a new fetch follow.
              send_text_port_server("@VVZ["+parsetext("<N"+Integer.toString(inform+1)+(char)62,"</N"+Integer.toString(inform+1)+(char)62,r1)+"]@");
              FW.form=new Form(new String());
              FW.form.setCommandListener(FW.fw);
              Display.getDisplay(FW.fw).setCurrent(FW.form);
              FW.current=FW.form;
              zastavka("Відправка запита на зміну замовлення ...");
              Thread.sleep(3000);
              prov=-1;
              }
      else if(clicked==leave?true:false){prov=-1; vv=-1;}
   // The socket is read on every pass, even after a command, so pushes are not delayed by presses.
   txt=readdata();
   if(txt.compareTo("<Action>RefleshDataZam</Action>")==0?true:false)
	{
        // A new-order push passes /NEWZAMOVL.mid with loop count 1 to P, or vibrates for 3000 ms,
        // and leaves the stream so main_menu can show the order.
        if(muzon.compareTo(String.valueOf('1'))==0?true:false)
         {
         if(P.create("/NEWZAMOVL.mid","audio/midi")==0?true:false)
          {
           FW.fw.destroyApp(true);
           Thread.currentThread().join();
           Thread.sleep(1000);
          }
         if(P.setLoopCount(1)==0?true:false)
          {
           FW.fw.destroyApp(true);
           Thread.currentThread().join();
           Thread.sleep(1000);
          }
         if(P.start()==0?true:false)
          {
           FW.fw.destroyApp(true);
           Thread.currentThread().join();
           Thread.sleep(1000);
          }
        }
       else Lib_vibra.vibrate(3000);
	   vv=-1;
	   prov=-1;
        }
          else if(txt.compareTo("<Action>UpdatePoticZam</Action>")==0?true:false)
                {
                if(muzon.compareTo(String.valueOf('1'))==0?true:false)
                 {
                 if(P.create("/NEWZAMOVL.mid","audio/midi")==0?true:false)
                  {
                   FW.fw.destroyApp(true);
                   Thread.currentThread().join();
                   Thread.sleep(1000);
                  }
                 if(P.setLoopCount(1)==0?true:false)
                  {
                   FW.fw.destroyApp(true);
                   Thread.currentThread().join();
                   Thread.sleep(1000);
                  }
                 if(P.start()==0?true:false)
                  {
                   FW.fw.destroyApp(true);
                   Thread.currentThread().join();
                   Thread.sleep(1000);
                  }
                 }
                else Lib_vibra.vibrate(3000);
                // UpdatePoticZam always alerts but fetches again only in auto mode; in manual mode
                // the old list stays.
                if(avto==-1?true:false)
                  { prov=-1;}
                }
   if((((int)System.currentTimeMillis()-lastsavedtime>10000)?true:false)|(((int)System.currentTimeMillis()>=lastsavedtime)?false:true))
         {
         lastsavedtime = (int)System.currentTimeMillis();
         send_text_port_server("@+@");
         }
  }
  while((prov==0)?true:false);
  }
 else{vv=-1;}
}
while((vv==-1)?false:true);
}
public static void main_menu() throws Exception
{
String r2;
Command chosen;
Command next;
Command ok;
Command back;
Command confirm;
int prov,vv;
int delayField,recipientField,complaintField,phoneField;
Thread.sleep(1000);
send_text_port_server("@MENUMAIN@");
statuspanely=1;
zvukmainpanel=0;
// Starting at 1 hides the accept command until a no-order view has been shown.
dya_priynattya_zakaza=1;
vv=0;
do{
reflesh_main_menu();
prov=0;
lastsavedtime = (int)System.currentTimeMillis();
// Leaves when a command was chosen or a push asked for a rebuild. The command is taken before
// readdata, so a push in the same pass is handled first and the command is dispatched afterwards.
do
    {
    Thread.sleep(100);
    chosen=FW.lastCommand;
    FW.lastCommand=null;
    r2=readdata();
   // A new order interrupts with a notice. With sound, P gets /NEWZAMOVL.mid and loop count -1 and
   // is stopped after any command; without sound, vibration is requested again every 50 ms. prov
   // -1 rebuilds the menu to show the order.
   if(r2.compareTo("<Action>RefleshDataZam</Action>")==0?true:false)
	{
         if(muzon.compareTo(String.valueOf('1'))==0?true:false)
         {
	  if(P.create("/NEWZAMOVL.mid","audio/midi")==0?true:false)
          {
           FW.fw.destroyApp(true);
           Thread.currentThread().join();
           Thread.sleep(1000);
          }
         if(P.setLoopCount(-1)==0?true:false)
          {
           FW.fw.destroyApp(true);
           Thread.currentThread().join();
           Thread.sleep(1000);
          }
         if(P.start()==0?true:false)
          {
           FW.fw.destroyApp(true);
           Thread.currentThread().join();
           Thread.sleep(1000);
          }
       FW.form=new Form(new String());
       FW.form.setCommandListener(FW.fw);
       Display.getDisplay(FW.fw).setCurrent(FW.form);
       FW.current=FW.form;
       inform = FW.form.append("Вхідне замовлення. Для перегляду нажміть <Далі>.");
       Display.getDisplay(FW.fw).setCurrent(FW.form);
       FW.current=FW.form;
       next= new Command("Далі",Command.OK,1);
       FW.current.addCommand(next);
       do
         {
         clicked=FW.lastCommand;
         FW.lastCommand = null;
         Thread.sleep(100);
         }
       while(clicked==null?true:false);
       P.stop();
         }
      else
         {
       FW.form=new Form(new String());
       FW.form.setCommandListener(FW.fw);
       Display.getDisplay(FW.fw).setCurrent(FW.form);
       FW.current=FW.form;
       inform = FW.form.append("Вхідне замовлення. Для перегляду нажміть <Далі>.");
       Display.getDisplay(FW.fw).setCurrent(FW.form);
       FW.current=FW.form;
       next= new Command("Далі",Command.OK,1);
       FW.current.addCommand(next);
       do
         {
         clicked=FW.lastCommand;
         FW.lastCommand = null;
         Lib_vibra.vibrate(1000);
         Thread.sleep(50);
         }
       while(clicked==null?true:false);

         }
       prov=-1;
	}
else if(r2.compareTo("<Action>UpdateParking</Action>")==0?true:false)
      {
       // Parking updates sound or vibrate only when zvukmainpanel is 1, and rebuild the menu only
       // when statuspanely is 1.
       if(zvukmainpanel==1?true:false)
        {
         if(muzon.compareTo(String.valueOf('1'))==0?true:false)
           {
            if(P.create("/NEWZAMOVL.mid","audio/midi")==0?true:false)
              {
               FW.fw.destroyApp(true);
               Thread.currentThread().join();
               Thread.sleep(1000);
              }
            if(P.setLoopCount(1)==0?true:false)
              {FW.fw.destroyApp(true);
               Thread.currentThread().join();
               Thread.sleep(1000);
              }
            if(P.start()==0?true:false)
              {
               FW.fw.destroyApp(true);
               Thread.currentThread().join();
               Thread.sleep(1000);
              }
           }
          else Lib_vibra.vibrate(3000);
        }
       if(statuspanely==1?true:false)
          prov=-1;
       }
    else if(r2.compareTo("<Action>InsertPersonalMsg</Action>")==0?true:false)
       {
       // Personal-message pushes always trigger P with loop count 1 or a 3000 ms vibration; the
       // rebuild depends on statuspanely.
       if(muzon.compareTo(String.valueOf('1'))==0?true:false)
         {
          if(P.create("/NEWZAMOVL.mid","audio/midi")==0?true:false)
            {FW.fw.destroyApp(true);
             Thread.currentThread().join();
             Thread.sleep(1000);
            }
          if(P.setLoopCount(1)==0?true:false)
            {
             FW.fw.destroyApp(true);
             Thread.currentThread().join();
             Thread.sleep(1000);
            }
          if(P.start()==0?true:false)
           {FW.fw.destroyApp(true);
            Thread.currentThread().join();
            Thread.sleep(1000);
           }
         }
       else Lib_vibra.vibrate(3000);
       if(statuspanely==1?true:false)
           prov=-1;
        }
   if((((int)System.currentTimeMillis()-lastsavedtime>10000)?true:false)|(((int)System.currentTimeMillis()>=lastsavedtime)?false:true))
            {
            lastsavedtime = (int)System.currentTimeMillis();
            send_text_port_server("@+@");
            }
    }
    while(((prov==-1)|(chosen!=null))==false);
    // Commands are matched by identity against the fields reflesh_main_menu filled; each rebuild
    // creates new objects, and this chain compares against those.
    if(chosen==drivers_data?true:false)
      {
      send_text_port_server("@LOGINANDPASS@");
      form_loginpass();
      send_text_port_server("@MENUMAIN@");
      }
     else if(chosen==block_driver?true:false)
            {
            form_blockdriver();
            send_text_port_server("@MENUMAIN@");
            }
    else if(chosen==survey?true:false)
           {
           send_text_port_server("@MENUOPITUVAN@");
           form_opituvan();
           send_text_port_server("@MENUMAIN@");
           }
   else if(chosen==toggle_sound?true:false)
         {
        // Only flips the flag; the next rebuild changes the label.
        if(zvukmainpanel==1?true:false)
           zvukmainpanel=0;
        else zvukmainpanel=1;
        }
    else if(chosen==toggle_status_panel?true:false)
           {
           if(statuspanely==1?true:false)
              statuspanely=0;
           else statuspanely=1;
           }
   else if(chosen==parkings?true:false)
          {
           send_text_port_server("@MENUSTOYANKI@");
           reestraciy_stoyanki();
           send_text_port_server("@MENUMAIN@");
          }
  else if(chosen==off_air?true:false)
         {
          FW.form=new Form(new String());
          FW.form.setCommandListener(FW.fw);
          Display.getDisplay(FW.fw).setCurrent(FW.form);
          FW.current=FW.form;
          zastavka("Запит на зняття з ефіра ...");
          // '@EXIT@' is sent while the wait screen shows, then the socket is closed and vv ends
          // the loop.
          send_text_port_server("@EXIT@");
          Thread.sleep(3000);
          vv=-1;
          Lib_binsock.close();
         }
    else if(chosen==order_stream?true:false)
         {
          send_text_port_server("@MENUPOTIK@");
          potok_zakaz();
          send_text_port_server("@MENUMAIN@");
         }
    else if(chosen==sos?true:false)
           {
            send_text_port_server("@SOS@");
           }
    else if(chosen==exit_main_menu?true:false)
           {
          FW.form=new Form(new String());
          FW.form.setCommandListener(FW.fw);
          Display.getDisplay(FW.fw).setCurrent(FW.form);
          FW.current=FW.form;
          zastavka("Запит на вихід ...");
          send_text_port_server("@CLOSE@");
          Thread.sleep(3000);
          vv=-1;
          Lib_binsock.close();
         }
    else if(chosen==pick_up?true:false)
         {
          send_text_port_server("@MENUPIDSADKA@");
          pidsadka();
          send_text_port_server("@MENUMAIN@");
         }
    else if(chosen==ring_passenger?true:false)
         {
         // Ring and pickup requests carry the order number and are skipped when no order is active
         // ('0' or ' ').
         if((n_zamovl.compareTo(String.valueOf('0'))==0?false:true)&(n_zamovl.compareTo(String.valueOf(' '))==0?false:true))
            send_text_port_server("@ZVIN("+n_zamovl+")@");
         }
    else if(chosen==passenger_taken?true:false)
        {
         if((n_zamovl.compareTo(String.valueOf('0'))==0?false:true)&(n_zamovl.compareTo(String.valueOf(' '))==0?false:true))
             send_text_port_server("@ZABRPAS("+n_zamovl+")@");
        }
   else if(chosen==order_late?true:false)
        {
         if((n_zamovl.compareTo(String.valueOf('0'))==0?false:true)&(n_zamovl.compareTo(String.valueOf(' '))==0?false:true))
             {
              FW.form=new Form(new String());
              FW.form.setCommandListener(FW.fw);
              Display.getDisplay(FW.fw).setCurrent(FW.form);
              FW.current=FW.form;
              delayField=FS.appendTextField("Час запізнення, хв", "", 2, TextField.NUMERIC);
              Display.getDisplay(FW.fw).setCurrent(FW.form);
              FW.current=FW.form;
              ok= new Command("Затвердити",Command.OK,1);
              FW.current.addCommand(ok);
              // Any command confirms; the minutes (up to two digits) go out as '@ZAPIZNZAM(n)@'.
              do
                 {
                 Thread.sleep(100);
                 confirm=FW.lastCommand;
                 FW.lastCommand=null;
                 }
              while(confirm==null?true:false);
              send_text_port_server("@ZAPIZNZAM("+FS.getText(delayField)+")@");
             }
        }
  else if(chosen==write_message?true:false)
          {
           FW.form=new Form(new String());
           FW.form.setCommandListener(FW.fw);
           Display.getDisplay(FW.fw).setCurrent(FW.form);
           FW.current=FW.form;
           recipientField=FS.appendTextField("Кому призначено <пуста позиція для диспетчерів / дублюється і для директора> :", "", 50, TextField.ANY);
           complaintField=FS.appendTextField("Текст скарги / пропозиції", "", 500, TextField.ANY);
           Display.getDisplay(FW.fw).setCurrent(FW.form);
           FW.current=FW.form;
           ok= new Command("Відправити",Command.OK,1);
           back= new Command("Назад",Command.BACK,1);
           FW.current.addCommand(ok);
           FW.current.addCommand(back);
           do
            {
             Thread.sleep(100);
             clicked=FW.lastCommand;
             FW.lastCommand=null;
             // A new-order push closes the form and sets prov, so the message is not sent.
             if(readdata().compareTo("<Action>RefleshDataZam</Action>")==0?true:false){prov=-1;}
             }
           while(((clicked!=null)|(prov==-1))==false);
           if((prov==-1)?false:true)
            {
            if(clicked==ok?true:false)
              {
               // Recipient and text are each passed through utf2win2base64 and joined by '~'
               // ((char)126), giving '@SKARGA(r~t)@'.
               send_text_port_server("@SKARGA("+utf2win2base64(FS.getText(recipientField))+(char)126+utf2win2base64(FS.getText(complaintField))+")@");
              }
              }
            }
          else if(chosen==show_news?true:false)
              {
              send_text_port_server("@MENUNEWS@");
              news();
              send_text_port_server("@MENUMAIN@");
              }
          else if(chosen==accept_order?true:false)
                {
                FW.form=new Form(new String());
                FW.form.setCommandListener(FW.fw);
                Display.getDisplay(FW.fw).setCurrent(FW.form);
                FW.current=FW.form;
                zastavka("Запит на прийняття замовлення ...");
                // '@PRZ@' accepts the current order, and the flag hides accept on the next
                // rebuild.
                send_text_port_server("@PRZ@");
                Thread.sleep(3000);
                dya_priynattya_zakaza=1;
                }
         else if(chosen==refuse_order?true:false)
                {
                FW.form=new Form(new String());
                FW.form.setCommandListener(FW.fw);
                Display.getDisplay(FW.fw).setCurrent(FW.form);
                FW.current=FW.form;
                zastavka("Запит на відмову від замовлення ...");
                send_text_port_server("@VDZ@");
                Thread.sleep(3000);
                }
         else if(chosen==finish_order?true:false)
                {
                FW.form=new Form(new String());
                FW.form.setCommandListener(FW.fw);
                Display.getDisplay(FW.fw).setCurrent(FW.form);
                FW.current=FW.form;
                zastavka("Запит на закінчення замовлення ...");
                send_text_port_server("@ZKZ@");
                Thread.sleep(3000);
                }
         else if(chosen==show_report?true:false)
             {
             send_text_port_server("@MENUZVIT@");
             zvit();
             send_text_port_server("@MENUMAIN@");
             }
         else if(chosen==read_messages?true:false)
             {
              // Messages are opened without the '@MENU...@' markers used for the other submenus.
              osobov_povidom();
              }
        else if(chosen==update_program?true:false)
              {
              FW.form=new Form(new String());
              FW.form.setCommandListener(FW.fw);
              Display.getDisplay(FW.fw).setCurrent(FW.form);
              FW.current=FW.form;
               zastavka("Запит на оновлення програми.");
               // Sends '@CLOSE@', closes the socket, has Lib_m2.platform_request open the fixed
               // download address, then ends the program.
               send_text_port_server("@CLOSE@");
               Thread.sleep(3000);
               vv=-1;
               Lib_binsock.close();
              Thread.sleep(1000);
              Lib_m2.platform_request("http://update.example/download/client.jad");
              FW.fw.destroyApp(true);
              Thread.currentThread().join();
              Thread.sleep(1000);
             }
       else if(chosen==phone_call?true:false)
               {
          FW.form=new Form(new String());
          FW.form.setCommandListener(FW.fw);
          Display.getDisplay(FW.fw).setCurrent(FW.form);
          FW.current=FW.form;
          phoneField=FS.appendTextField("Номер телефона :", "", 13, TextField.PHONENUMBER);
          Display.getDisplay(FW.fw).setCurrent(FW.form);
          FW.current=FW.form;
          ok= new Command("Позвонити",Command.OK,1);
          back= new Command("Назад",Command.BACK,1);
          FW.current.addCommand(ok);
          FW.current.addCommand(back);
          do
            {
             Thread.sleep(100);
             clicked=FW.lastCommand;
             FW.lastCommand=null;
             }
          while(clicked==null?true:false);
           // Only Позвонити dials; the number field takes up to 13 phone characters.
           if(clicked==ok?true:false)
              inform = Lib_call.phone(FS.getText(phoneField));
             }
}
while(vv==0);
}
/**
 * Start of the screen flow. It resets all static state, loads or seeds the five settings, then
 * loops on the start form with Вхід, Налаштування, Допомога and ВИХІД. prov reopens the start form
 * after each action; prov2 ends the method, after which the program is destroyed.
 */
public static void start_screen() throws Exception
{
Command chosen;
RNG=new Random();
IC=new int[25];
lastKey=0;
heldKey=0;
lastsavedtime=0;
h_monitor=0;
w_monitor=0;
ip_server=new String();
port_server=new String();
muzon=new String();
ipserver=0;portserver=0;muzon_id=0;idport_client=0;idpass=0;
statuspanely=0;
zvukmainpanel=0;
// Every command field starts as an unlabeled placeholder, so before its first build a field such
// as survey is a non-null object that no shown command equals.
cmok=new Command(new String(), Command.SCREEN, 1);
open_program=new Command(new String(), Command.SCREEN, 1);
exit_program=new Command(new String(), Command.SCREEN, 1);
help=new Command(new String(), Command.SCREEN, 1);
setting=new Command(new String(), Command.SCREEN, 1);
clicked=new Command(new String(), Command.SCREEN, 1);
back_to_start=new Command(new String(), Command.SCREEN, 1);
save=new Command(new String(), Command.SCREEN, 1);
prov=0;
prov2=0;
prov_open_client=0;
okcmd=new Command(new String(), Command.SCREEN, 1);
inform = 0;
port_client=new String();
pass=new String();
stoyanka=new String();
n_zamovl=new String();
n_pp=new String();
datatime=new String();
zvidki=new String();
kudi=new String();
kod_klient=new String();
yuvileyka=new String();
kil_povid=new String();
kil_opituvan=new String();
kil_potik=new String();
dodatkovo=new String();
dostup_do_potoku_zam=0;
dya_priynattya_zakaza=0;
dostup_do_loginpass=0;
dostup_do_blockdriver=0;
parkings= new Command(new String(), Command.SCREEN, 1);
off_air= new Command(new String(), Command.SCREEN, 1);
order_stream= new Command(new String(), Command.SCREEN, 1);
sos= new Command(new String(), Command.SCREEN, 1);
exit_main_menu= new Command(new String(), Command.SCREEN, 1);
pick_up= new Command(new String(), Command.SCREEN, 1);
refuse_order= new Command(new String(), Command.SCREEN, 1);
ring_passenger= new Command(new String(), Command.SCREEN, 1);
show_news= new Command(new String(), Command.SCREEN, 1);
accept_order= new Command(new String(), Command.SCREEN, 1);
finish_order= new Command(new String(), Command.SCREEN, 1);
show_report= new Command(new String(), Command.SCREEN, 1);
passenger_taken= new Command(new String(), Command.SCREEN, 1);
order_late= new Command(new String(), Command.SCREEN, 1);
write_message= new Command(new String(), Command.SCREEN, 1);
update_program= new Command(new String(), Command.SCREEN, 1);
read_messages= new Command(new String(), Command.SCREEN, 1);
phone_call= new Command(new String(), Command.SCREEN, 1);
toggle_status_panel= new Command(new String(), Command.SCREEN, 1);
toggle_sound= new Command(new String(), Command.SCREEN, 1);
survey= new Command(new String(), Command.SCREEN, 1);
drivers_data= new Command(new String(), Command.SCREEN, 1);
block_driver= new Command(new String(), Command.SCREEN, 1);

Lib_binsock.debug_register(0);
Lib_binsock.enable_debug(1);

// The screen size comes from buffer, which must already be set; zastavka lays out all its drawing
// from these values.
h_monitor=buffer.getHeight();
w_monitor=buffer.getWidth();
port_client="";
pass="";

sett=RS.open("SET_SERVER");
  // A new store is seeded with five records in the order the else branch reads them back: ip,
  // port, sound flag, client code, password.
  if(RS.numRecords(sett)==0?true:false)
    {
    ip_server="nezadano";
    port_server=String.valueOf('0');
    muzon=String.valueOf('1');
    port_client="";
    pass="";
    inform = RS.add(sett,"nezadano");
    inform = RS.add(sett,String.valueOf('0'));
    inform = RS.add(sett,String.valueOf('1'));
    inform = RS.add(sett,"");
    inform = RS.add(sett,"");
    }
else{
ip_server=RS.read(sett,1);
port_server=RS.read(sett,2);
muzon=RS.read(sett,3);
port_client=RS.read(sett,4);
pass=RS.read(sett,5);
}
RS.close(sett);

prov2=0;
do
{
FW.form=new Form(new String());
FW.form.setCommandListener(FW.fw);
Display.getDisplay(FW.fw).setCurrent(FW.form);
FW.current=FW.form;
prov=0;
inform = FW.form.append("JAVA термінал програмного комплекса "+(char)34+"Example - CAB"+(char)34);
open_program=new Command("Вхід",Command.OK,1);
help=new Command("Допомога",Command.SCREEN,2);
setting = new Command("Налаштування", Command.SCREEN, 1);
exit_program=new Command("ВИХІД",Command.EXIT,1);
  FW.current.addCommand(open_program);
  FW.current.addCommand(setting);
  FW.current.addCommand(help);
  FW.current.addCommand(exit_program);
Display.getDisplay(FW.fw).setCurrent(FW.form);
FW.current=FW.form;
do
 {
  Thread.sleep(100);
  clicked=FW.lastCommand;
  FW.lastCommand=null;
  if(clicked==setting?true:false)
          {
          FW.form=new Form(new String());
          FW.form.setCommandListener(FW.fw);
          Display.getDisplay(FW.fw).setCurrent(FW.form);
          FW.current=FW.form;
          // All four connection fields are of PASSWORD type, so their content is masked while
          // editing.
          ipserver=FS.appendTextField("IP server", "", 15, TextField.PASSWORD);
          portserver=FS.appendTextField("Порт сервера", "", 7, TextField.PASSWORD);

          idport_client=FS.appendTextField("Код", "", 10, TextField.PASSWORD);
          idpass=FS.appendTextField("Пароль", "", 7, TextField.PASSWORD);
          muzon_id=FS.appendTextField("Підтримка MIDP2.0   1 - підтримує / 0 - не підтримує", String.valueOf('1'), 1, TextField.NUMERIC);
          FS.setText(ipserver,ip_server);
          FS.setText(portserver,port_server);
          FS.setText(idport_client,port_client);
          FS.setText(idpass,pass);
          FS.setText(muzon_id,muzon);
          back_to_start = new Command("Назад", Command.BACK, 1);
          save = new Command("Зберегти", Command.OK, 1);
          FW.current.addCommand(back_to_start);
          FW.current.addCommand(save);
          do
            {
            clicked=FW.lastCommand;
            FW.lastCommand=null;
            Thread.sleep(100);

            if(clicked==save?true:false)
              {
                 sett=RS.open("SET_SERVER");
                 // If the store has no records, the entered values are discarded and the defaults
                 // are written instead.
                 if(RS.numRecords(sett)==0?true:false)
                   {
                    ip_server="nezadano";
                    port_server=String.valueOf('0');
                    muzon=String.valueOf('1');
                    port_client="";
                    pass="";
                    inform = RS.add(sett,"nezadano");
                    inform = RS.add(sett,String.valueOf('0'));
                    inform = RS.add(sett,String.valueOf('1'));
                    inform = RS.add(sett,"");
                    inform = RS.add(sett,"");
                   }
               else{
                   // A sound flag other than '0' or '1' is replaced by '1' before saving.
                   if((FS.getText(muzon_id).compareTo(String.valueOf('0'))==0?false:true)
                     &&(FS.getText(muzon_id).compareTo(String.valueOf('1'))==0?false:true))
                           FS.setText(muzon_id,String.valueOf('1'));

                  RS.write(sett,FS.getText(ipserver),1);
                  RS.write(sett,FS.getText(portserver),2);
                  RS.write(sett,FS.getText(muzon_id),3);

                  RS.write(sett,FS.getText(idport_client),4);
                  RS.write(sett,FS.getText(idpass),5);
                  ip_server = FS.getText(ipserver);
                  port_server = FS.getText(portserver);
                  muzon = FS.getText(muzon_id);
                  port_client = FS.getText(idport_client);
                  pass = FS.getText(idpass);
                   }
                   RS.close(sett);
              }
            }
        while(clicked==null?true:false);
        // Any command, save or back, ends the settings form and redraws the start form.
        prov=-1;
} //настройки

// ВИХІД ends both loops, so destroyApp runs.
if(clicked==exit_program?true:false)
      {
      prov=-1;
      prov2=-1;
      }
if(clicked==help?true:false)
    {
      FW.form=new Form(new String());
      FW.form.setCommandListener(FW.fw);
      Display.getDisplay(FW.fw).setCurrent(FW.form);
      FW.current=FW.form;
      inform = FW.form.append("Всі права зареєстровані");
      inform = FW.form.append(new Spacer(10, 10));
      inform = FW.form.append("Пропозиції і скарги відправляти на почту  -  feedback@support.example");
      inform = FW.form.append(new Spacer(10, 10));
      Image im_uved1=Image.createImage("/logo.png");
      inform = FW.form.append(im_uved1);
      inform = FW.form.append(new Spacer(10, 10));
      inform = FW.form.append("----------------");
      Display.getDisplay(FW.fw).setCurrent(FW.form);
      FW.current=FW.form;
      back_to_start = new Command("НАЗАД", Command.BACK, 1);
      FW.current.addCommand(back_to_start);
      // Waits for НАЗАД only; other commands are read and dropped.
      while(true)
        {
        chosen=FW.lastCommand;
        FW.lastCommand=null;
        if(chosen==back_to_start) break;
        Thread.sleep(100);
        }
      prov=-1;
      }

if(clicked==open_program?true:false)
         {
          zastavka("Відправлений запит ...");
          // If the connection to port_server failed (0), the socket is closed and a message is
          // shown for 2 s before the start form returns.
          if(pidcluchennya_port_server()==0?true:false)
           {
            prov=-1;
            Lib_binsock.close();
            FW.form=new Form(new String());
            FW.form.setCommandListener(FW.fw);
            Display.getDisplay(FW.fw).setCurrent(FW.form);
            FW.current=FW.form;
            zastavka("Не знайдено сервера або неправильні настройки. Спробуйте ще раз ...");
            Thread.sleep(2000);
            prov=-1;
           }
          else {
          FW.form=new Form(new String());
          FW.form.setCommandListener(FW.fw);
          Display.getDisplay(FW.fw).setCurrent(FW.form);
          FW.current=FW.form;
          zastavka("Перевірка ваших даних. Зачекайте ...");

          // Sends '@OC(code)[password]@', waits 5 s, then reconnects to port_client; a failed
          // reconnect shows the not-found notice until Назад.
          send_text_port_server("@OC("+port_client+")["+pass+"]@");
          Thread.sleep(5000);
          if(pidcluchennya_port_client()==0?true:false)
           {
            Lib_binsock.close();
            FW.form=new Form(new String());
            FW.form.setCommandListener(FW.fw);
            Display.getDisplay(FW.fw).setCurrent(FW.form);
            FW.current=FW.form;
            inform = FW.form.append("Ваші дані не знайдені і/або ви знаходитесь у списку боржників ... спробуйте ще раз");
            Display.getDisplay(FW.fw).setCurrent(FW.form);
            FW.current=FW.form;
            back_to_start = new Command("Назад", Command.BACK, 1);
            FW.current.addCommand(back_to_start);
            while(true)
              {
              chosen=FW.lastCommand;
              FW.lastCommand=null;
              if(chosen==back_to_start) break;
              Thread.sleep(100);
              }
            prov=-1;
            }
           else  {
           zastavka("Вхід в систему замовлень");
           // main_menu returns only after off air, exit or update, and prov2 -1 then ends the
           // program.
           main_menu();
           prov=-1;
           prov2=-1;
           }
        }
  }
}
while(prov==0);
}
while(prov2==0);
// Reached only after ВИХІД or after main_menu returns; the login-failure paths set only prov and
// come back to the start form.
FW.fw.destroyApp(true);
}
}
