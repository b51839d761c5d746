/**
 * Orientation of an object, kept as its three axes in world coordinates; a new one is the identity.
 */
class pcMatrix
{
	/**
	 * Each row is one axis: m_dXy is the y component of the X axis. The defaults give the
	 * identity.
	 */
	public double	m_dXx = 1.0;
	public double	m_dXy = 0.0;
	public double	m_dXz = 0.0;
	public double	m_dYx = 0.0;
	public double	m_dYy = 1.0;
	public double	m_dYz = 0.0;
	public double	m_dZx = 0.0;
	public double	m_dZy = 0.0;
	public double	m_dZz = 1.0;

	public pcMatrix ()
	{
	}

	/**
	 * Turns all three axes about the world X, then Y, then Z axis, right-handed, by the angles in
	 * radians.
	 */
	public void rotateWorld (double aX, double aY, double aZ)
	{
		// d holds each new value so that the second formula on the same line still reads the old
		// one. m_dXz must use m_dXy before m_dXy is overwritten.
		double	dCos = Math.cos (aX), dSin = Math.sin (aX), d;

		//	about X: y' = y cos - z sin, z' = y sin + z cos
		d = m_dXy * dCos - m_dXz * dSin;	m_dXz = m_dXy * dSin + m_dXz * dCos;	m_dXy = d;
		d = m_dYy * dCos - m_dYz * dSin;	m_dYz = m_dYy * dSin + m_dYz * dCos;	m_dYy = d;
		d = m_dZy * dCos - m_dZz * dSin;	m_dZz = m_dZy * dSin + m_dZz * dCos;	m_dZy = d;

		//	about Y: x' = x cos + z sin, z' = z cos - x sin
		dCos = Math.cos (aY);
		dSin = Math.sin (aY);
		// A quarter turn about Y sends the X axis (1, 0, 0) to (0, 0, -1).
		d = m_dXx * dCos + m_dXz * dSin;	m_dXz = m_dXz * dCos - m_dXx * dSin;	m_dXx = d;
		d = m_dYx * dCos + m_dYz * dSin;	m_dYz = m_dYz * dCos - m_dYx * dSin;	m_dYx = d;
		d = m_dZx * dCos + m_dZz * dSin;	m_dZz = m_dZz * dCos - m_dZx * dSin;	m_dZx = d;

		//	about Z: x' = x cos - y sin, y' = x sin + y cos
		dCos = Math.cos (aZ);
		dSin = Math.sin (aZ);
		// Every axis gets the same turn, so the three stay at right angles to each other, apart
		// from rounding.
		d = m_dXx * dCos - m_dXy * dSin;	m_dXy = m_dXx * dSin + m_dXy * dCos;	m_dXx = d;
		d = m_dYx * dCos - m_dYy * dSin;	m_dYy = m_dYx * dSin + m_dYy * dCos;	m_dYx = d;
		d = m_dZx * dCos - m_dZy * dSin;	m_dZy = m_dZx * dSin + m_dZy * dCos;	m_dZx = d;
	}
}
