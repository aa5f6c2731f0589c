/*
 * Lets the user pick a received zip file from a shared folder, unzips it and loads its CSV records
 * into the local SQLite tables qitems, qhead and, for modes 2 and 3, qdetail. onCreate builds the
 * store list from qcust and the file list from the folder. It registers any zip not yet in qdept,
 * so import status lasts across runs, and the menu position chosen for a file becomes the import
 * mode. Mode 0 (store shipment) first needs a store picked in showImport1Dialog, which fills
 * cust_no, cust_name, cust_tradetype and cust_discount before StartImport reads them; other modes
 * call StartImport directly. StartImport replaces rows imported earlier for the same form number,
 * writes one qhead total row, marks the zip as imported, deletes the extracted CSVs and finishes
 * the activity.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.IDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

//----------------------------------------------------------------------------------------------------------------------------
// 匯入資料庫
//----------------------------------------------------------------------------------------------------------------------------
public class DataImports extends Activity {

    /**
     * Menu of import methods. The chosen index is passed unchanged as the mode to StartImport: 0
     * store shipment, 1 external inbound, 2 external order plus inbound, 3 external order without
     * inbound, and 4 cancels.
     */
    String[] menu_E = { "採購匯入門市出貨單",  "外部匯入庫", "外部匯入訂單+入庫", "外部匯入訂單(不入庫)", "放棄匯入" };

    private final int RESULT_QDEPTNO = 7777;
    /**
     * mRestoreChoice is the selected row in the zip list and mChoice the selected row in the store
     * list; both index into arrays built in onCreate.
     */
    private int mRestoreChoice = 0, mChoice = 0;
    /**
     * zipPaths always ends with a separator so a file name can be appended, while unZipPath has
     * none and callers add File.separator themselves.
     */
    private String  zipPaths = null ,unZipPath = null;
    /**
     * Selected list label, e.g. "cwbuyer_trans_123.zip-1未匯入": the zip name plus a status suffix.
     * Later code cuts it at "-" or ".zip" to get the file name and batch.
     */
    String path;
    String[] list, listdept,listsel;
    String cust_no, cust_name;
    Bundle bundle;
    /**
     * cust_tradetype picks the price column in mode 0 (17 + tradetype) and cust_discount is a
     * percentage. Both keep these defaults, 5 and 100, unless a store is chosen in
     * showImport1Dialog.
     */
    int nMode = 0,ppos,cust_tradetype=5,cust_discount=100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_layout);
        // The mode passed by the caller decides which zips getImport0FileList lists (only modes
        // below 2 list anything) and whether OK opens the import menu (only mode 0).
        nMode = getIntent().getIntExtra("make_mode", 0);
        // 判斷是否合作
        unZipPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this,"SYS","YEAR",7);
        // When the company flag is 1, zips are read from a folder named by a separate ini entry;
        // otherwise they sit in the same folder they are extracted into.
        if ( Utilis.toInt(Utilis.getIni(this,"USER","COMPANY",7)) == 1 ) {
            zipPaths = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this,"USER","COMPANY",6)+File.separator;
        } else {
            zipPaths = unZipPath+File.separator;
        }
        // 門市清單
        listdept = getdeptList();
        // Each entry ends with "-1未匯入" (not yet imported) or "-2已匯入" (already imported), taken
        // from the qdept status row.
        list = getImport0FileList(nMode);
        String msgTitle = "請選擇要匯入的壓縮檔 :(請手動移除已傳送的)";
        if ( list !=null && list.length >0 ) {
            AlertDialog.Builder sortDlg = new AlertDialog.Builder(this);
            sortDlg.setTitle(msgTitle)
                    .setSingleChoiceItems(list, 0, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // Only records the highlighted row; the buttons below act on it.
                            mRestoreChoice = item;
                        }
                    })
                    .setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The choice is read when OK is pressed. With the default index 0,
                            // pressing OK without touching the list selects the first file.
                            path = list[mRestoreChoice];
                            // In any mode other than 0 the dialog just closes and nothing is
                            // imported.
                            if ( nMode == 0 ) showImport0Dialog();
                            // Reset so a later dialog starts at the first row again.
                            mRestoreChoice = 0;
                        }
                    })
                    .setNegativeButton("移除", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            path = list[mRestoreChoice];
                            // Both status suffixes are the only ones getImport0FileList appends,
                            // so every listed file qualifies. The text before the first "-" is the
                            // zip file name, which is deleted from the zip folder.
                            if ( path.indexOf("-2已匯入") > 0 || path.indexOf("-1未匯入") > 0 ) {
                                Utilis.DeleteFile(zipPaths+path.substring(0,path.indexOf("-")));
                                list[mRestoreChoice].replace(".zip",".zi_");
                            }
                            // Removing a file closes the activity instead of refreshing the list.
                            finish();
                        }
                    })
                    .show();
        } else {
            Toast.makeText(this,"目前無任何匯入檔案可選擇",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    // 匯入確認訊息
    public String getImport0Msg() {
        // Builds the confirmation text placed into the dialog_backup_db layout. It warns that the
        // purchase file's data will go into the goods and stock tables, and shows the chosen label
        // twice.
        StringBuffer buf = new StringBuffer();
        buf.append(path).append("\n\n");
        buf.append("注意!\n您選擇了採購資料檔\n").append("\n\n");
        buf.append(path).append("\n\n");
        buf.append("資料將匯入目前的商品檔及進貨資料 , 是否繼續執行?").append("\n\n");
        return buf.toString();
    }

    // 門市清單
    public String[] getdeptList(){
        StringBuffer lst = new StringBuffer();
        SQLiteDatabase db = Utilis.getDB(this);
        Cursor cs;
        // Stores are qcust rows with TR '20', ordered by CUSTNO. Each kept row becomes
        // "CUSTNO,CUSTNAME,TRADETYPE,DISCOUNT;" so it can be split first on ";" here and then on
        // "," in showImport1Dialog.
        cs = db.rawQuery("select CUSTNO,CUSTNAME,TRADETYPE,DISCOUNT from qcust where TR='20' order by CUSTNO",null);
        if ( cs.getCount() > 0 ) {
            cs.moveToFirst();
            for (int xx = 0; xx < cs.getCount(); xx++) {
                // Leaves out the device's own department (the SYS/DEPT ini value, ignoring case),
                // so a shipment cannot be addressed to itself.
                if ( !cs.getString(0).equalsIgnoreCase( Utilis.getIni(this,"SYS","DEPT",6)) )
                    lst.append(cs.getString(0) + "," + cs.getString(1) + "," + cs.getString(2)+","+cs.getString(3)+";");
                cs.moveToNext();
            }
        }
        db.close();
        cs.close();
        String[] lists = lst.toString().split(";");
        // An empty buffer returns null. showImport0Dialog checks for null before offering the
        // store chooser.
        if (lst.length() <= 0 ){
            Toast.makeText(this,"查無門市的資料!!",Toast.LENGTH_SHORT).show();
            return null;
        }else {
            Toast.makeText(this,"門市的資料!!"+lst.toString(),Toast.LENGTH_SHORT).show();
            return lists;
        }
    }

    // 匯入檔清單
    public String[] getImport0FileList(int tmode){
        try {
            SQLiteDatabase db = Utilis.getDB(this);
            Cursor cs;
            // Drops the trailing separator of zipPaths to open the folder itself.
            File file = new File(zipPaths.substring(0,zipPaths.length()-1));
            StringBuffer lst = new StringBuffer();
            // If the folder is missing, File.list() returns null. The exception that follows is
            // caught below, returns null, and onCreate then shows the "no files" toast.
            for (int i = 0; i < file.list().length; i++) {
                // Only zips whose names start with "cwbuyer_trans" are considered, and only when
                // the mode is 0 or 1.
                if (tmode < 2 && file.list()[i].endsWith(".zip") && file.list()[i].startsWith("cwbuyer_trans")) {
                    // qdept is used as the registry of received zips. DEPTNAME holds the file name
                    // and TRADTYPE holds the status, where '2' means imported (StartImport sets
                    // it).
                    cs = db.rawQuery("select * from qdept where DEPTNAME=?", new String[] { file.list()[i] });
                    if ( cs.getCount() > 0 ) {
                        cs.moveToFirst();
                        for (int j = 0; j < cs.getCount(); j++) {
                            // Any status other than '2' still counts as not imported, including
                            // the '1' written when the file is first registered.
                            if ( !cs.getString(cs.getColumnIndex("TRADTYPE")).equalsIgnoreCase("2") ) {
                                lst.append(cs.getString(cs.getColumnIndex("DEPTNAME")) + "-1未匯入;");
                            } else {
                                // Batch is the text between the last "_" and ".zip", e.g.
                                // "cwbuyer_trans_123.zip" gives "123".
                                String batchs = cs.getString(cs.getColumnIndex("DEPTNAME")).substring( (cs.getString(cs.getColumnIndex("DEPTNAME")).lastIndexOf("_")+1),
                                        cs.getString(cs.getColumnIndex("DEPTNAME")).lastIndexOf(".zip") );
                                // For an already-imported zip, any leftover extracted files
                                // "<name>.csv" and "cwbuyer_detail_<batch>.csv" are removed from
                                // the extract folder.
                                Utilis.DeleteFile(unZipPath+File.separator+cs.getString(cs.getColumnIndex("DEPTNAME")).substring( 0, cs.getString(cs.getColumnIndex("DEPTNAME")).indexOf(".zip") )+".csv");
                                Utilis.DeleteFile(unZipPath+File.separator+"cwbuyer_detail_"+batchs+".csv");
                                lst.append(cs.getString(cs.getColumnIndex("DEPTNAME")) + "-2已匯入;");
                            }
                        }
                    } else {
                        // 登錄新的匯入檔
                        String trTime = DateUtil.getSystemTime().substring(3,14);
                        // Values are positional: a null key, the batch cut from the file name, the
                        // file name, status '1', then the time slice twice.
                        db.execSQL("insert into qdept values ("+ null +",?,?,'1',"+ trTime +" ,"+ trTime+" )",
                                new Object[] { file.list()[i].substring(file.list()[i].lastIndexOf("_")+1,file.list()[i].indexOf(".zip")), file.list()[i] });
                        // A newly registered file is always listed as not imported.
                        lst.append(file.list()[i] + "-1未匯入;");
                    }
                    cs.close();
                }
            }
            db.close();
            // Strips the trailing ";" before splitting. When no zip matched, the buffer is empty,
            // substring throws, and the catch returns null.
            String[] lists = lst.toString().substring(0,lst.toString().length()-1).split(";");
            if (lists.length > 0) return lists;
            Toast.makeText(this,"查無匯入的資料!!",Toast.LENGTH_SHORT).show();
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    // show訊息
    public void showImport0Dialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        // The inflated view's text is set from getImport0Msg.
        final View textEntryView = factory.inflate(R.layout.dialog_backup_db, null);

        TextView textview = (TextView) textEntryView.findViewById(R.id.dlg_text);
        String msg = getImport0Msg();
        textview.setText(msg);
        Utilis.runVibrate(this);
        // The label shown in the title still carries its status suffix. The chosen menu index
        // arrives in onDialogFinish as pos.
        DialogUtilis.showDialog(this, "請選擇批號:" + path + "以下匯入系統的方式", -1,
                menu_E, new IDialog() {
                    @Override
                    public void onDialogFinish(int pos, String choice) {
                        switch (pos) {
                            // Index 4 is the cancel entry. It only shows a toast and leaves the
                            // activity open.
                            case 4:
                                Toast.makeText(DataImports.this,"您放棄了!!"+path+" 的匯入作業!!",Toast.LENGTH_SHORT).show();
                                break;
                        }
                        if( pos < 4 ){
                            // The zip to extract is the label text before its first "-", inside
                            // the zip folder.
                            String mZipF = zipPaths+path.substring(0,path.indexOf("-"));
                                try {
                                    File myDataPath = new File(unZipPath);
                                    // Creates the extract folder on first use so Unzip2 has a
                                    // target.
                                    if (!myDataPath.exists())
                                        myDataPath.mkdirs();
                                    // Must run before StartImport, which reads the CSV files
                                    // extracted here.
                                    Utilis.Unzip2(mZipF, unZipPath);
                                    // Store shipment (pos 0) has to know the receiving store
                                    // first, so it goes through showImport1Dialog. That dialog
                                    // starts the import itself after a choice, and only when
                                    // getdeptList found stores.
                                    if (pos != 0)
                                        StartImport(pos);  // 依據不同匯入方式進行匯入 mode
                                    else if (listdept != null)
                                        showImport1Dialog();
                                    else
                                        Toast.makeText(DataImports.this,"查無門市的資料!!",Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    // Failures from unzipping or from StartImport on this path end
                                    // here and are reported with a toast.
                                    Log.i("DB", "DB_DIR_Exception:_6 " + e.toString());
                                    Toast.makeText(DataImports.this, path+"資料無法轉入系統!!", Toast.LENGTH_SHORT).show();
                                }
                        }
                    }
                });
    }
    // 選擇出貨的門市
    public void showImport1Dialog() {
        new AlertDialog.Builder (this).setTitle (
                "請選擇匯入門市(出貨單):")
                .setSingleChoiceItems (listdept, 0, new DialogInterface.OnClickListener () {
                    public void onClick (DialogInterface dialog, int item) {
                        mChoice = item;
                    }
                })
                .setPositiveButton (getString (R.string.str_ok), new DialogInterface.OnClickListener () {
                    public void onClick (DialogInterface dialog, int which) {
                        // Splits the chosen "CUSTNO,CUSTNAME,TRADETYPE,DISCOUNT" entry.
                        // StartImport(0) reads these fields for user, price column and discount.
                        String[] deptlist = listdept[mChoice].split(",");
                        cust_no = deptlist[0];
                        cust_name = deptlist[1];
                        cust_tradetype = Utilis.toInt(deptlist[2]);
                        cust_discount = Utilis.toInt(deptlist[3]);
                        // Mode 0 is fixed here because this dialog is only reached from the
                        // store-shipment choice.
                        StartImport(0);  // 依據不同匯入方式進行匯入 mode
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener () {
                    public void onClick (DialogInterface dialog, int which) {
                        // Cancelling the store choice closes the activity without importing.
                        finish();
                    }
                })
                .show ();
    }
    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    // 匯入的SQL
    // 入出庫，訂單
    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    private void StartImport(int mode) {
        String encodout = "UTF8";
        // dePath is the detail CSV, "cwbuyer_detail_<batch>.csv", with the batch taken between the
        // last "_" and the last ".zip" of the label. It is read only in modes 2 and 3.
        File dePath = new File(unZipPath+ File.separator +"cwbuyer_detail_"+path.substring(path.lastIndexOf("_")+1,path.lastIndexOf(".zip") )+ ".csv");
        // inPath is the main CSV, the zip name with ".zip" replaced by ".csv", e.g.
        // "cwbuyer_trans_123.csv".
        File inPath = new File(unZipPath+ File.separator +path.substring(0,path.indexOf(".zip"))+ ".csv");
        SQLiteDatabase mainDb = null;
        try {
            // ------------------------------------------------------------------------------------------------------
            // 1.匯入主檔的
            // ------------------------------------------------------------------------------------------------------
            int ch, locaO, loca1, loca2;
            StringBuffer buffer = new StringBuffer();
            // The whole file is read into memory one character at a time using the UTF8 decoder
            // set above.
            FileInputStream fis = new FileInputStream(inPath);
            InputStreamReader isr = new InputStreamReader(fis, encodout);
            Reader in = new BufferedReader(isr);
            try {
                while ((ch = in.read()) > -1) {
                    buffer.append((char) ch);
                }
            } finally {
                in.close();
            }
            String eachS = buffer.toString();
            // mainDb keeps the same handle so the finally block can close it if an exception skips
            // the close at the end of the try.
            SQLiteDatabase db = mainDb = Utilis.getDB(this);
            locaO = 0;
            // Records are separated by "SSSS\r\n". The first record is kept as arrayFieldH and
            // supplies the form number, user, date, employee and rate for the qhead row. Without
            // any separator, indexOf gives -1 and substring throws an unchecked exception that
            // neither catch below handles.
            loca2 = eachS.indexOf("SSSS\r\n", locaO);
            String fields = eachS.substring(locaO, loca2);
            String[] arrayFieldH = fields.toString().split(";");

            // Running totals for qhead: Atot is total quantity, Asum the discounted sales amount,
            // and Tsum the cost (field 18 times quantity).
            double Atot = 0, Asum = 0, Tsum = 0;
            // inc sums positive quantities and mic sums negative ones. Both are written as text
            // into the qhead HANDNO column.
            int inc = 0, mic = 0;
            // Stops when no further separator is found. A separator at position 0 would also end
            // the loop, since the test is > 0.
            while ((loca1 = eachS.indexOf("SSSS\r\n", locaO)) > 0) {
                fields = eachS.substring(locaO, loca1);
                // eachS is overwritten with the current record for the split, so the full text
                // must be restored from buffer before the next search.
                eachS = fields.toString();
                String[] arrayField = eachS.split(";");
                // Runs only for the first record. It deletes earlier qitems and qhead rows with
                // the same form number, so importing a batch again replaces it instead of
                // duplicating it.
                if (locaO == 0) {
                    String[] argh;
                    if ( mode != 0 ) {
                        argh = new String[] {"1%",arrayField[14] };     // 外部匯入：QKIND 以1開頭
                    } else {
                        // The LIKE patterns match QKIND values starting with 1 or 2, which covers
                        // the "10" and "20" this method writes. Store-shipment form numbers carry
                        // the "BT20" prefix in both the delete and the inserts.
                        argh = new String[] {"2%","BT20"+arrayField[14] };  // 門市出貨：QKIND 以2開頭，單號加 BT20
                    }
                    db.delete ( "qitems","QKIND LIKE ? and FORMNO=?  ", argh);
                    db.delete ( "qhead","QKIND LIKE ? and FORMNO=?  ", argh);
                }
                // Only records with exactly 34 fields are stored. String.split drops trailing
                // empty strings, so a record whose last fields are empty is reported and skipped.
                if (arrayField.length == 34) {
                    // Removes the first and last character of the SIZES field before it is stored.
                    arrayField[8] = arrayField[8].substring(1, arrayField[8].length() - 1);
                    ContentValues value = new ContentValues();
                    // Barcode is goods number, color and size joined, e.g. "A100"+"RD"+"M" gives
                    // "A100RDM".
                    value.put("HANDNO",arrayField[1]+arrayField[9]+arrayField[11]);     // 條碼
                    // The literal text "null" in any field, in any case, means "leave the column
                    // unset" throughout this record.
                    if (!arrayField[1].equalsIgnoreCase("null")) value.put("GOODSNO", arrayField[1]);
                    if (!arrayField[2].equalsIgnoreCase("null")) value.put("SOURCENO", arrayField[2]);
                    if (!arrayField[3].equalsIgnoreCase("null")) value.put("GOODSNOS", arrayField[3]);
                    if (!arrayField[4].equalsIgnoreCase("null")) value.put("GOODSTYPE", arrayField[4]);
                    if (!arrayField[5].equalsIgnoreCase("null")) value.put("GOODSNAME", arrayField[5]);
                    if (!arrayField[7].equalsIgnoreCase("null")) value.put("COLORS", arrayField[7]);
                    if (!arrayField[8].equalsIgnoreCase("null")) value.put("SIZES", arrayField[8]);
                    if (!arrayField[9].equalsIgnoreCase("null")) value.put("COLOR", arrayField[9]);
                    if (!arrayField[11].equalsIgnoreCase("null")) value.put("SIZE", arrayField[11]);
                    if (!arrayField[10].equalsIgnoreCase("null")) value.put("UNIT1", arrayField[10]);
                    if (!arrayField[6].equalsIgnoreCase("null")) value.put("UNIT2", arrayField[6]);
                    // Mode 3 leaves TR and QKIND unset on item rows and stores zero in-transit
                    // quantity.
                    if (mode != 3 ) {  // mode 3 為不入庫
                        if ( mode != 0 ) {
                            if (!arrayField[12].equalsIgnoreCase("null")) value.put("UNIT10", Utilis.toDouble(arrayField[12]));  // 在途量
                            value.put("TR", "10");
                            value.put("QKIND", "10");
                        } else {
                            if (!arrayField[12].equalsIgnoreCase("null")) value.put("UNIT20", Utilis.toDouble(arrayField[12]));  // 在途量
                            value.put("TR", "20");
                            value.put("QKIND", "20");
                        }
                        // Field 12 is the quantity. Positive values add to inc and zero or
                        // negative values add to mic.
                        if ( Utilis.toInt(arrayField[12]) > 0 ) inc += Utilis.toInt(arrayField[12]);
                        else mic += Utilis.toInt(arrayField[12]);
                    } else {
                        value.put("UNIT10",0);  // 在途量
                        // In mode 3 inc is cleared on every row and mic never changes, so qhead
                        // HANDNO ends as "+0".
                        inc = 0;
                    }
                    if (!arrayField[13].equalsIgnoreCase("null")) value.put("SUPPLY", arrayField[13]);
                    if (!arrayField[14].equalsIgnoreCase("null")) value.put("BATCH", arrayField[14]);
                    if (!arrayField[15].equalsIgnoreCase("null")) value.put("RATE", Utilis.toDouble(arrayField[15]));
                    if (!arrayField[16].equalsIgnoreCase("null")) value.put("P0", Utilis.toDouble(arrayField[16]));  // 牌告
                    if (!arrayField[18].equalsIgnoreCase("null")) value.put("P1", Utilis.toDouble(arrayField[18]));  // 進貨
                    if (!arrayField[19].equalsIgnoreCase("null")) value.put("P2", Utilis.toDouble(arrayField[19]));
                    if (!arrayField[20].equalsIgnoreCase("null")) value.put("P3", Utilis.toDouble(arrayField[20]));
                    if (!arrayField[21].equalsIgnoreCase("null")) value.put("P4", Utilis.toDouble(arrayField[21]));
                    if (!arrayField[22].equalsIgnoreCase("null")) value.put("P5", Utilis.toDouble(arrayField[22]));
                    if (!arrayField[23].equalsIgnoreCase("null")) value.put("SEASON", arrayField[23]);
                    if (!arrayField[24].equalsIgnoreCase("null")) value.put("ID", Utilis.toInt(arrayField[24]) );
                    if (!arrayField[27].equalsIgnoreCase("null")) {
                        // Replaces everything before "/cwbuyer/" with this device's external
                        // storage root, e.g. "/mnt/x/cwbuyer/p/a.jpg" becomes
                        // "<root>/cwbuyer/p/a.jpg". A path without the marker, or one starting
                        // with it, gets an empty PIC.
                        if ( arrayField[27].indexOf("/cwbuyer/") > 0 ) {
                            String chg = arrayField[27].replace( arrayField[27].substring(0,arrayField[27].indexOf("/cwbuyer/") ), Environment.getExternalStorageDirectory().getAbsolutePath() );
                            value.put("PIC", chg);
                        } else {
                            value.put("PIC","");
                        }
                    }
                    if (!arrayField[28].equalsIgnoreCase("null")) value.put("PS", arrayField[28]);
                    if (!arrayField[29].equalsIgnoreCase("null")) value.put("COUNTRY", arrayField[29]);
                    if (!arrayField[31].equalsIgnoreCase("null")) value.put("EMPID", arrayField[31]);
                    if (!arrayField[32].equalsIgnoreCase("null")) value.put("YEAR", arrayField[32]);
                    // Creation time is the system time string without its first three characters.
                    value.put("CREATEDATETIME",DateUtil.getSystemTime().substring(3));
                    if (!arrayField[33].equalsIgnoreCase("null")) value.put("FORMDATE", arrayField[33]);
                    if (mode != 3 ) {   // 入庫：計算金額
                        double unitPr;
                        if( mode != 0 ){
                            if (!arrayField[14].equalsIgnoreCase("null")) value.put("FORMNO", arrayField[14]);
                            // USER is taken from field 13 of the first record (arrayFieldH) and is
                            // the same on every row.
                            if (!arrayField[13].equalsIgnoreCase("null")) value.put("USER",arrayFieldH[13]);
                            value.put("DISCOUNT", 100.0);
                            unitPr = Utilis.toDouble(arrayField[16]);
                            value.put("UNITPRICE", unitPr);
                            value.put("TRADETYPE", "0");
                            // ACOST is field 18 (purchase price) times quantity, e.g. 150 × 4 =
                            // 600.
                            value.put("ACOST", Utilis.toDouble(arrayField[18]) * Utilis.toDouble(arrayField[12]) );
                            value.put("SUBPRICE", Utilis.toDouble(arrayField[12]) * unitPr);
                        } else {
                            if (!arrayField[14].equalsIgnoreCase("null")) value.put("FORMNO", "BT20"+arrayField[14]);  // 門市出貨單號加 BT20
                            value.put("USER", cust_no);
                            value.put("USERNAME", cust_name);
                            value.put("DISCOUNT", cust_discount);
                            // The store's trade type picks the price column: 1 gives field 18
                            // (P1), 2 gives field 19 (P2), and so on up to 5, which gives field 22
                            // (P5).
                            unitPr = Utilis.toDouble(arrayField[17+cust_tradetype]);
                            value.put("UNITPRICE", unitPr);
                            value.put("TRADETYPE", cust_tradetype);
                            value.put("ACOST", Utilis.toDouble(arrayField[18]) * Utilis.toDouble(arrayField[12]) );
                            // Discount is a percentage, e.g. quantity 3, price 200 and discount 90
                            // give 3 × 200 / 100 × 90 = 540.
                            value.put("SUBPRICE", Utilis.toDouble(arrayField[12]) * unitPr /100 *cust_discount);
                        }
                        Atot += Utilis.toDouble(arrayField[12]);
                        // In modes 1 and 2 cust_discount stays at its initial 100 because no store
                        // was chosen, so Asum equals quantity times list price (field 16).
                        Asum += (Utilis.toDouble(arrayField[12]) * unitPr /100 *cust_discount);
                        Tsum += (Utilis.toDouble(arrayField[18]) * Utilis.toDouble(arrayField[12]) );

                        // RATEPRICE is the amount before discount: quantity times unit price.
                        value.put("RATEPRICE", (Utilis.toDouble(arrayField[12]) * unitPr));
                        value.put("ISCONFIRM", "Y");
                    } else {                            // 不入庫
                        value.put("ACOST",0);
                        value.put("SUBPRICE",0);
                        // Mode 3 resets the totals on every row, so qhead gets zero totals.
                        Atot = 0;Asum = 0;Tsum = 0;
                        value.put("RATEPRICE", 0);
                        value.put("ISCONFIRM", "N");
                    }
                    // Rows are stamped with the local department from the ini file.
                    value.put("DEPTNO", Utilis.getIni(this,"SYS","DEPT",1));
                    db.insert("qitems", null, value);
                } else {
                    Toast.makeText(this, arrayField[3]+"資料無法轉入系統!!", Toast.LENGTH_SHORT).show();
                }
                // Moving only two characters past the separator leaves "SS\r\n" at the front of
                // the next record. It ends up in field 0, which neither insert reads.
                locaO = loca1 + 2;
                eachS = buffer.toString();
            }
            // ------------------------------------------------------------------------------------------------------------------------------------------
            // 寫入表頭 qhead
            //------------------------------------------------------------------------------------------------------------------------------------------
            ContentValues value = new ContentValues();
            if( mode != 0 ){
                value.put("TR", "10");
                // The head ID is the same eleven-character time slice used when registering files
                // in qdept.
                String mID = DateUtil.getSystemTime().substring(3,14);
                value.put("ID", mID);
                value.put("QKIND", "10");
                value.put("FORMNO", arrayFieldH[14]);
                value.put("TRADETYPE", "0");
                if (!arrayFieldH[13].equalsIgnoreCase("null")) value.put("USER",arrayFieldH[13]);
            } else {
                value.put("TR", "20");
                String mID = DateUtil.getSystemTime().substring(3,14);
                value.put("ID", mID);
                value.put("QKIND", "20");
                // Must match the "BT20" form number used in the earlier delete and on the item
                // rows, so both tables link by FORMNO.
                value.put("FORMNO", "BT20"+arrayFieldH[14]);
                value.put("TRADETYPE", cust_tradetype);
                value.put("USER", cust_no);
                value.put("USERNAME", cust_name);
            }
            if(mic<0){      // 處理正負相抵
                // String concatenation, not arithmetic: inc 5 and mic -2 give "+5-2", and inc 5
                // with no negatives gives "+5".
                value.put("HANDNO", "+" + inc+mic);
            }else{
                value.put("HANDNO", "+" + inc);
            }
            value.put("CREATEDATETIME",DateUtil.getSystemTime().substring(3));
            if (!arrayFieldH[33].equalsIgnoreCase("null")) value.put("FORMDATE",arrayFieldH[33]);
            // Only the not-into-stock mode leaves the head unconfirmed. Every mode marks it
            // unchecked.
            value.put("ISCONFIRM",(mode != 3 )?"Y":"N");
            value.put("ISCHECK","N");
            if (!arrayFieldH[31].equalsIgnoreCase("null")) value.put("EMPID",arrayFieldH[31]);
            if (!arrayFieldH[15].equalsIgnoreCase("null")) value.put("BILLRATE",arrayFieldH[15]);
            value.put("DEPTNO",  Utilis.getIni(this,"SYS","DEPT",1));
            value.put("ATOT",Atot);
            value.put("ASUM",Asum);
            // BSUM repeats ASUM, and both TURESUM and COSTS hold the cost total. Cash, card and
            // discount columns start at zero.
            value.put("BSUM",Asum);
            value.put("CASH",0);
            value.put("CARD",0);
            value.put("ORDCASH",0);
            value.put("ORDCARD",0);
            value.put("DISMONEY",0);
            value.put("TURESUM",Tsum);
            value.put("COSTS",Tsum);
            db.insert("qhead", null, value);
            Toast.makeText(this, path+"已成功匯入系統!!", Toast.LENGTH_SHORT).show();
            // Sets status '2' for the zip name, the label before its last "-". The next
            // getImport0FileList then lists it as imported and clears its leftover CSVs.
            db.execSQL( "update qdept set TRADTYPE='2' where DEPTNAME=?", new Object[] { path.substring(0,path.lastIndexOf("-")) } );
            db.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, path+"資料無法轉入系統!!", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, path+"資料無法轉入系統!!", Toast.LENGTH_SHORT).show();
        } finally {
            if (mainDb != null && mainDb.isOpen()) mainDb.close();
        }
        //--------------------------------------------------------------------------------------------------------------------------------------------------------
        // 2.匯入明細檔的
        // 刪除批號的明細
        //--------------------------------------------------------------------------------------------------------------------------------------------------------
        if ( mode > 1 && mode < 4 ){
            try {
                int ch, locaO, loca1, loca2;
                StringBuffer buffer = new StringBuffer();
                // Same whole-file read as the main CSV, with the same UTF8 decoder.
                FileInputStream fis = new FileInputStream(dePath);
                InputStreamReader isr = new InputStreamReader(fis, encodout);
                Reader in = new BufferedReader(isr);
                try {
                    while ((ch = in.read()) > -1) {
                        buffer.append((char) ch);
                    }
                } finally {
                    in.close();
                }
                String eachS = buffer.toString();
                SQLiteDatabase db = Utilis.getDB(this);
                locaO = 0;
                loca2 = eachS.indexOf("SSSS\r\n", locaO);
                String fields = eachS.substring(locaO, loca2);

                // 刪除批號的明細
                locaO = 0;
                // Same "SSSS\r\n" record scan as the main file, including the two-character
                // advance and the restore of eachS from buffer.
                while ((loca1 = eachS.indexOf("SSSS\r\n", locaO)) > 0) {
                    fields = eachS.substring(locaO, loca1);
                    eachS = fields.toString();
                    String arrayField[] = eachS.split(";");
                    if (locaO == 0) {
                        // Before inserting, the first record's BATCH (field 11) and UNIT2 (field
                        // 9) select the old qdetail rows to delete, so a batch imported again is
                        // replaced.
                        String[] argd = { arrayField[11],arrayField[9] };
                        db.delete("qdetail", "BATCH=? and UNIT2=? ", argd);
                    }
                    // Detail records must have exactly 43 fields after split. Others are reported
                    // with their field count.
                    if (arrayField.length == 43) {
                        ContentValues value = new ContentValues();
                        if (!arrayField[2].equalsIgnoreCase("null")) value.put("SUPPLY", arrayField[2]);
                        if (!arrayField[3].equalsIgnoreCase("null")) value.put("COUNTRY", arrayField[3]);
                        if (!arrayField[4].equalsIgnoreCase("null")) value.put("SOURCENO", arrayField[4]);
                        if (!arrayField[5].equalsIgnoreCase("null")) value.put("GOODSNO", arrayField[5]);
                        if (!arrayField[6].equalsIgnoreCase("null")) value.put("GOODSTYPE", arrayField[6]);
                        if (!arrayField[7].equalsIgnoreCase("null")) value.put("GOODSNAME", arrayField[7]);
                        if (!arrayField[8].equalsIgnoreCase("null")) value.put("UNIT1", arrayField[8]);
                        if (!arrayField[9].equalsIgnoreCase("null")) value.put("UNIT2", arrayField[9]);
                        if (!arrayField[10].equalsIgnoreCase("null")) value.put("UNIT", arrayField[10]);
                        if (!arrayField[11].equalsIgnoreCase("null")) value.put("BATCH", arrayField[11]);
                        if (!arrayField[12].equalsIgnoreCase("null")) value.put("BILL", arrayField[12]);
                        if (!arrayField[13].equalsIgnoreCase("null")) value.put("BILLRATE", arrayField[13]);
                        if (!arrayField[14].equalsIgnoreCase("null")) value.put("ADDCOST", arrayField[14]);
                        if (!arrayField[15].equalsIgnoreCase("null")) value.put("P0", arrayField[15]);
                        if (!arrayField[16].equalsIgnoreCase("null")) value.put("P1", arrayField[16]);
                        if (!arrayField[17].equalsIgnoreCase("null")) value.put("P2", arrayField[17]);
                        if (!arrayField[18].equalsIgnoreCase("null")) value.put("P3", arrayField[18]);
                        if (!arrayField[19].equalsIgnoreCase("null")) value.put("P4", arrayField[19]);
                        if (!arrayField[20].equalsIgnoreCase("null")) value.put("P5", arrayField[20]);
                        if (!arrayField[21].equalsIgnoreCase("null")) value.put("SEASON", arrayField[21]);
                        if (!arrayField[22].equalsIgnoreCase("null")) value.put("PS", arrayField[22]);
                        // Unlike qitems, detail rows keep the creation time from the file instead
                        // of the current time.
                        if (!arrayField[23].equalsIgnoreCase("null")) value.put("CREATEDATETIME",arrayField[23]);
                        if (!arrayField[24].equalsIgnoreCase("null")) value.put("STATE", arrayField[24]);
                        // Same "/cwbuyer/" prefix rewrite as the item picture. Empty or "null"
                        // values store an empty PIC instead of leaving the column unset.
                        if (!arrayField[25].equalsIgnoreCase("null") && arrayField[25].length() > 0 ) {
                            if ( arrayField[25].indexOf("/cwbuyer/") > 0 ) {
                                String chg = arrayField[25].replace( arrayField[25].substring(0,arrayField[25].indexOf("/cwbuyer/") ), Environment.getExternalStorageDirectory().getAbsolutePath() );
                                value.put("PIC", chg);
                            } else {
                                value.put("PIC","");
                            }
                        } else {
                            value.put("PIC","");
                        }
                        if (!arrayField[26].equalsIgnoreCase("null") && arrayField[26].length() > 0 ) value.put("PICTURE", arrayField[26]); else value.put("PICTURE","");
                        if (!arrayField[27].equalsIgnoreCase("null")) value.put("QUALITY_ID", arrayField[27]);
                        if (!arrayField[28].equalsIgnoreCase("null")) value.put("WASH_ID", arrayField[28]);
                        if (!arrayField[29].equalsIgnoreCase("null")) value.put("COLORNO", arrayField[29]);
                        if (!arrayField[30].equalsIgnoreCase("null")) value.put("COLOR", arrayField[30]);
                        if (!arrayField[31].equalsIgnoreCase("null")) value.put("SIZE", arrayField[31]);
                        if (!arrayField[32].equalsIgnoreCase("null")) value.put("INLIST", arrayField[32]);
                        if (!arrayField[33].equalsIgnoreCase("null")) value.put("IMPO", arrayField[33]);
                        if (!arrayField[34].equalsIgnoreCase("null")) value.put("IMPOS", arrayField[34]);
                        if (!arrayField[35].equalsIgnoreCase("null")) value.put("OUTPO", arrayField[35]);
                        if (!arrayField[36].equalsIgnoreCase("null")) value.put("OUTPOS", arrayField[36]);
                        if (!arrayField[37].equalsIgnoreCase("null")) value.put("SPOS", arrayField[37]);
                        if (!arrayField[38].equalsIgnoreCase("null")) value.put("SPOSS", arrayField[38]);
                        if (!arrayField[39].equalsIgnoreCase("null")) value.put("IM_OUTSTK", arrayField[39]);
                        if (!arrayField[40].equalsIgnoreCase("null")) value.put("IM_POSSTK", arrayField[40]);
                        if (!arrayField[41].equalsIgnoreCase("null")) value.put("ORD", arrayField[41]);
                        if (!arrayField[42].equalsIgnoreCase("null")) value.put("ACCOUNT", arrayField[42]);
                        db.insert("qdetail", null, value);
                    } else {
                        Toast.makeText(this, arrayField[3]+"資料無法轉入系統!!"+arrayField.length, Toast.LENGTH_SHORT).show();
                    }
                    locaO = loca1 + 2;
                    eachS = buffer.toString();
                }
                db.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, path+"資料無法轉入系統!!", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, path+"資料無法轉入系統!!", Toast.LENGTH_SHORT).show();
            }
        }
        //------------------------------------------------------------------------------------------------------------
        // 3.去除
        //------------------------------------------------------------------------------------------------------------
        Utilis.DeleteFile( ""+dePath);
        // These three paths are built inside the same folder as unZipPath and remove every CSV
        // name that can be extracted for this batch.
        Utilis.DeleteFile( Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this,"SYS","YEAR",7)+File.separator+"cwbuyer_transs_"+path.substring(path.lastIndexOf("_")+1,path.indexOf(".zip"))+".csv");
        Utilis.DeleteFile( Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this,"SYS","YEAR",7)+File.separator+"cwbuyer_trans_"+path.substring(path.lastIndexOf("_")+1,path.indexOf(".zip"))+".csv");
        Utilis.DeleteFile( Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this,"SYS","YEAR",7)+File.separator+"cwbuyer_detail_"+path.substring(path.lastIndexOf("_")+1,path.indexOf(".zip"))+".csv");
        // The activity closes after any import attempt that returns normally.
        finish();
    }
}
