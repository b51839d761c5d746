import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

public class juntaDosGra extends Applet {
	Image [][] letras			=new Image[4][8];
	Image [][] letrasMay		=new Image[4][8];
	String [][] letrasSrc		=new String[4][8];
	String [][] letrasSrcNom	=new String[4][8];
	int [][]	letrasPosB		=new int[4][8];
	int [] nAciertos			=new int[4];
	int filaIni, filaFin,
		filaSel;
	int [] yUsado=new int[8];		// nº de veces que se ha usado cada fila

	final int maxLineas=8;
	Point [] starts=new Point[maxLineas];
	Point [] ends=new Point[maxLineas];
	Point ancla0,
		  ancla1;

	int lineaActual, nbien,esimagen=0;
	String msg="Une con flechas";

	Image offscImg,botonSeguir, botonAyuda;
	Graphics offsc;
	int parrilla=0;
	Frame window;

	Cursor mano=new Cursor(Frame.HAND_CURSOR),
		   normal=new Cursor(Frame.DEFAULT_CURSOR);
	
	// colores
	int [] colorF, colorL, colorB, colorM, colorT;

	/**
	 * Stores the drag as a finished line from the start anchor to (x,y), then clears both anchors
	 * so paint stops drawing the rubber-band line.
	 */
	void addLinea(int x, int y) {
		starts[lineaActual]=ancla0;
		ends[lineaActual]=new Point(x,y);
		lineaActual++;
		ancla1=ancla0=null;
		repaint();
	}

	// rellena el array con los valores
	public void daPares() {
		String pares1=getParameter("pares1"),
			   pares2=getParameter("pares2");
		StringTokenizer vals1=new StringTokenizer(pares1,","),
			vals2=new StringTokenizer(pares2,",");
		String cara1="",
			   cara2="";
		// Obtener los valores que se pasan al applet
		for (int i=0;i<4;i++) {
			for (int j=0;j<8;j++) {
				// Each parameter must hold at least 32 comma-separated tokens, read row by row for
				// 4 grids of 8; fewer tokens make nextToken throw.
				letrasSrc[i][j]=vals1.nextToken();
				letrasSrcNom[i][j]=vals2.nextToken();

				// esimagen también vale 1 si al menos una es imagen
				if (letrasSrc[i][j].indexOf(".gif")>-1) {
					letras[i][j]=getImage(getCodeBase(),"images/"+letrasSrc[i][j]);
					esimagen=1;
				}
			}
		}
	}

	// Lee una lista de valores separados por comas
	int[] daValores(String lista) {
		int [] res;

		StringTokenizer verRGB=new StringTokenizer(lista,",");
		res=new int[verRGB.countTokens()];
		for (int i=0;i<res.length;i++)
			res[i]=Integer.parseInt(verRGB.nextToken());
		return res;
	}

	// Desordena las imágenes en cada parrilla
	public void hazAzar() {
		int k=0, j;
		String tmp1, tmp2;
		
		// Igualar a valor que no se utilice
		for (int i=0;i<4;i++)
			for (int p=0;p<8;p++)
				letrasPosB[i][p]=9;

		// Rellenar valores aleatorios en cada fila
		for (int i=0;i<4;i++) { 
			for (int pos=0;pos<8;pos++) {
				j=myRandom(0,7);
				// 9 marks a free slot, since valid positions are 0..7. On a collision the search
				// moves right and wraps, so each row ends up with every pos placed exactly once.
				while (letrasPosB[i][j]!=9) {
					j++;
					if (j>7) j=0;
				}
				letrasPosB[i][j]=pos;
			}
		}
	}
	
	public void init() {
		ancla1=ancla0=null;
		for (int i=0;i<maxLineas;i++)
			starts[i]=ends[i]=null;

		lineaActual=0;

		// Only the first three values are used, as red, green and blue.
		int [] defColor=daValores(getParameter("colorfondo"));
		daPares();
		hazAzar();

		for (int i=0;i<maxLineas;i++) yUsado[i]=0;
		botonSeguir=getImage(getCodeBase(),"images/bt_siguiente.gif");
		botonAyuda =getImage(getCodeBase(),"images/bt_ayuda.gif");
		// Para el doble buffer, las dimensiones de esta imagen son las mismas que las del applet
		offscImg=createImage(getSize().width,getSize().height);
		offsc=offscImg.getGraphics();
		// Setting the background paints at once, so it comes after the buffer; the buffer, made
		// before it, is then filled with it.
		setBackground(new Color(defColor[0],defColor[1],defColor[2]));
		offsc.setColor(getBackground());
		offsc.fillRect(0,0,getSize().width,getSize().height);
		window=new Frame("Ventana emergente.");
		offsc.drawImage(botonSeguir,80,15,this);
		offsc.drawImage(botonAyuda,200,15,this);
	}

