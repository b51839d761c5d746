/*
 * Runs a slideshow applet in which each picture curls away from a corner, like a turned page, to
 * reveal the next. init reads the settings and per-picture items from applet parameters. run, on
 * its own thread, loads each picture once into an int pixel array and then loops: paint shows the
 * current frame, the fold position pos moves, and program resamples the current and next pictures
 * into vdata to build the following frame. paint composites that frame offscreen with caption,
 * border and play button, while the mouse handlers freeze the sequence, resume it after a stop, or
 * open a picture's link.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;

public class slideflip extends Applet implements Runnable {

  // Variables
  Thread t = null;

  boolean suspended = false;

  Image oi;
  Image vimage;
  Image photo[];

  PixelGrabber imagegrabber;
  Graphics og;

  int width=0,height=0;
  int bgr,bgg,bgb;
  Color bg;
  
  int total;

  int picw[],pich[];
  /**
   * data[i] holds picture i row by row with row length picw[i]; vdata holds one packed RGB value
   * per applet pixel at index m*width+n.
   */
  int data[][],vdata[];

  int textfontsize=12,textfontstyle=Font.PLAIN;
  String textfont = "TimesRoman";
  Color textcolor = Color.red;
  int fontw=10,fonth=10,fontd=2;
  Font tf;

  /**
   * it[i] holds item i's fields from its parameter: picture file, caption, caption position "x y",
   * and link URL, where a caption or link starting with NONE is ignored.
   */
  String it[][];
  int posx[],posy[];

  boolean loaded=false;
  boolean firsttime=true;

  int delay=100; // milliseconds between plays
  int border=0;
  Color bordercolor;
  boolean borderout=true;
  boolean copyright=false;
  
  int fit=1;    // fit the picture to the applet's dimension, ie picw and pich

  /**
   * id is the picture being turned away and id2 the one revealed; framestep is 1 while playing and
   * 0 while the mouse is inside, so id does not advance then.
   */
  int id=0,id2=0,framestep=1;
  int wstart,vwstart;
  int hstart,vhstart;
  int wstart2,vwstart2;
  int hstart2,vhstart2;
  int pos,dpos=5,flipdirection=0;

  boolean ran=false;

  boolean registered=false;

  int loading=1;

  /**
   * maxrot is how many times the last picture may be reached before the show stops; 0 means no
   * limit.
   */
  int maxrot=0,rot=0,factor=2;

  int waitforclick=0;

  boolean clicked=true;
  boolean go=true;
  /**
   * broom is the play button's margin from the top-right corner, bsize its side, and bmode is 1
   * while the pointer is over it.
   */
  int broom=5,bsize=15,bmode=0;

  int px[],py[];

  public void init() {

    super.init();

    String regcode;

    // read for registration code
    regcode=getParameter("regcode");
    regcode=regcode.trim().toUpperCase();
 
    // The first character becomes an index: digits map to 0 to 9, and letters, shifted down by 7,
    // continue from 10 with A.
    int a=regcode.charAt(0);
    int b=regcode.charAt(regcode.length()-1);
    if (a>57)
      {
        a-=7;
      }
    a=a-48;

    b=b-48;
    int z=999999;
    // Two alternative tests can set registered; each reads a numeric field at an index taken from
    // one end character and checks the other end character against a digit computed from it.
    if (a+3<regcode.length())
      {
        z=(new Integer(regcode.substring(a,a+3))).intValue();
        if (z==553)
          {
            if (b==(a*z)%10)
              registered=true;
          }
      }

    if (!registered)
      {
        if (b+4<regcode.length())
          {
            z=(new Integer(regcode.substring(b,b+4))).intValue();
            if (z==5213)
              {
                if (a==(b+z)%10)
                  registered=true;
              }
          }
      }

    loading=Integer.parseInt(getParameter("loading"));

    int c[];
    // Colours are given as three space-separated integers, red green blue, for example "255 255
    // 255".
    c=parseInt(getParameter("bgcolor"));

    bgr=c[0];
    bgg=c[1];
    bgb=c[2];

    bg=new Color(bgr,bgg,bgb);

    waitforclick=Integer.parseInt(getParameter("waitforclick"));

    if (waitforclick>0)
      clicked=false;

    // The pause parameter is in seconds and is stored as milliseconds, so 3 becomes 3000.
    delay=Integer.parseInt(getParameter("pause"))*1000;

    maxrot=Integer.parseInt(getParameter("nrot"));
    rot=0;
    go=true;

    dpos=Integer.parseInt(getParameter("flipspeed"));

    flipdirection=1;

    if (flipdirection>1 || flipdirection<0)
      {
        ran=true;
        flipdirection=((int)(100*Math.random()))%2;
      }

    // read the border info
    String s[],t[];
    // The border parameter reads "width|r g b|OUT", and any third field not starting with OUT
    // draws the border sunken.
    s=parse(getParameter("border"));
    border=(parseInt(s[0]))[0];
    c=parseInt(s[1]);

    bordercolor=new Color(c[0],c[1],c[2]);

    if ((s[2].trim()).toUpperCase().startsWith("OUT"))
      borderout=true;
    else
      borderout=false;

    // read the text info
    s=parse(getParameter("text"));
    textfont=s[0];
    textfontstyle=parseInt(s[1])[0];
    textfontsize=parseInt(s[2])[0];

    c=parseInt(s[3]);
    textcolor=new Color(c[0],c[1],c[2]);
   
    fit=1;
    total=Integer.parseInt(getParameter("total"));

    photo=new Image[total];

    picw=new int[total];
    pich=new int[total];
    data=new int[total][];

    it=new String[total][4];
    posx=new int[total];
    posy=new int[total];

    // read information for each image item
    for (int i=0;i<total;i++)
      {
        // A size of -1 marks a picture whose dimensions are not yet known; run polls until both
        // are set.
        picw[i]=-1;
        pich[i]=-1;

        showStatus("Reading item "+i+"...");
        // Each item parameter reads "file|caption|x y|link"; the file and link are resolved
        // against the document base.
        t=parse(getParameter("item"+i));
        for (int j=0;j<4;j++)
          it[i][j]=t[j];
  
        c=parseInt(t[2]);
        posx[i]=c[0];
        posy[i]=c[1];
      }

    // Space for the initial offscreen image of our applet
    width = size().width;
    height = size().height;

    resize(width,height);

    oi = createImage(width,height);
    og = oi.getGraphics();

    vdata=new int[width*height];

    if (flipdirection==0)
      pos=0;
    else
      pos=width-1;

    // Integer division: a 200x100 applet gives 2+0/2=2, and a 100x400 one gives 2+4/2=4; run uses
    // it to bound pos.
    factor=2+height/width/2;

    px=new int[4];
    py=new int[4];

    // Points of the play triangle inside the button square; the fourth repeats the first. With
    // width 200: x 183,183,194,183 and y 8,17,12,8.
    px[0]=px[1]=px[3]=width-broom-bsize+3;
    px[2]=width-broom-1;
    py[0]=py[3]=broom+3;
    py[1]=broom+bsize-3;
    py[2]=(py[0]+py[1])/2;
  }

  // cut out var |
  String[] parse(String sin)
    {
      // StringTokenizer skips empty fields, so "a||b" yields two tokens and shifts the positions
      // every caller indexes.
      StringTokenizer st=new StringTokenizer(sin,"|");

      String sout[]=new String[st.countTokens()];
      for (int i=0;i<sout.length;i++)
        sout[i]=st.nextToken();

      return sout;
    }

  // cut out integers
  int[]  parseInt(String sin)
    {
      // A token that is not an integer throws NumberFormatException to the caller.
      StringTokenizer st=new StringTokenizer(sin," ");

      int iout[]=new int[st.countTokens()];
      for (int i=0;i<iout.length;i++)
        iout[i]=Integer.parseInt(st.nextToken());

      return iout;
    }

  public void start() {
    // A thread is created only if none is running, so repeated start calls do not launch a second
    // loop.
    if (t == null) {
      t = new Thread(this);
      t.start();
    }
  }

  public void stop() {
    if (t != null && t.isAlive())
      t.stop();
    // Clearing t also ends the run loop, which keeps going only while the current thread equals t.
    t = null;
    System.gc();
  }

  public void destroy()
    {
      if (oi!=null)
        oi.flush();
      oi=null;
      if (og!=null)
        og.dispose();
      og=null;
      System.gc();
    }

  public void run() {
    int counter=0;

    // Pictures are loaded only on the first run, so a restart after stop reuses the grabbed
    // pixels.
    if (!loaded)
      {
        Graphics g=getGraphics();
        for (int i=0;i<total;i++)
          {
            if (loading==1)
              {
                g.setColor(Color.white);
                g.fillRect(0,0,width,height);
                g.setColor(Color.black);
                g.drawString("Loading "+"\""+it[i][0]+"\""+"...",border+2,30);
              }

            photo[i]=getImage(getDocumentBase(),it[i][0]);
            // getWidth and getHeight return -1 until the image size is known, so this loop polls
            // every 20 ms.
            while (picw[i]<0 || pich[i]<0)
              {
                picw[i]=photo[i].getWidth(this);
                pich[i]=photo[i].getHeight(this);
                // A picture that fails to load stands as a blank one of the applet's size.
                if ((checkImage(photo[i],this)&ERROR)!=0) { picw[i]=width; pich[i]=height; }
                try { Thread.sleep(20); }
                catch (Exception e) {}
              }

            showStatus("Image '"+it[i][0]+"' ("+picw[i]+"x"+pich[i]+") ready");
        
            // Read the image into memory
            data[i]=new int[picw[i]*pich[i]];
            // The scan size picw[i] lays the pixels out as data[i][y*picw[i]+x], which program
            // relies on.
            imagegrabber=new PixelGrabber(photo[i],0,0,picw[i],pich[i],data[i],0,picw[i]);

            try {
              imagegrabber.grabPixels();
                }
            catch (InterruptedException e) {}
          }
        loaded=true;
      }

    // Renders the first frame before the loop so paint has an image to show.
    program();
    System.gc();

    Graphics g=getGraphics();
    while (Thread.currentThread() == t)
      {
        paint(g);
        try
         {
          if (clicked)
            {
              if (flipdirection==0)
                pos+=dpos;
              else
                pos-=dpos;
              // Wrap trace with width 200, factor 2, dpos 5 and direction 1: pos falls from 199 to
              // -201, which is below -200, and (−201+400)%200 resets it to 199.
              if (pos<-width*(factor-1) || pos>width)
                {
                  pos=(pos+(factor*width))%width;

                  if (ran)
                    {
                      flipdirection=((int)(100*Math.random()))%2;
                      if (flipdirection==0)
                        pos=0;
                      else
                        pos=width-1;
                    }

                  // After a completed turn the next picture becomes current and the show pauses
                  // for delay.
                  id=(id+framestep)%total;
                  Thread.sleep(delay);

                  // rot counts arrivals at the last picture; at maxrot the show stops, and with
                  // waitforclick it also waits for the play button.
                  if (maxrot>0)
                    if (id==total-1 && framestep>0)
                      {
                        rot++;
                        if (rot==maxrot && go)
                          {
                            go=false;
                            if (waitforclick>0)
                              clicked=false;
                          }
                      }
                }
              else
               {
                 // Between fold steps the loop sleeps 50 ms, which sets the animation speed
                 // together with dpos.
                 Thread.sleep(50);
               }
           }

          // While stopped, program is skipped and the last picture is pinned, so the frame stays
          // unchanged.
          if (go)
            program();
          else
            {
              id=total-1;
              id2=total-1;
              framestep=0;
            }

          if ((counter++)>1000)
            {
              counter=0;
              System.gc();
            }
          }
        catch (InterruptedException e)
          {}

        // Unregistered copies show a page in the browser during the first two seconds of every
        // fifth minute, which may happen on more than one pass of the loop.
        if (!registered)
          {
            Date d1=new Date();
            if ((d1.getMinutes()%5)==0 && d1.getSeconds()<2)
              try
                {
                  URL url=new URL(getDocumentBase(),"http://www.vendor.example/");
                  getAppletContext().showDocument(url);
                } catch (Exception e){e.printStackTrace();}
                d1=null;
          }
      }
  }

  /**
   * Builds the next frame by mapping each applet pixel to a source pixel: outside the fold from
   * the current picture, stretched within two curl bands, and from the next picture where the
   * current one yields nothing.
   */
  public void program()
    {
      int r=0,g=0,b=0,i=0,j=0,off=0,off2=0;
      int k=0,m=0,n=0,off3=0,off4=0;
      float L2=0;
      float scalx=1,scaly=1,scalx2=1,scaly2=1,midx=width/2f,midy=height/2f;
      float hw=0,hh=0,hw2=0,hh2=0;

      // While the mouse is inside and pos is at or below 0, the front picture is the next one
      // instead.
      int id3=id;

      if (this.pos<=0 && copyright)
        {
          id3=(id+1)%total;
        }

      id2=(id+framestep)%total;

      // fit is always 1, so each picture is scaled to the applet's full size independently on both
      // axes.
      if (fit==1)
        {
          scalx=width/(float)picw[id3];
          scaly=height/(float)pich[id3];
          scalx2=width/(float)picw[id2];
          scaly2=height/(float)pich[id2];
        }

      hw=picw[id3]/2f;
      hh=pich[id3]/2f;

      hw2=picw[id2]/2f;
      hh2=pich[id2]/2f;

      // flip position seen from the corner being turned
      int pos=this.pos;

      // Direction 1 measures the fold from the opposite end, so this.pos going from 199 down to
      // -201 gives a local pos from 1 up to 401 with width 200.
      if (flipdirection==1)
        pos=width-this.pos;

      // k is the width of the curl bands; when pos is 0 or 1, k is 0 and both bands are empty, so
      // rsquare is never used as a zero divisor.
      k=pos/2;
      float rsquare=(float)k*k;
      // Pixels with n+m+L2<0 lie before the diagonal n+m = width+height-pos-(2-√2)k; for example,
      // 200x200 with pos 100 puts it near n+m=271.
      L2=(-(float)Math.sqrt(2)+2f)*k-width-height+pos;

      for (m=0;m<height;m++)
        for (n=0;n<width;n++)
          {
            // The bottom-right square of side pos is the turned-away corner; with 200x200 and pos
            // 100, that is x and y from 100 to 199.
            if (n<width-pos || m<height-pos)
              {
                // The else branch is the band of the rightmost k columns directly above the
                // square, for example x 150..199 and y 50..99.
                if (n<width-k || m<height-pos-k || m>=height-pos)
                  {
                    // The else branch is the band of the bottom k rows directly left of the
                    // square, for example x 50..99 and y 150..199.
                    if (n<width-pos-k || n>=width-pos || m<height-k)
                      {
                        i=(int)((m-midy)/scaly+hh);
                        j=(int)((n-midx)/scalx+hw);
                      }
                    else
                      {
                       off3=n-width+pos+k;
                       off4=m-height+k;

                       // The stretch is 1/sqrt(1-off²/k²), which grows towards a band's far edge
                       // so samples move outward, like a rolled page; off stays below k, so the
                       // root stays positive.
                       float stretchx=1f/(float)Math.sqrt(1f-(float)off4*off4/rsquare);
                       float stretchy=1f/(float)Math.sqrt(1f-(float)off3*off3/rsquare);

                       i=(int)((off4*stretchy+height-k-midy)/scaly+hh);
                       j=(int)((off3*stretchx+width-pos-k-midx)/scalx+hw);
                      }
                   }
                else
                 {
                   off3=n-width+k;
                   off4=m-height+pos+k;
                   
                   float stretchx=1f/(float)Math.sqrt(1f-(float)off4*off4/rsquare);
                   float stretchy=1f/(float)Math.sqrt(1f-(float)off3*off3/rsquare);

                   i=(int)((off4*stretchy+height-pos-k-midy)/scaly+hh);
                   j=(int)((off3*stretchx+width-k-midx)/scalx+hw);
                 }
              }
            else
              {
                // turned-away corner: fall through to the next image
                j=-1;
              }

            off=i*picw[id3]+j;

            // Samples that fall outside the front picture, including the j=-1 corner, take the
            // next picture's pixel instead.
            if (j>=0 && j<=picw[id3]-1 && i>=0 && i<=pich[id3]-1)
              {
                r=(data[id3][off]&0x00ff0000)>>16;
                g=(data[id3][off]&0x0000ff00)>>8;
                b=(data[id3][off]&0x000000ff);
              }
            else
              {
                i=(int)((m-midy)/scaly2+hh2);
                j=(int)((n-midx)/scalx2+hw2);

                off2=i*picw[id2]+j;

                if ((n+m+L2)<0 || j<0 || j>picw[id2]-1 || i<0 || i>pich[id2]-1)
                 {
                   // Only in the row strip height-pos-k/3 < m <= height-k/3 does the background
                   // colour replace the next picture; for 200x200 with pos 100, that is rows 85 to
                   // 184.
                   if (m<=height-k/3 && m>height-pos-k/3)
                    {
                      r=bgr; g=bgg; b=bgb;
                    }
                   else
                    {
                      r=(data[id2][off2]&0x00ff0000)>>16;
                      g=(data[id2][off2]&0x0000ff00)>>8;
                      b=(data[id2][off2]&0x000000ff);
                    }
                 }
                else
                 {
                   r=(data[id2][off2]&0x00ff0000)>>16;
                   g=(data[id2][off2]&0x0000ff00)>>8;
                   b=(data[id2][off2]&0x000000ff);
                 }
              }
          off=m*width+n;
          // Only red, green and blue are kept, so the result is always opaque.
          vdata[off]=new Color(r,g,b).getRGB();
        }
      vimage=createImage(new MemoryImageSource(width,height,vdata,0,width));
    }

  // magic flickerless code (?)
  public synchronized void update(Graphics g)
    {
      // Skips the default clear of the applet area before painting, so the frame is redrawn
      // without a blank flash.
      paint(g);
    }

  /**
   * Composites the frame offscreen in oi and then copies it to the screen; before loading finishes
   * nothing is drawn.
   */
  public synchronized void paint(Graphics g) {
    if (!loaded)
      return;

    if (firsttime)
      {
        // load font information for overlay text
        og.setColor(textcolor);
        // Style 1 is bold, 2 italic and 3 bold italic; any other value gives plain.
        if (textfontstyle==1)
          tf=new Font(textfont,Font.BOLD,textfontsize);
        else
        if (textfontstyle==2)
          tf=new Font(textfont,Font.ITALIC,textfontsize);
        else
        if (textfontstyle==Font.BOLD+Font.ITALIC)
          tf=new Font(textfont,Font.BOLD+Font.ITALIC,textfontsize);
        else
          tf=new Font(textfont,Font.PLAIN,textfontsize);

        og.setFont(tf);
        fonth=og.getFontMetrics().getHeight();
        fontd=og.getFontMetrics().getDescent();
        firsttime=false;
      }

    int id3=this.id;
    // Caption and status follow the next picture once pos is at or below 0.
    if (pos<=0)
      id3=(this.id+framestep)%total;
    
    if (!(it[id3][3].trim()).toUpperCase().startsWith("NONE"))
      showStatus(it[id3][3]);
    else
      showStatus("");

    if (vimage!=null)
      og.drawImage(vimage,0,0,this);

    og.setFont(tf);
    
    fontw=og.getFontMetrics().stringWidth(it[id3][1]);
  
    int x,y;

    x=posx[id3];
    y=posy[id3];

    // The caption is drawn in black at four one-pixel offsets and then in textcolor on top, giving
    // an outline.
    if (!(it[id3][1].trim()).toUpperCase().startsWith("NONE"))
     {
     // shadow
       og.setColor(Color.black);
       og.drawString(it[id3][1],x-1,y);
       og.drawString(it[id3][1],x+1,y);
       og.drawString(it[id3][1],x,y-1);
       og.drawString(it[id3][1],x,y+1);

       og.setColor(textcolor);
       og.drawString(it[id3][1],x,y);
     }

    if (border!=0)
      {
        og.setColor(bordercolor);

        // Each pass draws a 3D rectangle one pixel further in, so the border is border pixels
        // thick and raised when borderout is set.
        for (int i=0;i<border;i++)
            og.draw3DRect(i,i,width-1-i*2,height-1-i*2,borderout);
      }

    if (registered)
      ;
    else
    if (copyright)
      {
        og.setFont(new Font("Helvetica",Font.BOLD,10));
        String ss="slideflip (C) vendor.example 2002";
        int x2=width-og.getFontMetrics().stringWidth(ss)-3-border;
        int y2=height-3-border;

        // aligned at the bottom-right hand side
        og.setColor(Color.blue);
        og.drawString(ss,x2,y2-1);
        og.drawString(ss,x2,y2+1);
        og.drawString(ss,x2-1,y2);
        og.drawString(ss,x2+1,y2);

        og.setColor(Color.cyan);       
        og.drawString(ss,x2,y2);
      }

    // The play button is shown while the show waits for a click, with a red outline when hovered.
    if (waitforclick>0 && !clicked)
      {
        og.setColor(Color.white);
        og.fillRoundRect(width-broom-bsize,broom,bsize,bsize,5,5);
        if (bmode==1)
          og.setColor(Color.red);
        else
          og.setColor(Color.black);

        og.drawRoundRect(width-broom-bsize,broom,bsize,bsize,5,5);
        og.fillPolygon(px,py,4);
      }

    g.drawImage(oi,0,0,this);
  }


  /**
   * Leaving the applet resumes stepping with framestep 1 and hides the notice and the hover state.
   */
  public boolean mouseExit(Event e,int x,int y)
    {
      if (!registered)
        showStatus("slideflip (C) vendor.example 2002");
      else
        showStatus("");

      bmode=0;

      copyright=false;
      framestep=1;
      repaint();
      return true;
    }

  /**
   * Any movement inside the applet freezes the sequence on the current picture and shows its link
   * in the status bar.
   */
  public boolean mouseMove(Event e,int x,int y)
    {
      copyright=true;
      framestep=0;

      int id3=id;

      if (pos<=0)
        id3=(this.id+framestep)%total;

      if (!(it[id3][3].trim()).toUpperCase().startsWith("NONE"))
        showStatus(it[id3][3]);
      else
        showStatus("");

      if (waitforclick>0)
        {
          // The hit test matches the square drawn in paint, edges included.
          if (x>=width-broom-bsize && x<=width-broom &&
              y>=broom && y<=broom+bsize)
            bmode=1;
          else
            bmode=0;
        }

      repaint();
      return true;
    }

  public boolean mouseDown(Event e,int x,int y)
    {
      // A click on the play button restarts the rotation count and resumes the show instead of
      // following a link.
      if (waitforclick>0)
        if (bmode==1)
          {
            go=true;
            rot=0;

            clicked=true;
            repaint();
            return true;
          }

      repaint();

      // click to go to another URL: the one of the picture on screen, by paint's rule, before the
      // click holds it
      
      int id3=this.id;
      // The link chosen is that of the picture paint shows, by the same pos and framestep rule.
      if (pos<=0)
        id3=(this.id+framestep)%total;

      framestep=0;

      if (!(it[id3][3].trim()).toUpperCase().startsWith("NONE"))
        try {
          URL url=null;
          showStatus("Connecting "+it[id3][3]+"...");
          url=new URL(getDocumentBase(),it[id3][3]);
          getAppletContext().showDocument(url);
        } catch (Exception e2) { e2.printStackTrace(); }
      return true;
    }
}
