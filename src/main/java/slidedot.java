import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;

// Public Class And Applet

public class slidedot extends Applet implements Runnable  {
	
// Variables
	Thread t = null;
	boolean suspended = false;
    
	Image oi;			//	Off-screen image
	Image vimage;		//	Visible image
	Image photo[];		//	Images itself
	
	PixelGrabber imagegrabber;
	
	Graphics og;
    int	width  = 0;		//	Size of the screen
    int height = 0;
	
	int bgr,bgg,bgb;
	Color bg;			//	Background color object
    
	int total;			//	Total number of pictures
	int picw[];			//	Widths of the pictures
	int pich[];			//	Heights of the pictures
	int data[][];

	// Pixel buffer of the visible image
	int vdata[];

	// Text parameters
    int textfontsize = 12;	
    int textfontstyle = Font.PLAIN;
	String textfont = "TimesRoman";
	Color textcolor	= Color.red;
	int	fontw = 10;			//	Width of current text
	int fonth = 10;			//	Height of Font
	int fontd = 2;			//	Descent of the font
	Font tf;
	
	String	it[][];	// Items
	int posx[];
	int posy[];
	
	// Global control variables
	boolean loaded = false;		//	True when all pictures are loaded
	boolean firsttime = true;	//	First time running
	int delay = 2;				//	Delay between display changes in ms
	
	int border = 0;					//	Width of the border
	Color bordercolor;				//	Color of the border
	boolean borderout = true;			//	Type of border

	boolean copyright = false;	//	Copyright flag
	int fit = 1;					//	Fix Image to the screen?

	int id = 0;					//	Current image to show
	int id2 = 0;				//	The image after the current!
	int framestep = 1;
	float df = 0;				//	Current alpha value for fade effect
	float fadestep = 0.1F;		//	The Step With which every new frame is compared with linear random value to determine if it have to be fade
	int wstart;
	int vwstart;
	int hstart;
	int vhstart;
	int wstart2;
	int vwstart2;
	int hstart2;
	int vhstart2;

