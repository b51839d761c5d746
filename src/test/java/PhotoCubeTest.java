/*
 * Runs PhotoCube in an AppletHost with one flat-coloured picture per face, then tests the pc*
 * classes without a screen. The applet test watches the centre pixel to see the cube tumble,
 * clicks to lock a face in front, clicks to release it, and presses twice on a locked face to open
 * its link. A second applet test points the pictures at a missing file. The engine tests check
 * rotateWorld turn by turn, transform with pcViewpoint's projection and face listing, and
 * containsPoint.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** PhotoCube as the host runs it, then the rules of its pc* engine. */
public class PhotoCubeTest {
    /**
     * One exact colour per face picture, so a screen pixel names its face.
     */
    static final Color[] FACES = {new Color(220, 40, 40), new Color(40, 200, 40), new Color(40, 60, 220),
        new Color(220, 220, 40), new Color(220, 40, 220), new Color(40, 220, 220)};
    static final Rectangle ALL = new Rectangle(0, 0, 200, 200);

    /**
     * Returns the index of the face whose colour the pixel matches exactly, or -1 for background
     * and edges.
     */
    static int face(int rgb) {
        for (int f = 0; f < 6; f++)
            if (AppletHost.near(rgb, FACES[f], 0))
                return f;
        return -1;
    }

    @Test
    public void cubeTumblesLocksOnAClickUnlocksAndOpensTheFaceLink() throws Exception {
        File dir = AppletHost.folder();
        // Six name, value pairs per face plus bgColor: 38 entries.
        String[] params = new String[6 * 6 + 2];
        for (int f = 0; f < 6; f++) {
            AppletHost.picture(dir, "cara" + f + ".png", 32, 32, FACES[f]);
            params[f * 6] = "image" + f;
            params[f * 6 + 1] = "cara" + f + ".png";
            params[f * 6 + 2] = "URL" + f;
            params[f * 6 + 3] = "http://example.test/cara" + f + ".html";
            params[f * 6 + 4] = "target" + f;
            // Odd faces get a null target, which getParameter then returns.
            params[f * 6 + 5] = f % 2 == 0 ? "marco" + f : null;
        }
        params[36] = "bgColor";
        params[37] = "000000";
        PhotoCube cube = new PhotoCube();
        AppletHost host = new AppletHost(cube, dir, 200, 200, params);
        try {
            Set<Integer> seen = new HashSet<>();
            // Samples the centre every 100 ms until three face colours have shown, within 8 s; -1
            // is dropped each time.
            for (long end = System.currentTimeMillis() + 8000; seen.size() < 3; ) {
                assertTrue("the cube tumbles through its faces: " + seen, System.currentTimeMillis() < end);
                seen.add(face(AppletHost.rgb(host.shot(), 100, 100)));
                seen.remove(-1);
                Thread.sleep(100);
            }

            // The largest area any face colour covers while tumbling, to compare with once a face
            // is locked.
            int before = 0;
            for (Color c : FACES)
                before = Math.max(before, AppletHost.count(host.shot(), ALL, c, 0));
            host.click(100, 100);
            AppletHost.waitFor(() -> cube.m_nMode == cube.LOCKED, 5000);
            assertEquals("nearer", cube.CUBE_Z1, cube.m_objectCube.m_vector.m_dZ, 1e-9);
            // Index of the locked face in the model; the next line expects the centre to show
            // picture f, so face index and picture index must agree.
            int f = java.util.Arrays.asList(cube.m_modelCube.m_face).indexOf(cube.m_faceLocked);
            assertEquals("the clicked face is in front", f, face(AppletHost.rgb(host.shot(), 100, 100)));
            assertTrue("and larger", AppletHost.count(host.shot(), ALL, FACES[f], 0) > before);

            host.click(100, 100);
            AppletHost.waitFor(() -> cube.m_nMode == cube.TUMBLING, 5000);
            assertEquals(cube.CUBE_Z0, cube.m_objectCube.m_vector.m_dZ, 1e-9);

            // Lets the cube tumble for 600 ms before locking again.
            Thread.sleep(600);
            host.click(100, 100);
            AppletHost.waitFor(() -> cube.m_nMode == cube.LOCKED, 5000);
            // Locking alone must open no link.
            assertTrue(host.documents.isEmpty());
            f = java.util.Arrays.asList(cube.m_modelCube.m_face).indexOf(cube.m_faceLocked);
            // The two presses at one spot carry times set 200 ms apart, not read from the clock at
            // dispatch.
            long when = System.currentTimeMillis();
            host.mouse(MouseEvent.MOUSE_PRESSED, 100, 100, when);
            host.mouse(MouseEvent.MOUSE_PRESSED, 100, 100, when + 200);
            // Even faces have target marco plus their index, recorded after a space; odd faces
            // have none and are recorded as the bare URL.
            assertEquals("http://example.test/cara" + f + ".html" + (f % 2 == 0 ? " marco" + f : ""),
                host.documents.get(0));
            assertNull("stopOnSelect stops the animation", cube.m_threadAnim);
        } finally {
            host.close();
        }
    }

