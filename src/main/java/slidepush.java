/**
 * An applet slideshow that loads a list of pictures named by applet parameters, copies their
 * pixels, then loops a "push" transition in which the current picture is squeezed out along one
 * axis while the next one grows in from the opposite edge. init reads every setting and sizes the
 * per-picture arrays; run loads and grabs the pixels once, then repeatedly moves the seam position
 * pos, calls program to rebuild the frame into pushPixels, and paints it with caption and border
 * through an off-screen buffer. The loop, paint and the mouse handlers share curIndex, framestep,
 * pos and pushDirection, so hovering freezes the slide change and a click opens the picture's
 * link.
 */
public class slidepush extends java.applet.Applet implements Runnable {

  /**
   * The animation thread; run keeps looping only while it is the current thread here, so setting
   * this to null in stop ends the loop.
   */
  Thread thread=null;
  boolean suspended=false;
  java.awt.Image offImage;
  java.awt.Image pushImage;
  java.awt.Image photos[];
  java.awt.image.PixelGrabber grabber;
  java.awt.Graphics offGraphics;
  int width=0, height=0, bgRed, bgGreen, bgBlue;
  java.awt.Color bgColor;
  int total, picWidth[], picHeight[], pixels[][], pushPixels[];
  int textfontsize=12, textfontstyle=java.awt.Font.PLAIN;
  String textfont="TimesRoman";
  java.awt.Color textcolor=java.awt.Color.red;
  int fontWidth=10, fontHeight=10, fontDescent=2;
  java.awt.Font textFont;
  /**
   * Per picture, the four '|' fields of parameter item<i>: image path relative to the document
   * base, caption or NONE, "x y" caption baseline position, and link/status text or NONE.
   */
  String items[][];
  int posX[], posY[];
  boolean loaded=false, firsttime=true;
  int delay=100;
  int border=0;
  java.awt.Color bordercolor;
  boolean borderout=true;
  boolean copyright=false;

  /**
   * curIndex is the picture being pushed out and nextIndex the one coming in; program sets
   * nextIndex to (curIndex+framestep)%total, so framestep 0 makes them equal.
   */
  int curIndex=0, nextIndex=0;
  int framestep=1;

  int wStart1, vwStart1, hStart1, vhStart1;
  int wStart2, vwStart2, hStart2, vhStart2;

  /**
   * pos is the seam along the push axis in pixels: directions 0 and 2 count up from 0, directions
   * 1 and 3 count down from width or height; 0 and 1 are horizontal, 2 and 3 vertical.
   */
  int pos=0, pushStep=5, pushDirection=0;
  boolean randomDir=false;

  boolean registered=false;

  int loading=1;

  /**
   * maxRotations 0 means loop forever; otherwise go turns false once the last picture has been
   * reached that many times.
   */
  int maxRotations=0, rotations=0;
  boolean go=true;

