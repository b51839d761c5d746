/**
 * Scanline span: left and right X, each with its texture U and V.
 */
class pcRasterLine
{
	public int		m_nXleft;
	public int		m_nXright;
	public double	m_dUleft;
	public double	m_dUright;
	public double	m_dVleft;
	public double	m_dVright;

	public pcRasterLine ()
	{
	}
}
