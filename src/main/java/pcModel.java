/**
 * Shape of an object in its own coordinates: a list of vertices and the faces built on them.
 */
class pcModel
{
	public int			m_nVertices;
	public pcVector[]	m_vertex;
	public int			m_nFaces;
	public pcFace[]		m_face;

	/**
	 * Both arrays start out full of nulls. Every entry must be filled through specifyVertex and
	 * specifyFace before a pcObject reads the model.
	 */
	public pcModel (int nVertices, int nFaces)
	{
		m_nVertices = nVertices;
		m_vertex = new pcVector[nVertices];
		m_nFaces = nFaces;
		m_face = new pcFace[nFaces];
	}

	/**
	 * i must be in 0..nVertices-1, or the array store throws.
	 */
	public void specifyVertex (int i, pcVector vector)
	{
		m_vertex[i] = vector;
	}

	public void specifyFace (int i, pcFace face)
	{
		m_face[i] = face;
	}
}
