/*
 * Checks that choosing the main menu entry one step up from where it opens ends the MIDlet.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Phone {
    @Test
    public void exitEntryEndsTheMidlet() throws Exception {
        startAtMenu();
        MenuCanvas menu = menu();
        menu.keyPressed(UP);
        menu.keyPressed(FIRE);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
