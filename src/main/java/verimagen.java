import java.applet.Applet;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Applet that shows a picture larger than its area and lets the user drag it, with the picture
 * edge kept inside the view.
 */
public class verimagen extends Applet
{
	Image img;
	int iniX = 0;
	int iniY = 0;
	int antX = 0;
	int antY = 0;
	int finX = 0;
	int finY = 0;
	int ancho = 0;
	int alto = 0;
	Timer miTimer = new Timer();
	mover mueve = new mover(this);
	centrar centra = new centrar(this);
	Image offscImg;
	Graphics offsc;
	Cursor cr_mano = new Cursor (java.awt.Cursor.HAND_CURSOR);
    Cursor cr_normal = new Cursor (java.awt.Cursor.DEFAULT_CURSOR);
    Cursor cr_mueve = new Cursor (java.awt.Cursor.MOVE_CURSOR);
	public boolean action(Event e, Object o)
    {
        return true;
    }
    
    public void init()
    {
		
		offscImg = createImage(this.getSize().width,this.getSize().height);
     	offsc = offscImg.getGraphics();
     	
     	img = getImage(this.getCodeBase(), this.getParameter("img"));
     	
		// getWidth and getHeight return -1 until the image has loaded, so init waits for it.
		MediaTracker mt = new MediaTracker(this);
		mt.addImage(img, 0);
		try { mt.waitForID(0); } catch (InterruptedException e) {}
		ancho = img.getWidth(this);
		alto = img.getHeight(this);
     	
     	// finX and finY are the most negative offsets allowed, fixed for a 405 by 305 view; e.g. a
     	// 1005 wide picture gives -600.
     	finX = (ancho - 405)*-1;
     	finY = (alto - 305)*-1;
     	
     	iniX = finX / 2;
     	iniY = finY / 2;
     	
     	offsc.drawImage(img, iniX, iniY, this);
    	
    } 
  
	public boolean mouseDown(Event e, int a, int b)
    {
   		antX = a;
    	antY = b;
        return true;
    }

	public boolean mouseDrag(Event e, int a, int b )
	{
		// Each drag event moves the picture 10 px the way the pointer moved since the last one, up
		// to the limit of the edge.
		if((a > antX) && (iniX < 0)) iniX=Math.min(iniX+10, 0);
		if((a < antX) && (iniX > finX)) iniX=Math.max(iniX-10, finX);
		if((b > antY) && (iniY < 0)) iniY=Math.min(iniY+10, 0);
		if((b < antY) && (iniY > finY)) iniY=Math.max(iniY-10, finY);
		antX = a;
		antY = b;
		this.setCursor(cr_mueve);
		repaint();
		return true;
	}
    

	public boolean mouseUp(Event e, int a, int b)
	{
	    this.setCursor(cr_normal);
		repaint();
	   return true;
	}
	
	public void update(Graphics g)
	{
		paint(g);
	}
  
    public void paint (Graphics g)
    {
    	g.drawImage(img, iniX, iniY, this);
    }
    
    // Scrolls the image slowly to the left, jumping back to the start at the end
    static class mover extends TimerTask
    {
    	private final verimagen viewer;

    	mover(verimagen viewer)
    	{
    		this.viewer = viewer;
    	}

    	public void run() 
    	{
    		// Moves one pixel every 10 ms and jumps back to offset 0 after reaching finX.
    		if(viewer.iniX > viewer.finX) --viewer.iniX;
    		else viewer.iniX = 0;
    		viewer.repaint();
    	}
    }
    
    static class centrar extends TimerTask
    {
    	private final verimagen viewer;

    	centrar(verimagen viewer)
    	{
    		this.viewer = viewer;
    	}

    	public void run() 
    	{
    		viewer.repaint();
    	}
    }
 
	public void start() {
		// Starts the scroll after one second; stop leaves a new task for the next start.
		miTimer.schedule(mueve,1000,10);
	}

	public void stop() {
		mueve.cancel();
		mueve = new mover(this);
	}

	public void destroy() {
		miTimer.cancel();
	}

}
