/**
 * Ventana de instrucciones de ParrillaAlfaDrag9. Se oculta al cerrarla, como BaseFrame1.
 */
public class BaseFrame9 extends BaseFrame1
{
    public BaseFrame9 (String titulo)
    {
	// Only the text differs; painting and hiding on close come from BaseFrame1.
	super (titulo, new String[] {
	    "Pulsa en una letra griega minúscula de la izquierda y arrastra la flecha",
	    "hasta la misma letra en mayúscula, en la columna de la derecha.",
	    "La flecha queda verde si la unión es correcta y roja si no lo es.",
	    "'Otro ejercicio' pasa al siguiente ejercicio y borra las flechas."});
    }
}
