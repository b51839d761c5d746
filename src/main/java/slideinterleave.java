/*
 * Loads a list of pictures named by applet parameters and plays them as a slide show with an
 * interleaved transition, where alternate bands of the next picture slide in from opposite sides.
 * init reads every parameter and sizes the buffers. run waits for each picture, grabs its pixels
 * once, then loops: it advances pos, calls program to compose the frame into vimage from the pixel
 * arrays, and calls paint to overlay caption, border and notice before copying the offscreen image
 * to the screen. The fields pos, id, id2, dir and frame are shared by the thread and the mouse
 * handlers; hovering sets frame to 0 so the show stops advancing, and clicking opens the current
 * item's link.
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

public class slideinterleave extends Applet implements Runnable {

    Thread t = null;
    boolean suspended = false;
    Image offImage;     
    Image vimage;
    Image photo[]; 
    PixelGrabber pg;
    Graphics offGraphics;
    int width = 0, height = 0;
    
    int bgr, bgg, bgb;
    Color bg;
    /**
     * id is the outgoing picture and id2 the incoming one, always (id+frame)%total after program
     * runs.
     */
    int total, id, id2;
    /**
     * Picture sizes; -1 means not yet known, which is what the wait loop in run polls for.
     */
    int dw[], dh[];
    /**
     * data holds each picture's pixels row by row with stride dw; vdata is the canvas-sized buffer
     * that program fills.
     */
    int data[][], vdata[];
    
    int fontsize=12;
    int fontstyle=0;
    String font="TimesRoman";
    Color fontcolor=Color.red;         // 字體顏色
    int fontw=10,fonth=10,fontd=2;                  //Default font height
    Font tf;
    
    String item[][];
    int posxi[], posyi[];
    boolean loaded = false;
    boolean firsttime=true;
    int delay = 100;
    int border = 0;
    Color bordercolor;
    boolean borderout = true;
    
    boolean copyright = false;
    int fit=1;                         // Fit to canvas
    /**
     * Added to id after each transition; 0 keeps id2 equal to id, so the same picture keeps
     * showing.
     */
    int frame = 1;                   // Step to the next image
    
    int wstart, vwstart, hstart, vhstart, wstart2, vwstart2, hstart2, vhstart2;
    /**
     * pos is how far the current transition has run in pixels, and it grows by ms each tick.
     */
    int pos=0, ms=5;

    int dx=3;
    boolean ran = false;
    /**
     * 1 slides the bands along x, and 2 slides them along y.
     */
    int dir = 0;
    boolean registered=false;
    int loading=1;
    /**
     * After repeat passes end on the last picture, ok turns false and the show freezes there.
     */
    int repeat=0;
    int rot=0;
    boolean ok=true;

    public void init() {
      super.init();
      String key=getParameter("regcode");
      key=key.trim(); key=key.toUpperCase();
      int i=key.charAt(0)-'0';
      if (i>9) i=i-7;
      int j=key.charAt(key.length()-1)-'0';
      int v=842;
      int p=999999;
      // Two alternative checks each compare a group of digits at an offset, taken from one end of
      // the key, and a check digit at the other end; either one passing sets registered.
      if (i+3<key.length() && (new Integer(key.substring(i,i+3))).intValue()==v && j==(i*v)%10) registered=true;
      if (!registered) {
        int j1=j, i1=i;
        if (j1+4<key.length() && (new Integer(key.substring(j1,j1+4))).intValue()==5213 && i1==(j1+5213)%10) registered=true;
      }

      loading = Integer.parseInt(getParameter("loading"));
      // Colour parameters are three space-separated integers for red, green and blue.
      int tmp[] = parseInt(getParameter("bgcolor"));
      bgr=tmp[0]; bgg=tmp[1]; bgb=tmp[2];
      bg = new Color(bgr, bgg, bgb);
      // The pause is given in seconds and kept in milliseconds.
      delay=1000*Integer.parseInt(getParameter("pause"));
      repeat=Integer.parseInt(getParameter("nrot"));
      rot=0;
      ok=true;
      ms=Integer.parseInt(getParameter("interleavespeed"));
      dir=Integer.parseInt(getParameter("direction"));
      // A direction outside 1..2 selects random mode, and run picks a new direction after every
      // transition.
      if (dir>2 || dir<= 0) {
          ran=true;
          // A non-negative int modulo 2 plus 1 always gives 1 or 2.
          dir=((int)(100*Math.random()))%2+1;
      }
      dx=Integer.parseInt(getParameter("bandwidth"));

      // Fields separated by "|": thickness, colour, and a word starting with OUT for raised edges.
      String stmp[] = parse(getParameter("border"));
      border = parseInt(stmp[0])[0];
      tmp = parseInt(stmp[1]);
      bordercolor = new Color(tmp[0], tmp[1], tmp[2]);
      if (stmp[2].trim().toUpperCase().startsWith("OUT")) borderout=true; else borderout=false;
      
      // Fields: font name, style 0 to 3 (plain, bold, italic, both), size, colour.
      stmp = parse(getParameter("text"));
      font=stmp[0];
      fontstyle=parseInt(stmp[1])[0];
      fontsize=parseInt(stmp[2])[0];      
      tmp = parseInt(stmp[3]); fontcolor= new Color(tmp[0], tmp[1], tmp[2]);      
      
      fit=Integer.parseInt(getParameter("canvasfit"));

      total = Integer.parseInt(getParameter("total"));
      photo = new Image[total]; 
      dw = new int[total]; 
      dh = new int[total];
      data = new int[total][];
      posxi = new int[total];
      posyi = new int[total];
      item = new String[total][4];
      // Each item is "image|caption|x y|link"; caption and link are skipped when they start with
      // NONE.
      for (int m=0;m<total;m++) {
          dw[m]=-1; dh[m]=-1;
          showStatus("Reading item "+m+"...");
          stmp = parse((getParameter("item"+m)));
          for (int k=0;k<4;k++) item[m][k] = stmp[k];
          int ti[]=parseInt(stmp[2]); 
          posxi[m]=ti[0]; posyi[m]=ti[1];
      }

      width = size().width;
      height = size().height;
      resize(width, height);
      offImage = createImage(width, height);
      offGraphics = offImage.getGraphics();
      vdata = new int[width*height];
    }

    /**
     * StringTokenizer skips empty tokens, so an empty field between two "|" shifts every later
     * field down by one.
     */
    String[] parse(String s) {
      int m;
      StringTokenizer st = new StringTokenizer(s, "|");
      String[] res= new String[st.countTokens()];
      for (m=0;m<res.length;m++) res[m] = st.nextToken();
      return res;
    }

    /**
     * Any token that is not an integer throws NumberFormatException out of init.
     */
    int[] parseInt(String s) {
      int m;
      StringTokenizer st = new StringTokenizer(s, " ");
      int[] res= new int[st.countTokens()];
      for (m=0;m<res.length;m++) res[m] = Integer.parseInt(st.nextToken());
      return res;
    }