    @Test
    public void aPictureThatFailsToLoadEndsInTheErrorMessage() throws Exception {
        PhotoCube cube = new PhotoCube();
        AppletHost host = new AppletHost(cube, AppletHost.folder(), 200, 200, "bgImage", "none.png", "image0",
            "none.png");
        try {
            // Waits until more than 30000 of the 40000 pixels are pure red.
            AppletHost.waitFor(() -> AppletHost.count(host.shot(), ALL, Color.red, 0) > 30000, 5000);
        } finally {
            host.close();
        }
    }

    /**
     * Each component must be within 1e-9.
     */
    static void assertAxis(double x, double y, double z, double ax, double ay, double az) {
        assertEquals(x, ax, 1e-9);
        assertEquals(y, ay, 1e-9);
        assertEquals(z, az, 1e-9);
    }

    @Test
    public void rotateWorldTurnsRightHandedAboutXThenYThenZ() {
        // Quarter turns from the identity, each following the rules in rotateWorld: about X the Y
        // axis (0, 1, 0) goes to (0, 0, 1), about Y the X axis goes to (0, 0, -1), and about Z the
        // X axis goes to (0, 1, 0).
        pcMatrix m = new pcMatrix();
        m.rotateWorld(Math.PI / 2, 0, 0);
        assertAxis(0, 0, 1, m.m_dYx, m.m_dYy, m.m_dYz);
        m = new pcMatrix();
        m.rotateWorld(0, Math.PI / 2, 0);
        assertAxis(0, 0, -1, m.m_dXx, m.m_dXy, m.m_dXz);
        m = new pcMatrix();
        m.rotateWorld(0, 0, Math.PI / 2);
        assertAxis(0, 1, 0, m.m_dXx, m.m_dXy, m.m_dXz);
        m = new pcMatrix();
        // Both turns together show X comes first: Y goes to (0, 0, 1) about X, then about Y to (1,
        // 0, 0); in the other order it would end at (0, 0, 1).
        m.rotateWorld(Math.PI / 2, Math.PI / 2, 0);
        assertAxis(1, 0, 0, m.m_dYx, m.m_dYy, m.m_dYz);

        // LOCKING_1: the face normal (minus the Z axis here) turns toward the viewer, (0, 0, -1).
        m = new pcMatrix();
        // From an arbitrary start the step runs 40 times, after which the Z axis must be (0, 0, 1)
        // within 1e-9, so the step has to converge by then.
        m.rotateWorld(0.4, -0.7, 0.3);
        for (int i = 0; i < 40; i++) {
            double dX = -m.m_dZx, dY = -m.m_dZy, dZ = -m.m_dZz;
            m.rotateWorld(-Math.atan2(dY, -dZ), Math.atan2(dX, -dZ), 0);
        }
        assertAxis(0, 0, 1, m.m_dZx, m.m_dZy, m.m_dZz);
        // LOCKING_2: (dX, dY) of the X axis turns to point along +y.
        m.rotateWorld(0, 0, Math.atan2(m.m_dXx, m.m_dXy));
        assertAxis(0, 1, 0, m.m_dXx, m.m_dXy, m.m_dXz);
    }

