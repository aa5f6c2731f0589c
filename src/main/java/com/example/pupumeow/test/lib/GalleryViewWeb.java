/*
 * Shows up to twenty picture slots for one goods number taken from the "GalleryChild" extra. The
 * user can replace a slot by camera or gallery pick, or clear it. Changed pictures are then
 * uploaded by FTP, together with an HTML fragment sent by HTTP POST. onCreate empties the local
 * image folder, loads the lookup tables and the goods picture, wires the listeners and calls
 * getInternet last; its worker thread passes the server reply to mHandlerWP, which downloads each
 * referenced picture into picPaths, rebuilds the Gallery adapter and calls Display. picPaths and
 * styleSrc are parallel per-slot arrays, and positions holds the slot last tapped, which
 * onActivityResult reads again when the camera or picker returns.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.format.ItemData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class GalleryViewWeb extends Activity 
{

	/**
	 * Ends with a separator; code that needs the directory itself drops the last character, and
	 * the save button turns local paths into server paths by replacing this prefix.
	 */
	private final String SAVE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/web/uploadfile/images/";
	/**
	 * Folder holding the placeholder image that ChkPic shows for empty slots.
	 */
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer";
    /**
     * Rebuilt by each worker thread just before its POST.
     */
    String uriAPI = null;  
    Bitmap mBitmap = null;
    /**
     * exifToDegrees returns this for any orientation other than 90, 180 or 270, so those images
     * are not rotated.
     */
    private static int nPicDegree= 0 ;
    private int rotationInDegrees=0;
    /**
     * Request codes that tell camera results from picker results in onActivityResult.
     */
    private final int TPICTURE = 1009;
    private final int SELECT_PICTURE = 1010;
    /**
     * Target file for the next picture, set by eventImgCapture or by the picker branch of
     * onActivityResult.
     */
    private String mImagePath = null;
    /**
     * File URI handed to the camera as its output; saved in onSaveInstanceState and restored in
     * onCreate so it survives the activity being recreated while the camera app runs.
     */
    Uri mImageCaptureUri = null;

	private Gallery mGallery01;
	private ImageView mImage;
	private TextView  mTextView01;
	private TextView  mTextView02;
	private TextView  mTextView03;
	private TextView  mTextView04;
	private TextView  mTextView05;
	private Bitmap reflactionBitmap;
	int screenWidth ;
	int screenHeight ;
	public ItemData iData;
	Bundle bundle;
	
	/**
	 * Country names and ids share indices; Display looks up an id with indexOf and shows the name
	 * at the same index.
	 */
	private ArrayList<String> mCountryList = new ArrayList<String>();
	private ArrayList<Integer> mCountryIdList  = new ArrayList<Integer>();
	/**
	 * Type names and ids, paired by index in the same way as the country lists.
	 */
	private ArrayList<String> mTypeList = new ArrayList<String>();
	private ArrayList<Integer> mTypeIdList  = new ArrayList<Integer>();
	
	HashMap <Integer,Integer> mCountRow = new HashMap <Integer,Integer> ();
	HashMap <Integer,String>  mCountCell = new  HashMap <Integer,String> ();
	/**
	 * maxRec is declared before styleSrc and picPaths, and instance fields initialize in order, so
	 * both arrays get 20 entries.
	 */
	int nPart = 0,maxRec = 20;
	/**
	 * Slot index of the last tap; every dialog action and activity result works on this slot.
	 */
	int positions = 0;
	String mGoods = "";
	/**
	 * Entries 0 and 1 are rewritten on each tap to show the slot's state from menu_Y; the chosen
	 * index picks the action in the dialog callback.
	 */
	private String[] DialogMenu = new String[]{"編輯-照相",
			"編輯-相本","移除","返回"};
	
	String[]  menu_X ={"追蹤","返回"};
	/**
	 * Indexed by a styleSrc value, so only 0 and 1 are valid.
	 */
	String[]  menu_Y ={"沒有異動過","已異動過"};
	private String[] goodsNos;
	/**
	 * Per-slot flag: 1 means changed since load (replaced or cleared) and is what the save and
	 * exit buttons test.
	 */
	private int[] styleSrc = new int[maxRec];	
	String goodsPic = "";
	String prod_id = null;
	String prod_detail = null;
	/**
	 * Local file path per slot, or "" for an empty slot.
	 */
	private String[] picPaths = new String[maxRec];
	/**
	 * First comma field of the "GalleryChild" extra, used as the goods number in every query and
	 * request.
	 */
	private String batch = null;
	/**
	 * Shared by getInternet and the save button, each of which shows and dismisses it.
	 */
	public ProgressDialog myDialog = null;
	/**
	 * Read from the settings when the activity is constructed; a value of 0 turns off both
	 * getInternet and putInternet.
	 */
	int of_line = Utilis.toInt(Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 3));
	
	protected static final int REFRESH_DATA = 0x00000001;
	/**
	 * Created while the activity is constructed, so the handler runs on the main thread and may
	 * touch the views.
	 */
	Handler mHandlerWP = new Handler(){//新增訊息Handler
		@Override
		public void handleMessage(Message msg)
		{
			String responseText = null;
		    switch(msg.what){
		    case REFRESH_DATA:
			if(msg.obj instanceof String){
			    responseText = (String)msg.obj;
			}
			
			// Both arrays are reset before parsing, so every slot starts empty and unchanged
			// whatever the reply holds.
			picPaths = new String[maxRec];
			styleSrc = new int[maxRec];
			for (int j = 0; j < maxRec; j++)
			{
				styleSrc[j] = 0;
			}
			for (int j = 0; j < maxRec; j++)
			{
				picPaths[j] = "";				
			}
			
			if(responseText != null){
				Log.i("DOWNLOAD_WP", responseText);
			   // The marker must start after index 2. Splitting "ab prod_okok12prod_okok<p>..."
			   // gives ["ab ", "12", "<p>..."], so index 1 is the product id and index 2 the HTML
			   // detail.
			   if(responseText.indexOf("prod_okok") > 2){
				  String[] lines = responseText.split("prod_okok");
				  prod_id = lines[1];			  
				  prod_detail = lines[2];
				  
				  // Directory path without its trailing separator, also used as the replacement
				  // for the server's relative image prefix.
				  String webPath = SAVE_FOLDER.substring(0,SAVE_FOLDER.length()-1);
					File myDataPath = new File(webPath);
					if (!myDataPath.exists())
					{
						myDataPath.mkdirs();
					} 
				  // After splitting on "src=", each element past the first begins with a quoted
				  // source value followed by " style".
				  String[] prod_pic = prod_detail.split("src=");
				  if(prod_pic.length > 0){
					  for (int jj = 1; jj < prod_pic.length; jj++) {		
							 // Drops the opening quote and the closing quote plus space. For
							 // "\"../uploadFile/images/a.jpg\" style=...", "style" is at 29, so
							 // substring(1, 27) yields the 26-character path.
							 prod_pic[jj] = prod_pic[jj].substring(1, prod_pic[jj].indexOf("style") - 2);							
							 // "../uploadFile/images/a.jpg" maps locally to the image folder plus
							 // "/a.jpg" and on the server to "web/uploadFile/images/a.jpg".
							 String localPath = prod_pic[jj].replace(
										"../uploadFile/images", webPath);
							 String serverPath = prod_pic[jj].replace("../","web/");
							 File localFile = new File(localPath);	
							 String ftpPicPath = serverPath;			
							 try {			
									// Canonical paths are compared, so a source whose "../"
									// segments resolve outside the image folder is skipped and its
									// slot stays empty.
									if (!isInsideFolder(myDataPath, localFile)) {
										continue;
									}
									// FTP download on port 21, using entries 1, 4 and 5 of the
									// SYS/IMPORT settings as host and credentials.
									Utilis.ftpDownload(GalleryViewWeb.this,
											Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 1), 21,
											Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 4),
											 Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 5), ftpPicPath,localFile).booleanValue();		
									// The slot index is jj - 1 because element 0 is the text
									// before the first "src=".
									picPaths[jj - 1] = localPath;
								} catch (IOException e) {
								 e.printStackTrace();
							  }				
						  }
				  }						
			   }			
		    }								
			// Rebuilt even when the reply had no marker, so the gallery then shows placeholders in
			// all slots.
			mGallery01.setAdapter(new ImageAdapter(GalleryViewWeb.this, ChkPic()));
			Display(0);

			break;
		    }
		}
	};
	
	
	/**
	 * On a successful pick or capture, writes the picture to the slot's file, stores its path in
	 * picPaths[positions], sets the changed flag and rebuilds the adapter; cancelled or failed
	 * results leave the slot as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		String OutPhotoURI = "";
		FileOutputStream fos = null;
		if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK )
		{
			Uri selectedImageUri = data.getData();
			// An empty slot gets a new timestamped name in the image folder; a filled slot's file
			// is overwritten in place.
			if(picPaths[positions].length() <= 0) //相本沒有照片,自行拍攝---要先命名
			{
				File folder = new File(SAVE_FOLDER.substring(0,SAVE_FOLDER.length()-1));
				if (!folder.exists())
				{
					folder.mkdirs();
				}				
				mImagePath = SAVE_FOLDER + "mtr_"+DateUtil.getSystemTime() + ".jpg" ;
			}else
			{
				mImagePath =  picPaths[positions];
			}
			Bitmap bitmap = null;
			// Below API 19 the picked URI is turned into a file path through MediaStore; from API
			// 19 the content is read through a file descriptor from the content resolver.
			if (Build.VERSION.SDK_INT < 19) 
			{
				OutPhotoURI = getPath(selectedImageUri);
				// The image is scaled to 650 by 952, rotated by the EXIF angle, and written as
				// JPEG at quality 90 to mImagePath.
				mBitmap =  Utilis.getScaleBitmap(OutPhotoURI,650,952);
				try {
					android.media.ExifInterface exif = new  android.media.ExifInterface(OutPhotoURI);   
					int rotation = exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL);
					rotationInDegrees = exifToDegrees(rotation);						
					Matrix matrix = new Matrix();
					matrix.preRotate(rotationInDegrees);							
					bitmap = Bitmap.createBitmap(mBitmap, 0, 0, 650, 952, matrix, true);
				    try {
						 fos = new FileOutputStream(mImagePath);
						 bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						 fos.close();
						 mBitmap = bitmap;
					} catch (FileNotFoundException e) {
						 e.printStackTrace();
					}
							
				} catch (IOException e) {
						  e.printStackTrace();
			    }

			}else
			{
				try {
					// The full image is decoded and written once to mImagePath, then reloaded
					// scaled from that file, rotated and written again.
					ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedImageUri, "r");
					FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
					bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
					parcelFileDescriptor.close();
					
					final ByteArrayOutputStream os = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
					
					try {
						fos = new FileOutputStream(mImagePath);
					} catch (FileNotFoundException e) {
						 fos = null;
						 e.printStackTrace();
						 // Rethrown so the outer FileNotFoundException handler skips the rest of
						 // this branch.
						 throw e;
				    }
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.close();
					mBitmap = Utilis.getScaleBitmap(mImagePath,650,952);						 
				    
					try {
							  // Orientation is read from the picked URI, because the file just
							  // written by Bitmap.compress carries no EXIF data.
							  android.media.ExifInterface exif = Utilis.getExif(this, selectedImageUri);   
							  int rotation = exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL);
							 rotationInDegrees = exifToDegrees(rotation);						
							 Matrix matrix = new Matrix();
							 matrix.preRotate(rotationInDegrees);							
							 bitmap = Bitmap.createBitmap(mBitmap, 0, 0, 650, 952, matrix, true);
							 try {
								 fos = new FileOutputStream(mImagePath);
							     bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
							     fos.close();
							     mBitmap = bitmap;
						         } catch (FileNotFoundException e) {
								 e.printStackTrace();
						    }
							
					} catch (IOException e) {
		        		  e.printStackTrace();
		    	        }						

				} catch (FileNotFoundException e) {
				     e.printStackTrace();
				} catch (IOException e) {
		        		  e.printStackTrace();
		    	}						
			}
			// Only a decoded and written image marks the slot as changed.
			if(bitmap != null && new File(mImagePath).exists())
			{
				picPaths[positions] = mImagePath;
				styleSrc[positions] = 1;
				mGallery01.setAdapter(new ImageAdapter(GalleryViewWeb.this, ChkPic()));
			}

		}else
		{
			// The camera wrote its picture to the file behind mImageCaptureUri, so both branches
			// below read from that path.
			if (requestCode == TPICTURE && resultCode == Activity.RESULT_OK ) 
			{
				mBitmap = null;
				if (data != null && data.getExtras() != null) 
				{
					try 
					{
						Bundle extras = data.getExtras();
						if (extras != null) 
						{
							OutPhotoURI = mImageCaptureUri.getPath();
							// When extras come back, the picture is only decoded, rotated and
							// cropped for mBitmap; the camera's file on disk is left as written.
							Bitmap imageBitmap = Utilis.getLimitBitmap(mImageCaptureUri.getPath(),650,952); 
							if(imageBitmap != null)
							{
								Matrix matrix = new Matrix();
								
								new ExifInterface(OutPhotoURI);

								ExifInterface exif;
								exif = new ExifInterface(OutPhotoURI);
								int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
										ExifInterface.ORIENTATION_NORMAL);
								rotationInDegrees = exifToDegrees(rotation);

								matrix.preRotate(rotationInDegrees);
								// Math.min keeps the crop inside a bitmap smaller than 650 by 952.
								mBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, Math.min(650, imageBitmap.getWidth()),Math.min(952, imageBitmap.getHeight()), matrix, true);
							}else
							{
								mBitmap = null;
								mImagePath = null;
							}

						}
					} catch (Exception e) 
					{

					}

				} else 
				{
					// Without extras, the whole bitmap is rotated and written back over the
					// camera's file as JPEG at quality 90, so the stored file is upright.
					try {
						OutPhotoURI = mImageCaptureUri.getPath();
						Bitmap imageBitmap = Utilis.getLimitBitmap(OutPhotoURI,650,952); 

						if(imageBitmap != null)
						{
							Matrix matrix = new Matrix();
							ExifInterface exif;
							exif = new ExifInterface(OutPhotoURI);

							int rotation = exif.getAttributeInt(
									ExifInterface.TAG_ORIENTATION,
									ExifInterface.ORIENTATION_NORMAL);

							rotationInDegrees = exifToDegrees(rotation);

							matrix.preRotate(rotationInDegrees);
							
							imageBitmap = Bitmap.createBitmap(imageBitmap, 0,
									0, imageBitmap.getWidth(),
									imageBitmap.getHeight(), matrix, true);
							final ByteArrayOutputStream os = new ByteArrayOutputStream();
							imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);

							try {
								  fos = new FileOutputStream(OutPhotoURI);
							} catch (FileNotFoundException e) {
								   fos = null;
								   e.printStackTrace();
							    }
								try {
									imageBitmap.compress(Bitmap.CompressFormat.JPEG,
											90, fos);
									fos.close();
									mBitmap = imageBitmap;			
							    } catch (IOException e) {
								       e.printStackTrace();
							    }
						}

					} catch (Exception e) 
					{
		
					}
					
				}
				// The slot is updated only when a bitmap was produced, and it stores the camera
				// file path.
				if(mBitmap != null)
				{
					picPaths[positions] = OutPhotoURI;
					styleSrc[positions] = 1;
					mGallery01.setAdapter(new ImageAdapter(GalleryViewWeb.this, ChkPic()));
				}
			}
			
		}
		
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Keeps the capture target across recreation; onCreate restores it.
		outState.putParcelable("capture_uri", mImageCaptureUri);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			mImageCaptureUri = savedInstanceState.getParcelable("capture_uri");
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; // 螢幕寬度（像素）
		screenHeight = metric.heightPixels; // 螢幕高度（像素）

		setContentView(R.layout.galleryweb);
		mGallery01 = (Gallery) findViewById(R.id.myGallery1);
		mImage = (ImageView) findViewById(R.id.imageView105);	
		// The header image takes a quarter of the screen width and the height divided by 3.5; on a
		// 1080 by 1920 screen that is 270 by 548.
		mImage.getLayoutParams().width = screenWidth/4;
		mImage.getLayoutParams().height = (int) (screenHeight/3.5);
		mTextView01 = (TextView) findViewById(R.id.textViewg1);
		mTextView02 = (TextView) findViewById(R.id.textViewg2);
		mTextView03 = (TextView) findViewById(R.id.textViewg3);
		mTextView04 = (TextView) findViewById(R.id.textViewg4);
		mTextView05 = (TextView) findViewById(R.id.textViewg5);
		// Only the first comma-separated field of the extra is used.
		String[] arrayW = getIntent().getExtras().getString("GalleryChild").split(",");
		batch= arrayW[0];
	    // The lookup lists are filled before Display needs them to turn ids into names.
	    getTypeData(this);
	    getCountryData(this);
	
		// The image folder is emptied on every start, so slots only ever hold files downloaded or
		// captured in this session.
		String path = SAVE_FOLDER.substring(0,SAVE_FOLDER.length()-1);
		File myDataPath = new File(path);
		if (!myDataPath.exists())
		{
			myDataPath.mkdirs();
		}else
		{
			File f = new File(path);
			File file[] = f.listFiles();
			for (int i=0;i < file.length;i++)
			{
				Utilis.DeleteFile(SAVE_FOLDER + file[i].getName());
				Log.d("Files", "FileName:" + file[i].getName());
			}
		}

		// The PIC column of the first grouped row becomes the header picture; when the goods
		// number has no row the activity is finished.
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.append("select GOODSNO,BATCH,PIC,MID from qdetail");
		mySqlBuf.append(" where GOODSNO = ?");
		mySqlBuf.append(" group by GOODSNO,BATCH,PIC ");
		Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{batch});
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			goodsPic = cs.getString(cs.getColumnIndex("PIC"));
		} else {
			db.close();
			this.finish();
		}
		db.close();
		cs.close();
		// Exit asks for confirmation when any slot is flagged as changed; otherwise it finishes at
		// once.
		Button btn_exit = (Button) findViewById(R.id.btn_gryexit);
		btn_exit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				boolean rlt = false;
				for (int j = 0; j < styleSrc.length; j++)
				{
					if(styleSrc[j] == 1 )
					{
						rlt =true;
						break;
					}
				}
				if(rlt)
				{
					new AlertDialog.Builder(GalleryViewWeb.this)
					.setTitle(getString(R.string.str_msg))
					.setMessage(getString(R.string.msg_exit))
					.setPositiveButton(getString(R.string.str_ok),
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,int which)
						{
							GalleryViewWeb.this.finish();
						}
					})
					.setNegativeButton(
					getString(R.string.str_cancel),new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,int whichButton)
						{
						}
					}).show();
					
				}else
					GalleryViewWeb.this.finish();
			}
			
		});
        
		// Save uploads each changed slot that has a file by FTP. If any slot changed, it posts an
		// HTML fragment listing every non-empty slot, then finishes.
		Button btn_exit2 = (Button) findViewById(R.id.btn_grysave);
		btn_exit2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				   myDialog = ProgressDialog.show(GalleryViewWeb.this,    
				    "資料上傳中.....", "請稍候.............", true);
				   boolean rlt = false;
				    for (int j = 0; j < styleSrc.length; j++)
				    {
					    if(styleSrc[j] == 1 )
					     {
						     String localPath = picPaths[j];	
						     String webPath ;
						     if(localPath.length()>0)
						     {
						    	 // A path such as SAVE_FOLDER + "a.jpg" becomes the server path
						    	 // "web/uploadFile/images/a.jpg".
						    	 webPath = picPaths[j].replace(SAVE_FOLDER, "web/uploadFile/images/");
						         File localFile = new File(localPath);
							     String ftpPicPath = webPath;
							     try {
								      Utilis.ftpUpdate(GalleryViewWeb.this,
										Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 1), 21,
										Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 4),
										 Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 5), ftpPicPath,localFile).booleanValue();
					              } catch (IOException e) {
						           e.printStackTrace();
					               }
						      }
						    // Set for cleared slots too, so a removal alone still sends a new
						    // fragment.
						    rlt =true;
					     }
				    }
				   if(rlt)	  
				   {
					  String upWebStr;
					  upWebStr = "<p> " ;
					  // Each image is written as src="..." followed by " style", which is the
					  // layout the handler's parser cuts apart, so a saved fragment can be read
					  // back on the next load.
					  for (int j = 0; j < picPaths.length; j++)
					  {  
						if(picPaths[j].length()>0)
						{
							 String  WebPic = picPaths[j].replace(SAVE_FOLDER, "../uploadFile/images/");
							 upWebStr = upWebStr + "<a href=\""+WebPic+"\">";
							 upWebStr = upWebStr + "<img alt=\"\" src=\"" + WebPic+ "\" style=\"height:952px; width:650px\" /></a>";
						 }
					 }						
					 upWebStr = upWebStr +	"</p>";
					 // putInternet works on its own thread, so the dialog is dismissed and the
					 // activity finished without waiting for the POST.
					 putInternet(batch,upWebStr);
				   }
				myDialog.dismiss();
				GalleryViewWeb.this.finish();
			}
			
		});		
		// Long click and plain click open the same slot menu.
		mGallery01.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int position, long id) 
			{
				Utilis.runVibrate(GalleryViewWeb.this);  
				positions = position;
				// The first two labels show whether this slot has already been changed.
				DialogMenu[0] = "照相-" + menu_Y[styleSrc[positions]];
				DialogMenu[1] = "相本-" + menu_Y[styleSrc[positions]];
				DialogUtilis.showDialog(GalleryViewWeb.this,
							"請選擇以下功能", -1, DialogMenu,
										new IDialog() {
											public void onDialogFinish(
													int pos, String choice) {
												switch (pos) {
												case 0:
													eventImgCapture(TPICTURE);
													break;
												case 1:
													eventImgFile();
													break;
												case 2:															
													// Removal empties the path but sets the changed
													// flag, so saving drops the picture from the
													// fragment.
													styleSrc[positions] = 1;
													picPaths[positions] = "";
													mGallery01.setAdapter(new ImageAdapter(GalleryViewWeb.this, ChkPic()));
													Toast.makeText(GalleryViewWeb.this, "pic=" + picPaths[positions]+ "flag=" + styleSrc[positions] + "positions=" + positions, Toast.LENGTH_SHORT).show();
													break;
												case 3:															
													break;

												}

											}
				});

				return true;
			 }
		});		
		
		// Same menu and actions as the long-click listener.
		mGallery01.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View v, int position,long ids)
			{
				Utilis.runVibrate(GalleryViewWeb.this); 
				positions = position;
				DialogMenu[0] = "照相-" + menu_Y[styleSrc[positions]];
				DialogMenu[1] = "相本-" + menu_Y[styleSrc[positions]];
				DialogUtilis.showDialog(GalleryViewWeb.this,
							"請選擇以下功能", -1, DialogMenu,
										new IDialog() {
											public void onDialogFinish(
													int pos, String choice) {
												switch (pos) {
												case 0:
													eventImgCapture(TPICTURE);
													break;
												case 1:
													eventImgFile();
													break;
												case 2:															
													styleSrc[positions] = 1;
													picPaths[positions] = "";
													mGallery01.setAdapter(new ImageAdapter(GalleryViewWeb.this, ChkPic()));
													Toast.makeText(GalleryViewWeb.this, "pic=" + picPaths[positions]+ "flag=" + styleSrc[positions] + "positions=" + positions, Toast.LENGTH_SHORT).show();
													break;
												case 3:															
													break;

												}

											}
				});
			}
		});
		//手動追蹤

		mImage.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				 Utilis.runVibrate(GalleryViewWeb.this);
				 DialogUtilis.showDialog(GalleryViewWeb.this, "請選擇以下功能", -1, menu_X,	
						    new IDialog(){
							public void onDialogFinish(int pos,String choice)
							{
								switch(pos)
								{
								 case 0:		
									     // Option 0 opens QHis for this goods number with fixed
									     // extras; option 1 only closes the menu.
									     mGoods = batch;
										 Intent intent =  new Intent();
										 intent.putExtra("QHis_kind", 10) ;
										 intent.putExtra("QHis_mode", 1) ;
										 intent.putExtra("QHis_User", "") ;
										 intent.putExtra("QHis_Goods",mGoods);	
										 intent.setClass(GalleryViewWeb.this, QHis.class);							
									     GalleryViewWeb.this.startActivity(intent);

								     break;
								 case 1:	    
									
								     break;
								}
						     }
				      });
			 
		}
	});		
	
		// Called last so the views and listeners exist before the handler fills them. With no
		// network or of_line at 0 no request is made, and the handler never sets an adapter or
		// calls Display.
		getInternet(batch);
   }
	
	/**
	 * Posts the settings user id, goods number and two department values as a form to
	 * getweb_prod.php on a worker thread; only an HTTP 200 reply body reaches mHandlerWP.
	 */
	private void getInternet(String mGoods) 
	{
	    if (Utilis.haveInternet(this) && of_line != 0)
	    {
	    	StringBuffer bfstr = new StringBuffer();
		    StringBuffer bfstrF = new StringBuffer();
		    bfstr.append(Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 2));
			bfstr.append(";");
			bfstrF.append("UID");
			bfstrF.append(";");
		    bfstr.append(mGoods);
			bfstr.append(";");
			bfstrF.append("GOODSNO");
			bfstrF.append(";");
			bfstr.append(Utilis.getIni(GalleryViewWeb.this, "SYS", "DEPT", 6));
			bfstr.append(";");
			bfstrF.append("PARTNO");
			bfstrF.append(";");
			bfstr.append(Utilis.getIni(this, "SYS", "DEPT", 7));
			bfstrF.append("PARTNA");
            // The values and field names are split in parallel, so index x pairs UID, GOODSNO,
            // PARTNO and PARTNA with their values.
            final String[] fields = bfstr.toString().split(";");
		    final String[] fieldFs = bfstrF.toString().split(";");

			myDialog = ProgressDialog.show(GalleryViewWeb.this, "資料處理中.....", "請稍候.............", true);
	        new Thread(){
			@Override
			public void run(){
			   try{
				 uriAPI  = "http://" +Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 1) + File.separator 
			    	             + Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 2) + File.separator
			    	             + "getweb_prod.php";  
			       HttpPost httpRequest = new HttpPost(uriAPI);
			       List<NameValuePair> params = new ArrayList<NameValuePair>();
			       for(int x = 0;x < fields.length;x++){
				     params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
			       }

			       DefaultHttpClient httpClient = new DefaultHttpClient();
			       try{
				     httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				     HttpResponse httpResponse = httpClient.execute(httpRequest);
				     if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					    Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊"+uriAPI);
					    String strResult = EntityUtils.toString(httpResponse.getEntity());

					    // The reply is handed to the main thread; on other status codes or errors
					    // nothing is posted and the slots stay unloaded.
					    mHandlerWP.obtainMessage(REFRESH_DATA, strResult).sendToTarget();

                    }
			       }catch(Exception e){
				      e.printStackTrace();
			       } finally {
			       	httpClient.getConnectionManager().shutdown();
			       }
		 }catch(Exception e){
			  e.printStackTrace();
		 }finally{
			 // The progress dialog is closed in finally, whatever the request's outcome.
			 myDialog.dismiss();
		 }
	     }
	   }.start();  
          }		
	}
	
	
	/**
	 * Sends the same form to putweb_prod.php with the HTML fragment as the last value. The parts
	 * are joined with "okok" because the fragment's style attribute contains ";", the separator
	 * getInternet uses.
	 */
	private void putInternet(String mGoods,String upWeb) 
	{
	    if (Utilis.haveInternet(this) && of_line != 0)
	    {		
	    	StringBuffer bfstr = new StringBuffer();
		    StringBuffer bfstrF = new StringBuffer();
		    bfstr.append(Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 2));
			bfstr.append("okok");
			bfstrF.append("UID");
			bfstrF.append("okok");
		    bfstr.append(mGoods);
			bfstr.append("okok");
			bfstrF.append("GOODSNO");
			bfstrF.append("okok");
			bfstr.append(Utilis.getIni(GalleryViewWeb.this, "SYS", "DEPT", 6));
			bfstr.append("okok");
			bfstrF.append("PARTNO");
			bfstrF.append("okok");
			bfstr.append(upWeb);
			bfstrF.append("PARTNA");
            final String[] fields = bfstr.toString().split("okok");
		    final String[] fieldFs = bfstrF.toString().split("okok");

	        new Thread(){
			@Override
			public void run(){
			try{
				uriAPI  = "http://" +Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 1) + File.separator 
			    	             + Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 2) + File.separator
			    	             + "putweb_prod.php";  

			       HttpPost httpRequest = new HttpPost(uriAPI);
			       List<NameValuePair> params = new ArrayList<NameValuePair>();
			       for(int x = 0;x < fields.length;x++){
				     params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
			       }

			       DefaultHttpClient httpClient = new DefaultHttpClient();
			       try{
				     httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				     HttpResponse httpResponse = httpClient.execute(httpRequest);
				     if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					    Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊"+uriAPI);
					    // The reply body is read and discarded; the result is not reported to the
					    // user.
					    EntityUtils.toString(httpResponse.getEntity());

                    }
			       }catch(Exception e){
				      e.printStackTrace();
			       } finally {
			       	httpClient.getConnectionManager().shutdown();
			       }
		}catch(Exception e){
			  e.printStackTrace();
		}
	}
   }.start();
	}
		
	}	
	/**
	 * Returns maxRec paths, one per slot: the slot's file when its name has an image extension,
	 * else the placeholder. An empty path gives lastIndexOf(".") = -1, an empty extension, and so
	 * the placeholder.
	 */
	private List<String> ChkPic()
	{
		
		List<String> lis = new ArrayList<String>();
		for (int j = 0; j < maxRec; j++)
		{
			if(getImageFile(picPaths[j]))
			     lis.add(picPaths[j]);
			else
				 lis.add(filepath + "/0916961962.png" );
		}
		return lis;		
		
	}
	/**
	 * Canonical paths resolve "." and ".." segments. Appending the separator keeps a sibling like
	 * "images2/x" from matching base "images"; the base itself does not count as inside.
	 */
	private boolean isInsideFolder(File base, File target) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath + File.separator);
	}

	/**
	 * Checks only the extension, case-insensitively: "a.JPG" gives "jpg" and true. Whether the
	 * file exists is not checked.
	 */
	private boolean getImageFile(String fName)
	{
		boolean re;
		String end = fName.substring(fName.lastIndexOf(".") + 1,fName.length()).toLowerCase();

		if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp"))
		{
			re = true;
		} else
		{
			re = false;
		}
		return re;
	}

	/**
	 * Gallery adapter over a list of file paths; each getView decodes its picture again, limited
	 * to 650 by 952.
	 */
	public class ImageAdapter extends BaseAdapter {

		int mGalleryItemBackground;
		private Context mContext;
		private List<String> lis;

		public ImageAdapter(Context c,List<String> lis) {
			mContext = c;
			this.lis = lis;
			// Reads the first attribute of the styled array as the item background resource, then
			// recycles the array.
			TypedArray a = obtainStyledAttributes(R_Gallery.styleable.Gallery);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}

		public int getCount() {
			return lis.size();
		}

		public Object getItem(int position) {
			return position;
		}

		/**
		 * Item and id are both just the position.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView v = new ImageView(mContext);
			Bitmap im_Bitmap = Utilis.getLimitBitmap(lis.get(position).toString(),650,952); 
			v.setImageBitmap(im_Bitmap);
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			v.setBackgroundResource(mGalleryItemBackground);
			return v;
		}
	}
	
	/**
	 * Refills the country lists in _ID order. An exception while reading leaves them partly
	 * filled, and the cursor is closed in finally.
	 */
	public void getCountryData(Context context) 
	{
		if (mCountryIdList != null) 
		{
			mCountryIdList.clear();
		}
		if (mCountryList != null) 
		{
			mCountryList.clear();
		}
		SQLiteDatabase dbs = Utilis.getDB(context);

		Cursor cursor = dbs.rawQuery( "select NAME,_ID from qc_country order by _ID",null);

		if (cursor != null)
		{
			try
			{
				if (cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++)
					{
						 int id = cursor.getInt(cursor.getColumnIndex("_ID"));
						 String name = cursor.getString(cursor.getColumnIndex("NAME"));
						 mCountryIdList.add(id);
						 mCountryList.add(name);
						 cursor.moveToNext();
					}
				}

			} catch (Exception e)
			{

			} finally
			{
				cursor.close();
			}
		}
		dbs.close();
	}
	
	/**
	 * Refills the type lists in _ID order, with the same partial-fill and cursor-closing behaviour
	 * as getCountryData.
	 */
	public void getTypeData(Context context) 
	{
		if (mTypeList != null) 
		{
			mTypeList.clear();
		}
		if (mTypeIdList  != null) 
		{
			mTypeIdList .clear();
		}
		SQLiteDatabase dbs = Utilis.getDB(context);

		Cursor cursor = dbs.rawQuery( "select GOODTYPE,_ID from qc_type order by _ID",null);

		if (cursor != null)
		{
			try
			{
				if (cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++)
					{
						 String name = cursor.getString(cursor.getColumnIndex("GOODTYPE"));
						 int id = cursor.getInt(cursor.getColumnIndex("_ID"));
						 mTypeList.add(name);
						 mTypeIdList .add(id );			
						 cursor.moveToNext();
					}
				}
			} catch (Exception e)
			{

			} finally
			{
				cursor.close();
			}
		}
		dbs.close();
	}
	
	/**
	 * Fills the five text views from the goods row, showing type and country names when their ids
	 * are in the lookup lists and the raw column text otherwise. It then shows goodsPic, limited
	 * to 200 by 200, with a reflection that fades and slides in.
	 */
	private void Display(int positionid) 
	{
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer mySqlBuf = new StringBuffer();
				
				 mGoods = batch;				
				 mySqlBuf.append("select GOODSNO,GOODSNAME,GOODSTYPE,COUNTRY,");
				 mySqlBuf.append("BATCH,SUPPLY,SOURCENO,P0,P1,P2,P3,P4,P5,COLORNO,COLOR,SIZE,INLIST,PS");
				 mySqlBuf.append(" from qdetail where GOODSNO=?");
				  
				 Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{mGoods});
				if (cs.getCount() > 0) 
				{
					cs.moveToFirst();
					mTextView01.setText(cs.getString(cs.getColumnIndex("GOODSNO")));
					mTextView02.setText(cs.getString(cs.getColumnIndex("GOODSNAME")));
					int gtype = cs.getInt(cs.getColumnIndex("GOODSTYPE"));
					int index = mTypeIdList .indexOf(gtype);
					if(index >= 0)
					   mTextView03.setText(mTypeList.get(index));
					else
					   mTextView03.setText(cs.getString(cs.getColumnIndex("GOODSTYPE")));
					
					int gcountry = cs.getInt(cs.getColumnIndex("COUNTRY"));
					int cindex = mCountryIdList.indexOf(gcountry);
					if(cindex >= 0)
					   mTextView04.setText(mCountryList.get(cindex));
					else
					   mTextView04.setText(cs.getString(cs.getColumnIndex("COUNTRY")));
					mTextView05.setText(cs.getString(cs.getColumnIndex("PS")));

				}
                  Bitmap bm = Utilis.getLimitBitmap(goodsPic,200,200); 
                  if(bm != null)
                  {
					reflactionBitmap = createReflectionBitmap( bm );                                 
					mImage.setImageBitmap( reflactionBitmap );
					  AnimationSet set = new AnimationSet(true);
					  Animation animation = new AlphaAnimation(0.0f, 1.0f);
					  set.addAnimation(animation);
					  // Slides in from 30 pixels right and 10 pixels down to the view's own
					  // position; both animations in the set last 1000 ms.
					  animation = new TranslateAnimation(30.0f, 0, 10.0f, 0);
					  set.addAnimation(animation);
					  set.setDuration(1000); // one second
					  mImage.startAnimation(set);
                  }
				 cs.close();
		     	 db.close();

	}
    /**
     * Picks the target file the same way as the picker branch and passes its file URI as
     * EXTRA_OUTPUT, so the camera writes the picture where onActivityResult reads it.
     */
    private void eventImgCapture(int requestCode) 
    {
        Toast.makeText(this, "相機請使用直拍", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
        if(picPaths[positions].length() <= 0) //相本沒有照片,自行拍攝---要先命名
		{
			File folder = new File(SAVE_FOLDER.substring(0,SAVE_FOLDER.length()-1));
			if (!folder.exists())
			{
				folder.mkdirs();
			}				
			mImagePath = SAVE_FOLDER + "mtr_"+DateUtil.getSystemTime() + ".jpg" ;
		}else
		{
			mImagePath =  picPaths[positions];
		}
		
        File file = new File( mImagePath );
        mImageCaptureUri = Uri.fromFile( file );

        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

        try 
        {
            // Launch failures, including no camera app, show "無法開啟相機" and the slot stays as
            // it was.
            intent.putExtra("return-data", true);
            startActivityForResult(intent, requestCode );
        } catch (ActivityNotFoundException e)
        {
            Toast.makeText(GalleryViewWeb.this, "無法開啟相機", Toast.LENGTH_SHORT).show();
        } catch (Exception e)
        {
            Toast.makeText(GalleryViewWeb.this, "無法開啟相機", Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Looks up the MediaStore DATA column for the URI and returns the first row's path. It falls
	 * back to uri.getPath() when no cursor is returned, and returns null for a null URI.
	 */
	public String getPath(Uri uri) 
	{
		
		if( uri == null ) 
		{
			return null;
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if( cursor != null ) 
		{
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return uri.getPath();
    }

	/**
	 * Maps EXIF rotations 90, 180 and 270 to degrees; normal, flipped or unknown orientations give
	 * nPicDegree, which is 0.
	 */
	private static int exifToDegrees(int exifOrientation)
	{
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
		{
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
		{
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
		{
			return 270;
		} else
		{
			return nPicDegree;
		}
	}

	
	/**
	 * Opens a chooser for any image content; the result arrives in onActivityResult under
	 * SELECT_PICTURE.
	 */
	private void eventImgFile() 
	{
		 	Intent intent = new Intent();
		 	intent.setType("image/*");
	        intent.setAction(Intent.ACTION_GET_CONTENT);
	        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);

	 
	}
	/**
	 * Copies the set in its iteration order; a null element would throw when unboxed.
	 */
	public int[] toInt(Set<Integer> set)
	{
		int[] result = new int[set.size()];
		int i = 0;
		for (Integer val : set)
		{
			result[i++] = val;
		}
		return result;
	}
	
	/**
	 * For a 200 by 200 source, the bottom half (200 by 100) is flipped and stretched by 1.2 into
	 * 200 by 120. The result is 200 by 240 (h + h/5) with the reflection drawn from y = 204, so
	 * only 36 of its rows show. DST_IN with the gradient fades those rows from half alpha to
	 * transparent.
	 */
	public static Bitmap createReflectionBitmap( Bitmap src)
	{
		final int reflectionGap = 4 ;

		int w = src.getWidth();
		int h = src.getHeight();

		Matrix matrix = new Matrix();
		matrix.preScale(1, -1.2f);//垂直翻转并拉伸倒影

		Bitmap reflectionBitmap = Bitmap.createBitmap(src, 0, h / 2, w, h / 2, matrix, true);

		Bitmap resultBitmap = Bitmap.createBitmap(w, h + h / 5, Bitmap.Config.ARGB_8888);// 此参数为上下整个图调节

		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(reflectionBitmap, 0, h + reflectionGap, null);

		Paint paint = new Paint();

		LinearGradient shader = new LinearGradient(0, h, 0, resultBitmap.getHeight() + reflectionGap, 0x80FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, h, w, resultBitmap.getHeight(), paint);
		return resultBitmap;
	}
	
	/**
	 * The lifecycle overrides below only call the superclass.
	 */
	@Override  
    protected void onResume() 
	{	
        super.onResume();     
    }
	
	 @Override  
     protected void onPause()
	 {

        super.onPause();       
     }
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	

}