  public void init() {
    super.init();

    // registration code check
    String keycode=getParameter("regcode");
    // The regcode parameter must be present and non-empty, since trim and charAt(0) are applied to
    // it directly.
    keycode=keycode.trim();
    keycode=keycode.toUpperCase();
    // Maps a character to a value: '0'..'9' give 0..9, and letters drop a further 7 so 'A'
    // (65-48=17) gives 10; the last character gets only the digit mapping.
    int keycodeStart=keycode.charAt(0)-48;
    if( keycodeStart > 9 ) keycodeStart -= 7;
    int keycodeEnd=keycode.charAt(keycode.length()-1)-48;
    int i;
    // One accepted form has a fixed three-character number starting at the index given by the
    // first character, plus a digit check on the last; a non-numeric substring throws
    // NumberFormatException out of init.
    if( ((i=keycodeStart+3) < keycode.length()) &&
      (new Integer(keycode.substring(keycodeStart,i)).intValue()==947) &&
      (keycodeEnd == (947*keycodeStart%10)) ) registered=true;
    if( ! registered ) {
      if( (i=keycodeEnd+4) < keycode.length() ) {
        if(  (new Integer(keycode.substring(keycodeEnd,i)).intValue()==5213) &&
          (keycodeStart == ((5213+keycodeEnd)%10)) ) registered=true;
      }
    }

    // loading, pause, nrot, pushspeed, pushdirection and total are all read with Integer.parseInt,
    // so each must be present and numeric.
    loading=Integer.parseInt(getParameter("loading"));

    int rgbColor[];
    // bgcolor is three space-separated integers "r g b".
    rgbColor=parseInt(getParameter("bgcolor"));
    bgRed=rgbColor[0];
    bgGreen=rgbColor[1];
    bgBlue=rgbColor[2];
    bgColor=new java.awt.Color(bgRed,bgGreen,bgBlue);

    // pause is in seconds: pause 3 gives a 3000 ms hold after each completed push.
    delay=1000*Integer.parseInt(getParameter("pause"));

    maxRotations=Integer.parseInt(getParameter("nrot"));
    rotations=0;
    go=true;

    pushStep=Integer.parseInt(getParameter("pushspeed"));

    pushDirection=Integer.parseInt(getParameter("pushdirection"));
    // Any value outside 0..3 picks a random direction now and again after every completed push;
    // 100*random() truncates to 0..99, and %4 gives 0..3.
    if( (pushDirection > 3) || (pushDirection < 0) ) {
      randomDir=true;
      pushDirection=((int) (100.0 * Math.random())) % 4;
    }
    width=size().width;
    height=size().height;
    // The seam starts at the edge the push leaves from.
    if( (pushDirection == 0) || (pushDirection == 2) ) pos=0;
    else if( pushDirection == 1 ) pos = width;
    else pos = height;

    // border is "n|r g b|OUT or IN": n nested one-pixel rectangles, their colour, and raised when
    // the third field starts with OUT.
    String borderstring[]=parse(getParameter("border"));
    border=parseInt(borderstring[0])[0];
    rgbColor=parseInt(borderstring[1]);
    bordercolor=new java.awt.Color(rgbColor[0], rgbColor[1], rgbColor[2]);
    if( borderstring[2].trim().toUpperCase().startsWith("OUT") ) borderout=true;
    else borderout=false;

    // text is "font|style|size|r g b" with style 1 bold, 2 italic, 3 both, anything else plain.
    String textstring[]=parse(getParameter("text"));
    textfont=textstring[0];
    textfontstyle=parseInt(textstring[1])[0];
    textfontsize=parseInt(textstring[2])[0];
    rgbColor=parseInt(textstring[3]);
    textcolor=new java.awt.Color(rgbColor[0], rgbColor[1], rgbColor[2]);

    total=Integer.parseInt(getParameter("total"));
    photos=new java.awt.Image[total];
    picWidth=new int[total];
    picHeight=new int[total];
    pixels=new int[total][];
    items=new String[total][4];
    posX=new int[total];
    posY=new int[total];
    int ind, k;
    for( ind=0; ind < total; ind++ ) {
      // -1 marks the size as unknown so run polls until the image header arrives.
      picWidth[ind]=-1;
      picHeight[ind]=-1;
      showStatus("Reading item "+ind+"...");
      // Each item<i> needs at least four '|' fields, or the copy below runs past the parsed array.
      String item[]=parse(getParameter("item"+ind));
      for( k=0; k < 4; k++) items[ind][k]=item[k];
      int coord[]=parseInt(item[2]);
      posX[ind]=coord[0];
      posY[ind]=coord[1];
    }

    resize(width, height);
    offImage=createImage(width,height);
    offGraphics=offImage.getGraphics();

    // One packed RGB int per applet pixel, refilled by every program call and wrapped into
    // pushImage.
    pushPixels=new int[width*height];
  }

  String[] parse(String input) {
    // StringTokenizer skips empty fields, so "a||b" yields two entries, not three, shifting later
    // fields.
    java.util.StringTokenizer tokens=new java.util.StringTokenizer(input,"|");
    String output[]=new String[tokens.countTokens()];
    for( int i=0; i < output.length; i++ ) {
      output[i]=tokens.nextToken();
    }
    return output;
  }

