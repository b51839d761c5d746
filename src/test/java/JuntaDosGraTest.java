/*
 * Checks juntaDosGra at 400 x 400 with web/ as code base: drags rows to slots, reads arrow colours
 * from screen shots, and checks scoring, the help link and moving to the next grid. Two further
 * tests never show the applet; they check the shuffle in hazAzar and the point scale of verpuntos.
 * The applet fields lineaActual, nAciertos, parrilla and letrasPosB are read and set directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

/** juntaDosGra with its buttons and help page from web/. */
public class JuntaDosGraTest {
    /**
     * These are passed below as colorbien, colormal and colortexto, so exact matches on screen
     * come from those params.
     */
    static final Color BIEN = new Color(0, 160, 0), MAL = new Color(200, 0, 0), TEXTO = new Color(0, 0, 90);
    AppletHost host;

    @After
    public void close() throws Exception {
        if (host != null)
            host.close();
    }

    /**
     * Builds 32 items named by prefix and index: g0,g1,...,g31.
     */
    static String items(String prefix) {
        StringBuilder s = new StringBuilder(prefix + 0);
        for (int i = 1; i < 32; i++)
            s.append(',').append(prefix).append(i);
        return s.toString();
    }

    /**
     * Row 0 is at y 70, each next row 40 lower.
     */
    static int y(int row) {
        return 70 + row * 40;
    }

    int arrow(int slot, Color c) {
        // Counts exact pixels of c in a 6 x 3 box at x 204 to 209; 18 means every pixel of the
        // box.
        return AppletHost.count(host.shot(), new Rectangle(204, y(slot) - 1, 6, 3), c, 0);
    }

    @Test
    public void arrowsScoreMoveOnAndHelpOpens() throws Exception {
        juntaDosGra junta = new juntaDosGra();
        host = new AppletHost(junta, AppletHost.WEB, 400, 400, "pares1", items("g"), "pares2", items("l"),
            "colorfondo", "255,255,220", "colortexto", "0,0,90", "colorbien", "0,160,0",
            "colormal", "200,0,0", "colorlinea", "0,0,255");
        assertTrue("the background is colorfondo",
            AppletHost.near(AppletHost.rgb(host.shot(), 395, 300), new Color(255, 255, 220), 0));
        int[] slots = junta.letrasPosB[0];
        // right is row 0's slot in grid 0; wrong is the slot after row 1's, wrapping from 7 to 0.
        int right = ExercisesTest.slot(slots, 0), wrong = (ExercisesTest.slot(slots, 1) + 1) % 8;
        host.drag(30, y(0), 250, y(right));
        AppletHost.waitFor(() -> arrow(right, BIEN) == 18, 2000);
        // The button at (220, 20) must open esvn02.htm, relative to codeBase, in the window named
        // Ayuda.
        host.click(220, 20);
        assertTrue(host.documents.contains(host.codeBase + "esvn02.htm Ayuda"));
        host.click(30, 5);
        host.drag(30, y(1), 250, 395);
        assertEquals("a press above the rows or a drop below them makes no line", 1, junta.lineaActual);
        host.drag(30, y(1), 250, y(wrong));
        AppletHost.waitFor(() -> arrow(wrong, MAL) == 18, 2000);

        // message is where the closing text appears, and score where the points are drawn.
        Rectangle message = new Rectangle(200, 366, 190, 12), score = new Rectangle(80, 364, 120, 14);
        for (int row = 2; row < 8; row++) {
            assertEquals("no message before every row is used", 0, AppletHost.count(host.shot(), message, TEXTO, 0));
            // Score pixels are captured before each drag but compared only after row 3's; rows 0,
            // 2 and 3 are then right, and three hits gives the first point.
            int[] before = host.shot().getRGB(80, 364, 120, 14, null, 0, 120);
            host.drag(30, y(row), 250, y(ExercisesTest.slot(slots, row)));
            if (row == 3)
                assertTrue("the third hit makes 1 point, shown at once",
                    !Arrays.equals(before, host.shot().getRGB(80, 364, 120, 14, null, 0, 120)));
        }
        assertTrue("the message shows", AppletHost.count(host.shot(), message, TEXTO, 0) > 20);
        // Rows 0 and 2 to 7 are right and row 1 wrong: seven hits in grid 0.
        assertEquals(7, junta.nAciertos[0]);

        // The button at (100, 20) moves on to grid 1, clearing lines and arrows; row 7 must then
        // score with grid 1's slots.
        host.click(100, 20);
        assertEquals(1, junta.parrilla);
        assertEquals(0, junta.lineaActual);
        AppletHost.waitFor(() -> arrow(right, BIEN) == 0 && arrow(wrong, MAL) == 0, 2000);
        int slot = ExercisesTest.slot(junta.letrasPosB[1], 7);
        host.drag(30, y(7), 250, y(slot));
        AppletHost.waitFor(() -> arrow(slot, BIEN) == 18, 2000);
    }

    @Test
    public void hazAzarPutsEveryItemOfAGridInOneSlot() {
        juntaDosGra junta = new juntaDosGra();
        // Runs fifty shuffles; in each grid every slot 0 to 7 must be taken, and a position
        // outside that range would throw.
        for (int n = 0; n < 50; n++) {
            junta.hazAzar();
            for (int[] grid : junta.letrasPosB) {
                boolean[] placed = new boolean[8];
                for (int pos : grid)
                    placed[pos] = true;
                for (boolean p : placed)
                    assertTrue(p);
            }
        }
    }

    @Test
    public void verpuntosScalesHitsToAtMostTen() {
        juntaDosGra junta = new juntaDosGra();
        // The hit rows total 0, 3, 14, 28 and 32 and must give 0, 1, 5, 10 and 10 points.
        int[][] hits = {{0, 0, 0, 0}, {3, 0, 0, 0}, {7, 7, 0, 0}, {7, 7, 7, 7}, {8, 8, 8, 8}};
        int[] points = {0, 1, 5, 10, 10};
        for (int i = 0; i < hits.length; i++) {
            junta.nAciertos = hits[i];
            assertEquals(points[i], junta.verpuntos());
        }
    }
}
