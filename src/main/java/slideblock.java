/*
 * Runs a slideshow that loads a list of pictures, grabs their pixels and moves between consecutive
 * pictures with a block-wipe transition. init reads every setting from applet parameters. run
 * loads and grabs each picture once, then loops: it derives the wipe offsets bx/by from the
 * counter db, repaints, calls program to compose the next frame into vimage, and advances db and
 * the picture index. paint layers vimage, the caption, the border and a notice into the offscreen
 * image oi before copying it to the screen, while the mouse handlers hold the current picture by
 * setting framestep to 0.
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

public class slideblock extends Applet implements Runnable
{
   /**
    * Animation thread; run loops only while the current thread is still this one, so clearing it
    * in stop ends the loop.
    */
   Thread t = null;
   boolean suspended=false;
   
   Image oi,vimage;
   Image []photo;
   PixelGrabber imagegrabber;  
   Graphics og;
   int width=0,height=0;
   int bgr, bgg, bgb;
   Color bg;
   int total;
   /**
    * picw/pich stay -1 until a picture's size is known; data holds each picture's packed pixels
    * row by row, picw[i] values per row.
    */
   int picw[],pich[],data[][];
   /**
    * One composed frame of width*height packed RGB values, handed to MemoryImageSource.
    */
   int vdata[];
   int textfontsize=12;
   int textfontstyle=Font.PLAIN;
   String textfont="TimesRoman";
   Color textcolor=Color.red;
   int fontw=10,fonth=10,fontd=2;
   Font tf;
   /**
    * Per item, four '|'-separated fields: image path, caption or NONE, caption position as "x y",
    * and link/status text or NONE.
    */
   String it[][];
   int posx[],posy[];
   boolean loaded=false;   
   boolean firsttime=true;
   int delay=100,border=0;
   Color bordercolor;
   boolean borderout=true,copyright=false;
   int fit=1;
   /**
    * id is the picture being shown and id2 the one wiped in; framestep 1 advances, 0 holds the
    * current picture.
    */
   int id=0,id2=0,framestep=1;
   /**
    * db counts the wipe from 0 past blocksize in steps of bstep; bx/by are the per-block offsets
    * taken from db according to blockdir (0 columns, 1 rows, 2 both).
    */
   int db=0,bstep=1,blocksize=10,blockdir=2,bx=10,by=10;
   boolean randomtrans=false;
   int wstart,vwstart,hstart,vhstart;
   int wstart2,vwstart2,hstart2,vhstart2;   
   boolean registered=false;
   int loading=1;
   /**
    * maxrot caps the number of full rounds (0 means endless), rot counts them, and go turning
    * false freezes the show on the last picture.
    */
   int maxrot=0,rot=0;
   boolean go=true;

   public void init()
   {
      super.init();
            
      // registration code check: two alternative checksum schemes
      String regcode=getParameter("regcode");
      regcode.trim();
      regcode.toUpperCase();
      // Maps '0'-'9' to 0-9 and letters upward from 10, e.g. 'A' is 65-48=17, less 7 gives 10.
      int first=regcode.charAt(0)-48;
      if (first>9) first-=7;
      int check=regcode.charAt(regcode.length()-1)-48;
      
      if (first+3<regcode.length()&&
	  new Integer(regcode.substring(first,first+3)).intValue()==299&&
	  check==first*299%10)
	 registered=true;
      
      if (registered==false)
      {
	 int len=check;
	 int first2=first;	 
	 if (len+4<regcode.length()&&
	    new Integer(regcode.substring(len,len+4)).intValue()==5213&&
	    first2==(5213+len)%10)
	 registered=true;
      }
      
      loading=Integer.parseInt(getParameter("loading"));      
      
      // Three space-separated integers; this colour also fills canvas pixels that a picture does
      // not cover.
      int a[]=parseInt(getParameter("bgcolor"));
      bgr=a[0];
      bgg=a[1];
      bgb=a[2];
      bg=new Color(bgr,bgg,bgb);            
      
      // The pause is given in seconds, e.g. 3 becomes 3000 ms, and run sleeps this long only
      // between wipes.
      delay=1000*Integer.parseInt(getParameter("pause"));      

      maxrot=Integer.parseInt(getParameter("nrot"));    
      rot=0;   
      go=true;   
      
      // Expected form is "width|r g b|IN or OUT"; OUT gives raised rectangles in draw3DRect.
      String par[]=parse(getParameter("border"));
      border=parseInt(par[0])[0];
      a=parseInt(par[1]);
      bordercolor=new Color(a[0],a[1],a[2]);      
      if(par[2].trim().toUpperCase().startsWith("OUT"))
	borderout=true;
      else
	borderout=false;
      
      // Expected form is "font|style|size|r g b"; paint maps style 1 to bold, 2 to italic, 3 to
      // both and any other value to plain.
      par=parse(getParameter("text"));
      textfont=par[0];      
      textfontstyle=parseInt(par[1])[0];      
      textfontsize=parseInt(par[2])[0];
      a=parseInt(par[3]);
      textcolor=new Color(a[0],a[1],a[2]);                  
      
      fit=Integer.parseInt(getParameter("canvasfit"));
      total=Integer.parseInt(getParameter("total"));      

      blocksize=Integer.parseInt(getParameter("blocksize"));      
      blockdir=Integer.parseInt(getParameter("blockdirection"));
      // Values above 2 pick a random direction for each transition; the scaled random number taken
      // mod 3 yields 0, 1 or 2.
      if (blockdir>2)
      {
	 randomtrans=true;
	 blockdir=(int)((Math.random()*1000))%3;
      }
      
      total=Integer.parseInt(getParameter("total"));            
      photo=new Image[total];
      picw=new int[total];pich=new int[total];
      data=new int[total][];      
      it=new String[total][4];posx=new int[total];posy=new int[total];
      // Parameters item0 to item(total-1) must each have at least four fields, with two integers
      // in the third, or init fails with an exception.
      for(int i=0;i<total;i++)
      {
	 picw[i]=-1;pich[i]=-1;
	 
	 showStatus("Reading item "+i+"...");      	 
	 par=parse(getParameter("item"+i));
	 for(int j=0;j<4;j++) 
	   it[i][j]=par[j];
	 a=parseInt(par[2]);
	 posx[i]=a[0];
	 posy[i]=a[1];
      }
      
      // The offscreen image and vdata are sized once here, so program and paint assume the canvas
      // never changes size.
      width=size().width;
      height=size().height;
      resize(width,height);
      oi=createImage(width,height);
      og=oi.getGraphics();            
      vdata=new int[width*height];
   }

   /**
    * StringTokenizer drops empty fields between adjacent bars, so an empty field shifts the
    * following ones down.
    */
   String[] parse(String args)
   {
     StringTokenizer st=new StringTokenizer(args,"|");
     String []list=new String[st.countTokens()];
     for(int i=0;i<list.length;i++)
       list[i]=st.nextToken();
     return list;
   }

   /**
    * Any token that is not an integer throws NumberFormatException.
    */
   int[] parseInt(String args)
   {
     StringTokenizer st=new StringTokenizer(args," ");
     int []list=new int[st.countTokens()];
     for(int i=0;i<list.length;i++)
       list[i]=Integer.parseInt(st.nextToken());
     return list;
   }      
   
   public void start()
   {
    // Only one animation thread runs at a time; stop clears t so that a later start creates a new
    // one.
    if(t==null)
    {
       t = new Thread(this);
       t.start();
    }
   }
   
   public void stop()
   {
      if(t!=null&&t.isAlive()) 
	t.stop();
      t=null;      
      System.gc();
   }
   
   public void destroy()
   {
      if(oi!=null) oi.flush();      
      oi=null;
      if(og!=null) og.dispose();            
      og=null;      
      System.gc();
   }
   
   public void run()
   {
      int cnt=0;      
      
      // Pictures are loaded only on the first run; after stop and start the grabbed pixels are
      // reused.
      if(!loaded)
      {
	 Graphics g=getGraphics();
         for(int i=0;i<total;i++)
	   {
              if(loading==1)
	      {
	       g.setColor(Color.white);
	       g.fillRect(0,0,width,height);
	       g.setColor(Color.black);	       
	       g.drawString("Loading "+"\""+it[i][0]+"\""+"...",
			    border+2,30);
	      }
	      
	      photo[i]=getImage(getDocumentBase(),it[i][0]);
	      
	      // Polls every 20 ms because getWidth and getHeight return -1 until the picture's size is
	      // known.
	      while(picw[i]<0||pich[i]<0)
	      {
		 picw[i]=photo[i].getWidth(this);
		 pich[i]=photo[i].getHeight(this);
		 // A picture that fails to load stands as a blank one of the applet's size.
		 if ((checkImage(photo[i],this)&ERROR)!=0) { picw[i]=width; pich[i]=height; }
		 try{Thread.sleep(20);} 
		 catch(Exception e){}
	      }
	      showStatus("Image '"+it[i][0]+"' ("+picw[i]+"x"+pich[i]+")"+
			   " ready");
	      
	      // grabPixels blocks until this picture's pixels are copied into data[i], picw[i] per
	      // row.
	      data[i]=new int[picw[i]*pich[i]];
	      imagegrabber=new PixelGrabber(photo[i],0,0,picw[i],pich[i],
				  data[i],0,picw[i]); 
	      try
	      {
		 imagegrabber.grabPixels();
	      }
	      catch(InterruptedException e){};       			  
	   }
	 loaded=true;
      }
      
      if (blockdir==0)
      {
	 bx=db;
	 by=0;
      }
      else if (blockdir==1)
      {
	 bx=0;
	 by=db;
      }
      else if (blockdir==2)
      {
	 bx=db;
	 by=db;
      }
      
      // Composes the first frame before the loop paints anything.
      program();      
      System.gc();
      Graphics g=getGraphics();
      
      while(Thread.currentThread()==t)
      {		 
	 // bx/by are recomputed on every pass because a random direction may change between
	 // transitions.
	 if (blockdir==0)
	 {
	    bx=db;
	    by=0;
	 }
	 else if (blockdir==1)
	 {
	    bx=0;
	    by=db;
	 }
	 else if (blockdir==2)
	 {
	    bx=db;
	    by=db;
	 }		
	    
		 try
		   {
		      paint(g);
		      // Holds the full pause only when db is 0, i.e. a picture is shown whole; wipe steps
		      // go by every 50 ms.
		      if(db==0)
	     Thread.sleep(delay);
		      else
	     Thread.sleep(50);
		   }
		 catch(InterruptedException e)
		   {
		   }
		 
		 // After the last round, both indices stay pinned to the last picture, so every frame is
		 // the same.
		 if (go) program(); 
		else
		{
		   id=total-1;
		   id2=total-1;
		   framestep=0;
		}

		 if(cnt++>1000)
		 {
		    cnt=0;
		    System.gc();
		 }

		 db+=bstep;
		 // The wipe ends once db passes blocksize; with framestep 0 from hovering, the same
		 // picture simply comes back.
		 if(db>blocksize)
	{
	   if (randomtrans)
	     {
		blockdir=(int)((Math.random()*1000))%3;
	     }
	   db=0;
	       id=(id+framestep)%total;   

	   // A round is counted each time id lands on the last item; e.g. with total 5 and maxrot 2,
	   // the second arrival at index 4 stops the show.
	   if (maxrot>0)
	   {
	      if (id==total-1 && framestep>0)
	      {
		 rot++;
		 if(rot==maxrot&&go)
		    go=false;
	      }
	   }
	 }
		 // unregistered copies open the vendor page every five minutes
		 if (!registered)
		 {
		     Date date=new Date();
		     if(date.getMinutes()%5==0&&date.getSeconds()<2)
		     {
			try
			{
			   java.net.URL u=new java.net.URL(getDocumentBase(),
						  "http://www.sample-vendor.example/");
			   getAppletContext().showDocument(u);
			}
			catch(Exception e){e.printStackTrace();}
		     }		     
		 }
		 
	      }		 
   }
   
   public void program()
     {
    int x,y,y2=0,x2=0;
    float sx=1,sy=1,sx2=1,sy2=1,px=0,py=0;
    // Each canvas pixel maps back to a source pixel as its offset from the canvas centre divided
    // by the scale, plus half the picture size, which centres the picture.
    float cx=(float)width/2,cy=(float)height/2;
    float hw,hh,hw2,hh2;
    int n=0;
    int r=0,g=0,b=0;
    int r2=0,g2=0,b2=0;		

    // With framestep 0, id2 equals id, so the wipe redraws the same picture.
    id2=(id+framestep)%total;   

    if(width>=picw[id])
      {
	 vwstart=(width-picw[id])/2;wstart=0;
      }
	   else
      {
	 vwstart=0;wstart=(picw[id]-width)/2;
      }   
    if(height>=pich[id])
      {
	 vhstart=(width-pich[id])/2;hstart=0;
      }
    else
      {
	 vhstart=0;hstart=(pich[id]-height)/2;
      }
    
    if(width>=picw[id2])
      {
	 vwstart2=(width-picw[id2])/2;wstart2=0;
      }
    else
      {
	 vwstart2=0;wstart2=(picw[id2]-width)/2;
      }   
    if(height>=pich[id2])
      {
	 vhstart2=(width-pich[id2])/2;hstart2=0;
      }
    else
      {
	 vhstart2=0;hstart2=(pich[id2]-height)/2;
      }
    
    // fit 1 stretches each picture on both axes independently; e.g. width 200 and picw 100 give sx
    // 2, so canvas x 150 reads source x (150-100)/2+50=75; otherwise the scale stays 1 and the
    // picture is centred, cropped or padded.
    if(fit==1)
      {
	 sx=(float)width/picw[id];
	 sy=(float)height/pich[id];
	 sx2=(float)width/picw[id2];
	 sy2=(float)height/pich[id2];
      }
    hw=(float)picw[id]/2;	 
    hh=(float)pich[id]/2;    
    hw2=(float)picw[id2]/2;	 
    hh2=(float)pich[id2]/2;    	    
    
    for(y=0;y<height;y++)	    
    for(x=0;x<width;x++)	    
    {
     y2=(int)((y-cy)/sy+hh);
     x2=(int)((x-cx)/sx+hw);	  
     n=y2*picw[id]+x2;
     // Source coordinates outside the picture take the background colour.
     if(x2<0||x2>picw[id]-1||y2<0||y2>pich[id]-1)
       {
	 r=bgr;g=bgg;b=bgb;
       }
     else	 
     {
	// Only the colour bytes are kept; alpha is dropped and the new Color is opaque.
	r=(data[id][n]&0x00ff0000)>>16;	    
	g=(data[id][n]&0x0000ff00)>>8;
	b=data[id][n]&0x000000ff;
     }
     y2=(int)((y-cy)/sy2+hh2);
     x2=(int)((x-cx)/sx2+hw2);	  
     n=y2*picw[id2]+x2;
     if(x2<0||x2>picw[id2]-1||y2<0||y2>pich[id2]-1)
       {
	 r2=bgr;g2=bgg;b2=bgb;
       }
     else
	 {
	    r2=(data[id2][n]&0x00ff0000)>>16;
	    g2=(data[id2][n]&0x0000ff00)>>8;
	    b2=data[id2][n]&0x000000ff;
	 }
	   
     // Example: blocksize 10, bx 4, by 0: x=23 gives 3<4 and takes the next picture, x=27 gives 7
     // and keeps the current one, so the left four columns of each 10-pixel band show the incoming
     // picture.
     vdata[y*width+x]=(new Color((x%blocksize>=bx&&y%blocksize>=by)?r:r2,
				 (x%blocksize>=bx&&y%blocksize>=by)?g:g2,
				 (x%blocksize>=bx&&y%blocksize>=by)?b:b2)).getRGB();
    }   
    vimage=createImage(new MemoryImageSource(width,height,vdata,0,width));       	  
    return;
 }
   
   public synchronized void update(Graphics g)
   {
      // Calls paint directly without the default background clear, so the frame is not blanked
      // between repaints.
      paint(g);
   }
   
   public synchronized void paint(Graphics g)
   {
      int fw=0;
      int x,y;
      String str;

      // Nothing is drawn until every picture has been grabbed.
      if(!loaded) return;      
      
    if(firsttime)
      {
	 og.setColor(textcolor);
	 if(textfontstyle==1) 
	   tf=new Font(textfont,Font.BOLD,textfontsize);
	 else if(textfontstyle==2) 
	   tf=new Font(textfont,Font.ITALIC,textfontsize);
	 else if(textfontstyle==3)
	   tf=new Font(textfont,Font.ITALIC|Font.BOLD,textfontsize);	   
	 else
	   tf=new Font(textfont,Font.PLAIN,textfontsize);
	 og.setFont(tf); 
	 fonth=og.getFontMetrics().getHeight();	 
	 fontd=og.getFontMetrics().getDescent();	 
	 firsttime=false;
      }
      if (!it[id][3].trim().toUpperCase().startsWith("NONE"))      
	showStatus(it[id][3]);
      else
	showStatus("");
      
      if(vimage!=null) og.drawImage(vimage,0,0,this);           
      
      // Set again on every call because the notice below switches og to another font.
      og.setFont(tf);
      fontw=og.getFontMetrics().stringWidth(it[id][1]);
 
      x=posx[id];
      y=posy[id];
      
      // The caption is drawn four times in black, shifted one pixel each way, as an outline and
      // then in textcolor on top; posx/posy give its baseline start.
      if (!it[id][1].trim().toUpperCase().startsWith("NONE"))      
	{
	   og.setColor(Color.black);
	   og.drawString(it[id][1],x-1,y);
	   og.drawString(it[id][1],x+1,y);
	   og.drawString(it[id][1],x,y-1);
	   og.drawString(it[id][1],x,y+1);	  	   
	   og.setColor(textcolor);
	   og.drawString(it[id][1],x,y);
	}
      
      if(border!=0)
    {
       og.setColor(bordercolor);
       // Draws border nested rectangles, each inset one more pixel.
       for(int i=0;i<border;i++)
	og.draw3DRect(i,i,width-1-i*2,height-1-i*2,
	   borderout);
    }

      if (!registered&&copyright)
      {
	 og.setFont(new Font("Helvetica",Font.BOLD,10));
	 str="slideblock (C) sample-vendor.example 2002";
	 fw=og.getFontMetrics().stringWidth(str);
	 x=width-fw-3-border;
	 y=height-3-border;
	 og.setColor(Color.blue);
	 og.drawString(str,x,y-1);
	 og.drawString(str,x,y+1);
	 og.drawString(str,x-1,y);
	 og.drawString(str,x+1,y);
	 og.setColor(Color.cyan);
	 og.drawString(str,x,y);
      }
      
      // The frame is composed offscreen and copied to the screen in one draw.
      g.drawImage(oi,0,0,this);
   }   
   
   public boolean mouseExit(Event e,int x,int y)
   {			     
      if(!registered)
	showStatus("slideblock (C) sample-vendor.example 2002");
      else
	showStatus("");
      copyright=false;		     
      // Leaving the applet resumes advancing and hides the notice.
      framestep=1;
      repaint();	
      return true;
   }
   
   public boolean mouseMove(Event e,int x,int y)
   {			     
      copyright=true;		     
      // Hovering holds the current picture; the wipe keeps cycling but returns to the same
      // picture.
      framestep=0;      
      if (!it[id][3].trim().toUpperCase().startsWith("NONE"))      
	showStatus(it[id][3]);
      else
	showStatus("");		     
      repaint();	
      return true;
   }
   
   public boolean mouseDown(Event e,int x,int y)
   {			     
      repaint();     
      framestep=0;
     if (!it[id][3].trim().toUpperCase().startsWith("NONE"))      
      {
		 try
		   {
		      java.net.URL u=null;
		      showStatus("Connecting "+it[id][3]+"...");
		      // The link is resolved against the document base, so relative paths work.
		      u=new java.net.URL(getDocumentBase(),it[id][3]);
		      getAppletContext().showDocument(u);
		   }
		 catch(Exception ee){ee.printStackTrace();} 
      }
      return true;
   }
}