	public boolean mouseDown(Event evt, int x, int y) {
		if ((x>80) & (x<190) & (y>15) & (y<28)) { 
			// The next button cycles the grid 0,1,2,3,0; init then clears the lines and usage
			// counts and reshuffles.
			parrilla++;
			parrilla %= 4;
			init();
			repaint();
		}

		if ((x>200) & (x<247) & (y>15) & (y<28)) { 
			URL helpURL;
			try {
				helpURL=new URL(getCodeBase()+"esvn02.htm");
			} catch (MalformedURLException e) {
				return true;
			}
			getAppletContext().showDocument(helpURL,"Ayuda");
		}

		// (y-50)/40 is a row, 0 to 7, only for y from 11 to 369.
		if ((lineaActual<maxLineas) & (x>10) & (x<50) & (y>10) & (y<370)) {
			int pHorz=40;
			// Rows are 40 px apart starting at y=50. For example y=135 gives row 2 and an anchor
			// at y=150, level with the row's text at 60+2*40+15.
			filaSel=(y-50)/40;
			int pVert=70+filaSel*40;
			// populate the initial anchor point...
			ancla0=new Point(pHorz,pVert);
			// Counts presses per left row; mouseUp only accepts a line when this count is exactly
			// 1.
			yUsado[filaSel]++;
			// Al lado de las imágenes
			setCursor(mano);
			return true;
		}
		else
			return false;
	}

	public boolean mouseDrag(Event evt, int x, int y) {
		if ((lineaActual<(maxLineas)) & (ancla0!=null)) {
			// Create the second anchor point as the point in which we drag the mouse
			ancla1=new Point(x,y);
			repaint();
			return true;
		}
		else
			return false;
	}

	public boolean mouseMove(Event event, int i, int j) {
		boolean cambiaCursor=false;

		if ((i>80) & (i<190) & (j>15) & (j<28)) 
			cambiaCursor=true; 

		if ((i>200) & (i<247) & (j>15) & (j<28)) 
			cambiaCursor=true; 

		if ((lineaActual<maxLineas) & (i>10) & (i<50))
			cambiaCursor=true; 

		if (cambiaCursor)	// Si está encima de imágenes
			setCursor(mano);
		else
			setCursor(normal);
		return true;
   }

   public boolean mouseUp(Event evt, int x, int y) {
		setCursor(normal);
		// The drop must follow a press in the left column (ancla0 set) and land in the right-hand
		// column, x between 210 and 280, level with a row.
		if ((lineaActual<maxLineas) & (ancla0!=null) & (x>210) & (x<280) & (y>10) & (y<370) & (yUsado[filaSel]==1)) {
			filaFin=(y-50)/40;
			addLinea(220,70+filaFin*40);
			return true;
		} 
		else if (ancla0!=null)
			yUsado[filaSel]--;
		// Una suelta rechazada devuelve la pulsación de su fila y olvida sus anclas y la línea
		// que sigue al ratón
		ancla1=ancla0=null;
		repaint();
		return true;
  	}

	// Números aleatorios
	public int myRandom(int primero, int ultimo) {
		int f=Math.max(primero,ultimo);
		int i=Math.min(primero,ultimo);
		return((int)Math.floor(Math.random() * (f-i))+i);
	}
	
