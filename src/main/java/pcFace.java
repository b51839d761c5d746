/**
 * One face of a model: its vertex indexes, which object axis is its outward normal, and the
 * picture and link it carries.
 */
class pcFace
{
	/**
	 * m_nVertices counts the indexes used from m_ndxVertex, and each index points into the model's
	 * vertex list.
	 */
	public int		m_nVertices;
	public int[]	m_ndxVertex;
	public int		m_nNormal;

	/**
	 * The constructor leaves the picture and link fields at zero or null.
	 */
	public int[]	m_nImageData;
	public int		m_nImageWidth;
	public int		m_nImageHeight;
	public int		m_nImagePixels;

	public String	m_stringURL;
	public String	m_stringTarget;

	public pcFace (int nVertices, int[] ndxVertex, int nNormal)
	{
		m_nVertices = nVertices;
		m_ndxVertex = ndxVertex;
		m_nNormal = nNormal;
	}
}
