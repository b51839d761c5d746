import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

/**
 * Matching exercise: eight letter images in a left column must be joined by arrows to eight names
 * in a right column, one exercise per row of the tables below.
 */
public class NombresLatinos extends Applet
{
    Image letras[][] = new Image[4][8];
    Image letrasMay[][] = new Image[4][8];

    String letrasSrc[][] = {{"alfa.jpg",
			     "beta.jpg",
			     "gamma.jpg",
			     "delta.jpg",
			     "epsilon.jpg",
			     "fi.jpg",
			     "eta.jpg",
			     "iota.jpg"},
			    {"ji.jpg",
			     "kappa.jpg",
			     "lambda.jpg",
			     "dseta.jpg",
			     "theta.jpg",
			     "mu.jpg",
			     "nu.jpg",
			     "xi.jpg"},
			    {"omicron.jpg",
			     "pi.jpg",
			     "ro.jpg",
			     "sigma1.jpg",
			     "tau.jpg",
			     "ipsilon.jpg",
			     "psi.jpg",
			     "omega.jpg"},
			    {"eta.jpg",
			     "lambda.jpg",
			     "mu.jpg",
			     "xi.jpg",
			     "sigma2.jpg",
			     "ipsilon.jpg",
			     "psi.jpg",
			     "ro.jpg"}};

    String letrasSrcNom[][] = {{"a","b","g","d",
				"e breve",
				"f",
				"e larga",
				"i"},
			       {"ji","c, k","l","z","th","m","n","ch"},
			       {"o breve",
				"p","r","s","t",
				"y, u",
				"ps",
				"o larga"},
			       {"e larga",
				"l","m","ch","s","y, u","ps","r"}};
    
    /**
     * Row p, entry k gives the name index shown beside right-hand slot k. An arrow from row i to
     * slot k counts as correct when corresj[parrilla][k] == i.
     */
    int corresj[][] = {{2,5,6,0,3,7,1,4}, 
		       {1,3,7,5,0,2,4,6},
		       {5,1,6,0,3,4,2,7},
		       {7,4,0,5,6,1,3,2}};

    int filaInicio;
    int filaFin;
    int filaPulsada;
    int yUsado[] = new int[8];

    final int maxLineas = 8;
	
    // lines
    Point starts[] = new Point[maxLineas];
    Point ends[] = new Point[maxLineas];

    Point ancla0, ancla1;
    int lineaActual;

    String msg = "Une  con flechas";

    Image offscImg;
    Graphics offsc;

    int parrilla = 0;
    Button botonNuevo = new Button("Nuevo ejercicio");

    Frame window;
    Button botonInstrucciones = new Button("Instrucciones");

    public boolean action (Event e, Object arg)
    {
	if (e.target instanceof Button)
	    {
	
		// we got a button event

		String buttonLabel = (String)arg;
	
		if (buttonLabel.equals("Instrucciones")) 
		    {
			// show information window
		
			if (!window.isShowing()) {window.show();}
			else {window.hide();}
		    }
		else if (buttonLabel.equals("Nuevo ejercicio")) 
		    {
			// Cycles through the four exercises: 0, 1, 2, 3, then back to 0.
			parrilla++;
			parrilla %= 4;
			// init() clears all arrows and counters and loads the images for the new exercise.
			init();
			repaint();
		    }
		return true;
	    }
	return false;
    }

    void addLinea (int x,int y)
    {
	// add a line from previous anchor point to x,y

	starts[lineaActual] = ancla0;
	ends[lineaActual] = new Point (x,y);

	lineaActual++;
	ancla1 = ancla0 = null;
	repaint();
    }

    public void init ()
    {
	ancla0 = ancla1 = null;
 	// Clears any arrows left from the previous exercise, because paint reads only the entries
 	// below lineaActual.
 	for (int x = 0; x < maxLineas; x++) starts[x] = ends[x] = null;
     	lineaActual = 0;
	for (int k = 0; k < 8; k++)
	    {
		yUsado[k] = 0;
		letras[parrilla][k] = getImage(getCodeBase(),
					       "imagenesApplets/" + letrasSrc[parrilla][k]);
	    }

	// The back buffer takes the applet's size at the time init runs. paint draws the whole frame
	// into it.
	offscImg = createImage (getSize().width,getSize().height);
	offsc = offscImg.getGraphics();
	// Setting the background paints at once, so it comes after the buffer; the buffer, made
	// before it, is then filled with it.
	setBackground(new Color (0xcc,0xcc,0xff));
	offsc.setColor(getBackground());
	offsc.fillRect(0, 0, getSize().width, getSize().height);

	if (window == null)
	    window = new BaseFrame1("Ventana emergente.");
	window.resize(550,150);

    }