	boolean registered = false;
	int loading = 1;
	int maxrot = 0;		//	Maximum number of rotations through pictures (0 - infinity)
	int rot = 0;		//	Number of rotations happend
	boolean go = true;

// Applet methods
	public void init() {
// 		Init the applet
		super.init();
		
		// Registration code check
		String rc = getParameter("regcode");
		rc.trim();
		rc.toUpperCase();
		
		// First check of registration code 
		int k1 = rc.charAt(0) -'0';
		// Turns a letter into a digit-like value, so 'A' becomes 10, 'B' becomes 11 and so on.
		if (k1>9) k1-=7;
		int k2 = rc.charAt(rc.length()-1) -'0';int t1=99;
		if (k1+3<rc.length()) t1 = (new Integer(rc.substring(k1,k1+3))).intValue();
		if (t1==267 && k2==k1*267%10) {
			registered = true;
		}
		
		// Alternative check
		if (!registered) {
			k1 = rc.charAt(0) -'0';
			if (k1>9) k1-=7;
			k2 = rc.charAt(rc.length()-1) -'0';
			if (k2+4<rc.length()) {
				t1 = (new Integer(rc.substring(k2,k2+4))).intValue();
				if (t1==5213 && k1==(k2+5213)%10) {
					registered = true;
				}
			}
		}
		
		// Get the loading param
		loading =  Integer.parseInt(getParameter("loading"));
		
		// get background color parameter
 		int bgcolor[] = parseInt(getParameter("bgcolor"));
		bgr = bgcolor[0];
		bgg = bgcolor[1];
		bgb = bgcolor[2];
		bg = new Color(bgr,bgg,bgb);
		
		// get delay parameter
 		delay = 1000*Integer.parseInt(getParameter("pause"));
 		
 		// Maximum number of rotations
		 maxrot = Integer.parseInt(getParameter("nrot"));
		 rot = 0;
		 go = true;
 		
 		// get border parameter
 		String borderedit[] = parse(getParameter("border"));
		// The border parameter is "width|r g b|OUT or IN". A width of 0 draws no border.
		border = parseInt(borderedit[0])[0];
 		
 		// Needs three integers; fewer throws ArrayIndexOutOfBoundsException.
 		int brd[] = parseInt(borderedit[1]);
 		bordercolor = new Color(brd[0],brd[1],brd[2]);
 		
 		if (borderedit[2].trim().toUpperCase().startsWith("OUT")) borderout=true;
 		else																							borderout=false;
 		
 		// text parameters
 		String textedit[] = parse(getParameter("text"));
 		
 		textfont = textedit[0];
 		// Style code: 1 bold, 2 italic, 3 bold italic, anything else plain.
 		textfontstyle = parseInt(textedit[1])[0];
 		textfontsize = parseInt(textedit[2])[0];
 		
 		int clr[] = parseInt(textedit[3]);
 		textcolor = new Color(clr[0],clr[1],clr[2]);
 		
 		// fit
 		fit = Integer.parseInt(getParameter("canvasfit"));
 		
 		// total
 		total = Integer.parseInt(getParameter("total"));
 		
 		// Get arrays for every image and it's parameters
 		photo = new Image[total];		//	Images itself
		picw = new int[total];			//	Widths of the pictures
		pich = new int[total];			//	Heights of the pictures
		data = new int[total][];
		
		it = new String[total][4];
		posx = new int[total];
		posy = new int[total];
		
 		for (int i=0;i<total;++i) {
		picw[i] = -1;
		pich[i] = -1;
 		
 			showStatus("Reading item " + i + "...");
 			
			// parse for different values
 			String item[] = parse(getParameter("item"+i));
 			
 			// Each item needs at least four '|' fields: image file relative to the code base,
 			// caption or NONE, "x y" caption position, link or NONE.
 			for (int j=0;j<4;++j) it[i][j]=item[j];
 			
 			// extract posx and posy
 			int pos[] = parseInt(item[2]);
 			posx[i] = pos[0];
 			posy[i] = pos[1];
 		}
 			    
		width	= size().width;
		height	= size().height;
		
		resize(width,height);
		oi = createImage(width,height);
		og = oi.getGraphics();
		
		// One int per applet pixel, laid out row by row like the source pictures.
		vdata = new int[width*height];
	}

	// Parsing functions
	String[] parse(String data) {
		// StringTokenizer skips empty fields, so "a||b" yields two entries and later fields shift
		// position.
		StringTokenizer st = new StringTokenizer(data, "|");
		String as[] = new String[st.countTokens()];
		for(int i = 0; i < as.length; i++)
			as[i] = st.nextToken();
		return as;
	}
	
	int[] parseInt(String data) {
		// Space-separated integers. A non-numeric token throws NumberFormatException and aborts
		// init.
		StringTokenizer st = new StringTokenizer(data, " ");
		int as[]  = new int[st.countTokens()];
		for(int i = 0; i < as.length; i++)
			as[i] = Integer.parseInt(st.nextToken());
		return as;
	}
	
	// This function is called every time the applet is started
	public void start() {
		if (t == null) {
			t = new Thread(this);
			t.start();
   		}
	}
	
	// This function is called every time, the page is left
	public void stop() {
		// Thread.stop ends the worker wherever it is; start() then creates a fresh thread, and
		// loaded keeps the pictures from loading again.
		if (t!=null && t.isAlive()) { t.stop(); }
		t = null;	
		System.gc();
	}

