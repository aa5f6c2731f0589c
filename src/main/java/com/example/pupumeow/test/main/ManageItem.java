/*
 * Lists item detail rows from the local SQLite table qdetail in an expandable list, grouped by
 * batch, goods type, supplier or goods number, and limited either to one batch or to a date
 * window. onResume reloads the type and country lookup lists and then calls getGroupData. In
 * single-batch mode (100), when a batch is set, getGroupData hands over to getGroupBatchData; both
 * build GroupData headers plus per-group child lists and pass them to ExpandItemAdapter.setData.
 * Child and header menus edit, delete, upload pictures or open an income screen. On return from
 * that screen, onActivityResult writes qitems rows and a qhead summary using iData, msFno,
 * msFdate, isNew and Oinlist, which the menu set just before launching it.
 */
package com.example.pupumeow.test.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.DefaultData;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.format.ItemData;
import com.example.pupumeow.test.format.KeySet;
import com.example.pupumeow.test.lib.AppUtil;
import com.example.pupumeow.test.lib.AsyncImageFileLoader;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DBUtil;
import com.example.pupumeow.test.lib.DateUtil;
import com.example.pupumeow.test.lib.DialogUtilis;
import com.example.pupumeow.test.lib.GalleryView;
import com.example.pupumeow.test.lib.GalleryViewO;
import com.example.pupumeow.test.lib.GalleryViewPic;
import com.example.pupumeow.test.lib.GalleryViewS;
import com.example.pupumeow.test.lib.GalleryViewVP;
import com.example.pupumeow.test.lib.GalleryViewWeb;
import com.example.pupumeow.test.lib.MakeTransDetail;
import com.example.pupumeow.test.lib.Utilis;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds two kinds of state. The first is the current view: mode, grouping, batch, date window and
 * state filter. The second is the working state of one income edit: iData, msFno, msFdate, isNew
 * and Oinlist. Menu handlers fill the edit state right before startActivityForResult, and
 * onActivityResult consumes it. Android delivers onActivityResult before onResume, so that state
 * is still intact when the result arrives. The onResume reload that follows overwrites iData.
 */
public class ManageItem extends Activity {

    /**
     * Adapter for the flat mListView. onCreate and every sort button hide that view and show the
     * expandable list instead.
     */
    ItemAdapter mAdapter = null;
    /**
     * Receives the group and child lists built by getGroupData and getGroupBatchData through
     * setData, and renders them in mExpandListView.
     */
    ExpandItemAdapter mExpandAdapter = null;

    /**
     * Rows read by ItemAdapter.getCount and getView.
     */
    private LinkedList<ItemData> mList = new LinkedList<ItemData>();
    /**
     * Parallel to mCountryList and mCountryIcon: index i in each list describes the same
     * qc_country row, in _ID order. The RESULT_AINCOME branch looks up an item's nCountry here
     * with indexOf and uses the same index to fetch the name.
     */
    private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>();
    private ArrayList<String> mCountryList = new ArrayList<String>();

    /**
     * Picture column of qc_country, filled in step with the id and name lists by getCountryData.
     */
    private ArrayList<String> mCountryIcon = new ArrayList<String>();

    /**
     * Parallel to mTypeIdList. getTypeData fills both from qc_type in _ID order, so
     * mTypeList.get(mTypeIdList.indexOf(id)) gives the type name for a goods type id.
     */
    private ArrayList<String> mTypeList = new ArrayList<String>();
    private ArrayList<Integer> mTypeIdList = new ArrayList<Integer>();

    /**
     * Start and end pickers inflated by makeDateDialog. Their listeners copy every change into
     * mYear1..mDay2, and the dialog buttons read those fields.
     */
    DatePicker dp1;
    DatePicker dp2;

    /**
     * Filled by getDefaultData from the first qc_default row. It stays null when that table is
     * empty.
     */
    private DefaultData mDefaultData = null;

    /**
     * Request codes for startActivityForResult. onActivityResult handles RESULT_AITEM and
     * RESULT_AINCOME, plus the literal 1001 used for the password screen. RESULT_GALLERYO is the
     * code passed when GalleryViewO is started from child menu choice 6.
     */
    private final int RESULT_AITEM = 1200;
    private final int RESULT_AINCOME = 1201;
    private final int RESULT_GALLERYO = 5566;
    /**
     * Current batch key. It is shown in the header in mode 100 and moved by the prev/next buttons,
     * the search dialog and child menu choices 2 and 5. getGroupData uses it in place of the date
     * window whenever mMode is 100 and it is non-empty.
     */
    private String batch;
    /**
     * Batch of the group header last long-pressed in NUMBER grouping. The header menu's delete,
     * picture and season actions filter by it.
     */
    private String batchPic;

    TextView mTextDuration = null;

    /**
     * Ini value SYS/IMPORT index 3 as an int. When it is non-zero and Utilis.haveInternet is true,
     * child menu choice 5 outside invoice grouping opens GalleryViewWeb.
     */
    int of_line = Utilis.toInt(Utilis.getIni(ManageItem.this, "SYS", "IMPORT", 3));
    /**
     * Comma-split ini value. onCreate reads index 6 and getGroupBatchData reads index 4, so the
     * stored text needs at least seven comma-separated parts or an ArrayIndexOutOfBoundsException
     * is thrown.
     */
    private String[] SysDb = Utilis.getIni(this, "SYS", "SDB", 9).split(",");
    /**
     * View mode taken from the search_mode extra. 100 shows one batch, 102 a week window, 103 a
     * month window, 106 a picked date range, and 107 a picked range limited to one account id.
     * Tapping the header switches between 100 and 102.
     */
    int mMode = 100;

    /**
     * STATE filter used by getStates. Values 0 to 3 add "STATE = n" to queries, and 4 adds
     * nothing. btn_states cycles it 0,1,2,3,4,0 and uses it as the index into btn_T, so it must
     * stay within 0..4.
     */
    private int nStates = 4;
    /**
     * Set to 1 in onCreate when SysDb[6] is "1". In the RESULT_AINCOME branch, 1 keeps Math.round
     * of price times quantity (12.5 × 3 = 37.5 becomes 38.0), while 0 replaces it with
     * Utilis.dedb(..., 2).
     */
    int roundDecimal = 0;
    /**
     * Ini SYS/DEPT index 8. The value 1 sends the income actions to AIncomePc; any other value
     * sends them to AIncome.
     */
    private int isOnkey = Utilis.toInt(Utilis.getIni(ManageItem.this, "SYS", "DEPT", 8));
    /**
     * onCreate sets this to 1 when ini DEPT indexes 1 and 6 differ. Child menu choice 6 then
     * passes GalleryQKIND "31" instead of "30".
     */
    private int nPart = 0;

    /**
     * Grouping modes. mGroupMode is also used as the row index into menu_U, so these values must
     * stay 0 to 3 in the same order as the menu rows.
     */
    interface GroupMode {
        public static final int NUMBER = 0;
        public static final int CATEGORY = 1;
        public static final int COMPANY = 2;
        public static final int INVOICE = 3;
    }

    /**
     * Current grouping. Both loaders branch on it for their select, where, count, money and child
     * queries, and the adapter branches on it for row text.
     */
    int mGroupMode = 0;
    /**
     * Cleared at the start of both loaders.
     */
    private LinkedList<GroupData> mGroupList = new LinkedList<GroupData>();

    /**
     * Child menus, one row per GroupMode value and chosen by mGroupMode. The first three rows have
     * ten entries and the INVOICE row has nine. Choices 1, 3 and 4 in ExpandChildClick act only
     * when the chosen entry contains no "----", which turns off the first two INVOICE entries. The
     * other cases decide by mGroupMode.
     */
    String[][] menu_U = {{"??", "????",
            "(??)??????", "????(???????????)", "????",
            "????????",
            "??????", "?????",
            "??????", "??"},
            {"??", "????", "(??)??????",
                    "????(???????????)", "????",
                    "????????",
                    "??????", "?????",
                    "??????", "??"},
            {"??", "????", "(??)??????",
                    "????(???????????)", "????",
                    "????????", "??????",
                    "?????", "??????", "??"},
            {"-------------------", "-------------------", "????(??????)",
                    "????(???????????)", "????",
                    "????(??????)",
                    "??????",
                    "??????",
                    "??"}};

    /**
     * Window bounds. Values from the pickers use "/" separators; getGroupData converts them to "-"
     * before comparing them with CREATEDATETIME.
     */
    String mEndDay = null;
    String mStartDay = null;
    String mKey = null;

