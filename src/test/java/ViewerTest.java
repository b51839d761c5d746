/*
 * Checks two picture viewers in an AppletHost, each showing a generated picture whose colour
 * encodes the column index, so a pixel tells which picture column is on screen. verimagen must
 * open centred, scroll on its own, hold still between stop and start, and follow drags up to the
 * picture's left edge. spin360 must wrap the panorama, pan by itself, show an area's desc, open
 * its link with the target, and reverse its pan on a press right of the centre.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import org.junit.After;
import org.junit.Test;

/** verimagen and spin360, hosted as IcedTea-Web hosts them. */
public class ViewerTest {
    AppletHost host;

    @After
    public void close() throws Exception {
        if (host != null)
            host.close();
    }

    /** A picture whose column x has a colour of its own, so the screen tells which column it shows. */
    static void columns(File dir, String name, int w, int h) throws Exception {
        Color[] bands = new Color[w];
        for (int x = 0; x < w; x++)
            bands[x] = new Color(x & 255, x >> 8, 100);
        AppletHost.picture(dir, name, w, h, bands);
    }

    /** The picture column shown at screen column x. */
    int column(int x, int y) throws Exception {
        int rgb = AppletHost.rgb(host.shot(), x, y);
        // Blue 100 proves the pixel comes from the picture and not from background.
        assertEquals("a picture column at " + x, 100, rgb & 255);
        // Decodes red plus green times 256, e.g. red 108 and green 2 give 108 + 512 = 620.
        return (rgb >> 16 & 255) + (rgb >> 8 & 255) * 256;
    }

    @Test
    public void verimagenStartsCentredScrollsLeftAndDragStopsAtEdge() throws Exception {
        File dir = AppletHost.folder();
        columns(dir, "vista.png", 1605, 505);
        host = new AppletHost(new verimagen(), dir, 405, 305, "img", "vista.png");
        AppletHost.waitFor(() -> (AppletHost.rgb(host.shot(), 0, 150) & 255) == 100, 3000);
        int start = column(0, 150);
        // A 1605-wide picture in a 405-wide view centred starts at column (1605 - 405) / 2 = 600.
        assertTrue("starts centred: " + start, start >= 600 && start < 630);

        Thread.sleep(1500);
        int scrolled = column(0, 150);
        // 1200 is the largest left column, 1605 - 405.
        assertTrue("scrolls left by itself: " + scrolled, scrolled > start + 20 && scrolled <= 1200);

        // stop and start run on the event thread; the column read right after stop must be
        // unchanged 300 ms later.
        AppletHost.onEdt(host.applet::stop);
        int stopped = column(0, 150);
        Thread.sleep(300);
        assertEquals("stop holds the picture", stopped, column(0, 150));
        AppletHost.onEdt(host.applet::start);
        // column throws checked exceptions, which the lambda rethrows as AssertionError.
        AppletHost.waitFor(() -> {
            try {
                return column(0, 150) > stopped;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 3000);

        // Drags left by 100, then back right in steps of 10 to 190; moving right must lower the
        // left column by more than 50.
        host.mouse(MouseEvent.MOUSE_PRESSED, 200, 150);
        host.mouse(MouseEvent.MOUSE_DRAGGED, 100, 150);
        int left = column(0, 150);
        for (int x = 110; x < 200; x += 10)
            host.mouse(MouseEvent.MOUSE_DRAGGED, x, 150);
        assertTrue("dragging back right moves the picture right", column(0, 150) < left - 50);
        // Drags as far right as x 695, more than enough to hit the limit, where column 20 on
        // screen must show picture column 20 to 59.
        for (int i = 0; i < 100; i++)
            host.mouse(MouseEvent.MOUSE_DRAGGED, 200 + 5 * i, 150);
        host.mouse(MouseEvent.MOUSE_RELEASED, 700, 150);
        int edge = column(20, 150);
        assertTrue("the drag stops at the left edge: " + edge, edge >= 20 && edge < 60);
    }

    @Test
    public void spin360PansWrapsShowsAreasAndFollowsPress() throws Exception {
        File dir = AppletHost.folder();
        columns(dir, "pano.png", 600, 200);
        // Area 1 spans the whole 600 by 200 picture, so every point is inside it.
        host = new AppletHost(new spin360(), dir, 400, 200, "pic", "pano.png", "Logo", "N",
            "width", "400", "height", "200", "reRunTime", "10",
            "topX1", "0", "topY1", "0", "bottomX1", "600", "bottomY1", "200",
            "link1", "https://example.test/area.html", "desc1", "Zona", "target1", "marco");
        // Hovers at x 201, one pixel right of the view's centre.
        host.mouse(MouseEvent.MOUSE_MOVED, 201, 20);
        Thread.sleep(800);
        int left = column(0, 20), middle = column(200, 20);
        // A column above 500 at the left edge means the picture's right end is drawn there.
        assertTrue("the picture's right end wraps in at the left: " + left, left > 500);
        assertTrue(middle < 200);
        Thread.sleep(400);
        assertTrue("it pans by itself", column(200, 20) < middle);

        assertTrue("the area's desc shows", AppletHost.count(host.shot(),
            new Rectangle(10, 160, 60, 30), Color.blue, 60) > 20);
        host.click(201, 20);
        assertTrue(host.documents.contains("https://example.test/area.html marco"));

        Thread.sleep(1000);
        int before = column(200, 20);
        host.mouse(MouseEvent.MOUSE_PRESSED, 390, 20);
        Thread.sleep(300);
        host.mouse(MouseEvent.MOUSE_RELEASED, 390, 20);
        int after = column(200, 20);
        assertTrue("a press right of the centre pans the other way: " + before + " -> " + after,
            (after - before + 600) % 600 > 40 && (after - before + 600) % 600 < 300);
    }
}
