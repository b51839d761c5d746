import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

/**
 * Camera position, projection, lighting and the per-frame list of polygons to draw.
 */
class pcViewpoint
{
	public pcMatrix		m_matrix = new pcMatrix ();
	public pcVector		m_vector = new pcVector ();

	public static final int		UNIFORM  = 0;
	public static final int		LINEAR   = 1;
	public static final int		SQRT     = 2;

	public int			m_nLighting = 0;
	public double		m_dAmbient = 0.0;
	public pcMatrix		m_matrixLight = new pcMatrix ();

	double	m_dFratio;

	int		m_nViewplaneX;
	int		m_nViewplaneY;
	public int		m_nViewplaneWidth;
	public int		m_nViewplaneHeight;
	public Image	m_imageViewplane;
	public Image	m_imageBackgrnd;
	public Color	m_colorBackgrnd;
	public pcRasterLine[]	m_rasterLine;

	double	m_dViewplaneMult;
	double	m_dXoffset;
	double	m_dYoffset;

	/**
	 * Vertices at or behind this depth are not projected, which also keeps the perspective divide
	 * away from zero.
	 */
	final double Z_CLIP = 0.1;
	/**
	 * Polygons past this count in a frame are silently dropped.
	 */
	final int MAX_POLYGONS = 300;
	public int				m_nPolygons;
	public pcPolygon[]		m_polygon;

	public pcViewpoint (int nX, int nY, int nWidth, int nHeight, Component c)
	{
		m_nViewplaneX = nX;
		m_nViewplaneY = nY;
		m_nViewplaneWidth = nWidth;
		m_nViewplaneHeight = nHeight;
		m_imageViewplane = c.createImage (nWidth, nHeight);
		m_imageBackgrnd = null;
		m_colorBackgrnd = Color.black;

		m_rasterLine = new pcRasterLine[nHeight];
		for (int i = 0; i < nHeight; i++)
			m_rasterLine[i] = new pcRasterLine ();

		m_polygon = new pcPolygon[MAX_POLYGONS];

		setFratio (1.0);
	}

