import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

/**
 * Test-side host for one applet: holds its params, code and document base, loads a picture fully
 * before getImage returns (as IcedTea-Web does), records showStatus and showDocument, and shows
 * the applet in a Frame, calling init and start on the AWT event thread.
 */
class AppletHost implements AppletStub, AppletContext {
    final Applet applet;
    final Frame frame;
    final URL codeBase;
    final URL documentBase;
    final Map<String, String> params = new HashMap<>();
    /**
     * Tests read these lists while applet threads may add to them; copy-on-write lists allow this
     * without locking.
     */
    final List<String> status = new CopyOnWriteArrayList<>();
    final List<String> documents = new CopyOnWriteArrayList<>();

    /** Pages of the project: the code base of applets that load the resources shipped in web/. */
    static final File WEB = new File("web");

    /** A new temporary folder for pictures that a test writes. */
    static File folder() throws Exception {
        File dir = Files.createTempDirectory("applet").toFile();
        dir.deleteOnExit();
        return dir;
    }

    /** Params in name, value order: the first set, then more. */
    static String[] join(String[] first, String... more) {
        // The pairs from first come before more. Because params.put replaces, a repeated name in
        // more overrides its default.
        String[] all = java.util.Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }

    /** Writes a PNG of flat colours, side by side in equal vertical bands. */
    static void picture(File dir, String name, int w, int h, Color... bands) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                img.setRGB(x, y, bands[x * bands.length / w].getRGB());
        ImageIO.write(img, "png", new File(dir, name));
    }

    /** Shows the applet at w x h with its code and document base in dir; params go name, value. */
    AppletHost(Applet applet, File dir, int w, int h, String... nameValues) throws Exception {
        this.applet = applet;
        codeBase = dir.toURI().toURL();
        documentBase = new URL(codeBase, "page.html");
        // nameValues must have an even length, or the last read throws. A null value is stored as
        // is, and getParameter then returns null.
        for (int i = 0; i < nameValues.length; i += 2)
            params.put(nameValues[i], nameValues[i + 1]);
        // The stub is set before init, so getParameter and getCodeBase already work inside init.
        applet.setStub(this);
        frame = new Frame(applet.getClass().getName());
        onEdt(() -> {
            // A null layout is needed so that the setBounds below is not overridden.
            frame.setLayout(null);
            // addNotify creates the peer, so getInsets returns the real border. Without the peer
            // the insets would be zero and the applet area smaller than w x h.
            frame.addNotify();
            Insets in = frame.getInsets();
            frame.setSize(w + in.left + in.right, h + in.top + in.bottom);
            frame.add(applet);
            applet.setBounds(in.left, in.top, w, h);
            frame.setVisible(true);
            // init runs once the frame is visible. start runs in a second task, so init has fully
            // returned first.
            applet.init();
        });
        onEdt(() -> {
            applet.start();
            applet.validate();
        });
        // Lets the first paint finish before any test takes a shot.
        new Robot().waitForIdle();
    }

    void close() throws Exception {
        onEdt(applet::stop);
        onEdt(frame::dispose);
    }

    static void onEdt(Runnable r) throws Exception {
        // invokeAndWait throws if called on the event thread itself, so these helpers must be
        // called from the test thread.
        EventQueue.invokeAndWait(r);
    }

    static void waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // A condition that is true at once returns without sleeping; otherwise it is polled every
        // 20 ms.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Sends a mouse event as AWT does; the applet gets it through its Java 1.0 methods. */
    void mouse(int id, int x, int y) throws Exception {
        mouse(id, x, y, System.currentTimeMillis());
    }

    void mouse(int id, int x, int y, long when) throws Exception {
        // Drags carry the button-1-down mask, as a real drag does; the other events carry no
        // modifiers.
        int mods = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0;
        onEdt(() -> applet.dispatchEvent(new MouseEvent(applet, id, when, mods, x, y, 1, false,
            MouseEvent.BUTTON1)));
    }

    void click(int x, int y) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, x, y);
        mouse(MouseEvent.MOUSE_RELEASED, x, y);
    }

    void drag(int x0, int y0, int x1, int y1) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, x0, y0);
        // The midpoint makes the applet see movement before the end point.
        mouse(MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2);
        mouse(MouseEvent.MOUSE_DRAGGED, x1, y1);
        mouse(MouseEvent.MOUSE_RELEASED, x1, y1);
    }

    /** What the applet shows on the screen now. */
    BufferedImage shot() {
        try {
            Robot robot = new Robot();
            robot.waitForIdle();
            // This is a real screen capture, so the frame must be unobscured. Pending paints are
            // flushed first.
            return robot.createScreenCapture(new Rectangle(applet.getLocationOnScreen(), applet.getSize()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int rgb(BufferedImage img, int x, int y) {
        // The alpha byte is dropped, so values compare with Color.getRGB() - 0xff000000.
        return img.getRGB(x, y) & 0xffffff;
    }

    /** Whether a pixel is within tol of the colour on each channel. */
    static boolean near(int rgb, Color c, int tol) {
        return Math.abs((rgb >> 16 & 255) - c.getRed()) <= tol
            && Math.abs((rgb >> 8 & 255) - c.getGreen()) <= tol
            && Math.abs((rgb & 255) - c.getBlue()) <= tol;
    }

    static int count(BufferedImage img, Rectangle r, Color c, int tol) {
        int n = 0;
        // r must lie inside img, or getRGB throws.
        for (int x = r.x; x < r.x + r.width; x++)
            for (int y = r.y; y < r.y + r.height; y++)
                if (near(rgb(img, x, y), c, tol))
                    n++;
        return n;
    }

    // AppletStub

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return params.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet.setSize(width, height);
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        Image img = Toolkit.getDefaultToolkit().createImage(url);
        MediaTracker tracker = new MediaTracker(applet);
        tracker.addImage(img, 0);
        try {
            // Blocks until the picture has loaded or failed. A picture that fails still returns an
            // Image, so the applet takes its own error path.
            tracker.waitForAll();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the image returned may then be incomplete.
            Thread.currentThread().interrupt();
        }
        return img;
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
        documents.add(url.toString());
    }

    public void showDocument(URL url, String target) {
        // The target is appended after one space, so tests match strings like ".../enlace.html
        // marco".
        documents.add(url + " " + target);
    }

    public void showStatus(String text) {
        status.add(text);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