  int[] parseInt(String input) {
    // "255 0 0" gives {255,0,0}; any non-numeric token throws NumberFormatException.
    java.util.StringTokenizer tokens=new java.util.StringTokenizer(input," ");
    int output[]=new int[tokens.countTokens()];
    for(int i=0; i < output.length; i++ ) {
      output[i]=Integer.parseInt(tokens.nextToken());
    }
    return output;
  }

  public void start() {
    // Only one animation thread exists at a time; after stop clears the field a later start makes
    // a new one.
    if( thread==null ) {
      thread = new Thread(this);
      thread.start();
    }
  }

  public void stop() {
    if( (thread != null) && (thread.isAlive()) ) thread.stop();
      thread=null;
      System.gc();
  }

  public void destroy() {
    if( offImage != null ) offImage.flush();
      offImage=null;
      if( offGraphics != null ) offGraphics.dispose();
      offGraphics=null;
      System.gc();
  }

  public void run() {
    java.awt.Graphics gr;
    // Loading happens once per applet instance; loaded stays true, so a restart after stop skips
    // straight to the animation.
    if( ! loaded ) {
      gr=getGraphics();
      for( int i=0; i < total; i++ ) {
        if( loading==1 ) {
          gr.setColor(java.awt.Color.white);
          gr.fillRect(0,0,width,height);
          gr.setColor(java.awt.Color.black);
          // The loading message sits just inside the border width, 30 pixels down.
          gr.drawString("Loading \""+items[i][0]+"\"...",border+2,30);
        }

        photos[i]=getImage(getDocumentBase(),items[i][0]);

        // getWidth and getHeight return -1 until the image header is known, so this polls every 20
        // ms.
        while( (picWidth[i] < 0) || (picHeight[i] < 0) ) {
          picWidth[i]=photos[i].getWidth(this);
          picHeight[i]=photos[i].getHeight(this);
          // A picture that fails to load stands as a blank one of the applet's size.
          if( (checkImage(photos[i],this) & ERROR) != 0 ) { picWidth[i]=width; picHeight[i]=height; }

          try {
            Thread.sleep(20);
          } catch(Exception e) {
          }
        }

        showStatus("Image '"+items[i][0]+"' ("+picWidth[i]+"x"+picHeight[i]+") ready");

        // Row-major copy of the picture, picWidth[i] ints per row, which program indexes as
        // y*picWidth+x; an interrupted grab is ignored.
        pixels[i]=new int[picWidth[i]*picHeight[i]];
        grabber = new java.awt.image.PixelGrabber(photos[i],0,0,picWidth[i],picHeight[i],
                                                  pixels[i],0,picWidth[i]);
        try {
          grabber.grabPixels();
        } catch(InterruptedException e) {
        }
      }
      loaded=true;
    }

    // Builds the first frame before the loop paints anything.
    program();

    java.lang.System.gc();

    int cnt;
    gr=getGraphics();
    cnt=0;
    while( java.lang.Thread.currentThread()==thread ) {
      paint(gr);

      try {
        // Example, direction 0, width 200, pushspeed 5: pos runs 5,10,...,200 with a 50 ms step
        // each; at 205 it wraps to (205+200)%200=5 unless a random direction resets it.
        if( (pushDirection==0) || (pushDirection==2) ) pos+=pushStep;
        else pos-=pushStep;
        if( (pushDirection==0) || (pushDirection==1) ) {
          if( (pos >= 0) && (pos <= width) ) {
            Thread.sleep(50);
          } else {
            // The frame on screen was built at the seam's far edge, so the next picture is fully
            // in; curIndex advances, the repaint shows the new caption and status over it, and the
            // sleep holds it for the pause.
            pos=(pos+width)%width;

            if( randomDir ) {
              pushDirection=((int) (100.0 * Math.random())) % 4;
              if( (pushDirection==0) || (pushDirection==2) ) pos=0;
              else if( pushDirection == 1 ) pos = width;
              else pos = height;
            }

            curIndex=(curIndex+framestep)%total;
            paint(gr);
            Thread.sleep(delay);

            // A rotation is counted each time the last picture becomes current, and only while
            // slides are advancing.
            if( (maxRotations > 0) && (framestep > 0) && (curIndex == total-1) ) {
              rotations++;
              if( (rotations == maxRotations) && go ) go=false;
            }
          }
        } else {
          if( (pos >= 0) && (pos <= height) ) {
            Thread.sleep(50);
          } else {
            pos=(pos+height)%height;

            if( randomDir ) {
              pushDirection=((int) (100.0 * Math.random())) % 4;
              if( (pushDirection==0) || (pushDirection==2) ) pos=0;
              else if( pushDirection == 1 ) pos = width;
              else pos = height;
            }

            curIndex=(curIndex+framestep)%total;
            paint(gr);
            Thread.sleep(delay);

            if( (maxRotations > 0) && (framestep > 0) && (curIndex == total-1) ) {
              rotations++;
              if( (rotations == maxRotations) && go ) go=false;
            }
          }
        }

        // When rotations are done no new frames are built and both indexes are pinned to the last
        // picture with framestep 0, so the loop keeps repainting it; this runs every pass,
        // overriding mouseExit.
        if( go ) program(); else {
          curIndex=total-1;
          nextIndex=total-1;
          framestep=0;
        }

        // Forces a collection roughly every thousand passes, since each frame creates a new image.
        if( cnt++ > 1000 ) {
          cnt=0;
          java.lang.System.gc();
        }
      } catch (InterruptedException e) {
      }

      // While unregistered, when the clock minute is a multiple of five and the seconds are under
      // two, the browser is sent to a fixed page; with 50 ms passes this can fire several times
      // within that window.
      if( ! registered ) {
        java.util.Date timer=new java.util.Date();
        if( (timer.getMinutes()%5) == 0 ) {
          if( timer.getSeconds() < 2 ) {
            try {
              java.net.URL rURL=new java.net.URL(getDocumentBase(),"http://www.demo-author.example/");
              getAppletContext().showDocument(rURL);
            } catch( Exception e ) {
              e.printStackTrace();
            }
          }
        }
      }
    }
  }

