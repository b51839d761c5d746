/*
 * Runs a looping picture slideshow in an applet, with a sliding wipe between pictures. init reads
 * colours, border, caption font, timing, wipe direction and one item per picture from applet
 * parameters. run loads each picture and copies its pixels into data, then loops: it moves the
 * wipe line pos and calls program to build the next frame. program scales the current picture id
 * and the next one id2 about the canvas centre, and takes each pixel from one or the other by
 * which side of pos it lies on. paint puts that frame, caption and border on the offscreen image
 * oi and copies it to the screen, while mouse handlers pause, resume or follow the current item's
 * link.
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

public class slidewipe extends Applet implements Runnable {
    Thread t=null;
    boolean suspended=false;

    Image oi, vimage;
    Image[] photo;
    PixelGrabber imagegrabber;
    Graphics og;
    int width=0, height=0;
    int bgr, bgg, bgb;
    Color bg;
    /**
     * Every per-picture array is sized by total in init. data[k] holds picture k's packed RGB
     * pixels row by row, picw[k] wide and pich[k] high, and vdata holds one rendered frame of
     * width by height.
     */
    int total, picw[], pich[], data[][], vdata[];
    int textfontsize=12, textfontstyle=0;
    String textfont="TimesRoman";
    Color textcolor=Color.red;
    int fontw=10, fonth=10, fontd=2;
    Font tf;
    /**
     * it[k] keeps the first four |-separated fields of item k: image path, caption or NONE, the
     * caption's "x y", and a link that is also the status text, or NONE.
     */
    String[][] it;
    int posx[], posy[];
    boolean loaded=false, firsttime=true;
    int delay=100, border=0;
    Color bordercolor;
    boolean borderout=true;
    boolean copyright=false;
    int fit=1;
    /**
     * id is the picture being wiped away and id2 the one coming in. framestep is 1 while advancing
     * and 0 while paused or stopped.
     */
    int id=0, id2=0, framestep=1;
    int wstart, vwstart, hstart, vhstart;
    int wstart2, vwstart2, hstart2, vhstart2;

    //wipe
    int pos=0, dpos=5;
    /**
     * pos is measured along x for directions 0 and 1 and along y for 2 and 3. ran means a new
     * random direction is drawn at each transition.
     */
    int wipedirection=0;
    boolean ran=false;

    boolean registered=false;
    int loading=1;
    /**
     * maxrot is the number of passes to run before stopping; 0 or less means no limit. go turns
     * false when the limit is reached.
     */
    int maxrot=0, rot=0;
    boolean go=true;

    public void init() {
        // registration code check
        super.init();

        // The result of this check only sets registered. That flag decides the periodic page
        // opening in run and the notice shown in paint and mouseExit.
        String code=getParameter("regcode"); code.trim(); code.toUpperCase();
        int c=code.charAt(0)-48; if(c>9) c-=7;
        int cc=code.charAt(code.length()-1)-48;
        int n=999999;
        if(c+3<code.length()&&(new Integer(code.substring(c,c+3))).intValue()==334&&cc==(334*c)%10) registered=true;
        if(registered==false) {
            int b=cc, a=c;
            if(b+4<code.length()&&(new Integer(code.substring(b,b+4))).intValue()==5213&&a==(b+5213)%10) registered=true;
        }

        // A value of 1 draws a white "Loading" screen while each picture is fetched.
        loading=Integer.parseInt(getParameter("loading"));
        int[] i;
        // Colours are three space-separated integers for red, green and blue.
        i=parseInt(getParameter("bgcolor"));
        bgr=i[0];
        bgg=i[1];
        bgb=i[2];
        bg=new Color(bgr, bgg, bgb);

        // pause is in whole seconds and is held between transitions as milliseconds.
        delay=1000*Integer.parseInt(getParameter("pause"));
        maxrot=Integer.parseInt(getParameter("nrot"));
        rot=0;
        go=true;

        dpos=Integer.parseInt(getParameter("wipespeed"));
        wipedirection=Integer.parseInt(getParameter("wipedirection"));
        // (int)(100*Math.random())%4 gives 0 to 3: 0 sweeps in from the left, 1 from the right, 2
        // from the top, 3 from the bottom.
        if(wipedirection>3||wipedirection<0) {
            ran=true;
            wipedirection=(int)(100*Math.random())%4;
        }
        width=size().width;
        height=size().height;
        // The start of pos matches the sign of the step in run: directions 0 and 2 grow from 0,
        // direction 1 shrinks from width and direction 3 from height.
        if(wipedirection==0||wipedirection==2) pos=0;
        else if(wipedirection==1) pos=width;
        else pos=height;

        // Format is "width|r g b|OUT or IN"; only a third field starting with OUT draws the border
        // raised.
        String[] b=parse(getParameter("border"));
        border=parseInt(b[0])[0];
        i=parseInt(b[1]);
        bordercolor=new Color(i[0], i[1], i[2]);
        if(b[2].trim().toUpperCase().startsWith("OUT")) borderout=true; else borderout=false;


        String[] t;
        // Format is "font|style|size|r g b", where style is 1 for bold, 2 for italic, 3 for both,
        // and anything else for plain.
        t=parse(getParameter("text"));
        textfont=t[0];
        textfontstyle=parseInt(t[1])[0];
        textfontsize=parseInt(t[2])[0];
        i=parseInt(t[3]);
        textcolor=new Color(i[0], i[1], i[2]);

        // A value of 1 stretches each picture to fill the canvas; any other value draws it at its
        // own size, centred.
        fit=Integer.parseInt(getParameter("canvasfit"));

        total=Integer.parseInt(getParameter("total"));
        photo=new Image[total];
        picw=new int[total]; pich=new int[total];
        data=new int[total][];
        it=new String[total][4];
        posx=new int[total];
        posy=new int[total];

        for(int i2=0; i2<total; i2++) {
            // -1 marks the size as unknown, so the polling loop in run keeps asking for it.
            picw[i2]=-1; pich[i2]=-1;
            showStatus("Reading item "+i2+"...");
            String itm;
            itm=getParameter("item"+i2);
            String[] parms=parse(itm);
            for(int ii2=0; ii2<4; ii2++) it[i2][ii2]=parms[ii2];
            // x, y
            int[] l=parseInt(parms[2]);
            posx[i2]=l[0]; posy[i2]=l[1];

        }

        resize(width, height);

        oi=createImage(width, height); og=oi.getGraphics();
        vdata=new int[width*height];
    }

    String[] parse(String s) {
        // StringTokenizer drops empty fields, so "a||b" gives two tokens and shifts any later
        // fields down one place.
        StringTokenizer st=new StringTokenizer(s, "|");
        int tt=st.countTokens();
        String[] gg=new String[tt];
        for(int i=0; i<gg.length; i++) gg[i]=st.nextToken();
        return gg;
    }
    int[] parseInt(String s) {
        StringTokenizer st=new StringTokenizer(s, " ");
        int[] gg=new int[st.countTokens()];
        // A token that is not a plain integer throws NumberFormatException.
        for(int i=0; i<gg.length; i++) gg[i]=Integer.parseInt(st.nextToken());
        return gg;
    }
    public void start() {
        if(t==null) {
            t=new Thread(this);
            t.start();
        }
    }
    public void stop() {
        if(t!=null&&t.isAlive()) t.stop();
        t=null;
        System.gc();
    }
    public void destroy() {
        if(oi!=null) oi.flush(); oi=null;
        if(og!=null) og.dispose(); og=null;
        System.gc();
    }
    public void run() {
        // loaded stays true after stop, so a restarted thread skips reloading and starts animating
        // at once.
        if(loaded==false) {
            Graphics g=getGraphics();
            for(int i=0; i<total; i++) {
                if(loading==1) {
                    g.setColor(Color.white);
                    g.fillRect(0,0,width,height);
                    g.setColor(Color.black);
                    g.drawString("Loading \""+it[i][0]+"\"...", border+2, 30);
                }
                photo[i]=getImage(getDocumentBase(), it[i][0]);
                // getWidth and getHeight return -1 until the image is decoded, so this polls every
                // 20 ms.
                while(picw[i]<0||pich[i]<0) {
                    picw[i]=photo[i].getWidth(this);
                    pich[i]=photo[i].getHeight(this);
                    // A picture that fails to load stands as a blank one of the applet's size.
                    if ((checkImage(photo[i],this)&ERROR)!=0) { picw[i]=width; pich[i]=height; }
                    try{ Thread.sleep(20); }catch(Exception e) {}
                }
                showStatus("Image '"+it[i][0]+"' ("+picw[i]+"x"+pich[i]+") ready");
                data[i]=new int[picw[i]*pich[i]];
                // The grab copies the picture into data[i] with scan width picw[i], so pixel (x,y)
                // sits at x+y*picw[i].
                imagegrabber=new PixelGrabber(photo[i], 0, 0, picw[i], pich[i], data[i], 0, picw[i]);
                try{
                    imagegrabber.grabPixels();
                } catch(InterruptedException e) {}
            }
            loaded=true;
        }
        // The first frame is built before the loop so that paint has a vimage to draw.
        program();
        System.gc();
        Graphics g=getGraphics();
        int cc=0;
        while(Thread.currentThread()==t) {
            paint(g);
            try {
                if(wipedirection==0||wipedirection==2) pos+=dpos;
                else pos-=dpos;
                if(wipedirection==0||wipedirection==1) {
                    // While the line is still inside the canvas, this is one wipe step of about 50
                    // ms.
                    if(pos>=0&&pos<=width) {
                        Thread.sleep(50);
                    } else {
                        // Wraps pos once it passes the edge: with width 200 and dpos 5 moving
                        // right, 205 becomes 5. Moving left, -5 becomes 195.
                        pos=(pos+width)%width;
                        if(ran==true) {
                            wipedirection=(int)(100*Math.random())%4;
                            if(wipedirection==0||wipedirection==2) pos=0;
                            else if(wipedirection==1) pos=width;
                            else pos=height;
                        }
                        // The new picture is shown for delay ms before the next wipe starts.
                        id=(id+framestep)%total;
                        paint(g);
                        Thread.sleep(delay);
                        // A pass is counted each time id lands on the last picture. A paused
                        // slideshow, with framestep 0, counts nothing.
                        if(maxrot>0&&framestep>0&&id==total-1) {
                            rot++;
                            if(rot==maxrot&&(go==true)) go=false;
                        }

                    }
                } else {
                    if(pos>=0&&pos<=height) {
                        Thread.sleep(50);
                    } else {
                        pos=(pos+height)%height;
                        if(ran==true) {
                            wipedirection=(int)(100*Math.random())%4;
                            if(wipedirection==0||wipedirection==2) pos=0;
                            else if(wipedirection==1) pos=width;
                            else pos=height;
                        }
                        id=(id+framestep)%total;
                        paint(g);
                        Thread.sleep(delay);
                        if(maxrot>0&&framestep>0&&id==total-1) {
                            rot++;
                            if(rot==maxrot&&(go==true)) go=false;
                        }
                    }
                }
                // The next frame is built at once so it is ready for the next paint.
                if(go==true)
                    program();
                else {
                    // When the pass limit is reached, the slideshow stays on the last picture,
                    // with both ids equal and no further advance.
                    id=total-1; id2=total-1; framestep=0;
                }


                if(cc++>1000) {
                    cc=0;
                    System.gc();
                }
            } catch(InterruptedException e) {}
            if(registered==false) {
                // unregistered copies open the vendor page briefly every 5 minutes
                Date dd=new Date();
                // Each loop pass takes at least 50 ms, so this can fire several times within the
                // two-second window.
                if(dd.getMinutes()%5==0&&dd.getSeconds()<2) {
                    try{
                        URL u;
                        u=new URL(getDocumentBase(), "http://www.vendor.example/");
                        getAppletContext().showDocument(u);
                    } catch(Exception e) { e.printStackTrace(); }
                }
                dd=null;
            }

        }
    }
    // renders the wipe between image id and image id2 into vimage
    public void program() {
        int ri;
        int r1, g1, b1;
        int r2, g2, b2;
        int rci, gci, bci;
        float scx=1, scy=1;
        float scx2=1, scy2=1;
        float rx=0, ry=0;

        float cx=width/2f, cy=height/2f;

        int xx, yy;

        // With framestep 0, id2 equals id and both halves of the wipe show the same picture.
        id2=(id+framestep)%total;

        // Separate x and y scales stretch each picture to the canvas without keeping its aspect
        // ratio.
        if(fit==1) { scx=((float)width)/((float)picw[id]); scy=((float)height)/((float)pich[id]); scx2=((float)width)/((float)picw[id2]); scy2=((float)height)/((float)pich[id2]); }

        float p1x=picw[id]/2f, p1y=pich[id]/2f;
        float p2x=picw[id2]/2f, p2y=pich[id2]/2f;

        for(int y=0; y<height; y++)
            for(int x=0; x<width; x++) {
                // Maps the canvas pixel back into picture id about both centres. With width 200
                // and a 100-wide picture, fit 1 gives scx 2, so x=150 maps to (150-100)/2+50=75.
                // With fit 0, the same x maps to 100, which falls outside the picture and gets the
                // background.
                rx=((float)x-cx)/scx+p1x; ry=((float)y-cy)/scy+p1y;
                xx=(int)rx; yy=(int)ry;
                ri=xx+yy*picw[id];
                if(xx<0||xx>picw[id]-1||yy<0||yy>pich[id]-1) {
                    r1=bgr; g1=bgg; b1=bgb;
                } else {
                    // Drops the alpha byte and splits the packed pixel into 8-bit red, green and
                    // blue.
                    r1=(data[id][ri]&0xff0000)>>16;
                    g1=(data[id][ri]&0xff00)>>8;
                    b1=data[id][ri]&0xff;
                }
                rx=((float)x-cx)/scx2+p2x; ry=((float)y-cy)/scy2+p2y;
                xx=(int)rx; yy=(int)ry;
                ri=xx+yy*picw[id2];
                if(xx<0||xx>picw[id2]-1||yy<0||yy>pich[id2]-1) {
                    r2=bgr; g2=bgg; b2=bgb;
                } else {
                    r2=(data[id2][ri]&0xff0000)>>16;
                    g2=(data[id2][ri]&0xff00)>>8;
                    b2=data[id2][ri]&0xff;
                }

                if(wipedirection==0) {
                    // Pixels at or right of pos keep the old picture, so the new one grows from
                    // the left as pos rises from 0.
                    rci=x>=pos ? r1 : r2; gci=x>=pos ? g1 : g2; bci=x>=pos ? b1 : b2;
                } else if(wipedirection==1) {
                    rci=x<pos ? r1 : r2; gci=x<pos ? g1 : g2; bci=x<pos ? b1 : b2;
                } else if(wipedirection==2) {
                    rci=y>=pos ? r1 : r2; gci=y>=pos ? g1 : g2; bci=y>=pos ? b1 : b2;
                } else {
                    rci=y<pos ? r1 : r2; gci=y<pos ? g1 : g2; bci=y<pos ? b1 : b2;
                }
                // getRGB packs the colour with full alpha, so the frame is opaque.
                vdata[x+y*width]=(new Color(rci, gci, bci)).getRGB();
            }
        vimage=createImage(new MemoryImageSource(width, height, vdata, 0, width));
    }

    public synchronized void update(Graphics g) {
        paint(g);
    }
    public synchronized void paint(Graphics g) {
        if(loaded==false) return;
        // The font is built once, on the first paint after loading.
        if(firsttime==true) {
            og.setColor(textcolor);
            if(textfontstyle==1) tf=new Font(textfont, Font.BOLD, textfontsize);
            else if(textfontstyle==2) tf=new Font(textfont, Font.ITALIC, textfontsize);
            else if(textfontstyle==3) tf=new Font(textfont, Font.BOLD+Font.ITALIC, textfontsize);
            else tf=new Font(textfont, Font.PLAIN, textfontsize);
            og.setFont(tf);
            fonth=og.getFontMetrics().getHeight();
            fontd=og.getFontMetrics().getDescent();
            firsttime=false;
        }
        int x, y;

        if(it[id][3].trim().toUpperCase().startsWith("NONE")==false) {
            showStatus(it[id][3]);
        } else showStatus("");

        // vimage is null until program has run once.
        if(vimage!=null) og.drawImage(vimage, 0,0,this);
        og.setFont(tf);
        fontw=og.getFontMetrics().stringWidth(it[id][1]);

        x=posx[id];
        y=posy[id];

        if(it[id][1].trim().toUpperCase().startsWith("NONE")==false) {

            // Drawing the caption offset by one pixel in four directions gives it a black outline.
            og.setColor(Color.black);
            og.drawString(it[id][1], x-1, y);
            og.drawString(it[id][1], x+1, y);
            og.drawString(it[id][1], x, y-1);
            og.drawString(it[id][1], x, y+1);
            og.setColor(textcolor);

            og.drawString(it[id][1], x, y);
        }

        if(border!=0) {
            og.setColor(bordercolor);
            // Each pass draws one pixel-wide rectangle further inside, so the border is border
            // pixels thick.
            for(int i=0; i<border; i++)
                og.draw3DRect(i,i, width-1-i*2, height-1-i*2, borderout);
        }
        if(registered==false&&copyright) {
            og.setFont(new Font("Helvetica", Font.BOLD, 10));
            String sss="slidewipe (C) vendor.example 2002";
            int sw=og.getFontMetrics().stringWidth(sss);
            int px=width-sw-3-border, py=height-3-border;
            og.setColor(Color.blue);
            og.drawString(sss,  px, py-1);
            og.drawString(sss,  px, py+1);
            og.drawString(sss,  px-1, py);
            og.drawString(sss,  px+1, py);
            og.setColor(Color.cyan);
            og.drawString(sss,  px, py);
        }
        // Drawing offscreen first and then copying oi in one call avoids visible partial frames.
        g.drawImage(oi, 0,0, this);
    }
    public boolean mouseExit(Event ev, int x, int y) {
        if(registered==false) showStatus("slidewipe (C) vendor.example 2002"); else showStatus("");
        copyright=false;
        // Leaving the applet resumes the advance that mouseMove paused.
        framestep=1;
        repaint();
        return true;
    }
    public boolean mouseMove(Event ev, int x, int y) {
        copyright=true;
        // Any movement over the applet freezes the slideshow on the current picture.
        framestep=0;
        if(it[id][3].trim().toUpperCase().startsWith("NONE")==false) {
            showStatus(it[id][3]);
        } else showStatus("");
        repaint();
        return true;
    }
    public boolean mouseDown(Event ev, int x, int y) {
        URL u=null;
        repaint();
        framestep=0;
        if(it[id][3].trim().toUpperCase().startsWith("NONE")==false) {
            try{
                showStatus("Connecting "+it[id][3]+"...");
                // A relative link is resolved against the page holding the applet.
                u=new URL(getDocumentBase(), it[id][3]);
                getAppletContext().showDocument(u);
            } catch(Exception e) { e.printStackTrace(); }
        }
        return true;
    }
}
