/*
 * Animates drifting fog over a picture: run loads the image once, copies its pixels into data,
 * seeds a fog density grid, then loops painting, sleeping delay milliseconds and calling program.
 * program scrolls the fog grid left by fogspeed columns, fills the freed right-hand columns with
 * new random densities, and blends each source pixel toward white into dataNew, which buildImage
 * turns into the next photo. paint copies photo into the offscreen buffer and then drops it, so
 * each new frame shows on the next paint. Hovering switches the fog off and shows the link in the
 * status bar; leaving switches it back on.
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

public class nasfog extends Applet implements Runnable 
{
	Thread thread = null;
	String infile;
	Image photo;               // Input image.
	Image offImage;            // Image used for double buffering
	Graphics offGraphics;	
	int width, height;	
	MediaTracker tracker;
	/**
	 * Milliseconds slept between frames, replaced by the delay parameter in init.
	 */
	int delay = 100;
	int data[];         // Stores the image's data (data[x+(y*width)])
	int dataNew[];      // Stores the image's new data
	/**
	 * One density per pixel, in the same row-major layout as data; values are kept between 0 and
	 * foglevel, or 255 when foglevel is larger.
	 */
	int fog[];           // Fog density of each pixel
	/**
	 * Columns the fog moves left each frame, and also the number of new columns made at the right
	 * edge.
	 */
	private int fogspeed = 10;
	private int foglevel = 1;
	/**
	 * Largest random step between a density and the one above it (or to its left on row 0).
	 */
	private int df = 40;
	boolean loaded = false;
	boolean showCopyright = false;
	String url = null;
	int border = 0;
	/**
	 * Set by init from the regcode parameter; while false, paint draws a notice on hover and run
	 * periodically opens a fixed page.
	 */
	boolean registered = false; 
	/**
	 * Cleared by mouseMove and set by mouseExit; while false, program copies pixels through
	 * without fog.
	 */
	boolean bFog = true;
	/**
	 * A value of 1 shows a loading message while the image loads; any other value only clears to
	 * white.
	 */
	int loading = 1;

	public void init() 
  {
		super.init();
		// These start as the applet tag's size; run replaces them with the image's size.
		width = size().width;
		height = size().height;
		// Fill the window with white
		Graphics g = getGraphics();
		if (g != null)
		{
			g.setColor(Color.white);
			g.fillRect(0, 0, width, height);
		}
		
		// A missing regcode parameter throws here, before any other parameter is read.
		String s = getParameter("regcode");
		s.trim();
		s.toUpperCase();
		int bin = s.charAt(0)-48;
		if (bin > 9) bin -= 7;
		int cs = s.charAt(s.length()-1)-48;
		int bin2 = 0;
		bin2 = 999999;

		if (bin+3 < s.length())
		{
			bin2 = new Integer(s.substring(bin,bin+3)).intValue();
			if (bin2 == 553)
			{
				if (cs == (bin*553)%10) registered = true;
			}
		}
		if (registered == false)
		{
			int tmp = cs;
			cs = bin;
			bin = tmp;
			if (bin+4 < s.length())
			{
				bin2 = new Integer(s.substring(bin,bin+4)).intValue();
				if (bin2 == 2139)
				{
					if (cs == (bin+2139)%10) registered = true;
				}
			}
		}
		
		infile = getParameter("image");
		// Each numeric parameter must be present and a valid integer, or parseInt throws and init
		// ends early.
		loading = Integer.parseInt(getParameter("loading"));
		border = Integer.parseInt(getParameter("border"));
		delay = Integer.parseInt(getParameter("delay"));
		url = getParameter("url");
		url = url.trim();
		fogspeed = Integer.parseInt(getParameter("fogspeed"));
		foglevel = Integer.parseInt(getParameter("foglevel"));
		// Maps the level to a density cap: level 1 gives 90 and level 4 gives 210; from level 6
		// up, the 255 clamp is the lower limit.
		foglevel = foglevel*40+50;
	}
	
	public void start() 
  {
		// Keeps a single animation thread, so a second start while running does nothing.
		if (thread == null) 
    {
		  thread = new Thread(this);
			thread.start();	
		}
	}

	// This method makes it possible to stop the thread from another thread.
	@SuppressWarnings("deprecation")
	public void stop() 
  {
		if (thread != null && thread.isAlive())
			thread.stop();
		// Clearing thread also ends run's loop; the buffer dropped here is rebuilt when run starts
		// again.
		thread = null;
		offImage = null;
		System.gc();
	}

	public void destroy() 
  {
	  if (offImage != null)
	    offImage.flush();
	  offImage = null;
	  if (offGraphics != null)
	    offGraphics.dispose();
	  offGraphics = null;
	  System.gc();
	}

	// This method is where we will do our main processing
	// The thread will be entered from here
	@SuppressWarnings("deprecation")
	public void run() 
  {
		// Loading and fog seeding happen only on the first run; later restarts reuse data and fog.
		if (loaded == false)
		{
		Graphics g = getGraphics();
			// Show our loading message.
			if(loading == 1){
			g.setColor(Color.white);
			g.fillRect(0, 0, width,height);
			g.setColor(Color.black);
			g.drawString("Loading \""+infile+"\"...",4,29);
			}else{
			g.setColor(Color.white);
			g.fillRect(0, 0, width,height);
			}

			// Load our image
			tracker = new MediaTracker(this);
			photo = getImage(getDocumentBase(), infile);
			tracker.addImage(photo, 0);
			waitForImage();

			// Change this applet's size to match the image. (must be done before calling data[])
			width = photo.getWidth(this);
			height = photo.getHeight(this);
			resize(width, height);
			
			// setup buffers	
			data = new int[(height) * (width)];			
			dataNew = new int[(height) * (width)];			
			fog = new int[(height) * (width)];			

			// Grab the raw pixel data and build our image
			grabPixels();
			// Gives paint a photo to copy before the first program call.
			buildImage();
			
			// setup double buffer
			offImage = createImage(width, height);
			offGraphics = offImage.getGraphics();			

			// create fog bits	
			for(int y=1; y<height; y++)
			{
				// Row 0 stays at zero. In each later row, a cell takes a random step up or down
				// from the cell above; past the first column it is then averaged with its left
				// neighbour, e.g. above 60, step +25, left 70 gives (85+70)/2 = 77.
				int rnd;
				// The truncated value is 0..9, so each direction is chosen half the time.
				if(((int) (Math.random() * 10)) >= 5)
					rnd = fog[(y-1)*width] + ((int) (Math.random() * df));
				else
					rnd = fog[(y-1)*width] - ((int) (Math.random() * df));
				if(rnd < 0)
					rnd = 0;
				else if(rnd > 255)
					rnd = 255;				
				else if(rnd > foglevel)
					rnd = foglevel;
				fog[y*width] = rnd;
				
				for(int x=1; x<width; x++)
				{
					if(((int) (Math.random() * 10)) >= 5)
						rnd = fog[(y-1)*width+x] + ((int) (Math.random() * df));
					else
						rnd = fog[(y-1)*width+x] - ((int) (Math.random() * df));
					if(rnd < 0)
						rnd = 0;
					else if(rnd > 255)
						rnd = 255;
					else if(rnd > foglevel)
						rnd = foglevel;
					fog[y*width+x] = (rnd + fog[y*width+x-1])/2;
				}
			}

			loaded=true;
		}
		// stop drops the double buffer, so a restart makes it again.
		if (offImage == null)
		{
			offImage = createImage(width, height);
			offGraphics = offImage.getGraphics();
		}

		System.gc();
		Graphics g = getGraphics();
		int timecount=0;
		// Runs only while this thread is the current one; stop sets thread to null, which ends the
		// loop.
		while (Thread.currentThread() == thread)
		{
			if (timecount++ > 1000)
			{
				timecount=0;
				System.gc();
			}
			// Painting before program shows the frame already built, then computes the next one
			// during the wait.
			paint(g);
			try {Thread.sleep(delay);}
			catch (InterruptedException e) { }
			program();
			if (registered == false)
			{
				Date d = new Date();
				// Fires during the first two seconds of every minute divisible by six; with a
				// short delay it can fire on several frames in that window.
				if (d.getMinutes()%6 == 0 && d.getSeconds() < 2)
				{
					try {
						URL urlc = new URL( getDocumentBase(), "http://www.demo-vendor.example/" );
						getAppletContext().showDocument( urlc );
					} catch ( Exception e ) { e.printStackTrace(); }
				}
				d = null;
			}
		}
	}

	/**
	 * Calls paint directly instead of the default update, which would clear the applet first.
	 */
	public synchronized void update(Graphics g) 
  {
		paint(g);
	}

	public synchronized void paint(Graphics g) 
  {
		if (loaded==false) return;
		if(photo != null){
		// Copy the latest frame into the buffer
		offGraphics.drawImage(photo, 0, 0, this);
		// After the copy the buffer keeps the last frame, and the border and notice are drawn over
		// it on each call.
		photo = null;
		}
		// Draw border
		if (border != 0)
		{
			offGraphics.setColor(new Color(128, 128, 128));
			for(int b=0; b<border; b++)
				offGraphics.draw3DRect(b, b, width-1-(b*2), height-1-(b*2), true);
		}

		if (registered == false && showCopyright)
		{
			// Draw the notice in white, outlined in black
			offGraphics.setFont(new Font("Helvetica", Font.BOLD, 11));
			String str = "nasfog (C) demo-vendor.example 2002";
			// Places the notice at the top right, inside the border: x = width - text width - 3 -
			// border.
			int sx = width-offGraphics.getFontMetrics().stringWidth(str)-3-border;
			int sy = offGraphics.getFontMetrics().getHeight()+border;
			offGraphics.setColor(Color.black);
			offGraphics.drawString(str, sx, sy-1);
			offGraphics.drawString(str, sx, sy+1);
			offGraphics.drawString(str, sx-1, sy);
			offGraphics.drawString(str, sx+1, sy);
			offGraphics.setColor(Color.white);
			offGraphics.drawString(str, sx, sy);
		}

		// Draw the double-buffered image to the graphics context of the applet
		g.drawImage(offImage, 0, 0, this);
	}

	// This method will contain our main program
	private void program() 
  {
		int rnd,x,y;
		int row,col;
		int ofs,total;
		int red,green,blue;
		
		total = 0;
		rnd = 0;
		ofs = 0;

		// shift bit
		for(y=0; y<height; y++)
			for(x=fogspeed; x<width; x++)
			{
				ofs = y*width+x;
				// Moves each row left by fogspeed; the rightmost fogspeed columns keep their old
				// values until they are refilled below.
				fog[ofs-fogspeed] = fog[ofs];
			}
		
		// set row
		y = 0;
		// On row 0, the new columns step randomly from their left neighbour without averaging.
		for(x=width-fogspeed; x<width; x++)
		{
			if(((int) (Math.random() * 10)) >= 5)
				fog[y*width+x] = fog[(y)*width+x-1] + ((int) (Math.random() * df));
			else
				fog[y*width+x] = fog[y*width+x-1] - ((int) (Math.random() * df));

			if(fog[y*width+x] < 0)
				fog[y*width+x] = 0;
			else if(fog[y*width+x] > 255)
				fog[y*width+x] = 255;
			else if(fog[y*width+x] > foglevel)
				fog[y*width+x] = foglevel;
		}

		// build fog bits	
		for(y=1; y<height; y++)
			for(x=width-fogspeed; x<width; x++)
			{
				// Lower rows use the same rule as the seeding in run, so the new columns match the
				// scrolled fog.
				ofs = y*width+x;
				if(((int) (Math.random() * 10)) >= 5)
					rnd = fog[(y-1)*width+x] + ((int) (Math.random() * df));
				else
					rnd = fog[(y-1)*width+x] - ((int) (Math.random() * df));
				if(rnd < 0)
					rnd = 0;
				else if(rnd > 255)
					rnd = 255;				
				else if(rnd > foglevel)
					rnd = foglevel;				
				fog[ofs] = (rnd + fog[ofs-1])/2;
			}
		
		// Run through each pixel in the image
		for(row=0; row<height; row++)
			for(col=0; col<width; col++)
			{
				ofs = row*width+col;
				if(bFog)
				{
					// Blend the pixel towards white by the fog density
					total = fog[ofs];
					// Weights the pixel by 250-total and white by total+150 over 400, e.g. red 100
					// at density 90 gives (100*160+255*240)/400 = 193.
					red = ((red(row, col) * (250-total)) + (255 * (total+150))) / 400;
					green = ((green(row, col) * (250-total)) + (255 * (total+150))) / 400;
					blue = ((blue(row, col) * (250-total)) + (255 * (total+150))) / 400;
				}
				else
				{
				red = red(row, col);
				green = green(row, col);
				blue = blue(row, col);
				}
				setRGB(row, col, red, green, blue);
			}
		
		// Publishes dataNew as the photo that the next paint copies.
		buildImage();				
	}
 
	public boolean mouseDown(Event e, int x, int y)
	{
		// A url starting with "none" in any case disables the link; otherwise it is resolved
		// against the page's address.
		if (url.toUpperCase().startsWith("NONE") == false)
		{
			try {
				URL urlc = new URL( getDocumentBase(), url );
				getAppletContext().showDocument( urlc );
			} catch ( Exception ex ) { ex.printStackTrace(); }
		}
		return true;
	}
	
	public boolean mouseExit(Event e, int x, int y)
	{
		bFog = true;
		showCopyright = false;
		if (registered) showStatus("");
		else showStatus("nasfog (C) demo-vendor.example 2002");
		return true;
	}

	public boolean mouseMove(Event e, int x, int y)
	{
		bFog = false;
		showCopyright = true;
		if (url.toUpperCase().startsWith("NONE") == false) showStatus(url);
		else showStatus("");
		return true;
	}

	// This method builds the image
	private void buildImage() 
  {
		// Wraps dataNew as a width-by-height image with a row stride of width.
		photo = createImage(new MemoryImageSource(width, height, dataNew, 0, width));
	}

	// This method extracts the raw pixel data from the image
	private void grabPixels() 
  {
		// Copies photo's pixels into data as default ARGB ints; an interruption is ignored.
		PixelGrabber grabber = new PixelGrabber(photo, 0, 0, width, height, data, 0, width);
		try {grabber.grabPixels();} catch(InterruptedException e) {}
	}

	public int red(int row, int col) 
  {
		// Bits 16 to 23 of the default ARGB pixel hold red.
		return ((data[row*width+col] & 0x00ff0000) >> 16);
	}

	public int green(int row, int col) 
  {
		return ((data[row*width+col] & 0x0000ff00) >> 8);
	}

	public int blue(int row, int col) 
  {
		return (data[row*width+col] & 0x000000ff);
	}

	public void setRGB(int row, int col, int red, int green, int blue) 
  {
		// Only the upper bound is clamped; Color rejects negative components, so callers must not
		// pass them.
		if(red > 255)
			red = 255;
		if(green > 255)
			green = 255;
		if(blue > 255)
			blue = 255;
		Color c = new Color(red, green, blue);
		dataNew[row*width+col] = c.getRGB();
	}

	public Dimension minimizeSize() 
  {
		return new Dimension(width, height);
	}

	public Dimension preferredSize() 
  {
		return new Dimension(width, height);
	}

	// This method causes the program to wait until the image is fully loaded
	private void waitForImage() 
  {
		// Passing true starts loading; checkID turns true once loading finishes, whether or not it
		// succeeded, and the loop polls every 20 ms.
		while (tracker.checkID(0, true) == false) 
    {
			try {Thread.sleep(20);}
			catch (Exception e) {}
		}
	}
}
