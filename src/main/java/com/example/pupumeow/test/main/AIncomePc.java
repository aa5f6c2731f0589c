/*
 * Lets the user build a quantity grid of colors by sizes for one goods item, save it, and send
 * label print jobs to a barcode printer over TCP. onCreate reads intent extras and ini settings,
 * then chooses a view mode. In NORMAL mode the user picks a size, then colors, then fills counts;
 * in DIRECT mode the count table opens at once, filled from the passed count list. The grid lives
 * in mSizeLink, mCountRow and mCountCell, and each cell's EditText id equals its mCountCell key.
 * Keypad digits gather in mBuf and are applied by handleCount or onSetAll; saveData packs the grid
 * into strings. In item modes 3 to 5 the four top buttons instead build label text with
 * makeBarcode and send it with outBarcode.
 */
package com.example.pupumeow.test.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.adapter.SizeAdapter;
import com.example.pupumeow.test.adapter.TableAdapter;
import com.example.pupumeow.test.format.DefaultData;
import com.example.pupumeow.test.format.IReqCallback;
import com.example.pupumeow.test.format.ItemData;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DBUtil;
import com.example.pupumeow.test.lib.DialogUtilis;
import com.example.pupumeow.test.lib.MakeTransDetail;
import com.example.pupumeow.test.lib.Utilis;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class AIncomePc extends Activity{
    /**
     * Filled in onCreate from the first nine comma fields of the BAR_IP ini entry. Index 1 is the
     * printer address, index 2 its port and index 7 the nbar divisor. The array is static, so
     * every instance of the activity shares and overwrites the same nine slots.
     */
    private final static String[] barStr = new String[]{"","","","","","","","",""};
    /**
     * Indexed by the SEASON column in makeBarcode, so that column must hold 0 to 4; any other
     * value throws ArrayIndexOutOfBoundsException while the label text is built.
     */
    private final static String[] season = {"春夏","春夏","秋","秋冬","四季"};
    /**
     * Nine discount preset buttons. onCreate labels them from DISC, and MainClick copies a pressed
     * button's label into mDiscount.
     */
    private Button	BD1, BD2, BD3, BD4, BD5, BD6, BD7, BD8, BD9;
    /**
     * Current IncomeMode. changeMode does nothing when asked for the mode already held here, so
     * this value decides whether the layouts are switched and the table rebuilt.
     */
    private int		mMode = 0;
    private LinearLayout lTableView = null;
    private LinearLayout mLayoutColor = null;
    private LinearLayout mLayoutCount = null;
    private LinearLayout mLayoutSize = null;
    final String	myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 7);
    /**
     * Base folder for the fallback background picture that onCreate uses when qdetail has no PIC
     * for the goods number.
     */
    final String	filepath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer";
    private DefaultData mDefaultData = null;
    /**
     * Labels for BD1 to BD9. The ini value needs at least nine comma fields, or onCreate throws
     * while reading DISC[8].
     */
    private final String[]	DISC = Utilis.getIni(this, "QRP", "5X2QR", 9).split(",");
    /**
     * Only index 1 is read: "1" makes onCreate replace a "YN" colorno with "00" before NORMAL mode
     * starts.
     */
    private final String[]	backup = Utilis.getIni(this, "SYS", "BACKOUT", 9).split(",");
    /**
     * Only index 8 is read: "1" makes a successful saveData start MakeTransDetail for a cloud
     * upload of the item.
     */
    private String[]	DSend = Utilis.getIni(this, "SYS", "DEPT_SEND", 9).split(",");
    private LinearLayout mLayoutRoot = null;
    private ListView mSizeList = null;
    private ColorAdapter mColorAdapter = null;
    private SizeAdapter mSizeAdapter = null;
    /* size format: "S,M,L,XL,2L,3L" */
    private String mSize = null;

    /**
     * How a tap on a count cell applies the buffer (a ChoiceMode value). The keypad choice buttons
     * set it, and ClickDown forces EDIT on any key press.
     */
    private int mChoiceMode = 0;
    /**
     * Sign of the next keypad entry. processNumber reads it to prefix "-", and the plus button
     * toggles it.
     */
    private int mCountMode = CountMode.PLUS;
    /**
     * Last buffer value parsed by handleCount or onSetAll. It is reread from mBuf on each call, so
     * it carries nothing between calls.
     */
    private int mAddValue = 0;
    int Wwidth;
    int Wheight;
    /**
     * Both are recomputed from the screen size in onCreate. They set every table cell to (Wwidth /
     * tabless - 8) wide and tableHeight tall.
     */
    int tableHeight = 80;
    int tabless = 8;
    /**
     * Copy of the text typed into mInput when Enter is pressed; the Enter handler writes that
     * value into every count cell.
     */
    String	aInput = "";
    private EditText mInput = null;
    private TextView mDiscount = null;
    private TextView mUnitprice = null;
    /**
     * Keypad entry buffer, holding at most five characters including a minus sign. MainClick moves
     * its content into the price or discount field, and the table handlers parse it as an int.
     */
    private StringBuffer mBuf = new StringBuffer();
    /**
     * Column headers of the count table. Index 0 is the code column, index 1 the color-name
     * column, and index 2 onward are the sizes, so every count loop starts at 2.
     */
    LinkedList<String>	mSizeLink = new LinkedList<String>();
    LinkedList<String>	mColorLink = new LinkedList<String>();
    /**
     * Table row index mapped to that row's key base, row * 100. Row 0 is the size header row, so
     * count loops run from 1 to size() - 1.
     */
    HashMap<Integer,Integer> mCountRow = new HashMap<Integer,Integer>();
    /**
     * Cell text keyed by row * 100 + column; the same number is the cell EditText's id. Row 2,
     * column 3 is key 203. Header keys are below 100, so mCountCell.get(i) is the size name of
     * column i. Columns must stay under 100, or keys would run into the next row.
     */
    HashMap<Integer,String> mCountCell = new HashMap<Integer,String>();
    /**
     * Keys are ColorAdapter positions of checked colors. Colors from the colorno extra that are
     * missing from qc_color get negative keys. btn_count only needs this map to be non-empty.
     */
    private HashMap<Integer,Integer> mColorCheckList = new HashMap<Integer,Integer>();
    /**
     * Not read by any method of this class.
     */
    LinkedList<String> mColorName = new LinkedList<String>();
    /**
     * qdetail MID of the item being edited. saveData updates that row, and makeBarcode mode "0"
     * reads it.
     */
    private int		mMID = 0;
    /**
     * Item kind from the intent. Kinds 10, 20 and 21 take part in hiding the price controls, and
     * kind 10 enables the long-press reload.
     */
    private String	mKind = "30";
    /**
     * Goods number used in every query by goods number, on qdetail and on qitems.
     */
    private String	mBatch = null;
    /**
     * When 0, onCreate leaves the discount and price fields empty and gives them and the presets
     * no click handlers.
     */
    private int		mCong = 1;
    /**
     * Item mode. Below 2 is normal editing. Mode 2 hides the size, color and count buttons. Modes
     * 3, 4 and 5 turn the top buttons into label printing. A successful save from modes 0 or 1
     * switches to 3.
     */
    private int 	mItemMode = 0;
    /**
     * Labels printed per copy command; makeBarcode divides each quantity by it, rounding up.
     */
    private int		nbar = 0;
    /**
     * nUnit is the number of pieces in one segment, never below 1 after onCreate. isUnit is 1
     * while the table shows segments and 0 while it shows pieces.
     */
    private int		nUnit = 1;
    private int		isUnit = 0;
    /**
     * Permission level from the DEPT ini entry. A nonzero value hides the price and discount
     * controls for kinds 10, 20 and 21.
     */
    private int		PSWD = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));
    private ItemData mItemData = null;
    /**
     * Intent strings. Sizes are split on ",", colors and color numbers on the full-width "，", and
     * count-list rows on "，" with values on ",".
     */
    private String	mSplitSizes;
    private String    mSplitColorNo;
    private String    mSplitColor;
    private String	mCountList;
    private double  dDiscount = 0;
    private double  dUnitprice = 0;
    /**
     * Parallel lists: index i holds the color of table row i + 1. Each add or remove must touch
     * both lists at the same index.
     */
    private ArrayList<String>	mArrayColorNumber = new ArrayList<String>();
    private ArrayList<String>	mArrayColorName = new ArrayList<String>();
    /**
     * DIRECT makes a Count rebuild load counts from mCountList. The leave-count dialogs reset it
     * to NORMAL, so a later rebuild starts from zeros.
     */
    private int mViewMode = ViewMode.NORMAL;
    private ProcessKeypadInput processListener = new ProcessKeypadInput();

    private TextWatcher watcherCount = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
    };

    /**
     * Reads the intent extras and ini settings, picks the view mode, wires every button and shows
     * the size list, or goes straight to the count table in DIRECT mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.income_layout);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Wwidth = dm.widthPixels;
        Wheight = dm.heightPixels;
        // Example: a screen 1280 pixels high gives rows 80 pixels tall.
        tableHeight = Wheight / 16;
        // Columns that fit across the screen. A width of 720 gives 720 / 100 + 2 = 9, so cells are
        // 720 / 9 - 8 = 72 pixels wide; a width of 1080 gives 1080 / 140 + 1 = 8.
        tabless	= Wwidth <= 800 ? Wwidth / 100 + 2 : Wwidth / 140 + 1;
        mMID = getIntent().getIntExtra("mid", 0);
        mBatch = getIntent().getStringExtra("batch");
        mItemMode = getIntent().getIntExtra("item_mode", 0);
        mCong = getIntent().getIntExtra("cong", 1);
        nUnit = getIntent().getIntExtra("unit", 1);
        // A unit of 0 or 1 means counts are plain pieces, so nUnit is held at 1 and the table
        // never divides by a smaller value.
        if (nUnit <= 1) {
            nUnit = 1;
            isUnit = 0;
        }
        else {
            isUnit = 1;
        }
        ((Button) findViewById(R.id.btn_unit)).setText(isUnit == 0 ? "件" : (nUnit + "段"));

        mSplitSizes = getIntent().getStringExtra("size");
        mSplitColorNo = getIntent().getStringExtra("colorno");
        mSplitColor = getIntent().getStringExtra("color");
        mCountList = getIntent().getStringExtra("countlist");
        mKind	= getIntent().getStringExtra("mkind");
        dUnitprice	= getIntent().getDoubleExtra("unitprice", (double)0);
        dDiscount	= getIntent().getDoubleExtra("discount", (double)0);
        // The BAR_IP entry must have at least nine comma fields, or the copy below throws.
        String[] bttns = Utilis.getIni(this,"SYS","BAR_IP",9).split(",");
        for(int i=0;i<9;i++)
            barStr[i] = bttns[i];

        // A zero divisor is raised to 1, so the print-count division in makeBarcode never divides
        // by zero.
        nbar = Utilis.toInt(barStr[7]);
        if(nbar == 0)
            nbar = 1;

        // Modes 3, 4 and 5 relabel the buttons for printing and load qc_default, because getmCode
        // reads mDefaultData while building label text.
        if (mItemMode == 2) {
            ((Button) findViewById(R.id.btn_size)).setVisibility(View.INVISIBLE);
            ((Button) findViewById(R.id.btn_color)).setVisibility(View.INVISIBLE);
            ((Button) findViewById(R.id.btn_count)).setVisibility(View.INVISIBLE);
        } else if (mItemMode == 5) {
            ((Button) findViewById(R.id.btn_size)).setText("吊牌1");
            ((Button) findViewById(R.id.btn_color)).setText("吊牌2");
            ((Button) findViewById(R.id.btn_count)).setText("條碼3");
            getDefaultData();
        } else if (mItemMode == 3 || mItemMode == 4) {
            ((Button) findViewById(R.id.btn_size)).setText("吊牌1");
            ((Button) findViewById(R.id.btn_color)).setText("吊牌2");
            ((Button) findViewById(R.id.btn_count)).setText("條碼3");
            ((Button) findViewById(R.id.btn_save)).setText("條碼4");
            getDefaultData();
        }

        GridView grid = (GridView) findViewById(R.id.gridview);
        mColorAdapter = new ColorAdapter(this);
        grid.setAdapter(mColorAdapter);
        // NORMAL only when the item has the placeholder colorno "YN", size "F" and no count list;
        // anything else is a known item that opens directly in the count table. Both extras must
        // be non-null here.
        if (mSplitColorNo.equalsIgnoreCase("YN") && mSplitSizes.equalsIgnoreCase("F") &&
                (mCountList == null || mCountList.equalsIgnoreCase("0"))) {
            if(backup[1].equalsIgnoreCase("1"))
                mSplitColorNo = "00";
            mViewMode = ViewMode.NORMAL;
        }
        else {
            mViewMode = ViewMode.DIRECT;
            mSize = mSplitSizes;
            // Each color number needs a matching name at the same index; a shorter color string
            // throws ArrayIndexOutOfBoundsException.
            String numbers[] = mSplitColorNo.split("，");
            String names[] = mSplitColor.split("，");
            for(int i = 0; i < numbers.length; i++) {
                mArrayColorNumber.add(numbers[i]);
                mArrayColorName.add(names[i]);
                boolean suss = false;
                // Every adapter position whose number matches is marked checked. A number not
                // found in qc_color is still counted, under a key no adapter position uses.
                for (int j = 0; j < mColorAdapter.getCount(); j++) {
                    if (mColorAdapter.getColorNumber(j).equalsIgnoreCase(numbers[i])) {
                        mColorCheckList.put(j, 1);
                        suss = true;
                    }
                }
                if(!suss) {
                    //新增 Color 直接存
                    mColorCheckList.put(-1 - i, 1);
                }
            }
        }


        lTableView		= (LinearLayout)findViewById(R.id.tableview);
        // Taken from the intent, defaulting to Size. This decides whether the changeMode(Count)
        // call below actually builds the table.
        mMode = getIntent().getIntExtra("income_mode", IncomeMode.Size);
        lTableView.setVisibility(View.GONE);
        mLayoutColor = (LinearLayout)findViewById(R.id.layout_color);
        mLayoutColor.setVisibility(View.GONE);
        mLayoutSize = (LinearLayout)findViewById(R.id.layout_size);
        // The size list is shown first even if mMode was set to another value.
        mLayoutSize.setVisibility(View.VISIBLE);
        mSizeAdapter = new SizeAdapter(this);
        mSizeList = (ListView)findViewById(R.id.list_size);
        mSizeList.setVisibility(View.VISIBLE);
        mSizeList.setAdapter(mSizeAdapter);
        // Picking a size stores it as the single-size column list and moves on to the color grid.
        mSizeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                String size = mSizeAdapter.getSize(pos);
                ((TextView) findViewById(R.id.text_size)).setText("目前選中: " + size);
                Toast.makeText(AIncomePc.this, "目前選中 : " + size, Toast.LENGTH_SHORT).show();
                mSize = size;
                changeMode(IncomeMode.Color);
            }
        });
        mLayoutCount = (LinearLayout)findViewById(R.id.layout_count);
        // The same eight-character limit is applied to the input, discount and price fields.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(8);
        mInput		= (EditText)findViewById(R.id.text_print);
        mDiscount	= (TextView)findViewById(R.id.text_discount);
        mUnitprice	= (TextView)findViewById(R.id.text_price);
        BD1 = (Button)findViewById(R.id.btn_disc1);
        BD1.setText(DISC[0]);
        BD2 = (Button)findViewById(R.id.btn_disc2);
        BD2.setText(DISC[1]);
        BD3 = (Button)findViewById(R.id.btn_disc3);
        BD3.setText(DISC[2]);
        BD4 = (Button)findViewById(R.id.btn_disc4);
        BD4.setText(DISC[3]);
        BD5 = (Button)findViewById(R.id.btn_disc5);
        BD5.setText(DISC[4]);
        BD6 = (Button)findViewById(R.id.btn_disc6);
        BD6.setText(DISC[5]);
        BD7 = (Button)findViewById(R.id.btn_disc7);
        BD7.setText(DISC[6]);
        BD8 = (Button)findViewById(R.id.btn_disc8);
        BD8.setText(DISC[7]);
        BD9 = (Button)findViewById(R.id.btn_disc9);
        BD9.setText(DISC[8]);
        mInput.setFilters(FilterArray);
        mInput.addTextChangedListener(watcherCount);
        mDiscount.setFilters(FilterArray);
        mUnitprice.setFilters(FilterArray);
        //權限 關閉折扣、售價、折扣代碼
        if (PSWD != 0 &&
                (mKind.equalsIgnoreCase("10") || mKind.equalsIgnoreCase("20") || mKind.equalsIgnoreCase("21"))) {
            mDiscount.setVisibility(View.INVISIBLE);
            mUnitprice.setVisibility(View.INVISIBLE);
            BD1.setVisibility(View.INVISIBLE);
            BD2.setVisibility(View.INVISIBLE);
            BD3.setVisibility(View.INVISIBLE);
            BD4.setVisibility(View.INVISIBLE);
            BD5.setVisibility(View.INVISIBLE);
            BD6.setVisibility(View.INVISIBLE);
            BD7.setVisibility(View.INVISIBLE);
            BD8.setVisibility(View.INVISIBLE);
            BD9.setVisibility(View.INVISIBLE);
        }
        //bk view
        SQLiteDatabase db = null;
        db = Utilis.getDB(AIncomePc.this);
        String mPics	= "";
        // The picture of the newest qdetail row for this goods number becomes the table
        // background.
        Cursor cs = db.rawQuery("select PIC from qdetail where GOODSNO=? order by MID desc limit 1",
                new String[]{String.valueOf(mBatch)});
        if (cs.getCount() > 0) {
            cs.moveToFirst();
            mPics	= cs.getString(cs.getColumnIndex("PIC"));
        }
        db.close();
        cs.close();
        // With no stored picture the default add-item image is tried, and nothing is set if that
        // file is absent.
        if (mPics == null || mPics.length() <= 0)
            mPics	= filepath + "/para/img_additem.png";

        File localFile = new File(mPics);
        if(localFile.exists()) {
            BitmapDrawable d = new BitmapDrawable(mPics);
            ((LinearLayout) findViewById(R.id.tableview)).setBackgroundDrawable(d);
        }

        mBuf.append("");
        mInput.setText("");
        // With mCong 0 the discount and price fields stay empty and are not clickable.
        if(mCong != 0) {
            mDiscount.setText(String.valueOf(dDiscount));
            mUnitprice.setText(String.valueOf(dUnitprice));
            mDiscount.setOnClickListener(new MainClick());
            mUnitprice.setOnClickListener(new MainClick());
            BD1.setOnClickListener(new MainClick());
            BD2.setOnClickListener(new MainClick());
            BD3.setOnClickListener(new MainClick());
            BD4.setOnClickListener(new MainClick());
            BD5.setOnClickListener(new MainClick());
            BD6.setOnClickListener(new MainClick());
            BD7.setOnClickListener(new MainClick());
            BD8.setOnClickListener(new MainClick());
            BD9.setOnClickListener(new MainClick());
        }
        ((Button) findViewById(R.id.btn_size)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_color)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_count)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_save)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_unit)).setOnClickListener(new MainClick());

        ((Button) findViewById(R.id.btn_number_0)).setOnClickListener(processListener);
        ((Button) findViewById(R.id.btn_number_1)).setOnClickListener(processListener);
        ((Button) findViewById(R.id.btn_number_2)).setOnClickListener(processListener);
        ((Button) findViewById(R.id.btn_number_3)).setOnClickListener(processListener);
        ((Button) findViewById(R.id.btn_number_4)).setOnClickListener(processListener);
        ((Button) findViewById(R.id.btn_number_5)).setOnClickListener(processListener);
        ((Button) findViewById(R.id.btn_number_6)).setOnClickListener(processListener);
        ((Button) findViewById(R.id.btn_number_7)).setOnClickListener(processListener);
        ((Button) findViewById(R.id.btn_number_8)).setOnClickListener(processListener);
        ((Button) findViewById(R.id.btn_number_9)).setOnClickListener(processListener);

        ((Button) findViewById(R.id.btn_opreate_plus)).setOnClickListener(processListener);
        ((Button) findViewById(R.id.btn_choice_cell)).setOnClickListener(processListener);
        ((Button) findViewById(R.id.btn_choice_row)).setOnClickListener(processListener);
        ((Button) findViewById(R.id.btn_choice_all)).setOnClickListener(processListener);
        ((Button) findViewById(R.id.btn_choice_single)).setOnClickListener(processListener);
        ((Button) findViewById(R.id.btn_clean_number)).setOnClickListener(processListener);
        ((Button) findViewById(R.id.btn_save_item)).setOnClickListener(processListener);

        ((Button) findViewById(R.id.btn_opreate_plus)).setOnLongClickListener(new MainLongClick());

        // Builds the count table at once. It only does so when mMode is not already Count, since
        // changeMode ignores a request for the current mode.
        if (mViewMode == ViewMode.DIRECT) {
            changeMode(IncomeMode.Count);
        }
        // Enter with text in mInput writes that number into every count cell of every color row. Q
        // closes the activity.
        mInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (mInput.getText().toString().length() > 0) {
                            aInput = mInput.getText().toString();
                            // Row 0 and columns 0 and 1 are headers, so the loops start at row 1
                            // and column 2.
                            for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
                                int nCellKey = mCountRow.get(nRow);
                                for(int i=2;i<mSizeLink.size();i++) {
                                    // 設定目前的value
                                    int value = Utilis.toInt(aInput);
                                    // 最重要的兩行
                                    mCountCell.remove(nCellKey + i);
                                    mCountCell.put(nCellKey + i, String.valueOf(value));
                                    TextView view = (TextView) mLayoutRoot.findViewById(
                                            nCellKey + i);
                                    view.setText("" + value);
                                }
                            }
                            // Resets the buffer so the next keypad entry starts from empty, and
                            // moves focus to the save button.
                            cleanNumber();
                            ((Button) findViewById(R.id.btn_save)).requestFocus();
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_Q) {
                        finish();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Resets all four choice buttons to the plain drawable before one of them is highlighted.
     */
    private void clearAllBackground() {
        ((Button)findViewById(R.id.btn_choice_all)).setBackgroundResource(R.drawable.keypad_count2);
        ((Button)findViewById(R.id.btn_choice_cell)).setBackgroundResource(R.drawable.keypad_count2);
        ((Button)findViewById(R.id.btn_choice_row)).setBackgroundResource(R.drawable.keypad_count2);
        ((Button)findViewById(R.id.btn_choice_single)).setBackgroundResource(R.drawable.keypad_count2);
    }

    /**
     * Appends one keypad digit to mBuf and mirrors the whole buffer in mInput.
     */
    public void processNumber(final String number) {
        // The buffer holds at most five characters, a minus sign included. A leading "0" is
        // dropped before the next digit, so "0" then "7" gives "7" ("-7" in minus mode).
        if (mBuf.length() < 5) {
            if(mBuf.length() > 0 && mBuf.charAt(0) == '0')
                mBuf.delete(0, 1);
            if(mBuf.length() == 0 && mCountMode == CountMode.NEGATIVE && !number.equals("0"))
                mBuf.append("-");
            mBuf.append(number);
            mInput.setText(mBuf.toString());
        } else {
            Toast.makeText(this, "超過顯示位數", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Empties the buffer but shows "0". Because processNumber drops a leading "0", the next digit
     * starts a fresh number.
     */
    public void cleanNumber() {
        int len = mBuf.length();
        if (len > 0) {
            mBuf.delete(0, len);
        }
        mInput.setText("0");
    }

    /**
     * Switches which of the size, color and count layouts is visible. Entering Count rebuilds the
     * whole table from mSize and the color lists, so counts typed earlier are lost unless saved.
     */
    private void changeMode(int mode) {
        if (mode != mMode) {
            mMode = mode;
            switch (mMode) {
                case IncomeMode.Size:
                    mLayoutSize.setVisibility(View.VISIBLE);
                    mLayoutColor.setVisibility(View.GONE);
                    mLayoutCount.setVisibility(View.GONE);
                    lTableView.setVisibility(View.GONE);
                    break;
                case IncomeMode.Color:
                    mLayoutSize.setVisibility(View.GONE);
                    mLayoutColor.setVisibility(View.VISIBLE);
                    mLayoutCount.setVisibility(View.GONE);
                    lTableView.setVisibility(View.GONE);
                    break;
                case IncomeMode.Count: {
                    // Old rows are removed before the new TableRowViews are added, so views with
                    // duplicate ids never coexist.
                    if (mLayoutRoot != null)
                        mLayoutRoot.removeAllViews();
                    mLayoutSize.setVisibility(View.GONE);
                    mLayoutColor.setVisibility(View.GONE);
                    mLayoutCount.setVisibility(View.VISIBLE);
                    lTableView.setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.layout_count)).setVisibility(View.VISIBLE);
                    mLayoutRoot = (LinearLayout) findViewById(R.id.root);
                    if (mSizeLink != null)
                        mSizeLink.clear();
                    mCountRow.clear();
                    mCountCell.clear();
                    // The two label columns come first, so size columns start at index 2.
                    mSizeLink.add("代碼");
                    mSizeLink.add("顏色");
                    // Example: mSize "S,M,L" gives the headers code, color, S, M, L, which is five
                    // columns.
                    String sizes[] = mSize.split(",");
                    for(int i = 0; i < sizes.length; i++)
                        mSizeLink.add(sizes[i]);

                    // The bound uses <= so there is one header row plus one row per color. Two
                    // colors give rows 0, 1 and 2 with keys 0, 100 and 200.
                    for(int i = 0; i <= (mArrayColorNumber.size()); i++) {
                        mCountRow.put(i, i * 100);
                        for(int k = 0; k < mSizeLink.size(); k++) {
                            if(i == 0) {
                                mCountCell.put(i * 100 + k, mSizeLink.get(k));
                            } else {
                                if(k == 0) {
                                    mCountCell.put(i * 100 + k, mArrayColorNumber.get(i-1));
                                } else if(k == 1) {
                                    mCountCell.put(i * 100 + k, mArrayColorName.get(i-1));
                                } else {
                                    mCountCell.put(i * 100 + k, "0");
                                }
                            }
                        }
                    }
                    // Counts are loaded only in DIRECT mode, from mCountList; in NORMAL mode every
                    // count cell stays "0".
                    if (mViewMode == ViewMode.DIRECT) {
                        try {
                            String N11[] = mCountList.split("，");
                            boolean chk = false;

                            // Every nonzero value of each row is tested. If every tested
                            // value divides by nUnit, the table opens in segments. With nUnit 6
                            // and row "12,0,18", the test passes and the cells show 2, 0, 3.
                            if (isUnit == 1) {
                                for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
                                    String N2[] = N11[nRow - 1].split(",");
                                    for (int xx = 0; xx < N2.length; xx++) {
                                        if (Utilis.toInt(N2[xx]) == 0) {
                                            continue;
                                        } else {
                                            if(Utilis.toInt(N2[xx]) % nUnit != 0) {
                                                chk = true;
                                                break;
                                            }
                                        }
                                    }
                                    if(chk)
                                        break;
                                }
                            }
                            // Segments are used only when nUnit is above 1 and no nonzero count
                            // failed the division test.
                            if(!chk && nUnit > 1) {
                                isUnit = 1;
                                ((Button) findViewById(R.id.btn_unit)).setText(nUnit + "段");
                            } else {
                                isUnit = 0;
                                ((Button) findViewById(R.id.btn_unit)).setText("件");
                            }
                            // Values are matched to columns by order (value index = column - 2).
                            // Extra values are ignored, and missing ones leave the cell at "0".
                            for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
                                String N2[] = N11[nRow - 1].split(",");
                                int nLevel2 = 0;
                                int nCellKey = mCountRow.get(nRow);
                                for (int i = 2; i < mSizeLink.size(); i++) {
                                    if(nLevel2 < N2.length) {
                                        int value = Utilis.toInt(N2[nLevel2]);
                                        if(isUnit == 1)
                                            value = Utilis.toInt(N2[nLevel2]) / nUnit;
                                        mCountCell.put(nCellKey + i, "" + value);
                                    }
                                    nLevel2++;
                                }
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Every row has the same number of equally sized cells, so row 0's cell layout
                    // is passed to each TableRowView.
                    ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
                    for(int i=0;i<=mArrayColorNumber.size();i++) {
                        TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink.size()];
                        for(int k=0; k < titles.length; k++)
                            titles[k] = new TableAdapter.TableCell(Wwidth/tabless - 8, tableHeight, 1);
                        table.add(new TableAdapter.TableRow(titles));
                    }
                    TableAdapter.TableRow tableRow = table.get(0);
                    for(int i=0;i<=mArrayColorNumber.size();i++) {
                        TableRowView row = new TableRowView(this, tableRow, i);
                        mLayoutRoot.addView(row);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Stores the edited cell's parsed value in mCountCell, then moves focus according to the key.
     * Enter or right goes to the next column and wraps to column 2 of the next row. Left goes back
     * one column, and from column 2 to the row above. Up and down stay in the column and stop at
     * the first and last rows. Stepping past either end of the grid focuses the save button.
     */
    private void onEDIT(int id, int row, int cell, int keyCode) {
        int nCellKey = mCountRow.get(row);
        EditText view = (EditText) mLayoutRoot.findViewById(id);
        // 設定目前的value
        int value = Utilis.toInt(view.getText().toString());
        // 最重要的兩行
        mCountCell.remove(nCellKey + cell);
        mCountCell.put(nCellKey + cell, String.valueOf(value));
        boolean finish = false;
        int nRow = row;
        int nCell = cell;
        // Example with columns up to 4 and rows up to 3: Enter on cell 104 focuses 202, and Enter
        // on cell 304 focuses the save button.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (cell + 1 < mSizeLink.size()) {
                nCell = cell + 1;
            } else {
                if (row + 1 < mCountRow.size()) {
                    nRow = row + 1;
                    nCell = 2;
                } else {
                    finish = true;
                }
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (cell - 1 >= 2) {
                    nCell = cell - 1;
                } else {
                    nCell = 2;
                    if (row - 1 >= 1) {
                        nRow = row - 1;
                    } else {
                        finish = true;
                    }
                }
            } else {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (row - 1 >= 1) {
                        nRow = row - 1;
                    }
                } else {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (row + 1 < mCountRow.size()) {
                            nRow = row + 1;
                        }
                    }
                }
            }
        }
        if (finish == false) {
            // Focus targets are found by id, which equals the mCountCell key row * 100 + column.
            int nid = nRow * 100 + nCell;
            EditText nview = (EditText) mLayoutRoot.findViewById(nid);
            nview.setSelection(0, nview.getText().toString().length());
            nview.requestFocus();
        } else {
            ((Button) findViewById(R.id.btn_save)).requestFocus();
        }
    }

    /**
     * Writes the buffer's value into every count cell and its EditText, replacing what was there.
     */
    private void onSetAll() {
        mAddValue = Utilis.toInt(mBuf.toString());
        for(int nRow = 1; nRow < mCountRow.size(); nRow++) {
            int nCellKey = mCountRow.get(nRow);
            for(int i=2;i<mSizeLink.size();i++) {
                int value = Utilis.toInt(mCountCell.get(nCellKey + i));
                value = mAddValue;
                mCountCell.remove(nCellKey + i);
                mCountCell.put(nCellKey + i, String.valueOf(value));
                EditText view = (EditText) mLayoutRoot.findViewById(
                        nCellKey + i);
                view.setText("" + value);
            }
        }
    }

    /**
     * Applies the keypad buffer to the table according to mode. NORMAL adds the buffer to the
     * tapped cell, or sets it to 0 when the buffer parses to 0: a cell of 5 with buffer "-2"
     * becomes 3. NORMAL keeps the buffer, so each further tap adds again. ROW fills the tapped row
     * and CELL fills the tapped column across all rows, and both then clear the buffer. EDIT
     * copies the cell's own text into mCountCell. ALL is handled by onSetAll, not here.
     */
    private void handleCount(int id,int row, int cell, int mode) {
        mAddValue = Utilis.toInt(mBuf.toString());
        if(mode == ChoiceMode.NORMAL) {
            int nCellKey = mCountRow.get(row);
            int value = Utilis.toInt(mCountCell.get(nCellKey + cell));
            if(mAddValue != 0)
                value = value + mAddValue;
            else
                value = mAddValue;

            mCountCell.remove(nCellKey + cell);
            mCountCell.put(nCellKey + cell, String.valueOf(value));
            EditText view = (EditText) mLayoutRoot.findViewById(
                    id);
            view.setText("" + value);
        }
        else if(mode == ChoiceMode.ROW) {
            int nCellKey = mCountRow.get(row);
            for (int i = 2; i < mSizeLink.size(); i++) {
                // 設定目前的value
                int value = Utilis.toInt(mCountCell.get(nCellKey + i));
                value = mAddValue;
                // 最重要的兩行
                mCountCell.remove(nCellKey + i);
                mCountCell.put(nCellKey + i,String.valueOf(value));
                EditText view = (EditText) mLayoutRoot.findViewById(
                        nCellKey+i);
                view.setText("" + value);
            }
            cleanNumber();
        }
        else if(mode == ChoiceMode.CELL) {
            for(int nRow=1; nRow < mCountRow.size(); nRow++) {
                int nCellKey = mCountRow.get(nRow);
                // 設定目前的value
                int value = Utilis.toInt(mCountCell.get(nCellKey + cell));
                value = mAddValue;
                // 最重要的兩行
                mCountCell.remove(nCellKey + cell);
                mCountCell.put(nCellKey + cell,String.valueOf(value));
                EditText view = (EditText) mLayoutRoot.findViewById(
                        nCellKey+cell);
                view.setText("" + value);
            }
            cleanNumber();
        }
        else if(mode == ChoiceMode.EDIT) {
            int nCellKey = mCountRow.get(row);
            EditText view = (EditText) mLayoutRoot.findViewById(id);
            // 設定目前的value
            int value = Utilis.toInt(view.getText().toString());
            // 最重要的兩行
            mCountCell.remove(nCellKey + cell);
            mCountCell.put(nCellKey + cell,String.valueOf(value));
        }
    }

    /**
     * Builds printer command text with one label block per count cell above zero. Each block
     * starts with "^KF" plus the format ID and ends with "E" and a "~P" copy count, with CRLF
     * between fields. Mode "0" reads the qdetail row for mMID; any other mode reads the newest
     * qitems row for the goods number given in search. Both branches read only the first row.
     */
    private String makeBarcode(String ID,String search,String sMode) {
        String sepa = "\r\n";
        SQLiteDatabase db = null;
        db = Utilis.getDB(AIncomePc.this);
        StringBuffer	sPrice = new StringBuffer();
        StringBuffer bufQ = new StringBuffer();
        Cursor cursorAlbun = null;
        if (sMode.equalsIgnoreCase("0")) {
            bufQ.append("select  * from qdetail");
            bufQ.append(" where MID='" + mMID + "'");
            cursorAlbun	= db.rawQuery(bufQ.toString(), null);
            if ((cursorAlbun != null) && (cursorAlbun.getCount() > 0)) {
                String Country;
                cursorAlbun.moveToFirst();
                // The country id is looked up in qc_country, and the raw COUNTRY column is printed
                // when no name is found.
                Cursor cs = db.rawQuery("select * from qc_country where _ID=" + cursorAlbun.getInt(cursorAlbun.getColumnIndex("COUNTRY")), null);
                if (cs.getCount() > 0) {
                    cs.moveToFirst();
                    Country	= cs.getString(cs.getColumnIndex("NAME"));
                } else {
                    Country	= cursorAlbun.getString(cursorAlbun.getColumnIndex("COUNTRY"));
                }
                cs.close();

                for (int nRow=1; nRow < mCountRow.size(); nRow++) {
                    int nCellKey = mCountRow.get(nRow);
                    for (int i = 2; i < mSizeLink.size(); i++) {
                        int printn = 0;
                        int value = Utilis.toInt(mCountCell.get(nCellKey + i));
                        if (value > 0) {
                            sPrice.append("^KF" + ID + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SOURCENO"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO"))) + "-");
                            // Cell key nCellKey + 0 holds this row's color number, and
                            // mCountCell.get(i) is the size header of column i. A goods number G,
                            // color 01 and size M give "G-01-M".
                            sPrice.append(mCountCell.get(nCellKey + 0) + "-");
                            sPrice.append(mCountCell.get(i) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNAME"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("COLORNO"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("COLOR"))) + sepa);
                            sPrice.append(mSplitSizes + sepa);
                            sPrice.append(mCountCell.get(nCellKey + 0) + sepa);
                            sPrice.append(mCountCell.get(nCellKey + 1) + sepa);
                            sPrice.append(mCountCell.get(i) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SUPPLY"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("BATCH"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P0"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P4"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P5"))) + sepa);
                            sPrice.append(season[cursorAlbun.getInt(cursorAlbun.getColumnIndex("SEASON"))] + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT"))) + sepa);
                            // getQuality always returns six entries, so this loop never overruns.
                            String quality[]	= getQuality(cursorAlbun.getString(cursorAlbun.getColumnIndex("QUALITY_ID")));
                            for (int s=0;s<6;s++)
                                sPrice.append(quality[s] + sepa);
                            sPrice.append(Country + sepa);
                            // getmCode reads mDefaultData, which getDefaultData fills from
                            // qc_default.
                            sPrice.append(getmCode(cursorAlbun,0) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT2"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("CREATEDATETIME"))) + sepa);

                            sPrice.append("E" + sepa);	//列印指令啟動
                            // Copies are rounded up to whole multiples of nbar. With nbar 3 and
                            // quantity 7, (3 - 1 + 7) / 3 = 3 copy commands.
                            printn = Utilis.toInt(mCountCell.get(nCellKey + i));
                            if(nbar > 1)
                                printn = (nbar - 1 + printn)/nbar;
                            sPrice.append("~P" + String.valueOf(printn) + sepa);	//列印指令
                        }
                    }
                }
            }
        } else {
            // The qitems variant prints UNIT2, COLORS and SIZES where mode "0" prints goods name,
            // color number, color and sizes. It also prints ORDDATE for the unit, the quality of
            // _ID 1, the raw country, and YEAR and FORMDATE at the end.
            bufQ.append("select distinct * from qitems");
            bufQ.append(" where GOODSNO=?");
            bufQ.append(" order by CREATEDATETIME DESC ");
            cursorAlbun	= db.rawQuery(bufQ.toString(), new String[]{String.valueOf(search)});
            if ((cursorAlbun != null) && (cursorAlbun.getCount() > 0)) {
                cursorAlbun.moveToFirst();
                for (int nRow=1; nRow < mCountRow.size(); nRow++) {
                    int nCellKey = mCountRow.get(nRow);
                    for (int i = 2; i < mSizeLink.size(); i++) {
                        int printn = 0;
                        int value = Utilis.toInt(mCountCell.get(nCellKey + i));
                        if (value > 0) {
                            sPrice.append("^KF" + ID + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SOURCENO"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO"))) + "-");
                            sPrice.append(mCountCell.get(nCellKey + 0) + "-");
                            sPrice.append(mCountCell.get(i) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNAME"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT2"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("COLORS"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SIZES"))) + sepa);
                            sPrice.append(mCountCell.get(nCellKey + 0) + sepa);
                            sPrice.append(mCountCell.get(nCellKey + 1) + sepa);
                            sPrice.append(mCountCell.get(i) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SUPPLY"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("BATCH"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P0"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P4"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P5"))) + sepa);
                            sPrice.append(season[cursorAlbun.getInt(cursorAlbun.getColumnIndex("SEASON"))] + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("ORDDATE"))) + sepa);
                            String quality[]	= getQuality("1");
                            for (int s=0;s<6;s++)
                                sPrice.append(quality[s] + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("COUNTRY"))) + sepa);
                            sPrice.append(getmCode(cursorAlbun,1) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("YEAR"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("FORMDATE"))) + sepa);

                            sPrice.append("E" + sepa);	//列印指令啟動
                            printn = Utilis.toInt(mCountCell.get(nCellKey + i));
                            if(nbar > 1)
                                printn = (nbar - 1 + printn)/nbar;
                            sPrice.append("~P" + String.valueOf(printn) + sepa);	//列印指令
                        }
                    }
                }
            }
        }
        db.close();
        cursorAlbun.close();
        return sPrice.toString();
    }

    /**
     * Loads the first qc_default row into mDefaultData: year, employee, output flags and the four
     * Ca..Cd triples that getmCode uses. With no rows, mDefaultData keeps its previous value,
     * which is null before the first successful call.
     */
    private void getDefaultData() {
        Cursor cursor = null;
        SQLiteDatabase sdb = null;
        sdb = Utilis.getDB(AIncomePc.this);
        if (sdb != null) {
            cursor = sdb.rawQuery("select * from qc_default", null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        mDefaultData = new DefaultData();
                        mDefaultData.nYear = cursor.getInt(cursor.getColumnIndex("YEAR"));
                        mDefaultData.employ = cursor.getString(cursor.getColumnIndex("EMPLOY"));
                        mDefaultData.nBarOut = cursor.getInt(cursor.getColumnIndex("BAROUT"));
                        mDefaultData.nFileOut = cursor.getInt(cursor.getColumnIndex("FILEOUT"));
                        mDefaultData.nPrintOut = cursor.getInt(cursor.getColumnIndex("PRINTOUT"));
                        mDefaultData.nCa1 = cursor.getInt(cursor.getColumnIndex("CA1"));
                        mDefaultData.nCa2 = cursor.getInt(cursor.getColumnIndex("CA2"));
                        mDefaultData.nCa3 = cursor.getInt(cursor.getColumnIndex("CA3"));
                        mDefaultData.nCb1 = cursor.getInt(cursor.getColumnIndex("CB1"));
                        mDefaultData.nCb2 = cursor.getInt(cursor.getColumnIndex("CB2"));
                        mDefaultData.nCb3 = cursor.getInt(cursor.getColumnIndex("CB3"));
                        mDefaultData.nCc1 = cursor.getInt(cursor.getColumnIndex("CC1"));
                        mDefaultData.nCc2 = cursor.getInt(cursor.getColumnIndex("CC2"));
                        mDefaultData.nCc3 = cursor.getInt(cursor.getColumnIndex("CC3"));
                        mDefaultData.nCd1 = cursor.getInt(cursor.getColumnIndex("CD1"));
                        mDefaultData.nCd2 = cursor.getInt(cursor.getColumnIndex("CD2"));
                        mDefaultData.nCd3 = cursor.getInt(cursor.getColumnIndex("CD3"));
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
            sdb.close();
        }
    }

    /**
     * Builds a code from up to four segments taken from eight fields of the current row. The
     * fields, numbered from 1, are: P3 padded, P5, P2, P0, SUPPLY, the date as yyMMdd, P4 and P1
     * padded. In each triple, field 1 picks the field, field 2 is the 1-based start and field 3 is
     * the length. A segment whose pick or start is 0 is skipped.
     */
    private String getmCode(Cursor cursor,int check) {
        StringBuffer	sPrice = new StringBuffer();
        String PR3 = cursor.getInt(cursor.getColumnIndex("P3")) + "";
        // One-digit values get "00" and two- or three-digit values get "0": 7 becomes "007", 45
        // becomes "045" and 123 becomes "0123".
        if(PR3.length() == 3 || PR3.length() == 2)
            PR3 = "0" + PR3;
        else if(PR3.length() == 1)
            PR3 = "00" + PR3;

        String PR1 = cursor.getInt(cursor.getColumnIndex("P1")) + "";
        if(PR1.length() == 3 || PR1.length() == 2)
            PR1 = "0" + PR1;
        else if(PR1.length() == 1)
            PR1 = "00" + PR1;

        String dDay = "CREATEDATETIME";
        if(check == 1)
            dDay = "FORMDATE";
        // The date column must be at least eight characters; a value shaped yyyy-MM-dd gives
        // yyMMdd. Fields are joined and re-split on ",", so a comma inside any column shifts the
        // later fields.
        String code[] = (PR3 + "," + cursor.getString(cursor.getColumnIndex("P5")) + "," +cursor.getString(cursor.getColumnIndex("P2")) + "," + cursor.getString(cursor.getColumnIndex("P0")) + "," + cursor.getString(cursor.getColumnIndex("SUPPLY"))+","+ cursor.getString(cursor.getColumnIndex(dDay)).substring(2,4) +cursor.getString(cursor.getColumnIndex(dDay)).substring(5,7)+cursor.getString(cursor.getColumnIndex(dDay)).substring(8)+","+cursor.getString(cursor.getColumnIndex("P4"))+","+PR1).split(",");
        if(mDefaultData.nCa1 > 0 && mDefaultData.nCa2 > 0){

            // A field shorter than start + length - 1 is appended whole; otherwise that slice is
            // cut. Field "0123" with start 2 and length 2 needs length 3 or more, so substring(1,
            // 3) gives "12".
            if(code[mDefaultData.nCa1-1].length() < mDefaultData.nCa3+mDefaultData.nCa2-1){
                sPrice.append(code[mDefaultData.nCa1-1]);
            }else
                sPrice.append(code[mDefaultData.nCa1-1].substring(mDefaultData.nCa2-1,mDefaultData.nCa3-1+mDefaultData.nCa2));

        }

        if(mDefaultData.nCb1 > 0 && mDefaultData.nCb2 > 0){
            if(code[mDefaultData.nCb1-1].length() < mDefaultData.nCb3+mDefaultData.nCb2-1){
                sPrice.append(code[mDefaultData.nCb1-1]);
            }else
                sPrice.append(code[mDefaultData.nCb1-1].substring(mDefaultData.nCb2-1,mDefaultData.nCb3-1+mDefaultData.nCb2));

        }


        if(mDefaultData.nCc1 > 0 && mDefaultData.nCc2 > 0){
            if(code[mDefaultData.nCc1-1].length() < mDefaultData.nCc3+mDefaultData.nCc2-1){
                sPrice.append(code[mDefaultData.nCc1-1]);
            }else
                sPrice.append(code[mDefaultData.nCc1-1].substring(mDefaultData.nCc2-1,mDefaultData.nCc3-1+mDefaultData.nCc2));

        }


        if(mDefaultData.nCd1 > 0 && mDefaultData.nCd2 > 0){
            if(code[mDefaultData.nCd1-1].length() < mDefaultData.nCd3+mDefaultData.nCd2-1){
                sPrice.append(code[mDefaultData.nCd1-1]);
            }else
                sPrice.append(code[mDefaultData.nCd1-1].substring(mDefaultData.nCd2-1,mDefaultData.nCd3-1+mDefaultData.nCd2));

        }
        return	sPrice.toString();
    }

    /**
     * Opens a TCP socket to the label printer and writes sendText. Format 4 goes to the DEV ini
     * address and port instead of the BAR_IP printer. Each outcome, including each failure type,
     * is reported with a toast, and the socket is closed in finally.
     */
    private void outBarcode(String sendText,int xyz) {
        String address = barStr[1];
        int port = Utilis.toInt(barStr[2]);
        if(xyz == 4) {
            address = Utilis.getIni(this,"SYS","DEV", 5);
            port = Utilis.toInt(Utilis.getIni(this,"SYS","DEV", 6));
        }

        Socket socket = null;
        try{
            socket = new Socket();
            Utilis.connect(socket, address, port, 5000);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // The text goes out as Big5 bytes. On Android the default charset is UTF-8, so the
            // intermediate String equals sendText.
            byte[] data = new String(sendText.getBytes("UTF8")).getBytes("BIG5");
            SystemClock.sleep(500);
            Utilis.write(out, data);
            SystemClock.sleep(500);
            // The existing comment: without flush the bytes stay buffered and are never sent.
            out.flush();		//沒flush會存入buff，就不會傳出
            Toast.makeText(this, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
        } catch (UnknownHostException e) {
            Toast.makeText(this, "InetAddress物件建立失敗!!", Toast.LENGTH_LONG).show();
        } catch (SocketException e){
            Toast.makeText(this, "socket建立失敗", Toast.LENGTH_LONG).show();
        } catch (IOException e){
            Toast.makeText(this, "傳送失敗", Toast.LENGTH_LONG).show();
        } finally {
            try {
                if (socket != null)
                    socket.close();
            } catch (IOException e) {
                Toast.makeText(this, "socket關閉失敗", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns six quality strings from columns 1 to 6 of the qc_quality row with this _ID. The
     * second, fourth and sixth get a "%" suffix. Empty or null columns, or a missing row, give "
     * ", so label lines never go blank.
     */
    private String[] getQuality(String ID) {
        String quality[]	= {" "," "," "," "," "," "};
        SQLiteDatabase db=Utilis.getDB(this);
        String SQLask	= "select * from qc_quality where _ID=?";
        Cursor cs = db.rawQuery(SQLask, new String[]{String.valueOf(ID)});
        if (cs.getCount() > 0) {
            cs.moveToFirst();
            for (int i=0;i<6;i++) {
                if(cs.getString(i + 1) == null || cs.getString(i + 1).length() == 0)
                    quality[i]	= " ";
                else {
                    if (i % 2 == 1)
                        quality[i]	= cs.getString(i + 1) + "%";
                    else
                        quality[i]	= cs.getString(i + 1);
                }
            }
        }
        db.close();
        cs.close();
        return quality;
    }

    /**
     * Packs the table for storage. Color numbers and names are joined with "，" and sizes with ",";
     * each is deduplicated in first-seen order. Counts are stored with sizes by ",", colors by
     * "，". Example: colors A and B, sizes S and M, with rows 1,2 and 3,0 give "1,2，3,0" and a
     * total of 6. Modes 0 and 1 also update qdetail; every successful path sets the activity
     * result.
     */
    public boolean saveData() {
        SQLiteDatabase dbC=Utilis.getDB(AIncomePc.this);
        String JSizes[]={"","",""};
        // Fixed 31 by 31 grid, so the table must hold at most 31 colors and 31 sizes. Unfilled
        // slots stay "0" so every row prints the same number of values.
        String colsiz[][] = new String[31][31];
        String colorNoList[] = new String[1];
        String colorNameList[] = new String[1];
        String sizeList[] = new String[1];
        String cntList = "";
        int colorLast = -1;
        int sizeLast = -1;
        int xNumber[] = new int[1];

        for(int y=0;y<=30;y++)
            for(int z=0;z<=30;z++)
                colsiz[y][z]="0";
        sizeList[0] = "";
        colorNoList[0] = "";
        colorNameList[0] = "";

        int totalIn = 0;

        for(int i = 0; i < mArrayColorNumber.size(); i++) {
            //先把色號存起來，判斷重複，最後再轉成TXT就好
            String Coln = mArrayColorNumber.get(i);
            String Col = mArrayColorName.get(i);
            int chk1 = -1;
            for(int z=0;z<=colorLast;z++) {
                if (colorNoList[z].equalsIgnoreCase(Coln))
                    chk1=z;
            }
            if(chk1<0) {
                colorLast++;
                if(colorLast>0){
                    JSizes[0]=JSizes[0]+"，";
                    JSizes[1]=JSizes[1]+"，";
                }
                JSizes[0]=JSizes[0]+Coln;
                JSizes[1]=JSizes[1]+Col;
                colorNoList = JSizes[0].split("，");
                colorNameList = JSizes[1].split("，");
            }
        }

        for(int nRow = 1; nRow < mCountRow.size(); nRow++) {     // first row = size header, skip.
            int nCellKey = mCountRow.get(nRow);
            for(int j = 2; j < mSizeLink.size(); j++) {           // first columns = color code and name, skip.
                //先把size SAVE起來，記錄
                String value = mCountCell.get(nCellKey + j);
                // Counts shown in segments are stored as pieces: with nUnit 6, a cell showing 2 is
                // saved as 12 and adds 12 to totalIn.
                if(isUnit == 1 && nUnit > 1) {
                    if(Utilis.toInt(value) != 0)
                        value = "" + Utilis.toInt(value) * nUnit;
                }
                //判斷重複的SIZE
                int chk2 = -1;
                for(int w=0;w<=sizeLast;w++) {
                    if (sizeList[w].equalsIgnoreCase(mSizeLink.get(j)))
                        chk2=w;
                }
                if(chk2<0) {
                    //SIZE尚未存過，新增至SIZE變數
                    sizeLast++;
                    if(sizeLast>0)
                        JSizes[2]=JSizes[2]+",";
                    JSizes[2]=JSizes[2]+mSizeLink.get(j);
                    sizeList=JSizes[2].split(",");
                    chk2=sizeLast;
                }
                colsiz[nRow-1][chk2] = value;
                totalIn+=Utilis.toInt(value);
            }
        }
        //color集體跑
        for(int i=0;i<=colorLast;i++){
            if(i>0)
                cntList=cntList+"，";
            for(int j=0;j<=sizeLast;j++) {
                if(j>0)
                    cntList=cntList+",";
                cntList=cntList+colsiz[i][j];
            }
        }
        // Only modes 0 and 1 write to qdetail. A failed update returns false without setting a
        // result, so the caller leaves the table open.
        if(mItemMode < 2) {
            ContentValues values = new ContentValues();
            values.put("SIZE", JSizes[2]);
            values.put("COLOR", JSizes[1]);
            values.put("COLORNO", JSizes[0]);
            values.put("INLIST", cntList);
            values.put("IMPO", totalIn);
            String[] args = {String.valueOf(mMID)};
            int success = dbC.update("qdetail", values, "MID=?", args);
            if (success > 0) {
                Toast.makeText(this, "修改資料成功", Toast.LENGTH_SHORT).show();
                mItemData = DBUtil.CItem.getData(this, mMID, false);
                // The upload is started before this method returns, so it runs while the caller
                // still sees this activity.
                if(DSend[8].equalsIgnoreCase("1")) {
                    Toast.makeText(this, "單品上傳雲端!!", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(this, MakeTransDetail.class);
                    intent.putExtra("make_batch", mItemData.batch);
                    intent.putExtra("make_mode", 0);
                    intent.putExtra("make_kind", 0);
                    intent.putExtra("make_user", mItemData.GoodsNo);
                    intent.putExtra("make_01", "1");
                    startActivity(intent);
                }
            } else {
                Toast.makeText(this, "修改資料失敗", Toast.LENGTH_SHORT).show();
                dbC.close();
                return false;
            }
        }
        dbC.close();

        //回傳
        Intent intent = new Intent();
        intent.putExtra("item_impo", totalIn);
        intent.putExtra("item_size", JSizes[2]);
        intent.putExtra("item_color", JSizes[1]);
        intent.putExtra("item_colorno", JSizes[0]);
        intent.putExtra("item_countlist", cntList);
        intent.putExtra("unitprice", Utilis.toDouble(mUnitprice.getText().toString()));
        intent.putExtra("discount", Utilis.toDouble(mDiscount.getText().toString()));
        setResult(RESULT_OK, intent);
        return true;
    }

    /**
     * Returns the PIC value of the qc_color row whose NO equals key, or 0 when no row matches.
     */
    private int ColorGetnumber(Context mContext,String key) {
        int		number = 0;
        SQLiteDatabase db = null;
        db = Utilis.getDB(mContext);
        StringBuffer mySqlBuf = new StringBuffer();
        mySqlBuf.append("select distinct NO,PIC from qc_color where NO=?");
        Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(key)});
        if (cs.getCount() > 0) {
            cs.moveToFirst();
            number = cs.getInt(1);
        }
        db.close();
        cs.close();
        return number;
    }

    /**
     * One qc_color row: database id, number, PIC as an int color and display text.
     */
    public class ColorData {
        int		id;
        String	number;
        int		color;
        String	name;
    }
    class IncomeData {
        int		nColor	= 0;	//目前顏色
        String	strColor	= null;	//目前顏色
        ArrayList<Integer> countlist = new ArrayList<Integer>();
    }
    class SizeData {
        int id;
        String	strSize;
    }

    /**
     * Loads every qc_color row ordered by NO when constructed. Its positions are the keys used in
     * mColorCheckList, so onCreate must create it before matching the passed color numbers.
     */
    public class ColorAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private LinkedList<ColorData>	mList = null;

        public ColorAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mList = new LinkedList<ColorData>();
            getData(context);
        }

        public ColorData getColorData(int pos) {
            return mList.get(pos);
        }

        public String getColorName(int pos) {
            return mList.get(pos).name;
        }

        public String getColorNumber(int pos) {
            return mList.get(pos).number;
        }

        public void getData(Context context) {
            if (mList != null)
                mList.clear();
            SQLiteDatabase db = Utilis.getDB(context);
            Cursor cursor = db.rawQuery("select * from qc_color order by NO", null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        for (int i=0;i<cursor.getCount();i++) {
                            ColorData data = new ColorData();
                            data.id = cursor.getInt(cursor.getColumnIndex("_ID"));
                            data.color = cursor.getInt(cursor.getColumnIndex("PIC"));
                            data.name = cursor.getString(cursor.getColumnIndex("TXT"));
                            data.number = cursor.getString(cursor.getColumnIndex("NO"));
                            mList.add(data);
                            cursor.moveToNext();
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
            db.close();
        }

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycles rows through ViewHolder and shows each color's swatch, number and name, with
         * the check state taken from mColorCheckList.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_color, null);
                holder = new ViewHolder();
                holder.textName = (TextView) convertView.findViewById(R.id.text_name);
                holder.textColor = (ImageView) convertView.findViewById(R.id.text_color);
                holder.check = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.check.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ColorData data = mList.get(position);
            holder.textColor.setBackgroundColor(data.color);
            holder.textName.setText(data.number + " " + data.name);
            // The old listener is detached before setChecked, so setting the check state of a
            // recycled row does not fire the RadioCheck of its previous position.
            holder.check.setOnCheckedChangeListener(null);
            holder.check.setChecked(mColorCheckList.containsKey(position));
            holder.check.setOnCheckedChangeListener(new RadioCheck(position));
            // A color is pre-checked when its number is one of the entries of the colorno string.
            // Because the listener is set first, this also runs
            // RadioCheck and adds the color if its position is not yet marked.
            if(AIncomePc.this.mSplitColorNo != null && AIncomePc.this.mSplitColorNo.length() > 0) {
                if(("，" + AIncomePc.this.mSplitColorNo + "，").indexOf("，" + data.number + "，") >= 0) {
                    holder.check.setChecked(true);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView textColor;
            TextView textName;
            CheckBox check;
        }

        /**
         * Keeps mColorCheckList and the parallel color lists in step with a checkbox. Checking
         * adds the color once, guarded by the map key; unchecking removes the first list entry
         * with that number.
         */
        private class RadioCheck implements CompoundButton.OnCheckedChangeListener {
            private int mPosition = 0;

            public RadioCheck(int nPos) {
                super();
                mPosition = nPos;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ColorData data = mList.get(mPosition);
                if(isChecked) {
                    if(!mColorCheckList.containsKey(mPosition)) {
                        mColorCheckList.put(mPosition, 1);
                        //add
                        mArrayColorNumber.add(data.number);
                        mArrayColorName.add(data.name);
                    }
                } else {
                    if(mColorCheckList.containsKey(mPosition)) {
                        mColorCheckList.remove(mPosition);
                        //delete
                        for(int i = 0; i < mArrayColorNumber.size(); i++) {
                            if(mArrayColorNumber.get(i).equalsIgnoreCase(data.number)) {
                                mArrayColorNumber.remove(i);
                                mArrayColorName.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * One table row of EditTexts. Each cell id is position * 100 + column, which matches its
     * mCountCell key, and a missing key shows "X". Count cells, from row 1 and column 2 on, are
     * editable and get Clickable and ClickDown. Header cells are grey, and color-code cells are
     * tinted from the third ";" field of DBUtil.ColorGetTxt.
     */
    public class TableRowView extends LinearLayout {
        public TableRowView(Context context, TableAdapter.TableRow tableRow,int position) {
            super(context);
            setOrientation(HORIZONTAL);
            for (int i = 0; i < tableRow.getSize(); i++) {
                TableAdapter.TableCell tableCell = tableRow.getCellValue(i);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tableCell.width,tableCell.height);
                layoutParams.setMargins(0, 0, 1, 1);
                EditText textCell = new EditText(context);
                textCell.setSingleLine();
                textCell.setGravity(Gravity.CENTER);
                textCell.setBackgroundColor(Color.WHITE);
                if(mCountRow.containsKey(position)) {
                    int key = mCountRow.get(position);
                    if(mCountCell.containsKey(key + i)) {
                        textCell.setText(String.valueOf(mCountCell.get(key + i)));
                    } else {
                        textCell.setText("X");
                    }
                } else {
                    textCell.setText("X");
                }
                textCell.setId(position * 100 + i);
                textCell.setTextColor(Color.BLACK);
                if(position >= 1 && i >= 2) {
                    textCell.setOnClickListener(
                            new AIncomePc.Clickable(position, i));
                    textCell.setOnKeyListener(
                            new AIncomePc.ClickDown(position, i));
                    textCell.setInputType(InputType.TYPE_CLASS_PHONE);
                    textCell.setBackgroundResource(R.drawable.keypad_table);

                    // The first count cell gets focus with its text selected, so typing replaces
                    // the value.
                    if(position == 1 && i == 2) {
                        textCell.setSelection(0, textCell.getText().toString().length());
                        textCell.requestFocus();
                    }
                } else {
                    if(position > 0 && i == 0) {
                        // ColorGetTxt must return at least three ";" fields, or colors[2] throws.
                        String colors[] = DBUtil.ColorGetTxt(AIncomePc.this, textCell.getText().toString()).split(";");
                        textCell.setBackgroundColor(Utilis.toInt(colors[2]));
                    } else {
                        textCell.setBackgroundColor(Color.rgb(208, 208, 208));
                    }
                }
                addView(textCell, layoutParams);
            }
            setBackgroundColor(Color.BLACK);
        }

    }

    /**
     * Handles the discount presets, the price and discount fields, and the six command buttons.
     * The meaning of the top four buttons depends on mItemMode. Unknown ids fall into the nested
     * switch under default.
     */
    class MainClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Utilis.runVibrate(AIncomePc.this);
            switch (id) {
                default:
                    switch (id) {
                        case R.id.btn_disc1:
                            mDiscount.setText(BD1.getText().toString());
                            break;
                        case R.id.btn_disc2:
                            mDiscount.setText(BD2.getText().toString());
                            break;
                        case R.id.btn_disc3:
                            mDiscount.setText(BD3.getText().toString());
                            break;
                        case R.id.btn_disc4:
                            mDiscount.setText(BD4.getText().toString());
                            break;
                        case R.id.btn_disc5:
                            mDiscount.setText(BD5.getText().toString());
                            break;
                        case R.id.btn_disc6:
                            mDiscount.setText(BD6.getText().toString());
                            break;
                        case R.id.btn_disc7:
                            mDiscount.setText(BD7.getText().toString());
                            break;
                        case R.id.btn_disc8:
                            mDiscount.setText(BD8.getText().toString());
                            break;
                        case R.id.btn_disc9:
                            mDiscount.setText(BD9.getText().toString());
                            break;
                        // Tapping the price or discount field moves the keypad buffer into it,
                        // then empties both the buffer and mInput.
                        case R.id.text_price:
                            mUnitprice.setText(mBuf.toString());
                            mBuf.delete(0, mBuf.toString().length());
                            mBuf.append("");
                            aInput = "";
                            mInput.setText("");
                            mInput.requestFocus();
                            break;
                        case R.id.text_discount:
                            mDiscount.setText(mBuf.toString());
                            mBuf.delete(0, mBuf.toString().length());
                            mBuf.append("");
                            aInput = "";
                            mInput.setText("");
                            mInput.requestFocus();
                            break;
                    }
                    break;
                case R.id.btn_size:
                    // Leaving the count table rebuilds it on return, so unsaved counts are lost.
                    // The dialog asks first, and resetting mViewMode to NORMAL stops the rebuild
                    // from reloading the original count list.
                    if (mItemMode < 2) {
                        if (mMode == IncomeMode.Count) {
                            DialogUtilis.showDialogChk(AIncomePc.this, "訊息提示", "警告!此資料未存取，若是離開此頁資料將會清空，請問是否離開?",
                                    new IReqCallback(){
                                        @Override
                                        public void onAction() {
                                            mViewMode = ViewMode.NORMAL;
                                            changeMode(IncomeMode.Size);
                                        }
                                    });
                        } else {
                            if (mMode != IncomeMode.Size) {
                                changeMode(IncomeMode.Size);
                            }
                        }
                    } else if(mItemMode == 3) {
                        Toast.makeText(AIncomePc.this, "目前選中MID : " + mBatch, Toast.LENGTH_SHORT).show();
                        String sendS = makeBarcode("1",mBatch,"0");
                        outBarcode(sendS,1);
                        finish();
                    } else if(mItemMode == 4) {
                        Toast.makeText(AIncomePc.this, "目前選中貨號 : " + mBatch, Toast.LENGTH_SHORT).show();
                        String sendS = makeBarcode("1",mBatch,"1");
                        outBarcode(sendS,1);
                        finish();
                    } else if(mItemMode == 5) {
                        Toast.makeText(AIncomePc.this, "目前選中貨號 : " + mBatch, Toast.LENGTH_SHORT).show();
                        String sendS = makeBarcode("1",mBatch,"0");
                        outBarcode(sendS,1);
                    }
                    break;
                case R.id.btn_color:
                    if (mItemMode < 2) {
                        if (mMode == IncomeMode.Count) {
                            DialogUtilis.showDialogChk(AIncomePc.this, "訊息提示", "警告!此資料未存取，若是離開此頁資料將會清空，請問是否離開?",
                                    new IReqCallback(){
                                        @Override
                                        public void onAction() {
                                            mViewMode = ViewMode.NORMAL;
                                            changeMode(IncomeMode.Color);
                                        }
                                    });
                        } else {
                            if (mMode != IncomeMode.Color) {
                                changeMode(IncomeMode.Color);
                            }
                        }
                    } else if(mItemMode == 3) {
                        String sendS = makeBarcode("2",mBatch +"",	"0");
                        outBarcode(sendS,2);
                        finish();
                    } else if(mItemMode == 4) {
                        String sendS = makeBarcode("2",mBatch,	"1");
                        outBarcode(sendS,2);
                        finish();
                    } else if(mItemMode == 5) {
                        String sendS = makeBarcode("2",mBatch,	"0");
                        outBarcode(sendS,2);
                    }
                    break;
                case R.id.btn_count:
                    if (mItemMode < 2) {
                        // The count table needs a size string and at least one checked color.
                        if (mSize == null || mSize.length() <= 0) {
                            Toast.makeText(AIncomePc.this, "請先選擇 Size", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (mColorCheckList.size() <= 0) {
                            Toast.makeText(AIncomePc.this, "請選擇任一顏色", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        changeMode(IncomeMode.Count);
                    } else if(mItemMode == 3) {
                        String sendS = makeBarcode("3",mBatch,	"0");
                        outBarcode(sendS,3);
                        finish();
                    } else if(mItemMode == 4) {
                        String sendS = makeBarcode("3",mBatch,	"1");
                        outBarcode(sendS,3);
                        finish();
                    } else if(mItemMode == 5) {
                        String sendS = makeBarcode("3",mBatch,	"0");
                        outBarcode(sendS,3);
                    }
                    break;
                case R.id.btn_save:
                    // Saving works only from the count table. In modes 0 and 1 a successful save
                    // switches to label mode 3 on the same screen; mode 2 closes.
                    if (mItemMode <= 2) {
                        if (mMode == IncomeMode.Count) {
                            if(saveData()) {
                                if(mItemMode < 2) {
                                    mItemMode = 3;
                                    ((Button) findViewById(R.id.btn_size)).setText("吊牌1");
                                    ((Button) findViewById(R.id.btn_color)).setText("吊牌2");
                                    ((Button) findViewById(R.id.btn_count)).setText("條碼3");
                                    ((Button) findViewById(R.id.btn_save)).setText("條碼4");
                                    getDefaultData();
                                } else {
                                    finish();
                                }
                            }
                        } else
                            Toast.makeText(AIncomePc.this, "訊息提示!請於數量頁面存取資料", Toast.LENGTH_SHORT).show();
                    } else if(mItemMode == 3) {
                        // Format 4 goes to the DEV ini printer, because outBarcode switches
                        // address when its second argument is 4.
                        String sendS = makeBarcode("4",mBatch,"0");
                        outBarcode(sendS,4);
                        finish();
                    } else if(mItemMode == 4) {
                        String sendS = makeBarcode("4",mBatch,"1");
                        outBarcode(sendS,4);
                        finish();
                    } else if(mItemMode == 5) {
                        // In mode 5 saveData skips the database update (mode is not below 2) and
                        // only sets the result.
                        if(saveData())
                            finish();
                    }
                    break;
                case R.id.btn_exit:
                    finish();
                    break;
                case R.id.btn_unit:
                    // Toggles the table between segments and pieces. Segments to pieces multiplies
                    // every count by nUnit. Pieces to segments first checks that every nonzero
                    // count divides by nUnit; with nUnit 6, a 12 becomes 2, but a single 13 blocks
                    // the whole change and shows a toast.
                    if (nUnit > 1) {
                        if (isUnit == 1) {
                            // 段轉件，循環乘上數值
                            for(int nRow=1; nRow < mCountRow.size(); nRow++) {
                                int nCellKey = mCountRow.get(nRow);
                                for (int i = 2; i < mSizeLink.size(); i++) {
                                    // 設定目前的value
                                    int value = Utilis.toInt(
                                            mCountCell.get(nCellKey + i)) * nUnit;
                                    // 最重要的兩行
                                    mCountCell.remove(nCellKey + i);
                                    mCountCell.put(nCellKey + i,String.valueOf(value));
                                    TextView view = (TextView) mLayoutRoot.findViewById(
                                            nCellKey+i);
                                    view.setText("" + value);
                                }
                            }
                            isUnit = 0;
                            ((Button) findViewById(R.id.btn_unit)).setText("件");
                        } else {
                            boolean err = false;
                            // 件轉段，循環除以數值，有無法整除時不轉換
                            for(int nRow=1; nRow < mCountRow.size(); nRow++) {
                                int nCellKey = mCountRow.get(nRow);
                                for (int i = 2; i < mSizeLink.size(); i++) {
                                    if(Utilis.toInt(mCountCell.get(nCellKey + i)) != 0 &&
                                            (Utilis.toInt(mCountCell.get(nCellKey + i)) % nUnit) != 0) {
                                        err = true;
                                        break;
                                    }
                                }
                                if(err)
                                    break;
                            }
                            if (!err) {
                                for(int nRow=1; nRow < mCountRow.size(); nRow++) {
                                    int nCellKey = mCountRow.get(nRow);
                                    for (int i = 2; i < mSizeLink.size(); i++) {
                                        // 設定目前的value
                                        if(Utilis.toInt(mCountCell.get(nCellKey + i)) != 0) {
                                            int value = Utilis.toInt(mCountCell.get(nCellKey + i)) / nUnit;
                                            // 最重要的兩行
                                            mCountCell.remove(nCellKey + i);
                                            mCountCell.put(nCellKey + i, String.valueOf(value));
                                            TextView view = (TextView) mLayoutRoot.findViewById(
                                                    nCellKey + i);
                                            view.setText("" + value);
                                        }
                                    }
                                }
                                isUnit = 1;
                                ((Button) findViewById(R.id.btn_unit)).setText(nUnit + "段");
                            } else {
                                Toast.makeText(AIncomePc.this, "沒有整除,(件)無法換算為(段)", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * A long press on the plus button reloads counts from qitems in mode 2 for kind "10". It
     * resets every cell to the cleared buffer's value and adds any color or size rows missing from
     * the table. Each color and size cell then shows -(SUM1 - SUM3 - SUM4) when that differs from
     * zero: sums 10, 3 and 2 show "-5". Returning false lets the button's click fire as well, so
     * the sign mode also toggles.
     */
    class MainLongClick implements View.OnLongClickListener	{
        @Override
        public boolean onLongClick(View v)
        {
            int id = v.getId();
            Utilis.runVibrate(AIncomePc.this);
            switch(id) {
                case R.id.btn_opreate_plus:
                    if(mKind.equalsIgnoreCase("10") && mBatch.length() > 0 && mItemMode == 2) {
                        SQLiteDatabase db = null;
                        db = Utilis.getDB(AIncomePc.this);
                        Cursor cs = db.rawQuery("select COLOR, UNIT1, SIZE, sum(UNIT10) as SUM1, sum(UNIT30) as SUM3, sum(UNIT40) as SUM4 from qitems where GOODSNO=? group by COLOR, UNIT1, SIZE",
                                new String[]{mBatch});
                        if(cs.getCount() > 0) {
                            // Clears the buffer, then writes its value into every count cell
                            // before the sums are applied.
                            cleanNumber();
                            onSetAll();
                            cs.moveToFirst();
                            for(int xx = 0; xx < cs.getCount(); xx++) {
                                int colchk = -1;
                                int sizchk = -1;
                                for(int i = 0; i < mArrayColorNumber.size(); i++) {
                                    if(mArrayColorNumber.get(i).equalsIgnoreCase(cs.getString(0))) {
                                        colchk = i;
                                        break;
                                    }
                                }
                                for(int k = 2; k < mSizeLink.size(); k++) {
                                    if(mSizeLink.get(k).equalsIgnoreCase(cs.getString(2))) {
                                        sizchk = k;
                                        break;
                                    }
                                }
                                if(colchk < 0) {
                                    //新增
                                    mArrayColorNumber.add(cs.getString(0));
                                    mArrayColorName.add(cs.getString(1));
                                    colchk = mArrayColorNumber.size()-1;
                                    // A new color becomes the next row, keyed (index + 1) * 100,
                                    // with its code and name cells filled.
                                    mCountRow.put(colchk + 1, (colchk + 1) * 100);
                                    mCountCell.put(((colchk + 1) * 100), cs.getString(0));
                                    mCountCell.put(((colchk + 1) * 100 + 1), cs.getString(1));
                                    for(int k = 2;k <= mSizeLink.size() + 1; k++)
                                        mCountCell.put(((colchk + 1) * 100 + k), "0");
                                }
                                if(sizchk < 0) {
                                    //新增
                                    mSizeLink.add(cs.getString(2));
                                    sizchk = mSizeLink.size() - 1;
                                    // A new size becomes the next column; its header sits at key
                                    // equal to the column index, and every row gets a "0" cell
                                    // there.
                                    mCountCell.put(sizchk, cs.getString(2));
                                    for(int i = 1; i <= mArrayColorNumber.size(); i++)
                                        mCountCell.put((i * 100 + sizchk), "0");
                                }
                                if (cs.getInt(3) - cs.getInt(4) - cs.getInt(5) != 0)
                                    mCountCell.put(((colchk+1) * 100 + sizchk), "-" + String.valueOf(cs.getInt(3) - cs.getInt(4) - cs.getInt(5)));
                                cs.moveToNext();
                            }
                        }
                        db.close();
                        cs.close();
                    }

                    //刷新
                    if (mLayoutRoot != null)
                        mLayoutRoot.removeAllViews();
                    ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
                    for(int i=0;i<=mArrayColorNumber.size();i++) {
                        TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink.size()];
                        for(int k=0; k < titles.length; k++)
                            titles[k] = new TableAdapter.TableCell(Wwidth/tabless - 8, tableHeight, 1);
                        table.add(new TableAdapter.TableRow(titles));
                    }
                    TableAdapter.TableRow tableRow = table.get(0);
                    for(int i=0;i<=mArrayColorNumber.size();i++) {
                        TableRowView row = new TableRowView(AIncomePc.this, tableRow, i);
                        mLayoutRoot.addView(row);
                    }
            }
            return false;
        }
    }

    /**
     * Which panel is visible: the size list, the color grid, or the count table.
     */
    public interface IncomeMode {
        int Size = 0;
        int Color = 1;
        int Count = 2;
    }

    /**
     * How a tap on a count cell applies the buffer. ALL is applied through onSetAll, and EDIT is
     * set by any key press in a cell.
     */
    public interface ChoiceMode {
        int NORMAL = 0;
        int ROW = 1;
        int CELL = 2;
        int ALL = 3;
        int EDIT = 6;
    }

    /**
     * Sign of the entry being typed.
     */
    public interface CountMode {
        int PLUS = 0;
        int NEGATIVE = 1;
    }

    /**
     * Whether a Count rebuild loads counts from mCountList (DIRECT) or starts at zero (NORMAL).
     */
    public interface ViewMode {
        int NORMAL = 0;
        int DIRECT = 1;
    }

    /**
     * Handles the on-screen keypad. Digits go to processNumber, and the choice buttons highlight
     * themselves and set mChoiceMode. The all button fills every cell and then clears the buffer.
     * The save-item button only closes the activity and sets no result.
     */
    class ProcessKeypadInput implements View.OnClickListener {
        @Override
        public void onClick(View v)
        {
            Utilis.runVibrate(AIncomePc.this);
            int id = v.getId();
            switch (id) {
                case R.id.btn_number_0:
                    processNumber("0");
                    break;
                case R.id.btn_number_1:
                    processNumber("1");
                    break;
                case R.id.btn_number_2:
                    processNumber("2");
                    break;
                case R.id.btn_number_3:
                    processNumber("3");
                    break;
                case R.id.btn_number_4:
                    processNumber("4");
                    break;
                case R.id.btn_number_5:
                    processNumber("5");
                    break;
                case R.id.btn_number_6:
                    processNumber("6");
                    break;
                case R.id.btn_number_7:
                    processNumber("7");
                    break;
                case R.id.btn_number_8:
                    processNumber("8");
                    break;
                case R.id.btn_number_9:
                    processNumber("9");
                    break;
                case R.id.btn_choice_cell:
                    clearAllBackground();
                    ((Button)findViewById(id)).setBackgroundResource(R.drawable.keypad_count_focus);
                    mChoiceMode	= ChoiceMode.CELL;
                    break;
                case R.id.btn_choice_row:
                    clearAllBackground();
                    ((Button)findViewById(id)).setBackgroundResource(R.drawable.keypad_count_focus);
                    mChoiceMode	= ChoiceMode.ROW;
                    break;
                case R.id.btn_choice_single:
                    clearAllBackground();
                    ((Button)findViewById(id)).setBackgroundResource(R.drawable.keypad_count_focus);
                    mChoiceMode	= ChoiceMode.NORMAL;
                    break;
                case R.id.btn_choice_all:
                    onSetAll();
                    cleanNumber();
                    break;
                case R.id.btn_opreate_plus:
                    // Switching to minus negates a positive buffer; digits typed afterwards append
                    // after the sign, and a nonzero digit starting an empty buffer gets one.
                    if (mCountMode == CountMode.PLUS) {
                        mCountMode	= CountMode.NEGATIVE;
                        ((Button)findViewById(R.id.btn_opreate_plus)).setText("-");
                        int value = Utilis.toInt(mBuf.toString());
                        if (value > 0) {
                            mBuf.delete(0, mBuf.length());
                            mBuf.append(0-value);
                        }
                        mInput.setText(mBuf.toString());
                    } else {
                        mCountMode	= CountMode.PLUS;
                        ((Button)findViewById(R.id.btn_opreate_plus)).setText("+");
                        try {
                            int value = Utilis.toInt(mBuf.toString());
                            if (value < 0) {
                                mBuf.delete(0, mBuf.length());
                                mBuf.append(0-value);
                            }
                            mInput.setText(mBuf.toString());
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.btn_clean_number:
                    cleanNumber();
                    break;
                case R.id.btn_save_item:
                    finish();
                    break;
            }
        }
    }

    /**
     * Only vibrates; its onClick reads the id without using it.
     */
    class NumberClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            v.getId();
            Utilis.runVibrate(AIncomePc.this);
        }
    }

    /**
     * A tap on a count cell applies handleCount with the current mChoiceMode. After any key press
     * sets EDIT, taps only copy the cell text until a choice button is pressed.
     */
    class Clickable implements View.OnClickListener {
        private int mRow = 0;
        private int mCell = 0;

        Clickable(int row, int cell) {
            mRow = row;
            mCell = cell;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            handleCount(id, mRow, mCell, mChoiceMode);
        }

    }

    /**
     * Every key-down in a count cell switches to EDIT mode and runs onEDIT for that key. The key
     * is consumed, so the EditText itself never receives it. Back on key-up closes the activity.
     */
    class ClickDown implements View.OnKeyListener {
        private int mRow = 0;
        private int mCell = 0;

        ClickDown(int row, int cell) {
            mRow = row;
            mCell = cell;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int id = v.getId();
                mChoiceMode = ChoiceMode.EDIT;
                onEDIT(id, mRow, mCell, keyCode);
                return true;
            } else if(keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            return false;
        }

    }
}
