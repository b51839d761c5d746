/*
 * Runs a slideshow applet in which each picture slides off the canvas while the next one slides in
 * from one of four directions. init reads every setting from applet parameters and allocates the
 * offscreen buffers. run then loads each picture and grabs its pixels into data, after which it
 * loops: program builds the next frame pixel by pixel into vdata and vimage, and paint composes
 * that frame with caption, border and notice in oi before copying it to the screen. pos, id, id2,
 * framestep and shiftdirection are shared by the animation thread and the mouse handlers, which
 * pause the advance by setting framestep to 0.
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

/**
 * The animation thread t and the AWT event thread both read and write the fields below; only
 * update and paint are synchronized.
 */
public class slideshift extends Applet implements Runnable {

    Thread t=null;
    boolean suspended=false;
    /**
     * photo holds the loaded pictures; oi with its graphics og is the offscreen frame that paint
     * composes, and vimage is the frame that program builds from vdata.
     */
    Image oi,vimage,photo[];
    PixelGrabber imagegrabber;
    Graphics og;
    int width=0,height=0,bgr,bgg,bgb;
    Color bg;
    /**
     * data[k] holds picture k's pixels as packed RGB ints, row by row with picw[k] per row; vdata
     * holds one int per canvas pixel, indexed j*width+i.
     */
    int total,picw[],pich[],data[][],vdata[];
    
    int textfontsize=12,textfontstyle=Font.PLAIN; String textfont="TimesRoman";
    Color textcolor=Color.red;
    int fontw=10,fonth=10,fontd=2; Font tf;
    
    /**
     * it[k] holds the first four |-separated fields of parameter itemk: file name, caption,
     * caption position and link or status text; posx and posy are parsed from the third field.
     */
    String it[][]; int posx[],posy[];
    boolean loaded=false;
    boolean firsttime=true;
    int delay=100;
    
    int border=0; Color bordercolor; boolean borderout=true;
    boolean copyright=false;

    int fit=1; // canvas to pic fit ratio

    /**
     * id is the picture sliding out and id2 the one sliding in; program recomputes id2 as id plus
     * framestep, modulo total.
     */
    int id=0,id2=0;
    /**
     * With 1 the slideshow advances one picture per slide; with 0, set on mouse move or click or
     * once the rotation ends, id2 equals id, so the same picture slides over itself.
     */
    int framestep=1;
    int wstart,vwstart,hstart,vhstart;
    int wstart2,vwstart2,hstart2,vhstart2;
    /**
     * pos is the slide offset in pixels along the shift axis; each step adds or subtracts dpos.
     */
    int pos=0,dpos=5;
    /**
     * Directions 0 and 2 move pos up from 0, while 1 and 3 move it down from width or height; 0
     * and 1 split the canvas by column, 2 and 3 by row.
     */
    int shiftdirection=0;
    /**
     * Set when the shiftdirection parameter is outside 0 to 3; a new random direction is then
     * drawn after every finished slide.
     */
    boolean ran=false;
    boolean registered=false;
    int loading=1;
    /**
     * A maxrot of 0 keeps the show looping indefinitely.
     */
    int maxrot=0,rot=0;
    boolean go=true;

