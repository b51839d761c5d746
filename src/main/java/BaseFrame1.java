import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;

/**
 * Ventana de instrucciones de NombresLatinos y NombresLatinosMay. Se oculta al cerrarla.
 */
public class BaseFrame1 extends Frame
{
    /**
     * One string per row of text; paint draws every entry, so an empty array leaves the window
     * blank.
     */
    String lineas[];

    public BaseFrame1 (String titulo)
    {
	this (titulo, new String[] {
	    "Pulsa en una letra griega de la izquierda y arrastra la flecha",
	    "hasta su nombre latino, en la columna de la derecha.",
	    "La flecha queda verde si la unión es correcta y roja si no lo es.",
	    "'Nuevo ejercicio' pasa al siguiente ejercicio y borra las flechas."});
    }

    /**
     * Package-private so a subclass such as BaseFrame9 can supply its own lines.
     */
    BaseFrame1 (String titulo, String lineas[])
    {
	super (titulo);
	this.lineas = lineas;
    }

    public void paint (Graphics g)
    {
	// Rows are 20 pixels apart, starting 25 below the top inset so the first row clears the title
	// bar. With a top inset of 30, row 2 is drawn at y = 95.
	for (int k = 0; k < lineas.length; k++)
	    g.drawString (lineas[k], 20, getInsets().top + 25 + k*20);
    }

    public boolean handleEvent (Event e)
    {
	// Al cerrar la ventana solo se oculta; el botón 'Instrucciones' la vuelve a mostrar.
	if (e.id == Event.WINDOW_DESTROY)
	    {
		hide();
		return true;
	    }
	return super.handleEvent (e);
    }
}
