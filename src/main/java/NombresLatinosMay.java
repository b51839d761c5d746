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
 * Same matching exercise as NombresLatinos, using the capital-letter images. Exercises 2 and 3 use
 * their own rows of corresj.
 */
public class NombresLatinosMay extends Applet
{
    Image letras[][] = new Image[4][8];
    Image letrasMay[][] = new Image[4][8];

    String letrasSrc[][] = {{"alfamay.jpg",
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
     * Row p, entry k is the name index shown at right slot k. Rows 2 and 3 are ordered differently
     * from NombresLatinos, so the answer key is tied to this class's tables.
     */
    int corresj[][] = {{2,5,6,0,3,7,1,4}, 
		       {1,3,7,5,0,2,4,6},
		       {7,4,0,5,6,1,3,2},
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
			parrilla++;
			// Wraps the exercise index to stay within 0 to 3.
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
 	// Resets the arrow arrays, because paint iterates only up to lineaActual.
 	for (int x = 0; x < maxLineas; x++) starts[x] = ends[x] = null;
     	lineaActual = 0;
	for (int k = 0; k < 8; k++)
	    {
		yUsado[k] = 0;
		letras[parrilla][k] = getImage(getCodeBase(),
					       "imagenesApplets/" + letrasSrc[parrilla][k]);
	    }

	// The back buffer is sized to the applet when init runs.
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
		// Snaps the anchor to the row centre. For example, y = 95 gives row 1, so the anchor sits
		// at y = 110.
		ancla0 = new Point (40, 50 + ((y-50)/40)*40+20);
		filaPulsada = (y-50)/40;
		// The press count for the row must be exactly 1 for mouseUp to add an arrow, which stops a
		// second arrow starting from the same row.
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
	
	// The drop must follow a press in the letter column (ancla0 set) and land inside the name
	// column (x between 211 and 279) level with a row, and at most 8 arrows are allowed.
	if ((lineaActual < maxLineas) & (ancla0 != null) & (x > 210) & (x < 280) & (y > 10) & (y < 370) & (yUsado[filaPulsada] == 1))
	    {
		filaFin = (y-50)/40;
		// The end point is snapped to the row centre at x = 220.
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
		y+=40; // posición siguiente en el eje y
	    }

	g.drawImage (offscImg,0,0,this);

	// paint the lines onto offscreen

	for (int i = 0; i < lineaActual; i++) // for each line
	    {
		filaInicio = (starts[i].y - 50)/40;
		int filaFinal = (ends[i].y - 50)/40;
		// Green marks a correct match and dark red a wrong one, judged by whether the start row
		// equals corresj at the end slot.
		if (corresj[parrilla][filaFinal] == filaInicio) offsc.setColor (new Color (0,255,0));
		else offsc.setColor (new Color (0x99, 0, 0));
		// Three offset lines give a thick arrow. The filled oval marks its end.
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
	// The rubber band goes straight to the screen, so it is not kept in the buffer.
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
	// Paints without clearing first to avoid flicker.
	paint(g);
    }
}
