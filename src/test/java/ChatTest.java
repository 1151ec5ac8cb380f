import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// Jobs 2 to 6 through the running MIDlet; a ServerSocket on loopback plays the IRC server
public class ChatTest {
  /**
   * Started once for the class and shared by every test, so each test picks up the chat area,
   * fields and connections the earlier tests left.
   */
  static A008Chat midlet;
  // The program connects once a start; the tests connect again on one MIDlet. Every connection
  // stays open (a closed one ends its thread, which then writes into the next test's chat area)
  static List<Socket> connections = new ArrayList<>();
  /**
   * One listener per test, closed in close(); closing it leaves the accepted connection open.
   */
  ServerSocket server;
  Socket client;
  BufferedReader fromClient;
  OutputStream toClient;

  @BeforeClass
  public static void start() {
    midlet = StartTest.start();
  }

  @After
  public void close() throws Exception {
    server.close();
  }

// Fills the setup screen and presses "Connect!", as the user does
  void connect(String host, String nick, String channel) throws Exception {
    midlet.host_field.setText(host);
    midlet.nick_field.setText(nick);
    midlet.channel_field.setText(channel);
    midlet.processComponentEvent(midlet.button, 0);
  }

// Connects to this test's server, takes the connection and reads the client's login
  void connect() throws Exception {
    midlet.setupConfig();
    // Port 0 lets the system pick a free port, so the test never clashes with a port already in
    // use.
    server = new ServerSocket(0);
    connect("localhost:" + server.getLocalPort(), "bob", "#c");
    // The listening socket queues the client's connection, so accept works whether the press
    // connects at once or on another thread.
    client = server.accept();
    connections.add(client);
    // A missing reply then fails readLine after 5 s instead of hanging the test.
    client.setSoTimeout(5000);
    fromClient = new BufferedReader(new InputStreamReader(client.getInputStream()));
    toClient = client.getOutputStream();
    // The login must come in this order: USER, then NICK, then JOIN.
    assertEquals("USER A008 0 * :A008Chat by Sam Rivers", fromClient.readLine());
    assertEquals("NICK bob", fromClient.readLine());
    assertEquals("JOIN #c", fromClient.readLine());
  }

  void serverSends(String line) throws Exception {
    // IRC lines end in CR LF; the client reads its input line by line.
    toClient.write((line + "\r\n").getBytes());
    toClient.flush();
  }

// Types into the input field and presses "Send"
  void type(String text) {
    midlet.tf.setText(text);
    midlet.processComponentEvent(midlet.button, 0);
  }

  String area() {
    return midlet.ta.getText();
  }

  void areaEndsWith(String end) throws Exception {
    // await gives up after 5 s without failing; the assert then reports the whole area as its
    // message.
    StartTest.await(() -> area().endsWith(end));
    assertTrue(area(), area().endsWith(end));
  }

  @Test
  public void connectSavesSetupShowsChatAndJoins() throws Exception {
    connect();
    assertTrue(area().startsWith("A008Chat\nby Sam Rivers"));
    // The screen changes on the phone's thread, so wait for it before asserting.
    StartTest.await(() -> Display.getDisplay(midlet).getCurrent() == midlet.screen);
    assertSame(midlet.screen, Display.getDisplay(midlet).getCurrent());
    // The next start reads the saved setup back
    A008Chat next = new A008Chat();
    assertEquals("localhost:" + server.getLocalPort(), next.host_field.getText());
    assertEquals("bob", next.nick_field.getText());
    assertEquals("#c", next.channel_field.getText());
  }

  @Test
  public void unreachableHostShowsError() throws Exception {
    midlet.setupConfig();
    server = new ServerSocket(0);
    server.close(); // Nothing listens on its port now
    midlet.sc = null; // As at a start, nothing is connected
    midlet.is = null;
    midlet.os = null;
    connect("localhost:" + server.getLocalPort(), "bob", "#c");
    areaEndsWith("\nConnection refused");
    type("hi"); // With no connection the error shows, and the phone's event thread goes on
    assertEquals("", midlet.tf.getText());
  }

  @Test
  public void receivedLinesShownAndPingAnswered() throws Exception {
    connect();
    serverSends(":ann!u@h PRIVMSG #c :hi there");
    areaEndsWith("\nann: hi there");
    serverSends(":ann!u@h JOIN :#c");
    areaEndsWith("\nann joined.");
    serverSends(":ann!u@h PART #c :bye");
    areaEndsWith("\nann left.");
    serverSends(":ann!u@h NOTICE bob :psst");
    areaEndsWith("\nann>> psst");
    serverSends(":ann!u@h QUIT :gone");
    areaEndsWith("\nann quit: gone");
    serverSends("PING :irc.test");
    assertEquals("PONG :irc.test", fromClient.readLine());
    // Only the server's side closes: the client reads end of stream, but the socket stays in
    // connections.
    client.shutdownOutput(); // The server ends the connection: the client thread ends too
    areaEndsWith("\nConnection closed");
  }

  @Test
  public void messageSentShownAndCleared() throws Exception {
    connect();
    type("hello all");
    assertEquals("PRIVMSG #c :hello all", fromClient.readLine());
    areaEndsWith("\n> hello all");
    assertEquals("", midlet.tf.getText());
  }

  @Test
  public void slashCommandsActAndGoRaw() throws Exception {
    connect();
    type("/join #x");
    // A slash command goes out raw without its slash, and plain text then goes to the channel it
    // joined.
    assertEquals("join #x", fromClient.readLine());
    type("hi");
    assertEquals("PRIVMSG #x :hi", fromClient.readLine());

    // kb_in goes to 0 just before the line, so the expected text below depends on this line's
    // length alone.
    midlet.kb_in = 0;
    String line = ":ann!u@h PRIVMSG #x :cost me";
    serverSends(line);
    areaEndsWith("ann: cost me");
    type("/price 2048");
    assertEquals("price 2048", fromClient.readLine());
    type("/cost");
    assertEquals("cost", fromClient.readLine());
    // The line is 28 characters, so this expects "Cost of 28b is 56".
    areaEndsWith("\nCost of " + line.length() + "b is " + line.length() * 2);

    type("/join"); // With no channel its error shows, and the phone's event thread goes on
    assertEquals("join", fromClient.readLine());

    type("/help");
    assertEquals("help", fromClient.readLine());
    areaEndsWith("\nType in the box below, press 'Send' to send.\nCommands can be sent with /command");
  }

  @Test
  public void emptySendScrolls() throws Exception {
    connect();
    // Sending empty text drops the area's first line: "one\ntwo\nthree" becomes "two\nthree".
    midlet.ta.setText("one\ntwo\nthree");
    type("");
    assertEquals("two\nthree", area());
  }
}
