import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.PixelGrabber;
import java.net.URL;

public class PhotoCube extends Applet implements Runnable
   {
   // Working objects to draw
   pcModel     m_modelCube;
   pcObject    m_objectCube;
   pcViewpoint m_viewpoint;
   
   // LOCKED state function parameters
   final double F_RATIO        = 2.00;   // Viewpoint focal length/screen size
   final double MAX_LOCK1_INCREMENT = 0.2;
   final double CUBE_Z0        = 7.3;  // Cube z-coord
   final double CUBE_Z1        = 5.0;  // Cube z-coord, locked
   final int LOCK2_STEPS       = 10;
   int      m_ndxLock2;
   double   m_dLock2Increment;

   // TUMBLING state function parameters
   final int    DEFAULT_MAX_RPM    = 10;
   final int    DEFAULT_MAX_STEP   = 6;
   double       m_dMaxTumblingRate;
   double       m_dMaxTumblingInc;
   double       m_dPitchRate;
   double       m_dYawRate;

   // Operational states
   int      TUMBLING = 0;
   final int   LOCKED    = 1;
   final int   LOCKING_1 = 2;    // Slow rotation
   final int   LOCKING_2 = 3;    // Zoom
   final int   UNLOCKING = 4;    // Reverse of zoom
   int      m_nMode;
   
   // Locked face, if any
   pcFace      m_faceLocked;

   // User-configurable information

   MediaTracker   m_mediaTracker = new MediaTracker(this);
   int            m_nWindowWidth;
   int            m_nWindowHeight;


   // Mouse stuff
   int      m_nMouseX;     // Position of mouse down or drag
   int      m_nMouseY;
   boolean  m_bButtonDown;
   long     m_lTimeFirstClick;   // Event.when for first click of double-click
   final long  DOUBLE_CLICK_WINDOW = 500;    // ms between clicks

   // Parameters on when to stop animation
   boolean  m_bStopOnSelect = true;
   
   // Animation control
   Thread   m_threadAnim;
   long     m_lStartTime;
   long     m_lPrevTime;

   boolean  m_bInitialized;



   /**************************************************
    *  Method:  init
    *
    */   
   public void init()
      {
      start();
      }



   /**************************************************
    *  Method:  loadingMessage
    *
    */   
   private void loadingMessage(String stringMessage, Font font, Color colorFore, Color colorBack)
      {
      Graphics gr = getGraphics();

      gr.setColor(colorBack);
      gr.fillRect(0, 0, m_nWindowWidth, m_nWindowHeight);
      gr.setColor(colorFore);
      gr.setFont(font);

      FontMetrics fm = gr.getFontMetrics();
      gr.drawString(stringMessage, (m_nWindowWidth - fm.stringWidth(stringMessage)) / 2, 
               m_nWindowHeight / 2);
      gr.dispose();
      }

   /**************************************************
    *  Method:  makeFaceVertices
    *
    */   
   private int[] makeFaceVertices(int n0, int n1, int n2, int n3)
      {
      int[] nVertices;

      nVertices = new int[4];

      nVertices[0] = n0;
      nVertices[1] = n1;
      nVertices[2] = n2;
      nVertices[3] = n3;

      return nVertices;
      }


   /**************************************************
    *  Method:  start
    *
    */   
   public void start()
      {
      // Starts the animation thread only once. Initialization runs on that thread, not here.
      if (m_threadAnim == null)
         {
         m_threadAnim = new Thread(this);
         m_threadAnim.start();
         }
      }



   /**************************************************
    *  Method:  stop
    *
    */   
   public void stop()
      {
      if (m_threadAnim != null)
         {
         m_threadAnim.stop();
         m_threadAnim = null;
         }
      }



   /**************************************************
    *  Method:  cubeMaker
    *
    */   
   private pcModel cubeMaker()
      {
      // Builds 8 corner vertices at plus or minus 1 and 6 quadrilateral faces. The last pcFace
      // argument is the index that the lock code switches on as m_nNormal, so it must stay in step
      // with the cases in run().
      pcModel modelCube = new pcModel(8, 6);

      modelCube.specifyVertex(0, new pcVector(-1,-1,-1));
      modelCube.specifyVertex(1, new pcVector(-1, 1,-1));
      modelCube.specifyVertex(2, new pcVector( 1, 1,-1));
      modelCube.specifyVertex(3, new pcVector( 1,-1,-1));
      modelCube.specifyVertex(4, new pcVector(-1,-1, 1));
      modelCube.specifyVertex(5, new pcVector(-1, 1, 1));
      modelCube.specifyVertex(6, new pcVector( 1, 1, 1));
      modelCube.specifyVertex(7, new pcVector( 1,-1, 1));

      modelCube.specifyFace(0, new pcFace(4, makeFaceVertices(3, 2, 1, 0), 0));
      modelCube.specifyFace(1, new pcFace(4, makeFaceVertices(4, 5, 6, 7), 1));
      modelCube.specifyFace(2, new pcFace(4, makeFaceVertices(0, 1, 5, 4), 2));
      modelCube.specifyFace(3, new pcFace(4, makeFaceVertices(2, 3, 7, 6), 3));
      modelCube.specifyFace(4, new pcFace(4, makeFaceVertices(0, 4, 7, 3), 4));
      modelCube.specifyFace(5, new pcFace(4, makeFaceVertices(1, 2, 6, 5), 5));

      return modelCube;
      }

   /**************************************************
    *  Method:  mouseDown
    *
    */   
   public boolean mouseDown(Event evt, int nX, int nY)
      {
      m_nMouseX = nX;
      m_nMouseY = nY;
      m_bButtonDown = true;

      // A second click within 500 ms of a click made while LOCKED follows the locked face's URL
      // instead of unlocking. The face is dereferenced here, so a first click that arrives before
      // any face has been locked depends on m_faceLocked already being set.
      if ((evt.when - m_lTimeFirstClick) <= DOUBLE_CLICK_WINDOW &&
          (m_faceLocked.m_stringURL != null))
         {
         m_bButtonDown = false;  // Don't lock onto any face

         URL url;

         if (m_bStopOnSelect)
            stop();

         try
            {
            url = new URL(m_faceLocked.m_stringURL);
            }
         catch (Exception e)
            {
            showStatus("Bad URL");
            return true;
            }

         if (m_faceLocked.m_stringTarget == null)
            getAppletContext().showDocument(url);
         else
            getAppletContext().showDocument(url, m_faceLocked.m_stringTarget);

         return true;
         }

      // The first-click time is recorded only in LOCKED mode, so double-clicks are recognised only
      // on a zoomed face.
      if (m_nMode == LOCKED)
         m_lTimeFirstClick = evt.when;

      return true;
      }


   /**************************************************
    *  Method:  mouseDrag
    *
    */   
   public boolean mouseDrag(Event evt, int nX, int nY)
      {
      if (m_bInitialized)
         {
         // The yaw rate scales linearly with the pointer's offset from the centre. At the window
         // edge it reaches plus or minus m_dMaxTumblingRate, and at the centre it is 0.
         m_dYawRate  = -(nX - m_nWindowWidth/2) / (double)m_nWindowWidth
                  * m_dMaxTumblingRate * 2.0;
         m_dPitchRate= -(nY - m_nWindowHeight/2) / (double)m_nWindowHeight 
                  * m_dMaxTumblingRate * 2.0;
         }
      return true;
      }

   /**************************************************
    *  Method:  mouseMove
    *
    */   
   public boolean mouseMove(Event evt, int nX, int nY)
      {
      if (m_bInitialized)
         {
         m_dYawRate  = -(nX - m_nWindowWidth/2) / (double)m_nWindowWidth 
                  * m_dMaxTumblingRate * 2.0;
         m_dPitchRate= -(nY - m_nWindowHeight/2) / (double)m_nWindowHeight 
                  * m_dMaxTumblingRate * 2.0;
         }
      return true;
      }

   /**************************************************
    *  Method:  initialization
    *
    */   
   private void initialization()
      {
      //////////////////////////////////////////////////////
      //
      // Make the cube
      //

      m_modelCube = cubeMaker();
      m_objectCube = new pcObject(m_modelCube);
      m_objectCube.m_vector.m_dZ = CUBE_Z0;


      //////////////////////////////////////////////////////
      //
      // Get properties
      //

      Dimension dimension = size();
      m_nWindowWidth = dimension.width;
      m_nWindowHeight= dimension.height;

      Font  fontLoading = new Font("Helvetica", Font.PLAIN, 14);

      // The rendering assumes a square viewpoint. stop() is called from the animation thread
      // itself, so execution of this method ends there.
      if (m_nWindowWidth != m_nWindowHeight)
         {
         String stringTooSquare = "Applet window not square";
         loadingMessage(stringTooSquare, fontLoading, Color.white, Color.red);
         stop();
         }


      // Background image+color
      Image    imageBackgrnd = null;
      int      nBackground = 0;
      Color    colorBackgrnd = new Color(0xFFFFFF);
      String   stringBackgrndColor= getParameter("bgColor");
      if (stringBackgrndColor != null)
         {
         // The colour parameters are parsed as hex without a leading '#', for example "FF0000". A
         // non-hex value throws NumberFormatException.
         nBackground  = Integer.parseInt(stringBackgrndColor, 16);
         colorBackgrnd= new Color(nBackground);
         }


      // Foreground color of the loading messages
      int      nForeground  = 0x000000;
      String   stringForegroundColor= getParameter("fgColor");
      if (stringForegroundColor != null)
         nForeground  = Integer.parseInt(stringForegroundColor, 16);
      Color    colorForeground  = new Color(nForeground);


      // Want to stop animation when some face is clicked on
      String   stringStopOnSelect = getParameter("stopOnSelect");
      if (stringStopOnSelect != null)
         if (stringStopOnSelect.equalsIgnoreCase("false"))
            m_bStopOnSelect = false;


      // Fake 3D stuff
      int      nLighting = 0;
      String stringLighting = getParameter("lighting");
      if (stringLighting != null)
         {
         // Any other lighting value leaves nLighting at 0.
         if (stringLighting.equalsIgnoreCase("linear"))   nLighting = 1;
         if (stringLighting.equalsIgnoreCase("sqrt"))     nLighting = 2;
         }
      
      int nMaxRPM = 0;
      String stringMaxRPM = getParameter("maxRPM");
      if (stringMaxRPM != null)
         nMaxRPM = Integer.parseInt(stringMaxRPM);
      if (nMaxRPM <= 0)
         nMaxRPM = DEFAULT_MAX_RPM;
      // Converts RPM to rad/s. The default of 10 RPM gives 10/60*2*pi, about 1.047 rad/s. Zero,
      // negative or missing values fall back to the default.
      m_dMaxTumblingRate = nMaxRPM / 60.0 * 2.0 * Math.PI;
      m_dPitchRate = m_dMaxTumblingRate / 2.0; // x is half y
      m_dYawRate = m_dMaxTumblingRate;

      int nMaxStep = 0;
      String stringMaxStep = getParameter("maxAngleStep");
      if (stringMaxStep != null)
         nMaxStep = Integer.parseInt(stringMaxStep);
      if (nMaxStep <= 0)
         nMaxStep = DEFAULT_MAX_STEP;
      // Converts degrees to radians. The default of 6 degrees gives about 0.105 rad per frame.
      m_dMaxTumblingInc = (double)nMaxStep / 180. * Math.PI;


      // Load background from URL found in parameters
      nBackground  = 0;
      stringBackgrndColor = getParameter("bgImage");
      if (stringBackgrndColor != null)
         {
         loadingMessage("Loading background.", fontLoading, colorForeground, colorBackgrnd);

         Image image = getImage(getDocumentBase(), stringBackgrndColor);
         m_mediaTracker.addImage(image, 0);

         // This polls every 100 ms until the tracker reports the image as done, whether it loaded
         // or failed; a picture that failed is not tiled and the background colour stays.
         while (true)
            {
            if (m_mediaTracker.checkID(0, true))
               break;
            try {Thread.sleep(100);} catch (InterruptedException e) {}
            }


         if (image != null && !m_mediaTracker.isErrorID(0))
            {
            int      nWidth       = image.getWidth(null);
            int      nHeight      = image.getHeight(null);
            int      x;
            int      y;

            // Tile the image over the off-screen graphics
            imageBackgrnd = createImage(m_nWindowWidth, m_nWindowHeight);
            Graphics grOffScreen = imageBackgrnd.getGraphics();
            // The image is tiled from the top-left corner, and the last row and column are clipped
            // by the off-screen image bounds. A width or height of 0 or less would keep this loop
            // from advancing.
            for (x=0; x<m_nWindowWidth; x+=nWidth)
               for (y=0; y<m_nWindowHeight; y+=nHeight)
                  grOffScreen.drawImage(image, x, y, null);
      
            grOffScreen.dispose();
            }
         }


      // Faces image data
      for (int f=0; f<6; f++)
         {
         loadingMessage("Loading image "+f, fontLoading, colorForeground, colorBackgrnd);

         boolean  bFaceDefined = false;
         Image    image;

         String   stringImage = getParameter("image"+f);
         if (stringImage != null)
            {
            image = getImage(this.getDocumentBase(), stringImage);

            // Force wait for image loading
            m_mediaTracker.addImage(image, f+1);
            // Image IDs 1 to 6 keep the faces separate from the background's ID 0.
            while (true)
               {
               if (m_mediaTracker.checkID(f+1, true))
                  break;
               try {Thread.sleep(100);} catch (InterruptedException e) {}
               }

            // A picture that failed to load leaves the face undefined.
            if (image != null && !m_mediaTracker.isErrorID(f+1))
               {
               bFaceDefined = true;

               int nWidth  = image.getWidth(null);
               int nHeight = image.getHeight(null);
               // One int per pixel from the PixelGrabber, in row-major order with a scan width of
               // nWidth.
               int numPixels = nWidth*nHeight;

               m_modelCube.m_face[f].m_nImageData = new int[numPixels];
               int[] pixelBuffer = m_modelCube.m_face[f].m_nImageData;
   
               PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0,
                  nWidth, nHeight, pixelBuffer, 0, nWidth);
               try 
                  {
                  pixelGrabber.grabPixels();
                  } 
               catch (InterruptedException e) 
                  {
                  }
               m_modelCube.m_face[f].m_nImageWidth  = nWidth;
               m_modelCube.m_face[f].m_nImageHeight = nHeight;
               m_modelCube.m_face[f].m_nImagePixels = numPixels;

               image.flush();

               // Flip each row of the pixels
               for (int y=0; y<nHeight; y++)
                  {
                  int  nScan     = y * nWidth;
                  int  nStart    = nScan;
                  int  nEnd      = nStart + nWidth - 1;
                  while (nStart < nEnd)
                     {
                     int   nTemp    = pixelBuffer[nStart];
                     pixelBuffer[nStart++] = pixelBuffer[nEnd];
                     pixelBuffer[nEnd--]   = nTemp;
                     }
                  }
               }
            }

         if (!bFaceDefined)
            {
            loadingMessage("Error on image "+f, fontLoading, Color.white, Color.red);
            stop();
            }


         // Get URL and target for that face
         String   stringURL = "URL"+f;
         m_modelCube.m_face[f].m_stringURL = getParameter(stringURL);

         stringURL = "target"+f;
         m_modelCube.m_face[f].m_stringTarget = getParameter(stringURL);
         }


      /////////////////////////////////////////////////////////////
      //
      // Viewpoint window using background color/image
      //
      m_viewpoint = new pcViewpoint(0, 0, m_nWindowWidth, m_nWindowHeight, this);
      m_viewpoint.setFratio(F_RATIO);

      m_viewpoint.m_colorBackgrnd = colorBackgrnd;
      m_viewpoint.m_nLighting = nLighting;
      if (imageBackgrnd != null)
         m_viewpoint.m_imageBackgrnd = imageBackgrnd;

      m_lStartTime = System.currentTimeMillis();
      m_lPrevTime = m_lStartTime;

      m_bInitialized = true;
      }

   /**************************************************
    *  Method:  run
    *
    */   
   public void run()
      {
      // m_bInitialized is set only at the end of initialization, so a thread restarted after
      // stop() skips reloading only if that first run completed.
      if (!m_bInitialized)
         initialization();

      //
      //  =========================================================
      //  =========================================================
      //
      //         M A I N   A N I M A T I O N   L O O P
      //
      //  =========================================================
      //  =========================================================
      //
      for (;;)
         {
         long lCurrTime = System.currentTimeMillis();
         // The frame time in seconds drives the tumbling rate, so spin speed does not depend on
         // the frame rate.
         double dt   = (double)(lCurrTime - m_lPrevTime) / 1000.0;
         m_lPrevTime = lCurrTime;


         ///////////////////////////////////////////////////////////////
         //
         //  TUMBLING -------   Rotate the cube off-axis
         //
         if (m_nMode == TUMBLING)
            {
            double   aX = m_dPitchRate * dt;
            double   aY = m_dYawRate * dt;

            /*
            Make sure one of the component angles
            is at most the maximum tumbling rate, maintaining the 
            proportion of rotation between x and y, but only
            if the angle increment was greater than the maximum.
            */
            double   dAbsX = Math.abs(aX);
            double   dAbsY = Math.abs(aY);
            // The larger of the two angles is clamped to m_dMaxTumblingInc and both are scaled by
            // the same factor, so the tumbling axis stays the same. This keeps a long frame gap
            // from producing one big jump.
            if (dAbsX > dAbsY)
               {
               if (dAbsX > m_dMaxTumblingInc)
                  {
                  aX *= (m_dMaxTumblingInc / dAbsX);
                  aY *= (m_dMaxTumblingInc / dAbsX);
                  }
               }
            else
               {
               if (dAbsY > m_dMaxTumblingInc)
                  {
                  aX *= (m_dMaxTumblingInc / dAbsY);
                  aY *= (m_dMaxTumblingInc / dAbsY);
                  }
               }

            m_objectCube.m_matrix.rotateWorld(aX, aY, 0);
            }

         ///////////////////////////////////////////////////////////////
         //
         //  LOCKING_1 -------   Rotate the cube face toward -z axis
         //
         //  Point to rotate toward, (x,y,z), is z*normal projected
         //  perpendicular to 0,0,-1.
         //  (0,0,-1 - (z*normal - {z*normal}*(0,0,-1)*(0,0,-1)) = x,y,z
         //
         //  x =  -{z*normal}*x
         //  y =  -{z*normal}*y
         //  z =  -1 + {z*normal}*z
         //  In each case, normal is just a row of the rotation matrix 
         //  times -1.
         if (m_nMode == LOCKING_1 || m_nMode == LOCKING_2)
            {
            double   dX = 0;
            double   dY = 0;
            double   dZ = 0;

           /*------------------------
            Rotate until the face is target
           --------------------------*/
            if (m_nMode == LOCKING_1)
               {
               switch (m_faceLocked.m_nNormal)
                  {
                  case 0:  // xI
                     dX = - m_objectCube.m_matrix.m_dZx;
                     dY = - m_objectCube.m_matrix.m_dZy;
                     dZ = - m_objectCube.m_matrix.m_dZz;
                     break;

                  case 1:  // -xI
                     dX =   m_objectCube.m_matrix.m_dZx;
                     dY =   m_objectCube.m_matrix.m_dZy;
                     dZ =   m_objectCube.m_matrix.m_dZz;
                     break;

                  case 2:  // yI
                     dX = - m_objectCube.m_matrix.m_dXx;
                     dY = - m_objectCube.m_matrix.m_dXy;
                     dZ = - m_objectCube.m_matrix.m_dXz;
                     break;

                  case 3:  // -yI
                     dX =   m_objectCube.m_matrix.m_dXx;
                     dY =   m_objectCube.m_matrix.m_dXy;
                     dZ =   m_objectCube.m_matrix.m_dXz;
                     break;

                  case 4:  // zI
                     dX = - m_objectCube.m_matrix.m_dYx;
                     dY = - m_objectCube.m_matrix.m_dYy;
                     dZ = - m_objectCube.m_matrix.m_dYz;
                     break;

                  case 5:  // -zI
                     dX =   m_objectCube.m_matrix.m_dYx;
                     dY =   m_objectCube.m_matrix.m_dYy;
                     dZ =   m_objectCube.m_matrix.m_dYz;
                     break;
                  }

               //  Now calculate the angular increments such that
               //  the x angle component is the arctangent dX and 
               //  dZ, and the y angle component is arctangent of dY 
               //  and dZ, all reduced by the lock increment.

               double   aX =   Math.atan2(dX,-dZ);
               // The angles are taken against -dZ so that a face whose normal already points along
               // -z gives atan2(0, 1) = 0 on both axes and no further rotation is needed.
               double   aY = - Math.atan2(dY,-dZ);


               /*
               Make sure one of the component angles
               is at most the maximum locking rate, maintaining the 
               proportion of rotation between x and y, but only
               if the angle increment was greater than the maximum.

               If both angles, aX and aY, are within the max increment
               (in absolute value), then set lock mode 3.
               */
               double   dAbsX = Math.abs(aX);
               double   dAbsY = Math.abs(aY);
               if (dAbsX > dAbsY)
                  {
                  if (dAbsX > MAX_LOCK1_INCREMENT)
                     {
                     aY *= (MAX_LOCK1_INCREMENT / dAbsX);
                     aX *= (MAX_LOCK1_INCREMENT / dAbsX);
                     }
                  else
                     m_nMode = LOCKING_2;
                  }
               else
                  {
                  if (dAbsY > MAX_LOCK1_INCREMENT)
                     {
                     aX *= (MAX_LOCK1_INCREMENT / dAbsY);
                     aY *= (MAX_LOCK1_INCREMENT / dAbsY);
                     }
                  else
                     m_nMode = LOCKING_2;
                  }

               m_objectCube.m_matrix.rotateWorld(aY, aX, 0);

               if (m_nMode == LOCKING_2)
                  m_ndxLock2 = 0;
               }
            else
               {
              /*------------------------
               Cube is rotated so endpoint up.  Rotate
               so that the set of lines normal to the faces
               are parallel to the view.  This position is
               just (0,0,+/-1) for the cube face.
              --------------------------*/
               if (m_ndxLock2 == 0)
                  {
                  switch (m_faceLocked.m_nNormal)
                     {
                     case 0:  // xI
                        dX =   m_objectCube.m_matrix.m_dXx;
                        dY =   m_objectCube.m_matrix.m_dXy;
                        break;

                     case 1:  // -xI
                     case 4:
                        dX = - m_objectCube.m_matrix.m_dXx;
                        dY = - m_objectCube.m_matrix.m_dXy;
                        break;

                     case 2:  // yI
                     case 3:
                     case 5:
                        dX = - m_objectCube.m_matrix.m_dZx;
                        dY = - m_objectCube.m_matrix.m_dZy;
                        break;
                     }

                  double   aZ =   Math.atan2(dX,dY);

                  // For example, a roll of 0.5 rad gives 0.05 rad per frame over the 10 steps.
                  m_dLock2Increment = aZ / (double)LOCK2_STEPS;
                  }

               // The depth is interpolated linearly from CUBE_Z0 to CUBE_Z1. Using (m_ndxLock2+1)
               // makes the last step land exactly on 5.0; step 0 gives 7.3 - 2.3*1/10 = 7.07.
               m_objectCube.m_vector.m_dZ = CUBE_Z0  // Frames away from viewpoint
                        - (CUBE_Z0 - CUBE_Z1)*(m_ndxLock2+1)/(double)LOCK2_STEPS;
               m_objectCube.m_matrix.rotateWorld(0, 0, m_dLock2Increment);

               m_ndxLock2++;
               if (m_ndxLock2 >= LOCK2_STEPS)
                  m_nMode = LOCKED;
               }
            }


         ///////////////////////////////////////////////////////////////
         //
         //  UNLOCKING -------   Rotate the cube face away from -z axis
         //
         //  The object is reduced and rotated as in LOCKING_1/2,
         //  back to some arbitrary location
         //
         if (m_nMode == UNLOCKING)
            {
            // This mirrors the zoom in LOCKING_2 and ends exactly at CUBE_Z0 on the tenth step. It
            // depends on m_ndxLock2 having been reset to 0 when the unlock began.
            m_objectCube.m_vector.m_dZ = CUBE_Z1  // Frames away from viewpoint
                     - (CUBE_Z1 - CUBE_Z0)*(m_ndxLock2+1)/(double)LOCK2_STEPS;
            m_objectCube.m_matrix.rotateWorld(0, 0, -m_dLock2Increment);

            m_ndxLock2++;
            if (m_ndxLock2 >= LOCK2_STEPS)
               m_nMode = TUMBLING;
            }




         ///////////////////////////////////////////////////////////////
         //
         //  Transform object, render and stow LUT
         //
         m_objectCube.transform();
         
         // Before this point the object must be transformed, so that render and picking use this
         // frame's positions.
         boolean bSetLUT = false;   // True if reset picking lookup table
         // The picking table is refreshed only while the cube is zoomed in or is zooming.
         if (m_nMode == LOCKED || m_nMode == LOCKING_2 || m_nMode == UNLOCKING)
            bSetLUT = true;
         m_viewpoint.render(m_objectCube, this, bSetLUT);


         ///////////////////////////////////////////////////////////////
         //
         //  Handle mouse events
         //
         if (m_bButtonDown)
            {
            m_bButtonDown = false;

            // Pick a polygon, if tumbling, then lock onto the one clicked on.
            if (m_nMode == TUMBLING)
               {
               pcPolygon   polygonPick = null;

               // Examine polygons in viewpoint stack in front->back order
               for (int f=0; f<m_viewpoint.m_nPolygons; f++)
                  {
                  if (m_viewpoint.m_polygon[f].containsPoint(m_nMouseX, m_nMouseY))
                     {
                     polygonPick = m_viewpoint.m_polygon[f];
                     break;
                     }
                  }

               if (polygonPick != null)
                  {
                  m_nMode     = LOCKING_1;
                  m_faceLocked= polygonPick.m_face;
                  }
               }

            // This is checked after the TUMBLING pick, so one click either starts a lock or starts
            // an unlock, never both. A click during LOCKING_1 or LOCKING_2 is dropped.
            if (m_nMode == LOCKED)
               {
               m_nMode = UNLOCKING;
               m_ndxLock2 = 0;
               }
            }



         System.gc();


         /*-----------------------------------
         // Use all remaining time on updating the object and
         // world, to give the event loop a chance
         // if nothing is being done.
         -------------------------------------*/
         try {Thread.sleep(0);} catch (InterruptedException e) {stop();}
         }
      }
   }
