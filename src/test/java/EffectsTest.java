/*
 * Runs nasfire, nasfog and naslightning in an AppletHost over a one-colour picture and checks each
 * effect on screen shots. The checks cover where the effect draws, that hovering brings back the
 * plain picture, which link a click opens, and that the effect redraws after a stop and start.
 * Each test stores its host in host, so close can stop the applet and dispose its frame even when
 * an assertion fails.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import org.junit.After;
import org.junit.Test;

/** nasfire, nasfog and naslightning over a flat picture, unregistered (regcode 0). */
public class EffectsTest {
    /**
     * Every pixel of foto.png has this colour, so an exact match counts as untouched picture.
     */
    static final Color PICTURE = new Color(40, 60, 100);
    static final int W = 160, H = 120;
    AppletHost host;

    @After
    public void close() throws Exception {
        // A test that fails before building its host leaves this null.
        if (host != null)
            host.close();
    }

    AppletHost show(java.applet.Applet applet, String... params) throws Exception {
        File dir = AppletHost.folder();
        AppletHost.picture(dir, "foto.png", W, H, PICTURE);
        // The fixed params come first and the test's own after them; the host puts them into a map
        // in that order, so a repeated name takes the later value.
        return host = new AppletHost(applet, dir, W, H, AppletHost.join(
            new String[] {"regcode", "0", "image", "foto.png", "loading", "1", "border", "0"}, params));
    }

    /**
     * Tolerance 0: only pixels exactly equal to PICTURE count.
     */
    int plain(BufferedImage img, Rectangle r) {
        return AppletHost.count(img, r, PICTURE, 0);
    }

    /** Stops the applet, paints it over in magenta and starts it again: the effect must come back. */
    void restart() throws Exception {
        // Painting through getGraphics bypasses paint, so only a fresh draw by the restarted
        // applet removes the magenta; the wait passes once none of the W x H pixels is magenta.
        AppletHost.onEdt(host.applet::stop);
        AppletHost.onEdt(() -> {
            java.awt.Graphics g = host.applet.getGraphics();
            g.setColor(Color.magenta);
            g.fillRect(0, 0, W, H);
            g.dispose();
        });
        AppletHost.onEdt(host.applet::start);
        AppletHost.waitFor(() -> AppletHost.count(host.shot(), new Rectangle(0, 0, W, H), Color.magenta, 0) == 0, 3000);
    }

    @Test
    public void nasfireBurnsTheLowerPartAndHoverShowsThePlainPicture() throws Exception {
        show(new nasfire(), "delay", "20", "url", "enlace.html", "coolstep", "2", "firesize", "1");
        // top covers rows 0 to 29 (H / 4 = 30) and bottom covers rows 108 to 117, which leaves the
        // last two rows out.
        Rectangle top = new Rectangle(0, 0, W, H / 4), bottom = new Rectangle(0, H - 12, W, 10);
        // First the whole top must be picture: W * H / 4 = 4800 exact pixels.
        AppletHost.waitFor(() -> plain(host.shot(), top) == W * H / 4, 3000);
        // Then more than one full row's worth (W = 160) of bottom pixels must come within 80 per
        // channel of an orange, allowing up to 8 s.
        AppletHost.waitFor(() -> AppletHost.count(host.shot(), bottom, new Color(200, 80, 0), 80) > W, 8000);
        assertEquals("the top stays the picture", W * H / 4, plain(host.shot(), top));

        // Hovering at the centre must return all 1600 bottom pixels to the picture colour and put
        // over 20 pure white pixels in the top 16 rows.
        host.mouse(MouseEvent.MOUSE_MOVED, 80, 60);
        AppletHost.waitFor(() -> plain(host.shot(), bottom) == W * 10, 3000);
        assertTrue("the notice is drawn in white",
            AppletHost.count(host.shot(), new Rectangle(0, 0, W, 16), Color.white, 0) > 20);
        host.mouse(MouseEvent.MOUSE_EXITED, 200, 60);
        // Leaving the applet must have left this text in the host's status record.
        assertTrue(host.status.contains("nasfire (C) vendor.example 2002"));

        host.click(80, 60);
        // The recorded string has no target suffix, which AppletHost writes only for the
        // one-argument showDocument.
        assertTrue(host.documents.contains(new URL(host.documentBase, "enlace.html").toString()));
        restart();
    }