	public void paint(Graphics g) {
		int i,p;
		int Pos_y=60;

		Font myFont=new Font("Palatino Linotype",Font.BOLD,26);
		offsc.setFont(myFont);

		Font myFont2=new Font("Palatino Linotype",Font.BOLD,12);

		i=0;
		int j=0;
		int [] colorT=daValores(getParameter("colortexto"));

		// i walks the left rows in order; p is the shuffled position of the name drawn in the
		// right column at the same height.
		while (i<8) {
			p=letrasPosB[parrilla][i];
			offsc.setColor(new Color(colorT[0],colorT[1],colorT[2]));
			offsc.drawString(letrasSrcNom[parrilla][p], 225, Pos_y+15);
			if (esimagen==1)
				offsc.drawImage(letras[parrilla][i],20,Pos_y,30,30,this);
			else	// son letras, no imágenes
				// A la izquierda
				offsc.drawString(letrasSrc[parrilla][i], 20, Pos_y+15);		
			Pos_y+=40;
			i++;
			// j counts left rows that have been pressed; 8 means every row has been used.
			if (yUsado[i-1]>0) j++;
		}
		g.drawImage(offscImg,0,0,this);
		nbien=0;
		int [] colorB=daValores(getParameter("colorbien")),
			   colorM=daValores(getParameter("colormal")),
			   colorL=daValores(getParameter("colorlinea")),
			   colorF=daValores(getParameter("colorfondo"));

		i=0;
		while (i<lineaActual) {
			filaIni=(starts[i].y-50)/40;
			p=(ends[i].y-50)/40;
			// Color según si la unión es correcta
			if (letrasPosB[parrilla][p]==filaIni) {
				offsc.setColor(new Color(colorB[0],colorB[1],colorB[2]));
				nbien++;
			} else
				offsc.setColor(new Color(colorM[0],colorM[1],colorM[2]));

			// tres líneas juntas para aumentar el tamaño
			offsc.drawLine(starts[i].x,starts[i].y,ends[i].x-20,ends[i].y);
			offsc.drawLine(starts[i].x,starts[i].y-1,ends[i].x-20,ends[i].y-1);
			offsc.drawLine(starts[i].x,starts[i].y+1,ends[i].x-20,ends[i].y+1);

			offsc.drawLine(ends[i].x-20,ends[i].y,ends[i].x,ends[i].y);

			offsc.drawLine(ends[i].x-20,ends[i].y-1,ends[i].x,ends[i].y-1);
			offsc.drawLine(ends[i].x-20,ends[i].y+1,ends[i].x,ends[i].y+1);
			int [] x={ends[i].x+2,ends[i].x-10,ends[i].x-10};
			int [] y={ends[i].y,ends[i].y-5,ends[i].y+5};
			offsc.fillPolygon(x,y,3);
			i++;
		}

		// Stored per grid so the score sums all grids played, not just the current one.
		nAciertos[parrilla]=nbien;
		// Los botones se pintan después de las líneas
		offsc.drawImage(botonSeguir,80,15,this);
		offsc.drawImage(botonAyuda,200,15,this);

		offsc.setColor(new Color(colorF[0],colorF[1],colorF[2]));
		// Clears the status area before the score text is drawn again.
		offsc.fillRect(80,365,310,375);

		int puntos=verpuntos();

		offsc.setFont(myFont2);
		offsc.setColor(new Color(colorT[0],colorT[1],colorT[2]));
		if (j==8)
			if (parrilla==3)
				offsc.drawString("Has llegado al final. Puntos: "+puntos,80,375);
			else
				offsc.drawString("Pulsa siguiente nivel. Puntos: "+puntos,80,375);	
		else
			offsc.drawString("Puntos: "+puntos,80,375);

		// The buffer is copied again because lines, buttons and the score were drawn after the
		// first copy.
		g.drawImage(offscImg,0,0,this);
		// Línea que sigue al ratón mientras se arrastra
		g.setColor(new Color(colorL[0],colorL[1],colorL[2]));
		if (ancla1!=null)
			g.drawLine(ancla0.x,ancla0.y,ancla1.x,ancla1.y);
	}

	public void start() {
		repaint();
	}

	public void update(Graphics g) {
		// Skips the default clear so the double-buffered image does not flicker.
		paint(g);
	}
	
	public int verpuntos() {
		int i;
		int p=0;

		for (i=0;i<4;i++)
			p+=nAciertos[i];
		// Four grids can give up to 32 hits, but 28 already give full marks: 28*10/28=10, and 14
		// gives 5. Higher totals are capped.
		p=p*10/28;		// escala a 10 puntos como máximo
		if (p>10) p=10;
		return p;
	}
}
