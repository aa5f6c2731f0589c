/*
 * Renders a list of product records into printable catalogue pages, saves each page as a PNG, zips
 * the pages and shows them in a gallery with share actions. onCreate reads the comma-separated
 * "Mkqrs" extra to choose a layout and deserializes the record list. For each record it fills the
 * shared fields eno through supply, scales the picture into rsizeBM and calls AndroidQREncode,
 * which builds a barcode bitmap and hands it to drawQRCode to paint one cell on the shared vBitmap
 * canvas. The counter max picks the cell position; when a page fills, the supplier changes in mode
 * 4, or the records run out, saved() writes the canvas to a numbered PNG and records its path in
 * albun_array. Afterwards toZipF packs those files, and the gallery and main image read them back
 * through zipList.
 */
package com.example.pupumeow.test.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Mkqr extends Activity {
	/**
	 * Picture of the current record as loaded from disk; it is recycled right after the scaled
	 * copy rsizeBM is made.
	 */
	public Bitmap bm;
	public String bacoText = "This is a CWBuyer 採購王";
	/**
	 * Single page canvas reused for every page: each page is painted here, saved() writes it out,
	 * and the caller fills it with white before the next page.
	 */
	public Bitmap vBitmap = Bitmap
			.createBitmap(1880, 1280, Bitmap.Config.RGB_565);
	public Canvas vBitmapCanvas = new Canvas(vBitmap);
	Button mBt1;
	/**
	 * Number of pages saved so far. saved() uses counts + 100 as the file suffix, so the first
	 * page ends in 100, and ChkPic walks this many entries of zipList.
	 */
	int counts;
	Bitmap rsizeBM;
	Bitmap rsizebar;
    private ImageView mImage;
    private Gallery mGallery01;	
	private String[] zipList;
	/**
	 * Records read from the serialized file; each map is read with the keys eno, ename, eprice,
	 * ecolor, esize, ebars, epics and supply.
	 */
	private List<HashMap<String, Object>> albun_list = null;
	private List<HashMap<String, Object>> page_list = null;
	private String[] Apicstr;
	private String[] Amid;
	private String[] GoodsNo;
	/**
	 * Paths of saved pages, each followed by a comma; the trailing comma is cut off before
	 * splitting into zipList.
	 */
	StringBuffer albun_array = new StringBuffer();
	Calendar cld = Calendar.getInstance();
	/**
	 * Layout mode from field 2 of the extra. "1" and "4" use the inis table with two rows per
	 * column, "3" spaces the text lines wider and gets no barcode image, and "4" also starts a new
	 * page whenever the supplier changes.
	 */
	String mMode = null;
	/**
	 * Sub-mode from field 6: "9" and "10" print a start and end date range in the header and show
	 * the barcode value as text instead of an image; "8" keeps mode 4 from splitting pages and
	 * labelling them by supplier.
	 */
	String xMode = null;
	/**
	 * Index in zipList of the page shown in mImage; gallery clicks set it and the image click uses
	 * it to pick the file to send.
	 */
	int GVlocate = 0;
	String ini = null;
	/**
	 * Layout numbers for modes 1 and 4, read by index: 0 first text baseline (plus 2), 1 line
	 * spacing, 2 and 3 column and row pitch, 4 and 5 picture box, 6 qrlocX, 7 base text size, 8
	 * cells per page.
	 */
	String[] inis = new String[] { "460", "25", "350", "600", "292", "430",
			"-75", "25", "10" };
	/**
	 * Company header fields split from the ini COMPANY value. The header draws indexes 0 to 4 as
	 * name, mail, address, phone and fax, so the value needs at least five comma-separated parts.
	 */
	String[] titles;
	String title = null;
	String mStartDay = "";
	String mEndDay = "";
	TextView tv1;
	/**
	 * Builds every page during creation, so all file work runs before the screen is usable. The
	 * extra must hold at least seven comma-separated fields, since index 6 is read
	 * unconditionally. Any exception from loading, drawing or zipping lands in the catch near the
	 * end, which shows it as a toast, and the listeners are still attached afterwards.
	 */
	@Override
	@SuppressLint("ResourceType")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mkqr);
		Bundle extras = getIntent().getExtras();
		String mkqrs = extras.getString("Mkqrs");
		String[] arrayW = mkqrs.split(",");
		String myAlbunPath = arrayW[0];
		batch = arrayW[1];
		mMode = arrayW[2];
		xMode = arrayW[6];
		
		// Modes 1 and 4 use 350x600 cells, two rows per column and ten cells per page, which gives
		// five columns of two on the 1880x1280 page. Other modes use 292x400 cells, three rows per
		// column and eighteen cells per page, which gives six columns of three.
		if(mMode.equalsIgnoreCase("1")|| mMode.equalsIgnoreCase("4"))
		{
			locY = 40;
			qrX = Utilis.toInt(inis[2]);
			qrY = Utilis.toInt(inis[3]);
			
			max = 0 ;
			mmax = Utilis.toInt(inis[8]);
			momo = 2;
			L1 = Utilis.toInt(inis[0]) + 2;
			LL = Utilis.toInt(inis[1]);
			picX = Utilis.toInt(inis[4]);
			picY = Utilis.toInt(inis[5]);
			qrlocX = Utilis.toInt(inis[6]);
			// qrlocY is kept 80 above qrlocX, which makes it 5 in both branches with qrlocX at
			// -75.
			qrlocY = qrlocX + 80;
			pz = Utilis.toInt(inis[7]);					
		}
		else
		{
			qrX = 292;
			qrY = 400;
			max = 0;
			mmax = 18;
			momo = 3;
			L1 = 287;
			LL = 23;
			picX = 230;
			picY = 260;
			qrlocX = -75;
			qrlocY = qrlocX + 80;
			pz = 24;
		}
		//讀取日期
		if(arrayW.length > 3)
		{
			mStartDay = arrayW[4];
			mEndDay = arrayW[5];	
		}
		
		// Text baselines below each cell's top. Mode 3 adds extra gaps: with L1 287 and LL 23 this
		// gives 315, 343, 366, 373 and 403, and mode 3 draws nothing at L4. Other modes step
		// evenly, e.g. 462, 487, 512, 537, 562 and 587 in mode 1.
		if (mMode.equalsIgnoreCase("3")) {
			L2 = L1 + LL + 5;
			L3 = L2 + LL + 5;
			L4 = L3 + LL;
			L5 = L3 + LL + 7;
			L6 = L5 + LL + 7;
		} else {
			L2 = L1 + LL;
			L3 = L2 + LL;
			L4 = L3 + LL;
			L5 = L4 + LL;
			L6 = L5 + LL;
		}

		title = Utilis.getIni(this, "USER", "COMPANY", 9);
		titles = title.split(",");
		tv1 = (TextView) findViewById(R.id.tv113);
		mBt1 = (Button) findViewById(R.id.button113);
		mImage =(ImageView) findViewById(R.id.imageView105);
		
		mGallery01 = (Gallery) findViewById(R.id.myGallery1);

		// Deserializes the record list through an ObjectInputStream whose resolveClass rejects any
		// class name that isAlbunDataClass does not accept, throwing InvalidClassException before
		// that class is resolved.
		try {
			FileInputStream istream = new FileInputStream(myAlbunPath);
			try {
			ObjectInputStream br = new ObjectInputStream(istream) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					if (!isAlbunDataClass(desc.getName())) {
						throw new InvalidClassException(desc.getName());
					}
					return super.resolveClass(desc);
				}
			};
			albun_list = (List<HashMap<String, Object>>) br.readObject();
			br.close();
			} finally {
			istream.close();
			}
			String keyString[] = new String[] { "eno", "ename", "eprice",
					"ecolor", "esize", "ebars", "epics", "supply" };
			max = 0;
			// Header paints: T1 is white 32px for the title and right-hand label, T2 grey 18px for
			// contact details, T3 a black fill for the bars and end circles, and T5 black 28px for
			// the period line.
			Paint mPaintT1 = new Paint();
			Paint mPaintT2 = new Paint();
			Paint mPaintT3 = new Paint();
			Paint mPaintT5 = new Paint();

			mPaintT1.setStyle(Paint.Style.FILL);
			mPaintT1.setColor(0xFFFFFFFF);
			mPaintT1.setStrokeWidth(1);
			mPaintT1.setTextSize(32);

			mPaintT2.setStyle(Paint.Style.FILL);
			mPaintT2.setColor(0xFFA0A0A0);
			mPaintT2.setStrokeWidth(1);
			mPaintT2.setTextSize(18);

			mPaintT3.setStyle(Paint.Style.FILL);
			mPaintT3.setColor(0xFF000000);
			mPaintT3.setStrokeWidth(3);
			mPaintT3.setAntiAlias(true);

			mPaintT5.setStyle(Paint.Style.FILL);
			mPaintT5.setColor(0xFF000000);
			mPaintT5.setStrokeWidth(1);
			mPaintT5.setTextSize(28);
			// For each record, mode 4 may close the page first and a blank page gets its header.
			// The record then becomes one cell or, when its colour list holds full-width commas,
			// several cells of sepa colours each.
			for (int i = 0; i < albun_list.size(); i++) {
				String Colors = "";
				String Sizes = "";
				HashMap<String, Object> data = albun_list.get(i);
				
				supply = (String) data.get(keyString[7]);

				// The first record seeds supplyO, so it never counts as a supplier change.
				if(i == 0)
				{
					supplyO = 	supply;
				}
				// 供應商變更時先存檔換頁
				if(mMode.equalsIgnoreCase("4"))
				{
					// A supplier change in mode 4 saves the partly filled page and resets max, so
					// the header block below starts a fresh page labelled with the new supplier;
					// max != 0 avoids saving an empty page.
					if(!supply.equalsIgnoreCase(supplyO)  && !xMode.equalsIgnoreCase("8") && max != 0)
					{
						saved();
						max=0;
					}
				}
				// max is 0 at the start of each page, so the page is cleared to white and gets a
				// header. Each rounded black bar is a rectangle with a radius-25 circle centred on
				// each end, at x 100 to 500 and 1400 to 1800, joined by a thinner strip from 400
				// to 1800.
				if (max == 0 ) {
					
					supplyO = 	supply;
					vBitmapCanvas.drawColor(getResources().getColor(
							R.drawable.white));
					
					vBitmapCanvas.drawRect((float) 100, (float) 15,
							(float) 500, (float) 65, mPaintT3);
					vBitmapCanvas.drawRect((float) 400, (float) 40,
							(float) 1800, (float) 65, mPaintT3);
					vBitmapCanvas.drawCircle((float) 100, (float) 40,
							(float) 25, mPaintT3);
					vBitmapCanvas.drawCircle((float) 500, (float) 40,
							(float) 25, mPaintT3);
					vBitmapCanvas.drawRect((float) 1400, (float) 15,
							(float) 1800, (float) 65, mPaintT3);
					vBitmapCanvas.drawCircle((float) 1400, (float) 40,
							(float) 25, mPaintT3);
					vBitmapCanvas.drawCircle((float) 1800, (float) 40,
							(float) 25, mPaintT3);
					vBitmapCanvas.drawText(titles[0], (float) 110,
							(float) 55, mPaintT1);					
					if(xMode.equalsIgnoreCase("9") || xMode.equalsIgnoreCase("10"))
					{
						vBitmapCanvas.drawText("統計區間:" + mStartDay + "～"  + mEndDay,720,
								35, mPaintT5);							
					}
					else
					{
						vBitmapCanvas.drawText("統計區間:" + batch , 720,
								35, mPaintT5);							
					}
					// The right-hand label names the supplier only in mode 4 without xMode 8;
					// otherwise it shows the first four characters of Utilis.getCurrentDate().
					if( mMode.equalsIgnoreCase("4") && !xMode.equalsIgnoreCase("8"))
					{
						vBitmapCanvas.drawText("訂單TO:" + supply,
								(float) 1450, (float) 55, mPaintT1);							
					}
					else
					{
						vBitmapCanvas.drawText("最新資訊:" + Utilis.getCurrentDate().substring(0, 4) ,
								(float) 1450, (float) 55, mPaintT1);	
		
					}
					vBitmapCanvas.drawText("mailTo:" + titles[1] + " 地址:"
							+ titles[2] + " TEL:" + titles[3] + " FAX:"
							+ titles[4], (float) 520, (float) 58, mPaintT2);					
				}
				
				// indexOf > 0 means the colour field holds a full-width comma after its first
				// character. A field that starts with one, or holds none, takes the single-cell
				// branch below.
				if (data.get(keyString[3]).toString().indexOf("，") > 0) {
					String ChkSize = data.get(keyString[3]).toString();
					String aSizl = data.get(keyString[4]).toString();
					String[] Cols;
					String[] SizL;
					// sepa is how many colours share one cell: 6 by default, 4 in mode 1 and 5 in
					// mode 3.
					int sepa = 6;
					if (mMode.equalsIgnoreCase("3")) {
						Cols = ChkSize.split("，");
						SizL = ChkSize.split("，");
						sepa = 5;
					} else {
						// Outside mode 3 the colour field is read as a comma list, then '/', then
						// a suffix. The part before '/' gives the colours and the size field is
						// split into a parallel list. A colour field with no '/' makes substring
						// throw, which ends the whole run in the outer catch.
						String sizes = ChkSize.substring(0, ChkSize
								.indexOf("/"));
						Cols = sizes.split("，");
						SizL = data.get(keyString[4]).toString()
								.split("，");
						if (mMode.equalsIgnoreCase("1")) {
							sepa = 4;
						}
					}

					// Cell text is built one colour at a time. Example in mode 1 with nine colours
					// and suffix "/X": cells close at ii 4, 8 and 9, giving "c1，c2，c3，c4X",
					// "c5，c6，c7，c8X" and "c9，X", with sizes taken from the same positions.
					for (int ii = 1; ii <= Cols.length; ii++) {

						if (mMode.equalsIgnoreCase("3")) {
							Sizes = aSizl;
							if (ii % sepa != 0) {
								Colors = Colors + Cols[ii - 1] + "，";
							} else {
								Colors = Colors + Cols[ii - 1];
							}
						}

						else {
							if (ii % sepa == 0) {
								Colors = Colors + Cols[ii - 1];
								// Sizes past the end of SizL are skipped, so a shorter size list
								// leaves later cells with fewer sizes.
								if ((ii - 0) <= SizL.length) {
									Sizes = Sizes + SizL[ii - 1];
								}
							} else {
								Colors = Colors + Cols[ii - 1] + "，";
								if ((ii - 0) <= SizL.length) {

									Sizes = Sizes + SizL[ii - 1] + "，";
								}
							}
						}

						// A cell closes after every sepa colours and after the last colour. The
						// record's fields are then loaded into the shared fields that drawQRCode
						// reads.
						if ((ii > 1 && ii % sepa == 0) || (ii == Cols.length)) {

							if (!mMode.equalsIgnoreCase("3")) {
								Colors = Colors
										+ ChkSize.substring(ChkSize
												.indexOf("/") + 1, ChkSize
												.length());
							}

							eno = (String) data.get(keyString[0]);
							ename = (String) data.get(keyString[1]);
							eprice = (String) data.get(keyString[2]);
							ecolor = Colors;
							esize = Sizes;
							ebars = (String) data.get(keyString[5]);
							epics = (String) data.get(keyString[6]);
							supply = (String) data.get(keyString[7]);
							File outFile = new File(epics);

							// A missing picture file or an empty path falls back to
							// img_additem.png under external storage.
							if (!outFile.exists() || epics.length() <= 0) {
								epics = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/cwbuyer/para/img_additem.png";
							}
							// The picture is scaled non-uniformly to exactly picX by picY, or by
							// picY - 30 when there are two rows per column. For example, a 210x280
							// result in mode 1 gets factors 292/210 and 400/280.
							bm = Utilis.getLimitBitmap(epics, 210, 280);
							
							
							int swidth = bm.getWidth();
							int shgh = bm.getHeight();
							float SWx = (float) picX / (float) swidth;
							float SHx = (float) picY / (float) shgh;
							if(momo == 2)
							{
								SHx = (float) (picY - 30) / (float) shgh;
							}								

							Matrix scaleMatrix = new Matrix();

							scaleMatrix.postScale(SWx, SHx);
							// drawQRCode draws and then recycles rsizeBM, so it must be rebuilt
							// before each AndroidQREncode call.
							rsizeBM = Bitmap.createBitmap(bm, 0, 0, swidth,
									shgh, scaleMatrix, true);

							if (bm != null) {
								bm.recycle();
							}

							// drawQRCode places the cell using the current max, so max is
							// incremented only after drawing.
							AndroidQREncode();
							supplyO = 	supply;
							max++;
							// A full page (max reaching mmax) is saved and its header is redrawn
							// here at once, because the next cell may come from this same record
							// without passing the max == 0 block.
							if (max % mmax == 0) {
								saved();

								max = 0;
								vBitmapCanvas.drawColor(getResources()
										.getColor(R.drawable.white));

								vBitmapCanvas.drawRect((float) 100,
										(float) 15, (float) 500,
										(float) 65, mPaintT3);
								vBitmapCanvas.drawRect((float) 400,
										(float) 40, (float) 1800,
										(float) 65, mPaintT3);
								vBitmapCanvas.drawCircle((float) 100,
										(float) 40, (float) 25, mPaintT3);
								vBitmapCanvas.drawCircle((float) 500,
										(float) 40, (float) 25, mPaintT3);
								vBitmapCanvas.drawRect((float) 1400,
										(float) 15, (float) 1800,
										(float) 65, mPaintT3);
								vBitmapCanvas.drawCircle((float) 1400,
										(float) 40, (float) 25, mPaintT3);
								vBitmapCanvas.drawCircle((float) 1800,
										(float) 40, (float) 25, mPaintT3);

								vBitmapCanvas.drawText(titles[0],
										(float) 110, (float) 55, mPaintT1);
								if(xMode.equalsIgnoreCase("9") || xMode.equalsIgnoreCase("10"))
								{
									vBitmapCanvas.drawText("統計區間:" + mStartDay + "～"  + mEndDay,720,
											35, mPaintT5);							
								}
								else
								{
									vBitmapCanvas.drawText("統計區間:" + batch , 720,
											35, mPaintT5);
								}
								if( mMode.equalsIgnoreCase("4") && !xMode.equalsIgnoreCase("8"))
								{
									vBitmapCanvas.drawText("訂單TO:" + supply,
											(float) 1450, (float) 55, mPaintT1);							
								}
								else
								{
									vBitmapCanvas.drawText("最新資訊:" + Utilis.getCurrentDate().substring(0, 4) ,
											(float) 1450, (float) 55, mPaintT1);	
					
								}
								vBitmapCanvas.drawText("mailTo:" + titles[1]
										+ "   " + "地址:" + titles[2]
										+ "   " + "TEL:" + titles[3]
										+ "   " + "FAX:" + titles[4],
										(float) 520, (float) 58, mPaintT2);
							} else if (i == (albun_list.size() - 1) && ii == Cols.length) {
								saved();

								break;
							}

							// Reset per cell so the next group of colours starts empty.
							Colors = "";
							Sizes = "";
						}
					}

				} else {
					// A single-cell record follows the same drawing path as above, with the colour
					// and size fields used unchanged.
					eno = (String) data.get(keyString[0]);
					ename = (String) data.get(keyString[1]);
					eprice = (String) data.get(keyString[2]);
					ecolor = (String) data.get(keyString[3]);
					esize = (String) data.get(keyString[4]);
					ebars = (String) data.get(keyString[5]);
					epics = (String) data.get(keyString[6]);
					supply = (String) data.get(keyString[7]);
					File outFile = new File(epics);

					if (!outFile.exists() || epics.length() <= 0) {
						epics = Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/cwbuyer/para/img_additem.png";
					}

					bm = Utilis.getLimitBitmap(epics, 210, 280);


					int swidth = bm.getWidth();
					int shgh = bm.getHeight();
					float SWx = (float) picX / (float) swidth;
					float SHx = (float) picY / (float) shgh;
					if(momo == 2)
					{
						SHx = (float) (picY - 30) / (float) shgh;
					}			

					Matrix scaleMatrix = new Matrix();

					scaleMatrix.postScale(SWx, SHx);
					rsizeBM = Bitmap.createBitmap(bm, 0, 0, swidth, shgh,
							scaleMatrix, true);

					if (bm != null) {
						bm.recycle();
					}

					AndroidQREncode();
					supplyO = 	supply;
					max++;

					// Same paging rule as the multi-colour path; here the next record's max == 0
					// block redraws the header.
					if (max % mmax == 0) {
						saved();

						max = 0;
					} else {
						// The last record saves the partly filled page; when the page had just
						// filled, the branch above saved it, so no page is saved twice.
						if (i == (albun_list.size() - 1)) {
							saved();

							break;
						}
					}
				}
			}

			// albun_array ends with a comma, which is dropped before splitting. If no page was
			// saved, the substring end is -1 and the resulting exception goes to the catch below.
			zipList = albun_array.toString().substring(0,
					(albun_array.toString().length() - 1)).split(",");
			// The zip goes to external storage under the ini SYS/YEAR value read with 8, named
			// after the batch; see toZipF for how entries are named.
			toZipF(Mkqr.this, zipList, Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ Utilis.getIni(Mkqr.this, "SYS", "YEAR", 8)
					+ File.separator + "cwbuyer_albun_" + batch + ".zip");
		    
		    // The gallery shows one thumbnail per saved page, and the large view starts on the
		    // first page.
		    mGallery01.setAdapter(new ImageAdapter(this,ChkPic() ));

	    	Bitmap bm = Utilis.getLimitBitmap(zipList[0], 900, 600);
	    	if (bm != null) {
				mImage.setImageBitmap(bm);		    		
			}
			
		
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}

		mBt1.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {


		        if (zipList == null) {
		        	return;
		        }
		        ArrayList<Uri> imageUris = new ArrayList<Uri>();
		        for (int xyz=0; xyz<zipList.length; xyz++) {
		        	imageUris.add(Uri.parse("file://" + zipList[xyz]));
				}
		        Intent shareIntent = new Intent();
		        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		        shareIntent.setType("image/*");
		        startActivity(Intent.createChooser(shareIntent, "Share images to.."));


			}
		});
		
		// A gallery position equals the zipList index because ChkPic adds one path per page, in
		// order.
		mGallery01.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
		    	Bitmap bm = Utilis.getLimitBitmap(zipList[position], 900, 600);
		    	GVlocate = position;
		    	if (bm != null) {
					mImage.setImageBitmap(bm);		    		
				}
		    	
		        
			}
		});
		
		// Tapping the large image sends the page at GVlocate as a single JPEG-typed stream through
		// a chooser; the extra string put under ACTION_SENDTO also serves as the chooser title.
		mImage.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
		        Intent send = new Intent(Intent.ACTION_SEND);
		        send.setType("image/jpeg");
		        Uri U = Uri.parse("file://" + zipList[GVlocate]);
		        String uriText = "https://www.google.com/" +"cloudprint/addpublicprinter.html"
		        		+ "?printerid=YOUR_PRINTER_ID"+
		        		"&key=YOUR_PRINTER_KEY";
		        send.putExtra(Intent.ACTION_SENDTO, uriText);
		        send.putExtra(Intent.EXTRA_STREAM, U);
		        startActivity(Intent.createChooser(send, uriText));
			}
		});
		
	}

	/**
	 * Builds the barcode for the current cell and draws the cell. In xMode 9 or 10 and in mode 4
	 * no image is made and drawQRCode prints ebars as text. Otherwise ebars, cut at its first ';'
	 * when that is past index 0, is uppercased and drawn by mkBar39, except in mode 3, which
	 * passes null. Exceptions are only logged, so a failing cell is left partly drawn while max
	 * still advances.
	 */
	@SuppressLint("ResourceType")
	public void AndroidQREncode() {
		Bitmap BR = null;
		try {
			if (xMode.equalsIgnoreCase("9") || xMode.equalsIgnoreCase("10") || mMode.equalsIgnoreCase("4")) {

				drawQRCode(BR, getResources().getColor(R.drawable.black));
			}
			else
			{
				String barCode = ebars;

				if (ebars.indexOf(";") > 0) {
					barCode = ebars.substring(0, ebars.indexOf(";"));
				}

				if (!mMode.equalsIgnoreCase("3")) {
					BR = mkBar39(barCode.toUpperCase());
				}
				drawQRCode(BR, getResources().getColor(R.drawable.black));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cells drawn on the current page; it drives both placement and paging.
	 */
	int max = 0;
	/**
	 * Cells per page.
	 */
	int mmax = 0;
	/**
	 * Rows per column: a cell's column is max / momo and its row is max % momo.
	 */
	int momo = 0;
	/**
	 * L1 to L6 are text baselines measured from a cell's top; LL is the step between them.
	 */
	int L1 = 0;
	int LL = 0;
	int L2 = 0;
	int L3 = 0;
	int L4 = 0;
	int L5 = 0;
	int L6 = 0;
	/**
	 * Size that the product picture is scaled to.
	 */
	int picX = 0;
	int picY = 0;
	int qrlocX = 0;
	int qrlocY = 0;
	/**
	 * Base text size; drawQRCode derives its fonts from it.
	 */
	int pz = 0;
	String oedpic = null;
	String eno = null;
	String ename = null;
	String eprice = null;
	String ecolor = null;
	String esize = null;
	String epics = null;
	String ebars = null;
	String batch = null;
	String supply = null;
	/**
	 * Supplier of the previously drawn cell, compared in mode 4 to detect a change.
	 */
	String supplyO = null;
	/**
	 * Page margins added to every cell position; onCreate lowers locY to 40 in modes 1 and 4.
	 */
	int locX = 60;
	int locY = 60;
	/**
	 * Column and row pitch of the cell grid.
	 */
	int qrX = 0;
	int qrY = 0;
	/**
	 * Paints the current cell at column max / momo and row max % momo. Example with 292x400 cells
	 * and momo 3: max 4 gives column 1 and row 1, so the picture's left edge is 292 + 5 + 60 =
	 * 357. Text sizes follow pz: eno pz+2, name and price pz, colour and size pz-5, and the red
	 * line pz+4, with the first two larger in mode 3.
	 */
	private void drawQRCode(Bitmap bRect, int colorFill) {
		Paint mPaint00 = new Paint();
		Paint mPaint01 = new Paint();
		Paint mPaint02 = new Paint();
		Paint mPaint03 = new Paint();

		mPaint00.setStyle(Paint.Style.FILL);
		mPaint00.setColor(0xFF152460);
		mPaint00.setStrokeWidth(1);
		if (!mMode.equalsIgnoreCase("3")) {
			mPaint00.setTextSize(pz + 2);
		} else {
			mPaint00.setTextSize(pz + 6);
		}

		mPaint01.setStyle(Paint.Style.FILL);
		mPaint01.setColor(colorFill);
		mPaint01.setStrokeWidth(1);
		if (!mMode.equalsIgnoreCase("3")) {
			mPaint01.setTextSize(pz);
		} else {
			mPaint01.setTextSize(pz + 4);
		}

		mPaint02.setStyle(Paint.Style.FILL);
		mPaint02.setColor(colorFill);
		mPaint02.setStrokeWidth(1);
		if (!mMode.equalsIgnoreCase("3")) {
			mPaint02.setTextSize(pz - 5);
		} else {
			mPaint02.setTextSize(pz - 5);
		}

		mPaint03.setStyle(Paint.Style.FILL);
		mPaint03.setColor(0xFFCC0000);
		mPaint03.setStrokeWidth(1);
		mPaint03.setTextSize(pz + 4);
		
		

		// The picture is shifted down by picY minus its height, which bottom-aligns it in its box;
		// with momo 2 it was scaled to picY - 30, so it sits about 30 pixels lower.
		vBitmapCanvas.drawBitmap(rsizeBM, (max / momo) * qrX + 5 + locX, 
				(max % momo) * qrY + 5 + locY + (picY - rsizeBM.getHeight()), null);
		
		// Outside mode 3 the lines from the top are number, name, price, supplier in red, sizes at
		// L5 and colours at L6, plus the raw ebars text one line lower in the text-barcode modes.
		if (!mMode.equalsIgnoreCase("3")) {			
		vBitmapCanvas.drawText(eno, (max / momo) * qrX + 1 + locX,
				(max % momo) * qrY + L1 + locY, mPaint00);
		vBitmapCanvas.drawText(ename, (max / momo) * qrX + 1 + locX, (max % momo)
				* qrY + L2 + locY, mPaint01);
		vBitmapCanvas.drawText(eprice, (max / momo) * qrX + 1 + locX, (max % momo)
				* qrY + L3 + locY, mPaint01);

		vBitmapCanvas.drawText(supply, (max / momo) * qrX + 1 + locX, (max % momo)
				* qrY + L4 + locY, mPaint03);

		vBitmapCanvas.drawText(ecolor, (max / momo) * qrX + 1 + locX, (max % momo)
				* qrY + L6 + locY, mPaint02);
		vBitmapCanvas.drawText(esize, (max / momo) * qrX + 1 + locX, (max % momo)
				* qrY + L5 + locY, mPaint02);
		if(xMode.equalsIgnoreCase("9") || xMode.equalsIgnoreCase("10") || mMode.equalsIgnoreCase("4"))
		{
			vBitmapCanvas.drawText(ebars, (max / momo) * qrX + 1 + locX, (max % momo)
					* qrY + L6 + locY + LL, mPaint02);
		}

		// rsizeBM is recycled once drawn; onCreate builds a new one for every cell.
		if (rsizeBM != null) {
			rsizeBM.recycle();
		}
		}
		else
		{
		// Mode 3 prints the price in red and draws no supplier line.
		vBitmapCanvas.drawText(eno, (max / momo) * qrX + 1 + locX,
				(max % momo) * qrY + L1 + locY, mPaint00);
		vBitmapCanvas.drawText(ename, (max / momo) * qrX + 1 + locX, (max % momo)
				* qrY + L2 + locY, mPaint01);
		vBitmapCanvas.drawText(eprice, (max / momo) * qrX + 1 + locX, (max % momo)
				* qrY + L3 + locY, mPaint03);
		vBitmapCanvas.drawText(ecolor, (max / momo) * qrX + 1 + locX, (max % momo)
				* qrY + L6 + locY, mPaint02);
		vBitmapCanvas.drawText(esize, (max / momo) * qrX + 1 + locX, (max % momo)
				* qrY + L5 + locY, mPaint02);

		if (rsizeBM != null) {
			rsizeBM.recycle();
		}
		}

		// With two rows per column, the barcode image goes 8 pixels below the colour line, and
		// only when one was made. With three rows, it is drawn 10 pixels left of the cell at picY
		// - 30, over the lower part of the picture box.
		if (momo == 2) {
			if (!xMode.equalsIgnoreCase("9") && !xMode.equalsIgnoreCase("10") && !mMode.equalsIgnoreCase("4") && !mMode.equalsIgnoreCase("3")) {
				vBitmapCanvas.drawBitmap(bRect, (max / momo) * qrX + locX,
						(max % momo) * qrY + locY + L6 + 8, null);
			}
		} else {
			vBitmapCanvas.drawBitmap(bRect, (max / momo) * qrX + locX - 10,
					(max % momo) * qrY + locY + (picY - 30), null);
		}

	}

	/**
	 * Writes the current vBitmap page to a numbered PNG in the folder from the ini SYS/YEAR value
	 * read with 6, creating the folder if needed. The name is the batch, then _5X2_ in mode 1 or
	 * _6X3_ otherwise, then counts + 100, e.g. B1_6X3_100.png for the first page. The path is
	 * appended to albun_array and counts advanced before the file is opened, so a failed write
	 * still leaves its name in the list after its toast.
	 */
	public void saved() {
		String edpic = null;

		
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		String filepath = Environment.getExternalStorageDirectory() .getAbsolutePath()
		+ Utilis.getIni(this, "SYS", "YEAR" , 6);
		File myAlbunPath = new File(filepath);
		if (!myAlbunPath.exists()) {
			myAlbunPath.mkdirs();
		}
		if (!mMode.equalsIgnoreCase("1")) {
			edpic = filepath + File.separator + batch + "_6X3_" 
					+ (counts +100) + ".png";
		} else {
			edpic = filepath + File.separator + batch + "_5X2_" 
					+ (counts +100) + ".png";
		}

		albun_array.append(edpic + ",");
		counts++;


		int swidth = vBitmap.getWidth();
		int shgh = vBitmap.getHeight();
		float SWx = 1;
		float SHx = 1;
 
		Matrix scaleMatrix = new Matrix();

		scaleMatrix.postScale(SWx, SHx);
		rsizebar = Bitmap.createBitmap(vBitmap, 0, 0, swidth, shgh,
				scaleMatrix, true);



		rsizebar.compress(Bitmap.CompressFormat.PNG, 100, stream);

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(edpic);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Toast.makeText(this, edpic + "存檔失敗!!", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			rsizebar.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.close();

		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, edpic + "存檔失敗!!", Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * Packs each listed file into one zip at destZip, copying through a 2048-byte buffer. Each
	 * entry name is the part of the path after the ini SYS/YEAR folder (read with 6) and its
	 * separator, e.g. that folder plus /B1_6X3_100.png gives the entry B1_6X3_100.png. Any failure
	 * stops the remaining files and is shown as a toast, and the finally block closes whatever
	 * streams are still open.
	 */
	public static void toZipF(Context context, String files[], String destZip) {
     	  BufferedInputStream origin = null;
    	  ZipOutputStream out = null;
    	  try {
    	  int BUFFER = 2048;
    	  FileOutputStream dest = new FileOutputStream(destZip);
    	  out = new ZipOutputStream(new BufferedOutputStream(
    	  dest));
    	  byte data[] = new byte[BUFFER];

    	  for (int i = 0; i < files.length; i++) {
    	  Log.v("Compress", "Adding: " + files[i]);
    	  FileInputStream fi = new FileInputStream(files[i]);
    	  origin = new BufferedInputStream(fi, BUFFER);

    	  ZipEntry entry = new ZipEntry(
    	  files[i].substring(files[i].indexOf(Utilis.getIni(context, "SYS", "YEAR" , 6)) + Utilis.getIni(context, "SYS", "YEAR" , 6).length() + 1));
    	  out.putNextEntry(entry);
    	  int count;

    	  while ((count = origin.read(data, 0, BUFFER)) != -1) {
    	  out.write(data, 0, count);
    	  }
    	  // origin is closed per file; the finally only catches the one still open when an
    	  // exception interrupts the loop.
    	  origin.close();
    	  }

    	  out.close();
    	  } catch (Exception e) {
    	  e.printStackTrace();
    	  Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
    	  } finally {
    	  closeQuietly(origin);
    	  closeQuietly(out);
    	  }
    	  }

	/**
	 * Swallows IOException and ignores null, so it can run on streams that were never opened.
	 */
	static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Lists one path per saved page for the gallery: the page path when its extension names an
	 * image type, otherwise the img_additem.png placeholder. Only the extension is checked, so
	 * pages named by saved() with .png always pass.
	 */
	private List<String> ChkPic() {
		List<String> paths = new ArrayList<String>();
		// 檢查圖檔
		for (int i = 0; i < counts; i++) {
			Boolean ChkImageX = getImageFile(zipList[i]);
			if (ChkImageX)
				paths.add(zipList[i]);
				else
				paths.add(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/cwbuyer/para/img_additem.png");
			

		}
		return paths;
	}

	/**
	 * Decides which class names the deserializer accepts. Leading '[' array markers are stripped,
	 * a single remaining character is a primitive element type and passes, and an "L...;"
	 * descriptor is unwrapped; the rest must start with java.lang. or java.util. E.g.
	 * "[Ljava.lang.String;" becomes java.lang.String and passes, and "[I" becomes "I" and passes.
	 */
	private static boolean isAlbunDataClass(String name) {
		String n = name;
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		if (n.length() == 1) {
			return true;
		}
		if (n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		return n.startsWith("java.lang.") || n.startsWith("java.util.");
	}

	/**
	 * Returns true when the text after the last '.', lowercased, is jpg, gif, png, jpeg or bmp; a
	 * name without '.' is checked as a whole, since lastIndexOf gives -1.
	 */
	private boolean getImageFile(String fName) {
		boolean re;

		// 取得副檔名
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		// 判斷是否為圖檔
		if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			re = true;
		} else {
			re = false;
		}

		return re;
	}

	/**
	 * Returns a new ARGB bitmap with src on top and, 4 pixels below it, the bottom half of src
	 * flipped and stretched 1.2 times vertically, faded by a gradient. The output is height +
	 * height/5 tall, so for a 100x200 src the 100x120 reflection starts at y 204 and rows 204 to
	 * 239 show.
	 */
	public static Bitmap createReflectionBitmap(Bitmap src) {
		final int REFLECTION_GAP = 4; // 间隔距离

		// LinearGradient Shader
		final int REFLECTION_START_COLOR = 0x80FFFFFF;
		final int REFLECTION_END_COLOR = 0x00FFFFFF;

		int width = src.getWidth();
		int height = src.getHeight();

		// 缩放 Matrix
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1.2f);
		Bitmap tmp = Bitmap.createBitmap(src, 0, height / 2, width,
				height / 2, matrix, true);

		// /创建一个新的图像
		Bitmap bitmap = Bitmap.createBitmap(width, height / 5 + height,
				Bitmap.Config.ARGB_8888);

		// /创建一个 Canvas
		Canvas canvas = new Canvas(bitmap);

		// /画入原始图像
		canvas.drawBitmap(src, 0, 0, null);

		// /画入倒影图像
		canvas.drawBitmap(tmp, 0, height + REFLECTION_GAP, null);

		Paint paint = new Paint();
		LinearGradient shader = new LinearGradient(0, height, 0,
				bitmap.getHeight() + REFLECTION_GAP,
				REFLECTION_START_COLOR,
				REFLECTION_END_COLOR,
				Shader.TileMode.CLAMP);
		paint.setShader(shader);
		// Set the Transfer mode to be porter duff and destination in
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// / 画入倒影部分的透明效果，并绘制新的图像
		canvas.drawRect(0, height, width, bitmap.getHeight(), paint);

		return bitmap;
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause(); // Always call the superclass method first
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Draws bars for the text before the first ';', wrapped in '*'. Each character found in TT
	 * appends the BARDATA entry at the same index plus "00", and characters not in TT are skipped.
	 * Every non-'0' digit becomes a vertical line at x = 20 + 2 times its index, so digits from
	 * index 290 on fall past the 600-pixel width. The 600x70 image is then scaled by 0.55 to
	 * roughly 330x38.
	 */
	@SuppressLint("ResourceType")
	private Bitmap mkBar39(String Bars) {
		Bitmap b = Bitmap.createBitmap(600, 70,
				Bitmap.Config.ARGB_8888);
		Canvas vBarcode = new Canvas(b);
		vBarcode.drawColor(getResources().getColor(R.drawable.white));

		Paint mPaint01 = new Paint();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		mPaint01.setStyle(Paint.Style.FILL);
		mPaint01.setColor(getResources().getColor(R.drawable.black));
		mPaint01.setStrokeWidth(2);

		String TT = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%*";
		String BARDATA[] = { "100100001111001111001", "111100100001001001111",
				"100111100001001001111", "111100111100001001001",
				"100100001111001001111", "111100100001111001001",
				"100111100001111001001", "100100001001111001111",
				"111100100001001111001", "100111100001001111001",
				"111100100100001001111", "100111100100001001111",
				"111100111100100001001", "100100111100001001111",
				"111100100111100001001", "100111100111100001001",
				"100100100001111001111", "111100100100001111001",
				"100111100100001111001", "100100111100001111001",
				"111100100100100001111", "100111100100100001111",
				"111100111100100100001", "100100111100100001111",
				"111100100111100100001", "100111100111100100001",
				"100100100111100001111", "111100100100111100001",
				"100111100100111100001", "100100111100111100001",
				"111100001001001001111", "100001111001001001111",
				"111100001111001001001", "100001001111001001111",
				"111100001001111001001", "100001111001111001001",
				"100001001001111001111", "111100001001001111001",
				"100001111001001111001",
				"1000010000100001001", "1000010000100100001",
				"1000010010000100001", "1001000010000100001",
				/* * */"100001001111001111001" };

		String[] iList = Bars.split(";");
		String Bars1 = "*" + iList[0].toString() + "*";
		
		StringBuffer RB128 = new StringBuffer();
		for (int i = 0; i < Bars1.length(); i++) {
			int cntz = TT.indexOf(Bars1.substring(i, i + 1));
			if (cntz >= 0) {
				RB128.append(BARDATA[cntz] + "00");
			}
		}

		for (int i = 0; i < RB128.toString().length(); i++) {
			if (!RB128.toString().substring(i, i + 1).equalsIgnoreCase("0")) {
				vBarcode.drawLine(20 + (i * 2), 5, 20 + (i * 2), 75, mPaint01);
			}
		}

		Matrix scaleMatrix = new Matrix();

		scaleMatrix.postScale(0.55f, 0.55f);
		Bitmap rsizebar = Bitmap.createBitmap(b, 0, 0, 600, 70,
				scaleMatrix, true);

		rsizebar.compress(Bitmap.CompressFormat.PNG, 100, stream);

		return rsizebar;
	}
	
	/**
	 * Uses the same drawing scheme with 3-pixel steps: a fixed start pattern, the BARDATA entry
	 * for each character found in TT, then a fixed end pattern. These are drawn as lines from y 2
	 * to 48 on a 600x50 white bitmap and copied at unit scale; digits from index 194 on fall past
	 * the right edge.
	 */
	@SuppressLint("ResourceType")
	private Bitmap mkBar128(String Bars) {
		Bitmap b = Bitmap.createBitmap(600, 50,
				Bitmap.Config.ARGB_8888);
		Canvas vBarcode = new Canvas(b);
		vBarcode.drawColor(getResources().getColor(R.drawable.white));

		Paint mPaint01 = new Paint();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		mPaint01.setStyle(Paint.Style.FILL);
		mPaint01.setColor(getResources().getColor(R.drawable.black));
		mPaint01.setStrokeWidth(3);

		String TT = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%úû";
		String BARDATA[] = { "10011101100", "10011100110", "11001110010",
				"11001011100", "11001001110", "11011100100", "11001110100",
				"11101101110", "11101001100", "11100101100", "10100011000",
				"10001011000", "10001000110", "10110001000", "10001101000",
				"10001100010", "11010001000", "11000101000", "11000100010",
				"10110111000", "10110001110", "10001101110", "10111011000",
				"10111000110", "10001110110", "11101110110", "11010001110",
				"11000101110", "11011101000", "11011100010", "11011101110",
				"11101011000", "11101000110", "11100010110", "11101101000",
				"11101100010", "10011011100", "10011001110", "10010001100",
				"10111001100", "11000100100", "10001001100", "11010011100",
				"1100011101011" };

		StringBuffer RB128 = new StringBuffer();
		RB128.append("11010000100");
		for (int i = 0; i < Bars.length(); i++) {
			int cntz = TT.indexOf(Bars.substring(i, i + 1));
			if (cntz >= 0) {
				RB128.append(BARDATA[cntz]);
			}
		}

		RB128.append("1100011101011");

		for (int i = 0; i < RB128.toString().length(); i++) {
			if (!RB128.toString().substring(i, i + 1).equalsIgnoreCase("0")) {
				vBarcode.drawLine(20 + (i * 3), 2, 20 + (i * 3), 48, mPaint01);
			}
		}

		Matrix scaleMatrix = new Matrix();

		scaleMatrix.postScale(1, 1);
		Bitmap rsizebar = Bitmap.createBitmap(b, 0, 0, 600, 50,
				scaleMatrix, true);

		rsizebar.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return rsizebar;
	}
	
	 /**
	  * Gallery adapter over a list of image paths; getItem and getItemId both return the position
	  * itself. The item background is the resource id at index 0 of the attributes obtained for
	  * R_Gallery.styleable.Gallery through the enclosing Activity.
	  */
	 public class ImageAdapter extends BaseAdapter {
		    int mGalleryItemBackground;
		    private Context mContext;
		    private List<String> lis;
		    public ImageAdapter(Context c, List<String> li) {
		        mContext = c;
		        lis = li;
		        TypedArray TA = obtainStyledAttributes(R_Gallery.styleable.Gallery);
		        mGalleryItemBackground = TA.getResourceId(0, 0);
		        TA.recycle();
		    }
		    public int getCount() {
		    	return lis.size();
		    }
		    public Object getItem(int position) {
		        return position;
		    }
		    public long getItemId(int position) {
		        return position;
		    }
		    /**
		     * Builds a new ImageView on each call, ignoring convertView, with a thumbnail loaded
		     * at an 80x80 limit and stretched to 150x100 by FIT_XY.
		     */
		    public View getView(int position, View convertView, ViewGroup parent) {
		        ImageView i = new ImageView(mContext);
		    	Bitmap bm = Utilis.getLimitBitmap(lis.get(position).toString(), 80, 80);
		        i.setImageBitmap(bm);
		        i.setScaleType(ImageView.ScaleType.FIT_XY);
		        i.setLayoutParams(new Gallery.LayoutParams(150,100));		        
		        i.setBackgroundResource(mGalleryItemBackground);
		        return i;
		    }
	 }

}