	public void destroy() {
		// When we not need picture anymore
		if (oi!=null) { oi.flush(); }
		oi = null;
		if (og!=null) { og.dispose(); }
		og = null;
		System.gc();
	}

	
	public void run() {
// 		So far it's the work-thread

		if (!loaded) {
			// Get panel and show message, that we are loading images
			Graphics lg = getGraphics();
 			for (int i=0;i<total;++i) {
 				// Show loading screen
 				if (loading==1) {
					lg.setColor(Color.white);
						lg.fillRect(0,0,width,height);
						lg.setColor(Color.black);
						lg.drawString("Loading \"" + it[i][0] + "\"...",2+border,30);
 				}

				// Start loading image
				photo[i] = getImage(getCodeBase(),it[i][0]);
 								
				// Wait while image's width and height become available; end extract true dimensions
				while (picw[i]<0 || pich[i]<0) {
					picw[i] = photo[i].getWidth(this);
					pich[i] = photo[i].getHeight(this);
					// A picture that fails to load stands as a blank one of the applet's size.
					if ((checkImage(photo[i],this) & ERROR) != 0) { picw[i] = width; pich[i] = height; }
					try { Thread.sleep(20); } catch (Exception p) { }
				}
	
				showStatus("Image '" + it[i][0] + "' (" + picw[i] + "x" + pich[i] + ") ready");
	
				// Extract int style (COLOR MODEL MIGHT CHANGE ALPHA!!!) converted data from image
				data[i] = new int[picw[i]*pich[i]];
				// Pixels arrive as default ARGB ints, one row of picw values after another; index
				// = row*picw + column.
				imagegrabber = new PixelGrabber(photo[i],0,0,picw[i],pich[i],data[i],0,picw[i]);
				try { imagegrabber.grabPixels(); } catch (InterruptedException p) { }
 			}
			
			// Finished with the loading
			loaded = true;
		}
		
		// Remove extra data from memory
		System.gc();
		
		Graphics g = getGraphics();
		int gc=0;
		
		// The loop ends once stop() clears t, because the running thread is no longer the current
		// one.
		while (Thread.currentThread() == t) {

			// While stopped, both indices point at the last picture and framestep 0 disables the
			// dissolve, so the same frame is rebuilt every cycle.
			if (go) program();
			else {
				id = total-1;
				id2 = total-1;
				framestep = 0;
			}
			
			if ((gc++)>1000) {gc=0;System.gc();}
			
			paint(g);
			
			// df is near zero only just after a switch, so the full pause is held on a settled
			// picture. Dissolve frames follow every 50 ms.
			if (df<0.05F) {
				try { Thread.sleep(delay); } catch (InterruptedException e) { }
			}
			else {
				try { Thread.sleep(50); } catch (InterruptedException e) { }
			}
			
			// df runs past 1.0 up to 1.1, so the last frames before switching are entirely the
			// next picture. With fadestep 0.1 this takes roughly a dozen frames.
			df+=fadestep;
			// Advancing id by framestep keeps the shown picture when framestep is 0, so the
			// dissolve just restarts on the same image.
			if (df>1.1f) { df=0; id=(id+framestep)%total; 
					
				// A rotation is counted each time the last picture becomes current. After maxrot
				// of them, go turns off and the loop below pins the display to the last picture.
				if (maxrot>0 && framestep>0 && id==total-1) {
					rot++;
					if (rot==maxrot) {if (go) go=false;}
				}
			}
			
			// Unregistered copies open the vendor page every five minutes
			if (!registered) {
				Date dt = new Date();
				// Fires during the first two seconds of every fifth minute. With a short pause the
				// loop can pass through that window, and open the page, more than once.
				if (dt.getMinutes()%5==0 && dt.getSeconds()<2) {
					try {
						URL url = new URL(getDocumentBase(), "http://www.slideshow-vendor.example/");
						getAppletContext().showDocument(url);
					} catch (Exception e) { e.printStackTrace(); }
					dt=null;
				}
				dt=null;
			}
		}
	}
	
	
	
	
	