    public void init() {

        int tv,hash,bnum;
        super.init();
        String s=getParameter("regcode");
        s=s.trim(); s=s.toUpperCase();
        // Both checks below read a decimal substring at an offset taken from the first character
        // (digits as 0 to 9, letters from A as 10 upward) or from the last digit, and compare it
        // and a checksum digit; registered stays false if neither matches. A missing regcode
        // parameter makes trim throw, so the parameter is required.
        hash=s.charAt(0)-'0'; if (hash>9) hash=hash-7;
        bnum=s.charAt(s.length()-1)-'0';
        tv=999999;
        
        if ((hash+3<s.length()) &&
            (new Integer(s.substring(hash,hash+3)).intValue()==293) &&
            (bnum==(hash*293)%10)) registered=true;

        if (!registered) {
            bnum=bnum;
            hash=hash;
            tv=bnum;
            if ((tv+4<s.length()) &&
                (new Integer(s.substring(tv,tv+4)).intValue()==5213) &&
                (hash==(tv+5213)%10)) registered=true;
        }

         // misc options
        loading=Integer.parseInt(getParameter("loading"));
        
        // color detail
        
        int i[]=parseInt(getParameter("bgcolor")); bgr=i[0]; bgg=i[1]; bgb=i[2]; // bg color
        bg=new Color(bgr,bgg,bgb);
        
        // animation loop
        
        delay=1000*Integer.parseInt(getParameter("pause"));
        maxrot=Integer.parseInt(getParameter("nrot"));
        rot=0; go=true;
        
        // shifting picture
        
        dpos=Integer.parseInt(getParameter("shiftspeed"));
        shiftdirection=Integer.parseInt(getParameter("shiftdirection"));
        // 100*random() gives 0 to 99, so taking it modulo 4 picks a direction from 0 to 3.
        if ((shiftdirection>3) || (shiftdirection<0)) {
            ran=true; shiftdirection=((int)(100*Math.random()))%4;
        }
        // The canvas size is read here so that pos starts at the right edge for direction 1 and at
        // the bottom for direction 3.
        width=size().width; height=size().height;
        if ((shiftdirection==0) || (shiftdirection==2)) pos=0;
        else if (shiftdirection==1) pos=width;
        else pos=height;
        
        // border option
        
        int k[]; String j[];
        // border needs three |-fields: width in pixels, a space-separated R G B colour, and IN or
        // OUT to choose the 3D look.
        j=parse(getParameter("border")); k=parseInt(j[0]); border=k[0]; // width
        k=parseInt(j[1]); bordercolor=new Color(k[0],k[1],k[2]); // color
        if (j[2].trim().toUpperCase().startsWith("OUT")) borderout=true; // out in
        else borderout=false;
        
        // text detail
        
        j=parse(getParameter("text")); textfont=j[0];
        k=parseInt(j[1]); textfontstyle=k[0]; // style plain, bold, italic, bold italic
        k=parseInt(j[2]); textfontsize=k[0]; // size
        k=parseInt(j[3]); textcolor=new Color(k[0],k[1],k[2]); // color

         // canvas fit

        fit=Integer.parseInt(getParameter("canvasfit"));

         // reading data
        
        total=Integer.parseInt(getParameter("total")); // total amount of images
        photo=new Image[total]; // array of images
        picw=new int[total]; pich=new int[total]; data=new int[total][]; // misc image data prepare
        it=new String[total][4]; posx=new int[total]; posy=new int[total]; // reading arrays
        // Each itemk needs at least four |-fields and a third field holding two integers, or the
        // indexing below throws. A picw or pich of -1 marks a size not yet known.
        for (int j0=0; j0<total; j0++) {
            picw[j0]=-1; pich[j0]=-1;
            showStatus("Reading item "+j0+"...");
            String [] a=parse(getParameter("item"+j0));
            for (int j1=0; j1<4; j1++) it[j0][j1]=a[j1];
            int [] b=parseInt(a[2]);
            posx[j0]=b[0];
            posy[j0]=b[1];
        }
        
        // create offscreen stuff

        resize(width,height);
        oi=createImage(width,height); og=oi.getGraphics(); vdata=new int[width*height];
    }
    
    // parse and parseInt, my specials..
    
    String[] parse(String s) {
        // StringTokenizer drops empty fields, so a||b yields two tokens, not three.
        StringTokenizer st=new StringTokenizer(s,"|"); String sr[]=new String[st.countTokens()];
        for (int i=0; i<sr.length; i++) sr[i]=st.nextToken(); return sr; }
    int[] parseInt(String s) {
        // Any token that is not an integer throws NumberFormatException.
        StringTokenizer st=new StringTokenizer(s," "); int sr[]=new int[st.countTokens()];
        for (int i=0; i<sr.length; i++) sr[i]=Integer.parseInt(st.nextToken()); return sr; }