// <<-------------Applet Wrapper--------------->>
    public void start() {
       // Only one animation thread exists at a time; stop clears t so a later start creates a new
       // one.
       if (t == null) {
            t = new Thread(this);
            t.start();
        }

    }
    
    public void stop() {
      if (t != null && t.isAlive()) t.stop();
      t = null;
      System.gc();
    }

    public void destroy() {
      if (offImage!=null) offImage.flush();
      offImage = null;
      if (offGraphics != null) offGraphics.dispose();
      offGraphics = null;
      System.gc();
    }
    
    public void run() {
      int image;
      // Pictures load only once, because loaded stays true across stop and start.
      if (!loaded) {
        Graphics g=getGraphics();
        for (image = 0; image < total; image++) {
          if (loading==1) {
            g.setColor(Color.white); g.fillRect(0,0,width,height);
            g.setColor(Color.black);
            g.drawString("Loading \""+item[image][0]+"\"...",2+border,30);
          }

          photo[image] = getImage(getDocumentBase(), item[image][0]);
          // getWidth and getHeight return -1 until the size is known, so this polls every 20 ms.
          while (dw[image]<0 || dh[image]<0) {
            dw[image] = photo[image].getWidth(this); 
            dh[image] = photo[image].getHeight(this); 
            // A picture that fails to load stands as a blank one of the applet's size.
            if ((checkImage(photo[image], this) & ERROR) != 0) { dw[image] = width; dh[image] = height; }
            try { Thread.sleep(20); } catch (Exception e) { }
          }
          showStatus("Image '"+item[image][0]+"' ("+dw[image]+"x"+dh[image]+") ready");

          // Pixels are grabbed synchronously into a buffer of exactly dw*dh entries.
          data[image] = new int[dw[image] * dh[image]];
          pg = new PixelGrabber(photo[image], 0, 0, dw[image], dh[image], data[image], 0, dw[image]);
          try { pg.grabPixels(); } catch (InterruptedException e) {}
        }
        loaded = true;
      }

      program();

      System.gc(); 
      Graphics g=getGraphics();
      int k=0;
      // The loop ends when stop replaces t, since the current thread no longer matches it.
      while (Thread.currentThread() == t) {
          paint(g);
          try {
              pos=(pos+ms);
              if (dir==1) {
                  // pos is clamped to width on the tick before, so it reaches exactly ms+width.
                  // With width 200 and ms 30: 30, 60 … 180, then 210 is clamped to 200, and then
                  // 230 ends the transition.
                  if (pos==ms+width) {
                    pos=0;
                    if (ran) dir=((int)(100*Math.random()))%2+1;
                    id=(id+frame)%total;
                    paint(g);
                    Thread.sleep(delay);
                    // Counts one pass each time the show arrives at the last picture.
                    if (repeat>0 && frame>0 && id==total-1) {
                        rot=rot+1;
                        if (rot==repeat && ok) ok=false;
                    }
                  } else { 
                      if (pos>width) pos=width; 
                      Thread.sleep(50); 
                  }
              } else {
                  if (pos==ms+height) {
                      pos=0;
                      if (ran) dir=((int)(100*Math.random()))%2+1;
                      id=(id+frame)%total;
                      paint(g);
                      Thread.sleep(delay);
                      if (repeat>0 && frame>0 && id==total-1) {
                        rot=rot+1;
                        if (rot==repeat && ok) ok=false;
                      }
                  } else { 
                      if (pos>height) pos=height; 
                      Thread.sleep(50); 
                  }
              }
              // When passes run out, both ids are pinned to the last picture and frame is set to
              // 0, so program keeps drawing it still.
              if (ok) program(); 
              else {id=total-1; id2=total-1; frame=0;}
              // Collects garbage about every thousand ticks, because program allocates a Color per
              // pixel and a new image each frame.
              if (k++>1000) { k=0; System.gc(); }
          } catch (InterruptedException e) { }
          // While unregistered, a page opens during the first two seconds of every minute that is
          // a multiple of five.
          if (!registered) {
              Date c = new Date();
              int d=c.getMinutes();
              if (d%5==0) {
                  d=c.getSeconds();
                  if (d<2) {
                      try { URL url = new URL(getDocumentBase(), "http://www.slidemaker.example/"); getAppletContext().showDocument(url); }
                      catch (Exception e) {e.printStackTrace();}
                  }
              }
          }
      }
     
    }

    // Renders the current interleave transition frame into vimage
    public void program() {
      Color c;
      int x, y, fi, xs, ys;
      int ri=0, gi=0, bi=0;
      float kx=1, ky=1, kx2=1, ky2=1, hgx, hgy, hgx2, hgy2;
      float wx=width/2.0f, wy=height/2.0f;

      // Recomputed on every call, so a change to frame from the mouse takes effect on the next
      // frame.
      id2=(id+frame)%total;

      // When fit is 1, each picture gets separate x and y factors that stretch it over the whole
      // canvas; otherwise it is shown at 1:1, centred.
      if (fit==1) {
          kx=(float)width/dw[id]; ky=(float)height/dh[id];
          kx2=(float)width/dw[id2]; ky2=(float)height/dh[id2];
      }
      // Canvas points map about the centres: source = (canvas − canvas centre)/scale + picture
      // centre. Example: width 400, dw 200, kx 2 gives x=0 → 0 and x=399 → 199.
      hgx=dw[id]/2.0f; hgy=dh[id]/2.0f;
      hgx2=dw[id2]/2.0f; hgy2=dh[id2]/2.0f;

      int i=0;
      for (y=0;y<height;y++) {
          for (x=0;x<width;x++) {
              fi=id; xs=x; ys=y;
              if (dir==1) {
                  // Bands are dx pixels thick. Even bands show id2 from the left up to pos, odd
                  // bands from the right after width-pos. The +width-pos and -width+pos offsets,
                  // in canvas pixels before the scale, make the incoming picture slide rather than
                  // be revealed in place.
                  if (x<=pos && (y/dx)%2==0) {
                      ys=(int)((y-wy)/ky2+hgy2); xs=(int)((x-wx+width-pos)/kx2+hgx2);
                      fi=id2;
                  } else if (x>=width-pos && (y/dx)%2==1) {
                      ys=(int)((y-wy)/ky2+hgy2); xs=(int)((x-wx-width+pos)/kx2+hgx2);
                      fi=id2;
                  } else {
                      xs=(int)((x-wx)/kx+hgx); ys=(int)((y-wy)/ky+hgy);
                  }
              }
              else {
                  // Same scheme with bands dx columns wide, sliding along y.
                  if (y<=pos && (x/dx)%2==0) {
                      xs=(int)((x-wx)/kx2+hgx2); ys=(int)((y-wy+height-pos)/ky2+hgy2);
                      fi=id2;
                  } else if (y>=height-pos && (x/dx)%2==1) {
                      xs=(int)((x-wx)/kx2+hgx2); ys=(int)((y-wy-height+pos)/ky2+hgy2);
                      fi=id2;
                  } else {
                      xs=(int)((x-wx)/kx+hgx); ys=(int)((y-wy)/ky+hgy);
                  }
              }
              // Points outside the picture, such as those past the sliding edge or from an
              // unscaled smaller picture, take the background colour.
              i=ys*dw[fi]+xs;
              if (xs>=0 && xs<=dw[fi]-1 && ys>=0 && ys<=dh[fi]-1) {
                  // The alpha byte is dropped, so the composed frame is always opaque.
                  ri = (data[fi][i] & (0xff << 16)) >> 16;
                  gi = (data[fi][i] & (0xff << 8)) >> 8;
                  bi = data[fi][i] & 0xff;
              } else {ri=bgr; gi=bgg; bi=bgb;}
              c = new Color(ri, gi, bi);
              vdata[y*width+x] = c.getRGB();
          }
       }
       // A new image is built each frame from vdata.
       vimage = createImage(new MemoryImageSource(width, height, vdata, 0, width));
    }

    /**
     * Skips the default clear-before-paint, since the offscreen image covers the whole canvas
     * anyway.
     */
    public synchronized void update(Graphics g) { paint(g); }

    public synchronized void paint(Graphics g) {
      if (!loaded) return;
      // The font is built on the first paint and its metrics are measured once.
      if (firsttime) {
          offGraphics.setColor(fontcolor);
          if (fontstyle==1) tf=new Font(font, Font.BOLD, fontsize);
          else if (fontstyle==2) tf=new Font(font, Font.ITALIC, fontsize);
          else if (fontstyle==3) tf=new Font(font, Font.BOLD|Font.ITALIC, fontsize);
          else tf=new Font(font, Font.PLAIN, fontsize);
          offGraphics.setFont(tf);
          fonth=offGraphics.getFontMetrics().getHeight();
          fontd=offGraphics.getFontMetrics().getDescent();
          firsttime=false; 
      }
      if (!item[id][3].trim().toUpperCase().startsWith("NONE")) showStatus(item[id][3]);
      else showStatus("");
      if (vimage!=null) offGraphics.drawImage(vimage,  0, 0, this);

      offGraphics.setFont(tf);
      fontw = offGraphics.getFontMetrics().stringWidth(item[id][1]);
      //--Draw Text--
      int dx = posxi[id], dy=posyi[id];
      if (!item[id][1].trim().toUpperCase().startsWith("NONE")) {
          // Four black copies offset by one pixel form an outline behind the coloured text.
          offGraphics.setColor(Color.black);
          offGraphics.drawString(item[id][1],dx-1,dy);
          offGraphics.drawString(item[id][1],dx+1,dy);
          offGraphics.drawString(item[id][1],dx,dy-1);
          offGraphics.drawString(item[id][1],dx,dy+1);
          offGraphics.setColor(fontcolor);
          offGraphics.drawString(item[id][1],dx,dy);
      }

      //-->Frame--
      if (border!=0) {
        offGraphics.setColor(bordercolor);
        // Each ring is inset one pixel more, giving a frame border pixels thick.
        for (int i=0; i<border;i++)
            offGraphics.draw3DRect(i,i,width-1-i*2,height-1-i*2,borderout);
      }

      //-->Copyright--
      if (!registered && copyright) {
          offGraphics.setFont(new Font("Helvetica", Font.BOLD, 10));
          String copy = "slideinterleave (C) slidemaker.example 2002";
          int y = 3, z = offGraphics.getFontMetrics().stringWidth(copy);
          int fx = width-z-y-border, fy = height-y-border;
          offGraphics.setColor(Color.blue);
          offGraphics.drawString(copy,fx,fy-1); offGraphics.drawString(copy,fx,fy+1);
          offGraphics.drawString(copy,fx-1,fy); offGraphics.drawString(copy,fx+1,fy);
          offGraphics.setColor(Color.cyan);
          offGraphics.drawString(copy,fx,fy);
      }
      
      g.drawImage(offImage,0,0,this);
    }


    public boolean mouseExit(Event e, int x, int y) {
        if (!registered) showStatus("slideinterleave (C) slidemaker.example 2002"); 
        else showStatus("");
        // Leaving the applet resumes advancing.
        copyright=false;
        frame=1;
        repaint();
        return true;
    }

    public boolean mouseMove(Event e, int x, int y) {
        copyright=true;
        // Hovering freezes the show on the current picture.
        frame=0;
        if (!item[id][3].trim().toUpperCase().startsWith("NONE")) showStatus(item[id][3]);
        else showStatus("");
        repaint();
        return true;
    }


    public boolean mouseDown(Event e, int x, int y) {
      repaint(); frame=0;
      if (!item[id][3].trim().toUpperCase().startsWith("NONE")) {
        try { 
            URL url = null;
            showStatus("Connecting "+item[id][3]+"...");
            // A relative link resolves against the page's address.
            url = new URL(getDocumentBase(), item[id][3]);
            getAppletContext().showDocument(url);
        } catch (Exception exception) { exception.printStackTrace(); }
      }
      return true;
    }
}