  /**
   * Fills pushPixels with one transition frame for the current pos and direction, then wraps it as
   * pushImage.
   */
  public void program() {
    float kx1, kx2, ky1, ky2;
    int cntx, cnty;

    kx1=1.0f;
    ky1=1.0f;
    kx2=1.0f;
    ky2=1.0f;

    float docx=(float) width/2.0f;
    float docy=(float) height/2.0f;

    float jx1, jy1;
    float jx2, jy2;

    int imgx1, imgy1, imgc1;
    int imgx2, imgy2, imgc2;
    float imgx1mid, imgy1mid;
    float imgx2mid, imgy2mid;

    int rr, gg, bb;

    // Each frame recomputes nextIndex, so a framestep change from the mouse handlers takes effect
    // on the next frame.
    nextIndex=(curIndex+framestep)%total;

    imgx1mid=(float)picWidth[curIndex]/2.0f;
    imgy1mid=(float)picHeight[curIndex]/2.0f;
    imgx2mid=(float)picWidth[nextIndex]/2.0f;
    imgy2mid=(float)picHeight[nextIndex]/2.0f;

    // Along the push axis the outgoing picture is scaled by the remaining share and the incoming
    // by the covered share: width 200, pos 50 gives kx1=150/200=0.75 and kx2=51/200=0.255.
    if( pushDirection == 0 ) {
      kx1=((float)width-(float)pos)/(float)width;
      kx2=((float)pos+1.0f)/(float)width;
    } else if( pushDirection == 1 ) {
      kx2=((float)width-(float)pos)/(float)width;
      kx1=((float)pos+1.0f)/(float)width;
    } else if( pushDirection == 2 ) {
      ky1=((float)height-(float)pos)/(float)height;
      ky2=((float)pos+1.0f)/(float)height;
    } else {
      ky2=((float)height-(float)pos)/(float)height;
      ky1=((float)pos+1.0f)/(float)height;
    }

    for( cnty=0; cnty < height; cnty++ ) {
      for( cntx=0; cntx < width; cntx++ ) {
        if( pushDirection == 0 ) {
          // Across the axis the outgoing scale falls linearly from 1 at the seam to kx1 at the far
          // edge (cntx=pos gives 1, cntx=200 gives 0.75), tapering the picture; dividing by the
          // scale and adding the half size keeps it centred on the applet's middle row.
          ky1=1.0f + ((kx1 - 1.0f) * ((float) cntx - (float) pos ))/((float) (width-pos));
          jx1=((float)cntx - (float)pos)/kx1;
          jy1=((float)cnty - docy)/ky1;

          imgx1=(int)jx1;
          imgy1=(int)(jy1+imgy1mid);
        } else if( pushDirection == 1 ) {
          ky1=((float)cntx + kx1 * ((float)pos + 1.0f - (float)cntx)) / ((float) pos + 1.0f);
          jx1=(float)cntx/kx1;
          jy1=((float)cnty - docy)/ky1;

          imgx1=(int)jx1;
          imgy1=(int)(jy1+imgy1mid);
        } else if( pushDirection == 2 ) {
          kx1=1.0f + ((ky1 - 1.0f) * ((float) cnty - (float) pos ))/((float) (height-pos));
          jx1=((float)cntx - docx)/kx1;
          jy1=((float)cnty - (float)pos)/ky1;

          imgx1=(int)(jx1+imgx1mid);
          imgy1=(int)jy1;
        } else {
          kx1=((float)cnty + ky1 * ((float)pos + 1.0f - (float)cnty)) / ((float) pos + 1.0f);
          jx1=((float)cntx - docx)/kx1;
          jy1=(float)cnty/ky1;

          imgx1=(int)(jx1+imgx1mid);
          imgy1=(int)jy1;
        }
        // Samples outside the outgoing picture take the background colour.
        imgc1=imgy1*picWidth[curIndex]+imgx1;
        if( (imgx1 < 0) || (imgx1 > (picWidth[curIndex]-1)) || (imgy1 < 0) || (imgy1 > (picHeight[curIndex]-1)) ) {
          rr=bgRed;
          gg=bgGreen;
          bb=bgBlue;
        } else {
          rr=(pixels[curIndex][imgc1] & 0xff0000) >> 16;
          gg=(pixels[curIndex][imgc1] & 0xff00) >> 8;
          bb=pixels[curIndex][imgc1] & 0xff;
        }

        if( pushDirection == 0 ) {
          // The incoming scale runs from kx2 at the far edge (cntx=0 gives 0.255) to about 1 at
          // the seam, mirroring the outgoing taper.
          ky2=((float)cntx + kx2 * ((float)pos + 1.0f - (float)cntx)) / ((float) pos + 1.0f);
          jx2=(float)cntx/kx2;
          jy2=((float)cnty - docy)/ky2;

          imgx2=(int)jx2;
          imgy2=(int)(jy2+imgy2mid);
        } else if( pushDirection == 1 ) {
          ky2=1.0f + ((kx2 - 1.0f) * ((float) cntx - (float) pos ))/((float) (width-pos));
          jx2=((float)cntx - (float)pos)/kx2;
          jy2=((float)cnty - docy)/ky2;

          imgx2=(int)jx2;
          imgy2=(int)(jy2+imgy2mid);
        } else if( pushDirection == 2 ) {
          kx2=((float)cnty + ky2 * ((float)pos + 1.0f - (float)cnty)) / ((float) pos + 1.0f);
          jx2=((float)cntx - docx)/kx2;
          jy2=(float)cnty/ky2;

          imgx2=(int)(jx2+imgx2mid);
          imgy2=(int)jy2;
        } else {
          kx2=1.0f + ((ky2 - 1.0f) * ((float) cnty - (float) pos ))/((float) (height-pos));
          jx2=((float)cntx - docx)/kx2;
          jy2=((float)cnty - (float)pos)/ky2;

          imgx2=(int)(jx2+imgx2mid);
          imgy2=(int)jy2;
        }
        imgc2=imgy2*picWidth[nextIndex]+imgx2;
        if( (imgx2 < 0) || (imgx2 > (picWidth[nextIndex]-1)) || (imgy2 < 0) || (imgy2 > (picHeight[nextIndex]-1)) ) {
          // Each pixel keeps the outgoing colour on its side of the seam (direction 0: cntx >=
          // pos) and the incoming one elsewhere, falling back to background where the incoming
          // sample lies outside its picture.
          if( pushDirection == 0 ) {
            rr=cntx >= pos ? rr : bgRed;
            gg=cntx >= pos ? gg : bgGreen;
            bb=cntx >= pos ? bb : bgBlue;
          } else if( pushDirection == 1 ) {
            rr=cntx < pos ? rr : bgRed;
            gg=cntx < pos ? gg : bgGreen;
            bb=cntx < pos ? bb : bgBlue;
          } else if( pushDirection == 2 ) {
            rr=cnty >= pos ? rr : bgRed;
            gg=cnty >= pos ? gg : bgGreen;
            bb=cnty >= pos ? bb : bgBlue;
          } else {
            rr=cnty < pos ? rr : bgRed;
            gg=cnty < pos ? gg : bgGreen;
            bb=cnty < pos ? bb : bgBlue;
          }
        } else {
          if( pushDirection == 0 ) {
            rr=cntx >= pos ? rr : (pixels[nextIndex][imgc2] & 0xff0000) >> 16;
            gg=cntx >= pos ? gg : (pixels[nextIndex][imgc2] & 0xff00) >> 8;
            bb=cntx >= pos ? bb : pixels[nextIndex][imgc2] & 0xff;
          } else if( pushDirection == 1 ) {
            rr=cntx < pos ? rr : (pixels[nextIndex][imgc2] & 0xff0000) >> 16;
            gg=cntx < pos ? gg : (pixels[nextIndex][imgc2] & 0xff00) >> 8;
            bb=cntx < pos ? bb : pixels[nextIndex][imgc2] & 0xff;
          } else if( pushDirection == 2 ) {
            rr=cnty >= pos ? rr : (pixels[nextIndex][imgc2] & 0xff0000) >> 16;
            gg=cnty >= pos ? gg : (pixels[nextIndex][imgc2] & 0xff00) >> 8;
            bb=cnty >= pos ? bb : pixels[nextIndex][imgc2] & 0xff;
          } else {
            rr=cnty < pos ? rr : (pixels[nextIndex][imgc2] & 0xff0000) >> 16;
            gg=cnty < pos ? gg : (pixels[nextIndex][imgc2] & 0xff00) >> 8;
            bb=cnty < pos ? bb : pixels[nextIndex][imgc2] & 0xff;
          }
        }
        // Color.getRGB gives an opaque packed value, so any source transparency is dropped.
        pushPixels[cnty*width+cntx]=(new java.awt.Color(rr,gg,bb)).getRGB();
      }
    }

    pushImage=createImage(new java.awt.image.MemoryImageSource(width,height,pushPixels,0,width));
  }

