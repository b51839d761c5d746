/**
 * Texture-maps a face's image onto a four-cornered screen quadrilateral and hit-tests points
 * against it. mapImage walks the four edges in order and pairs each with one edge of the source
 * image. For each scanline it records the left and right X, with matching texture U and V, in the
 * viewpoint's shared pcRasterLine array. It then fills every touched scanline into the caller's
 * pixel buffer, scaling color by m_dBrightness. The viewpoint projects m_nX and m_nY and sets
 * m_dBrightness before mapImage runs.
 */
class pcPolygon
{
	public int		m_nVertices;
	public int[]	m_nX;
	public int[]	m_nY;
	/**
	 * Color multiplier used by mapImage; values of 0.95 or more copy texels unchanged.
	 */
	public double	m_dBrightness = 1.0;
	public pcFace	m_face;

	public void mapImage (pcViewpoint viewpoint, int[] image, boolean bClip)
	{
		//	top and bottom scan lines touched by the polygon, widened as edges are walked
		int		nTopY = viewpoint.m_nViewplaneHeight, nBottomY = -1;

		double	dBrightness = m_dBrightness;

		int		nSide = 0;	//	side of polygon
		do
		{
			int		nFirstY, nLastY;
			double	dFirstX, dLastX;
			double	dU0 = 0.0, dU1 = 0.0, dV0 = 0.0, dV1 = 0.0;

			// Side nSide runs from vertex nSide to vertex (nSide+1)%4, so only the first four
			// vertices are used.
			int		j = (nSide + 1) % 4;
			dFirstX = m_nX[nSide];
			dLastX  = m_nX[j];
			nFirstY = m_nY[nSide];
			nLastY  = m_nY[j];

			// Each side takes one image edge, so vertex 0 gets texel (0,0), 1 gets (w-1,0), 2 gets
			// (w-1,h-1) and 3 gets (0,h-1).
			switch (nSide)
			{
				case 0: //	top edge, left to right
				default:
				{
					dU0 = 0.0;								dU1 = m_face.m_nImageWidth - 1;
					dV0 = 0.0;								dV1 = 0.0;
					break;
				}

				case 1: //	right edge, top to bottom
				{
					dU0 = m_face.m_nImageWidth - 1;			dU1 = dU0;
					dV0 = 0.0;								dV1 = m_face.m_nImageHeight - 1;
					break;
				}

				case 2:	//	bottom edge, right to left
				{
					dU0 = m_face.m_nImageWidth - 1;			dU1 = 0.0;
					dV0 = m_face.m_nImageHeight - 1;		dV1 = dV0;
					break;
				}

				case 3:	//	left edge, bottom to top
				{
					dU0 = 0.0;								dU1 = 0.0;
					dV0 = m_face.m_nImageHeight - 1;		dV1 = 0.0;
				}
			}

			//	clip entire slope?
			if (bClip)
			{
				// An edge wholly above or below the viewplane adds nothing; continue jumps to the
				// do-while test, so nSide still advances.
				if ( (nFirstY < 0) && (nLastY < 0) )
					continue;
				if ( (nFirstY >= viewpoint.m_nViewplaneHeight) &&
					(nLastY >= viewpoint.m_nViewplaneHeight) )
					continue;

				//	clip start of slope above the viewplane?
				if (nFirstY < 0)
				{
					// The start moves down to y = 0 and X, U and V move by the same fraction; e.g.
					// y from -5 to 15 gives dFrac 5/20 = 0.25.
					double	dFrac = (double) (-nFirstY) / (nLastY - nFirstY);
					dFirstX += (dFrac * (dLastX - dFirstX));
					dU0 += (dFrac * (dU1 - dU0));
					dV0 += (dFrac * (dV1 - dV0));
					nFirstY = 0;
				}

				//	clip end of slope above the viewplane?
				if (nLastY < 0)
				{
					double	dFrac = (double) (-nLastY) / (nFirstY - nLastY);
					dLastX += (dFrac * (dFirstX - dLastX));
					dU1 += (dFrac * (dU0 - dU1));
					dV1 += (dFrac * (dV0 - dV1));
					nLastY = 0;
				}

				//	clip start of slope below the viewplane?
				if (nFirstY >= viewpoint.m_nViewplaneHeight)
				{
					// The start is pulled back to row height-1; e.g. with height 100, y from 104
					// to 84 gives dFrac 5/20 = 0.25 and lands on 99.
					double	dFrac = (double) (nFirstY - viewpoint.m_nViewplaneHeight + 1) / (nFirstY - nLastY);
					dFirstX -= (dFrac * (dFirstX - dLastX));
					dU0   -= (dFrac * (dU0 - dU1));
					dV0   -= (dFrac * (dV0 - dV1));
					nFirstY = viewpoint.m_nViewplaneHeight - 1;
				}

				//	clip end of slope below the viewplane?
				if (nLastY >= viewpoint.m_nViewplaneHeight)
				{
					double	dFrac = (double) (nLastY - viewpoint.m_nViewplaneHeight + 1) / (nLastY - nFirstY);
					dLastX -= (dFrac * (dLastX - dFirstX));
					dU1   -= (dFrac * (dU1 - dU0));
					dV1   -= (dFrac * (dV1 - dV0));
					nLastY = viewpoint.m_nViewplaneHeight - 1;
				}
			}

			// nSteps counts the rows after the first, and nStepDir walks y toward nLastY; a
			// horizontal edge touches one row.
			int nSteps, nStepDir;
			if (nFirstY == nLastY)
			{
				nSteps   = 0;
				nStepDir = 0;
			}
			else if (nFirstY < nLastY)
			{
				nSteps   = nLastY - nFirstY;
				nStepDir = 1;
			}
			else
			{
				nSteps   = nFirstY - nLastY;
				nStepDir = -1;
			}

			//	per-scanline increments of X, U and V
			double	dXdy = (dLastX - dFirstX) / (nSteps + 1);
			// Like dXdy, these split the edge over nSteps+1 rows; e.g. X from 0 to 8 over rows
			// 10..13 gives 2 per row, so the rows start at 0, 2, 4 and 6, and the last reaches 8.
			double	dUdy = (dU1 - dU0) / (nSteps + 1);
			double	dVdy = (dV1 - dV0) / (nSteps + 1);

			int		y = nFirstY;
			double	dX = dFirstX, dU = dU0, dV = dV0;
			for (int i = 0; i <= nSteps; i++)
			{
				// A row outside the rows this call has reached so far may still hold a span from
				// an earlier polygon, so it is overwritten rather than widened.
				boolean bReset = false;

				if (y < nTopY)
				{
					nTopY = y;
					bReset = true;
				}
				if (y > nBottomY)
				{
					nBottomY = y;
					bReset = true;
				}

				pcRasterLine rasterLine = viewpoint.m_rasterLine[y];

				if (bReset)
				{
					// A fresh span covers this row's slice of the edge, from dX to dX+dXdy,
					// ordered so that m_nXleft is the smaller end.
					if (dXdy > 0.0)
					{
						rasterLine.m_nXleft = (int) dX;
						rasterLine.m_nXright = (int) (dX + dXdy);
						rasterLine.m_dUleft = dU;
						rasterLine.m_dUright = dU + dUdy;
						rasterLine.m_dVleft = dV;
						rasterLine.m_dVright = dV + dVdy;
					}
					else
					{
						rasterLine.m_nXright = (int) dX;
						rasterLine.m_nXleft = (int) (dX + dXdy);
						rasterLine.m_dUright = dU;
						rasterLine.m_dUleft = dU + dUdy;
						rasterLine.m_dVright = dV;
						rasterLine.m_dVleft = dV + dVdy;
					}
				}

				//	otherwise widen the existing span where needed
				else
				{
					// Each end of the slice pushes a span end outward only, so after four sides a
					// row spans the polygon's leftmost and rightmost crossings.
					if ( (int) dX < rasterLine.m_nXleft)
					{
						rasterLine.m_nXleft  = (int) dX;
						rasterLine.m_dUleft  = dU;
						rasterLine.m_dVleft  = dV;
					}

					if ( (int) dX > rasterLine.m_nXright)
					{
						rasterLine.m_nXright = (int) dX;
						rasterLine.m_dUright = dU;
						rasterLine.m_dVright = dV;
					}

					int nX = (int) (dX + dXdy);

					if (nX < rasterLine.m_nXleft)
					{
						rasterLine.m_nXleft  = nX;
						rasterLine.m_dUleft  = dU + dUdy;
						rasterLine.m_dVleft  = dV + dVdy;
					}

					if (nX > rasterLine.m_nXright)
					{
						rasterLine.m_nXright = nX;
						rasterLine.m_dUright = dU + dUdy;
						rasterLine.m_dVright = dV + dVdy;
					}
				}

				//	increment X, U and V...
				y += nStepDir;
				dX += dXdy;
				dU += dUdy;
				dV += dVdy;

			}
		} while (++nSide < 4);

		// Second pass; if every edge was clipped away, nTopY stays above nBottomY and no row is
		// drawn.
		int[]	imageData = m_face.m_nImageData;
		int		imageWidth = m_face.m_nImageWidth;

		for (int y = nTopY; y <= nBottomY; y++)
		{
			pcRasterLine	rasterLine = viewpoint.m_rasterLine[y];

			if (bClip)
			{
				// A row wholly off the left or right is skipped; a partly visible row is trimmed
				// to 0..width-1, with U and V moved by the same fraction.
				if ( (rasterLine.m_nXright) < 0 ||
					(rasterLine.m_nXleft >= viewpoint.m_nViewplaneWidth) )
					continue;

				//	clip on left
				if (rasterLine.m_nXleft < 0)
				{
					double	dFrac = (double) (-rasterLine.m_nXleft) /
						(rasterLine.m_nXright - rasterLine.m_nXleft);

					rasterLine.m_dUleft = rasterLine.m_dUleft +
						(dFrac * (rasterLine.m_dUright - rasterLine.m_dUleft));

					rasterLine.m_dVleft = rasterLine.m_dVleft +
						(dFrac * (rasterLine.m_dVright - rasterLine.m_dVleft));

					rasterLine.m_nXleft = 0;
				}

				//	clip on right?
				if (rasterLine.m_nXright >= viewpoint.m_nViewplaneWidth)
				{
					// E.g. with width 100 and a span of 90..109, dFrac is 10/19 and the right end
					// becomes 99.
					double	dFrac = (double) (rasterLine.m_nXright - viewpoint.m_nViewplaneWidth + 1) /
						(rasterLine.m_nXright - rasterLine.m_nXleft);

					rasterLine.m_dUright -= (dFrac * (rasterLine.m_dUright -
						rasterLine.m_dUleft));

					rasterLine.m_dVright -= (dFrac * (rasterLine.m_dVright -
						rasterLine.m_dVleft));

					rasterLine.m_nXright = viewpoint.m_nViewplaneWidth - 1;
				}
			}

			//	draw the pixels...
			int i = viewpoint.m_nViewplaneWidth * y + rasterLine.m_nXleft;
			// i indexes the row-major buffer at the span's left end; nPixels counts both ends, and
			// U and V step over that many pixels.
			int nPixels = rasterLine.m_nXright - rasterLine.m_nXleft + 1;

			double	dU = rasterLine.m_dUleft;
			double	dUdx = (rasterLine.m_dUright - rasterLine.m_dUleft) /
				nPixels;

			double	dV = rasterLine.m_dVleft;
			double	dVdx = (rasterLine.m_dVright - rasterLine.m_dVleft) /
				nPixels;

			// At 0.95 or above, texels are copied as they are and the per-channel multiply is
			// skipped.
			if (dBrightness >= 0.95)
			{
				for (int x = 0; x < nPixels; x++)
				{
					// Truncating U and V picks the nearest texel toward the origin in the
					// row-major image data.
					image[i] = imageData[ (int) dV * imageWidth + (int) dU];

					dU += dUdx;
					dV += dVdx;

					i++;
				}
			}
			else
			{
				for (int x = 0; x < nPixels; x++)
				{
					int	nRGB = imageData[ (int) dV * imageWidth + (int) dU];
					// Each channel is scaled in place and masked again, so a fraction cannot spill
					// into the lower channel; e.g. red 0x80 at 0.5 becomes 0x40.
					int nRed = (int) ( (nRGB & 0xff0000) * dBrightness) & 0xff0000;
					int nGreen = (int) ( (nRGB & 0xff00)   * dBrightness) & 0xff00;
					int nBlue = (int) ( (nRGB & 0xff)     * dBrightness);

					// Alpha is forced to 0xff, so every drawn pixel is opaque.
					nRGB = 0xff000000 | nRed | nGreen | nBlue;

					image[i] = nRGB;

					dU += dUdx;
					dV += dVdx;

					i++;
				}
			}
		}
	}
	/**
	 * Each cross product of consecutive vertex offsets shows which side of that edge the point
	 * lies on, and a sign change means the point is outside; zero products are ignored, so either
	 * winding passes and points on an edge line count as inside.
	 */
	public boolean containsPoint(int mouse_x, int mouse_y) {
		double []diff_x = new double[4];
		double []diff_y = new double[4];
		
		for(int i = 0; i < 4; i++) {
			diff_x[i] = m_nX[i] - mouse_x;
			diff_y[i] = m_nY[i] - mouse_y;
		}
		double last = 0, cross;
		for(int i = 0; i < 4; i++) {
			int j = (i+1) % 4;
			cross = (diff_x[i] * diff_y[j] - diff_x[j] * diff_y[i]);
			if(cross != 0) {
				if((cross > 0 && last < 0) || (cross < 0 && last > 0))
					return false;
				last = cross;
			}
		}
		return true;
	}
	/**
	 * Coordinate arrays are sized by the face's vertex count and stay zero until the viewpoint
	 * writes projected positions into them.
	 */
	public pcPolygon (pcFace face)
	{
		m_nVertices = face.m_nVertices;
		m_nX = new int[m_nVertices];
		m_nY = new int[m_nVertices];

		m_face = face;
	}
}
