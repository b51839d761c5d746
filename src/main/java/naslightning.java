import java.applet.Applet;
import java.applet.AudioClip;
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
import java.util.StringTokenizer;

/**
 * Applet that flashes a random branching lightning bolt over a darkened image, with an optional
 * looping sound.
 */
public class naslightning extends Applet implements Runnable 
{
	Thread thread = null;
	String infile;
	Image photo;               // Input image.
	Image offImage;            // Image used for double buffering
	Graphics offGraphics;	
	int width, height;	
	MediaTracker tracker;
	int delay = 100;
	int data[];         // Stores the image's data (data[x+(y*width)])
	int dataNew[];      // Stores the image's new data
	/**
	 * Bolt brightness per pixel; 80 means no bolt.
	 */
	int map[];           // Brightness of the bolt at each pixel
	/**
	 * Per-branch state: branch holds the next row, bx the column (-1 until it forks), bl the rows
	 * left.
	 */
	int branch[];
	int bx[],bl[];
	private int lightningsize = 1;
	private int lightningdelay = 1;
	private int framecount = 1;
	boolean loaded = false;
	boolean showCopyright = false;
	String url = null;
	String target;
	/**
	 * Region the bolt is drawn in: left and right columns, top and bottom rows.
	 */
	int ll = 10,lr=90,lt=0,lb=100;
	int border = 0;
	boolean registered = false; 
	boolean bLightning = true;
	AudioClip laudio = null;
	int loading = 1;