	public void program() {
//		**********************************************************************
//		Show Holder
	int x,y;
	
	int x1,y1,n,r,g,b,x2,y2,n2,r2,g2,b2;
	float rnd,hw,hh,hw2,hh2;
	
	float sx=1,sy=1,sx2=1,sy2=1,cx=width/2.0F,cy=height/2.0F; // Some pre calculated variables...
	
		// id2 is the picture being dissolved in. It wraps to 0 after the last one.
		id2=(id+framestep)%total;
		
				// Centering offsets of both pictures (not used by the scaling below)
						if (width>=picw[id]) {
							vwstart = (width - picw[id])/2;
							wstart = 0;
						}
						else {
							vwstart = 0;
							wstart = (picw[id]-width)/2;
						}
			
						if (height>=pich[id]) {
							vhstart = (width - pich[id])/2;
							hstart = 0;
						}
						else {
							vhstart = 0;
							hstart = (pich[id]-height)/2;
						}
						
						if (width>=picw[id2]) {
							vwstart2 = (width - picw[id2])/2;
							wstart2 = 0;
						}
						else {
							vwstart2 = 0;
							wstart2 = (picw[id2]-width)/2;
						}
			
						if (height>=pich[id2]) {
							vhstart2 = (width - pich[id2])/2;
							hstart2 = 0;
						}
						else {
							vhstart2 = 0;
							hstart2 = (pich[id2]-height)/2;
						}
				
		// With fit 1 each picture is stretched independently in x and y to fill the applet.
		// Otherwise the scale stays 1 and the picture is centred unscaled.
		if (fit==1)	{ 
			sx = (float)width / (float)picw[id];
			sy = (float)height / (float)pich[id];
			sx2 = (float)width / (float)picw[id2];
			sy2 = (float)height / (float)pich[id2];
		}	
				
		hw = picw[id]/2.0F; hh = pich[id]/2.0F;
		hw2 = picw[id2]/2.0F; hh2 = pich[id2]/2.0F;
 	
 		for (y=0; y<height; y++)
			for (x=0; x<width; x++) {
				// First picture style
				
				// Maps each screen pixel back to a source pixel by undoing the scale around the
				// screen centre. For example, with width 200, picw 100 and fit 1, sx is 2: x=0
				// gives (0-100)/2+50 = 0 and x=199 gives 99.5, truncated to 99.
				y1 = (int)( (y-cy)/sy + hh);
				x1 = (int)( (x-cx)/sx + hw);
				n=y1*picw[id] + x1;
				
				// check for pixels not on img area
				if (x1>=0 && x1<=picw[id]-1 && y1>=0 && y1<=pich[id]-1) {
					// Only the RGB bytes are kept. Alpha is dropped, and areas outside the picture
					// take the background colour.
					r=(data[id][n]&0x00ff0000)>>16;
					g=(data[id][n]&0x0000ff00)>>8;
					b=data[id][n]&0x000000ff;
				}
				else {
					r=bgr;
					g=bgg;
					b=bgb;
				}
				
				// Second picture code
				y2 = (int)( (y-cy)/sy2 + hh2);
				x2 = (int)( (x-cx)/sx2 + hw2);
				n2=y2*picw[id2] + x2;

				// check for pixels not on img area 
				if (x2>=0 && x2<=picw[id2]-1 && y2>=0 && y2<=pich[id2]-1) {
					r2=(data[id2][n2]&0x00ff0000)>>16;
					g2=(data[id2][n2]&0x0000ff00)>>8;
					b2=data[id2][n2]&0x000000ff;
				}
				else {
					r2=bgr;
					g2=bgg;
					b2=bgb;
				}
		
				// Dissolve: each pixel independently switches to the next picture with probability
				// df, so the share of new pixels grows as df rises frame by frame.
				rnd = (float)Math.random();
				// With framestep 0 (mouse over the applet) id2 equals id, and this check keeps the
				// current picture shown.
				if (framestep!=0 && rnd<df) {
					r=r2;
					g=g2;
					b=b2;
				}
				
				// Building through Color yields a fully opaque pixel for the memory image.
				vdata[y*width + x] = new Color(r,g,b).getRGB();

			}
		
		// A new image is built from vdata every frame; paint copies it into the off-screen buffer.
		vimage = createImage(new MemoryImageSource(width, height, vdata, 0, width));
	}