  /**
   * Forwards to paint without clearing, since the off-screen frame covers the whole area.
   */
  public synchronized void update(java.awt.Graphics g)
  {
    paint(g);
  }

  public synchronized void paint(java.awt.Graphics gr) {
    if( ! loaded ) return;

    // The caption font is built once from the style code and reused by every paint.
    if( firsttime ) {
      offGraphics.setColor(textcolor);
      if( textfontstyle == 1 ) textFont=new java.awt.Font(textfont,java.awt.Font.BOLD,textfontsize);
      else if( textfontstyle == 2 ) textFont=new java.awt.Font(textfont,java.awt.Font.ITALIC,textfontsize);
      else if( textfontstyle == 3 ) textFont=new java.awt.Font(textfont,java.awt.Font.BOLD|java.awt.Font.ITALIC,textfontsize);
      else textFont=new java.awt.Font(textfont,java.awt.Font.PLAIN,textfontsize);
      offGraphics.setFont(textFont);
      fontHeight=offGraphics.getFontMetrics().getHeight();
      fontDescent=offGraphics.getFontMetrics().getDescent();
      firsttime=false;
    }

    // The status bar shows the current picture's link text unless it starts with NONE.
    if( ! items[curIndex][3].trim().toUpperCase().startsWith("NONE") ) showStatus(items[curIndex][3]);
    else showStatus("");

    if( pushImage != null ) {
      offGraphics.drawImage(pushImage,0,0,this);
    }
    offGraphics.setFont(textFont);
    fontWidth=offGraphics.getFontMetrics().stringWidth(items[curIndex][1]);

    int cornerx=posX[curIndex];
    int cornery=posY[curIndex];

    // Draws the caption four times in black, shifted one pixel each way, then in the text colour
    // on top, giving an outline; posX/posY are the text baseline.
    if( ! items[curIndex][1].trim().toUpperCase().startsWith("NONE") ) {
      offGraphics.setColor(java.awt.Color.black);
      offGraphics.drawString(items[curIndex][1],cornerx-1,cornery);
      offGraphics.drawString(items[curIndex][1],cornerx+1,cornery);
      offGraphics.drawString(items[curIndex][1],cornerx,cornery-1);
      offGraphics.drawString(items[curIndex][1],cornerx,cornery+1);
      offGraphics.setColor(textcolor);
      offGraphics.drawString(items[curIndex][1],cornerx,cornery);
    }

    if( border != 0 ) {
      offGraphics.setColor(bordercolor);
      // Each pass steps one pixel inward and shrinks by two, so border n draws n nested
      // rectangles.
      for( int i=0; i < border; i++ )
        offGraphics.draw3DRect(i,i,width-1-i*2,height-1-i*2,borderout);
    }

    if( ! registered ) {
      if( copyright ) {
        offGraphics.setFont(new java.awt.Font("Helvetica",java.awt.Font.BOLD,10));
        String copyright="slidepush (C) demo-author.example 2002";
        int ww=width-offGraphics.getFontMetrics().stringWidth(copyright)-3-border;
        int hh=height-3-border;
        offGraphics.setColor(java.awt.Color.blue);
        offGraphics.drawString(copyright,ww,hh-1);
        offGraphics.drawString(copyright,ww,hh+1);
        offGraphics.drawString(copyright,ww-1,hh);
        offGraphics.drawString(copyright,ww+1,hh);
        offGraphics.setColor(java.awt.Color.cyan);
        offGraphics.drawString(copyright,ww,hh);
      }
    }

    // Copies the finished buffer to the screen in one draw.
    gr.drawImage(offImage,0,0,this);
  }

