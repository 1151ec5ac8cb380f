import com.motorola.lwt.Button;
import com.motorola.lwt.ComponentListener;
import com.motorola.lwt.ComponentScreen;
import com.motorola.lwt.InteractableComponent;
import com.motorola.lwt.TextArea;
import com.motorola.lwt.TextComponent;
import com.motorola.lwt.TextField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class A008Chat extends MIDlet implements ComponentListener, Runnable {

// LWT Components
  protected boolean initial_setup = true;
  protected ComponentScreen screen;
  protected TextArea ta;
  protected TextField tf;
  protected TextField host_field;
  protected TextField nick_field;
  protected TextField channel_field;
  protected TextField info_field;
  protected Button button;
  protected Font font;

// Connection stuff
  protected StreamConnection sc;
  protected InputStream is;
  protected OutputStream os;

// Configuration settings
  protected String host;
  protected String nick;
  protected String channel;

  protected int kb_in = 0; // Total bytes read
  protected int gc_worker = 0; // Periodically start the garbage collector
  protected int price = 10; // Price per 1024 bytes, used by /cost
  public static final int GCCOUNT = 0;

  public A008Chat() throws Exception {
    font = Font.getFont(Font.FACE_MONOSPACE,
                        Font.STYLE_PLAIN,
                        Font.SIZE_SMALL);

// Read the config from RMS record store
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("a008chat", false);
      // The Connect handler makes the store anew, so its records 1 to 3 are host, nick, channel
      // (an enumeration's order is the phone's own); a store with fewer than three records throws
      // and falls through to the defaults.
      host = new String(rs.getRecord(1));
      nick = new String(rs.getRecord(2));
      channel = new String(rs.getRecord(3));
      rs.closeRecordStore();
    } catch(Exception e) {
      try { rs.closeRecordStore(); } catch(Exception e2) {} // Left open when a read threw
      host = "liberty.dal.net:6667";
      // nextInt() can be negative, so the suffix ranges from -999 to 999 and the nick may contain
      // a minus sign.
      nick = "Moron"+(new Random().nextInt() % 1000);
      channel = "#A008Chat";
    }

    setupConfig();
  }

// Let the user edit the config
  protected void setupConfig() {
    initial_setup = true;
    ta=null;
    tf=null;
    screen = new ComponentScreen();
    info_field = new TextField("Enter setup:", 25);
    host_field = new TextField(host, 26);
    nick_field = new TextField(nick, 26);
    channel_field = new TextField(channel, 26);
    button = new Button("Connect!");
    ((TextComponent)host_field).setFont(font);
    ((TextComponent)nick_field).setFont(font);
    ((TextComponent)channel_field).setFont(font);
    ((InteractableComponent)button).setFont(font);
    ((InteractableComponent)button).setComponentListener(this);
    screen.add(info_field);
    screen.add(host_field);
    screen.add(nick_field);
    screen.add(channel_field);
    screen.add(button);
  }

// The setup is done, time to shed some bytes.
  protected void setupChat() {
    initial_setup = false;
    host_field = null;
    nick_field = null;
    channel_field = null;
    info_field = null;
    screen = new ComponentScreen();
    ta = new TextArea("A008Chat\nby Sam Rivers\n", 6 , 30);
    tf = new TextField("", 15);
    button = new Button("Send");
    ((InteractableComponent)button).setComponentListener(this);
    ((TextComponent)ta).setFont(font);
    ((TextComponent)tf).setFont(font);
    ((InteractableComponent)button).setFont(font);
    screen.add(ta);
    screen.add(tf);
    screen.add(button);
  }

// Thread: IRC Client
  public void run() {
    try {
      sc = (StreamConnection) Connector.open("socket://"+host);
      is = ((InputConnection)sc).openInputStream();
      os = ((OutputConnection)sc).openOutputStream();
      send("USER A008 0 * :A008Chat by Sam Rivers");
      send("NICK "+nick);
      send("JOIN "+channel);
      while(true) {
        Thread.yield();
        String line = readLine();
        try {
          if(line.startsWith("PING")) send("PONG"+line.substring(4)); // Reply to PING

          // Lines without a "!" (server messages) throw here and are dropped by the catch below.
          String sender_nick = line.substring(1, line.indexOf("!"));
          // Text after the second colon; with no second colon indexOf gives -1 and this yields the
          // line minus its first character.
          String rest = line.substring(line.indexOf(":",1)+1);
          // The command word and everything after it, e.g. "PRIVMSG #c :hi" from ":a!b@h PRIVMSG
          // #c :hi".
          String func = line.substring(line.indexOf(" ") +1);

          // Only the first two letters of the command are compared, so any command starting "PR",
          // "JO", etc. is treated alike.
          String packet_type = func.substring(0, 2);

          if(packet_type.equals("PR")) // PRIVMSG
            putText(sender_nick+": "+rest);

          else if(packet_type.equals("JO")) // JOIN
            putText(sender_nick+" joined.");

          else if(packet_type.equals("PA")) // PART
            putText(sender_nick+" left.");

          else if(packet_type.equals("NO")) // NOTICE
            putText(sender_nick+">> "+rest);

          else if(packet_type.equals("QU")) // QUIT
            putText(sender_nick+" quit: "+rest);
        } catch(StringIndexOutOfBoundsException e) {}

      }
    } catch(Exception e) { putText(e.getMessage()); }
    // The connection is over (or was never made): release it
    try { is.close(); os.close(); sc.close(); } catch(Exception e) {}
  }

