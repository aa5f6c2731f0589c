/*
 * Draws a 1280x1880 product sheet for one goods number, saves it as PNG, zips the saved pages and
 * offers them for preview, sharing and printing. onCreate clears the local image folder, loads the
 * product row from SQLite, paints the header, main picture and text onto the shared canvas
 * vBitmapCanvas, then calls getInternet. getInternet posts form fields on a background thread and
 * passes a 200 reply to mHandlerWP on the main thread. The handler downloads up to four pictures
 * into the lower slots, then runs saved(), toZipF and the gallery setup. zipList stays null until
 * that handler runs, so both click listeners check it first.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class MkqrList  extends Activity {
	public String bacoText = "This is a CWBuyer 銷售王"; 
	/**
	 * Every drawing step paints into this RGB_565 bitmap (no alpha) through vBitmapCanvas; saved()
	 * later copies it to a PNG file.
	 */
	public Bitmap vBitmap = Bitmap.createBitmap(1280, 1880, Bitmap.Config.RGB_565);
	public Canvas vBitmapCanvas = new Canvas(vBitmap);
	String[] titles ;

	int of_line=Utilis.toInt(Utilis.getIni(this,"SYS","IMPORT",3));//0:離線 
	TextView tv1 ;
	Button mBt1 ;
    Bitmap rsizebar ;
	private ImageView mImage;
	private Gallery mGallery01;
	Bitmap rsizeBM ;
	public ProgressDialog myDialog	= null;
	String uriAPI = null; 
	private String[] Apicstr;
	private int[] StyleSrc;
	/**
	 * Top-left corners for the extra pictures, indexed by the picture number g (1 to 4), so entry
	 * 0 is never read. Each picture is stretched to 480x600, so slots 1 and 2 cover x 120-600 and
	 * 700-1180, and slots 3 and 4 cover y 1250-1850, inside the 1880 height.
	 */
	private int[][] LocaXY = { {120 ,600} , {120 ,600}, {700,600},{120,1250},{700,1250} };
	protected static final int REFRESH_DATA =  0x00000001;  
	/**
	 * Sizes Apicstr and StyleSrc in the handler; only indexes 0 to 3 are filled, from g-1.
	 */
	int maxRec =5; //可接收檔案數量

	/**
	 * Ends with a separator; callers that need the folder itself cut the last character off first.
	 */
	public final String SAVE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"CWBuyer/web/uploadfile/images/";

	String prod_id=null;
	String prod_detail=null;
	public Bitmap bm=null;
	
	/**
	 * Gets one "path," entry per saved() call; the handler turns it into zipList by dropping the
	 * trailing comma and splitting.
	 */
	StringBuffer albun_array= new StringBuffer();
	Calendar cld = Calendar.getInstance();
	/**
	 * Number of pages saved so far; saved() uses it for the file-name suffix and ChkPic walks this
	 * many zipList entries.
	 */
	int counts;
	int GVlocate=0 ;
	String ini = null ;
	
	/* 圖片資訊 */
	String [] inis = {"460","25","350","600","350","450","-75","40","10"};
	String [] season_array = {"春裝","夏裝","秋裝","冬裝","四季"};
	String title=null; 
	int picX,picY,qrlocX,qrlocY,pz=0;
	String oedpic="", eno="", ename="",country="",season="", eprice="",eprice3="",eprice5="", ecolor="", esize="", epics="", ebars="",batch="",supply="",eps="",eps1="",eps2="",eps3="",eps4="";
	String [] country_array;	
	/**
	 * Runs on the main thread with the raw reply text that getInternet's thread sends as
	 * REFRESH_DATA.
	 */
	Handler mHandlerWP = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {    	
    		String Hresult=null;
    		
    		if(msg.what==REFRESH_DATA){
				if(msg.obj instanceof String){
					Hresult = (String) msg.obj;
				}			
				//可接收檔案數量
				Apicstr = new String[maxRec];
				StyleSrc = new int[maxRec];
				for(int g= 0;g<maxRec;g++)StyleSrc[g]=0;
				for(int g= 0;g<maxRec;g++)Apicstr[g]="";

				if(Hresult!=null){
					Log.i("DOWNLOAD_WP",Hresult);

				// The reply must hold "prod_okok" past index 2. Splitting on it gives the product
				// id in piece 1 and an HTML fragment in piece 2. Any non-null reply still reaches
				// saved() below, even without this marker.
				if(Hresult.indexOf("prod_okok")>2){
					String Lines[]=Hresult.split("prod_okok");
					prod_id=Lines[1];
					prod_detail=Lines[2];
                        
					String WEBPATH = SAVE_FOLDER.substring(0, SAVE_FOLDER.length()-1);
		     		File myDataPath = new File(WEBPATH);
					if (!myDataPath.exists()) 
						myDataPath.mkdirs();

					String[] prod_pic;
					String AutoFile,ServerT;
				     // Piece 0 is the text before the first "src=", so the loop starts at 1; only
				     // pieces 1 to 4 are used, matching the four picture slots.
				     prod_pic = prod_detail.split("src=");
					if(prod_pic.length>0){							
						for( int g = 1 ; g<prod_pic.length ; g++ ){
							if(g<=4){
								//去掉style
								prod_pic[g] = prod_pic[g].substring(1, prod_pic[g].indexOf("style")-2);
								// The same relative path is mapped twice. For example,
								// ../uploadFile/images/a.jpg becomes WEBPATH + /a.jpg on the
								// device and web/uploadFile/images/a.jpg on the FTP server.
								AutoFile = prod_pic[g].replace("../uploadFile/images",WEBPATH);
								ServerT = prod_pic[g].replace("../","web/");
								File localFile = new File(AutoFile);
								
								try {
									// Compares canonical paths, so a path that did not start with
									// the replaced prefix, or one that climbs out through "..", is
									// skipped without downloading or drawing.
									if (!isInsideFolder(myDataPath, localFile)) {
										continue;
									}
									Utilis.ftpDownload(MkqrList.this,Utilis.getIni(MkqrList.this,"SYS","IMPORT",1), 21, Utilis.getIni(MkqrList.this,"SYS","IMPORT",4), Utilis.getIni(MkqrList.this,"SYS","IMPORT",5), ServerT, localFile).booleanValue();
									
									Apicstr[g-1] = AutoFile ;
								    File file = new File(AutoFile);
								    // A missing download or empty path falls back to the
								    // placeholder image, so the slot is still drawn.
								    if (!file.exists() || AutoFile.length()<=0) { //沒有無此檔案或混亂空值
			 	                         AutoFile = Environment.getExternalStorageDirectory().getAbsolutePath()+"/cwbuyer/para/img_additem.png";
									}
									
			   	       					bm = Utilis.getLimitBitmap(AutoFile,210,280);
									 	int swidth = bm.getWidth();
									 	int shgh = bm.getHeight();
									 	// The two factors are independent, so the picture is
									 	// stretched to exactly 480x600 whatever its aspect ratio.
									 	// For example, a 200x250 bitmap gets factors 2.4 and 2.4.
									 	float SWx = (float)(480) / swidth;
									 	float SHx =(float)( 600 )/shgh;

									 	Matrix scaleMatrix = new Matrix();
									 	scaleMatrix.postScale(SWx,SHx);
			   	       				 	rsizeBM = Bitmap.createBitmap(bm, 0, 0, swidth, shgh, scaleMatrix, true);
			   	       					// Only the unscaled source is recycled; rsizeBM stays
			   	       					// referenced until the next picture replaces it.
			   	       					if(bm!=null)bm.recycle();					
			   	       					vBitmapCanvas.drawBitmap(rsizeBM, LocaXY[g][0], LocaXY[g][1], null);
								
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
				    }

					}
					// Runs after all slots are drawn, so the saved page includes every downloaded
					// picture.
					saved();	
					// For example, "p/A_6X_100.png," becomes the one-element list
					// {"p/A_6X_100.png"}.
					zipList =albun_array.toString().substring(0, albun_array.toString().length()-1).split(",");
					toZipF (MkqrList.this ,zipList ,Environment.getExternalStorageDirectory().getAbsolutePath()+
							Utilis.getIni(MkqrList.this,"SYS","YEAR",8)+File.separator+"cwbuyer_albun_"+batch+".zip");	//壓縮檔		  					
					
					// ChkPic reads zipList, so the adapter can only be built after zipList is set.
					mGallery01.setAdapter(new ImageAdapter(MkqrList.this,ChkPic()));
					//第一次固定Item
				    Bitmap bm = Utilis.getLimitBitmap(zipList[0],500,500);
	                if(bm!=null){
	                	Bitmap reflactionBitmap = createReflectionBitmap(bm);
	                    mImage.setImageBitmap(reflactionBitmap);
	                    // 動畫
	                    AnimationSet animation = new AnimationSet(true);
	                    animation.addAnimation(new AlphaAnimation(0, 1));
	                    animation.addAnimation(new TranslateAnimation(30, 0, 10, 0));
	                    animation.setDuration(1000);
	                    mImage.startAnimation(animation);
	                }					

			  }
    		}
    	}
    };

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.mkqr);
		// Only the text before the first comma of the "MkqrList" extra is used as the goods
		// number; this activity expects the extra to be present.
		String mBatch = getIntent().getExtras().getString("MkqrList");
		batch =mBatch.split(",")[0];

		//**************************************************************
		picX = Utilis.toInt(inis[4]);
		picY = Utilis.toInt(inis[5]);
		qrlocX = Utilis.toInt(inis[6]);
		qrlocY = qrlocX+80;

		//**************************************************************
		pz =Utilis.toInt(inis[7]) ; 
		//**************************************************************
	    title =Utilis.getIni(this,"USER","COMPANY",9) ; 
	    // titles[0] and titles[2] are drawn in the header, so the COMPANY value needs at least
	    // three comma-separated parts.
	    titles =title.split(",") ; 	
		//**************************************************************		
		 tv1 = (TextView) findViewById(R.id.tv113);		
		 mBt1 = (Button) findViewById(R.id.button113);
		 mImage = (ImageView) findViewById(R.id.imageView105);
	     mGallery01 = (Gallery) findViewById(R.id.myGallery1);
		 		
	     //*******************************************************			         	
		try {
			// The folder already exists when the else branch runs, so every file left over from an
			// earlier sheet is deleted before new pictures arrive.
			String path =SAVE_FOLDER.substring(0, SAVE_FOLDER.length()-1);
     		File myDataPath = new File(path);
			if (!myDataPath.exists()) 
				myDataPath.mkdirs();
			else 
			{	//delete OLD PIC
				File f = new File(path);
				File[] file = f.listFiles();
				for(int i=0;i<file.length;i++){
					Utilis.DeleteFile(SAVE_FOLDER+file[i].getName());
					Log.d("Files", "FileName:" + file[i].getName());
				}
			}
		
			SQLiteDatabase db = Utilis.getDB(this);
			String SQL = "select _ID,NAME from qc_country order by _ID";
			country = "";

			Cursor cs = db.rawQuery(SQL,null);
			// Stores names at the index given by _ID in an array twice the row count. Any _ID at
			// or above that size throws, and the catch at the end finishes the activity. An empty
			// table leaves country_array null, and reading a country from it below also ends
			// there.
			if (cs.getCount() > 0){
				country_array = new String[(cs.getCount())*2];
				for( int x = 0 ; x < (cs.getCount())*2 ; x++ ) country_array[x] ="";

				while(cs.moveToNext()) 
    				{
					country_array[cs.getInt(0)] = cs.getString(1);
                }				
			}
			
			// Takes only the newest row for the goods number, the one with the highest MID; with
			// no row the activity is finished.
			String SQL1 = "select GOODSNO,GOODSNAME,COUNTRY,P3,P5,COLORNO,COLOR,SIZE,PS,UNIT2,SEASON,PIC from qdetail where GOODSNO=? order by MID desc LIMIT 1";		
			Cursor cs1 = db.rawQuery(SQL1,new String[]{batch});
			if (cs1.getCount() > 0){
				
				cs1.moveToFirst();
			    eno = "貨號:"+cs1.getString(0);
			    ename = "品名:"+cs1.getString(1);				
			    eprice3 =  "批價:"+cs1.getString(3);
			    eprice5 =  "零售:"+cs1.getString(4);
			    country ="產地:"+ country_array[cs1.getInt(2)];
			    // Column 10 indexes season_array, so it must be 0 to 4.
			    season = cs1.getString(9)+" "+ season_array[cs1.getInt(10)];
			    supply = cs1.getString(5);
			    ecolor = cs1.getString(6);
			    esize ="尺寸:"+  cs1.getString(7);
			    // A color longer than 17 characters keeps its first 18 and moves the rest in front
			    // of the size text. For example, 20 characters move the last 2.
			    if(ecolor.length()>17){
			    	esize = ecolor.substring(18)+"  "+esize;
			    	ecolor = ecolor.substring(0,18);
			    }
			    eps = "規格:"+ cs1.getString(8);
			    
			    // Splits the spec, including its three-character prefix, into lines of at most 30
			    // characters, filling eps, eps1, eps2 and so on in order. For example, 75
			    // characters give 0-30, 30-60 and 60-75. Beyond 120, everything from 120 on goes
			    // to eps4 uncut.
			    if(eps.length()>120){
			      eps1 = eps.substring(30, 60);
			      eps2 = eps.substring(60, 90); 
			      eps3 = eps.substring(90, 120); 
			      eps4 = eps.substring(120);
			      eps = eps.substring(0, 30);
			    }else if(eps.length()>90){
				  eps1 = eps.substring(30, 60);
				  eps2 = eps.substring(60, 90); 
			      eps3 = eps.substring(90);
			      eps = eps.substring(0, 30);				
			    }else if(eps.length()>60) {
			      eps1 = eps.substring(30, 60);
			      eps2 = eps.substring(60); 
				  eps = eps.substring(0, 30);
			    }else if(eps.length()>30) {
			      eps1 = eps.substring(30);
				  eps = eps.substring(0, 30);
			    }
			    
               // Path of the main picture; it is checked for existence before drawing.
               epics = cs1.getString(11);

            }else {
            	finish();			
			}
			
			cs1.close(); 
			db.close();

		//*************************************************
		Paint mPaintT1=new Paint();
		Paint mPaintT2=new Paint();
		Paint mPaintT3=new Paint();		
		Paint mPaintT5=new Paint();		
		
		  mPaintT1.setStyle(Paint.Style.FILL);
		  mPaintT1.setColor(0xffffffff);		
		  mPaintT1.setStrokeWidth(1);
		  mPaintT1.setTextSize(32);

		  mPaintT2.setStyle(Paint.Style.FILL);
		  mPaintT2.setColor(0xffa0a0a0);
		  mPaintT2.setStrokeWidth(1);
		  mPaintT2.setTextSize(18);
		  
		  mPaintT3.setStyle(Paint.Style.FILL);
		  mPaintT3.setColor(0xff000000);
		  mPaintT3.setStrokeWidth(3);
		  mPaintT3.setAntiAlias(true);

		  mPaintT5.setStyle(Paint.Style.FILL);
		  mPaintT5.setColor(0xff000000);
		  mPaintT5.setStrokeWidth(1);
		  mPaintT5.setTextSize(30);
		  
		 // Clears the whole sheet first, because vBitmap is RGB_565 and starts without drawn
		 // content.
		 vBitmapCanvas.drawColor(getResources().getColor(R.drawable.white));
		 
		 //四方型抬頭
		 vBitmapCanvas.drawRect(100, 20,350, 70, mPaintT3);  
		 vBitmapCanvas.drawRect(350, 45,1200, 70, mPaintT3);
		 vBitmapCanvas.drawCircle(100,45,25,mPaintT3); 
		 vBitmapCanvas.drawCircle(350,45,25,mPaintT3); 

		 vBitmapCanvas.drawRect(950, 20,1200, 70, mPaintT3);  
		 vBitmapCanvas.drawCircle(950,45,25,mPaintT3); 
		 vBitmapCanvas.drawCircle(1200,45,25,mPaintT3); 

		 //**********************************
		 vBitmapCanvas.drawText(titles[0],110, 60, mPaintT1);	
	     vBitmapCanvas.drawText(eno, 460,40, mPaintT5);
		 vBitmapCanvas.drawText(season, 1000,60, mPaintT1);

		 vBitmapCanvas.drawText(titles[2],670,63, mPaintT2); 


		 Paint mPaint00=new Paint();
		 Paint mPaint01=new Paint();
		 Paint mPaint02=new Paint();
		 Paint mPaint03=new Paint();

		 mPaint00.setStyle(Paint.Style.FILL);
		 mPaint00.setColor(0xff152460);
		 mPaint00.setStrokeWidth(1);
		 mPaint00.setTextSize(pz+2);
		 
		 mPaint01.setStyle(Paint.Style.FILL);
		 mPaint01.setColor(getResources().getColor(R.drawable.black));
		 mPaint01.setStrokeWidth(1);
		 mPaint01.setTextSize(pz);

		 mPaint02.setStyle(Paint.Style.FILL);
		 mPaint02.setColor(getResources().getColor(R.drawable.black));	
		 mPaint02.setStrokeWidth(1);
		 mPaint02.setTextSize(pz-5);

		 mPaint03.setStyle(Paint.Style.FILL);
		 mPaint03.setColor(0xffcc0000);
		 mPaint03.setStrokeWidth(1);
		 mPaint03.setTextSize(pz+4);
		 
		 //**********************************	
			File file = new File(epics);
		    if (!file.exists() || epics.length()<=0) { //沒有無此檔案或混亂空值
				 epics = Environment.getExternalStorageDirectory().getAbsolutePath()+"/cwbuyer/para/img_additem.png";
			}
		    
			   bm = Utilis.getLimitBitmap(epics,210,280);
			 	int swidth = bm.getWidth();
			 	int shgh = bm.getHeight();

			 	// Stretches the main picture to picX by picY (350x450). Drawn at (60,120), it ends
			 	// at y 570, above the row of extra pictures that starts at 600.
			 	float SWx = (float)(picX) / swidth;
			 	float SHx =(float)( picY )/shgh;

			 	Matrix scaleMatrix = new Matrix();
			 	scaleMatrix.postScale(SWx,SHx);
	   	       				 	rsizeBM = Bitmap.createBitmap(bm, 0, 0, swidth, shgh, scaleMatrix, true);
	   	       					if(bm!=null)bm.recycle();					
	   	       					vBitmapCanvas.drawBitmap(rsizeBM, 60, 120, null);
		 
		 // Body text sits in a column at x 460 to the right of the main picture, stepping down
		 // roughly 50 to 55 pixels per line; the spec lines end at y 600.
		 vBitmapCanvas.drawText(ename, 460,130, mPaint01);
		 vBitmapCanvas.drawText(eprice3, 460,185, mPaint01);
		 vBitmapCanvas.drawText(eprice5, 800,185, mPaint01);
		 vBitmapCanvas.drawText("顏色:"+supply, 460,235, mPaint02);
		 vBitmapCanvas.drawText(ecolor, 460,290, mPaint03);
		 vBitmapCanvas.drawText(esize, 460,345, mPaint03);
		 vBitmapCanvas.drawText(eps, 460,400, mPaint02);
		 vBitmapCanvas.drawText(eps1, 460,450, mPaint02);
		 vBitmapCanvas.drawText(eps2, 460,500, mPaint02);
		 vBitmapCanvas.drawText(eps3, 460,550, mPaint02);
		 vBitmapCanvas.drawText(eps4, 460,600, mPaint02);
		 
		 // Called last, so the handler draws the downloaded pictures over a sheet that already
		 // holds all local content.
		 getInternet(batch);
		 
		} catch (Exception  e1){
			finish();			
		}

		// Shares every saved page in one chooser, with one file: URI per zipList entry.
		mBt1.setOnClickListener(new View.OnClickListener( ) {
			@Override
			public void onClick(View arg0) {
				// Offline (or with no reply) no page was saved: nothing to share.
				if(zipList==null) return;
				ArrayList<Uri> imageUris = new ArrayList<Uri>();
				for(int xyz=0;xyz<zipList.length;xyz++){
				   imageUris.add(Uri.parse("file://" + zipList[xyz]));
				}

					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
					shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
					shareIntent.setType("image/*");
					startActivity(Intent.createChooser(shareIntent, "Share images to.."));

			}
		});

		 // Remembers the tapped position so that tapping the large preview acts on the same page.
		 mGallery01.setOnItemClickListener(new AdapterView.OnItemClickListener() {    
			  	@Override  
			  	public void onItemClick(AdapterView<?> parent, View v, int position, long ids){  
				    Bitmap bm = Utilis.getLimitBitmap(zipList[position],500,500);
				    GVlocate = position;  //記錄gallery位置
	                if(bm!=null){
	                	Bitmap reflactionBitmap = createReflectionBitmap(bm);
	                    mImage.setImageBitmap(reflactionBitmap);
	                    // 動畫
	                    AnimationSet animation = new AnimationSet(true);
	                    animation.addAnimation(new AlphaAnimation(0, 1));
	                    animation.addAnimation(new TranslateAnimation(30, 0, 10, 0));
	                    animation.setDuration(1000);
	                    mImage.startAnimation(animation);
	                }					                
			  	}    
		});  
	    

		 mImage.setOnClickListener(new View.OnClickListener( ) {
				@Override
				public void onClick(View arg0) {
					if(zipList==null) return;

					Intent send = new Intent(Intent.ACTION_SEND);
					send.setType("image/jpeg");
			        // Sends the page chosen in the gallery (the first page until one is tapped).
			        // The address string travels as an extra and also serves as the chooser title.
			        Uri U = Uri.parse("file://" + zipList[GVlocate]);					
					String uriText =
			                "https://www.google.com/cloudprint/addpublicprinter.html?" +
			                "printerid=YOUR_PRINTER_ID" +
			                "&key=YOUR_PRINTER_KEY";
				    send.putExtra(Intent.ACTION_SENDTO, uriText);
				    send.putExtra(Intent.EXTRA_STREAM,U);
				    MkqrList.this.startActivity(Intent.createChooser(send,uriText));

				}
			});

	}    
    /**
     * Null until mHandlerWP handles a reply; only the listeners above and ChkPic read it.
     */
    private String[] zipList; 	
    private void getInternet(String mGoods){
    	// With no connection, or with of_line at 0, nothing is requested, zipList stays null and
    	// the sheet is never saved.
    	if(Utilis.haveInternet(this) && of_line!=0){
    		
    		// Keys and values are built as two ';' strings in the same order (UID, GOODSNO,
    		// PARTNO, PARTNA) and split, so value i pairs with key i. A value containing ';'
    		// shifts the pairs. An empty last value is dropped by split, so PARTNA is then not
    		// sent.
    		String[] fields;
    		StringBuffer bfstr = new StringBuffer();
    		StringBuffer bfstrF = new StringBuffer();
        	
    		bfstr.append(Utilis.getIni(this,"SYS","IMPORT",2));
        	bfstr.append(";");
        	bfstrF.append("UID");
        	bfstrF.append(";");
        	
        	bfstr.append(mGoods);
        	bfstr.append(";");
        	bfstrF.append("GOODSNO");
        	bfstrF.append(";");

        	bfstr.append(Utilis.getIni(this,"SYS","DEPT",6));
        	bfstr.append(";");
        	bfstrF.append("PARTNO");
        	bfstrF.append(";");

        	bfstr.append(Utilis.getIni(this,"SYS","DEPT",7));
        	bfstrF.append("PARTNA");

      		fields = bfstr.toString().split(";");
    		
    		final String[] fieldFs = bfstrF.toString().split(";");
    		// The dialog is dismissed in the thread's outer finally, so it closes on success, on a
    		// non-200 status and on any exception.
    		myDialog = ProgressDialog.show(MkqrList.this, "資料處理中.....", "請稍候.............", true);			
	    	new Thread() {
	    		@Override
	    		public void run() {
	    			try{
		    			uriAPI =  "http://"+Utilis.getIni(MkqrList.this,"SYS","IMPORT",1)+File.separator+Utilis.getIni(MkqrList.this,"SYS","IMPORT",2)+File.separator+"getweb_prod.php";
	    			    HttpPost httpRequest =new HttpPost(uriAPI); 
	    			    List <NameValuePair> params=new ArrayList <NameValuePair>();
	    		    	for(int x=0;x<fields.length;x++){
	    		    		params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
	    				}
	    		    			    		
	    			    DefaultHttpClient httpClient = new DefaultHttpClient();
	    			    try 
	    			    { 
	    				httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8)); 
	    				HttpResponse httpResponse= httpClient.execute(httpRequest); 
	    		  
	    				// Only a 200 reply reaches the handler; other statuses end silently with
	    				// the page unsaved.
	    				if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
	    				 	
	    					Log.i("DOWNLOAD_2","呼叫執行緒PHP___到此一遊"+uriAPI);
	    				 	String strResult=EntityUtils.toString(httpResponse.getEntity());
	    				 	mHandlerWP.obtainMessage(REFRESH_DATA,strResult).sendToTarget();
						 }
					} catch (Exception e)   {
	    				e.printStackTrace(); 
					    } finally {
					    	// The client is created per request, so its connections are shut down
					    	// here whatever the outcome.
					    	httpClient.getConnectionManager().shutdown();
					    }
					} catch (Exception e)   {
						  e.printStackTrace(); 
					} finally {
						  // 取消對話框
						  myDialog.dismiss();
	       	    	}

	    		}
	    	}.start();			
	    		
    	}
    }
     
    //建立圖像
    public void saved()
    { 
       ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    // The page is written to the SYS/YEAR folder at index 6 under external storage, and toZipF
	    // cuts entry names relative to the same folder.
	    String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(MkqrList.this,"SYS","YEAR",6);
	 	File myAlbunPath = new File(filepath);
		if (!myAlbunPath.exists()) 
			myAlbunPath.mkdirs();
	    
	    // The suffix starts at 100 and grows per call: the first page is <batch>_6X_100.png, the
	    // next _101. The path is listed in albun_array before writing, so it stays listed even if
	    // the write fails.
	    String edpic = filepath+File.separator+batch+"_6X_"+(counts+100)+".png";
	    albun_array.append(edpic+","); 
	    counts++;
		 /* 壓縮圖層 */   
		int swidth = vBitmap.getWidth();
		int shgh = vBitmap.getHeight();

		// Factors of 1 make createBitmap return a same-size 1280x1880 copy of the sheet, which is
		// then written as PNG.
		float SWx = (float)(1);
		float SHx = (float)(1);

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.postScale(SWx,SHx);
	
       	rsizebar = Bitmap.createBitmap(vBitmap, 0, 0, swidth, shgh, scaleMatrix, true);				 
        rsizebar.compress(Bitmap.CompressFormat.PNG, 100, stream);

       	FileOutputStream fos= null;
           String location = edpic;//設定路徑
           
           try {
			// If the file cannot be opened, a toast names the path and nothing is written.
			fos = new FileOutputStream(location);
           } catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, location+"存檔失敗!!", Toast.LENGTH_LONG).show();
			return;
           } //這邊new一個即將圖片放入的位置的檔案 
           try {
				rsizebar.compress(Bitmap.CompressFormat.PNG, 100, fos);// 這邊將上文中壓縮好的圖放入
				fos.close();
           } catch (IOException e) {
				e.printStackTrace();
           Toast.makeText(this, location+"存檔失敗!!", Toast.LENGTH_LONG).show();
           } 
       }      
      
	/**
	 * Writes each file in files into one zip at destZip, copying 2048 bytes at a time. Exceptions
	 * are only printed, so a failure leaves a partial or missing zip with no signal to the caller.
	 */
	public static void toZipF(Context t ,String[] files, String destZip){
		int BUFFER = 2048;
		BufferedInputStream origin = null;
		ZipOutputStream out = null;
		try {
			FileOutputStream dest = new FileOutputStream(destZip);
			out = new ZipOutputStream(new BufferedOutputStream(
			  dest));
			byte data[] = new byte[BUFFER];
	
			for (int i = 0; i < files.length; i++) {
				Log.v("Compress", "Adding: " + files[i]);
				FileInputStream fi = new FileInputStream(files[i]);
				origin = new BufferedInputStream(fi, BUFFER);
	
				// The entry name is the part after the SYS/YEAR folder and one separator. For
				// example, /sd/ALB/B1_6X_100.png with folder /ALB gives B1_6X_100.png.
				ZipEntry entry = new ZipEntry(files[i].substring(files[i].indexOf(Utilis.getIni(t,"SYS","YEAR",6))+Utilis.getIni(t,"SYS","YEAR",6).length()+1));
				out.putNextEntry(entry);
				int count;
	
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}
	
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Mkqr.closeQuietly(origin);
			Mkqr.closeQuietly(out);
		}

	}
	 /**
	  * Gallery adapter over image paths: each position builds a fresh 150x100 ImageView from a
	  * bitmap limited to 80x80, stretched with FIT_XY. Views are not reused.
	  */
	 public class ImageAdapter extends BaseAdapter {
	        int mGalleryItemBackground;
	        private Context mContext;
	        private List<String> lis;
	       
	        public ImageAdapter(Context c,List<String> li) {
	            mContext = c;
	            lis = li;
	            // Reads the first attribute of the styleable set as the item background resource,
	            // with 0 when it is unset.
	            TypedArray a = obtainStyledAttributes(R_Gallery.styleable.Gallery);
	            mGalleryItemBackground = a.getResourceId(0, 0);
	            a.recycle();
	        }

	        @Override
	        public int getCount() {
	        	return lis.size();
	        }

	        @Override
	        public Object getItem(int position) {
	            return position;
	        }

	        @Override
	        public long getItemId(int position) {
	            return position;
	        }  

	        @Override
	        public View getView(int position, View convertView,    ViewGroup parent) {
		        ImageView i = new ImageView(mContext);
				Bitmap bm = Utilis.getLimitBitmap(lis.get(position).toString(),80,80);
			    i.setImageBitmap(bm);				
		        i.setScaleType(ImageView.ScaleType.FIT_XY);
		        i.setLayoutParams(new Gallery.LayoutParams(150, 100));
		        i.setBackgroundResource(mGalleryItemBackground);
	            return i;
	        }
    }
	 
		/**
		 * Walks the first counts entries of zipList in order. An entry whose extension is not an
		 * image type is replaced by the placeholder image, so the list always has counts items.
		 */
		private List<String> ChkPic(){
			List<String> it = new ArrayList<String>();
			for (int i=0; i < counts; i++){
				final String file = zipList[i];
				if (getImageFile(file) ){
					it.add(zipList[i]);
				}else //無圖片就提供一個
				    it.add(Environment.getExternalStorageDirectory().getAbsolutePath()+"/cwbuyer/para/img_additem.png");

			}
			

	         return it; 
		}		
		
		/**
		 * The separator appended to the base makes a sibling folder whose name only starts with
		 * the base name fail the check.
		 */
		private static boolean isInsideFolder(File base, File target) throws IOException {
			String basePath = base.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		}

		/**
		 * Decides by extension alone: the text after the last '.', lowercased. A name without '.'
		 * is compared whole, so it fails. The file is never opened.
		 */
		private boolean getImageFile(String fName){
			boolean re;

			// 取得副檔名
			String end = fName.substring(fName.lastIndexOf(".") + 1,
					fName.length()).toLowerCase();

			// 依副檔名判斷是否為圖片檔
			if (end.equals("jpg") || end.equals("gif") || end.equals("png")
					|| end.equals("jpeg") || end.equals("bmp")) {
				re = true;
			} else {
				re = false;
			}
			return re;
		}	 
	//加倒影
	public static Bitmap createReflectionBitmap(Bitmap src) {      
	    // 間隔      
	    int reflectionGap = 4;      
	    // For example, 500x500 gives a 500x600 result. The bottom 250 rows are flipped and
	    // stretched 1.2 times to 300 rows and drawn from y 504, so only the first 96 rows fit.
	    int width = src.getWidth();      
	    int height = src.getHeight();      
	    // 圖像矩陣      
	    Matrix matrix = new Matrix();      
	    // 圖像Y軸反轉      
	    matrix.preScale(1, -1.2f);//根據數值調整倒影高度      
	    // 倒影圖像      
	    Bitmap reflection = Bitmap.createBitmap(src, 0, height/2, width, height/2, matrix, true);//高度折一半      
	    Bitmap result = Bitmap.createBitmap(width, (height /5)+ height, Bitmap.Config.ARGB_8888);       
	    Canvas canvas = new Canvas(result);  

	    // 畫上原圖      
	    canvas.drawBitmap(src, 0, 0, null); //X Y 直接對齊
	    //取得圖片及倒影圖片交界      
	    canvas.drawBitmap(reflection, 0, height + reflectionGap, null); 
	    //畫倒影圖片      
	    Paint paint = new Paint();     
	    // Runs vertically from the top of the reflection area: alpha 0x80 at y = h, fading to 0 at
	    // the bottom plus the gap, clamped beyond.
	    LinearGradient shader = new LinearGradient(0, height, 0,     result.getHeight() + reflectionGap, 0x80FFFFFF,     0x00FFFFFF,     Shader.TileMode.CLAMP);   
	    // 產生倒影遮罩效果      
	    paint.setShader(shader);
	    // DST_IN keeps the pixels already drawn and scales their alpha by the gradient, so the
	    // rectangle fades the reflection instead of painting white over it.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));      
	    // 畫上蒙罩      
	    canvas.drawRect(0, height, width, result.getHeight(), paint);        
	    return result;      
	}	
	 /**
	  * The lifecycle overrides only call the superclass; all work is done in onCreate and in
	  * mHandlerWP.
	  */
	 @Override
	    protected void onResume() {
	    	super.onResume();	
	    }
	  
	    @Override
	    protected void onPause() {
	    	super.onPause();
	    }  

	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();	
	    }  
}