	/**
	 * Projects every vertex, then collects front-facing faces whose vertices are all visible into
	 * m_polygon.
	 */
	public void renderObject (pcObject obj)
	{
		for (int i = 0; i < obj.m_nVertices; i++)
		{
			double	dXvector = obj.m_vectorWorld[i].m_dX - m_vector.m_dX;
			double	dYvector = obj.m_vectorWorld[i].m_dY - m_vector.m_dY;
			double	dZvector = obj.m_vectorWorld[i].m_dZ - m_vector.m_dZ;
			pcVector vectorView = obj.m_vectorView[i];

			//	position relative to the viewpoint...
			vectorView.m_dX = dXvector;
			vectorView.m_dY = dYvector;
			vectorView.m_dZ = dZvector;

			//	check for clipping...
			if (vectorView.m_dZ <= Z_CLIP)
			{
				obj.m_bVisible[i] = false;
			}
			else
			{
				obj.m_bVisible[i] = true;

				// Perspective divide; screen Y is negated so world +Y points up.
				obj.m_nXview[i] = (int) (vectorView.m_dX /
					vectorView.m_dZ * m_dViewplaneMult + m_dXoffset);

				obj.m_nYview[i] = (int) ( -vectorView.m_dY /
					vectorView.m_dZ * m_dViewplaneMult + m_dYoffset);
			}
		}

		//	cull back faces and compute a flat brightness per polygon...
		for (int i = 0; i < obj.m_nPolygons; i++)
		{
			pcFace		face = obj.m_model.m_face[i];
			pcPolygon	polygon = obj.m_polygon[i];
			boolean		bRender = true;

			for (int j = 0; j < face.m_nVertices; j++)
			{
				int nVertex = face.m_ndxVertex[j];
				if (obj.m_bVisible[nVertex] == false)
				{
					bRender = false;
					break;
				}
				polygon.m_nX[j] = obj.m_nXview[nVertex];
				polygon.m_nY[j] = obj.m_nYview[nVertex];
			}

			double dNormalX = 0.0;
			double dNormalY = 0.0;
			double dNormalZ = 0.0;

			// Eye vector to vertex 1 stands in for the whole face when testing facing.
			pcVector vectorEye = obj.m_vectorView[face.m_ndxVertex[1]];

			//	compute surface normal if rendering polygon
			if (bRender)
			{
				//	find surface normal from the object's axes
				switch (face.m_nNormal)
				{
					case 0:	//	-Z
						dNormalX = -obj.m_matrix.m_dZx;
						dNormalY = -obj.m_matrix.m_dZy;
						dNormalZ = -obj.m_matrix.m_dZz;
						break;
					case 1:	//	+Z
						dNormalX = obj.m_matrix.m_dZx;
						dNormalY = obj.m_matrix.m_dZy;
						dNormalZ = obj.m_matrix.m_dZz;
						break;
					case 2:	//	-X
						dNormalX = -obj.m_matrix.m_dXx;
						dNormalY = -obj.m_matrix.m_dXy;
						dNormalZ = -obj.m_matrix.m_dXz;
						break;
					case 3:	//	+X
						dNormalX = obj.m_matrix.m_dXx;
						dNormalY = obj.m_matrix.m_dXy;
						dNormalZ = obj.m_matrix.m_dXz;
						break;
					case 4:	//	-Y
						dNormalX = -obj.m_matrix.m_dYx;
						dNormalY = -obj.m_matrix.m_dYy;
						dNormalZ = -obj.m_matrix.m_dYz;
						break;
					case 5:	//	+Y
						dNormalX = obj.m_matrix.m_dYx;
						dNormalY = obj.m_matrix.m_dYy;
						dNormalZ = obj.m_matrix.m_dYz;
						break;
				}

				//	compute dot product of 'surface normal' and
				//	'eye vector' vectors

				double dDotProduct = vectorEye.m_dX * dNormalX +
					vectorEye.m_dY * dNormalY +
					vectorEye.m_dZ * dNormalZ;

				//	we can render this polygon if the eye and polygon
				//	normals are pointing in generally opposite directions

				if (dDotProduct > 0.0)
					bRender = false;

				if (bRender)
				{
					//	code for single source lighting...
					if ( (m_nLighting == LINEAR) || (m_nLighting == SQRT) )
					{
						//	compute dot product of light normal and surface
						//	normal vectors

						//	length of the surface normal
						double dLen = Math.sqrt (dNormalX * dNormalX +
							dNormalY * dNormalY +
							dNormalZ * dNormalZ);
						// Negated because the light's Z axis points toward the surface; facing
						// light gives positive intensity.
						double dIntensity = -(dNormalX * m_matrixLight.m_dZx +
							dNormalY * m_matrixLight.m_dZy +
							dNormalZ * m_matrixLight.m_dZz) / dLen;

						//	if negative, we'll use ambient light
						if (dIntensity < 0.0)
							dIntensity = 0.0;

						//	OK, we've got the normalized, monochromatic
						//	light intensity, we now modulate the color
						//	based on light intensity and ambient light...

						polygon.m_dBrightness = m_dAmbient +
							(1.0 - m_dAmbient) * dIntensity;

						//	for sqrt lighting...

						if (m_nLighting == SQRT)
						{
							//	brighten using the square root of the intensity...
							polygon.m_dBrightness = Math.sqrt
								(polygon.m_dBrightness);
						}
					}
					else
					{
						polygon.m_dBrightness = 1.0;
					}
				}
			}

			// A face culled before its normal was computed keeps its old brightness but is never
			// listed.
			if (bRender && m_nPolygons < MAX_POLYGONS)
			{
				m_polygon[m_nPolygons] = polygon;
				m_nPolygons++;
			}
		}
	}

	/**
	 * Clears the list, projects, paints background, maps polygons, then copies the viewplane to
	 * the component.
	 */
	public void render (pcObject obj, Component c, boolean bClip)
	{
		m_nPolygons = 0;
		renderObject (obj);

		Graphics g = m_imageViewplane.getGraphics ();
		if (m_imageBackgrnd != null)
		{
			g.drawImage (m_imageBackgrnd, 0, 0, null);
		}
		else
		{
			g.setColor (m_colorBackgrnd);
			g.fillRect (0, 0, m_nViewplaneWidth, m_nViewplaneHeight);
		}

		int[]	memImageData = new int [m_nViewplaneWidth * m_nViewplaneHeight];
		// Walked in reverse, so earlier polygons overwrite later ones where they overlap.
		for (int i = m_nPolygons - 1; i >= 0; i--)
		{
			m_polygon[i].mapImage (this, memImageData, bClip);
		}
		// Pixels never written keep value 0, fully transparent, so the background shows through.
		Image n = c.createImage (new MemoryImageSource (m_nViewplaneWidth,
			m_nViewplaneHeight, memImageData, 0, m_nViewplaneWidth));
		g.drawImage (n, 0, 0, null);
		g.dispose ();

		g = c.getGraphics ();
		g.drawImage (m_imageViewplane, m_nViewplaneX, m_nViewplaneY, null);
		g.dispose ();
	}

	public void setFratio (double dFratio)
	{
		m_dFratio = dFratio;
		// Focal scale uses the larger viewplane side, so pixels stay square; offsets centre the
		// origin.
		m_dViewplaneMult = Math.max (m_nViewplaneWidth, m_nViewplaneHeight) *
			dFratio;
		m_dXoffset = m_nViewplaneWidth / 2.0;
		m_dYoffset = m_nViewplaneHeight / 2.0;
	}
}
