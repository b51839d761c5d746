import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

/**
 * Matching variant where both columns are images: small letters on the left, and capital letters
 * on the right in the order given by corresj.
 */
public class ParrillaAlfaDrag9 extends Applet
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

    /**
     * Parallel to letrasSrc, with the same exercise and index layout, supplying the right-hand
     * capital images.
     */
    String letrasSrcMay[][] = {{"alfamay.jpg",
			     "betamay.jpg",
			     "gammamay.jpg",
			     "deltamay.jpg",
			     "epsilonmay.jpg",
			     "fimay.jpg",
			     "etamay.jpg",
			     "iotamay.jpg"},
			    {"jimay.jpg",
			     "kappamay.jpg",
			     "lambdamay.jpg",
			     "dsetamay.jpg",
			     "thetamay.jpg",
			     "mumay.jpg",
			     "numay.jpg",
			     "ximay.jpg"},
			    {"omicronmay.jpg",
			     "pimay.jpg",
			     "romay.jpg",
			     "sigmamay.jpg",
			     "taumay.jpg",
			     "ipsilonmay.jpg",
			     "psimay.jpg",
			     "omegamay.jpg"},
			    {"etamay.jpg",
			     "lambdamay.jpg",
			     "mumay.jpg",
			     "ximay.jpg",
			     "sigmamay.jpg",
			     "ipsilonmay.jpg",
			     "psimay.jpg",
			     "romay.jpg"}};

    /**
     * Entry [p][k] is the index of the capital image drawn at right slot k. An arrow from row i to
     * slot k is correct when this value equals i. Rows 1 and 2 are swapped relative to
     * NombresLatinos.
     */
    int corresj[][] = {{2,5,6,0,3,7,1,4}, 
		       {7,4,0,5,6,1,3,2},
		       {1,3,7,5,0,2,4,6},
		       {5,1,6,0,3,4,2,7}};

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

    String msg = "Une con flechas";

    Image offscImg;
    Graphics offsc;

    int parrilla = 0;
    Button botonNuevo = new Button("Otro ejercicio");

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
		else if (buttonLabel.equals("Otro ejercicio")) 
		    {
			// Moves to the next of the four exercises and wraps back to the first.
			parrilla++;
			parrilla %= 4;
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
 	// Discards old arrows, because only the entries below lineaActual are drawn.
 	for (int x = 0; x < maxLineas; x++) starts[x] = ends[x] = null;
     	lineaActual = 0;
	for (int k = 0; k < 8; k++)
	    {
		yUsado[k] = 0;
		letras[parrilla][k] = getImage(getCodeBase(),
					       "imagenesApplets/" + letrasSrc[parrilla][k]);
		// Both image sets are loaded only for the current exercise.
		letrasMay[parrilla][k] = getImage(getCodeBase(),
					       "imagenesApplets/" + letrasSrcMay[parrilla][k]);
	    }

	offscImg = createImage (getSize().width,getSize().height);
	offsc = offscImg.getGraphics();
	// Setting the background paints at once, so it comes after the buffer; the buffer, made
	// before it, is then filled with it.
	setBackground(new Color (0xcc,0xcc,0xff));
	offsc.setColor(getBackground());
	offsc.fillRect(0, 0, getSize().width, getSize().height);

	if (window == null)
	    window = new BaseFrame9("Ventana emergente.");
	window.resize(550,150);

    }

    public boolean mouseDown (Event e, int x, int y)
    {
	// (y-50)/40 is a row, 0 to 7, only for y from 11 to 369.
	if ((lineaActual < maxLineas) & (x > 10) & (x < 50) & (y > 10) & (y < 370))
	    {
		// Snaps the anchor to the middle of the 40-pixel row. For example, y = 215 gives row 4, so
		// the anchor sits at y = 230.
		ancla0 = new Point (40, 50 + ((y-50)/40)*40+20);
		filaPulsada = (y-50)/40;
		// The count must be exactly 1 when the mouse is released for an arrow to be added, so each
		// row can have at most one arrow.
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
	
	// The drop must follow a press in the letter column (ancla0 set). The target column here is
	// only 30 pixels wide (x between 211 and 239), matching the 20-pixel capital image drawn at
	// x = 220, and the drop must be level with a row.
	if ((lineaActual < maxLineas) & (ancla0 != null) & (x > 210) & (x < 240) & (y > 10) & (y < 370) & (yUsado[filaPulsada] == 1))
	    {
		filaFin = (y-50)/40;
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
	int y = 60;
	for (int k = 0; k < 8; k++)
	    {
		offsc.drawImage(letras[parrilla][k], 20, y, 20, 20, this);
		int j = corresj[parrilla][k];
		// Slot k shows the capital image at index corresj[parrilla][k], in the same 20x20 size as
		// the left image.
		offsc.drawImage (letrasMay[parrilla][j],
				    220, y, 20, 20, this);
		y+=40; // posición siguiente en el eje y
	    }

	g.drawImage (offscImg,0,0,this);

	// paint the lines onto offscreen

	for (int i = 0; i < lineaActual; i++) // for each line
	    {
		filaInicio = (starts[i].y - 50)/40;
		int filaFinal = (ends[i].y - 50)/40;
		// Green marks a correct pairing and dark red an incorrect one.
		if (corresj[parrilla][filaFinal] == filaInicio) offsc.setColor (new Color (0,255,0));
		else offsc.setColor (new Color (0x99, 0, 0));
		// Three adjacent lines make the arrow thick. The dot marks its end.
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
	// The rubber band is drawn live on screen only.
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
	add (botonInstrucciones);
	add (botonNuevo);
    }
    
    // prevent screen flicker

    public void update (Graphics g)
    {
	// Avoids the background clear that update would otherwise do, to reduce flicker.
	paint(g);
    }
}