    public void start() { if (t==null) { t = new Thread(this); t.start(); } }
    public void stop() {
        // Clearing t also ends the run loop, whose condition compares the current thread with t.
        if ((t!=null) && t.isAlive()) t.stop(); t=null; System.gc(); }
    public void destroy() {
        if (oi!=null) oi.flush(); oi=null;
        if (og!=null) og.dispose(); og=null;
        System.gc(); }

    
public void run() {
    
    // loading images to memory

    if (!loaded) {

        Graphics gt=getGraphics(); for (int j=0; j<total; j++) {
                if (loading==1) {
                    gt.setColor(Color.white); gt.fillRect(0,0,width,height);
                    gt.setColor(Color.black); gt.drawString("Loading \""+it[j][0]+"\"...",2+border,30);
                }
                photo[j]=getImage(getDocumentBase(),it[j][0]);
                // getWidth and getHeight return -1 until the size is known, so this polls every 20
                // ms until both are set.
                while ((picw[j]<0) || (pich[j]<0)) {
                    picw[j]=photo[j].getWidth(this);
                    pich[j]=photo[j].getHeight(this);
                    // A picture that fails to load stands as a blank one of the applet's size.
                    if ((checkImage(photo[j],this)&ERROR)!=0) { picw[j]=width; pich[j]=height; }
                    try{Thread.sleep(20);} catch (Exception e) {}
                }
                showStatus("Image '"+it[j][0]+"' ("+picw[j]+"x"+pich[j]+") ready");
                data[j]=new int[picw[j]*pich[j]];
                imagegrabber=new PixelGrabber(photo[j],0,0,picw[j],pich[j],data[j],0,picw[j]);
                // grabPixels blocks until data[j] is filled; an interruption leaves the array only
                // partly filled.
                try {imagegrabber.grabPixels();
                } catch (InterruptedException e) {}
        }
        loaded=true;
    }

    // Builds the first frame before the loop starts painting.
    program(); System.gc();
    
    Graphics p=getGraphics(); int q=0;

    while (Thread.currentThread() == t) { paint(p);
                
        try {

            // update positions
                
            if ((shiftdirection==0) || (shiftdirection==2)) pos+=dpos;
            else pos-=dpos;
                        
            // Once pos passes either end by about dpos, the slide is finished: pos wraps, id
            // advances, and the last built frame, in which the incoming picture fills the canvas,
            // is shown for delay ms. Example: width 200, dpos 5, direction 0: pos reaches 205,
            // which is above 204, and wraps to 5.
            if (((shiftdirection==0) || (shiftdirection==1)) &&
                ((pos<-dpos+1) || (pos>width+dpos-1))) {
                pos=(pos+width)%width; if (ran) {
                    shiftdirection=((int)(100*Math.random()))%4;
                    if ((shiftdirection==0) || (shiftdirection==2)) pos=0;
                    else if (shiftdirection==1) pos=width; else pos=height;
                }
                id=(id+framestep)%total; paint(p); Thread.sleep(delay);
                // rot counts passes that end on the last picture. When it reaches nrot, go turns
                // false and the loop freezes on the last image without redrawing.
                if ((maxrot>0) && (framestep>0) && (id==total-1)) { rot++;
                    if ((rot==maxrot) && go) go=false; }
            } else if (((shiftdirection==2) || (shiftdirection==3)) &&
                       ((pos<-dpos+1) || (pos>height+dpos-1))) {
                pos=(pos+height)%height; if (ran) {
                    shiftdirection=((int)(100*Math.random()))%4;
                    if ((shiftdirection==0) || (shiftdirection==2)) pos=0;
                    else if (shiftdirection==1) pos=width; else pos=height;
                }
                id=(id+framestep)%total; paint(p); Thread.sleep(delay);
                if ((maxrot>0) && (framestep>0) && (id==total-1)) { rot++;
                    if ((rot==maxrot) && go) go=false; }
            } else Thread.sleep(50);
            // When go is false no frame is rebuilt and both indices stay on the last picture, so
            // the display stays as it is.
            if (go) program(); else {id=total-1; id2=total-1; framestep=0; }
            // Forces a garbage collection roughly every hundred passes.
            if (q++>100) { q=0; System.gc(); }
        }
        catch (InterruptedException e) {}
        
        // unregistered: open the vendor page every five minutes
        
        if (!registered) {
            Object o=null; Date today=new Date();
            // Date reports local time; the window is the first two seconds of every fifth minute,
            // and since a pass may last only 50 ms, the page can open more than once within it.
            if ((today.getMinutes()%5==0) && (today.getSeconds()<2)) {
                try {URL u=new URL(getDocumentBase(),"http://www.appletvendor.example/");
                getAppletContext().showDocument(u);} catch (java.lang.Exception exc) {exc.printStackTrace();} o=null; } }}}

public void program() {
    float sx=1.0f,sy=1.0f,sx2=1.0f,sy2=1.0f,cx,cy,hw2,hh2,hw,hh,pm;

    cx=width/2.0f; cy=height/2.0f; // center
    
    // calculate which next image shall be (2)
    
    id2=(id+framestep)%total;

    // With fit 1 each picture is stretched on each axis separately, so its aspect ratio is not
    // kept; any other value leaves the scales at 1 and shows the pictures at natural size,
    // centred.
    if (fit==1) { // scale both images to the canvas
        sx=((float)width/(float)picw[id]);
        sy=((float)height/(float)pich[id]);
        sx2=((float)width/(float)picw[id2]);
        sy2=((float)height/(float)pich[id2]);
    }

    // image centers

    hw=picw[id]/2.0f; // for (1)
    hh=pich[id]/2.0f;
    hw2=picw[id2]/2.0f; // for (2)
    hh2=pich[id2]/2.0f;    
    // Each canvas pixel is mapped back to a source pixel: offset from the canvas centre, minus the
    // slide offset, divided by the scale, plus the image centre. Example: width 200, both images
    // 200 wide, direction 0, pos 50: canvas column 50 reads column 0 of the current image, and
    // column 49 reads column 199 of the next one.
    for (int j=0; j<height; j++) {
        for (int i=0; i<width; i++) {
            int j0,l0,l1,sr1,sg1,sb1,sr2,sg2,sb2;

            // picture region 1
            
            if (shiftdirection==2) pm=pos; else if (shiftdirection==3) pm=pos-height; else pm=0;
            // For directions 2 and 3, pm shifts the current picture vertically by the slide
            // offset.
            j0=(int)(((j-cy-pm)/sy)+hh);
            if (shiftdirection==0) pm=pos; else if (shiftdirection==1) pm=pos-width; else pm=0;
            l0=(int)(((i-cx-pm)/sx)+hw);
            // l1 is only used after the bounds test below, so out-of-range l0 or j0 never index
            // data.
            l1=j0*picw[id]+l0;

            if ((l0<0) || (l0>picw[id]-1) || (j0<0) || (j0>pich[id]-1)) { // outside image: background color
                sr1=bgr;
                sg1=bgg;
                sb1=bgb;
            } else {
                sr1=(data[id][l1] & 0xff0000) >> 16;
                sg1=(data[id][l1] & 0xff00) >> 8;
                sb1=data[id][l1] & 0xff;
            }

            // picture region 2

            if (shiftdirection==2) pm=height-pos; else if (shiftdirection==3) pm=-pos; else pm=0;
            // The incoming picture is offset by the remaining distance; for direction 0, width-pos
            // places it directly left of the current one.
            j0=(int)(((j-cy+pm)/sy2)+hh2);
            if (shiftdirection==0) pm=width-pos; else if (shiftdirection==1) pm=-pos; else pm=0;
            l0=(int)(((i-cx+pm)/sx2)+hw2);
            l1=j0*picw[id2]+l0;
                
            if ((l0<0) || (l0>picw[id2]-1) || (j0<0) || (j0>pich[id2]-1)) {
                sr2=bgr;
                sg2=bgg;
                sb2=bgb;
            } else {
                sr2=(data[id2][l1] & 0xff0000) >> 16;
                sg2=(data[id2][l1] & 0xff00) >> 8;
                sb2=data[id2][l1] & 0xff;
            }            

            // The split at pos chooses the picture: for direction 0, columns at or right of pos
            // show the current picture and those to the left show the incoming one.
            if (shiftdirection==0) {
                sr1=(i>=pos)?sr1:sr2;
                sg1=(i>=pos)?sg1:sg2;
                sb1=(i>=pos)?sb1:sb2;
            } else if (shiftdirection==1) {
                sr1=(i<pos)?sr1:sr2;
                sg1=(i<pos)?sg1:sg2;
                sb1=(i<pos)?sb1:sb2;
            } else if (shiftdirection==2) {
                sr1=(j>=pos)?sr1:sr2;
                sg1=(j>=pos)?sg1:sg2;
                sb1=(j>=pos)?sb1:sb2;
            } else {
                sr1=(j<pos)?sr1:sr2;
                sg1=(j<pos)?sg1:sg2;
                sb1=(j<pos)?sb1:sb2;
            }
            
            // getRGB packs the channels with alpha 255, so every frame pixel is opaque.
            vdata[j*width+i]=new Color(sr1,sg1,sb1).getRGB();
        }
    }
    // A new image is created for every frame; paint draws whichever vimage is current.
    vimage=createImage(new MemoryImageSource(width,height,vdata,0,width)); }

/**
 * Skipping the default background clear avoids flicker, since oi covers the whole canvas.
 */
public synchronized void update(Graphics g) { paint(g); }
public synchronized void paint(Graphics g) {
    
    if (!loaded) return; // repaint just if all is loaded
    
     // prepare text font
    
    if (firsttime) {
        og.setColor(textcolor); // prepare text font
        // Style 1 is bold, 2 italic and 3 both; any other value is plain. The font metrics are
        // read only once.
        if (textfontstyle==1) tf=new Font(textfont,Font.BOLD,textfontsize);
        else if (textfontstyle==2) tf=new Font(textfont,Font.ITALIC,textfontsize);
        else if (textfontstyle==3) tf=new Font(textfont,Font.BOLD|Font.ITALIC,textfontsize);
        else tf=new Font(textfont,Font.PLAIN,textfontsize);
        og.setFont(tf); fonth=og.getFontMetrics().getHeight(); fontd=og.getFontMetrics().getDescent();
        firsttime=false;
    }
    
    // offscreen graphics
    
    if (!it[id][3].trim().toUpperCase().startsWith("NONE")) showStatus(it[id][3]);
    else showStatus("");
    // vimage stays null until program has run once.
    if (vimage!=null) og.drawImage(vimage,0,0,this);

    // write text
    
    og.setFont(tf); fontw=og.getFontMetrics().stringWidth(it[id][1]);
    int posx0=posx[id],posy0=posy[id]; //collect data
    // Drawing the caption in black one pixel off in each of four directions, then in textcolor on
    // top, gives it an outline. A caption starting with NONE, in any case, is not drawn.
    if (!it[id][1].trim().toUpperCase().startsWith("NONE")) {
        og.setColor(Color.black);
        og.drawString(it[id][1],posx0-1,posy0); og.drawString(it[id][1],posx0+1,posy0);
        og.drawString(it[id][1],posx0,posy0-1); og.drawString(it[id][1],posx0,posy0+1);
        og.setColor(textcolor); og.drawString(it[id][1],posx0,posy0);
    }

    // border
    
    if (border!=0) { og.setColor(bordercolor);
        // Each pass draws a 3D rectangle one pixel further in, so border sets the thickness in
        // pixels.
        for (int j=0; j<border; j++)
            og.draw3DRect(j,j,width-1-j*2,height-1-j*2,borderout); }
         
    // copyright
    
    if ((!registered) && copyright) {
        og.setFont(new Font("Helvetica",Font.BOLD,10));
        String s="slideshift (C) appletvendor.example 2002";
        // The notice is right-aligned along the bottom, inside the border.
        int ls=width-og.getFontMetrics().stringWidth(s)-3-border; int ss=height-3-border;
        og.setColor(Color.blue);
        og.drawString(s,ls,ss-1); og.drawString(s,ls,ss+1);
        og.drawString(s,ls-1,ss); og.drawString(s,ls+1,ss);
        og.setColor(Color.cyan); og.drawString(s,ls,ss);
    }
    
    // main offscreen paint
    
    g.drawImage(oi,0,0,this);}

// motion control

public boolean mouseExit(Event evt,int x,int y) {
    // Leaving the applet hides the notice and sets framestep back to 1, so the show resumes
    // advancing.
    if (!registered) showStatus("slideshift (C) appletvendor.example 2002");
    else showStatus(""); copyright=false; framestep=1; repaint(); return true; }
public boolean mouseMove(Event evt,int x,int y) {
    // Moving the mouse over the applet pauses the advance and shows the notice when unregistered.
    copyright=true; framestep=0;
    if (!it[id][3].trim().toUpperCase().startsWith("NONE")) showStatus(it[id][3]);
    else showStatus(""); repaint(); return true; }
public boolean mouseDown(Event evt,int x,int y) {
    repaint(); framestep=0;
    if (!it[id][3].trim().toUpperCase().startsWith("NONE")) {
        try {showStatus("Connecting "+it[id][3]+"...");
             // The fourth item field is resolved against the document base, so it may be relative;
             // a malformed URL only prints a stack trace.
             URL u=new URL(getDocumentBase(),it[id][3]);
             getAppletContext().showDocument(u);}
        catch (java.lang.Exception exc) {exc.printStackTrace();} }
    return true; }}

// EOF: slideshift.java