  public boolean mouseExit(java.awt.Event evt, int x, int y) {
    if( ! registered ) showStatus("slidepush (C) demo-author.example 2002");
    else showStatus("");
    copyright=false;
    // Resumes advancing slides after a hover.
    framestep=1;
    repaint();
    return true;
  }

  public boolean mouseMove(java.awt.Event evt, int x, int y) {
    copyright=true;
    // Hovering freezes the slideshow: with framestep 0 the push keeps running but brings the same
    // picture in, and curIndex stops changing.
    framestep=0;
    if( ! items[curIndex][3].trim().toUpperCase().startsWith("NONE") ) showStatus(items[curIndex][3]);
    else showStatus("");
    repaint();
    return true;
  }

  public boolean mouseDown(java.awt.Event evt, int x, int y) {
    repaint();
    framestep=0;
    if( ! items[curIndex][3].trim().toUpperCase().startsWith("NONE") ) {
      try {
        java.net.URL rURL=null;
        showStatus("Connecting "+items[curIndex][3]+"...");
        // The link text is resolved against the document base; a malformed link is caught and
        // printed rather than opened.
        rURL=new java.net.URL(getDocumentBase(),items[curIndex][3]);
        getAppletContext().showDocument(rURL);
      } catch( Exception e ) {
        e.printStackTrace();
      }
    }
    return true;
  }
}