    @Test
    public void nasfogDriftsOverThePictureAndHoverClearsIt() throws Exception {
        show(new nasfog(), "delay", "20", "url", "NONE", "fogspeed", "4", "foglevel", "1");
        Rectangle all = new Rectangle(0, 0, W, H);
        // Fog must cover every pixel: none may stay within 20 per channel of PICTURE.
        AppletHost.waitFor(() -> AppletHost.count(host.shot(), all, PICTURE, 20) == 0, 5000);
        BufferedImage first = host.shot();
        // Along the middle row the blue channel must rise above the picture's 100.
        for (int x = 0; x < W; x++)
            assertTrue("fog lightens the picture", (AppletHost.rgb(first, x, H / 2) & 255) > PICTURE.getBlue());
        // 300 ms later more than 80 of the 160 middle-row pixels must differ, so the fog is
        // moving.
        Thread.sleep(300);
        BufferedImage later = host.shot();
        int moved = 0;
        for (int x = 0; x < W; x++)
            if (AppletHost.rgb(first, x, H / 2) != AppletHost.rgb(later, x, H / 2))
                moved++;
        assertTrue("the fog drifts", moved > W / 2);

        host.mouse(MouseEvent.MOUSE_MOVED, 80, 60);
        // Rows 0 to 19 are left out; rows 20 to 119 must come back exactly, 160 x 100 = 16000
        // pixels.
        Rectangle below = new Rectangle(0, 20, W, H - 20);
        AppletHost.waitFor(() -> plain(host.shot(), below) == W * (H - 20), 3000);
        host.mouse(MouseEvent.MOUSE_EXITED, 200, 60);
        restart();
    }

    /**
     * An exact colour rule: red equal to green, blue ten above them, and red at least 220.
     */
    static boolean bolt(int rgb) {
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        return r == g && b == r + 10 && r >= 220;
    }

    BufferedImage flash() {
        // Takes shots until the picture's bottom-left pixel, at row H - 1, has this exact colour,
        // and fails after 8 s.
        for (long end = System.currentTimeMillis() + 8000; ; ) {
            assertTrue("a flash shows", System.currentTimeMillis() < end);
            BufferedImage img = host.shot();
            // getRGB carries alpha 0xff; subtracting 0xff000000 leaves the 24 colour bits that rgb
            // returns, here 0x344e82.
            if (AppletHost.rgb(img, 0, H - 1) == new Color(52, 78, 130).getRGB() - 0xff000000)
                return img;
        }
    }

    @Test
    public void naslightningFlashesABoltFromBetweenLeftAndRightWithinTopAndBottom() throws Exception {
        show(new naslightning(), "delay", "40", "url", "enlace.html|marco", "lightningsize", "1",
            "lightningdelay", "1", "left", "60", "right", "100", "top", "20", "bottom", "100");
        BufferedImage flash = flash();
        // top and bottom take the extreme rows of bolt pixels anywhere, while first and last take
        // the extreme columns on row 20 only.
        int first = W, last = -1, top = H, bottom = -1;
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++)
                if (bolt(AppletHost.rgb(flash, x, y))) {
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    if (y == 20) {
                        first = Math.min(first, x);
                        last = Math.max(last, x);
                    }
                }
        assertEquals("the bolt starts at top", 20, top);
        assertEquals("and ends above bottom", 99, bottom);
        // Allows four pixels of slack on each side of left 60 and right 100.
        assertTrue("it starts between left and right: " + first + ".." + last, first >= 56 && last <= 104);

        host.click(80, 60);
        // With url given as enlace.html|marco, the recorded document is the resolved link, a space
        // and marco.
        assertTrue(host.documents.contains(new URL(host.documentBase, "enlace.html") + " marco"));
        restart();
    }

    @Test
    public void naslightningOnAPictureSmallerThanTheAppletKeepsTheBoltOnThePicture() throws Exception {
        File dir = AppletHost.folder();
        AppletHost.picture(dir, "foto.png", W, H, PICTURE);
        // The applet is 240 rows high but the picture only 120; bottom is the applet's last row,
        // 239, yet flash must still find its colour at row 119, the picture's last.
        host = new AppletHost(new naslightning(), dir, W, 2 * H, "regcode", "0", "image", "foto.png", "loading", "1",
            "border", "0", "delay", "40", "url", "enlace.html", "lightningsize", "1", "lightningdelay", "1",
            "left", "60", "right", "100", "top", "0", "bottom", "" + (2 * H - 1));
        flash();
        host.click(80, 60);
        // With no bar in url, the recorded target is _self.
        assertTrue("a link alone opens in the page's frame",
            host.documents.contains(new URL(host.documentBase, "enlace.html") + " _self"));
    }
}