    public boolean mouseDown (Event e, int x, int y)
    {
	// (y-50)/40 is a row, 0 to 7, only for y from 11 to 369.
	if ((lineaActual < maxLineas) & (x > 10) & (x < 50) & (y > 10) & (y < 370))
	    {
		// Snaps the anchor to the centre of the 40-pixel row clicked. For example, y = 137 gives
		// (137-50)/40 = 2, so the anchor sits at y = 50 + 80 + 20 = 150.
		ancla0 = new Point (40, 50 + ((y-50)/40)*40+20);
		filaPulsada = (y-50)/40;
		// Counts presses on this row. mouseUp only accepts an arrow while the count is exactly 1,
		// so a row that already has an arrow cannot start a second one.
		yUsado[filaPulsada]++;
		return true;
	    }
 	return false;
    }

    public boolean mouseDrag (Event e, int x,int y)
    {
	if ((lineaActual < maxLineas) & (ancla0 != null))
	    {
		ancla1 = new Point (x,y);
		repaint();
		return true;
	    }
	return false;
    }
		
    public boolean mouseUp (Event e,int x,int y)
    {
	
	// A drop is accepted only after a press in the letter column (ancla0 set), inside the name
	// column (x between 211 and 279) level with a row, and only while fewer than 8 arrows exist.
	if ((lineaActual < maxLineas) & (ancla0 != null) & (x > 210) & (x < 280) & (y > 10) & (y < 370) & (yUsado[filaPulsada] == 1))
	    {
		filaFin = (y-50)/40;
		// The end point is snapped to the row centre at x = 220, using the same arithmetic as the
		// start anchor.
		addLinea(220, 50 + ((y-50)/40)*40+20);
		return true;
	    }
	else if (ancla0 != null)
	    yUsado[filaPulsada]--;
	// A refused drop gives back the press its row counted, and forgets its anchors and its
	// rubber band.
	ancla0 = ancla1 = null;
	repaint();
	return true;
    }

    public void paint (Graphics g)
    {
	Font fuente = new Font("SansSerif", Font.BOLD, 24);
	offsc.setFont(fuente);
	
	int y = 60;
	for (int k = 0; k < 8; k++)
	    {
		offsc.drawImage(letras[parrilla][k], 20, y, 20, 20, this);
		int j = corresj[parrilla][k];
		offsc.setColor(Color.black);
		offsc.drawString (letrasSrcNom[parrilla][j],
				    225, y+15);
		y+=40;
	    }

	// The grid is copied to the screen once here, before the arrows are drawn, and again after
	// them.
	g.drawImage (offscImg,0,0,this);

	// paint the lines onto offscreen

	for (int i = 0; i < lineaActual; i++) // for each line
	    {
		filaInicio = (starts[i].y - 50)/40;
		int filaFinal = (ends[i].y - 50)/40;
		// Green means the arrow ends on the slot whose name matches the start row. Dark red means
		// any other slot.
		if (corresj[parrilla][filaFinal] == filaInicio) offsc.setColor (new Color (0,255,0));
		else offsc.setColor (new Color (0x99, 0, 0));
		// Three lines, one pixel apart, give a 3-pixel-thick arrow. The dot at the end marks its
		// head.
		offsc.drawLine (starts[i].x, starts[i].y,
				ends[i].x,ends[i].y);
		offsc.drawLine (starts[i].x, starts[i].y-1,
				ends[i].x,ends[i].y-1);
		offsc.drawLine (starts[i].x, starts[i].y+1,
				ends[i].x,ends[i].y+1);
		offsc.fillOval (ends[i].x-2,ends[i].y-2,5,5);
	    }

	// now copy offscreen to onscreen

	g.drawImage (offscImg,0,0,this);
	
	// draw rubber band

	g.setColor (Color.blue);
	// The rubber band is drawn straight onto the screen, not the buffer, so it does not persist
	// between repaints.
	if (ancla1 != null)
	    g.drawLine (ancla0.x, ancla0.y, ancla1.x, ancla1.y);

	// show instructions

	if ((lineaActual < maxLineas) | (lineaActual == 0))
	    showStatus(msg);
	else
	    showStatus("ya no puedes hacer m\u00e1s flechas");
    }

    public void start ()
    {
	// Buttons are added each time start runs.
	add (botonInstrucciones);
	add (botonNuevo);
    }
    
    // prevent screen flicker

    public void update (Graphics g)
    {
	// Skips the default clear-before-paint that update would otherwise do.
	paint(g);
    }
}
