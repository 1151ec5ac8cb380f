import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class StartTest {
// The phone creates A008Chat and starts it, as the README's start does with no saved setup
  static A008Chat start() {
    // The "memory" record store starts empty on each run, so the MIDlet shows its defaults.
    Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "A008Chat"});
    return (A008Chat)MIDletBridge.getCurrentMIDlet();
  }

// The phone and the chat thread work on their own threads: wait up to 5 s for what they do
  static void await(BooleanSupplier done) throws InterruptedException {
    // At most 100 checks 50 ms apart, about 5 s. It returns either way, so callers assert
    // afterwards.
    for(int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
  }

  @Test
  public void startShowsSetupScreenWithDefaults() throws Exception {
    A008Chat midlet = start();
    await(() -> Display.getDisplay(midlet).getCurrent() != null);
    assertSame(midlet.screen, Display.getDisplay(midlet).getCurrent());
    assertEquals("Enter setup:", midlet.info_field.getText());
    assertEquals("liberty.dal.net:6667", midlet.host_field.getText());
    // The default nick ends in a number that may vary, so only its form is checked.
    assertTrue(midlet.nick_field.getText(), midlet.nick_field.getText().matches("Moron-?\\d{1,3}"));
    assertEquals("#A008Chat", midlet.channel_field.getText());
  }
}