	// Procedure called to update the screen
	public synchronized void update(Graphics g) {
// 		Redraw the FULL visible screen with off-screen image
		paint(g);
	}
	
	
	// Simply draw the hole off-screen image
	public synchronized void paint(Graphics g) {
		// Animation and drawings
		if (!loaded) { return; }
		
		// The font is created here rather than in init because metrics come from the off-screen
		// graphics.
		if (firsttime) {
			og.setColor(textcolor);
	
			if (textfontstyle==1)	tf = new Font(textfont,Font.BOLD,textfontsize);
			else if (textfontstyle==2)	tf = new Font(textfont,Font.ITALIC,textfontsize);
			else if (textfontstyle==3)	tf = new Font(textfont,Font.BOLD+Font.ITALIC,textfontsize);
			else																				tf = new Font(textfont,Font.PLAIN,textfontsize);

			og.setFont(tf);
			fonth = og.getFontMetrics().getHeight();
			fontd = og.getFontMetrics().getDescent();
			
			firsttime = false;
		}
		
		// The status line shows the current item's link unless it is NONE.
		if (!it[id][3].trim().toUpperCase().startsWith("NONE")) showStatus(it[id][3]);
		else showStatus("");
		
		if (vimage!=null) og.drawImage(vimage, 0, 0, this);
		
		og.setFont(tf);
		fontw = og.getFontMetrics().stringWidth(it[id][1]);	// Get correct with
				
		// Text position of the item
		int xw,yh;
 		xw = posx[id];
 		yh = posy[id];
 		
 		// Item's text if has one
		if (!it[id][1].trim().toUpperCase().startsWith("NONE")) {
			//Show dark shadow
			og.setColor(Color.black);
			// Drawing the caption in black one pixel off in four directions gives an outline
			// behind the coloured text.
			og.drawString(it[id][1], xw-1, yh);
			og.drawString(it[id][1], xw+1, yh);
			og.drawString(it[id][1], xw, yh-1);
			og.drawString(it[id][1], xw, yh+1);
			
			og.setColor(textcolor);
			og.drawString(it[id][1], xw, yh);
		}

		// Show border if needed
		if (border!=0) {
			og.setColor(bordercolor);
			for (int b=0; b<border; ++b) {
				// Each pass draws a 3D rectangle one pixel further in, so border passes build a
				// bevel border-pixels wide.
				og.draw3DRect(b,b,width-1-(b*2),height-1-(b*2),borderout);
			}
		}

		// Show copyright string
		if (!registered && copyright) {
			og.setFont(new Font("Helvetica",Font.BOLD,10));
			String co = "slidedot (C) slideshow-vendor.example 2002";
			xw = width - og.getFontMetrics().stringWidth(co)-3-border;
			yh = height - 3-border;
			og.setColor(Color.blue);
			og.drawString(co, xw, yh-1);
			og.drawString(co, xw, yh+1);
			og.drawString(co, xw-1, yh);
			og.drawString(co, xw+1, yh);
			og.setColor(Color.cyan);
			og.drawString(co, xw, yh);
		}

		// Draw the complete off-screen image
		g.drawImage(oi, 0, 0, this);
	}
	
	// Mouse events processing
	public boolean mouseExit(java.awt.Event evt, int xx, int yy) {
		
			if (!registered) {
	    	showStatus("slidedot (C) slideshow-vendor.example 2002");
	    }
	    else showStatus("");
	    	
	    copyright = false;
	    framestep=1;
	    
		repaint();
		return true;
	}
	
	public boolean mouseMove(java.awt.Event evt, int xx, int yy) {
	    copyright = true;
	    framestep=0;
	    
	    if (!it[id][3].trim().toUpperCase().startsWith("NONE")) showStatus(it[id][3]);
			else showStatus("");
	    
	    repaint();
		return true;
	}
	
	/**
	 * Clicking freezes the transition and opens the current item's link, resolved against the page
	 * address, unless it is NONE.
	 */
	public boolean mouseDown(java.awt.Event evt, int xx, int yy) {
		repaint();
		
		framestep=0;
		
		if (!it[id][3].trim().toUpperCase().startsWith("NONE")) {
			try {
				URL newurl = null;
				
				showStatus("Connecting " + it[id][3]+"...");
				URL url = new URL(getDocumentBase(), it[id][3]);
				getAppletContext().showDocument(url);
			} catch (Exception e) { e.printStackTrace(); }
		}
		
		return true;
	}
}
