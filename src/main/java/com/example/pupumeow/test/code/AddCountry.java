/*
 * Lets the user create or edit one country record with a name, an exchange rate, latitude and
 * longitude bounds and an icon path. onCreate reads "id" and "mode" from the launching intent. In
 * edit mode getData loads the matching qc_country row into mData and the input fields; otherwise a
 * bundled icon and name are preset. Tapping the icon starts a camera or gallery pick, and
 * onActivityResult stores the chosen file path in mData.icon. saveData validates the fields, then
 * either posts a semicolon-joined record on a background thread or inserts or updates the local
 * SQLite row, depending on connectivity and an ini setting.
 */
package com.example.pupumeow.test.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.CountryData;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DialogUtilis;
import com.example.pupumeow.test.lib.Utilis;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class AddCountry extends Activity
{
  /**
   * Root folder on external storage, ending in a separator; eventImgCapture appends ".Country" to
   * it to hold camera pictures.
   */
  public static final String SAVE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +"cwbuyer"+ File.separator;

  /**
   * Values carried in the "mode" intent extra: onCreate compares against EDIT, while saveData
   * compares against ADD.
   */
  interface Mode
  {
    int ADD = 0;
    int EDIT = 1;
  }

  private int mMode = Mode.ADD;
  /**
   * Row _ID being edited (0 when absent from the intent); used as the update key and sent as the
   * _ID field of the cloud record.
   */
  private int mID = 0;
  /**
   * Holds the icon path and values of the record on screen; getData replaces it with a freshly
   * loaded instance.
   */
  CountryData mData = null;
  /**
   * Field initializers run when the activity object is constructed, before onCreate; a value of 0
   * forces saveData to write to the local database even with internet available.
   */
  int of_line = Utilis.toInt(Utilis.getIni(AddCountry.this,"SYS","IMPORT",3));
  /**
   * Sent as the first, UID, field of the cloud record built in saveData.
   */
  String mUid = Utilis.getIni(AddCountry.this,"SYS","IMPORT",2);

  /**
   * Backs the country picker grid from three parallel arrays: the same index gives the drawable
   * id, the resource path string stored in mData.icon, and the display name. getCount uses
   * mThumbIds only, so the other arrays must have at least as many entries.
   */
  class SelectAdapter extends BaseAdapter
  {
    public SelectAdapter(Context cnt)
    {
      context = cnt;
    }
    public int getDrawableId(int pos)
    {
      return mThumbIds[pos];
    }

    public String getDrawableString(int pos)
    {
      return mIconPath[pos];
    }
    public String getCountryString(int pos)
    {
      return mIconName[pos];
    }
    public int getCount()
    {
      return mThumbIds.length;
    }

    public Object getItem(int arg0)
    {
      return null;
    }

    public long getItemId(int arg0)
    {
      return 0;
    }

    /**
     * Reuses convertView when the grid supplies one; only new views get the 85x85 size, centre
     * crop and 8 pixel padding, and every view then gets the drawable for its position.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ImageView imageView;
      if (convertView == null) {  // 如果 covertView 為空
        imageView = new ImageView(context);
        imageView.setLayoutParams(new GridView.LayoutParams(85, 85));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(8, 8, 8, 8);
      } else {
        imageView = (ImageView) convertView;
      }
      imageView.setImageResource(mThumbIds[position]);
      return imageView;
    }
    private Context context;
    private Integer[] mThumbIds = {
        R.drawable.country_twn,
        R.drawable.country_chi,
        R.drawable.country_koe,
        R.drawable.country_jpn
    };
    /**
     * Same "drawable/..." form that onCreate presets and that getData passes to
     * Utilis.getResourceImage.
     */
    private String[] mIconPath ={
        "drawable/country_twn",
        "drawable/country_chi",
        "drawable/country_koe",
        "drawable/country_jpn"
    };
    private String[] mIconName ={
        "台灣",
        "中國",
        "韓國",
        "日本"
    };
  }

  /**
   * Preview image; assigned in onCreate before getData runs, because getData draws the loaded icon
   * into it.
   */
  ImageView OutPhoto = null;
  /**
   * File the camera writes to; set by eventImgCapture before launching and kept across activity
   * recreation through onSaveInstanceState.
   */
  Uri mImageCaptureUri = null;
  private String mImagePath = null;

  /**
   * Request 1010 comes from eventImgFile (gallery) and 1009 from eventImgCapture (camera). Either
   * way the picture is decoded with Utilis.getLimitBitmap bounded by 320 and 480; only when a
   * bitmap comes back are mImagePath and mData.icon set and the preview updated, so a failed
   * decode keeps the previous icon.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if(requestCode == 1010)
    {
      if (resultCode == RESULT_OK)
      {
        Uri originalUri = data.getData();
        Bitmap tmp = null;
        String OutPhotoURI;
        if (originalUri.toString().indexOf("content://") >= 0){
          OutPhotoURI = Utilis.getRealPathFromURI(this, originalUri);
        }
        else {
          OutPhotoURI = originalUri.getPath();
        }
        tmp = Utilis.getLimitBitmap(OutPhotoURI, 320, 480);
        if(tmp != null)
        {
          mImagePath = OutPhotoURI;
          mData.icon = mImagePath;
          OutPhoto.setImageBitmap(tmp);
        }
      }
    }
    if(requestCode == 1009){
      if (resultCode == RESULT_OK)
      {
        getContentResolver();
        // When EXTRA_OUTPUT is set, the camera may return a null intent, so both branches read the
        // picture from the file at mImageCaptureUri. An intent without extras takes the second branch.
        if(data != null && data.getExtras() != null)
        {
          try
          {
            Bundle extras = data.getExtras();
            if (extras != null)
            {
              // The picture is read from the file passed as EXTRA_OUTPUT, not from the returned
              // extras.
              String OutPhotoURI = mImageCaptureUri.getPath();
              Bitmap tmp = Utilis.getLimitBitmap(mImageCaptureUri.getPath(), 320, 480);
              if(tmp != null)
              {
                mImagePath = OutPhotoURI;
                mData.icon = mImagePath;
                OutPhoto.setImageBitmap(tmp);
              }
            }
          }
          catch(Exception ex) {
          }
        }
        else
        {
          try
          {
            String OutPhotoURI = mImageCaptureUri.getPath();
            Bitmap tmp = Utilis.getLimitBitmap(mImageCaptureUri.getPath(), 320, 480);
            if(tmp != null)
            {
              mImagePath = OutPhotoURI;
              mData.icon = mImagePath;
              OutPhoto.setImageBitmap(tmp);
            }
          } catch(Exception ex)
          {
          }
        }
      }
    }
  }

  /**
   * Without this the camera result could arrive in a recreated activity whose mImageCaptureUri is
   * null, and the 1009 branch would fail inside its try block.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putParcelable("capture_uri", mImageCaptureUri);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Restored before anything else so a pending camera result can still find its output file.
    if (savedInstanceState != null)
      mImageCaptureUri = savedInstanceState.getParcelable("capture_uri");
    setContentView(R.layout.add_country);
    setTitle("國別資料編輯");
    mID = getIntent().getIntExtra("id", 0);
    mMode = getIntent().getIntExtra("mode", Mode.ADD);
    // mData always exists from here on, so onActivityResult and saveData can write mData.icon even
    // if getData finds no row; in edit mode onCreate itself assigns no icon or name.
    mData = new CountryData();
    mData.lamin = 0.0;
    mData.lamax = 0.0;
    mData.lomin = 0.0;
    mData.lomax = 0.0;
    ((EditText) findViewById(R.id.edit_lamin)).setText(""+mData.lamin);
    ((EditText) findViewById(R.id.edit_lamax)).setText(""+mData.lamax);
    ((EditText) findViewById(R.id.edit_lomin)).setText(""+mData.lomin);
    ((EditText) findViewById(R.id.edit_lomax)).setText(""+mData.lomax);
    OutPhoto = (ImageView)findViewById(R.id.img_country);
    // Edit mode overwrites the zero bounds shown above with the stored values; add mode presets
    // the first bundled country and its image.
    if (mMode == Mode.EDIT)
    {
      getData(mID);
    }
    else
    {
      mData.icon = "drawable/country_twn";
      mData.name = "台灣";
      ((ImageView)findViewById(R.id.img_country)).setImageResource(R.drawable.country_twn);
    }
    // One listener instance serves every button and field, dispatching on the clicked view's id.
    View.OnClickListener click = new MenuClick();
    ((Button)findViewById(R.id.btn_save)).setOnClickListener(click);
    ((Button)findViewById(R.id.btn_exit)).setOnClickListener(click);

    ((ImageView)findViewById(R.id.img_country)).setOnClickListener(click);
    ((EditText)findViewById(R.id.edit_rate)).setOnClickListener(click);
    ((EditText)findViewById(R.id.edit_lamin)).setOnClickListener(click);
    ((EditText)findViewById(R.id.edit_lamax)).setOnClickListener(click);
    ((EditText)findViewById(R.id.edit_lomin)).setOnClickListener(click);
    ((EditText)findViewById(R.id.edit_lomax)).setOnClickListener(click);

    // Fires once after 200 ms on the timer's own thread to toggle the soft keyboard with
    // HIDE_NOT_ALWAYS, then cancels the timer so its thread ends.
    final Timer timer = new Timer();
    timer.schedule(new TimerTask(){
      public void run()
      {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        timer.cancel();
      }
    },200);
  }

  class MenuClick implements View.OnClickListener
  {
    public void onClick(View v)
    {
      int nID = v.getId();
      // Every handled click vibrates first, whichever view was tapped.
      Utilis.runVibrate(AddCountry.this);
      switch(nID)
      {
        case R.id.btn_exit:
          finish();
          break;
        case R.id.btn_next:
          if(saveData())
          {
            Intent intent = new Intent();
            intent.setClass(AddCountry.this, AddCountry.class);
            intent.putExtra("mode", Mode.ADD);
            finish();
          }
          break;
        case R.id.btn_save:
          // The screen closes only after a successful save; on a validation or database failure it
          // stays open with its toast.
          if(saveData())
          {
            finish();
          }
          break;
        // Option 0 launches the camera; any other position opens the file picker.
        case R.id.img_country:
          DialogUtilis.showDialog(AddCountry.this, "請選擇圖片的方式", -1,
              new String[] {"從相機", "從檔案"},
              new IDialog()
              {
                public void onDialogFinish(int nPos, String choice)
                {
                  if(nPos == 0)
                    eventImgCapture();
                  else
                    eventImgFile();
                }
              });
          break;
        // Numeric fields hide the soft keyboard and open DialogUtilis.showComputer with the tapped
        // field's id, instead of typing into the field directly.
        case R.id.edit_rate:
        case R.id.edit_lamin:
        case R.id.edit_lamax:
        case R.id.edit_lomin:
        case R.id.edit_lomax:
          InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(((EditText) findViewById(nID)).getWindowToken(), 0);
          DialogUtilis.showComputer(AddCountry.this, nID);
          break;
      }
    }
  }

  /**
   * Shows the bundled countries in a grid dialog. Tapping a cell copies its icon path and name
   * into mData, fills the name field, shows the drawable and dismisses the dialog; the cancel
   * button only closes it.
   */
  private void showChoice()
  {
    View view = LayoutInflater.from(this).inflate(R.layout.dlg_gridview, null, false);
    GridView grid = (GridView) view.findViewById(R.id.grid_select);
    final SelectAdapter adapter = new SelectAdapter(this);
    final AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle("請選擇國家")
        .setView(view)
        .setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {}
        }).create();
    // The dialog is created and held in a final variable first so the item listener can dismiss
    // it.
    grid.setAdapter(adapter);
    grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
      {
        mData.icon = adapter.getDrawableString(pos);
        mData.name = adapter.getCountryString(pos);
        ((EditText)findViewById(R.id.edit_name)).setText(mData.name);
        ((ImageView)findViewById(R.id.img_country)).setImageResource(adapter.getDrawableId(pos));
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Returns true after a successful local insert or update, or as soon as the cloud send thread is
   * started; returns false on a missing name or rate, or when no row was written. Empty coordinate
   * fields fall back to "0.0", so a blank lamin is stored as 0.0.
   */
  private boolean saveData()
  {
    boolean succed = true;
    String name = DBCloud.chkStr(((EditText)findViewById(R.id.edit_name)).getText().toString());
    String rate = ((EditText)findViewById(R.id.edit_rate)).getText().toString();
    String lamin = ((EditText) findViewById(R.id.edit_lamin)).getText().toString();
    String lamax = ((EditText) findViewById(R.id.edit_lamax)).getText().toString();
    String lomin = ((EditText) findViewById(R.id.edit_lomin)).getText().toString();
    String lomax = ((EditText) findViewById(R.id.edit_lomax)).getText().toString();
    if(lamin.length() == 0)
      lamin = "0.0";
    if(lamax.length() == 0)
      lamax = "0.0";
    if(lomin.length() == 0)
      lomin = "0.0";
    if(lomax.length() == 0)
      lomax = "0.0";

    // Name passes through DBCloud.chkStr before this check; rate is only checked for being
    // non-empty, not for being numeric.
    if(name == null || name.length() <= 0)
    {
      Toast.makeText(AddCountry.this, "請輸入國家名稱", Toast.LENGTH_SHORT).show();
      return false;
    }
    if(rate == null || rate.length() <= 0)
    {
      Toast.makeText(AddCountry.this, "請輸入匯率", Toast.LENGTH_SHORT).show();
      return false;
    }
    // Keys match the qc_country column names that getData reads back.
    ContentValues  value = new ContentValues();
    value.put("NAME", name);
    value.put("PIC", mData.icon);
    value.put("RATE", rate);
    value.put("LAMIN", lamin);
    value.put("LAMAX", lamax);
    value.put("LOMIN", lomin);
    value.put("LOMAX", lomax);
    // Cloud branch: bfstr holds values and bfstrF the matching field names, both ";"-separated in
    // the same order and without a trailing separator. For a new entry:
    // "uid;0;台灣;drawable/country_twn;30.5;0.0;0.0;0.0;0.0" paired with
    // "UID;_ID;NAME;PIC;RATE;LAMIN;LAMAX;LOMIN;LOMAX". This branch writes nothing locally and
    // leaves succed true.
    if (Utilis.haveInternet(AddCountry.this) && of_line != 0) {
      StringBuffer bfstr = new StringBuffer();
      StringBuffer bfstrF = new StringBuffer();

      bfstr.append(mUid);
      bfstr.append(";");
      bfstrF.append("UID");
      bfstrF.append(";");
      bfstr.append(mID);
      bfstr.append(";");
      bfstrF.append("_ID");
      bfstrF.append(";");
      bfstr.append(name);
      bfstr.append(";");
      bfstrF.append("NAME");
      bfstrF.append(";");
      bfstr.append(mData.icon);
      bfstr.append(";");
      bfstrF.append("PIC");
      bfstrF.append(";");
      bfstr.append(rate);
      bfstr.append(";");
      bfstrF.append("RATE");
      bfstrF.append(";");
      bfstr.append(lamin);
      bfstr.append(";");
      bfstrF.append("LAMIN");
      bfstrF.append(";");
      bfstr.append(lamax);
      bfstr.append(";");
      bfstrF.append("LAMAX");
      bfstrF.append(";");
      bfstr.append(lomin);
      bfstr.append(";");
      bfstrF.append("LOMIN");
      bfstrF.append(";");
      bfstr.append(lomax);
      bfstrF.append("LOMAX");

      Toast.makeText(AddCountry.this, "正前往雲端編輯_商品類別中,請稍候....", Toast.LENGTH_SHORT).show();
      // The post runs on a new thread, so saveData returns, and the screen may finish, before the
      // network call completes.
      DBCloud.sendPostRunnableQC sender = new DBCloud.sendPostRunnableQC(AddCountry.this, bfstr.toString(), bfstrF.toString(), 1);
      Thread thread = new Thread(sender);
      thread.start();
    } else {
      // insert reports failure as -1 and update as 0 rows, so both are failures under the ret > 0
      // test; the database is closed on either path.
      if (mMode == Mode.ADD) {
        SQLiteDatabase db = Utilis.getDB(this);
        long ret = db.insert("qc_country", null, value);
        if (ret > 0) {
          Toast.makeText(AddCountry.this, "存取資料成功", Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(AddCountry.this, "存取資料失敗", Toast.LENGTH_SHORT).show();
          succed = false;
        }
        db.close();
      } else {
        SQLiteDatabase db = Utilis.getDB(this);
        String[] args = {String.valueOf(mID)};
        int ret = db.update("qc_country", value, "_ID=?", args);
        if (ret > 0) {
          Toast.makeText(AddCountry.this, "修改資料成功", Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(AddCountry.this, "修改資料失敗", Toast.LENGTH_SHORT).show();
          succed = false;
        }
        db.close();
      }
    }
    value.clear();
    return succed;
  }

  /**
   * Loads the row whose _ID equals id and fills mData and the fields from it. When no row matches,
   * the onCreate defaults stay in place; any exception while reading is swallowed, and the cursor
   * is closed in finally.
   */
  private void getData(int id)
  {
    SQLiteDatabase db = Utilis.getDB(this);
    Cursor cursor = db.rawQuery("select * from qc_country where _ID="+id, null);
    if(cursor != null)
    {
      try
      {
        if(cursor.getCount() > 0)
        {
          cursor.moveToFirst();
          mData = new CountryData();
          mData.id = cursor.getInt(cursor.getColumnIndex("_ID"));
          mData.icon = cursor.getString(cursor.getColumnIndex("PIC"));
          mData.name = cursor.getString(cursor.getColumnIndex("NAME"));
          mData.rate = cursor.getDouble(cursor.getColumnIndex("RATE"));
          mData.lamin = cursor.getDouble(cursor.getColumnIndex("LAMIN"));
          mData.lamax = cursor.getDouble(cursor.getColumnIndex("LAMAX"));
          mData.lomin = cursor.getDouble(cursor.getColumnIndex("LOMIN"));
          mData.lomax = cursor.getDouble(cursor.getColumnIndex("LOMAX"));
          // The stored PIC path is turned into a drawable by Utilis.getResourceImage.
          OutPhoto.setImageDrawable(Utilis.getResourceImage(AddCountry.this, mData.icon));
          ((EditText)findViewById(R.id.edit_name)).setText(mData.name);
          ((EditText)findViewById(R.id.edit_rate)).setText(""+mData.rate);
          ((EditText) findViewById(R.id.edit_lamin)).setText("" + mData.lamin);
          ((EditText) findViewById(R.id.edit_lamax)).setText("" + mData.lamax);
          ((EditText) findViewById(R.id.edit_lomin)).setText("" + mData.lomin);
          ((EditText) findViewById(R.id.edit_lomax)).setText("" + mData.lomax);
        }
      } catch(Exception e) {
      } finally {
        cursor.close();
      }
    }
    db.close();
  }

  /**
   * Ensures the ".Country" folder exists, creates an empty file named "cwbuyer_" plus the current
   * millisecond time and ".jpg", and records its Uri before launching so the 1009 result can read
   * the picture from it. Launch failures only show a toast.
   */
  private void eventImgCapture()
  {
    final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
    File dir = new File(SAVE_FOLDER + ".Country");
    if (!dir.exists())
    {
      dir.mkdirs();
    }
    // Create the file the camera writes the picture to
    File imageFile = new File(SAVE_FOLDER + ".Country", "cwbuyer_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
    if(!imageFile.exists())
      try{imageFile.createNewFile();}catch (Exception e){}
    mImageCaptureUri = Uri.fromFile(imageFile);
    intent.putExtra(MediaStore.EXTRA_OUTPUT,
        mImageCaptureUri);
    try
    {
      intent.putExtra("return-data", true);
      startActivityForResult(intent, 1009);
    } catch (ActivityNotFoundException e)
    {
      Toast.makeText(AddCountry.this, "無法開啟相機", Toast.LENGTH_SHORT).show();
    } catch (Exception e)
    {
      Toast.makeText(AddCountry.this, "無法開啟相機", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Asks for any image type through ACTION_GET_CONTENT; the result arrives in onActivityResult as
   * request 1010.
   */
  private void eventImgFile()
  {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    startActivityForResult(intent, 1010);
  }
}
