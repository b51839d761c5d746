/*
 * Shows a panorama picture that wraps around horizontally, drifts by itself and can be steered
 * with the mouse, with rectangular hotspots that open links. init reads the applet parameters,
 * waits for the logo image and builds the list of LinkArea hotspots. The thread started by start
 * runs run every 80 ms: on its first tick it calls init2 to load the panorama, then counts down
 * while the logo shows, then advances the drift, hit-tests the mouse against the hotspots and
 * repaints. update turns the mouse's distance from the centre into scroll speed, places a second
 * copy of the picture to close the wrap, and calls paint, which draws into an offscreen buffer.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class spin360 extends Applet implements Runnable {
	Thread runner = null;
	Image pic;
	Image picBuffer;
	Image startPic;
	Component r;
	Component l;
	String picName;
	int xpos = 0;
	int ypos = 0;
	/**
	 * The value -10000 means no second copy is drawn; getPicX, paint and update all test for this
	 * exact value.
	 */
	int xpos2 = -10000;
	int ypos2 = 0;
	int appletWidth;
	int appletHeight;
	int picWidth;
	int picHeight;
	int picStart;
	int picEnd;
	/**
	 * Ticks left before the automatic drift resumes; mouseDown sets it to reRunTime and run counts
	 * it down.
	 */
	int selfRun = 0;
	Graphics bufferG;
	/**
	 * Tick countdown: 50 makes run call init2, and the logo shows while it is above 30, so the
	 * logo stays about 20 ticks of 80 ms after loading.
	 */
	int starting;
	boolean init2Done;
	boolean spanMode = false;
	int mouseX;
	int mouseY;
	int picX;
	int picY;
	int reRunTime;

	Vector linkObj;

	LinkArea lt;

	boolean inLinkArea;
	int linkPos;
	String mess;
	boolean startLogo;
	int moveSpeedX;
	int moveSpeedY;
	int mPointX;
	int mPointY;

	// Maps the mouse position to picture coordinates, taking the wrapped second copy into account
	int getPicX(){
		if (xpos2 == -10000) return (mouseX - xpos);

		// The mouse is over the first copy only between its left and right edges; the second copy
		// may stand on either side of it.
		if (xpos < mouseX && xpos + picWidth >= mouseX) return (mouseX - xpos);

		// Example: picWidth 1000, xpos -900 and xpos2 100; mouse 300 lies outside -900..100, so
		// the result is 300 - 100 = 200.
		return (mouseX - xpos2);
	}

	int getPicY(){
		return (mouseY - ypos);
	}
	public void init() {
		mouseX = 0;
		mouseY = 0;
		picX = 0;
		picY = 0;
		starting = 50;
		init2Done = false;
		inLinkArea = false;
		linkPos = -1;
		mess = null;

		picName = getParameter("pic");
		if (picName.toLowerCase().indexOf("http://") == 0){
			try {
				pic = getImage(new URL(picName));
			} catch (MalformedURLException e) {
			}
		} else {
			pic = getImage(getDocumentBase(), picName);
		}

		startPic = getImage(getCodeBase(), "OI.jpg");

		startLogo = false;
		// The logo is shown unless the Logo parameter is exactly N or n.
		if (getParameter("Logo") == null
			|| !"N".equals(getParameter("Logo")) && !"n".equals(getParameter("Logo"))) {
			startLogo = true;
		}

		MediaTracker mt = new MediaTracker(this);
		mt.addImage(startPic, 1);
		try {
			// Blocks until the logo has loaded so the first paint can draw it.
			mt.waitForID(1);
		} catch (InterruptedException e) {
			System.out.println("Cannot load Image");
		}
		// Missing or non-numeric width, height or reRunTime make parseInt throw and init fail.
		appletWidth = Integer.parseInt(getParameter("width"));
		appletHeight = Integer.parseInt(getParameter("height"));
		reRunTime = Integer.parseInt(getParameter("reRunTime"));

		// Centre point where the mouse gives zero scroll speed in update.
		mPointX = appletWidth / 2;
		mPointY = appletHeight / 2;

		linkObj = new Vector();
		int i = 1;
		int stop = 0;
		// Hotspots are read as topX1, topY1 and so on; the list ends at the first index lacking
		// topX, topY, bottomX, bottomY or link, so a gap in numbering drops all later ones.
		while (stop == 0) {
			String topX = getParameter("topX" + i);
			if (topX == null) {
				stop = 1;
				break;
			}
			String topY = getParameter("topY" + i);
			String bottomX = getParameter("bottomX" + i);
			String bottomY = getParameter("bottomY" + i);
			String link = getParameter("link" + i);
			String desc = getParameter("desc" + i);
			String target = getParameter("target" + i);

			if (topY == null || bottomX == null || bottomY == null || link == null) {
				stop = 1;
				break;
			}
			if (target == null)
				target = "_self";

			// Relative links are resolved against the directory of the document
			if (link.toLowerCase().indexOf("http://") != 0) {
				// Resolved as a page resolves it, so "a.html" on ".../dir/page.html" becomes
				// ".../dir/a.html", while "/a.html" and "https://..." keep their own root.
				try {
					link = new URL(getDocumentBase(), link).toString();
				} catch (MalformedURLException e) {}
				System.out.print(link);
			}

			linkObj.addElement(
				new LinkArea(
					Integer.parseInt(topX),
					Integer.parseInt(topY),
					Integer.parseInt(bottomX),
					Integer.parseInt(bottomY),
					link,
					desc,
					target));
			i++;
		}
		picBuffer = createImage(appletWidth, appletHeight);
		setForeground(Color.blue);
		setBackground(Color.white);

	}

	/**
	 * Runs on the animation thread and blocks until the panorama loads, then centres it
	 * vertically: picHeight 600 and appletHeight 400 give ypos -100.
	 */
	public void init2() {
		MediaTracker mt = new MediaTracker(this);
		mt.addImage(pic, 2);
		try {
			mt.waitForID(2);
		} catch (InterruptedException e) {
			System.out.println("Cannot load Image");
		}

		picWidth = pic.getWidth(this);
		picHeight = pic.getHeight(this);
		ypos = picHeight - appletHeight;
		ypos = -(ypos / 2);
		init2Done = true;
	}

	/**
	 * A click while over a hotspot opens its link in its target; every click also starts mouse
	 * steering and pauses the drift.
	 */
	public boolean mouseDown(Event evt, int x, int y) {
		if (inLinkArea) {
			String linkTo = ((LinkArea) linkObj.elementAt(linkPos)).linkTo;
			String target = ((LinkArea) linkObj.elementAt(linkPos)).target;
			try {
				getAppletContext().showDocument(new URL(linkTo), target);
			} catch (MalformedURLException e) {
			}
		}
		spanMode = true;
		selfRun = reRunTime;
		mouseX = x;
		mouseY = y;
		return true;
	}
	public boolean mouseDrag(Event evt, int x, int y) {
		mouseX = x;
		mouseY = y;
		return true;
	}
	public boolean mouseMove(Event evt, int x, int y) {
		mouseX = x;
		mouseY = y;
		return true;
	}
	public boolean mouseUp(Event evt, int x, int y) {
		spanMode = false;
		return true;
	}

	public void paint(Graphics g) {
		// The logo's left edge sits 150 px left of the applet's centre.
		if ((!init2Done || starting > 30) && (startLogo)) {
			g.drawImage(startPic, appletWidth / 2 - 150, 0, this);
		} else {
			bufferG = picBuffer.getGraphics();
			bufferG.drawImage(pic, xpos, ypos, this);
			if (xpos2 > -10000) {
				bufferG.drawImage(pic, xpos2, ypos, this);
			}
			if (mess != null) {
				bufferG.setFont(new Font("TimesRoman", Font.BOLD, 24));
				bufferG.drawString(mess, 15, appletHeight - 15);
			}
			bufferG.setFont(new Font("TimesRoman", Font.PLAIN, 12));
			bufferG.drawString("www.panorama.example", size().width - 130, size().height - 9);
			// The buffer is copied to the screen in one draw after the copies and texts are
			// composed.
			g.drawImage(picBuffer, 0, 0, this);
		}
	}

	public void run() {
		while (true) {
			if (init2Done && starting <= 30) {
				if (selfRun < 1) {
					// Drifts the picture 2 px to the right per tick.
					xpos += 2;
				} else {
					selfRun--;
				}
				Component bigParent = getParent();
				while (!( bigParent instanceof Frame ) && bigParent != null)  bigParent = bigParent.getParent();
				if (linkObj.size() > 0) {
					picX = getPicX();
					picY = getPicY();
					System.out.println ("picX: " + picX);
					System.out.println ("picY: " + picY);
					
					inLinkArea = false;
					for (int i = 0; i < linkObj.size(); i++) {
						lt = (LinkArea) linkObj.elementAt(i);
						// Edges are exclusive and the first matching hotspot in list order wins.
						if (picX > lt.leftTopX
							&& picX < lt.rightBottomX
							&& picY > lt.leftTopY
							&& picY < lt.rightBottomY) {
							if (bigParent != null) ((Frame) bigParent).setCursor(Frame.HAND_CURSOR);
							mess = lt.desc;
							inLinkArea = true;
							linkPos = i;
							break;
						}
 
					}
					if (!inLinkArea) {
						if (bigParent != null) ((Frame) bigParent).setCursor(Frame.DEFAULT_CURSOR);
						mess = null;
					}

				}
				repaint();

			} else {
				if (starting == 50) {
					init2();
					if (startLogo) {
						repaint();
					} else {
						// Without a logo the countdown jumps to 20, so the decrement below makes
						// the next tick animate.
						starting = 20;
					}
				}
				starting--;
			}

			try {
				Thread.sleep(80);
			} catch (InterruptedException e) {
			}
		}
	}

	public void start() {
		if (runner == null) {
			runner = new Thread(this);
			runner.start();
		}
	}

	public void stop() {
		if (runner != null) {
			runner.stop();
		}
		runner = null;
	}

	public void update(Graphics g) {
		if (spanMode) {
			// Speed grows with distance from the centre: width 600, mouseX 100 gives 200*30/300 =
			// 20 px per frame, moving xpos right because the mouse is left of centre; below 3
			// nothing moves.
			moveSpeedX = Math.abs(mPointX - mouseX) * 30 / mPointX;
			moveSpeedY = Math.abs(mPointY - mouseY) * 20 / mPointX;
			if (moveSpeedX >= 3) {
				if (mouseX < mPointX)
					xpos += moveSpeedX;
				else
					xpos -= moveSpeedX;

			}
			if (moveSpeedY >= 5) {
				if (mouseY < mPointY) {
					ypos += moveSpeedY;
					// Clamps so the picture's top stays at or above the applet top and its bottom
					// at or below the applet bottom.
					if (ypos > 0)
						ypos = 0;
				} else {
					ypos -= moveSpeedY;
					if (ypos < appletHeight - picHeight)
						ypos = appletHeight - picHeight;
				}

			}

		}

		// Position the second copy of the picture so the panorama wraps around
		picStart = xpos;
		picEnd = xpos + picWidth;
		// If the picture covers the view no copy is needed; if its right end is visible the copy
		// follows it; if its left end is visible the copy precedes it; if it is wholly off-screen
		// xpos shifts by a width. Example: width 1000, view 400, xpos -800 gives picEnd 200, so
		// xpos2 is 200.
		if (picStart <= 0 && picEnd >= appletWidth) {
			xpos2 = -10000;
		} else if (picEnd >= 0 && picEnd <= appletWidth) {
			xpos2 = picEnd;
		} else if (picStart >= 0 && picStart <= appletWidth) {
			xpos2 = (picStart - picWidth) + 1;
		} else if (picEnd < 0) {
			xpos = picEnd + 1;
		} else if (picStart > appletWidth) {
			xpos = picStart - picWidth;
		}
		paint(g);
	}
}
