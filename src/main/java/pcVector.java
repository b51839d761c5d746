/**
 * Three-component double vector; the no-argument constructor starts it at zero.
 */
class pcVector
{
	public double	m_dX;
	public double	m_dY;
	public double	m_dZ;

	public pcVector ()
	{
		m_dX = 0.0;
		m_dY = 0.0;
		m_dZ = 0.0;
	}

	public pcVector (double dX, double dY, double dZ)
	{
		m_dX = dX;
		m_dY = dY;
		m_dZ = dZ;
	}
}
