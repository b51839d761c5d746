/*
 * Runs each of the seven slideshow applets through an AppletHost at 120 by 90 with three
 * solid-colour pictures, and checks frames captured while each show runs. The show helper writes
 * the pictures and shared parameters, and the tests pass extra parameters from the shows table.
 * The static probes settled, centre and caption each reduce a screenshot to an item index, so
 * assertions compare small integers. The host field holds the open host for the current show, and
 * close shuts it after each test. Loops that try every show close it themselves before opening the
 * next one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Test;

/** The seven slideshows, unregistered (regcode 0), with three pictures of the applet's size. */
public class SlideshowTest {
    /**
     * Applet size in pixels; every picture written by show is exactly this size unless a test
     * writes its own first.
     */
    static final int W = 120, H = 90;
    static final Color[] PICTURES = {new Color(200, 40, 40), new Color(40, 160, 40), new Color(40, 60, 200)};
    static final Color BG = new Color(255, 0, 255), TEXT = new Color(255, 255, 0), NOTICE = Color.cyan;
    /**
     * Baselines of the three captions, matching the positions 5 20, 5 50 and 5 80 given to item0
     * to item2.
     */
    static final int[] CAPTION_Y = {20, 50, 80};
    /**
     * The centre, four points 2 pixels inside each corner, and one more point, so a picture counts
     * as settled only when no part of a transition is left at any of them.
     */
    static final int[][] POINTS = {{60, 45}, {2, 2}, {117, 2}, {2, 87}, {117, 87}, {100, 65}};
    AppletHost host;

    /**
     * host stays null when a test fails before show runs, hence the check.
     */
    @After
    public void close() throws Exception {
        if (host != null)
            host.close();
    }

    /** Shows a slideshow; items name files a.png, b.png, c.png, written as the three pictures. */
    AppletHost show(Applet applet, File dir, String... params) throws Exception {
        // Only missing files are written, so a test that has already put a b.png of another size
        // in the folder keeps it.
        for (int i = 0; i < 3; i++)
            if (!new File(dir, "abc".charAt(i) + ".png").exists())
                AppletHost.picture(dir, "abc".charAt(i) + ".png", W, H, PICTURES[i]);
        // Magenta bgcolor and yellow text differ from all three pictures, so any pixel of them in
        // a frame can be counted. Caller params are joined after these; tests repeat keys such as
        // total, nrot or item0 in them.
        String[] common = {"regcode", "0", "loading", "0", "bgcolor", "255 0 255", "pause", "1", "nrot", "0",
            "border", "0|0 0 0|OUT", "text", "SansSerif|1|12|255 255 0", "canvasfit", "1", "total", "3",
            "item0", "a.png|Uno|5 20|NONE", "item1", "b.png|Dos|5 50|dos.html", "item2", "c.png|Tres|5 80|NONE"};
        return host = new AppletHost(applet, dir, W, H, AppletHost.join(common, params));
    }

    /** The picture shown whole, at every sample point, or -1. */
    static int settled(BufferedImage img) {
        // Returns the first picture matching at all six points; a frame mid-transition usually
        // mixes two and yields -1.
        for (int p = 0; p < PICTURES.length; p++) {
            int n = 0;
            for (int[] xy : POINTS)
                if (AppletHost.near(AppletHost.rgb(img, xy[0], xy[1]), PICTURES[p], 0))
                    n++;
            if (n == POINTS.length)
                return p;
        }
        return -1;
    }

    /** The picture at the centre, or -1. */
    static int centre(BufferedImage img) {
        for (int p = 0; p < PICTURES.length; p++)
            if (AppletHost.near(AppletHost.rgb(img, 60, 45), PICTURES[p], 0))
                return p;
        return -1;
    }

    /** The item whose caption shows, or -1 for none or several. */
    static int caption(BufferedImage img) {
        // Becomes the index on the first caption found and -2 on a second, e.g. captions at 0 and
        // 1 give 0 then -2.
        int shown = -1;
        for (int i = 0; i < CAPTION_Y.length; i++)
            if (AppletHost.count(img, new Rectangle(0, CAPTION_Y[i] - 12, 50, 14), TEXT, 0) > 0)
                shown = shown == -1 ? i : -2;
        // Folds -2 into -1, so several captions read the same as none.
        return Math.max(shown, -1);
    }