    int isPass = 0;
    /**
     * Ini SYS/DEPT index 5. A value of 1 hides the new button and refuses add, edit and delete.
     * Any non-zero value hides money, country and company text in list rows and group headers.
     */
    private int PSWD = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));

    /**
     * Form number of the qitems and qhead rows being edited. Child menu choices 2 and 5 take it
     * from an open (ISCONFIRM not Y) QKIND 10 head whose EMPNAME equals the batch. When there is
     * no open head, onActivityResult creates a new number with Utilis.getNFormno.
     */
    private String msFno = "";
    /**
     * Year and season pair. Header menu choice 2 seeds it from UNIT2 and SEASON of the batch's
     * first row, then replaces it with the array returned by DateUtil.showSeason.
     */
    private int[] getYS = {0, 2017};

    /**
     * Form date written to qitems and qhead. It is replaced by the open head's FORMDATE, or by
     * today's date when a new form is created.
     */
    private String msFdate = Utilis.getCurrentDateDB();

    /**
     * Labels for btn_states, indexed by nStates.
     */
    String[] btn_T = {"???", "???", "???", "???", "??"};

    /**
     * Set to 1 by child menu choices 2 and 5 when the batch has no open QKIND 10 head. In
     * onActivityResult, 1 means insert a new qhead (and skip entirely when nothing was entered). 0
     * means delete this goods number's old qitems rows on msFno and update the existing head.
     */
    private int isNew = 0;

    /**
     * Picker values with 1-based months, filled by makeDateDialog and its listeners. The range
     * dialog joins them as year/month/day text.
     */
    private int mYear1 = 0;
    private int mYear2 = 0;
    private int mMonth1 = 0;
    private int mMonth2 = 0;
    private int mDay1 = 0;
    private int mDay2 = 0;

    /**
     * Shared scratch item. Both loaders, ItemAdapter.getView and every menu action overwrite it.
     * The income menu choices leave it pointing at the selected detail row so onActivityResult can
     * read batch, goods number and prices from it.
     */
    public ItemData iData;
    /**
     * Colour-by-size count grid sent to the income screen, indexed [colour][size].
     * onActivityResult compares the returned grid against it cell by cell using the returned
     * dimensions, so the returned colour and size counts must not exceed the sizes used here.
     */
    private int[][] Oinlist;

    /**
     * Root folder under external storage; the album list file and import folder paths are built
     * from it.
     */
    final String file_Rootpath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer";
    final String myAlbunPath = file_Rootpath + File.separator + "ALBUN" + File.separator + "cu_albun.lst";
    final String myImportPath = file_Rootpath + File.separator + "IMPORT";

    ListView mListView = null;
    ExpandableListView mExpandListView = null;
    /**
     * A single child-click listener and a single long-click listener are reused. onCreate and
     * every grouping change re-attach mChildClcik.
     */
    ExpandChildClick mChildClcik = new ExpandChildClick();
    private LongClick mLongClickListener = new LongClick();

    /**
     * Handles three returns. Item edit reloads when the batch changed. The income screen writes
     * quantities as qitems rows plus a qhead summary. A non-OK result from the password screen
     * (1001) finishes the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String sbatch;
        if (requestCode == RESULT_AITEM) {
            if (resultCode == RESULT_OK) {
                // The item_batch extra must be present, because a null would throw on
                // equalsIgnoreCase. The comparison ignores case, so a batch differing only in case
                // does not trigger a reload.
                sbatch = data.getStringExtra("item_batch");
                if (!sbatch.equalsIgnoreCase(batch)) {
                    batch = sbatch;
                    getGroupBatchData(this, batch);
                }
            }
        } else if (requestCode == RESULT_AINCOME) {
            if (resultCode == RESULT_OK) {
                // Total quantity entered on the income screen. It defaults to 0 when the extra is
                // absent.
                int total = data.getIntExtra("item_impo", 0);
                int[][] aList;
                int i, j;
                String TSIZE = data.getStringExtra("item_size");
                String TCOLOR = data.getStringExtra("item_color");
                String TCOLORNO = data.getStringExtra("item_colorno");
                // Grid text: rows are split by the full-width comma and the cells in a row by the
                // ASCII comma. With countlist "1,2，3,4", colour numbers "01，02" and sizes "S,M",
                // aList becomes [[1,2],[3,4]]. InListC needs at least as many rows as Acolorno,
                // and each row as many cells as Asize.
                String[] InListC = data.getStringExtra("item_countlist").split("，");
                String[] Asize = TSIZE.split(",");
                String[] Acolor = TCOLOR.split("，");
                String[] Acolorno = TCOLORNO.split("，");
                String[] Inlist2;
                // The grid is sized by colour numbers times sizes. Colour names (Acolor) are read
                // with the same row index later, so the three colour lists must have equal
                // lengths.
                aList = new int[Acolorno.length][Asize.length];
                boolean chk = true;
                for (i = 0; i < Acolorno.length; i++) {
                    Inlist2 = InListC[i].split(",");
                    for (j = 0; j < Asize.length; j++) {
                        aList[i][j] = Utilis.toInt(Inlist2[j]);
                        if (Oinlist[i][j] != aList[i][j]) {
                            chk = false;
                        }
                    }
                }
                // Skips all writing when a new form would be created with nothing entered, so no
                // empty head is stored. An open form with total 0 still goes on: its old rows for
                // this goods number are deleted and the head is updated with the recomputed
                // totals.
                if (isNew != 1 || total != 0) {
                    SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                    // Only a new form that has quantities gets a fresh date and a number from
                    // Utilis.getNFormno.
                    if (isNew == 1 && total != 0) {
                        msFdate = Utilis.getCurrentDateDB();
                        msFno = Utilis.getNFormno(this, "1");
                    }
                    // chk is false when any cell differs from the Oinlist snapshot taken before
                    // the income screen opened. On an open form this goods number's old rows are
                    // always removed first, and the loop below re-inserts them.
                    if (isNew == 0) {
                        db.execSQL("delete from qitems where FORMNO=? and GOODSNO=?", new Object[]{String.valueOf(msFno), String.valueOf(iData.GoodsNo)});
                    }

                    // Form-wide totals that end up in the head row. Both stay 0 if the sum query
                    // returns nothing.
                    int Atot = 0;
                    double Asum = 0;
                    // Re-reads the detail row by batch and goods number, so prices, supplier and
                    // picture are copied from the stored row rather than from the object kept in
                    // memory. If no row matches, no qitems rows are inserted but the head is still
                    // written.
                    Cursor cs = db.rawQuery("select * from qdetail where BATCH=? and GOODSNO=?", new String[]{String.valueOf(iData.batch), String.valueOf(iData.GoodsNo)});
                    if (cs.getCount() > 0) {
                        cs.moveToFirst();
                        iData = DBUtil.CItem.parseData(cs, false);
                        // Inserts one row per colour and size cell, including cells with zero
                        // quantity. Two colours and three sizes give six rows.
                        if (total != 0) {
                            for (i = 0; i < Acolorno.length; i++) {
                                for (j = 0; j < Asize.length; j++) {
                                    ContentValues value = new ContentValues();
                                    value.put("TR", "10");
                                    value.put("ID", "10");
                                    value.put("QKIND", "10");
                                    value.put("HANDNO", iData.batch);
                                    value.put("GOODSNO", iData.GoodsNo);
                                    value.put("SOURCENO", iData.sourceNo);
                                    // Composite key goods-colour-size, for example "A100-01-M".
                                    // The invoice grouping sums UNIT10 with the same format, so
                                    // both places must build it identically.
                                    value.put("GOODSNOS", iData.GoodsNo + "-" + Acolorno[i] + "-" + Asize[j]);
                                    int gtype = iData.nGoodsType;
                                    // Stores the type name when the id is in mTypeIdList and
                                    // otherwise the numeric id as text. This depends on
                                    // getTypeData having run in onResume.
                                    int index = mTypeIdList.indexOf(gtype);
                                    if (index >= 0) {
                                        value.put("GOODSTYPE", mTypeList.get(index));
                                    } else {
                                        value.put("GOODSTYPE", String.valueOf(iData.nGoodsType));
                                    }
                                    value.put("GOODSNAME", iData.goodsname);

                                    // Full colour and size lists are stored on every row, while
                                    // COLOR and SIZE hold this cell's colour number and size.
                                    value.put("COLORS", TCOLOR);
                                    value.put("SIZES", TSIZE);
                                    value.put("COLOR", Acolorno[i]);
                                    value.put("SIZE", Asize[j]);
                                    value.put("UNIT1", Acolor[i]);
                                    value.put("UNIT2", TCOLORNO);
                                    value.put("UNIT10", aList[i][j]); // 數量
                                    value.put("UNIT20", 0);
                                    value.put("UNIT30", 0);
                                    value.put("UNIT40", 0);

                                    value.put("SUPPLY", iData.supply);
                                    value.put("USER", iData.supply);
                                    value.put("BATCH", iData.batch);
                                    value.put("FORMNO", msFno);
                                    value.put("RATE", iData.dBillRate);
                                    value.put("P0", iData.dP0);
                                    value.put("P1", iData.dP1);
                                    value.put("P2", iData.dP2);
                                    value.put("P3", iData.dP3);
                                    value.put("P4", iData.dP4);
                                    value.put("P5", iData.dP5);
                                    value.put("PIC", iData.pic1);
                                    value.put("SEASON", iData.nSeason);
                                    int gcountry = iData.nCountry;
                                    // Same lookup as for the type: the country name when nCountry
                                    // is in mCountryIdList, otherwise the country text already on
                                    // the item.
                                    int cindex = mCountryIdList.indexOf(gcountry);
                                    if (cindex >= 0) {
                                        value.put("COUNTRY", mCountryList.get(cindex));
                                    } else {
                                        value.put("COUNTRY", iData.country);
                                    }
                                    value.put("EMPID", iData.nUnit1);
                                    value.put("YEAR", iData.nUnit2);
                                    // Takes the characters at indexes 2 through 11 of
                                    // DateUtil.getSystemTime(). The head row below uses the same
                                    // cut.
                                    value.put("CREATEDATETIME",
                                            DateUtil.getSystemTime().substring(2, 12));
                                    value.put("FORMDATE", msFdate);
                                    value.put("DISCOUNT", 100.0);
                                    value.put("UNITPRICE", iData.dP0);
                                    value.put("TRADETYPE", "0");
                                    // Starts as Math.round of unit price times quantity; when
                                    // roundDecimal is 0 it is replaced with Utilis.dedb(value, 2).
                                    // For price 12.5 and quantity 3 the rounded value is 38.0.
                                    double dSUB = Math.round(iData.dP0 * aList[i][j]);
                                    if (roundDecimal == 0) {
                                        dSUB = Utilis.dedb(iData.dP0 * aList[i][j], 2);
                                    }
                                    // Cost, subtotal and rate price all store the same computed
                                    // amount.
                                    value.put("ACOST", dSUB);
                                    value.put("SUBPRICE", dSUB);
                                    value.put("RATEPRICE", dSUB);
                                    value.put("ISCONFIRM", "N");
                                    value.put("ISCHECK", "N");
                                    value.put("DEPTNO", Utilis.getIni(ManageItem.this, "SYS", "DEPT", 1));
                                    db.insert("qitems", null, value);
                                }
                            }
                        }
                    }
                    cs.close();
                    // Totals every QKIND 10 row on the form, including other goods numbers already
                    // on it, after this goods number's rows are replaced. An aggregate with no
                    // group by returns one row, so getCount is 1 even when no rows match.
                    Cursor cs1 = db.rawQuery("select sum(UNIT10),sum(SUBPRICE) from qitems where FORMNO=? and QKIND='10'", new String[]{String.valueOf(msFno)});
                    if (cs1.getCount() > 0) {
                        cs1.moveToFirst();
                        Atot = cs1.getInt(0);
                        Asum = Math.round(cs1.getDouble(1));
                    }
                    cs1.close();
                    ContentValues value = new ContentValues();
                    value.put("TR", "10");
                    value.put("ID", "10");
                    value.put("QKIND", "10");
                    // Prefix rule: "+" + Atot when Atot is positive, otherwise "+0" + Atot. Atot 5
                    // gives "+5" and Atot 0 gives "+00".
                    value.put("HANDNO", (Atot > 0 ? "+" : "+0") + Atot);
                    value.put("USER", iData.supply);
                    value.put("FORMNO", msFno);
                    value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2, 12));
                    value.put("FORMDATE", msFdate);
                    value.put("FINEDATE", "");
                    value.put("ORDDATE", "");
                    value.put("TRADETYPE", "0");
                    value.put("EMPID", iData.nUnit1);
                    // The batch is stored in EMPNAME. Child menu choices 2 and 5 find the open
                    // form for a batch by matching EMPNAME, so this ties the form to the batch.
                    value.put("EMPNAME", iData.batch);
                    value.put("BILLRATE", iData.dBillRate);
                    value.put("USER", iData.supply);
                    value.put("DEPTNO", Utilis.getIni(this, "SYS", "DEPT", 1));
                    value.put("ATOT", Atot);
                    value.put("ASUM", Asum);
                    value.put("BSUM", Asum);
                    value.put("CASH", 0);
                    value.put("CARD", 0);
                    value.put("ORDCASH", 0);
                    value.put("ORDCARD", 0);
                    value.put("DISMONEY", 0);
                    value.put("TURESUM", Asum);
                    value.put("COSTS", Asum);
                    value.put("ISCONFIRM", "N");
                    value.put("ISCHECK", "N");
                    value.put("BANKNO", iData.nCountry);
                    // Bank name is the ini DEPT values at index 1 and index 6 joined together.
                    value.put("BANKNAME", Utilis.getIni(this, "SYS", "DEPT", 1) + Utilis.getIni(this, "SYS", "DEPT", 6));
                    // Inserts for a new form. Otherwise updates the head keyed by FORMNO and QKIND
                    // '10'.
                    if (isNew == 1) {
                        db.insert("qhead", null, value);
                    } else {
                        String[] args = {msFno, "10"};
                        db.update("qhead", value, "FORMNO=? and QKIND=?", args);
                    }
                    // This connection is closed before the reload, which opens its own. batch was
                    // set to the item's batch by the menu action that launched the income screen.
                    db.close();
                    getGroupBatchData(this, batch);
                }
            }
        } else if (requestCode == 1001 && resultCode != RESULT_OK) {
            this.finish();
        }
    }

    /**
     * Binds the layout and buttons, sets up both adapters, applies the per-mode date window and
     * buttons, then defaults to NUMBER grouping. The data itself is loaded in onResume, or from
     * the range dialog in modes 106 and 107.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_item);

        mTextDuration = (TextView) findViewById(R.id.text_duration);

        // Starting batch for mode 100, from AppUtil.getRecentBatch.
        batch = AppUtil.getRecentBatch(this);
        // Throws ArrayIndexOutOfBoundsException when the SDB ini value has fewer than seven parts.
        if (SysDb[6].equalsIgnoreCase("1")) {
            roundDecimal = 1;
        }

        mMode = getIntent().getIntExtra("search_mode", 100);

        ((Button) findViewById(R.id.btn_new)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_account)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_sort_cate)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_sort_number)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_sort_company)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_sort_pic)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_sort_invoice)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_prev_date)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_next_date)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_state)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_states)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_fbatch)).setOnClickListener(new MainClick());
        ((TextView) findViewById(R.id.text_duration)).setOnClickListener(new MainClick());

        // With PSWD 1 the new button is hidden; its click handler also refuses with a toast.
        if (PSWD == 1) {
            ((Button) findViewById(R.id.btn_new)).setVisibility(View.INVISIBLE);
        }

        isPass = 0;

        mExpandListView = (ExpandableListView) findViewById(R.id.list_item_expand);
        mExpandAdapter = new ExpandItemAdapter(this);
        // nPart marks that ini DEPT index 1 and index 6 differ.
        if (!Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 6))) {
            nPart = 1;
        }
        // The adapter is attached before the mode switch because the 106 and 107 dialogs call
        // getGroupData, which fills mExpandAdapter.
        mExpandListView.setAdapter(mExpandAdapter);
        mExpandListView.setOnChildClickListener(mChildClcik);
        mExpandListView.setOnItemLongClickListener(mLongClickListener);

        mListView = (ListView) findViewById(R.id.list_item);
        mAdapter = new ItemAdapter(this);
        mListView.setAdapter(mAdapter);

        // Sets the window per mode. 100 uses Utilis.getRecentDate for both ends. 102 and 103 split
        // the "start~end" text from Utilis.getWeekDate or getMonthDate. The account button is
        // hidden outside mode 100 because its handler only acts there.
        switch (mMode) {
            case 100: {
                mStartDay = Utilis.getRecentDate(ManageItem.this);
                mEndDay = mStartDay;
                mKey = "";
                ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_next_date)).setText("???");
                ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_prev_date)).setText("???");
                break;
            }
            case 102: {
                String[] days = Utilis.getWeekDate().split("~");
                mStartDay = days[0];
                mEndDay = days[1];
                ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_next_date)).setText("???");
                ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_prev_date)).setText("???");
                ((Button) findViewById(R.id.btn_account)).setVisibility(View.INVISIBLE);
                break;
            }
            case 103: {
                String[] days = Utilis.getMonthDate().split("~");
                mStartDay = days[0];
                mEndDay = days[1];
                ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_next_date)).setText("???");
                ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_prev_date)).setText("???");
                ((Button) findViewById(R.id.btn_account)).setVisibility(View.INVISIBLE);
                break;
            }
            case 106: {
                ((Button) findViewById(R.id.btn_account)).setVisibility(View.INVISIBLE);
                // Range picker defaulting to the current month. OK stores the chosen ends and
                // loads without a filter. Cancel does nothing, and onResume skips loading in this
                // mode, so the list stays empty until OK is pressed.
                new AlertDialog.Builder(this).setTitle("????(???????)")
                        .setView(makeDateDialog())
                        .setPositiveButton(getString(R
                                        .string.str_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        String startDay = mYear1 + "/" + Utilis.format(mMonth1) + "/" + Utilis.format(mDay1);
                                        String endDay = mYear2 + "/" + Utilis.format(mMonth2) + "/" + Utilis.format(mDay2);
                                        mStartDay = startDay;
                                        mEndDay = endDay;
                                        mKey = null;
                                        mTextDuration.setText(getString(R.string.str_duration) + " : " + mStartDay + "~" + mEndDay);
                                        getGroupData(ManageItem.this, mStartDay, mEndDay, null, null);
                                    }
                                })
                        .setNegativeButton(
                                getString(R.string.str_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                // isPass was just reset to 0, so this condition holds here. A widget launch with a
                // non-empty password preference opens APassword with code 1001; a non-widget
                // launch shows a cancelable spinner with a message.
                try {
                    if (isPass < 6 && isPass != 3) {
                        boolean bIsWidget = getIntent().getBooleanExtra(KeySet.WIDGET,
                                false);
                        if (bIsWidget) {
                            String pass = Utilis.getStringSet(
                                    ManageItem.this,
                                    "password_preference", "");
                            if (pass != null && pass.length() > 0) {
                                Intent newIntent = new Intent();
                                newIntent.setClass(ManageItem.this, APassword.class);
                                startActivityForResult(newIntent, 1001);
                            }
                        } else {
                            ProgressDialog mProgress = new ProgressDialog(this);
                            mProgress.setCancelable(true);
                            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            mProgress.setMessage("?????????????,????,???CW:0988287769??");
                            mProgress.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Like 106, but the load passes ask "account" and the account id as pk, which
            // getGroupData appends as the literal clause "and account=<id>".
            case 107: {
                ((Button) findViewById(R.id.btn_account)).setVisibility(View.INVISIBLE);
                // Account id from the launching intent, 0 when absent. It is final so the dialog
                // callback can read it.
                final int nAccountId = getIntent().getIntExtra("accountid", 0);
                new AlertDialog.Builder(this).setTitle("????(???????)")
                        .setView(makeDateDialog())
                        .setPositiveButton(getString(R
                                        .string.str_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        String startDay = mYear1 + "/" + Utilis.format(mMonth1) + "/" + Utilis.format(mDay1);
                                        String endDay = mYear2 + "/" + Utilis.format(mMonth2) + "/" + Utilis.format(mDay2);
                                        mStartDay = startDay;
                                        mEndDay = endDay;
                                        mKey = null;
                                        mTextDuration.setText(getString(R.string.str_duration) + " : " + mStartDay + "~" + mEndDay);
                                        getGroupData(ManageItem.this, mStartDay, mEndDay, "account", String.valueOf(nAccountId));
                                    }
                                })
                        .setNegativeButton(
                                getString(R.string.str_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                break;
            }
            default:
                break;
        }

        // Writes the header text for the mode, marks the number sort button, and shows the
        // expandable list in NUMBER grouping before onResume loads data.
        setCondition();
        resetButton(R.id.btn_sort_number);
        mGroupMode = GroupMode.NUMBER;
        mListView.setVisibility(View.GONE);
        mExpandListView.setVisibility(View.VISIBLE);
        mExpandListView.setOnChildClickListener(mChildClcik);
        mExpandAdapter.notifyDataSetChanged();

    }

    /**
     * Lookup lists are reloaded first: getDefaultData indexes mCountryList, and the income result
     * branch maps ids through both lists. Two DBCloud calls run with a 500 ms pause between them
     * on this thread, then the list loads unless mode 106 or 107 is waiting for its range dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        getCountryData(this);
        getTypeData(this);
        getDefaultData();
        DBCloud.aa0_aa1_auto_qdetail_n(ManageItem.this);
        SystemClock.sleep(500);
        DBCloud.aa0_aa1_auto_HI(ManageItem.this, 30);
        if (mMode != 106 && mMode != 107) {
            getGroupData(ManageItem.this, mStartDay, mEndDay, null, null);
        }
    }

    /**
     * Header text: the batch in mode 100, the window in 102 and 103, and a no-limit label in every
     * other mode.
     */
    private void setCondition() {

        switch (mMode) {
            case 100: {
                mTextDuration.setText("?? : " + batch);
                break;
            }
            case 102: {
                mTextDuration.setText(getString(R.string.str_duration) + " : " + mStartDay
                        + "~" + mEndDay);
                break;
            }
            case 103: {
                mTextDuration.setText(getString(R.string.str_duration) + " : " + mStartDay
                        + "~" + mEndDay);
                break;
            }
            default:
                mTextDuration.setText(getString(R.string.str_duration) + " : "
                        + getString(R.string.str_nolimit));
                break;
        }
    }

    /**
     * Loads all groups and children for the date window. ask and pk add one literal equality
     * clause. In mode 100 with a non-empty batch it returns getGroupBatchData's result instead and
     * ignores the other arguments. Each group costs a count query, a money query and a child
     * query, plus a qitems query per colour-size cell in INVOICE grouping.
     */
    public void getGroupData(Context context, String start, String end, String ask, String pk) {
        if (mMode == 100 && batch != null) {
            if (batch.length() > 0) {
                getGroupBatchData(context, batch);
                return;
            }
        }
        // Both bounds are compared with CREATEDATETIME as text, so the separator must match the
        // stored form. This turns picker-style "/" dates into "-".
        if (start != null && start.length() > 0)
            start = start.replace("/", "-");
        if (end != null && end.length() > 0)
            end = end.replace("/", "-");
        // Group i is shown with child list i by position. The adapter only receives these lists
        // when the loads below succeed.
        LinkedList<GroupData> group = new LinkedList<GroupData>();
        LinkedList<List<ItemData>> child = new LinkedList<List<ItemData>>();
        if (mGroupList != null)
            mGroupList.clear();
        SQLiteDatabase db = Utilis.getDB(context);
        try {
            StringBuffer bufCategory = new StringBuffer();
            // 分類
            if (mGroupMode == GroupMode.NUMBER) {
                bufCategory.append("select distinct BATCH from qdetail");
            } else if (mGroupMode == GroupMode.CATEGORY) {
                bufCategory
                        .append("select distinct A.GOODSTYPE,B.GOODTYPE,B.PIC from qdetail A left join qc_type B on A.GOODSTYPE=B._id ");
            } else if (mGroupMode == GroupMode.COMPANY) {
                bufCategory
                        .append("select distinct A.SUPPLY,B.PIC,B.FACTNAME,B.MOBIL from qdetail A left join qfact B on A.SUPPLY=B.FACTNO");
            } else if (mGroupMode == GroupMode.INVOICE) {
                bufCategory
                        .append("select distinct GOODSNO,GOODSNAME,PIC from qdetail");
            }
            List<String> catArgs = new ArrayList<String>();
            // The joined queries use getStates(1), which prefixes STATE with the A alias; the
            // single-table queries use getStates(0).
            if (mGroupMode == GroupMode.NUMBER) {
                bufCategory.append(" where CREATEDATETIME >= ?");
                bufCategory.append(" and CREATEDATETIME <= ?");
                catArgs.add(String.valueOf(start));
                catArgs.add(String.valueOf(end));
                bufCategory.append(getStates(0));
            } else if (mGroupMode == GroupMode.CATEGORY) {
                bufCategory.append(" where A.CREATEDATETIME >= ?");
                bufCategory.append(" and A.CREATEDATETIME <= ?");
                catArgs.add(String.valueOf(start));
                catArgs.add(String.valueOf(end));
                bufCategory.append(getStates(1));
            } else if (mGroupMode == GroupMode.COMPANY) {
                bufCategory.append(" where A.CREATEDATETIME >= ?");
                bufCategory.append(" and A.CREATEDATETIME <= ?");
                catArgs.add(String.valueOf(start));
                catArgs.add(String.valueOf(end));
                bufCategory.append(getStates(1));
            } else if (mGroupMode == GroupMode.INVOICE) {
                bufCategory.append(" where CREATEDATETIME >= ?");
                bufCategory.append(" and CREATEDATETIME <= ?");
                catArgs.add(String.valueOf(start));
                catArgs.add(String.valueOf(end));
                bufCategory.append(getStates(0));
            }

            // ask and pk are appended as plain SQL text, not as bound arguments. Mode 107 passes
            // "account" and a number.
            if (ask != null && ask.length() > 0) {
                bufCategory.append(" and ");
                bufCategory.append(ask);
                bufCategory.append("=");
                bufCategory.append(pk);
            }

            // 排序
            if (mGroupMode == GroupMode.NUMBER) {
                // Batch keys are text, so DESC puts the greatest batch string first.
                bufCategory.append(" order by BATCH DESC, GOODSNO ");
            } else if (mGroupMode == GroupMode.CATEGORY) {
                bufCategory.append(" order by B.GOODTYPE, A.GOODSNO ");
            } else if (mGroupMode == GroupMode.COMPANY) {
                bufCategory.append(" order by A.SUPPLY , A.GOODSNO ");
            } else if (mGroupMode == GroupMode.INVOICE) {
                bufCategory.append(" order by GOODSNO DESC ");
            }
            Cursor cursorGroup = db.rawQuery(bufCategory.toString(), catArgs.toArray(new String[catArgs.size()]));
            if (cursorGroup != null) {
                if (cursorGroup.getCount() > 0) {
                    cursorGroup.moveToFirst();
                    for (int i = 0; i < cursorGroup.getCount(); i++) {
                        GroupData data = new GroupData();
                        // search is the key that later queries bind. strText1 is the title,
                        // strText0 the subtitle and strPic the icon name.
                        if (mGroupMode == GroupMode.NUMBER) {
                            data.search = cursorGroup.getString(0);
                            data.strText1 = data.search;
                        } else if (mGroupMode == GroupMode.CATEGORY) {
                            data.search = cursorGroup.getString(0);
                            data.strText1 = cursorGroup.getString(1);
                            data.strPic = cursorGroup.getString(2);
                        } else if (mGroupMode == GroupMode.COMPANY) {
                            data.search = cursorGroup.getString(0);
                            data.strText1 = cursorGroup.getString(0);
                            data.strPic = cursorGroup.getString(1);
                            // Missing qfact data turns into "null" text through string
                            // concatenation, for example "null/null" when no supplier row joins.
                            data.strText0 = cursorGroup.getString(2) + "/"
                                    + cursorGroup.getString(3);
                        } else if (mGroupMode == GroupMode.INVOICE) {
                            data.search = cursorGroup.getString(0);
                            data.strText1 = cursorGroup.getString(0);
                            data.strText0 = cursorGroup.getString(1);
                            data.strPic = cursorGroup.getString(2);
                        }

                        // count(*) becomes strText2, which decides whether the group is kept.
                        // sum(IMPO) appears in the header total.
                        StringBuffer bufCount = new StringBuffer();
                        bufCount.append("select count(*),sum(IMPO) from qdetail where");
                        List<String> countArgs = new ArrayList<String>();
                        if (mGroupMode == GroupMode.NUMBER) {
                            bufCount.append(" BATCH=?");
                            countArgs.add(String.valueOf(data.search));
                        } else if (mGroupMode == GroupMode.CATEGORY) {
                            bufCount.append(" GOODSTYPE=?");
                            countArgs.add(String.valueOf(data.search));
                        } else if (mGroupMode == GroupMode.COMPANY) {
                            bufCount.append(" SUPPLY =?");
                            countArgs.add(String.valueOf(data.search));
                        } else if (mGroupMode == GroupMode.INVOICE) {
                            bufCount.append(" GOODSNO=?");
                            countArgs.add(String.valueOf(data.search));
                        }

                        bufCount.append(" and CREATEDATETIME >= ?");
                        bufCount.append(" and CREATEDATETIME <= ?");
                        countArgs.add(String.valueOf(start));
                        countArgs.add(String.valueOf(end));
                        bufCount.append(getStates(0));
                        if (ask != null && ask.length() > 0) {
                            bufCount.append(" and ");
                            bufCount.append(ask);
                            bufCount.append("=");
                            bufCount.append(pk);
                        }

                        Cursor countCursor = db.rawQuery(bufCount.toString(),
                                countArgs.toArray(new String[countArgs.size()]));
                        if (countCursor != null) {
                            countCursor.moveToFirst();
                            data.strText2 = String.valueOf(countCursor.getInt(0));
                            // Both branches build the same text: the row count in parentheses
                            // followed by the IMPO sum, so a count of 3 with sum 12 shows (3) and
                            // then 12.
                            if (mGroupMode != GroupMode.INVOICE) {
                                data.strTot1 = "?:("
                                        + String.valueOf(countCursor.getInt(0))
                                        + ")?"
                                        + String.valueOf(countCursor.getInt(1))
                                        + "?";
                            } else {
                                data.strTot1 = "?:("
                                        + String.valueOf(countCursor.getInt(0))
                                        + ")?"
                                        + String.valueOf(countCursor.getInt(1))
                                        + "?";
                            }
                            countCursor.close();
                        }
                        // Sums price times IMPO per row. Rows (P0 10, P1 15, IMPO 2) and (P0 4, P1
                        // 6, IMPO 5) give nOriTotal 40.00 and nTotal 60.00. The INVOICE branch has
                        // no date condition here. nImpo ends holding the last row's IMPO.
                        StringBuffer bufMoney = new StringBuffer();
                        bufMoney.append("select P0,P1,IMPO from qdetail where");
                        List<String> moneyArgs = new ArrayList<String>();
                        if (mGroupMode == GroupMode.NUMBER) {
                            bufMoney.append(" BATCH=?");
                            bufMoney.append(" and CREATEDATETIME >= ?");
                            bufMoney.append(" and CREATEDATETIME <= ?");
                            moneyArgs.add(String.valueOf(data.search));
                            moneyArgs.add(String.valueOf(start));
                            moneyArgs.add(String.valueOf(end));
                        } else if (mGroupMode == GroupMode.CATEGORY) {
                            bufMoney.append(" GOODSTYPE=?");
                            bufMoney.append(" and CREATEDATETIME >= ?");
                            bufMoney.append(" and CREATEDATETIME <= ?");
                            moneyArgs.add(String.valueOf(data.search));
                            moneyArgs.add(String.valueOf(start));
                            moneyArgs.add(String.valueOf(end));
                        } else if (mGroupMode == GroupMode.COMPANY) {
                            bufMoney.append(" SUPPLY =?");
                            bufMoney.append(" and CREATEDATETIME >= ?");
                            bufMoney.append(" and CREATEDATETIME <= ?");
                            moneyArgs.add(String.valueOf(data.search));
                            moneyArgs.add(String.valueOf(start));
                            moneyArgs.add(String.valueOf(end));
                        } else if (mGroupMode == GroupMode.INVOICE) {
                            bufMoney.append(" GOODSNO=?");
                            moneyArgs.add(String.valueOf(data.search));
                        }
                        // Both the ask clause and the state clause start with " and ", so their
                        // order in the query does not matter.
                        if (ask != null && ask.length() > 0) {
                            bufMoney.append(" and ");
                            bufMoney.append(ask);
                            bufMoney.append("=");
                            bufMoney.append(pk);
                        }
                        bufMoney.append(getStates(0));
                        Cursor tCur = db.rawQuery(bufMoney.toString(), moneyArgs.toArray(new String[moneyArgs.size()]));
                        double nTotal = 0;
                        double nOriTotal = 0;
                        int nImpo = 0;
                        DecimalFormat myformat = new DecimalFormat("0.00");
                        if (tCur != null) {
                            if (tCur.getCount() > 0) {
                                tCur.moveToFirst();
                                for (int x = 0; x < tCur.getCount(); x++) {
                                    nImpo = tCur.getInt(2);
                                    nOriTotal += tCur.getDouble(0) * nImpo;
                                    nTotal += tCur.getDouble(1) * nImpo;
                                    tCur.moveToNext();
                                }
                            }
                            tCur.close();
                        }
                        if (mGroupMode != GroupMode.INVOICE) {
                            data.strOriMoney = "????:"
                                    + myformat.format(nOriTotal);
                            data.strMoney = "????:" + myformat.format(nTotal);
                        } else {
                            // In INVOICE grouping the second line shows qitems totals for the
                            // goods number across all forms and dates: UNIT10 overall, and UNIT30
                            // plus UNIT40 split into confirmed (Y) and the rest. Rows Y(10,3,1)
                            // and N(5,2,0) give 15, 4 and 2.
                            Cursor csi = db.rawQuery(
                                    "select ISCONFIRM,"
                                            + "sum(UNIT10),sum(UNIT30),sum(UNIT40) from "
                                            + "qitems where GOODSNO=?"
                                            + " group by ISCONFIRM",
                                    new String[]{String.valueOf(data.search)});
                            if (csi.getCount() > 0) {
                                int itemUnit10 = 0;
                                int itemUnit30 = 0;
                                int itemUnit31 = 0;
                                if (csi.getCount() > 0) {
                                    // A fresh cursor sits before its first row, so moveToNext
                                    // visits every grouped row.
                                    while (csi.moveToNext()) {
                                        itemUnit10 += csi.getInt(1);
                                        if (csi.getString(0) != null
                                                && csi.getString(0)
                                                .equalsIgnoreCase("Y")) {
                                            itemUnit30 += csi.getInt(2)
                                                    + csi.getInt(3);
                                        } else {
                                            itemUnit31 += csi.getInt(2)
                                                    + csi.getInt(3);
                                        }
                                    }
                                }
                                csi.close();
                                data.strOriMoney = "??:" + nImpo + "??("
                                        + itemUnit10 + ")";
                                data.strMoney = "??:" + itemUnit30 + "??:"
                                        + itemUnit31;
                            } else {
                                // Without qitems rows, the header shows the last IMPO read and the
                                // original-price total.
                                data.strOriMoney = "??:" + nImpo;
                                data.strMoney = "????:" + myformat.format(nOriTotal);
                            }
                        }
                        // Groups whose count is 0 are dropped, so only keys with matching rows
                        // appear.
                        if (Utilis.toInt(data.strText2) > 0) {
                            group.add(data);
                        }
                        cursorGroup.moveToNext();
                    }
                }
                if (group != null) {
                    if (group.size() > 0) {
                        StringBuffer bufList = new StringBuffer();
                        for (int i = 0; i < group.size(); i++) {
                            if (bufList.length() > 0)
                                bufList.delete(0, bufList.length());
                            List<String> listArgs = new ArrayList<String>();
                            // The country name is joined in as the first column ahead of every
                            // qdetail column for DBUtil.CItem.parseData(cursor, true).
                            bufList.append("select B.Name,A.* from qdetail A left join qc_country B on A.COUNTRY=B._ID");
                            if (mGroupMode == GroupMode.NUMBER) {
                                bufList.append(" WHERE A.BATCH=?");
                                listArgs.add(String.valueOf(group.get(i).search));
                            } else if (mGroupMode == GroupMode.CATEGORY) {
                                bufList.append(" WHERE A.GOODSTYPE=?");
                                listArgs.add(String.valueOf(group.get(i).search));
                            } else if (mGroupMode == GroupMode.COMPANY) {
                                bufList.append(" WHERE A.SUPPLY =?");
                                listArgs.add(String.valueOf(group.get(i).search));
                            } else if (mGroupMode == GroupMode.INVOICE) {
                                bufList.append(" WHERE A.GOODSNO=?");
                                listArgs.add(String.valueOf(group.get(i).search));
                            }
                            bufList.append(" and A.CREATEDATETIME >= ?");
                            bufList.append(" and A.CREATEDATETIME <= ?");
                            listArgs.add(String.valueOf(start));
                            listArgs.add(String.valueOf(end));
                            bufList.append(getStates(1));
                            if (ask != null && ask.length() > 0) {
                                bufList.append(" and ");
                                bufList.append(ask);
                                bufList.append("=");
                                bufList.append(pk);
                            }
                            bufList.append(" order by A.GOODSNO ");
                            Cursor cursor = db.rawQuery(bufList.toString(), listArgs.toArray(new String[listArgs.size()]));
                            List<ItemData> listData = new ArrayList<ItemData>();
                            if (cursor != null) {
                                if (cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    for (int k = 0; k < cursor.getCount(); k++) {
                                        iData = DBUtil.CItem.parseData(cursor, true);
                                        // Outside INVOICE grouping each row becomes one child. In
                                        // INVOICE grouping each row is expanded into one child per
                                        // colour-size cell of its stored grid.
                                        if (mGroupMode != GroupMode.INVOICE) {
                                            listData.add(iData);
                                        } else {
                                            // Colour names, colour numbers and grid rows split on
                                            // the full-width comma; sizes and cells within a row
                                            // split on the ASCII comma. ColNa and ACI need at
                                            // least as many entries as ColNo, and each ACI row as
                                            // many cells as SizNo. Otherwise the exception is
                                            // caught below and the adapter keeps its previous
                                            // data.
                                            String[] ColNa = iData.mColors.split("，");
                                            String[] ColNo = iData.mColorsNo.split("，");
                                            String[] SizNo = iData.mSizes.split(",");
                                            String[] ACI = iData.mCountList.split("，");
                                            for (int ij = 0; ij < ColNo.length; ij++) {
                                                String[] Inlist2 = ACI[ij].split(",");
                                                for (int ki = 0; ki < SizNo.length; ki++) {
                                                    // The row is parsed again for each cell so every
                                                    // child is a separate object. Reusing one would make
                                                    // every cell show the last cell's values.
                                                    iData = DBUtil.CItem.parseData(cursor, true);
                                                    Cursor csi = db
                                                            .rawQuery(
                                                                    "select sum(UNIT10) from qitems where HANDNO=?"
                                                                            + " and GOODSNOS=?",
                                                                    new String[]{String.valueOf(iData.batch),
                                                                            iData.GoodsNo + "-" + ColNo[ij] + "-" + SizNo[ki]});
                                                    int itemUnit10 = 0;
                                                    if (csi.getCount() > 0) {
                                                        csi.moveToFirst();
                                                        itemUnit10 = csi
                                                                .getInt(0);
                                                    }
                                                    csi.close();
                                                    // Cell display: name becomes colour-size, country
                                                    // becomes the colour name, nTotalCount the ordered
                                                    // count, pic2 the received UNIT10 sum, and supply
                                                    // the remainder. Ordered 10 with 4 received shows 4
                                                    // and 6.
                                                    iData.goodsname = ColNo[ij]
                                                            + "-" + SizNo[ki];
                                                    iData.country = ColNa[ij];
                                                    iData.sourceNo = "(" + iData.batch
                                                            + ")";
                                                    iData.nTotalCount = Utilis
                                                            .toInt(Inlist2[ki]);
                                                    iData.pic2 = String.valueOf(itemUnit10);
                                                    iData.supply = String
                                                            .valueOf((iData.nTotalCount - itemUnit10));
                                                    listData.add(iData);
                                                }
                                            }
                                        }
                                        cursor.moveToNext();
                                    }
                                    // A child list is added only when its query returns rows.
                                    child.add(listData);
                                }
                                cursor.close();
                            }
                        }
                    }
                }
                cursorGroup.close();
            }

            // Non-empty results go to the adapter inside the try. If an exception occurs first,
            // the adapter keeps its previous data.
            if (group != null && child != null) {
                if (group.size() > 0 && child.size() > 0) {
                    mExpandAdapter.setData(group, child);
                    mExpandAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When nothing was found, the empty lists are still handed over so the screen clears
        // instead of showing the previous result.
        if (group != null && child != null) {
            if (group.size() <= 0 && child.size() <= 0) {
                mExpandAdapter.setData(group, child);
                mExpandAdapter.notifyDataSetChanged();
            }
        }

        // Each loader opens and closes its own connection through Utilis.getDB.
        db.close();
    }

    /**
     * Same three-stage build as getGroupData, but filtered by one batch instead of dates and
     * without the ask/pk clause. In NUMBER grouping the distinct query yields at most that one
     * batch, so at most one group appears.
     */
    public void getGroupBatchData(Context context, String batch) {
        LinkedList<GroupData> group = new LinkedList<GroupData>();
        LinkedList<List<ItemData>> child = new LinkedList<List<ItemData>>();
        if (mGroupList != null)
            mGroupList.clear();
        SQLiteDatabase db = Utilis.getDB(context);
        try {
            StringBuffer bufCategory = new StringBuffer();
            // 分類
            if (mGroupMode == GroupMode.NUMBER) {
                bufCategory.append("select distinct BATCH from qdetail");
            } else if (mGroupMode == GroupMode.CATEGORY) {
                bufCategory
                        .append("select distinct A.GOODSTYPE,B.GOODTYPE,B.PIC from qdetail A left join qc_type B on A.GOODSTYPE=B._id ");
            } else if (mGroupMode == GroupMode.COMPANY) {
                bufCategory
                        .append("select distinct A.SUPPLY,B.PIC,B.FACTNAME,B.MOBIL from qdetail A left join qfact B on A.SUPPLY=B.FACTNO");
            } else if (mGroupMode == GroupMode.INVOICE) {
                bufCategory
                        .append("select distinct GOODSNO,GOODSNAME,PIC from qdetail");
            }
            List<String> catArgs = new ArrayList<String>();
            // Every mode restricts the keys to the one batch. The joined queries in CATEGORY and
            // COMPANY grouping use an unqualified BATCH column.
            if (mGroupMode == GroupMode.NUMBER) {
                bufCategory.append(" where");
                bufCategory.append(" BATCH=?");
                catArgs.add(String.valueOf(batch));
                bufCategory.append(getStates(0));
            } else if (mGroupMode == GroupMode.CATEGORY) {
                bufCategory.append(" where");
                bufCategory.append(" BATCH=?");
                catArgs.add(String.valueOf(batch));
                bufCategory.append(getStates(1));
            } else if (mGroupMode == GroupMode.COMPANY) {
                bufCategory.append(" where");
                bufCategory.append(" BATCH=?");
                catArgs.add(String.valueOf(batch));
                bufCategory.append(getStates(1));
            } else if (mGroupMode == GroupMode.INVOICE) {
                bufCategory.append(" where");
                bufCategory.append(" BATCH=?");
                catArgs.add(String.valueOf(batch));
                bufCategory.append(getStates(0));
            }

            // 排序
            if (mGroupMode == GroupMode.CATEGORY) {
                bufCategory.append(" order by B.GOODTYPE, A.GOODSNO ");
            } else if (mGroupMode == GroupMode.COMPANY) {
                bufCategory.append(" order by A.SUPPLY , A.GOODSNO ");
            } else if (mGroupMode == GroupMode.INVOICE) {
                bufCategory.append(" order by GOODSNO DESC");
            }
            Cursor cursorGroup = db.rawQuery(bufCategory.toString(), catArgs.toArray(new String[catArgs.size()]));
            if (cursorGroup != null) {
                if (cursorGroup.getCount() > 0) {
                    cursorGroup.moveToFirst();
                    for (int i = 0; i < cursorGroup.getCount(); i++) {
                        GroupData data = new GroupData();
                        if (mGroupMode == GroupMode.NUMBER) {
                            data.search = cursorGroup.getString(0);
                            data.strText1 = data.search;
                        } else if (mGroupMode == GroupMode.CATEGORY) {
                            data.search = cursorGroup.getString(0);
                            data.strText1 = cursorGroup.getString(1);
                            data.strPic = cursorGroup.getString(2);
                        } else if (mGroupMode == GroupMode.COMPANY) {
                            data.search = cursorGroup.getString(0);
                            data.strText1 = cursorGroup.getString(0);
                            data.strPic = cursorGroup.getString(1);
                            data.strText0 = cursorGroup.getString(2) + "/"
                                    + cursorGroup.getString(3);
                        } else if (mGroupMode == GroupMode.INVOICE) {
                            data.search = cursorGroup.getString(0);
                            data.strText1 = cursorGroup.getString(0);
                            data.strText0 = cursorGroup.getString(1);
                            data.strPic = cursorGroup.getString(2);
                        }

                        StringBuffer bufCount = new StringBuffer();
                        bufCount.append("select count(*),sum(IMPO) from qdetail where");
                        List<String> countArgs = new ArrayList<String>();
                        // Non-NUMBER modes put their key before " and ", so each branch must keep
                        // that joiner for the shared " BATCH=?" that follows.
                        if (mGroupMode == GroupMode.CATEGORY) {
                            bufCount.append(" GOODSTYPE=?");
                            bufCount.append(" and ");
                            countArgs.add(String.valueOf(data.search));
                        } else if (mGroupMode == GroupMode.COMPANY) {
                            bufCount.append(" SUPPLY =?");
                            bufCount.append(" and ");
                            countArgs.add(String.valueOf(data.search));
                        } else if (mGroupMode == GroupMode.INVOICE) {
                            bufCount.append(" GOODSNO=?");
                            bufCount.append(" and ");
                            countArgs.add(String.valueOf(data.search));
                        }
                        bufCount.append(" BATCH=?");
                        countArgs.add(String.valueOf(batch));
                        bufCount.append(getStates(0));

                        Cursor countCursor = db.rawQuery(bufCount.toString(),
                                countArgs.toArray(new String[countArgs.size()]));
                        if (countCursor != null) {
                            countCursor.moveToFirst();
                            data.strText2 = String.valueOf(countCursor.getInt(0));
                            if (mGroupMode != GroupMode.INVOICE) {
                                data.strTot1 = "?:("
                                        + String.valueOf(countCursor.getInt(0))
                                        + ")?"
                                        + String.valueOf(countCursor.getInt(1))
                                        + "?";
                            } else {
                                // The INVOICE header adds qitems UNIT10 sums for this batch
                                // (HANDNO) and goods number. itemUnit10 collects confirmed (Y)
                                // rows and itemUnit31 all others, so Y 6 and N 2 show 6 and 2.
                                int itemUnit10 = 0;
                                int itemUnit31 = 0;
                                Cursor csi = db.rawQuery(
                                        "select ISCONFIRM,"
                                                + "sum(UNIT10) from "
                                                + "qitems where HANDNO=?"
                                                + " and GOODSNO=?"
                                                + " group by ISCONFIRM",
                                        new String[]{String.valueOf(batch), String.valueOf(data.search)});
                                if (csi.getCount() > 0) {
                                    while (csi.moveToNext()) {
                                        if (csi.getString(0) != null && csi.getString(0).equalsIgnoreCase("Y")) {
                                            itemUnit10 += csi.getInt(1);
                                        } else {
                                            itemUnit31 += csi.getInt(1);
                                        }
                                    }
                                }
                                csi.close();
                                data.strTot1 = "?:"
                                        + String.valueOf(countCursor.getInt(0))
                                        + "?(?"
                                        + String.valueOf(countCursor.getInt(1))
                                        + ")(??"
                                        + String.valueOf(itemUnit10)
                                        + ")(??"
                                        + String.valueOf(itemUnit31) + ")";
                            }
                            countCursor.close();
                        }
                        // NUMBER grouping sums the whole batch. CATEGORY and COMPANY add the key.
                        // INVOICE grouping filters only by goods number, so its totals span every
                        // batch.
                        StringBuffer bufMoney = new StringBuffer();
                        bufMoney.append("select P0,P1,IMPO from qdetail where");
                        List<String> moneyArgs = new ArrayList<String>();
                        if (mGroupMode == GroupMode.NUMBER) {
                            bufMoney.append(" BATCH=?");
                            moneyArgs.add(String.valueOf(batch));
                        } else if (mGroupMode == GroupMode.CATEGORY) {
                            bufMoney.append(" GOODSTYPE=?");
                            bufMoney.append(" and ");
                            bufMoney.append(" BATCH=?");
                            moneyArgs.add(String.valueOf(data.search));
                            moneyArgs.add(String.valueOf(batch));
                        } else if (mGroupMode == GroupMode.COMPANY) {
                            bufMoney.append(" SUPPLY =?");
                            bufMoney.append(" and ");
                            bufMoney.append(" BATCH=?");
                            moneyArgs.add(String.valueOf(data.search));
                            moneyArgs.add(String.valueOf(batch));
                        } else if (mGroupMode == GroupMode.INVOICE) {
                            bufMoney.append(" GOODSNO=?");
                            moneyArgs.add(String.valueOf(data.search));
                        }
                        bufMoney.append(getStates(0));
                        Cursor tCur = db.rawQuery(bufMoney.toString(), moneyArgs.toArray(new String[moneyArgs.size()]));
                        double nTotal = 0;
                        double nOriTotal = 0;
                        int nImpo = 0;
                        DecimalFormat myformat = new DecimalFormat("0.00");
                        if (tCur != null) {
                            if (tCur.getCount() > 0) {
                                tCur.moveToFirst();
                                for (int x = 0; x < tCur.getCount(); x++) {
                                    nImpo = tCur.getInt(2);
                                    nOriTotal += tCur.getDouble(0) * nImpo;
                                    nTotal += tCur.getDouble(1) * nImpo;
                                    tCur.moveToNext();
                                }
                            }
                            tCur.close();
                        }
                        if (mGroupMode != GroupMode.INVOICE) {
                            data.strOriMoney = "????:"
                                    + myformat.format(nOriTotal);
                            data.strMoney = "????:" + myformat.format(nTotal);
                        } else {
                            // Same qitems breakdown as in getGroupData: all UNIT10, and UNIT30
                            // plus UNIT40 split by confirmation, for the goods number across all
                            // forms.
                            Cursor csi = db.rawQuery(
                                    "select ISCONFIRM,"
                                            + "sum(UNIT10),sum(UNIT30),sum(UNIT40) from "
                                            + "qitems where GOODSNO=?"
                                            + " group by ISCONFIRM",
                                    new String[]{String.valueOf(data.search)});
                            if (csi.getCount() > 0) {
                                int itemUnit10 = 0;
                                int itemUnit30 = 0;
                                int itemUnit31 = 0;
                                if (csi.getCount() > 0) {
                                    while (csi.moveToNext()) {
                                        itemUnit10 += csi.getInt(1);
                                        if (csi.getString(0) != null
                                                && csi.getString(0)
                                                .equalsIgnoreCase("Y")) {
                                            itemUnit30 += csi.getInt(2)
                                                    + csi.getInt(3);
                                        } else {
                                            itemUnit31 += csi.getInt(2)
                                                    + csi.getInt(3);
                                        }
                                    }
                                }
                                csi.close();
                                data.strOriMoney = "??:" + nImpo + "??("
                                        + itemUnit10 + ")";
                                data.strMoney = "??:" + itemUnit30 + "??:"
                                        + itemUnit31;
                            } else {
                                data.strOriMoney = "??:" + nImpo;
                                data.strMoney = "????:" + myformat.format(nOriTotal);
                            }
                        }
                        if (Utilis.toInt(data.strText2) > 0) {
                            group.add(data);
                        }
                        cursorGroup.moveToNext();
                    }
                }
                if (group != null) {
                    if (group.size() > 0) {
                        StringBuffer bufList = new StringBuffer();
                        for (int i = 0; i < group.size(); i++) {
                            if (bufList.length() > 0) {
                                bufList.delete(0, bufList.length());
                            }
                            List<String> listArgs = new ArrayList<String>();
                            // The statement ends with WHERE so the optional key and its " and "
                            // can be followed by the batch condition.
                            bufList.append("select B.Name,A.* from qdetail A left join qc_country B on A.COUNTRY=B._ID WHERE");
                            if (mGroupMode != GroupMode.NUMBER) {
                                if (mGroupMode == GroupMode.CATEGORY) {
                                    bufList.append(" A.GOODSTYPE=?");
                                    bufList.append(" and ");
                                    listArgs.add(String.valueOf(group.get(i).search));
                                } else if (mGroupMode == GroupMode.COMPANY) {
                                    bufList.append(" A.SUPPLY = ?");
                                    bufList.append(" and ");
                                    listArgs.add(String.valueOf(group.get(i).search));
                                } else if (mGroupMode == GroupMode.INVOICE) {
                                    bufList.append(" A.GOODSNO=?");
                                    bufList.append(" and ");
                                    listArgs.add(String.valueOf(group.get(i).search));
                                }
                            }
                            bufList.append(" A.BATCH=?");
                            listArgs.add(String.valueOf(batch));
                            bufList.append(getStates(1));
                            // Child order in NUMBER grouping comes from SysDb[4]: "1" sorts by
                            // goods number, "2" by source number, and anything else by MID, all
                            // descending.
                            if (mGroupMode == GroupMode.NUMBER) {
                                if (SysDb[4].equalsIgnoreCase("1")) {
                                    bufList.append(" order by GOODSNO DESC");
                                } else if (SysDb[4].equalsIgnoreCase("2")) {
                                    bufList.append(" order by SOURCENO DESC");
                                } else {
                                    bufList.append(" order by MID DESC");
                                }
                            } else {
                                bufList.append(" order by A.GOODSNO");
                            }
                            Cursor cursor = db.rawQuery(bufList.toString(),
                                    listArgs.toArray(new String[listArgs.size()]));
                            List<ItemData> listData = new ArrayList<ItemData>();
                            if (cursor != null) {
                                if (cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    for (int k = 0; k < cursor.getCount(); k++) {
                                        // Children are expanded exactly as in getGroupData, with a
                                        // fresh parse per colour-size cell and qitems sums joined
                                        // on batch and composite key.
                                        iData = DBUtil.CItem.parseData(cursor, true);
                                        if (mGroupMode != GroupMode.INVOICE) {
                                            listData.add(iData);
                                        } else {
                                            String[] ColNa = iData.mColors.split("，");
                                            String[] ColNo = iData.mColorsNo.split("，");
                                            String[] SizNo = iData.mSizes.split(",");
                                            String[] ACI = iData.mCountList.split("，");
                                            for (int ij = 0; ij < ColNo.length; ij++) {
                                                String[] Inlist2 = ACI[ij].split(",");
                                                for (int ki = 0; ki < SizNo.length; ki++) {
                                                    iData = DBUtil.CItem.parseData(cursor, true);
                                                    Cursor csi = db
                                                            .rawQuery(
                                                                    "select sum(UNIT10) from qitems where HANDNO=?"
                                                                            + " and GOODSNOS=?",
                                                                    new String[]{String.valueOf(iData.batch),
                                                                            iData.GoodsNo + "-" + ColNo[ij] + "-" + SizNo[ki]});
                                                    int itemUnit10 = 0;
                                                    if (csi.getCount() > 0) {
                                                        csi.moveToFirst();
                                                        itemUnit10 = csi
                                                                .getInt(0);
                                                    }
                                                    csi.close();
                                                    iData.goodsname = ColNo[ij]
                                                            + "-" + SizNo[ki];
                                                    iData.country = ColNa[ij];
                                                    iData.sourceNo = "(" + iData.batch
                                                            + ")";
                                                    iData.nTotalCount = Utilis
                                                            .toInt(Inlist2[ki]);
                                                    iData.pic2 = String.valueOf(itemUnit10);
                                                    iData.supply = String
                                                            .valueOf((iData.nTotalCount - itemUnit10));
                                                    listData.add(iData);
                                                }
                                            }
                                        }
                                        cursor.moveToNext();
                                    }
                                    child.add(listData);
                                }
                                cursor.close();
                            }
                        }
                    }
                }
                cursorGroup.close();
            }

            // The handover rules match getGroupData: non-empty results inside the try, and empty
            // results after it so the list clears.
            if (group != null && child != null) {
                if (group.size() > 0 && child.size() > 0) {
                    mExpandAdapter.setData(group, child);
                    mExpandAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (group != null && child != null) {
            if (group.size() <= 0 && child.size() <= 0) {
                mExpandAdapter.setData(group, child);
                mExpandAdapter.notifyDataSetChanged();
            }
        }

        db.close();

    }

    /**
     * Returns an extra where clause for nStates. With nStates 2 and mode 0 the result is " and
     * STATE =2"; mode 1 gives " and A.STATE =2" for joined queries. nStates 4 returns a single
     * space, so callers can append the result without checking.
     */
    private String getStates(int mode) {
        String adds = " ";
        if (nStates == 4) return adds;
        if (mode == 0) {
            adds = " and STATE =" + nStates;
        } else {
            adds = " and A.STATE =" + nStates;
        }
        return adds;
    }

    /**
     * 重置類別按鈕背景
     *
     * @param id 被選中的按鈕的 ID
     */
    private void resetButton(int id) {
        // All five sort buttons are reset first and the chosen one is coloured last, so exactly
        // one is highlighted even when the id is among the five.
        findViewById(R.id.btn_sort_pic).setBackgroundResource(
                R.drawable.keypad_green);
        findViewById(R.id.btn_sort_cate).setBackgroundResource(
                R.drawable.keypad_green);
        findViewById(R.id.btn_sort_number).setBackgroundResource(
                R.drawable.keypad_green);
        findViewById(R.id.btn_sort_company).setBackgroundResource(
                R.drawable.keypad_green);
        findViewById(R.id.btn_sort_invoice).setBackgroundResource(
                R.drawable.keypad_green);
        findViewById(id).setBackgroundResource(R.drawable.keypad_yellow);

    }

    /**
     * Rebuilds the parallel type name and id lists from qc_type ordered by _ID. Exceptions are
     * swallowed, so a failure mid-read leaves the lists partly filled.
     */
    public void getTypeData(Context context) {
        if (mTypeList != null)
            mTypeList.clear();
        if (mTypeIdList != null)
            mTypeIdList.clear();
        SQLiteDatabase dbs = Utilis.getDB(context);
        Cursor cursor = dbs.rawQuery(
                "select GOODTYPE,_ID from qc_type order by _ID", null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        String name = cursor.getString(cursor
                                .getColumnIndex("GOODTYPE"));
                        int id = cursor.getInt(cursor.getColumnIndex("_ID"));
                        mTypeList.add(name);
                        mTypeIdList.add(id);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
        dbs.close();
    }

    /**
     * Rebuilds the three parallel country lists in _ID order. A failure is swallowed like in
     * getTypeData.
     */
    public void getCountryData(Context context) {
        if (mCountryIcon != null)
            mCountryIcon.clear();
        if (mCountryList != null)
            mCountryList.clear();
        if (mCountryIdList != null)
            mCountryIdList.clear();

        SQLiteDatabase db = Utilis.getDB(context);
        Cursor cursor = db.rawQuery(
                "select _ID,NAME,PIC from qc_country order by _ID", null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        int id = cursor.getInt(cursor.getColumnIndex("_ID"));
                        String pic = cursor.getString(cursor
                                .getColumnIndex("PIC"));
                        String name = cursor.getString(cursor
                                .getColumnIndex("NAME"));
                        mCountryIdList.add(id);
                        mCountryIcon.add(pic);
                        mCountryList.add(name);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
        db.close();
    }

    /**
     * Reads the first qc_default row into a new DefaultData. The country name is
     * mCountryList.get(COUNTRY - 1), which assumes ids start at 1 and follow list order; COUNTRY 1
     * gives the first name. An out-of-range id throws, is printed, and leaves the later fields
     * unset.
     */
    private void getDefaultData() {
        SQLiteDatabase db = Utilis.getDB(this);
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from qc_default", null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        mDefaultData = new DefaultData();
                        mDefaultData.nCountry = cursor.getInt(cursor
                                .getColumnIndex("COUNTRY"));
                        mDefaultData.country = mCountryList
                                .get(mDefaultData.nCountry - 1);
                        mDefaultData.dBillRate = cursor.getDouble(cursor
                                .getColumnIndex("BILLRATE"));
                        mDefaultData.batch = cursor.getString(cursor
                                .getColumnIndex("BATCH"));
                        mDefaultData.factno = cursor.getString(cursor
                                .getColumnIndex("FACTNO"));
                        mDefaultData.nItemState = cursor.getInt(cursor
                                .getColumnIndex("STATE"));
                        mDefaultData.nSourceNumber = cursor.getInt(cursor
                                .getColumnIndex("SOURCENO"));
                        mDefaultData.nItemProduct = cursor.getInt(cursor
                                .getColumnIndex("PRODUCT"));
                        mDefaultData.nItemFirst = cursor.getInt(cursor
                                .getColumnIndex("ITEMFIRST"));
                        mDefaultData.nSeason = cursor.getInt(cursor
                                .getColumnIndex("SEASON"));
                        mDefaultData.nYear = cursor.getInt(cursor
                                .getColumnIndex("YEAR"));
                        mDefaultData.employ = cursor.getString(cursor
                                .getColumnIndex("EMPLOY"));
                        mDefaultData.nAccountId = cursor.getInt(cursor
                                .getColumnIndex("ACCOUNT"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
            db.close();
        }
    }

    /**
     * 建立起訖日期選擇畫面, 預設為本月第一天至最後一天
     */
    private View makeDateDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.search_date, null, false);
        Calendar c = Calendar.getInstance();
        // Day 1 of this month, then plus one month and minus one day gives the last day. In
        // February of a non-leap year that is day 28.
        c.set(Calendar.DAY_OF_MONTH, 1);
        mYear1 = c.get(Calendar.YEAR);
        // Calendar months run 0 to 11, so the fields store month + 1 and the picker init subtracts
        // 1 again.
        mMonth1 = c.get(Calendar.MONTH) + 1;
        mDay1 = c.get(Calendar.DAY_OF_MONTH);
        c.add(Calendar.MONTH, 1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        mYear2 = c.get(Calendar.YEAR);
        mMonth2 = c.get(Calendar.MONTH) + 1;
        mDay2 = c.get(Calendar.DAY_OF_MONTH);
        dp1 = (DatePicker) view.findViewById(R.id.dp1);
        // The listeners keep the fields in step with the pickers, since the dialog buttons read
        // the fields rather than the pickers.
        dp1.init(mYear1, mMonth1 - 1, mDay1, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear1 = year;
                mMonth1 = monthOfYear + 1;
                mDay1 = dayOfMonth;
            }
        });
        dp2 = (DatePicker) view.findViewById(R.id.dp2);
        dp2.init(mYear2, mMonth2 - 1, mDay2, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear2 = year;
                mMonth2 = monthOfYear + 1;
                mDay2 = dayOfMonth;
            }
        });
        return view;
    }

    /**
     * Handles every top button and the header text. Each button has its own instance, but no state
     * is kept, so they behave the same.
     */
    class MainClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            Utilis.runVibrate(ManageItem.this);
            switch (id) {
                case R.id.btn_new: {
                    // isPass 3 or 6 and above shows a cancelable spinner instead of any action.
                    if (isPass >= 6 || isPass == 3) {
                        ProgressDialog mProgress = new ProgressDialog(ManageItem.this);
                        mProgress.setCancelable(true);
                        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        mProgress.setMessage("?????????????,????,???CW:0988287769??");
                        mProgress.show();
                    } else {
                        if (PSWD != 1) {
                            Utilis.runVibrate(ManageItem.this);
                            Intent intent = new Intent();
                            intent.setClass(ManageItem.this, AItem.class);
                            // Started without a request code, so the list refreshes through
                            // onResume when the user returns.
                            intent.putExtra("item_mode", 0);
                            intent.putExtra("item_mid", 0);
                            intent.putExtra("item_from", 0);
                            startActivity(intent);
                        } else {
                            Toast.makeText(ManageItem.this, "?????!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case R.id.btn_exit: {
                    ManageItem.this.finish();
                    break;
                }
                case R.id.btn_account: {
                    // Acts only in mode 100 with a batch. Each row of the batch is checked for a
                    // non-empty goods number, INLIST, source number and supplier, and a goods type
                    // above 0. The first failing row shows a toast with its goods number and stops
                    // the check. MakeTransDetail opens only when every row passes.
                    if (mMode == 100 && batch != null) {
                        if (batch.length() > 0) {
                            if (isPass >= 6 || isPass == 3) {
                                ProgressDialog mProgress = new ProgressDialog(ManageItem.this);
                                mProgress.setCancelable(true);
                                mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                mProgress.setMessage("?????????????,????,???CW:0988287769??");
                                mProgress.show();
                            } else {
                                StringBuffer bufSH = new StringBuffer();
                                bufSH.delete(0, bufSH.toString().length());
                                bufSH.append("select * from qdetail");
                                bufSH.append(" where BATCH =?");
                                SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                                Cursor cs = db.rawQuery(bufSH.toString(), new String[]{batch});
                                boolean chked = true;
                                while (cs.moveToNext()) {
                                    if (cs.getString(cs.getColumnIndex("GOODSNO")) == null ||
                                            cs.getString(cs.getColumnIndex("GOODSNO")).length() <= 0 ||
                                            cs.getString(cs.getColumnIndex("GOODSTYPE")) == null ||
                                            cs.getInt(cs.getColumnIndex("GOODSTYPE")) <= 0 ||
                                            cs.getString(cs.getColumnIndex("INLIST")) == null ||
                                            cs.getString(cs.getColumnIndex("INLIST")).length() <= 0 ||
                                            cs.getString(cs.getColumnIndex("SOURCENO")) == null ||
                                            cs.getString(cs.getColumnIndex("SOURCENO")).length() <= 0 ||
                                            cs.getString(cs.getColumnIndex("SUPPLY")) == null ||
                                            cs.getString(cs.getColumnIndex("SUPPLY")).length() <= 0
                                            ) {
                                        chked = false;
                                        Toast.makeText(ManageItem.this, cs.getString(cs.getColumnIndex("GOODSNO")) + " ??????!!", Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                }
                                db.close();
                                cs.close();
                                if (chked == true) {
                                    Intent intent = new Intent();
                                    intent.setClass(ManageItem.this, MakeTransDetail.class);
                                    intent.putExtra("make_mode", 0);
                                    intent.putExtra("make_batch", batch);
                                    intent.putExtra("make_kind", 0);
                                    intent.putExtra("make_01", "0");
                                    intent.putExtra("make_user", "");
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                // Mode 100 moves to the greatest batch text below the current one and stays put
                // when none exists. Mode 102 shifts both ends back seven days. Mode 103 moves the
                // start back a month and derives the end from the new start, so the start must
                // change first. getGroupData then reloads, passing to the batch loader in mode
                // 100.
                case R.id.btn_prev_date: {
                    switch (mMode) {
                        case 100: {
                            SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                            if (batch != null && batch.length() > 0) {
                                StringBuffer bufCategory = new StringBuffer();
                                bufCategory.append("select distinct BATCH");
                                bufCategory.append(" from qdetail");
                                bufCategory.append(" where BATCH<?");
                                bufCategory.append(" order by BATCH DESC");
                                bufCategory.append(" limit 1");
                                Cursor cursorAlbun = db.rawQuery(bufCategory.toString(), new String[]{batch});
                                if (cursorAlbun != null && cursorAlbun.getCount() > 0) {
                                    cursorAlbun.moveToFirst();
                                    batch = cursorAlbun.getString(0);
                                }
                                if (cursorAlbun != null) cursorAlbun.close();
                            }
                            db.close();
                            break;
                        }
                        case 102: {
                            mStartDay = Utilis.addDate(mStartDay, -7);
                            mEndDay = Utilis.addDate(mEndDay, -7);
                            break;
                        }
                        case 103: {
                            mStartDay = Utilis.addMonth(mStartDay, -1, true);
                            mEndDay = Utilis.addMonth(mStartDay, 1);
                            break;
                        }
                        default:
                            break;
                    }
                    setCondition();
                    getGroupData(ManageItem.this, mStartDay, mEndDay, null, null);
                    break;
                }
                // Mirror of the previous button: the smallest batch above the current one, seven
                // days later, or the next month.
                case R.id.btn_next_date: {
                    switch (mMode) {
                        case 100: {
                            SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                            if (batch != null && batch.length() > 0) {
                                StringBuffer bufCategory = new StringBuffer();
                                bufCategory.append("select distinct BATCH");
                                bufCategory.append(" from qdetail");
                                bufCategory.append(" where BATCH>?");
                                bufCategory.append(" order by BATCH");
                                bufCategory.append(" limit 1");
                                Cursor cursorAlbun = db.rawQuery(bufCategory.toString(), new String[]{batch});
                                if (cursorAlbun != null && cursorAlbun.getCount() > 0) {
                                    cursorAlbun.moveToFirst();
                                    batch = cursorAlbun.getString(0);
                                }
                                if (cursorAlbun != null) cursorAlbun.close();
                            }
                            db.close();
                            break;
                        }
                        case 102: {
                            mStartDay = Utilis.addDate(mStartDay, 7);
                            mEndDay = Utilis.addDate(mEndDay, 7);
                            break;
                        }
                        case 103: {
                            mStartDay = Utilis.addMonth(mStartDay, 1, true);
                            mEndDay = Utilis.addMonth(mStartDay, 1);
                            break;
                        }
                        default:
                            break;
                    }
                    setCondition();
                    getGroupData(ManageItem.this, mStartDay, mEndDay, null, null);
                    break;
                }
                // Each sort button syncs through DBCloud, switches the grouping and reloads with
                // the current window.
                case R.id.btn_sort_cate: {
                    DBCloud.aa0_aa1_auto_qdetail_n(ManageItem.this);
                    DBCloud.aa0_aa1_auto_HI(ManageItem.this, 30);
                    resetButton(id);
                    mGroupMode = GroupMode.CATEGORY;
                    mListView.setVisibility(View.GONE);
                    mExpandListView.setVisibility(View.VISIBLE);
                    mExpandListView.setOnChildClickListener(mChildClcik);
                    getGroupData(ManageItem.this, mStartDay, mEndDay, null, null);
                    break;
                }
                case R.id.btn_sort_number: {
                    DBCloud.aa0_aa1_auto_qdetail_n(ManageItem.this);
                    DBCloud.aa0_aa1_auto_HI(ManageItem.this, 30);
                    resetButton(id);
                    mGroupMode = GroupMode.NUMBER;
                    mListView.setVisibility(View.GONE);
                    mExpandListView.setVisibility(View.VISIBLE);
                    mExpandListView.setOnChildClickListener(mChildClcik);
                    getGroupData(ManageItem.this, mStartDay, mEndDay, null, null);
                    break;
                }
                case R.id.btn_sort_company: {
                    DBCloud.aa0_aa1_auto_qdetail_n(ManageItem.this);
                    DBCloud.aa0_aa1_auto_HI(ManageItem.this, 30);
                    resetButton(id);
                    mGroupMode = GroupMode.COMPANY;
                    mListView.setVisibility(View.GONE);
                    mExpandListView.setVisibility(View.VISIBLE);
                    mExpandListView.setOnChildClickListener(mChildClcik);
                    getGroupData(ManageItem.this, mStartDay, mEndDay, null, null);
                    // After the reload the group positions point at different suppliers, so every
                    // group is collapsed.
                    int count = mExpandAdapter.getGroupCount();
                    for (int position = 0; position < count; position++)
                        mExpandListView.collapseGroup(position);
                    mExpandAdapter.notifyDataSetChanged();
                    break;
                }
                case R.id.btn_sort_invoice: {
                    DBCloud.aa0_aa1_auto_qdetail_n(ManageItem.this);
                    DBCloud.aa0_aa1_auto_HI(ManageItem.this, 30);
                    resetButton(id);
                    mGroupMode = GroupMode.INVOICE;
                    mListView.setVisibility(View.GONE);
                    mExpandListView.setVisibility(View.VISIBLE);
                    mExpandListView.setOnChildClickListener(mChildClcik);
                    getGroupData(ManageItem.this, mStartDay, mEndDay, null, null);
                    break;
                }
                // Batch search dialog. Up to four LIKE searches run in order, and each takes the
                // greatest matching batch: CREATEDATETIME (only when the text has "-" at index 2,
                // as in "12-05"), then BATCH, GOODSNO and GOODSNAME. Empty text becomes "%%" and
                // matches any non-null value.
                case R.id.btn_fbatch: {
                    final View v1 = LayoutInflater.from(ManageItem.this).inflate(
                            R.layout.fbatch, null);
                    final EditText edtReg = (EditText) v1.findViewById(R.id.edtsh);
                    edtReg.setText("");
                    new AlertDialog.Builder(ManageItem.this)
                            .setTitle(getString(R.string.detail_msg_fbatch))
                            .setView(v1)
                            .setNeutralButton(
                                    "????",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            boolean searched = false;
                                            SQLiteDatabase db = Utilis
                                                    .getDB(ManageItem.this);
                                            Cursor cs = null;
                                            StringBuffer bufSH = new StringBuffer();
                                            if (edtReg.getText().toString()
                                                    .indexOf("-") == 2) {
                                                bufSH.append("select distinct BATCH from qdetail");
                                                bufSH.append(" where CREATEDATETIME LIKE ?");
                                                bufSH.append(" order by BATCH DESC limit 1");
                                                cs = db.rawQuery(
                                                        bufSH.toString(), new String[]{"%"
                                                                + edtReg.getText()
                                                                .toString() + "%"});
                                                if (cs != null
                                                        && cs.getCount() > 0) {
                                                    cs.moveToFirst();
                                                    batch = cs.getString(0);
                                                    searched = true;
                                                }
                                            }
                                            if (!searched) {
                                                bufSH.delete(0, bufSH.toString()
                                                        .length());
                                                bufSH.append("select distinct BATCH from qdetail");
                                                bufSH.append(" where BATCH LIKE ?");
                                                bufSH.append(" order by BATCH DESC limit 1");
                                                if (cs != null) cs.close();
                                                cs = db.rawQuery(
                                                        bufSH.toString(), new String[]{"%"
                                                                + edtReg.getText()
                                                                .toString() + "%"});
                                                if (cs != null
                                                        && cs.getCount() > 0) {
                                                    cs.moveToFirst();
                                                    batch = cs.getString(0);
                                                    searched = true;
                                                }
                                            }
                                            if (!searched) {
                                                bufSH.delete(0, bufSH.toString()
                                                        .length());
                                                bufSH.append("select distinct BATCH from qdetail");
                                                bufSH.append(" where GOODSNO LIKE ?");
                                                bufSH.append(" order by BATCH DESC limit 1");
                                                if (cs != null) cs.close();
                                                cs = db.rawQuery(
                                                        bufSH.toString(), new String[]{"%"
                                                                + edtReg.getText()
                                                                .toString() + "%"});
                                                if (cs != null
                                                        && cs.getCount() > 0) {
                                                    cs.moveToFirst();
                                                    batch = cs.getString(0);
                                                    searched = true;
                                                }
                                            }
                                            if (!searched) {
                                                bufSH.delete(0, bufSH.toString()
                                                        .length());
                                                bufSH.append("select distinct BATCH from qdetail");
                                                bufSH.append(" where GOODSNAME LIKE ?");
                                                bufSH.append(" order by BATCH DESC limit 1");
                                                if (cs != null) cs.close();
                                                cs = db.rawQuery(
                                                        bufSH.toString(), new String[]{"%"
                                                                + edtReg.getText()
                                                                .toString() + "%"});
                                                if (cs != null
                                                        && cs.getCount() > 0) {
                                                    cs.moveToFirst();
                                                    batch = cs.getString(0);
                                                    searched = true;
                                                }
                                            }
                                            db.close();
                                            cs.close();
                                            // A hit switches to mode 100 with CATEGORY grouping,
                                            // restores the date buttons and loads the found batch
                                            // directly.
                                            if (searched) {
                                                if (batch.length() > 0) {
                                                    mGroupMode = GroupMode.CATEGORY;
                                                    if (mMode != 100) {
                                                        mMode = 100;
                                                        mStartDay = Utilis.getRecentDate(ManageItem.this);
                                                        mEndDay = mStartDay;
                                                        ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                                                        ((Button) findViewById(R.id.btn_next_date)).setText("???");
                                                        ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                                                        ((Button) findViewById(R.id.btn_prev_date)).setText("???");
                                                    }
                                                    resetButton(R.id.btn_sort_cate);
                                                    setCondition();
                                                    getGroupBatchData(
                                                            ManageItem.this,
                                                            batch);
                                                }
                                            }
                                        }
                                    })
                            .setNegativeButton(
                                    "??",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    }).show();

                    break;
                }
                case R.id.btn_sort_pic: {
                    Utilis.runVibrate(ManageItem.this);
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    // Passes the batch with two flags as comma-separated text.
                    bundle.putString("GalleryChild", batch + ",0,0");
                    intent.setClass(ManageItem.this, GalleryView.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                }
                case R.id.btn_state: {
                    Utilis.runVibrate(ManageItem.this);
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    // This gallery gets semicolon-separated text: batch, 1, 0.
                    bundle.putString("GalleryChild", batch + ";1;0");
                    intent.setClass(ManageItem.this, GalleryViewVP.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                }
                case R.id.btn_states: {
                    // Cycles 0,1,2,3,4 and back to 0. The label comes from btn_T with the same
                    // index, then the list reloads with the new filter.
                    if (nStates == 0) {
                        nStates = 1;
                    } else if (nStates == 1) {
                        nStates = 2;
                    } else if (nStates == 2) {
                        nStates = 3;
                    } else if (nStates == 3) {
                        nStates = 4;
                    } else if (nStates == 4) {
                        nStates = 0;
                    }
                    ((Button) findViewById(R.id.btn_states)).setText(btn_T[nStates]);
                    getGroupData(ManageItem.this, mStartDay, mEndDay, null, null);
                    break;
                }
                // Switches between mode 100 and the week window of mode 102. Leaving mode 100 sets
                // NUMBER grouping but highlights the picture button. Other modes keep their window
                // and only reload.
                case R.id.text_duration: {
                    if (mMode == 100) {
                        mMode = 102;
                        String[] days = Utilis.getWeekDate().split("~");
                        mStartDay = days[0];
                        mEndDay = days[1];
                        resetButton(R.id.btn_sort_pic);
                        mGroupMode = GroupMode.NUMBER;
                        ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_next_date)).setText("???");
                        ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_prev_date)).setText("???");
                    } else if (mMode == 102) {
                        mMode = 100;
                        mStartDay = Utilis.getRecentDate(ManageItem.this);
                        mEndDay = mStartDay;
                        mKey = "";
                        ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_next_date)).setText("???");
                        ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_prev_date)).setText("???");
                    }
                    setCondition();
                    getGroupData(ManageItem.this, mStartDay, mEndDay, null, null);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Adapter for the flat list. getView assigns each shown row to the shared iData.
     */
    class ItemAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public ItemAdapter(Context context) {
            mInflater = LayoutInflater.from(context);


        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item, null);
                holder = new ViewHolder();
                holder.imageItem = (ImageView) convertView.findViewById(R.id.img_pic);
                holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_goodsno);
                holder.textImpo = (TextView) convertView.findViewById(R.id.text_impo);
                holder.textName = (TextView) convertView.findViewById(R.id.text_name);
                holder.textMoney = (TextView) convertView.findViewById(R.id.text_money);
                holder.textNumber = (TextView) convertView.findViewById(R.id.text_number);
                holder.textCountry = (TextView) convertView.findViewById(R.id.text_country);
                holder.textCompany = (TextView) convertView.findViewById(R.id.text_company);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DecimalFormat myformat = new DecimalFormat("0.00");
            iData = mList.get(position);
            holder.imageItem.setImageBitmap(Utilis.getSmallPic(iData.pic1));
            holder.textGoodsNo.setText(iData.GoodsNo);
            // Outside INVOICE grouping the money is count times P1 with two decimals. In INVOICE
            // grouping the product is printed unformatted.
            if (mGroupMode != GroupMode.INVOICE) {
                holder.textImpo.setText("??? "
                        + iData.nTotalCount);
                holder.textMoney.setText(" $ "
                        + myformat
                        .format(iData.nTotalCount * iData.dP1));
            } else {
                holder.textImpo.setText("??:" + iData.nTotalCount);
                holder.textMoney.setText(" ?? " + iData.nTotalCount
                        * iData.dP1);
            }
            holder.textName.setText(iData.goodsname);
            holder.textCountry.setText(iData.country);
            holder.textCompany.setText(iData.supply);
            holder.textNumber.setText(iData.sourceNo);

            // Fields are hidden but never made visible again. This stays consistent because PSWD
            // does not change while the activity runs.
            if (PSWD != 0) {
                holder.textMoney.setVisibility(View.INVISIBLE);
                holder.textCountry.setVisibility(View.INVISIBLE);
                holder.textCompany.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        private class ViewHolder {
            public ImageView imageItem;
            public TextView textGoodsNo;
            public TextView textImpo;
            public TextView textName;
            public TextView textMoney;
            public TextView textNumber;
            public TextView textCountry;
            public TextView textCompany;
        }

    }

    /**
     * Expandable adapter over a group list and a parallel list of child lists, matched by
     * position.
     */
    class ExpandItemAdapter extends BaseExpandableListAdapter {

        LinkedList<GroupData> groups = new LinkedList<GroupData>();
        LinkedList<List<ItemData>> childs = new LinkedList<List<ItemData>>();
        private AsyncImageFileLoader asyncImageFileLoader;
        private Context context;

        public ExpandItemAdapter(Context context) {
            this.context = context;
            asyncImageFileLoader = new AsyncImageFileLoader();
        }

        /**
         * Clears the old lists, then keeps the given lists without copying them. Callers pass
         * fresh lists, because passing the held lists back would empty them first.
         */
        public void setData(LinkedList<GroupData> group,
                            LinkedList<List<ItemData>> child) {
            if (groups != null)
                groups.clear();
            if (childs != null)
                childs.clear();
            groups = group;
            childs = child;
        }

        /**
         * Throws IndexOutOfBoundsException if positions refer to data replaced since the view was
         * drawn.
         */
        public ItemData getData(int groupPosition, int childPosition) {
            return childs.get(groupPosition).get(childPosition);
        }

        public Object getChild(int groupPosition, int childPosition) {
            return childs.get(groupPosition).get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            ItemData data = childs.get(groupPosition).get(childPosition);
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item, null);
                holder = new ViewHolder();
                holder.imageItem = (ImageView) convertView.findViewById(R.id.img_pic);
                holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_goodsno);
                holder.textImpo = (TextView) convertView.findViewById(R.id.text_impo);
                holder.textName = (TextView) convertView.findViewById(R.id.text_name);
                holder.textNumber = (TextView) convertView.findViewById(R.id.text_number);
                holder.textMoney = (TextView) convertView.findViewById(R.id.text_money);
                holder.textCountry = (TextView) convertView.findViewById(R.id.text_country);
                holder.textCompany = (TextView) convertView.findViewById(R.id.text_company);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DecimalFormat myformat = new DecimalFormat("0.00");
            // Decodes a bitmap of at most 80 by 80 from the stored path on every bind.
            holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(data.pic1, 80, 80));
            holder.textName.setText(data.goodsname);
            holder.textGoodsNo.setText(data.GoodsNo);
            // In INVOICE grouping, children show the received quantity from pic2 and the remainder
            // from supply, both set by the loaders' cell expansion.
            if (mGroupMode != GroupMode.INVOICE) {
                holder.textImpo.setText("??? " + data.nTotalCount);
                holder.textMoney.setText(" $"
                        + myformat.format(data.nTotalCount * data.dP1));
                holder.textCompany.setText(data.supply);
            } else {
                holder.textImpo.setText("??:" + data.nTotalCount);
                holder.textMoney.setText("??:" + data.pic2);
                holder.textCompany.setText("??:" + data.supply);
            }
            holder.textCountry.setText(data.country);
            holder.textNumber.setText(data.sourceNo);
            if (PSWD != 0) {
                holder.textMoney.setVisibility(View.INVISIBLE);
                holder.textCountry.setVisibility(View.INVISIBLE);
                holder.textCompany.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        public int getChildrenCount(int groupPosition) {
            return childs.get(groupPosition).size();
        }

        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        public int getGroupCount() {
            return groups.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            GroupData data = groups.get(groupPosition);
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            GroupViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.elist_group, null);
                holder = new GroupViewHolder();
                holder.imageIcon = (ImageView) convertView.findViewById(R.id.img_icon);
                holder.text0 = (TextView) convertView.findViewById(R.id.text0);
                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                holder.text2 = (TextView) convertView.findViewById(R.id.text2);
                holder.textMoney = (TextView) convertView.findViewById(R.id.textMoney);
                holder.textOriMoney = (TextView) convertView.findViewById(R.id.textOriMoney);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // NUMBER groups have no picture and hide the icon. Other modes load strPic through
            // Utilis.getResourceImage and fall back to icon_store when it is empty; a failed load
            // is caught and printed.
            if (mGroupMode == GroupMode.NUMBER) {
                holder.imageIcon.setVisibility(View.GONE);
            } else {
                holder.imageIcon.setVisibility(View.VISIBLE);
                try {
                    if (data.strPic != null && data.strPic.length() > 0) {
                        holder.imageIcon.setImageDrawable(Utilis.getResourceImage(ManageItem.this, data.strPic));
                    } else {
                        holder.imageIcon.setImageResource(R.drawable.icon_store);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            switch (mGroupMode) {
                // Only NUMBER grouping adds a label before the title.
                case GroupMode.NUMBER:
                    holder.text1.setText("?? : " + data.strText1);
                    break;
                case GroupMode.CATEGORY:
                    holder.text1.setText(data.strText1);
                    break;
                case GroupMode.COMPANY:
                    holder.text1.setText(data.strText1);
                    break;
                case GroupMode.INVOICE:
                    holder.text1.setText(data.strText1);
                    break;
                default:
                    break;

            }
            holder.text0.setText(data.strText0);
            holder.text2.setText(data.strTot1);
            holder.textOriMoney.setText(data.strOriMoney);
            holder.textMoney.setText(data.strMoney);
            if (PSWD != 0) {
                holder.textMoney.setVisibility(View.INVISIBLE);
                holder.textOriMoney.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Ids are plain positions that change with every reload, so they are not stable.
         */
        public boolean hasStableIds() {
            return false;
        }

        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

        private class ViewHolder {
            public ImageView imageItem;
            public TextView textGoodsNo;
            public TextView textImpo;
            public TextView textName;
            public TextView textMoney;
            public TextView textNumber;
            public TextView textCountry;
            public TextView textCompany;
        }

        private class GroupViewHolder {
            public ImageView imageIcon;
            public TextView text0;
            public TextView text1;
            public TextView text2;
            public TextView textMoney;
            public TextView textOriMoney;
        }
    }

    /**
     * One header's data. search is the key bound in the count, money and child queries; the other
     * fields are text for the header view.
     */
    class GroupData {
        public String search;
        public String strText0;
        public String strText1;
        public String strText2;
        public String strTot1;
        public String strOriMoney;
        public String strMoney;
        public String strPic;
    }

    /**
     * Long press on a header in NUMBER grouping opens a batch menu. It returns true in every case,
     * so the long press is consumed even when nothing is shown.
     */
    class LongClick implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int index, long id) {
            // The group index comes from the flat list position. The header-or-child test reads
            // the packed id passed by the list.
            final long packedPos = ((ExpandableListView) parent).getExpandableListPosition(index);
            int groupPosition = mExpandListView.getPackedPositionGroup(packedPos);
            int childPosition = ExpandableListView.getPackedPositionChild(id);
            if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                if (mGroupMode == GroupMode.NUMBER) {
                    GroupData datag = mExpandAdapter.groups.get(groupPosition);
                    batchPic = datag.search;
                    String[] Lmenu = {"??: " + batchPic + "_????", "??: " + batchPic + "_?????????", "??: " + batchPic + "_??????", "?????????,????", "??"};
                    DialogUtilis.showDialog(ManageItem.this, "???????", -1, Lmenu, new IDialog() {

                        @Override
                        public void onDialogFinish(int pos, String choice) {
                            // Choice 0 deletes every qdetail row of the batch after confirmation.
                            // Choice 1 queues pictures missing on the device for DBCloud. Choice 2
                            // edits the season. Choice 3 runs Utilis.checkPicSize over long
                            // picture paths. The last entry does nothing.
                            switch (pos) {
                                case 0: {
                                    if (PSWD != 1) {
                                        // mGroupMode is NUMBER here, so this reads the first entry
                                        // of the first menu_U row.
                                        if (menu_U[mGroupMode][pos].indexOf("----") < 0) {
                                            DialogUtilis.showDialog(ManageItem.this, "?????", -1, new String[]{"??", batchPic + "_??????"}, new IDialog() {

                                                @Override
                                                public void onDialogFinish(int pos, String choice) {
                                                    switch (pos) {
                                                        // Only the second entry of the confirmation deletes.
                                                        // The list then reloads through getGroupData.
                                                        case 1:
                                                            try {
                                                                SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                                                                String delSQL = "delete from qdetail where BATCH=?";
                                                                db.execSQL(delSQL, new Object[]{String.valueOf(batchPic)});
                                                                Toast.makeText(ManageItem.this, "??????", Toast.LENGTH_SHORT).show();
                                                                db.close();
                                                                getGroupData(ManageItem.this, mStartDay, mEndDay, null, null);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            break;
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    break;
                                }
                                case 1: {
                                    int intPic = 0;
                                    StringBuffer ftpPic = new StringBuffer();
                                    SQLiteDatabase db = null;
                                    Cursor cs = null;
                                    try {
                                        db = Utilis.getDB(ManageItem.this);
                                        // Each PIC or PICTURE path that does not exist on the
                                        // device is turned into a server-relative path by removing
                                        // the external-storage "/cwbuyer/" prefix, and its text
                                        // from index 14 on is added to a CRLF-separated list.
                                        String serpicSQL = "select PIC,PICTURE from qdetail where BATCH=?";
                                        String serverFile1 = "";
                                        cs = db.rawQuery(serpicSQL, new String[]{String.valueOf(batchPic)});
                                        if (cs.getCount() > 0) {
                                            while (cs.moveToNext()) {
                                                // A null column or a path shorter than 14 characters
                                                // throws. The catch ends the scan, and finally still
                                                // sends whatever was collected.
                                                if (cs.getString(0).length() > 0) {
                                                    File picFile = new File(cs.getString(0));
                                                    if (!picFile.exists()) {
                                                        if (ftpPic.toString().indexOf("\r\n" + cs.getString(0).substring(14) + "\r\n") < 0) {
                                                            serverFile1 = cs.getString(0).replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/", "/");
                                                        }
                                                        ftpPic.append(serverFile1.substring(14) + "\r\n");
                                                        intPic++;
                                                    }
                                                }
                                                if (cs.getString(1).length() > 0) {
                                                    File picFile = new File(cs.getString(1));
                                                    if (!picFile.exists()) {
                                                        if (ftpPic.toString().indexOf("\r\n" + cs.getString(1).substring(14) + "\r\n") < 0) {
                                                            serverFile1 = cs.getString(1).replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/", "/");
                                                        }
                                                        ftpPic.append(serverFile1.substring(14) + "\r\n");
                                                        intPic++;
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (cs != null) cs.close();
                                        if (db != null) db.close();
                                        // Upload is requested only when at least one file was
                                        // missing, with a toast showing the count.
                                        if (intPic > 0) {
                                            Toast.makeText(ManageItem.this, "???? " + intPic + " ???,??????,????,???......", Toast.LENGTH_SHORT).show();
                                            DBCloud.aa0_aa1_auto_pic_n(ManageItem.this, ftpPic.toString());
                                        }
                                    }
                                    ftpPic.delete(0, ftpPic.toString().length());
                                    break;
                                }
                                case 2: {
                                    SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                                    String SQL = "select UNIT2,SEASON from qdetail where BATCH=?";
                                    Cursor cs = db.rawQuery(SQL, new String[]{String.valueOf(batchPic)});
                                    if (cs.getCount() > 0) {
                                        cs.moveToFirst();
                                        // Seeds year and season from the batch's first row. The
                                        // DateUtil.showSeason result replaces the whole array.
                                        getYS[0] = cs.getInt(0);
                                        getYS[1] = cs.getInt(1);
                                        getYS = DateUtil.showSeason(ManageItem.this, 0, batchPic, getYS[0], getYS[1], 2);
                                    }
                                    cs.close();
                                    db.close();
                                    break;
                                }
                                case 3: {
                                    SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                                    // Scans every batch, not only the pressed one. The OR means a
                                    // row can qualify through one column while the other is short,
                                    // and checkPicSize receives both.
                                    String SQL = "select PIC,PICTURE from qdetail where length(PIC)>20 or length(PICTURE)>20";
                                    Cursor cs = db.rawQuery(SQL, null);
                                    if (cs.getCount() > 0) {
                                        while (cs.moveToNext()) {
                                            for (int p = 0; p < 2; p++) {
                                                Utilis.checkPicSize(cs.getString(p));
                                            }
                                        }
                                    }
                                    cs.close();
                                    db.close();
                                    break;
                                }
                            }
                        }
                    });
                }
            }
            return true;
        }

    }

    /**
     * Shows the grouping's menu from menu_U and runs the chosen case with the tapped group and
     * child positions.
     */
    class ExpandChildClick implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    final int groupPosition, final int childPosition, long id) {
            Utilis.runVibrate(ManageItem.this);
            DialogUtilis.showDialog(ManageItem.this, "???????", -1, menu_U[mGroupMode], new IDialog() {

                @Override
                public void onDialogFinish(int pos, String choice) {
                    Intent intent;
                    switch (pos) {
                        case 0: {
                            // Choice 0 edits the item in AItem by MID. It is skipped in INVOICE
                            // grouping and refused with a toast when PSWD is 1.
                            if (mGroupMode != GroupMode.INVOICE) {
                                if (isPass >= 6 || isPass == 3) {
                                    ProgressDialog mProgress = new ProgressDialog(ManageItem.this);
                                    mProgress.setCancelable(true);
                                    mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    mProgress.setMessage("?????????????,????,???CW:0988287769??");
                                    mProgress.show();
                                } else {
                                    if (PSWD != 1) {
                                        iData = mExpandAdapter.getData(groupPosition, childPosition);
                                        intent = new Intent();
                                        intent.setClass(ManageItem.this, AItem.class);
                                        intent.putExtra("item_mode", 1);
                                        intent.putExtra("item_mid", iData.nMid);
                                        intent.putExtra("item_from", 0);
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(ManageItem.this, "?????!!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            break;
                        }

                        // Deletes the one detail row matching goods number, batch and MID, under
                        // the current state filter, after the second confirmation entry is chosen.
                        // The list then reloads.
                        case 1: {
                            if (PSWD != 1) {
                                if (menu_U[mGroupMode][pos].indexOf("----") < 0) {
                                    DialogUtilis.showDialog(ManageItem.this, "?????", -1, new String[]{"??", "??"}, new IDialog() {
                                        @Override
                                        public void onDialogFinish(int pos, String choice) {
                                            switch (pos) {
                                                case 1:
                                                    try {
                                                        iData = mExpandAdapter.getData(groupPosition, childPosition);
                                                        SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                                                        String delSQL = "delete from qdetail where GOODSNO=?"
                                                                + " and  BATCH=? and MID=?";
                                                        delSQL = delSQL + getStates(0);
                                                        db.execSQL(delSQL, new Object[]{String.valueOf(iData.GoodsNo),
                                                                String.valueOf(iData.batch), String.valueOf(iData.nMid)});
                                                        Toast.makeText(ManageItem.this, "??????", Toast.LENGTH_SHORT).show();
                                                        db.close();
                                                        getGroupData(ManageItem.this, mStartDay, mEndDay, null, null);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    break;
                                            }
                                        }
                                    });
                                }
                            }
                            break;
                        }

                        // Outside INVOICE grouping in mode 100, choice 2 sets batch to the row's
                        // batch and opens MakeTransDetail for this goods number. Its break sits
                        // inside the if, so INVOICE grouping goes on to the income flow below.
                        case 2: {
                            if (mGroupMode != GroupMode.INVOICE) {
                                if (mMode == 100 && batch != null && batch.length() > 0) {
                                    if (isPass >= 6 || isPass == 3) {
                                        ProgressDialog mProgress = new ProgressDialog(ManageItem.this);
                                        mProgress.setCancelable(true);
                                        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                        mProgress.setMessage("?????????????,????,???CW:0988287769??");
                                        mProgress.show();
                                    } else {
                                        iData = mExpandAdapter.getData(groupPosition, childPosition);
                                        batch = iData.batch;
                                        if (iData.GoodsNo != null && iData.GoodsNo.length() > 0) {
                                            Toast.makeText(ManageItem.this, "??????!!", Toast.LENGTH_SHORT).show();
                                            intent = new Intent();
                                            intent.setClass(ManageItem.this, MakeTransDetail.class);
                                            intent.putExtra("make_batch", batch);
                                            intent.putExtra("make_mode", 0);
                                            intent.putExtra("make_kind", 0);
                                            intent.putExtra("make_user", iData.GoodsNo);
                                            intent.putExtra("make_01", "1");
                                            startActivity(intent);
                                        }
                                    }
                                }
                                break;
                            }
                            iData = mExpandAdapter.getData(groupPosition, childPosition);
                            SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                            batch = iData.batch;
                            // Loads the detail row by MID, under the current state filter, to
                            // rebuild its colour-size grid.
                            String selSQL = "select * from qdetail where MID='" + iData.nMid + "'";
                            selSQL = selSQL + getStates(0);
                            Cursor cs = db.rawQuery(selSQL, null);
                            if (cs.getCount() > 0) {
                                cs.moveToFirst();
                                iData = DBUtil.CItem.parseData(cs, true);
                                int[][] aList;
                                int i, j;
                                String TSIZE = cs.getString(cs.getColumnIndex("SIZE"));
                                String TCOLOR = cs.getString(cs.getColumnIndex("COLOR"));
                                String TCOLORNO = cs.getString(cs.getColumnIndex("COLORNO"));
                                String[] InListC = cs.getString(cs.getColumnIndex("INLIST")).split("，");
                                String[] Asize = TSIZE.split(",");
                                String[] Acolor = TCOLOR.split("，");
                                String[] Acolorno = TCOLORNO.split("，");
                                String[] Inlist2;
                                // Rows follow colour names while matching uses colour numbers, so
                                // both lists need the same length. The grid starts from the stored
                                // INLIST.
                                aList = new int[Acolor.length][Asize.length];
                                Oinlist = new int[Acolor.length][Asize.length];
                                for (i = 0; i < Acolor.length; i++) {
                                    Inlist2 = InListC[i].split(",");
                                    for (j = 0; j < Asize.length; j++) {
                                        aList[i][j] = Utilis.toInt(Inlist2[j]);
                                    }
                                }
                                // An open (not confirmed) QKIND 10 head for the batch fixes msFno
                                // and msFdate, sets isNew 0, and replaces each matching cell with
                                // the quantity already entered on that form. Without one, isNew
                                // becomes 1.
                                Cursor csh = db.rawQuery("select * from qhead where EMPNAME=? and ISCONFIRM<>'Y' and QKIND='10'", new String[]{String.valueOf(iData.batch)});
                                if (csh.getCount() > 0) {
                                    csh.moveToFirst();
                                    msFno = csh.getString(csh.getColumnIndex("FORMNO"));
                                    msFdate = csh.getString(csh.getColumnIndex("FORMDATE"));
                                    isNew = 0;
                                    Cursor csi = db.rawQuery("select COLOR,SIZE,sum(UNIT10) from qitems where FORMNO=? and ISCONFIRM<>'Y' and GOODSNO=? and QKIND='10' group by COLOR,SIZE order by COLOR,SIZE", new String[]{String.valueOf(msFno), String.valueOf(iData.GoodsNo)});
                                    if (csi.getCount() > 0) {
                                        while (csi.moveToNext()) {
                                            for (i = 0; i < Acolor.length; i++) {
                                                for (j = 0; j < Asize.length; j++) {
                                                    if (csi.getString(0).equalsIgnoreCase(Acolorno[i]) && csi.getString(1).equalsIgnoreCase(Asize[j])) {
                                                        aList[i][j] = csi.getInt(2);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    csi.close();
                                } else {
                                    isNew = 1;
                                }
                                csh.close();
                                // Quantities already confirmed for this batch and goods number are
                                // then subtracted cell by cell. With no open form, an ordered 10
                                // with 4 confirmed gives 6.
                                Cursor csi = db.rawQuery("select COLOR,SIZE,sum(UNIT10) from qitems where HANDNO=? and ISCONFIRM='Y' and GOODSNO=? and QKIND='10' group by COLOR,SIZE", new String[]{String.valueOf(iData.batch), String.valueOf(iData.GoodsNo)});
                                if (csi.getCount() > 0) {
                                    while (csi.moveToNext()) {
                                        for (i = 0; i < Acolor.length; i++) {
                                            for (j = 0; j < Asize.length; j++) {
                                                if (csi.getString(0).equalsIgnoreCase(Acolorno[i]) && csi.getString(1).equalsIgnoreCase(Asize[j])) {
                                                    aList[i][j] -= csi.getInt(2);
                                                }
                                            }
                                        }
                                    }
                                }
                                csi.close();

                                // Saves the grid into Oinlist for comparison on return and
                                // serialises it like INLIST: [[1,2],[3,4]] becomes "1,2，3,4" once
                                // the trailing full-width comma is cut.
                                StringBuffer AlistA = new StringBuffer();
                                for (i = 0; i < Acolor.length; i++) {
                                    Inlist2 = InListC[i].split(",");
                                    AlistA.append(String.valueOf(aList[i][0]));
                                    Oinlist[i][0] = aList[i][0];
                                    for (j = 1; j < Asize.length; j++) {
                                        AlistA.append("," + String.valueOf(aList[i][j]));
                                        Oinlist[i][j] = aList[i][j];
                                    }
                                    AlistA.append("，");
                                }
                                String TINLIST = AlistA.toString().substring(0, AlistA.lastIndexOf("，"));
                                Intent intent1 = new Intent();
                                intent1.putExtra("mid", iData.nMid);
                                intent1.putExtra("batch", String.valueOf(iData.GoodsNo));
                                intent1.putExtra("item_mode", 5);
                                intent1.putExtra("unit", iData.nUnit);
                                intent1.putExtra("cong", 0);
                                intent1.putExtra("size", TSIZE);
                                intent1.putExtra("colorno", TCOLORNO);
                                intent1.putExtra("color", TCOLOR);
                                intent1.putExtra("countlist", TINLIST);
                                intent1.putExtra("mkind", "10");
                                intent1.putExtra("unitprice", cs.getDouble(cs.getColumnIndex("P0")));
                                intent1.putExtra("discount", 100.0);
                                if (isOnkey == 1) {
                                    intent1.setClass(ManageItem.this, AIncomePc.class);
                                } else {
                                    intent1.setClass(ManageItem.this, AIncome.class);
                                }
                                // Mode 5 income screen, started for a result so onActivityResult
                                // writes the entered quantities.
                                startActivityForResult(intent1, RESULT_AINCOME);
                            }
                            db.close();
                            cs.close();
                            break;
                        }

                        // Opens GalleryViewPic with "batch,goods number".
                        case 3: {
                            if (menu_U[mGroupMode][pos].indexOf("----") < 0) {
                                iData = mExpandAdapter.getData(groupPosition, childPosition);
                                Bundle bundle = new Bundle();
                                Intent intent1 = new Intent();
                                bundle.putString("GalleryPic", iData.batch + "," + iData.GoodsNo);
                                intent1.setClass(ManageItem.this, GalleryViewPic.class);
                                intent1.putExtras(bundle);
                                startActivity(intent1);
                            }
                            break;
                        }
                        // Opens the income screen in mode 3 with the stored lists and counts,
                        // without a request code, so nothing is written on return.
                        case 4: {
                            if (menu_U[mGroupMode][pos].indexOf("----") < 0) {
                                iData = mExpandAdapter.getData(groupPosition, childPosition);
                                SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                                Cursor cs = db.rawQuery("select * from qdetail where MID='" + iData.nMid + "'", null);
                                if (cs.getCount() > 0) {
                                    cs.moveToFirst();
                                    intent = new Intent();
                                    intent.putExtra("mid", iData.nMid);
                                    intent.putExtra("batch", cs.getString(cs.getColumnIndex("GOODSNO")));
                                    intent.putExtra("item_mode", 3);
                                    intent.putExtra("cong", 0);
                                    intent.putExtra("unit", iData.nUnit);
                                    intent.putExtra("size", cs.getString(cs.getColumnIndex("SIZE")));
                                    intent.putExtra("colorno", cs.getString(cs.getColumnIndex("COLORNO")));
                                    intent.putExtra("color", cs.getString(cs.getColumnIndex("COLOR")));
                                    intent.putExtra("countlist", cs.getString(cs.getColumnIndex("INLIST")));
                                    intent.putExtra("mkind", "10");
                                    intent.putExtra("unitprice", cs.getDouble(cs.getColumnIndex("P0")));
                                    intent.putExtra("discount", 100.0);
                                    if (isOnkey == 1) {
                                        intent.setClass(ManageItem.this, AIncomePc.class);
                                    } else {
                                        intent.setClass(ManageItem.this, AIncome.class);
                                    }
                                    startActivity(intent);
                                }
                                db.close();
                                cs.close();
                            }
                            break;
                        }
                        case 5: {
                            // In INVOICE grouping, choice 5 repeats the income flow. Confirmed
                            // quantities are subtracted only when no open form exists and a
                            // confirmed head for the batch does.
                            if (mGroupMode == GroupMode.INVOICE) {
                                iData = mExpandAdapter.getData(groupPosition, childPosition);
                                SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                                batch = iData.batch;
                                String sqlSQL = "select * from qdetail where MID='" + iData.nMid + "'";
                                sqlSQL = sqlSQL + getStates(0);
                                Cursor cs = db.rawQuery(sqlSQL, null);
                                if (cs.getCount() > 0) {
                                    cs.moveToFirst();
                                    iData = DBUtil.CItem.parseData(cs, true);
                                    int[][] aList;
                                    int i, j;
                                    String TSIZE = cs.getString(cs.getColumnIndex("SIZE"));
                                    String TCOLOR = cs.getString(cs.getColumnIndex("COLOR"));
                                    String TCOLORNO = cs.getString(cs.getColumnIndex("COLORNO"));
                                    String[] InListC = cs.getString(cs.getColumnIndex("INLIST")).split("，");
                                    String[] Asize = TSIZE.split(",");
                                    String[] Acolor = TCOLOR.split("，");
                                    String[] Acolorno = TCOLORNO.split("，");
                                    String[] Inlist2;
                                    aList = new int[Acolor.length][Asize.length];
                                    Oinlist = new int[Acolor.length][Asize.length];
                                    for (i = 0; i < Acolor.length; i++) {
                                        Inlist2 = InListC[i].split(",");
                                        for (j = 0; j < Asize.length; j++) {
                                            aList[i][j] = Utilis.toInt(Inlist2[j]);
                                        }
                                    }
                                    Cursor csh = db.rawQuery("select * from qhead where EMPNAME=? and ISCONFIRM<>'Y' and QKIND='10'", new String[]{String.valueOf(iData.batch)});
                                    if (csh.getCount() > 0) {
                                        csh.moveToFirst();
                                        msFno = csh.getString(csh.getColumnIndex("FORMNO"));
                                        msFdate = csh.getString(csh.getColumnIndex("FORMDATE"));
                                        isNew = 0;
                                        Cursor csi = db.rawQuery("select COLOR,SIZE,sum(UNIT10) from qitems where FORMNO=? and ISCONFIRM<>'Y' and GOODSNO=? and QKIND='10' group by COLOR,SIZE order by COLOR,SIZE", new String[]{String.valueOf(msFno), String.valueOf(iData.GoodsNo)});
                                        if (csi.getCount() > 0) {
                                            while (csi.moveToNext()) {
                                                for (i = 0; i < Acolor.length; i++) {
                                                    for (j = 0; j < Asize.length; j++) {
                                                        if (csi.getString(0).equalsIgnoreCase(Acolorno[i]) && csi.getString(1).equalsIgnoreCase(Asize[j])) {
                                                            aList[i][j] = csi.getInt(2);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        csi.close();
                                    } else {
                                        isNew = 1;
                                        csh.close();
                                        csh = db.rawQuery("select * from qhead where EMPNAME=? and ISCONFIRM='Y' and QKIND='10'", new String[]{String.valueOf(iData.batch)});
                                        if (csh.getCount() > 0) {
                                            Cursor csi = db.rawQuery("select COLOR,SIZE,sum(UNIT10) from qitems where HANDNO=? and ISCONFIRM='Y' and GOODSNO=? and QKIND='10' group by COLOR,SIZE", new String[]{String.valueOf(iData.batch), String.valueOf(iData.GoodsNo)});
                                            if (csi.getCount() > 0) {
                                                while (csi.moveToNext()) {
                                                    for (i = 0; i < Acolor.length; i++) {
                                                        for (j = 0; j < Asize.length; j++) {
                                                            if (csi.getString(0).equalsIgnoreCase(Acolorno[i]) && csi.getString(1).equalsIgnoreCase(Asize[j])) {
                                                                aList[i][j] -= csi.getInt(2);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            csi.close();
                                        }
                                    }
                                    csh.close();

                                    StringBuffer AlistA = new StringBuffer();
                                    for (i = 0; i < Acolor.length; i++) {
                                        Inlist2 = InListC[i].split(",");
                                        AlistA.append(String.valueOf(aList[i][0]));
                                        Oinlist[i][0] = aList[i][0];
                                        for (j = 1; j < Asize.length; j++) {
                                            AlistA.append("," + String.valueOf(aList[i][j]));
                                            Oinlist[i][j] = aList[i][j];
                                        }
                                        AlistA.append("，");
                                    }
                                    String TINLIST = AlistA.toString().substring(0, AlistA.lastIndexOf("，"));
                                    Intent intent1 = new Intent();
                                    intent1.putExtra("mid", iData.nMid);
                                    intent1.putExtra("batch", String.valueOf(iData.GoodsNo));
                                    intent1.putExtra("item_mode", 5);
                                    intent1.putExtra("cong", 0);
                                    intent1.putExtra("unit", iData.nUnit);
                                    intent1.putExtra("size", TSIZE);
                                    intent1.putExtra("colorno", TCOLORNO);
                                    intent1.putExtra("color", TCOLOR);
                                    intent1.putExtra("countlist", TINLIST);
                                    intent1.putExtra("mkind", "10");
                                    intent1.putExtra("unitprice", cs.getDouble(cs.getColumnIndex("P0")));
                                    intent1.putExtra("discount", 100.0);
                                    db.close();
                                    cs.close();
                                    if (isOnkey == 1) {
                                        intent1.setClass(ManageItem.this, AIncomePc.class);
                                    } else {
                                        intent1.setClass(ManageItem.this, AIncome.class);
                                    }
                                    startActivityForResult(intent1, RESULT_AINCOME);
                                } else {
                                    cs.close();
                                    db.close();
                                }
                                break;
                            }
                            // Outside INVOICE grouping, choice 5 opens the web gallery for the
                            // goods number, but only with internet and a non-zero of_line.
                            if (Utilis.haveInternet(ManageItem.this) && of_line != 0) {
                                iData = mExpandAdapter.getData(groupPosition, childPosition);
                                Bundle bundle = new Bundle();
                                Intent intent1 = new Intent();
                                bundle.putString("GalleryChild", iData.GoodsNo + ",0,0");
                                intent1.setClass(ManageItem.this, GalleryViewWeb.class);
                                intent1.putExtras(bundle);
                                startActivity(intent1);
                            }
                            break;
                        }
                        case 6: {
                            iData = mExpandAdapter.getData(groupPosition, childPosition);
                            Intent intent1 = new Intent();
                            intent1.putExtra("GalleryUser", "");
                            intent1.putExtra("GalleryGoods", iData.GoodsNo);
                            // The goods number is embedded in a quoted SQL fragment passed to
                            // GalleryViewO. QKIND is 30, or 31 when nPart is 1.
                            intent1.putExtra("GalleryASK", " and GOODSNO='" + iData.GoodsNo + "' ");

                            intent1.putExtra("FormNo", "");
                            if (nPart == 0) {
                                intent1.putExtra("GalleryQKIND", "30");
                            } else {
                                intent1.putExtra("GalleryQKIND", "31");
                            }
                            intent1.putExtra("GalleryMode", 1);
                            intent1.setClass(ManageItem.this, GalleryViewO.class);
                            startActivityForResult(intent1, RESULT_GALLERYO);
                            break;
                        }
                        case 7: {
                            iData = mExpandAdapter.getData(groupPosition, childPosition);
                            // Choice 7 requires a goods number, a goods type above 0 and a batch.
                            // It then opens the income screen in mode 1 with the item's own lists,
                            // without a request code.
                            if (iData.GoodsNo != null && iData.GoodsNo.length() > 0 && iData.nGoodsType > 0 && iData.batch != null && iData.batch.length() > 0) {
                                Intent intent1 = new Intent();
                                intent1.putExtra("mid", iData.nMid);
                                intent1.putExtra("batch", iData.GoodsNo);
                                intent1.putExtra("item_mode", 1);
                                intent1.putExtra("cong", 0);
                                intent1.putExtra("unit", iData.nUnit);
                                intent1.putExtra("size", iData.mSizes);
                                intent1.putExtra("colorno", iData.mColorsNo);
                                intent1.putExtra("color", iData.mColors);
                                intent1.putExtra("countlist", iData.mCountList);
                                intent1.putExtra("mkind", "10");
                                intent1.putExtra("unitprice", iData.dP0);
                                intent1.putExtra("discount", 100.0);
                                if (isOnkey == 1) {
                                    intent1.setClass(ManageItem.this, AIncomePc.class);
                                } else {
                                    intent1.setClass(ManageItem.this, AIncome.class);
                                }
                                startActivity(intent1);
                            }
                            break;
                        }
                        case 8: {
                            iData = mExpandAdapter.getData(groupPosition, childPosition);
                            if (iData.GoodsNo != null && iData.GoodsNo.length() > 0) {
                                Bundle bundle = new Bundle();
                                intent = new Intent();

                                // The goods number is wrapped in single quotes before the ";0;1"
                                // flags.
                                bundle.putString("GalleryChild", "'" + iData.GoodsNo + "';0;1");
                                intent.setClass(ManageItem.this, GalleryViewS.class);

                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
            // Returns false after showing the menu. Every action runs later from the dialog
            // callback.
            return false;

        }

    }

}
