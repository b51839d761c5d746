/*
 * Overlays an animated fire effect on a loaded picture. init reads the applet parameters and sets
 * registered from the regcode parameter; start launches a thread whose run loads the image once,
 * copies its pixels into data, seeds fire1, then loops paint, sleep and program. program advances
 * the heat field through fire2 back into fire1 and, once counter passes maxcount, blends each
 * source pixel toward a palette colour into dataNew and rebuilds photo, which the next paint
 * copies through the og buffer. Moving the mouse over the applet turns the blend off until the
 * pointer leaves.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.URL;
import java.util.Date;

public class nasfire extends Applet implements Runnable {
	Thread t = null;
	String	infile;
	Image	photo,
			oimg;
	Graphics og;
	int width,height;
	MediaTracker tracker;
	int delay=100;
	/**
	 * data holds the source pixels and dataNew the blended output; fire1 and fire2 hold per-pixel
	 * heat from 0 to 63 (current and next step); seedR, seedG and seedB form a 64-entry palette
	 * indexed by heat.
	 */
	int [] data,dataNew,fire1,fire2,seedR,seedG,seedB;
	/**
	 * program stops incrementing counter once it exceeds maxcount, which is also when blending
	 * begins, so counter settles at 31 with the default 30.
	 */
	int counter=0, maxcount=30;
	boolean loaded=false;
	private int coolstep=2;
	private int seedrows=2;
	private int firesize=1;
	boolean showCopyright=  false;
	String url=null;
	int border=0;
	boolean registered=false;
	boolean bFire= true;
	int loading=1;
    
	public void init() {
		super.init();

		width=size().width;
		height=size().height;
	
		//Check the registration code
		String regcode=getParameter("regcode");
		regcode=regcode.trim();
		regcode=regcode.toUpperCase();
		// Digits give 0 to 9; the extra subtraction of 7 maps letters from A upward to 10 and
		// above.
		int v=((int)regcode.charAt(0))-(int)'0';
		if (v>9)
			v=v-7;
		int v2=((int)regcode.charAt(regcode.length()-1))-(int)('0');
		String codeTime=null;
		int timeLimit=999999;		//Magic number
		if (v+3<regcode.length()) {
			codeTime=regcode.substring(v,v+3);
			// A non-numeric three-character slice makes the Integer constructor throw
			// NumberFormatException.
			if (new Integer(codeTime).intValue()==239)
				if (v2==(v*239)%10) {
					registered=true;
				}
		}
		if (!registered) {
			//Second form: the roles of the first and last characters are swapped
			int v3=v2;
			v2=v;
			v=v3;
			codeTime=null;
			if (v+4<regcode.length()) {
				codeTime=regcode.substring(v,v+4);
				if (new Integer(codeTime).intValue()==2139)
					if (v2==(v+2139)%10) {
						registered=true;
					}
			}
		}

		//Get parameters:
		infile=getParameter("image");
		// parseInt throws NumberFormatException when a parameter is absent or not a whole number.
		loading=Integer.parseInt(getParameter("loading"));
		border=Integer.parseInt(getParameter("border"));

		delay=Integer.parseInt(getParameter("delay"));
		url=getParameter("url");
		url=url.trim();
		coolstep=Integer.parseInt(getParameter("coolstep"));
		firesize=Integer.parseInt(getParameter("firesize"));
	}

	public void start() {
		if (t == null) {
			t = new Thread(this);
			t.start();
		}
	}

	public void stop() {
		if (t != null && t.isAlive()) {
			t.stop();
		}
		t = null;
		oimg=null;
		System.gc();
	}

	public void destroy() {
		if (oimg!=null)
			oimg.flush();
		oimg=null;

		if (og!=null)
			og.dispose();
		og=null;

		System.gc();
	}
	
	public void run() {
		Graphics g;
		
		// Setup runs only on the first start; later restarts reuse the arrays and palette and go
		// straight to the loop.
		if (!loaded) {
			g=getGraphics();
			if (loading==1) {
				g.setColor(Color.white);
				g.fillRect(0,0,width, height);

				//Pretty text
				g.setColor(Color.black);
				g.drawString("Loading \""+infile+"\"...",4,29);
			} else {
				g.setColor(Color.white);
				g.fillRect(0,0,width, height);
			}

			tracker=new MediaTracker(this);
			photo=getImage(getDocumentBase(),infile);
			tracker.addImage(photo,0);
			// waitForImage blocks until the tracker is done, so the sizes read next come from the
			// actual picture, and every pixel array is then sized width*height.
			waitForImage();
			width=photo.getWidth(this);
			height=photo.getHeight(this);
			resize(width,height);
			data=new int[width*height];
			dataNew=new int[width*height];
			fire1=new int[width*height];
			fire2=new int[width*height];
			grabPixels();
			oimg=createImage(width, height);
			og=oimg.getGraphics();
			seedR=new int[64];
			seedG=new int[64];
			seedB=new int[64];

			int i;
			
			// Heats 0-15 ramp red from 0 to 105; 16-31 give red 116-131 with green rising to 180;
			// 32-63 start at 255,220,0 and move to 224,158,248.
			for (i=0;i<16;i++) {
				seedR[i]=i*7;
				seedG[i]=seedB[i]=0;
			}
			for (i=16;i<32;i++) {
				seedR[i]=100+i;
				seedG[i]=(i-16)*12;
				seedB[i]=0;
			}
			for (i=32;i<64;i++) {
				seedR[i]=255-(i-32);
				seedG[i]=220-2*(i-32);
				seedB[i]=(i-32)*8;
			}

			int x,y;

			// Only the bottom seedrows rows start with random heat; every other cell starts cold.
			for (y=0;y<height;y++) {
				for (x=0;x<width;x++) {
					if (y>=height-seedrows)
						fire1[y*width+x]=(int)(Math.random()*64.0);
					else
						fire1[y*width+x]=0;
				}
			}

			loaded=true;
		}
		// stop drops the double buffer, so a restart makes it again.
		if (oimg==null) {
			oimg=createImage(width, height);
			og=oimg.getGraphics();
		}

		System.gc();

		g=getGraphics(); //we're going to use it from now on
		
		int timecount=0;
		// The loop ends as soon as t no longer refers to this thread, which stop arranges by
		// clearing t.
		while (Thread.currentThread() == t) {
			if (timecount++>1000) {	
				timecount=0;
				System.gc();
			}

			paint(g);
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) { };
			program();
			if (!registered) {
				Date d=new Date();
				// With the default 100 ms delay this window of two seconds can pass the check on
				// many successive iterations.
				if (d.getMinutes()%8==0 && d.getSeconds()<2) {
					try {
						URL u=new URL(getDocumentBase(),
							"http://www.vendor.example/");
						getAppletContext().showDocument(u);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				d=null;
			}
		}
	}

	// An intermediate method to paint the off-screen buffer for flicker-free
	// animations--simply calls the unbuffered version of paint for all the
	// work
	public synchronized void update(Graphics g) {
		paint(g);
	}
	
	// The unbuffered version for standard painting as well as potentially
	// painting updates afterwards, presumably.
	public synchronized void paint(Graphics g)	{
		if (!loaded) return;	//Waitasec

		//Put original image first:
		if (photo!=null)
			og.drawImage(photo,0,0,this);

		if (counter<maxcount) {
			String s="Preparing fire...";
			// Once nine or fewer steps remain a trailing space is added, e.g. counter 22 shows
			// "Preparing fire...8 ".
			if (counter<maxcount-9)
				showStatus(s+Integer.toString(maxcount-counter));
			else
				showStatus(s+Integer.toString(maxcount-counter)+" ");
		} else
			showStatus("");

		if (border!=0) {
			og.setColor(new Color(128,128,128));
			// Each pass insets the rectangle by one more pixel, building a frame border pixels
			// thick.
			for (int q=0;q<border;q++)
				og.draw3DRect(q,q,width-1-q*2,height-1-q*2,true);
		}

		//Unregistered copies show a copyright notice
		if (!registered && showCopyright) {
			og.setFont(new Font("Helvetica",Font.BOLD,11));
			String s="nasfire (C) vendor.example 2002";
			int x=(width-og.getFontMetrics().stringWidth(s))-3-border;
			//Draw string at x,y below, with a black outline:
			int y=og.getFontMetrics().getHeight()+border;
			og.setColor(Color.black);
			og.drawString(s,x,y-1);
			og.drawString(s,x,y+1);
			og.drawString(s,x-1,y);
			og.drawString(s,x+1,y);
			og.setColor(Color.white);
			og.drawString(s,x,y);
		}

		//Copy the buffer to the screen
		g.drawImage(oimg,0,0,this);
	}

	private void program() {
		int x,y,c,n=0;

		// Each interior cell becomes the mean of its 3x3 block; edge cells are skipped and keep
		// fire2's earlier value.
		for (y=1;y<height-1;y++) {
			for (x=1;x<width-1;x++) {
				c=0;

				//Add 9 cells:
				for (int ry=-1;ry<2;ry++)
					for (int rx=-1;rx<2;rx++)
						c=c+fire1[(y+ry)*width+(x+rx)];

				c=c/9;
				if (c>coolstep && c<32)
					if (y*width+x<((55-firesize*5)*height*width/100))
						c=c-coolstep;
				fire2[y*width+x]=c;
			}
		}

		for (y=height-seedrows;y<height;y++) {
			for (x=0;x<width;x++) {
				// Adding 64 before the modulo wraps negative results, e.g. heat 3 minus 7 becomes
				// 60.
				fire2[y*width+x]=(fire2[y*width+x]-(int)(Math.random()*(12-firesize*2))+64)%64;
			}
		}

		// Copying each row from the one below makes the heat rise; the bottom row of fire1 is not
		// written here.
		for (y=0;y<height-1;y++) {
			for (x=0;x<width;x++) {
				fire1[y*width+x]=fire2[(y+1)*width+x];
			}
		}

		if (counter>maxcount) {		//Don't start until fire is raging.
			for (y=0;y<height;y++) {
				for (x=0;x<width;x++) {
					int r,g,b;

					if (bFire) {
						c=fire1[y*width+x];
						// Up to heat 16 the palette weight is 3c/64, so c=16 gives 48/64 palette
						// and 16/64 picture; above 16 the weights are (32-c) and (c+32), e.g. c=40
						// gives -8 and 72, and setRGB clamps the result.
						if (c<=16) {
							r=((64-3*c)*red(y,x)+3*c*seedR[c])/64;
							g=((64-3*c)*green(y,x)+3*c*seedG[c])/64;
							b=((64-3*c)*blue(y,x)+3*c*seedB[c])/64;
						}
						else {
							r=((32-c)*red(y,x)+(c+32)*seedR[c])/64;
							g=((32-c)*green(y,x)+(c+32)*seedG[c])/64;
							b=((32-c)*blue(y,x)+(c+32)*seedB[c])/64;
						}
					} else {
						r=red(y,x);
						g=green(y,x);
						b=blue(y,x);
					}

					setRGB(y,x,r,g,b);
				}
			}
			buildImage();
		} else
			counter++;
	}

	public boolean mouseDown(Event e, int x, int y) {
		// Any click opens url relative to the page unless it begins with NONE in any letter case.
		if (!url.toUpperCase().startsWith("NONE")) {
			try {
				URL u=new URL(getDocumentBase(),url);
				getAppletContext().showDocument(u);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return true;
	}

	public boolean mouseExit(Event e, int x,int y) {
		bFire=true;
		showCopyright=false;
		if (registered)
			showStatus("");
		else
			showStatus("nasfire (C) vendor.example 2002");
		return true;
	}

	public boolean mouseMove(Event e, int x,int y) {
		bFire=false;
		showCopyright=true;
		if (!url.toUpperCase().startsWith("NONE")) {
			showStatus(url);
		} else
			showStatus("");
		return true;
	}

	private void buildImage() {
		// photo now holds the blended frame, while data keeps the untouched source pixels for the
		// next blend.
		photo=createImage(new MemoryImageSource(width, height, dataNew, 0, width));
	}

	private void grabPixels() {
		// Fills data with photo's pixels in the default packed RGB form; an interruption is
		// ignored.
		PixelGrabber pg=new PixelGrabber(photo, 0, 0, width, height, data, 0, width);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) { }
	}
	
	public int red(int y, int x) {
		// Each channel is taken from the packed 0xRRGGBB value at row y, column x.
		return (data[y*width+x] & 0xFF0000) >> 16;
	}
	
	public int green(int y, int x) {
		return (data[y*width+x] & 0xFF00) >> 8;
	}

	public int blue(int y, int x) {
		return (data[y*width+x] & 0xFF);
	}

	public void setRGB(int y, int x, int r, int g, int b) {
		if (r<0)	r=0;
		if (g<0)	g=0;
		if (b<0)	b=0;
		if (r>255)	r=255;
		if (g>255)	g=255;
		if (b>255)	b=255;
		// getRGB packs the clamped channels with full alpha into the form MemoryImageSource reads.
		dataNew[y*width+x] = (new Color(r,g,b)).getRGB();
	}
	
	public Dimension minimizeSize() {
		return new Dimension(width, height);
	}
	
	public Dimension preferredSize() {
		return new Dimension(width, height);
	}
	
	private void waitForImage() {
		// checkID returns true once loading has finished, been aborted or hit an error; until then
		// it polls every 20 ms.
		while (!tracker.checkID(0, true)) {
			try {
				Thread.sleep(20);
			} catch (Exception e) { }
		}
	}
}
