/**
 * A model placed in the world: its orientation and position, and per vertex the world and view
 * positions and screen projection; one pcPolygon per face.
 */
class pcObject
{
	public pcModel		m_model;
	/**
	 * These start as the identity and the origin, so until they are moved, transform copies the
	 * model unchanged.
	 */
	public pcMatrix		m_matrix = new pcMatrix ();
	public pcVector		m_vector = new pcVector ();

	public int			m_nVertices;
	public pcVector[]	m_vectorWorld;
	public pcVector[]	m_vectorView;
	public boolean[]	m_bVisible;
	public int[]		m_nXview;
	public int[]		m_nYview;

	public int			m_nPolygons;
	public pcPolygon[]	m_polygon;

	/**
	 * The per-vertex vectors are allocated once here, and transform overwrites them in place.
	 */
	public pcObject (pcModel model)
	{
		m_model = model;

		m_nVertices = model.m_nVertices;
		m_vectorWorld = new pcVector[m_nVertices];
		m_vectorView = new pcVector[m_nVertices];
		for (int i = 0; i < m_nVertices; i++)
		{
			m_vectorWorld[i] = new pcVector ();
			m_vectorView[i] = new pcVector ();
		}
		m_bVisible = new boolean[m_nVertices];
		m_nXview = new int[m_nVertices];
		m_nYview = new int[m_nVertices];

		// There is one polygon per model face, in the same order, so m_polygon[i] belongs to
		// m_face[i].
		m_nPolygons = model.m_nFaces;
		m_polygon = new pcPolygon[m_nPolygons];
		for (int i = 0; i < m_nPolygons; i++)
			m_polygon[i] = new pcPolygon (model.m_face[i]);
	}

	/**
	 * Each world vertex is the model vertex turned by m_matrix, then moved by m_vector.
	 */
	public void transform ()
	{
		for (int i = 0; i < m_nVertices; i++)
		{
			pcVector	v = m_model.m_vertex[i];
			pcVector	w = m_vectorWorld[i];

			// World = x times the X axis + y times the Y axis + z times the Z axis + position.
			// Vertex (1, 1, 1), turned a quarter about Z and moved 5 on z, gives (-1, 1, 6).
			w.m_dX = v.m_dX * m_matrix.m_dXx + v.m_dY * m_matrix.m_dYx + v.m_dZ * m_matrix.m_dZx + m_vector.m_dX;
			w.m_dY = v.m_dX * m_matrix.m_dXy + v.m_dY * m_matrix.m_dYy + v.m_dZ * m_matrix.m_dZy + m_vector.m_dY;
			w.m_dZ = v.m_dX * m_matrix.m_dXz + v.m_dY * m_matrix.m_dYz + v.m_dZ * m_matrix.m_dZz + m_vector.m_dZ;
		}
	}
}