    /**
     * A cube with corners at plus or minus 1, moved to z along the world z axis.
     */
    static pcObject cube(double z) {
        pcModel model = new pcModel(8, 6);
        int v = 0;
        for (int x = -1; x <= 1; x += 2)
            for (int y = -1; y <= 1; y += 2)
                for (int zz = -1; zz <= 1; zz += 2)
                    model.specifyVertex(v++, new pcVector(x, y, zz));
        // Vertex index is 4(x>0) + 2(y>0) + (z>0); faces as PhotoCube numbers their normals.
        int[][] faces = {{4, 6, 2, 0}, {1, 3, 7, 5}, {0, 2, 3, 1}, {6, 4, 5, 7}, {0, 1, 5, 4}, {2, 6, 7, 3}};
        // Face 0 holds the z = -1 corners and face 1 the z = +1 corners, then x = -1, x = +1, y =
        // -1 and y = +1 for faces 2 to 5; each face's normal number is its index.
        for (int f = 0; f < 6; f++)
            model.specifyFace(f, new pcFace(4, faces[f], f));
        pcObject obj = new pcObject(model);
        obj.m_vector.m_dZ = z;
        return obj;
    }

    @Test
    public void transformAndProjectionPlaceTheVerticesOnScreen() {
        pcObject obj = cube(5);
        obj.m_matrix.rotateWorld(0, 0, Math.PI / 2);
        obj.transform();
        // Vertex 7 is (1, 1, 1): turned a quarter about Z it is (-1, 1, 1), then moved by 5 on z.
        assertAxis(-1, 1, 6, obj.m_vectorWorld[7].m_dX, obj.m_vectorWorld[7].m_dY, obj.m_vectorWorld[7].m_dZ);

        // The expected screen point works out to (int) 33.33 = 33 and (int) -16.67 = -16, since
        // the cast truncates toward zero.
        pcViewpoint view = new pcViewpoint(0, 0, 200, 100, new java.awt.Canvas());
        view.setFratio(2.0);
        view.renderObject(obj);
        assertTrue(obj.m_bVisible[7]);
        assertEquals((int) (-1 / 6.0 * 400 + 100), obj.m_nXview[7]);
        assertEquals("screen y points down", (int) (-1 / 6.0 * 400 + 50), obj.m_nYview[7]);

        // Moved to z 0.5, vertex 0 (-1, -1, -1) turns to (1, -1, -1) and lands at world z -0.5.
        obj.m_vector.m_dZ = 0.5;
        obj.transform();
        view.renderObject(obj);
        assertFalse("a vertex behind the clip plane is not projected", obj.m_bVisible[0]);
    }

    @Test
    public void onlyFacesTurnedToTheViewerAreListed() {
        // Unturned at z 5, only face 0, whose corners lie at z 4, must be listed.
        pcObject obj = cube(5);
        obj.transform();
        pcViewpoint view = new pcViewpoint(0, 0, 100, 100, new java.awt.Canvas());
        view.renderObject(obj);
        assertEquals(1, view.m_nPolygons);
        assertSame(obj.m_model.m_face[0], view.m_polygon[0].m_face);

        // A half turn about Y sends z to -z, so face 1's corners move to z 4.
        obj.m_matrix.rotateWorld(0, Math.PI, 0);
        obj.transform();
        // The polygon count is reset by hand so the second listing is read on its own.
        view.m_nPolygons = 0;
        view.renderObject(obj);
        assertEquals(1, view.m_nPolygons);
        assertSame("turned half round, the +Z face is in front", obj.m_model.m_face[1], view.m_polygon[0].m_face);
    }

    @Test
    public void containsPointPicksInsideAndEdgeForEitherWinding() {
        // The face's vertex indexes stay zero; the test sets m_nX and m_nY directly.
        pcPolygon p = new pcPolygon(new pcFace(4, new int[4], 0));
        // The same square, 10 to 50 on both axes, traced in two opposite orders.
        int[][] windings = {{10, 50, 50, 10}, {10, 10, 50, 50}};
        int[][] ys = {{10, 10, 50, 50}, {10, 50, 50, 10}};
        for (int w = 0; w < 2; w++) {
            p.m_nX = windings[w];
            p.m_nY = ys[w];
            assertTrue(p.containsPoint(30, 30));
            // (10, 30) lies on the left edge, (60, 30) to the right of the square and (30, 5)
            // above it.
            assertTrue("a point on an edge is inside", p.containsPoint(10, 30));
            assertFalse(p.containsPoint(60, 30));
            assertFalse(p.containsPoint(30, 5));
        }
    }
}