    /** First screen: picture 0 under its caption; after the pause picture 1 under its own; its link. */
    void job(int i) throws Exception {
        // Each row holds the applet constructor and that show's own parameters.
        Object[] show = shows()[i];
        show(applet(show), AppletHost.folder(), (String[]) show[1]);
        AppletHost.waitFor(() -> centre(host.shot()) >= 0, 5000);
        BufferedImage first = host.shot();
        assertEquals("the show starts on the first picture", 0, centre(first));
        assertEquals(0, caption(first));

        // Waits for picture 1 to be whole with its caption, which takes both the pause and the
        // transition.
        AppletHost.waitFor(() -> {
            BufferedImage img = host.shot();
            return settled(img) == 1 && caption(img) == 1;
        }, 5000);
        // A second capture after 150 ms confirms the frame is held and not a passing one.
        Thread.sleep(150);
        BufferedImage paused = host.shot();
        assertEquals("the next picture is held whole", 1, settled(paused));
        assertEquals("under its own caption", 1, caption(paused));
        assertEquals("with no strip of bgcolor", 0, AppletHost.count(paused, new Rectangle(0, 0, W, H), BG, 0));
        // Clicking while item 1 is shown must record its link, dos.html resolved against the
        // document base.
        host.click(60, 45);
        assertTrue(host.documents.contains(new URL(host.documentBase, "dos.html").toString()));
    }

    @Test
    public void slidewipe() throws Exception {
        job(0);
    }

    @Test
    public void slidepush() throws Exception {
        job(1);
    }

    @Test
    public void slideshift() throws Exception {
        job(2);
    }

    @Test
    public void slideinterleave() throws Exception {
        job(3);
    }

    @Test
    public void slideflip() throws Exception {
        job(4);
    }

    @Test
    public void slideblock() throws Exception {
        job(5);
    }

    @Test
    public void slidedot() throws Exception {
        job(6);
    }

    @Test
    public void slideflipOpensTheLinkOfTheItemHeldThroughTheHiddenTurn() throws Exception {
        // Keeps a typed reference so the test can read the applet's id and pos fields directly.
        slideflip flip = new slideflip();
        show(flip, AppletHost.folder(), (String[]) shows()[4][1]);
        // Waits until id is 1 and pos is positive, then hovers; the click comes only after pos
        // drops to 0 or below, and must still open item 1's link while picture 1 sits at the
        // centre.
        AppletHost.waitFor(() -> flip.id == 1 && flip.pos > 0, 5000);
        host.mouse(MouseEvent.MOUSE_MOVED, 60, 45);
        AppletHost.waitFor(() -> flip.pos <= 0, 5000);
        host.click(60, 45);
        assertEquals(1, centre(host.shot()));
        assertTrue(host.documents.contains(new URL(host.documentBase, "dos.html").toString()));
    }

    /**
     * Row 4 is slideflip, which other tests use directly by index; slidedot takes no extra
     * parameters.
     */
    static Object[][] shows() {
        return new Object[][] {
            {(Supplier<Applet>) slidewipe::new, new String[] {"wipespeed", "10", "wipedirection", "1"}},
            {(Supplier<Applet>) slidepush::new, new String[] {"pushspeed", "10", "pushdirection", "1"}},
            {(Supplier<Applet>) slideshift::new, new String[] {"shiftspeed", "10", "shiftdirection", "1"}},
            {(Supplier<Applet>) slideinterleave::new,
                new String[] {"interleavespeed", "10", "direction", "1", "bandwidth", "6"}},
            {(Supplier<Applet>) slideflip::new, new String[] {"flipspeed", "10", "waitforclick", "0"}},
            {(Supplier<Applet>) slideblock::new, new String[] {"blocksize", "10", "blockdirection", "2"}},
            {(Supplier<Applet>) slidedot::new, new String[0]}};
    }

    @SuppressWarnings("unchecked")
    static Applet applet(Object[] show) {
        return ((Supplier<Applet>) show[0]).get();
    }

    @Test
    public void nrotStopsEachShowOnTheLastItem() throws Exception {
        // With total 2 and nrot 1, after reaching item 1 the show is watched three more seconds
        // and must not return to item 0.
        for (Object[] show : shows()) {
            Applet applet = applet(show);
            show(applet, AppletHost.folder(), AppletHost.join((String[]) show[1], "nrot", "1", "total", "2"));
            AppletHost.waitFor(() -> settled(host.shot()) == 1, 6000);
            Thread.sleep(3000);
            assertEquals(applet.getClass().getName() + " stays on the last item", 1, settled(host.shot()));
            close();
        }
    }