	public void init() 
  {
		super.init();
		width = size().width;
		height = size().height;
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
			if (bin2 == 622)
			{
				if (cs == (bin*622)%10) registered = true;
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
		loading = Integer.parseInt(getParameter("loading"));
		border = Integer.parseInt(getParameter("border"));
		delay = Integer.parseInt(getParameter("delay"));
		// The url parameter is "link|target"; a link alone opens in the page's own frame.
		String[] stg = parse(getParameter("url").trim());
		url = stg[0];
		target = (stg.length > 1) ? stg[1] : "_self";
		lightningsize = Integer.parseInt(getParameter("lightningsize"));
		lightningdelay = Integer.parseInt(getParameter("lightningdelay"));
		ll = Integer.parseInt(getParameter("left"));
		// Limits are clamped against the parameter size here, and again in run once the applet
		// takes the image's size.
		ll = (ll < 0) ? 0:ll;
		lr = Integer.parseInt(getParameter("right"));
		lr = (lr > width-1) ? width-1:lr;
		lt = Integer.parseInt(getParameter("top"));
		lt = (lt < 0) ? 0:lt;
		lb = Integer.parseInt(getParameter("bottom"));
		lb = (lb > height-1) ? height-1:lb;
		// Scaled so that lightningdelay counts frames, e.g. 2 gives a flash every 20th frame.
		lightningdelay*=10;
		String laa="";
		if (getParameter("lightningaudio") != null)
		{
			laa = getParameter("lightningaudio").trim();
			laudio = getAudioClip(getDocumentBase(), laa);
		}
	}

	/**
	 * Splits on '|'; empty fields are dropped, so "a||b" yields two entries.
	 */
	String[] parse(String string)
	{
		StringTokenizer s = new StringTokenizer(string, "|");
		String[] result = new String[s.countTokens()];
		for(int i = 0; i < result.length; i++)
			result[i] = s.nextToken();
		return result;
	}
	
	public void start() 
  {
		// Reuses a running thread, so start after start does not spawn a second animator.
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
		// Stopping also drops the audio clip, so a later start plays no sound.
		if (thread != null && thread.isAlive())
			thread.stop();
		thread = null;
		if (laudio != null)
		{
			laudio.stop();
			laudio = null;
		}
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
	  if (laudio != null)
	  {
		  laudio.stop();
		  laudio = null;
	  }
	  offGraphics = null;
	  System.gc();
	}

	// This method is where we will do our main processing
	// The thread will be entered from here
	@SuppressWarnings("deprecation")
	public void run() 
  {
		// Loading runs only once; a later start reuses the grabbed pixels.
		if (loaded == false)
		{
		Graphics g = getGraphics();
			// Show our loading message.
			if(loading == 1){
			g.setColor(Color.white);
			g.fillRect(0, 0, width,height);
			g.setColor(Color.black);
			g.drawString("Loading \""+infile+"\"...",4,29);}
			
			// Load our image
			tracker = new MediaTracker(this);
			photo = getImage(getDocumentBase(), infile);
			tracker.addImage(photo, 0);
			waitForImage();

			// Change this applet's size to match the image. (must be done before calling data[])
			width = photo.getWidth(this);
			height = photo.getHeight(this);
			resize(width, height);
			lr = (lr > width-1) ? width-1:lr;
			lb = (lb > height-1) ? height-1:lb;
			
			// setup buffers	
			data = new int[(height) * (width)];			
			dataNew = new int[(height) * (width)];			
			map = new int[(height) * (width)];			
			// Two branch slots for each unit of lightningsize.
			branch = new int[lightningsize*2];			
			bx = new int[lightningsize*2];			
			bl = new int[lightningsize*2];			

			// Grab the raw pixel data and build our image
			grabPixels();
			buildImage();
			
			// setup double buffer
			offImage = createImage(width, height);
			offGraphics = offImage.getGraphics();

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
		// The sound loops for as long as the effect is showing; hovering stops it.
		if (laudio != null) laudio.loop();
		// The loop ends once stop clears or replaces thread.
		while (Thread.currentThread() == thread)
		{
			if (timecount++ > 1000)
			{
				timecount=0;
				System.gc();
			}
			paint(g);
			try {Thread.sleep(delay);}
			catch (InterruptedException e) { }
			program();
			if (registered == false)
			{
				Date d = new Date();
				if (d.getMinutes()%5 == 0 && d.getSeconds() < 2)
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
	 * Skips the default clear to avoid flicker, since the whole buffer is redrawn.
	 */
	public synchronized void update(Graphics g) 
  {
		paint(g);
	}

	public synchronized void paint(Graphics g) 
  {
		if (loaded==false) return;
		// Each new frame is copied into the buffer once; photo is cleared until buildImage makes
		// the next one.
		if(photo != null){
		// Copy the latest frame into the buffer
		offGraphics.drawImage(photo, 0, 0, this);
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
			String str = "naslightning (C) demo-vendor.example 2002";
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
		int row,col;
		int ofs;
		int value;
		int shade; 
		int redd,greend,blued;
		int bolt,boltWidth;
		int top,bot;
		int tmp;
		int branchWidth;
		
		value = 0;
		ofs = 0;
		shade = 0;
		
		bolt = 0;
		branchWidth = 0;
		//Branch the bolt
		
		int g;
		// A new bolt is planned every frame, even though it is shown only on flash frames.
		for (g=0;g<lightningsize*2;g++)
		{
			branch[g]=(int)(Math.random()*(height));
			bx[g]=-1;
			bl[g] = (int)(Math.random()*(height));
		}
		for(row=0; row<height; row++)
			for(col=0; col<width; col++)
				map[row*width+col] = 80;

		// The start column is uniform in ll..lr inclusive.
		bolt = ((int)(Math.random()*(lr - ll+1))) + ll;
		top = lt;
		bot = lb;


		// Width of 2 to 4 pixels; the strip runs from -w/2 to w/2, so width 4 covers 5 pixels.
		boltWidth = 2+((int)(Math.random()*3));
		// Rows from top up to but not including bot; the bolt drifts 2 pixels left or right per
		// row.
		for(row=top; row<bot; row++)
		{
			//Move left or right and add the strip for this row
			if((int)(Math.random()*100)>50) bolt+=2;
			else bolt-=2;
			
			// Brightness falls 5 per pixel from the centre, e.g. 245,250,255,250,245. Off-screen
			// pixels are skipped.
			for (g=(-boltWidth/2);g<=(boltWidth/2);g++)
			{
				if ((bolt+g) < width && (bolt+g) > -1)
				{
					if (g > 0)
						map[(row*width)+bolt+g] = 255-(5*g);
					else
						map[(row*width)+bolt+g] = 255+(5*g);
				}
			}
			
			
			//Branch maybe
			for (g=0;g<lightningsize*2;g++)
			{
				// A branch triggers on its start row, then moves its trigger to the next row so it
				// keeps descending until bl reaches 0.
				if (branch[g]==row && bl[g] != 0)
				{
					branchWidth =1+((int)(Math.random()*3));
					branch[g]=row+1;
					// A new branch forks from the bolt's current column, then drifts on its own.
					if (bx[g]<0)
						bx[g]=bolt;
					else
					{	
						if ((int)(Math.random()*10)>5) bx[g]+=2;
						else bx[g]-=2;
					}
			
					for (tmp=(-branchWidth/2);tmp<=(branchWidth/2);tmp++)
					{
						if ((bx[g]+tmp) < width && (bx[g]+tmp) > -1)
						{
							if (tmp > 0)
								map[(row*width)+bx[g]+tmp] = 240-(5*tmp);
							else
								map[(row*width)+bx[g]+tmp] = 240+(5*tmp);
						}
					}
					bl[g]-=1;
				}

			}
		}
		
		// Non-flash frames darken the image to between 60 and 79 percent, chosen once per frame.
		shade = 60+((int)(Math.random()*20));
		
		// Run through each pixel
		for(row=0; row<height; row++)
			for(col=0; col<width; col++)
			{
				if(bLightning == false)
				{
					redd = red(row, col);
					greend = green(row, col);
					blued = blue(row, col);
				}
				else
				{
					ofs = row*width+col;

					// Only the frame where framecount equals lightningdelay shows the bolt; all
					// others are darkened.
					if (lightningdelay==framecount)
					{
						// Bolt pixels are drawn slightly blue-white; the rest of a flash frame is
						// brightened by 30 percent and capped at 255.
						if(map[ofs] > 80)
						{
							value = map[ofs];
							redd = (value-10);
							greend = (value-10);
							blued = (value);
						}
						else
						{
							redd = red(row, col)*13/10;
							greend = green(row, col)*13/10;
							blued = blue(row, col)*13/10;
						}	
						value = 0;
					}
					else
					{
						redd = red(row, col)*shade/100;
						greend = green(row, col)*shade/100;
						blued = blue(row, col)*shade/100;	
					}
				}
				
				setRGB(row, col, redd, greend, blued);
			}
		
		buildImage();
		// framecount cycles through 1..lightningdelay, giving one flash per cycle.
		framecount++;
		if(framecount>lightningdelay)
			framecount = 1;
	}
 
	public boolean mouseDown(Event e, int x, int y)
	{
		// A url of "none", in any case, disables the click-through; the target frame comes from
		// the url parameter.
		if (url.equalsIgnoreCase("none") == false)
		{
			try {
				URL urlc = new URL( getDocumentBase(), url );
				getAppletContext().showDocument( urlc, target );
			} catch ( Exception ex ) { ex.printStackTrace(); }
		}
		return true;
	}
	
	/**
	 * Leaving the applet restarts the effect and the sound.
	 */
	public boolean mouseExit(Event e, int x, int y)
	{
		bLightning = true;
		showCopyright = false;
		if (registered) showStatus("");
		else showStatus("naslightning (C) demo-vendor.example 2002");
		if (laudio != null) laudio.loop();
		return true;
	}

	/**
	 * Hovering shows the plain image and silences the sound.
	 */
	public boolean mouseMove(Event e, int x, int y)
	{
		bLightning = false;
		showCopyright = true;
		if (url.toUpperCase().startsWith("NONE") == false) showStatus(url);
		else showStatus("");
		if (laudio != null) laudio.stop();
		return true;
	}

	// This method builds the image
	private void buildImage() 
  {
		// Wraps dataNew as a fresh image; the next paint copies it into the buffer.
		photo = createImage(new MemoryImageSource(width, height, dataNew, 0, width));
	}

	// This method extracts the raw pixel data from the image
	private void grabPixels() 
  {
		// Fills data with packed ARGB, one int per pixel, row by row.
		PixelGrabber grabber = new PixelGrabber(photo, 0, 0, width, height, data, 0, width);
		try {grabber.grabPixels();} catch(InterruptedException e) {}
	}

	public int red(int row, int col) 
  {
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

	public void setRGB(int row, int col, int red,int green,int blue) 
  {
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
		// Passing true also starts loading the image. The check repeats every 20 ms and has no
		// timeout.
		while (tracker.checkID(0, true) == false) 
    {
			try {Thread.sleep(20);}
			catch (Exception e) {}
		}
	}
}
