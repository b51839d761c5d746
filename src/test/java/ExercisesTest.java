/*
 * Drives three Greek-alphabet matching applets through one shared scenario at 300 x 400 with the
 * pictures from web/. The scenario drags from left rows to right slots, checks arrow colours on
 * screen shots and the applet's counters by reflection, moves to the next exercise and toggles the
 * instructions window. Each test supplies only its applet, the x where drops land and its
 * next-exercise label.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import org.junit.After;
import org.junit.Test;

/** The Greek-alphabet matching exercises, with the letter pictures shipped in web/. */
public class ExercisesTest {
    /**
     * Exact colours of a right and a wrong arrow.
     */
    static final Color GREEN = new Color(0, 255, 0), DARK_RED = new Color(0x99, 0, 0);
    AppletHost host;

    @After
    public void close() throws Exception {
        if (host != null)
            host.close();
    }

    /**
     * Centre y of a row: row 0 is at 70 and row 2 at 150, each row 40 below the last.
     */
    static int y(int row) {
        return 50 + row * 40 + 20;
    }

    /** The arrow colour half way along an arrow from row i to slot k, if any. */
    Color arrow(int i, int k) {
        // Looks in a 3 x 5 box at x 129 to 131, half way between the two rows; for rows 2 and 5
        // (150 and 270) that is rows 208 to 212. Green is tried first.
        BufferedImage img = host.shot();
        for (Color c : new Color[] {GREEN, DARK_RED})
            if (AppletHost.count(img, new Rectangle(129, (y(i) + y(k)) / 2 - 2, 3, 5), c, 0) > 0)
                return c;
        return null;
    }

    void press(String label) throws Exception {
        // Dispatches on the event thread to every Button with that label; if none has it, nothing
        // happens.
        for (Component c : host.applet.getComponents())
            if (c instanceof Button && ((Button) c).getLabel().equals(label))
                AppletHost.onEdt(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, label)));
    }

    static int slot(int[] slots, int row) {
        int k = 0;
        // Index of the slot that holds row; throws if no slot does.
        while (slots[k] != row)
            k++;
        return k;
    }

    /** Drags from left rows to right slots, marks right and wrong, moves on, shows instructions. */
    void exercise(Applet applet, int dropX, String next) throws Exception {
        host = new AppletHost(applet, AppletHost.WEB, 300, 400);
        // corresj[0] gives the slots of the first exercise.
        int[][] corresj = (int[][]) applet.getClass().getDeclaredField("corresj").get(applet);
        java.lang.reflect.Field parrilla = applet.getClass().getDeclaredField("parrilla");
        java.lang.reflect.Field lineas = applet.getClass().getDeclaredField("lineaActual");
        assertTrue("the background is set", AppletHost.near(AppletHost.rgb(host.shot(), 150, 390),
            new Color(0xcc, 0xcc, 0xff), 0));
        // wrong is the slot after row 5's, wrapping from 7 to 0.
        int right = slot(corresj[0], 2), wrong = (slot(corresj[0], 5) + 1) % 8;

        host.drag(30, y(2), dropX, y(right));
        AppletHost.waitFor(() -> GREEN.equals(arrow(2, right)), 2000);
        host.click(dropX, y(0));
        host.drag(30, y(5), dropX, y(wrong));
        AppletHost.waitFor(() -> DARK_RED.equals(arrow(5, wrong)), 2000);
        // x 150 lies left of the right column and x 290 right of it, so neither drop adds a line
        // and lineaActual stays 2.
        host.drag(30, y(6), 150, y(0));
        assertEquals("a drop outside the right column makes no arrow", 2, lineas.getInt(applet));
        host.drag(30, y(6), 290, y(0));
        assertEquals(2, lineas.getInt(applet));
        host.click(30, 5);
        host.drag(30, y(6), dropX, 395);
        assertEquals("a press above the rows or a drop below them makes no arrow", 2, lineas.getInt(applet));
        // Row 6, used by the refused drags above, can still take an arrow.
        host.drag(30, y(6), dropX, y(0));
        assertEquals("a refused drop leaves its row free", 3, lineas.getInt(applet));

        // The next exercise must start at parrilla 1 with no lines and no arrows left on screen.
        press(next);
        assertEquals(1, parrilla.getInt(applet));
        assertEquals(0, lineas.getInt(applet));
        AppletHost.waitFor(() -> arrow(2, right) == null && arrow(5, wrong) == null, 2000);

        Frame window = (Frame) applet.getClass().getDeclaredField("window").get(applet);
        // Instrucciones toggles the window: shown, then hidden, then shown.
        press("Instrucciones");
        AppletHost.waitFor(window::isShowing, 2000);
        press("Instrucciones");
        AppletHost.waitFor(() -> !window.isShowing(), 2000);
        press("Instrucciones");
        AppletHost.waitFor(window::isShowing, 2000);
        // A WINDOW_CLOSING event, as the close box sends, must hide the window at once.
        AppletHost.onEdt(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
        assertFalse("closing the window hides it", window.isShowing());
    }

    @Test
    public void nombresLatinos() throws Exception {
        exercise(new NombresLatinos(), 250, "Nuevo ejercicio");
    }

    @Test
    public void nombresLatinosMay() throws Exception {
        exercise(new NombresLatinosMay(), 250, "Nuevo ejercicio");
    }

    @Test
    public void parrillaAlfaDrag9() throws Exception {
        exercise(new ParrillaAlfaDrag9(), 225, "Otro ejercicio");
    }
}