    @Test
    public void hoverOnTheLastItemCountsNoPass() throws Exception {
        // With nrot 2, hovering three seconds on the last item and then leaving must still let the
        // show wrap to item 0.
        for (Object[] show : shows()) {
            Applet applet = applet(show);
            show(applet, AppletHost.folder(), AppletHost.join((String[]) show[1], "nrot", "2", "total", "2"));
            AppletHost.waitFor(() -> settled(host.shot()) == 1, 6000);
            host.mouse(MouseEvent.MOUSE_MOVED, 60, 45);
            Thread.sleep(3000);
            host.mouse(MouseEvent.MOUSE_EXITED, 130, 45);
            AppletHost.waitFor(() -> settled(host.shot()) == 0, 6000);
            close();
        }
    }

    @Test
    public void aPictureThatFailsToLoadStopsNoShow() throws Exception {
        for (Object[] show : shows()) {
            // item0 names a file never written, yet the show must still reach picture 1 within 8
            // seconds.
            show(applet(show), AppletHost.folder(), AppletHost.join((String[]) show[1], "item0", "none.png|Uno|5 20|NONE"));
            AppletHost.waitFor(() -> settled(host.shot()) == 1, 8000);
            close();
        }
    }

    @Test
    public void hoverHoldsEachShowOnItsPictureWithTheNotice() throws Exception {
        for (Object[] show : shows()) {
            Applet applet = applet(show);
            String name = applet.getClass().getName();
            show(applet, AppletHost.folder(), (String[]) show[1]);
            AppletHost.waitFor(() -> centre(host.shot()) == 0, 5000);
            host.mouse(MouseEvent.MOUSE_MOVED, 60, 45);
            // For 2.5 seconds every frame shows picture 0 or nothing known at the centre, never
            // another picture.
            for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; )
                assertTrue(name + " holds its picture", centre(host.shot()) <= 0);
            assertTrue(name + " draws the notice",
                AppletHost.count(host.shot(), new Rectangle(0, H - 14, W, 14), NOTICE, 0) > 10);
            host.mouse(MouseEvent.MOUSE_EXITED, 130, 45);
            // The status messages must include one starting with the class name followed by (C).
            assertTrue(name, host.status.stream().anyMatch(s -> s.startsWith(name + " (C) ")));
            close();
        }
    }

    /** Watches the transition to picture 1 and asserts on every frame until it shows whole. */
    void watch(Applet applet, File dir, String[] params, java.util.function.Predicate<BufferedImage> frame,
        String what) throws Exception {
        show(applet, dir, params);
        // Sampled at x 2 rather than the centre, so the left edge also shows picture 0 before
        // watching starts.
        AppletHost.waitFor(() -> AppletHost.near(AppletHost.rgb(host.shot(), 2, 45), PICTURES[0], 0), 5000);
        // No loop condition: it ends on the break once picture 1 is whole, or fails the time check
        // after 5 seconds.
        for (long end = System.currentTimeMillis() + 5000; ; ) {
            assertTrue(System.currentTimeMillis() < end);
            BufferedImage img = host.shot();
            if (settled(img) == 1)
                break;
            assertTrue(applet.getClass().getName() + ": " + what, frame.test(img));
        }
        close();
    }

    @Test
    public void scaledPicturesKeepTheirScaleThroughTheTransition() throws Exception {
        Object[][] shows = shows();
        // Rows 2 and 3 are slideshift and slideinterleave; b.png is half size, so it is scaled,
        // since canvasfit is 1. More than one magenta pixel on rows 10, 45 or 80 fails the frame.
        for (int i : new int[] {2, 3}) {
            File dir = AppletHost.folder();
            AppletHost.picture(dir, "b.png", W / 2, H / 2, PICTURES[1]);
            watch(applet(shows[i]), dir, (String[]) shows[i][1], img -> {
                for (int y : new int[] {10, 45, 80})
                    if (AppletHost.count(img, new Rectangle(0, y, W, 1), BG, 0) > 1)
                        return false;
                return true;
            }, "the two pictures meet without a gap");
        }

        File dir = AppletHost.folder();
        // a.png is written at twice the applet size; during the slideflip turn, no pixel from x 62
        // to the right edge may match picture 0's colour.
        AppletHost.picture(dir, "a.png", W * 2, H * 2, PICTURES[0], new Color(200, 200, 40));
        watch(new slideflip(), dir, (String[]) shows[4][1],
            img -> AppletHost.count(img, new Rectangle(62, 0, W - 62, H), PICTURES[0], 0) == 0,
            "the curl shows the picture at its scale");
    }
}