// Reads a line from input.
  protected String readLine() throws IOException {
    int ch; // char
    StringBuffer sb = new StringBuffer(); // Buffer to generate string from


    // The '\r' that ends each line from the server is dropped. At end of stream this throws, which
    // ends the client thread.
    while(((ch = is.read()) != '\n') && ch != -1) {
      if(ch != '\r') sb.append((char)ch);
    }
    if(ch == -1 && sb.length() == 0) throw new IOException("Connection closed");

    // With GCCOUNT at 0 the collector runs after every line read.
    if(gc_worker++ == GCCOUNT) { System.gc(); gc_worker = 0; }

    // Counts characters of each line without the newline, so the /cost total runs slightly under
    // the bytes actually received.
    kb_in += sb.length(); // Add to the byte count

    return sb.toString();
  }

// Sends a line to the server
  protected void send(String s) {
    try {
      String t = s+"\n";
      os.write(t.getBytes());
    } catch(Exception e) { // Also with no connection, where os is null
      putText(e.getMessage());
    }
  }

// LWT Messages

  protected void startApp() {
    Display.getDisplay(this).setCurrent(screen);
  }

  protected void destroyApp(boolean b) {
    try { is.close(); } catch(Exception e) {} // Ends the client thread, which releases the rest
  }

  protected void pauseApp() {
  }

  public void processComponentEvent(Object source, int type) {
    if(!initial_setup) { // IRC Window
      if(((TextComponent)tf).getText().length()>0) { // Send
        putText("> "+((TextComponent)tf).getText());

        if(((TextComponent)tf).getText().startsWith("/")) {
          String command = ((TextComponent)tf).getText().substring(1);
          // "/join" with nothing after it throws StringIndexOutOfBounds, since substring(5) needs
          // the space after the word.
          // The error is shown here: left to the phone, it would end the screen's event thread.
          try {
            if(command.startsWith("join")) channel = command.substring(5);
            else if(command.startsWith("price")) price = Integer.parseInt(command.substring(6));
            else if(command.startsWith("cost")) putText("Cost of "+kb_in+"b is "+(kb_in*price/1024));
            else if(command.startsWith("help")) {
              putText("Type in the box below, press 'Send' to send.");
              putText("Commands can be sent with /command");
            }
          } catch(RuntimeException e) { putText(e.getMessage()); }

          // Every slash command, including price, cost and help, is also sent to the server as a
          // raw line without the slash.
          send(command);

        } else send("PRIVMSG "+channel+" :"+((TextComponent)tf).getText());

        ((TextComponent)tf).setText(""); // Clear text input

      } else // Scroll
        ((TextComponent)ta).setText(
             ((TextComponent)ta).getText().substring(
             ((TextComponent)ta).getText().indexOf("\n")+1));

    } else { // Initial config
      host = ((TextComponent)host_field).getText();
      nick = ((TextComponent)nick_field).getText();
      channel = ((TextComponent)channel_field).getText();

      try {
        try {
          // The old store is removed first so the new one holds exactly three records in host,
          // nick, channel order.
          RecordStore.deleteRecordStore("a008chat");
        } catch(Exception e) {
          ((TextComponent)info_field).setText(e.getMessage());
        }
        try {
          RecordStore rs = RecordStore.openRecordStore("a008chat", true);
          // Length in bytes: text with multi-byte characters has more bytes than characters.
          rs.addRecord(((TextComponent)host_field).getText().getBytes(),0,
                          ((TextComponent)host_field).getText().getBytes().length);
          rs.addRecord(((TextComponent)nick_field).getText().getBytes(),0,
                          ((TextComponent)nick_field).getText().getBytes().length);
          rs.addRecord(((TextComponent)channel_field).getText().getBytes(),0,
                          ((TextComponent)channel_field).getText().getBytes().length);
          rs.closeRecordStore();
        } catch(Exception e) {
          ((TextComponent)info_field).setText(e.getMessage());
        }

        // The chat screen must exist before the thread starts, because putText writes into ta.
        setupChat();
        Display.getDisplay(this).setCurrent(screen);
        new Thread(this).start();
      } catch(Exception e) {
        ((TextComponent)info_field).setText(e.getMessage());
      }

    }

  }

// Adds a line to the textarea
  public synchronized void putText(String s) {
// Throw away first line
    String t = ((TextComponent)ta).getText();
    // With no newline left, indexOf gives -1 and the whole text is kept, so the area only grows
    // then.
    t = t.substring(t.indexOf("\n")+1);
// Add the new line
    t += "\n"+s;
// Stick it in!
    ((TextComponent)ta).setText(t);
  }

}
