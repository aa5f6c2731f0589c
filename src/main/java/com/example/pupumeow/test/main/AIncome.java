/*
 * Drives one screen for entering quantities per color and per size for an item, and in later modes
 * sends text blocks built from those quantities over a socket. Intent extras supply the starting
 * sizes, colors, counts, unit, prices and mode. onCreate either starts at the size list or, when
 * the extras already carry a selection, opens the count grid directly. changeMode switches between
 * the size list, the color grid and the count grid, and it rebuilds the grid from mSize,
 * mArrayColorNumber and mArrayColorName into mCountRow and mCountCell. Keypad digits fill mBuf,
 * and tapping a grid cell applies that value through handleCount under the current choice mode.
 * saveData writes the grid to qdetail and to the activity result, and makeBarcode turns each
 * nonzero cell into a block that outBarcode writes to a socket.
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
import com.example.pupumeow.test.adapter.TableAdapter.TableCell;
import com.example.pupumeow.test.adapter.TableAdapter.TableRow;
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

/**
 * Keeps all of its working state in fields rather than in a model object: the grid maps, the color
 * lists and the keypad buffer. The nested listener classes below read and change these fields
 * directly, always from UI-thread callbacks.
 */
public class AIncome extends Activity {
    /* interface */
    public interface IncomeMode {
        /**
         * Screen states compared against mMode by changeMode: size list, color grid, count grid.
         * Because changeMode returns at once when the requested mode equals mMode, asking for the
         * current screen rebuilds nothing.
         */
        int Size = 0;
        int Color = 1;
        int Count = 2;
    }

    /**
     * Chooses how handleCount applies the keypad value to a tapped count cell. NORMAL adds to one
     * cell, ROW overwrites the tapped row, CELL overwrites the tapped size column in every color
     * row, and ALL overwrites every count cell. Only NORMAL, ROW and CELL are set by the keypad
     * buttons.
     */
    public interface ChoiceMode {
        int NORMAL = 0;
        int ROW = 1;
        int CELL = 2;
        int ALL = 3;
        int EDIT = 6;
    }

    /**
     * Sign of keypad entry. In NEGATIVE mode processNumber prefixes a '-' to a new nonzero value,
     * and the plus key switches between the two modes.
     */
    public interface CountMode {
        int PLUS = 0;
        int NEGATIVE = 1;
    }

    /**
     * DIRECT means the extras already carried sizes and colors, so onCreate opens the count grid
     * and fills it from the countlist extra. NORMAL starts from the size list with no counts.
     */
    public interface ViewMode {
        int NORMAL = 0;
        int DIRECT = 1;
    }

    /**
     * Screen size in pixels, read in onCreate and used later to size every grid cell.
     */
    int Wwidth, Wheight;
    /* Local setting */
    private int mMode = 0;
    private LinearLayout lTableView = null;
    private LinearLayout mLayoutColor = null;
    private LinearLayout mLayoutCount = null;
    private LinearLayout mLayoutSize = null;

    /**
     * Static, so its nine entries are shared by every instance. onCreate overwrites them from the
     * BAR_IP setting. outBarcode reads index 1 and 2 as address and port, and index 7 becomes the
     * copy divisor nbar.
     */
    private static final String[] barStr = {"", "", "", "", "", "", "", "", ""};
    /**
     * Indexed by the integer SEASON column in makeBarcode, so that column must hold 0 to 4; any
     * other value throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] season = new String[]{"春夏", "春夏", "秋", "秋冬", "四季"};

    /**
     * Instance field initializers like this one run when the activity object is constructed,
     * before onCreate.
     */
    final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 7);
    /**
     * Base folder; onCreate's fallback picture lives under its para subfolder.
     */
    final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer";

    /* Local setting */
    private DefaultData mDefaultData = null;
    /**
     * Split on commas; onCreate puts the first nine entries on the preset buttons BD1 to BD9, so
     * fewer than nine entries throws during onCreate.
     */
    private final String[] DISC = Utilis.getIni(this, "QRP", "5X2QR", 9).split(",");
    private Button BD1, BD2, BD3, BD4, BD5, BD6, BD7, BD8, BD9;

    /**
     * Only index 1 is read: a value of '1' replaces a NORMAL-mode color number with '00'.
     */
    private final String[] backup = Utilis.getIni(this, "SYS", "BACKOUT", 9).split(",");
    /**
     * Only index 8 is read, in saveData: '1' starts MakeTransDetail after a successful qdetail
     * update.
     */
    private String[] DSend = Utilis.getIni(this, "SYS", "DEPT_SEND", 9).split(",");

    private LinearLayout mLayoutRoot = null;
    private ListView mSizeList = null;
    private ColorAdapter mColorAdapter = null;
    private SizeAdapter mSizeAdapter = null;
    /**
     * Comma-separated size list, taken either from the size list click or from the size extra in
     * DIRECT mode. changeMode(Count) splits it into grid columns, and the count button refuses to
     * open the grid while it is null or empty.
     */
    private String mSize = null;

    /**
     * Holds a ChoiceMode value; each Clickable passes it to handleCount on every cell tap.
     */
    private int mChoiceMode = 0;
    private int mCountMode = 0;
    /**
     * Parsed keypad value, refreshed from mBuf at the start of both handleCount and onSetAll.
     */
    private int mAddValue = 0;

    /**
     * Defaults only; onCreate replaces both values from the screen size before any grid is built.
     */
    int tableHeight = 80;
    int tabless = 8;
    /**
     * Last text confirmed with the Enter key in mInput.
     */
    String aInput = "";

    /* Value of Input */
    private EditText mInput = null;
    private TextView mDiscount = null;
    private TextView mUnitprice = null;
    private String mSplitSizes, mSplitColor, mSplitColorNo, mCountList;
    /**
     * Keypad buffer. mInput only mirrors it, and every keypad-driven count operation parses this
     * buffer; only the Enter key path reads mInput's own text.
     */
    private StringBuffer mBuf = new StringBuffer();

    /**
     * Header row labels. Index 0 and 1 hold two fixed titles and index 2 onward the sizes, so a
     * size at list index k is grid column k.
     */
    LinkedList<String> mSizeLink = new LinkedList<String>();

    LinkedList<String> mColorLink = new LinkedList<String>();
    /**
     * Maps grid row number to its base key row*100, with row 0 as the header. Its size is the row
     * count, which is why the count loops run nRow from 1 to below size: that skips the header.
     */
    HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
    /**
     * Maps cell key row*100+column to the text shown; the same number is the TextView id. Example:
     * row 2, column 3 is key 203. Keys only stay distinct while a row has fewer than 100 columns.
     */
    HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
    /**
     * Keys are ColorAdapter positions of checked colors, each with value 1. onCreate also stores
     * negative keys for preset colors missing from qc_color. The count button only checks that
     * this map is not empty.
     */
    private HashMap<Integer, Integer> mColorCheckList = new HashMap<Integer, Integer>();
    LinkedList<String> mColorName = new LinkedList<String>();

    /**
     * Row id of the qdetail record that saveData updates and that makeBarcode reads when its mode
     * is '0'.
     */
    private int mMID = 0;
    private String mKind = "30";
    private String mBatch = null;
    private int mCong = 1;
    /**
     * Below 2 the top buttons edit the selection. 2 hides them. 3, 4 and 5 turn them into send
     * buttons. A successful save from below 2 switches it to 3.
     */
    private int mItemMode = 0;
    /**
     * Copy divisor for sent blocks: a count of n gives ceil(n / nbar) copies.
     */
    private int nbar = 0;
    /**
     * Unit size from the unit extra, forced to at least 1.
     */
    private int nUnit = 1;
    /**
     * 1 while grid cells show counts divided by nUnit, 0 while they show plain counts. saveData
     * multiplies cells back by nUnit while it is 1.
     */
    private int isUnit = 0;
    /**
     * When non-zero and mKind is 10, 20 or 21, the price, discount and preset controls are hidden.
     */
    int PSWD = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));
    private ItemData mItemData = null;

    private double dDiscount = 0;
    private double dUnitprice = 0;

    /**
     * Parallel lists of the selected colors in grid order; grid row r shows index r-1 of each.
     * Every add and remove in this class changes both lists together.
     */
    private ArrayList<String> mArrayColorNumber = new ArrayList<String>();
    private ArrayList<String> mArrayColorName = new ArrayList<String>();

    private int mViewMode = 0;

    private ProcessKeypadInput processListener = new ProcessKeypadInput();


    /**
     * Reads the screen size and the extras, sets up the buttons for mItemMode, builds both
     * adapters, loads the item picture and wires every listener. The DIRECT-mode changeMode(Count)
     * call comes last because it needs mLayoutCount and the count listeners to exist already.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.income_layout);

        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        /* Get Device Info */
        Wwidth = dm.widthPixels;
        Wheight = dm.heightPixels;
        // Example: a 1280-pixel-high screen gives rows of 1280/18 = 71 pixels.
        tableHeight = Wheight / 18;
        // Narrow screens get more cells. 720 px gives 720/100+2 = 9 cells, each 720/9-8 = 72 px
        // wide. 1080 px gives 1080/140+1 = 8 cells, each 127 px wide.
        tabless = Wwidth <= 800 ? (Wwidth/100) + 2 : (Wwidth/140) + 1;

        mMID = getIntent().getIntExtra("mid", 0);
        mBatch = getIntent().getStringExtra("batch");
        mItemMode = getIntent().getIntExtra("item_mode", 0);
        mCong = getIntent().getIntExtra("cong", 1);
        nUnit = getIntent().getIntExtra("unit", 1);
        // A unit of 0 or 1 means single items and turns off unit mode; only a larger unit enables
        // the unit toggle button.
        if (nUnit <= 1) {
            nUnit = 1;
            isUnit = 0;
        } else {
            isUnit = 1;
        }
        ((Button) findViewById(R.id.btn_unit)).setText(isUnit == 0 ? "件" : nUnit + "段");

        mSplitSizes = getIntent().getStringExtra("size");
        mSplitColorNo = getIntent().getStringExtra("colorno");
        mSplitColor = getIntent().getStringExtra("color");
        mCountList = getIntent().getStringExtra("countlist");
        mKind = getIntent().getStringExtra("mkind");
        dUnitprice = getIntent().getDoubleExtra("unitprice", 0);
        dDiscount = getIntent().getDoubleExtra("discount", 0);

        String[] bttns = Utilis.getIni(this, "SYS", "BAR_IP", 9).split(",");
        // Copies exactly nine entries, so BAR_IP must hold at least nine comma-separated fields or
        // this loop throws.
        for (int i = 0; i < 9; i++) {
            barStr[i] = bttns[i];
        }
        nbar = Utilis.toInt(barStr[7]);
        // A missing or zero divisor becomes 1, which makeBarcode treats as one copy per counted
        // item.
        if (nbar == 0) nbar = 1;

        // Mode 2 hides the three top buttons. Modes 3 to 5 relabel them as send buttons and load
        // qc_default, which getmCode reads while building every block. Mode 5 keeps the save
        // button's saving role.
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

        final GridView grid = (GridView) findViewById(R.id.gridview);
        mColorAdapter = new ColorAdapter(this);
        grid.setAdapter(mColorAdapter);

        /* OLD is Color & No Color Set */
        if (mSplitColorNo.equalsIgnoreCase("YN") && mSplitSizes.equalsIgnoreCase("F")
                && (mCountList == null || mCountList.equalsIgnoreCase("0"))) {
            // This branch runs only for that exact combination of literal extras: color number
            // 'YN', sizes 'F', and a count list that is null or '0'. It leaves the grid empty and
            // starts from the size list.
            if (backup[1].equalsIgnoreCase("1")) {
                mSplitColorNo = "00";
            }
            mViewMode = ViewMode.NORMAL;
        } else {
            // Any other extras are treated as an existing selection. The size string becomes
            // mSize, and each preset color is appended to both color lists.
            mViewMode = ViewMode.DIRECT;
            mSize = mSplitSizes;
            // Numbers and names are split on the full-width comma, which is the separator saveData
            // writes into tt[0] and tt[1]. The names extra must have at least as many entries as
            // the numbers extra.
            String[] numbers = mSplitColorNo.split("，");
            String[] names = mSplitColor.split("，");
            for (int i = 0; i < numbers.length; i++) {
                mArrayColorNumber.add(numbers[i]);
                mArrayColorName.add(names[i]);

                boolean suss = false;
                // Marks every adapter position whose number matches, case-insensitively, so
                // duplicate numbers in qc_color are all checked.
                for (int j = 0; j < mColorAdapter.getCount(); j++) {
                    if (mColorAdapter.getColorNumber(j).equalsIgnoreCase(numbers[i])) {
                        mColorCheckList.put(j, 1);
                        suss = true;
                    }
                }
                // A color number missing from qc_color is counted under a key no adapter position
                // uses, so the check list is still non-empty for the count button.
                if (!suss) mColorCheckList.put(-1 - i, 1);
            }
        }
        /* Local setting */
        lTableView = (LinearLayout) findViewById(R.id.tableview);

        // Read after the DIRECT branch. Because changeMode compares against mMode, an income_mode
        // extra equal to IncomeMode.Count makes the later changeMode(Count) call do nothing.
        mMode = getIntent().getIntExtra("income_mode", 0);
        lTableView.setVisibility(View.GONE);
        mLayoutColor = (LinearLayout) findViewById(R.id.layout_color);
        mLayoutColor.setVisibility(View.GONE);
        mLayoutSize = (LinearLayout) findViewById(R.id.layout_size);
        mLayoutSize.setVisibility(View.VISIBLE);
        mSizeAdapter = new SizeAdapter(this);
        mSizeList = (ListView) findViewById(R.id.list_size);
        mSizeList.setVisibility(View.VISIBLE);

        mSizeList.setAdapter(mSizeAdapter);
        // Choosing a size records it, shows it, and moves straight to the color grid.
        mSizeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                String size = mSizeAdapter.getSize(pos);
                ((TextView) findViewById(R.id.text_size)).setText("目前選中: " + size);
                Toast.makeText(AIncome.this, "目前選中 : " + size, Toast.LENGTH_SHORT).show();
                mSize = size;
                changeMode(IncomeMode.Color);
            }
        });

        /* Init Count Layout */
        mLayoutCount = (LinearLayout) findViewById(R.id.layout_count);

        // A single 8-character length limit, shared by the input field and both price fields.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(8);

        mInput = (EditText) findViewById(R.id.text_print);
        mDiscount = (TextView) findViewById(R.id.text_discount);
        mUnitprice = (TextView) findViewById(R.id.text_price);

        BD1 = (Button) findViewById(R.id.btn_disc1);
        BD1.setText(DISC[0]);

        BD2 = (Button) findViewById(R.id.btn_disc2);
        BD2.setText(DISC[1]);

        BD3 = (Button) findViewById(R.id.btn_disc3);
        BD3.setText(DISC[2]);

        BD4 = (Button) findViewById(R.id.btn_disc4);
        BD4.setText(DISC[3]);

        BD5 = (Button) findViewById(R.id.btn_disc5);
        BD5.setText(DISC[4]);

        BD6 = (Button) findViewById(R.id.btn_disc6);
        BD6.setText(DISC[5]);

        BD7 = (Button) findViewById(R.id.btn_disc7);
        BD7.setText(DISC[6]);

        BD8 = (Button) findViewById(R.id.btn_disc8);
        BD8.setText(DISC[7]);

        BD9 = (Button) findViewById(R.id.btn_disc9);
        BD9.setText(DISC[8]);


        mInput.setFilters(FilterArray);
        mInput.addTextChangedListener(watcherCount);
        mDiscount.setFilters(FilterArray);
        mUnitprice.setFilters(FilterArray);

        // The hidden views stay in the layout as INVISIBLE, so the remaining controls do not move.
        if (PSWD != 0 && (mKind.equalsIgnoreCase("10")
                || mKind.equalsIgnoreCase("20")
                || mKind.equalsIgnoreCase("21"))) {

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

        SQLiteDatabase db = Utilis.getDB(this);
        Cursor cs;
        String mPics = "";
        // The newest qdetail row for this goods number wins, by descending MID.
        cs = db.rawQuery("select PIC from qdetail" +
                " where GOODSNO=? order by MID desc limit 1", new String[]{String.valueOf(mBatch)});
        if (cs.getCount() > 0) {
            cs.moveToFirst();
            mPics = cs.getString(cs.getColumnIndex("PIC"));
        }
        db.close();
        cs.close();
        // A missing or empty picture path falls back to the default image; no background is set if
        // the file does not exist.
        if (mPics == null || mPics.length() <= 0) {
            mPics = filepath + "/para/img_additem.png";
        }
        File localFile = new File(mPics);
        if (localFile.exists()) {
            BitmapDrawable d = new BitmapDrawable(mPics);
            ((LinearLayout) findViewById(R.id.tableview)).setBackgroundDrawable(d);
        }

        mBuf.append("");
        mInput.setText("");

        // When mCong is 0 the price fields keep their layout text and ignore taps, and so do the
        // nine preset buttons.
        if (mCong != 0) {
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

        // Runs after mLayoutCount is found and the listeners are wired, since changeMode(Count)
        // shows that layout and builds clickable cells.
        if (mViewMode == ViewMode.DIRECT) {
            changeMode(IncomeMode.Count);
        }

        mInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // On key down, Enter with text writes the typed number into every count cell of
                // every row. It then clears the buffer, moves focus to the save button, and
                // returns true so the key is consumed. Enter on an empty field, and other keys,
                // return false and stay unhandled.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (mInput.getText().toString().length() > 0) {
                            aInput = mInput.getText().toString();

                            // Starts at row 1 to skip the header and at column 2 to skip the
                            // number and name columns.
                            for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
                                int nCellKey = mCountRow.get(nRow);
                                for (int i = 2; i < mSizeLink.size(); i++) {

                                    int value = Utilis.toInt(aInput);
                                    mCountCell.remove(nCellKey + i);
                                    mCountCell.put(nCellKey + i, String.valueOf(value));
                                    TextView view = (TextView) mLayoutRoot.findViewById(nCellKey + i);
                                    view.setText("" + value);


                                }
                            }

                            cleanNumber();
                            ((Button) findViewById(R.id.btn_save)).requestFocus();
                            return true;
                        }

                    } else if (keyCode == KeyEvent.KEYCODE_Q) {
                        // The Q key closes the screen without saving.
                        finish();
                    }
                }
                return false;
            }
        });

        ((Button) findViewById(R.id.btn_choice_cell)).setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override

            public void onFocusChange(View view, boolean hasFocus) {
                // Focus landing on the column button is handed back to mInput, so the Enter and Q
                // keys keep reaching mInput's key listener.
                if (hasFocus) {
                    mInput.requestFocus();

                }
            }
        });

        mInput.requestFocus();
    }

    /**
     * Resets all four choice buttons to the idle drawable, so that only the button pressed next
     * shows the focus drawable.
     */
    private void clearAllBackground() {

        ((Button) findViewById(R.id.btn_choice_all)).setBackgroundResource(R.drawable.keypad_count2);
        ((Button) findViewById(R.id.btn_choice_cell)).setBackgroundResource(R.drawable.keypad_count2);
        ((Button) findViewById(R.id.btn_choice_row)).setBackgroundResource(R.drawable.keypad_count2);
        ((Button) findViewById(R.id.btn_choice_single)).setBackgroundResource(R.drawable.keypad_count2);

    }

    /**
     * Appends one digit, up to 5 characters. A leading zero is dropped first, so "0" followed by
     * "7" gives "7". In minus mode a nonzero digit starting the buffer gets a "-" before it.
     */
    public void processNumber(String number) {

        // The 5-character limit counts a leading '-', so a negative value holds at most four
        // digits.
        if (mBuf.length() < 5) {
            if (mBuf.length() > 0) {
                if (mBuf.charAt(0) == '0') {
                    mBuf.delete(0, 1);
                }
            }
            // The sign is added only to a fresh buffer and only before a nonzero digit, so typing
            // 0 in minus mode gives '0', not '-0'.
            if (mBuf.length() == 0 && mCountMode == CountMode.NEGATIVE && !number.equals("0")) {
                mBuf.append("-");
            }

            mBuf.append(number);
            mInput.setText(mBuf.toString());
        } else {
            Toast.makeText(AIncome.this, "超過顯示位數", Toast.LENGTH_SHORT).show();
        }
    }

    public void cleanNumber() {
        int len = mBuf.length();
        if (len > 0) {
            mBuf.delete(0, len);
        }

        // The buffer is emptied but the field shows '0'. The next digit starts a fresh buffer, so
        // the displayed '0' is never parsed.
        mInput.setText("0");
    }

    /* Local Method */
    private void changeMode(int mode) {
        // Does nothing when mode equals mMode. Count mode throws away the old grid and rebuilds
        // mSizeLink from mSize. Each selected color then gets a row of '0' counts, DIRECT mode
        // overlays mCountList, and one TableRowView is added per row.
        if (mode != mMode) {
            mMode = mode;
            switch (mode) {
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
                case IncomeMode.Count:
                    if (mLayoutRoot != null) {
                        mLayoutRoot.removeAllViews();
                    }

                    mLayoutSize.setVisibility(View.GONE);
                    mLayoutColor.setVisibility(View.GONE);
                    mLayoutCount.setVisibility(View.VISIBLE);
                    lTableView.setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.layout_count)).setVisibility(View.VISIBLE);

                    mLayoutRoot = (LinearLayout) findViewById(R.id.root);

                    // Clearing before refilling matters: this method is entered again after a size
                    // or color change, and stale header entries would shift the size columns.
                    if (mSizeLink != null) mSizeLink.clear();
                    mCountRow.clear();
                    mCountCell.clear();

                    mSizeLink.add("代碼");
                    mSizeLink.add("顏色");

                    // Sizes are split on the ASCII comma, which is the same separator saveData
                    // uses for tt[2].
                    String[] sizes = mSize.split(",");
                    for (int i = 0; i < sizes.length; i++) {
                        mSizeLink.add(sizes[i]);
                    }

                    // Example with colors A and B and sizes S and M: keys 0 to 3 hold the header
                    // labels. Key 100 holds A's number, 101 A's name, and 102 and 103 the count
                    // '0'. Row 2 uses keys 200 to 203.
                    for (int i = 0; i <= mArrayColorNumber.size(); i++) {
                        mCountRow.put(i, (i * 100));
                        for (int k = 0; k < mSizeLink.size(); k++) {
                            if (i == 0) {
                                mCountCell.put((i * 100) + k, mSizeLink.get(k));
                            } else {
                                if (k == 0)
                                    mCountCell.put((i * 100) + k, mArrayColorNumber.get(i - 1));
                                else if (k == 1)
                                    mCountCell.put((i * 100) + k, mArrayColorName.get(i - 1));
                                else
                                    mCountCell.put((i * 100) + k, "0");
                            }
                        }
                    }

                    if (mViewMode == ViewMode.DIRECT) {
                        try {
                            boolean chk = false;
                            // mCountList uses saveData's format: rows separated by full-width
                            // commas and counts by ASCII commas, in the same color order as the
                            // colorno extra.
                            String[] numberLevel1 = mCountList.split("，");
                            // The grid opens in "段" only if every non-zero count of each row
                            // divides evenly by nUnit.
                            if (isUnit == 1) {
                                // every non-zero count of each row is checked
                                for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
                                    // Each row is checked until one count is found that does not
                                    // divide evenly; a single failure ends both loops.
                                    String[] numberLevel2 = numberLevel1[nRow - 1].split(",");
                                    for (int xx = 0; xx < numberLevel2.length; xx++) {
                                        if (Utilis.toInt(numberLevel2[xx]) != 0) {
                                            if (Utilis.toInt(numberLevel2[xx]) % nUnit != 0) {
                                                chk = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (chk) break;
                                }
                            }
                            // Example with nUnit 6: counts 12,0,18 all divide, so isUnit becomes 1
                            // and the cells show 2,0,3. A 5 anywhere keeps isUnit at 0 and the raw
                            // counts.
                            if (chk || nUnit <= 1) {
                                isUnit = 0;
                                ((Button) findViewById(R.id.btn_unit)).setText("件");
                            } else {
                                isUnit = 1;
                                ((Button) findViewById(R.id.btn_unit)).setText(nUnit + "段");
                            }

                            for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
                                String[] numberLevel2 = numberLevel1[nRow - 1].split(",");
                                int nLevel2 = 0;
                                int nCellKey = mCountRow.get(nRow);
                                for (int i = 2; i < mSizeLink.size(); i++) {
                                    // Sizes beyond the stored counts keep their '0'; stored counts
                                    // beyond the sizes are ignored.
                                    if (nLevel2 < numberLevel2.length) {
                                        int value = Utilis.toInt(numberLevel2[nLevel2]);
                                        if (isUnit == 1) value = Utilis.toInt(numberLevel2[nLevel2]) / nUnit;
                                        mCountCell.put(nCellKey + i, "" + value);
                                    }
                                    nLevel2++;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Every row has the same number of cells, all the same width, so only the
                    // first TableRow is used as the template for every row view.
                    ArrayList<TableRow> table = new ArrayList<TableRow>();
                    for (int i = 0; i <= mArrayColorNumber.size(); i++) {

                        TableCell[] titles = new TableCell[mSizeLink.size()];
                        for (int k = 0; k < titles.length; k++) {
                            titles[k] = new TableCell(Wwidth / tabless - 8, tableHeight, 0);
                        }
                        table.add(new TableRow(titles));
                    }

                    final TableRow tableRow = table.get(0);

                    for (int i = 0; i <= mArrayColorNumber.size(); i++) {
                        TableRowView row = new TableRowView(AIncome.this, tableRow, i);
                        mLayoutRoot.addView(row);
                    }

                    break;
            }
        }
    }

    /**
     * Overwrites every count cell with the buffer value instead of adding to it, updating both
     * mCountCell and the TextView with the same id. It leaves mBuf alone; the all button clears
     * the buffer afterward.
     */
    private void onSetAll() {
        mAddValue = Utilis.toInt(mBuf.toString());
        for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
            int nCellKey = mCountRow.get(nRow);
            for (int i = 2; i < mSizeLink.size(); i++) {
                int value = Utilis.toInt(mCountCell.get(nCellKey + i));
                value = mAddValue;
                mCountCell.remove(nCellKey + i);
                mCountCell.put(nCellKey + i, String.valueOf(value));
                TextView view = (TextView) mLayoutRoot.findViewById(nCellKey + i);
                view.setText("" + value);
            }
        }
    }

    /**
     * Only NORMAL adds: a cell showing 3 becomes 8 with buffer '5' and 1 with buffer '-2', and a
     * buffer that parses to zero resets the cell to 0. NORMAL keeps the buffer, so repeated taps
     * keep adding. ROW, CELL and ALL overwrite cells and then clear the buffer.
     */
    private void handleCount(int id, int row, int cell, int mode) {
        mAddValue = Utilis.toInt(mBuf.toString());
        if (mode == ChoiceMode.NORMAL) {
            int nCellKey = mCountRow.get(row);
            int value = Utilis.toInt(mCountCell.get(nCellKey + cell));
            if (mAddValue != 0) value += mAddValue;
            else
                value = mAddValue;
            mCountCell.remove(nCellKey + cell);
            mCountCell.put(nCellKey + cell, String.valueOf(value));
            TextView view = (TextView) mLayoutRoot.findViewById(id);
            view.setText("" + value);
        } else if (mode == ChoiceMode.ROW) {
            int nCellKey = mCountRow.get(row);
            for (int i = 2; i < mSizeLink.size(); i++) {
                int value = Utilis.toInt(mCountCell.get(nCellKey + i));

                value = mAddValue;
                mCountCell.remove(nCellKey + i);
                mCountCell.put(nCellKey + i, String.valueOf(value));
                TextView view = (TextView) mLayoutRoot.findViewById(nCellKey + i);
                view.setText("" + value);
            }

            cleanNumber();
        } else if (mode == ChoiceMode.CELL) {
            // Changes the tapped column in every color row and skips header row 0.
            for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
                int nCellKey = mCountRow.get(nRow);

                int value = Utilis.toInt(mCountCell.get(nCellKey + cell));
                value = mAddValue;

                mCountCell.remove(nCellKey + cell);
                mCountCell.put(nCellKey + cell, String.valueOf(value));

                TextView view = (TextView) mLayoutRoot.findViewById(nCellKey + cell);
                view.setText("" + value);
            }

            cleanNumber();
        } else if (mode == ChoiceMode.ALL) {
            for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
                int nCellKey = mCountRow.get(nRow);
                for (int i = 2; i < mSizeLink.size(); i++) {
                    int value = Utilis.toInt(mCountCell.get(nCellKey + i));
                    value = mAddValue;

                    mCountCell.remove(nCellKey + i);
                    mCountCell.put(nCellKey + i, String.valueOf(value));

                    TextView view = (TextView) mLayoutRoot.findViewById(nCellKey + i);
                    view.setText("" + value);
                }
            }

            cleanNumber();
        }
    }

    /**
     * Builds one block per nonzero count cell. Fields are joined by CRLF, each block starts with
     * '^KF' plus ID, and it ends with 'E' and '~P' plus a copy count. Mode '0' reads the qdetail
     * row for mMID and ignores search; any other mode reads the newest qitems row for search. The
     * result is an empty string when no row matches or every count is zero.
     */
    private String makeBarcode(String ID, String search, String sMode) {
        String sepa = "\r\n";
        String Country;
        Cursor cs;
        SQLiteDatabase db = Utilis.getDB(this);
        StringBuffer sPrice = new StringBuffer();
        StringBuffer bufQ = new StringBuffer();

        if (sMode.equalsIgnoreCase("0")) { //從ITEM來的
            bufQ.append("select  * from qdetail");
            bufQ.append(" where MID='" + mMID + "'");
            cs = db.rawQuery(bufQ.toString(), null);
            if (cs != null && cs.getCount() > 0) {
                cs.moveToFirst();

                // The country text is the qc_country NAME when the id matches a row, otherwise the
                // raw COUNTRY value.
                Cursor csCountry = db.rawQuery("select * from qc_country where _ID=" + cs.getInt(cs.getColumnIndex("COUNTRY")), null);
                if (csCountry.getCount() > 0) {
                    csCountry.moveToFirst();
                    Country = csCountry.getString(csCountry.getColumnIndex("NAME"));
                } else {
                    Country = cs.getString(cs.getColumnIndex("COUNTRY"));
                }
                csCountry.close();

                for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
                    int nCellKey = mCountRow.get(nRow);
                    for (int i = 2; i < mSizeLink.size(); i++) {
                        int value = Utilis.toInt(mCountCell.get(nCellKey + i));
                        if (value > 0) {

                            sPrice.append("^KF" + ID + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("GOODSNO"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("SOURCENO"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("GOODSNO"))) + "-");
                            sPrice.append(mCountCell.get(nCellKey + 0) + "-");
                            // Key i in header row 0 is the size label of column i. So this field
                            // joins goods number, color number and size with hyphens, for example
                            // 'G1-05-M'.
                            sPrice.append(mCountCell.get(i) + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("GOODSNAME"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("COLORNO"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("COLOR"))) + sepa);
                            sPrice.append(mSplitSizes + sepa);

                            sPrice.append(mCountCell.get(nCellKey + 0) + sepa); //COLORNO
                            sPrice.append(mCountCell.get(nCellKey + 1) + sepa); //COLOR
                            sPrice.append(mCountCell.get(i) + sepa); //SIZE

                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("SUPPLY"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("BATCH"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("P0"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("P4"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("P5"))) + sepa);
                            // Uses the SEASON value directly as the index into season, so it has
                            // to be between 0 and 4.
                            sPrice.append(season[cs.getInt(cs.getColumnIndex("SEASON"))] + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("UNIT"))) + sepa);


                            // Always appends exactly six quality fields, because getQuality
                            // returns six entries even when no row matches.
                            String[] Quality = getQuality(cs.getString(cs.getColumnIndex("QUALITY_ID")));
                            for (int s = 0; s < 6; s++) {
                                sPrice.append(Quality[s] + sepa);
                            }
                            sPrice.append(Country + sepa);
                            // getmCode reads mDefaultData, which exists only after getDefaultData
                            // has found a qc_default row.
                            sPrice.append(getmCode(cs, 0) + sepa);

                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("UNIT2"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("CREATEDATETIME"))) + sepa);

                            sPrice.append("E" + sepa);
                            // Copies round up: a count of 7 with nbar 3 gives (7+2)/3 = 3.
                            int printn = Utilis.toInt(mCountCell.get(nCellKey + i));
                            if (nbar > 1) printn = (printn + nbar - 1) / nbar;
                            sPrice.append("~P" + String.valueOf(printn) + sepa);
                        }
                    }
                }
            }

        } else { //從收貨來的
            // Sorted newest first by CREATEDATETIME, and only that first row feeds every block.
            bufQ.append("select distinct * from qitems");
            bufQ.append(" where GOODSNO=?");
            bufQ.append(" order by CREATEDATETIME DESC ");
            cs = db.rawQuery(bufQ.toString(), new String[]{String.valueOf(search)});
            if (cs != null && cs.getCount() > 0) {
                cs.moveToFirst();

                for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
                    int nCellKey = mCountRow.get(nRow);
                    for (int i = 2; i < mSizeLink.size(); i++) {
                        int value = Utilis.toInt(mCountCell.get(nCellKey + i));

                        if (value > 0) {
                            sPrice.append("^KF" + ID + sepa); //labelID;

                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("GOODSNO"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("SOURCENO"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("GOODSNO"))) + "-");
                            sPrice.append(mCountCell.get(nCellKey + 0) + "-");
                            sPrice.append(mCountCell.get(i) + sepa);

                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("GOODSNAME"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("UNIT2"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("COLORS"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("SIZES"))) + sepa);

                            sPrice.append(mCountCell.get(nCellKey + 0) + sepa); //COLORNO
                            sPrice.append(mCountCell.get(nCellKey + 1) + sepa); //COLOR
                            sPrice.append(mCountCell.get(i) + sepa); //SIZE

                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("SUPPLY"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("BATCH"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("P0"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("P4"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("P5"))) + sepa);
                            sPrice.append(season[cs.getInt(cs.getColumnIndex("SEASON"))] + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("ORDDATE"))) + sepa);

                            // This branch always takes quality from qc_quality id 1.
                            String[] Quality = getQuality("1");
                            for (int s = 0; s < 6; s++) {
                                sPrice.append(Quality[s] + sepa);
                            }

                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("COUNTRY"))) + sepa);
                            // Passing 1 makes getmCode take its date from FORMDATE, a qitems
                            // column, instead of CREATEDATETIME.
                            sPrice.append(getmCode(cs, 1) + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("YEAR"))) + sepa);
                            sPrice.append(DBCloud.chkStrB(cs.getString(cs.getColumnIndex("FORMDATE"))) + sepa);
                            sPrice.append("E" + sepa);

                            int printn = Utilis.toInt(mCountCell.get(nCellKey + i));
                            if (nbar > 1) printn = (printn + nbar - 1) / nbar;
                            sPrice.append("~P" + String.valueOf(printn) + sepa);
                        }
                    }
                }
            }
        }

        db.close();
        cs.close();
        return sPrice.toString();
    }

    /**
     * Loads the first qc_default row into a new mDefaultData. With no rows, or an error while
     * reading, mDefaultData keeps its earlier value, which may be null.
     */
    private void getDefaultData() {
        SQLiteDatabase sdb = Utilis.getDB(this);
        if (sdb != null) {
            Cursor cursor = sdb.rawQuery("select * from qc_default", null);
            if (cursor != null) {
                try {
                    // Only the first row is read; any further rows are ignored.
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
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }

            }
            sdb.close();
        }

    }

    /**
     * Joins eight fields with commas, splits them back into an array, then appends up to four
     * slices chosen by the Ca, Cb, Cc and Cd groups of mDefaultData, in that fixed order.
     */
    private String getmCode(Cursor cursor, int check) {
        String[] arrayW;
        StringBuffer sPrice = new StringBuffer();
        String PR3 = "" + cursor.getInt(cursor.getColumnIndex("P3"));
        // Pads short values: 7 becomes '007', 42 becomes '042', 123 becomes '0123'; four or more
        // digits stay as they are.
        if (PR3.length() == 3 || PR3.length() == 2) {
            PR3 = "0" + PR3;
        } else if (PR3.length() == 1) {
            PR3 = "00" + PR3;
        }
        String PR1 = "" + cursor.getInt(cursor.getColumnIndex("P1"));
        if (PR1.length() == 3 || PR1.length() == 2) {
            PR1 = "0" + PR1;
        } else if (PR1.length() == 1) {
            PR1 = "00" + PR1;
        }
        // check 1 takes FORMDATE (qitems); any other value takes CREATEDATETIME (qdetail).
        String dDay = "CREATEDATETIME";
        if (check == 1) dDay = "FORMDATE";

        // Field order, numbered from 1 as the settings use it: 1 P3, 2 P5, 3 P2, 4 P0, 5 SUPPLY, 6
        // date, 7 P4, 8 P1. The date keeps characters 2-3, 5-6 and everything from 8 on. A comma
        // inside any value would shift the later field numbers.
        arrayW = (PR3 + "," + cursor.getString(cursor.getColumnIndex("P5")) + "," +
                cursor.getString(cursor.getColumnIndex("P2")) + "," +
                cursor.getString(cursor.getColumnIndex("P0")) + "," +
                cursor.getString(cursor.getColumnIndex("SUPPLY")) + "," +
                cursor.getString(cursor.getColumnIndex(dDay)).substring(2, 4) +
                cursor.getString(cursor.getColumnIndex(dDay)).substring(5, 7) +
                cursor.getString(cursor.getColumnIndex(dDay)).substring(8) + "," +
                cursor.getString(cursor.getColumnIndex("P4")) + "," + PR1).split(",");
        // Each group gives a field number, a 1-based start and a length. Example: field 5, start
        // 2, length 3 on SUPPLY 'ABCDEF' appends 'BCD'. A field shorter than start+length-1, such
        // as 'AB', is appended whole. A field number or start of 0 skips the group.
        if (mDefaultData.nCa1 > 0 && mDefaultData.nCa2 > 0) {
            if (arrayW[mDefaultData.nCa1 - 1].length() < (mDefaultData.nCa3 + mDefaultData.nCa2 - 1)) {
                sPrice.append(arrayW[mDefaultData.nCa1 - 1]);
            } else {
                sPrice.append(arrayW[mDefaultData.nCa1 - 1].substring(mDefaultData.nCa2 - 1, mDefaultData.nCa3 - 1 + mDefaultData.nCa2));
            }
        }
        if (mDefaultData.nCb1 > 0 && mDefaultData.nCb2 > 0) {
            if (arrayW[mDefaultData.nCb1 - 1].length() < (mDefaultData.nCb3 + mDefaultData.nCb2 - 1)) {
                sPrice.append(arrayW[mDefaultData.nCb1 - 1]);
            } else {
                sPrice.append(arrayW[mDefaultData.nCb1 - 1].substring(mDefaultData.nCb2 - 1, mDefaultData.nCb3 - 1 + mDefaultData.nCb2));
            }
        }
        if (mDefaultData.nCc1 > 0 && mDefaultData.nCc2 > 0) {
            if (arrayW[mDefaultData.nCc1 - 1].length() < (mDefaultData.nCc3 + mDefaultData.nCc2 - 1)) {
                sPrice.append(arrayW[mDefaultData.nCc1 - 1]);
            } else {
                sPrice.append(arrayW[mDefaultData.nCc1 - 1].substring(mDefaultData.nCc2 - 1, mDefaultData.nCc3 - 1 + mDefaultData.nCc2));
            }
        }
        if (mDefaultData.nCd1 > 0 && mDefaultData.nCd2 > 0) {
            if (arrayW[mDefaultData.nCd1 - 1].length() < (mDefaultData.nCd3 + mDefaultData.nCd2 - 1)) {
                sPrice.append(arrayW[mDefaultData.nCd1 - 1]);
            } else {
                sPrice.append(arrayW[mDefaultData.nCd1 - 1].substring(mDefaultData.nCd2 - 1, mDefaultData.nCd3 - 1 + mDefaultData.nCd2));
            }
        }

        return sPrice.toString();
    }

    /**
     * Sends to barStr[1] on port barStr[2], or, when xyz is 4, to the address and port in the DEV
     * setting. Each failure type is reported as a toast instead of being thrown, and the finally
     * block closes the socket on every path.
     */
    private void outBarcode(String sendText, int xyz) {
        String address = barStr[1];
        int port = Utilis.toInt(barStr[2]);
        if (xyz == 4) {
            address = Utilis.getIni(this, "SYS", "DEV", 5);
            port = Utilis.toInt(Utilis.getIni(this, "SYS", "DEV", 6));
        }

        Socket socket = new Socket();
        final int timeout = 5000;
        try {
            //利用InetAddress.getByName 得到InetAddress 實例
            try {
                Utilis.connect(socket, address, port, timeout);


                DataOutputStream out = new DataOutputStream(socket.getOutputStream());

                // The text is encoded as UTF-8, decoded with the platform default charset, and
                // then encoded as Big5. The Java encoder replaces any character that Big5 cannot
                // hold.
                byte[] data = new String(sendText.getBytes("UTF8")).getBytes("BIG5");

                // Fixed 500 ms pauses before the write and before the flush; both block the
                // calling thread.
                SystemClock.sleep(500);

                Utilis.write(out, data);

                SystemClock.sleep(500);

                out.flush();

                Toast.makeText(AIncome.this, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();

            } catch (UnknownHostException e) {
                Toast.makeText(AIncome.this, "InetAddress物件建立失敗!!", Toast.LENGTH_LONG).show(); //建立InetAddress物件失敗
            } catch (SocketException e) { //建立socket失敗
                Toast.makeText(AIncome.this, "socket建立失敗", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                Toast.makeText(AIncome.this, "傳送失敗", Toast.LENGTH_LONG).show();
            }


        } finally {
            //關閉socket連線
            try {
                // Runs even when connect fails, so a socket that never connected is closed too.
                socket.close();
            } catch (IOException e) {
                Toast.makeText(AIncome.this, "socket關閉失敗", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns six strings from columns 1 to 6 of the matching qc_quality row. If no row matches,
     * or a column is null or empty, that entry is a single space.
     */
    private String[] getQuality(String ID) {
        String SQLask;
        String[] quality = {" ", " ", " ", " ", " ", " "};
        SQLiteDatabase db = Utilis.getDB(this);
        SQLask = "select * from qc_quality where _ID=?";
        Cursor cs = db.rawQuery(SQLask, new String[]{String.valueOf(ID)});
        if (cs.getCount() > 0) {
            cs.moveToFirst();
            for (int i = 0; i < 6; i++) {
                if (cs.getString(i + 1) != null && cs.getString(i + 1).length() != 0) {
                    // Positions 1, 3 and 5 get a '%' suffix, so a stored '80' becomes '80%';
                    // positions 0, 2 and 4 are copied as they are.
                    if (i % 2 == 1) {
                        quality[i] = cs.getString(i + 1) + "%";
                    } else {
                        quality[i] = cs.getString(i + 1);
                    }
                } else {
                    quality[i] = " ";
                }
            }
        }
        db.close();
        cs.close();

        return quality;
    }

    /* SaveData */
    public boolean saveData() {
        // Collapses the grid into a color list, a size list and a count string. In modes below 2
        // it also updates qdetail. It then sets the activity result. It returns false only when
        // that update changes no row.
        String Coln, Col;

        SQLiteDatabase dbC = Utilis.getDB(this);
        String[] tt = {"", "", ""};
        // Fixed 31 by 31 table filled with '0', so the grid can hold at most 31 color rows and 31
        // distinct sizes.
        String[][] colsiz = new String[31][31];
        String XmColn[] = {""}, XmCol[] = {""}, XmSiz[] = {""};
        String cntList = "";
        int t1 = -1, t2 = -1;
        int[] w = new int[1];
        w[0] = 0;
        int totalIn = 0;

        for (int y = 0; y <= 30; y++) {
            for (int z = 0; z <= 30; z++) {
                colsiz[y][z] = "0";
            }
        }

        // Drops repeated color numbers, compared case-insensitively, and keeps grid order. tt[0]
        // collects the numbers and tt[1] the names, both joined with full-width commas.
        for (int i = 0; i < mArrayColorNumber.size(); i++) {
            Coln = mArrayColorNumber.get(i);
            Col = mArrayColorName.get(i);
            int chk1 = -1;
            for (int z = 0; z <= t1; z++) {
                if (XmColn[z].equalsIgnoreCase(Coln)) {
                    chk1 = z;
                }
            }
            if (chk1 < 0) {
                t1++;
                if (t1 > 0) {
                    tt[0] += "，";
                    tt[1] += "，";
                }
                tt[0] += Coln;
                tt[1] += Col;
                XmColn = tt[0].split("，");
                XmCol = tt[1].split("，");
            }

        }

        for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
            int nCellKey = mCountRow.get(nRow);
            for (int j = 2; j < mSizeLink.size(); j++) {
                String value = mCountCell.get(nCellKey + j);
                // Cells shown in unit mode are saved as plain counts: a 2 with nUnit 6 is stored
                // as 12.
                if (isUnit == 1 && nUnit > 1 && Utilis.toInt(value) != 0) {
                    value = "" + Utilis.toInt(value) * nUnit;
                }

                int chk2 = -1;

                // Each header size is looked up among the sizes already collected, so a repeated
                // size label reuses its first column.
                for (int ww = 0; ww <= t2; ww++) {
                    if (XmSiz[ww].equalsIgnoreCase(mSizeLink.get(j))) {
                        chk2 = ww;
                    }
                }
                if (chk2 < 0) {
                    t2++;
                    if (t2 > 0) {
                        tt[2] += ",";
                    }
                    tt[2] += mSizeLink.get(j);
                    XmSiz = tt[2].split(",");
                    chk2 = t2;
                }

                // Grid row nRow goes to table row nRow-1, and its size goes to the column found
                // above.
                colsiz[nRow - 1][chk2] = value;
                totalIn += Utilis.toInt(value);
            }
        }

        /* Save CountData */
        for (int i = 0; i <= t1; i++) {
            // Example: two colors and sizes S and M give '3,0，1,2'. Rows are separated by
            // full-width commas and sizes by ASCII commas, which is the format onCreate's DIRECT
            // mode reads back.
            if (i > 0) cntList += "，";
            for (int j = 0; j <= t2; j++) {
                if (j > 0) cntList += ",";
                cntList += colsiz[i][j];
            }
        }

        // Only the edit modes write to qdetail; mode 5 skips the database and only returns the
        // result.
        if (mItemMode < 2) {
            String sWhere;
            ContentValues values = new ContentValues();
            values.put("SIZE", tt[2]);
            values.put("COLOR", tt[1]);
            values.put("COLORNO", tt[0]);
            values.put("INLIST", cntList);
            values.put("IMPO", totalIn);
            sWhere = "MID=?";
            String[] args = {String.valueOf(mMID)};

            // Updates by MID only. If no row changes, the method returns before any result is set.
            int success = dbC.update("qdetail", values, sWhere, args);

            if (success <= 0) {
                Toast.makeText(AIncome.this, "修改資料失敗", Toast.LENGTH_SHORT).show();
                dbC.close();
                return false;
            }

            Toast.makeText(AIncome.this, "修改資料成功", Toast.LENGTH_SHORT).show();
            mItemData = DBUtil.CItem.getData(this, mMID, false);

            // The upload activity is started on top of this screen and is given the reloaded
            // item's batch and goods number.
            if (DSend[8].equalsIgnoreCase("1")) {
                Toast.makeText(AIncome.this, "單品上傳雲端!!", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                intent.setClass(AIncome.this, MakeTransDetail.class);
                intent.putExtra("make_batch", mItemData.batch);
                intent.putExtra("make_mode", 0); //0,1,2
                intent.putExtra("make_kind", 0); //type
                intent.putExtra("make_user", mItemData.GoodsNo);
                intent.putExtra("make_01", "1");

                startActivity(intent);
            }
        }

        dbC.close();

        // The result carries the saved lists, the total, and whatever the two price fields show at
        // this moment.
        Intent intent = new Intent();

        intent.putExtra("item_impo", totalIn);
        intent.putExtra("item_size", tt[2]);
        intent.putExtra("item_color", tt[1]);
        intent.putExtra("item_colorno", tt[0]);
        intent.putExtra("item_countlist", cntList);
        intent.putExtra("unitprice", Utilis.toDouble(mUnitprice.getText().toString()));
        intent.putExtra("discount", Utilis.toDouble(mDiscount.getText().toString()));
        setResult(RESULT_OK, intent);

        return true;
    }

    /**
     * Returns the PIC column of the first qc_color row whose NO equals key, or 0 if there is none.
     */
    private int ColorGetnumber(Context context, String key) {
        int number = 0;
        SQLiteDatabase db = Utilis.getDB(context);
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

    /* Init List */
    public class ColorData {
        /**
         * One qc_color row; color is used directly as an integer background colour.
         */
        int id;
        int color;
        String name;
        String number;
    }

    /**
     * Lists qc_color ordered by NO. Adapter positions are the keys stored in mColorCheckList, so
     * reloading with getData after colors are checked would change what those keys point to.
     */
    public class ColorAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private LinkedList<ColorData> mList = null;

        public ColorAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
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

        /**
         * Clears and refills mList from qc_color. Read errors are printed, and the colors loaded
         * before the error are kept.
         */
        public void getData(Context context) {
            if (mList != null)
                mList.clear();

            SQLiteDatabase sdb = Utilis.getDB(context);

            Cursor cursor = sdb.rawQuery("select * from qc_color order by NO", null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        ColorData data;
                        for (int i = 0; i < cursor.getCount(); i++) {
                            data = new ColorData();
                            data.id = cursor.getInt(cursor.getColumnIndex("_ID"));
                            data.color = cursor.getInt(cursor.getColumnIndex("PIC"));
                            data.name = cursor.getString(cursor.getColumnIndex("TXT"));
                            data.number = cursor.getString(cursor.getColumnIndex("NO"));
                            mList.add(data);

                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }

            sdb.close();
        }


        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Neither getItem nor getItemId carries data; callers use getColorData, getColorName
            // and getColorNumber instead.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_color, null);

                // Creates a ViewHolder and store references to the children views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.textName = (TextView) convertView.findViewById(R.id.text_name);
                holder.textColor = (ImageView) convertView.findViewById(R.id.text_color);
                holder.check = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.check.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the child views.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            ColorData data = mList.get(position);

            holder.textColor.setBackgroundColor(data.color);
            holder.textName.setText(data.number + " " + data.name);
            // Removing the listener first stops a recycled view's old RadioCheck from firing for
            // another position while setChecked runs.
            holder.check.setOnCheckedChangeListener(null);
            holder.check.setChecked(mColorCheckList.containsKey(position));
            holder.check.setOnCheckedChangeListener(new RadioCheck(position));

            // One of the entries of the colorno list.
            if (mSplitColorNo != null && mSplitColorNo.length() > 0
                    && ("，" + mSplitColorNo + "，").indexOf("，" + data.number + "，") >= 0) {
                // Only whole entries match, because both sides are wrapped in full-width commas:
                // in '01，05', '05' matches but '0' does not. The new listener is already attached,
                // so this also adds the color to the selection.
                holder.check.setChecked(true);
            }

            return convertView;
        }

        private class ViewHolder {

            ImageView textColor;
            TextView textName;
            CheckBox check;
        }

        /**
         * Keeps mColorCheckList and the two color lists in step with the check box. New colors are
         * appended, so grid rows follow the order in which colors were checked.
         */
        private class RadioCheck implements CompoundButton.OnCheckedChangeListener {
            private int mPosition = 0;

            public RadioCheck(int nPos) {
                mPosition = nPos;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ColorData data = mList.get(mPosition);
                if (isChecked) {
                    if (!mColorCheckList.containsKey(mPosition)) {
                        mColorCheckList.put(mPosition, 1);
                        mArrayColorNumber.add(data.number);
                        mArrayColorName.add(data.name);
                    }
                } else {
                    if (mColorCheckList.containsKey(mPosition)) {
                        mColorCheckList.remove(mPosition);
                        // Unchecking removes only the first entry with that number.
                        for (int i = 0; i < mArrayColorNumber.size(); i++) {
                            if (mArrayColorNumber.get(i).equalsIgnoreCase(data.number)) {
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

    /* class SizeData */
    class SizeData {
        int id;
        String strSize;
    }

    /*
     * Event Register
     */
    class MainClick implements View.OnClickListener {

        /**
         * Handles the top buttons, the unit toggle, the preset buttons and the price fields. In
         * modes below 2 the top buttons edit the selection; in modes 3 to 5 they send blocks.
         * Modes 3 and 4 close the screen after sending, while mode 5 stays open.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();

            Utilis.runVibrate(AIncome.this);

            if (id == R.id.btn_exit) {
                finish();

            } else if (id == R.id.btn_size) {
                if (mItemMode < 2) {
                    // Leaving the count grid asks first. The callback resets the view mode to
                    // NORMAL, and the next entry to the count grid rebuilds it, so unsaved counts
                    // are lost.
                    if (mMode == IncomeMode.Count) {
                        DialogUtilis.showDialogChk(AIncome.this,
                                "訊息提示", "警告!此資料未存取，若是離開此頁資料將會清空，請問是否離開?",
                                new IReqCallback() {

                                    @Override
                                    public void onAction() {
                                        mViewMode = ViewMode.NORMAL;
                                        changeMode(IncomeMode.Size);
                                    }
                                });

                    } else {
                        if (mMode != IncomeMode.Size)
                            changeMode(IncomeMode.Size);
                    }
                } else {
                    if (mItemMode == 3) {
                        Toast.makeText(AIncome.this, "目前選中MID : " + mMID, Toast.LENGTH_SHORT).show();
                        // Mode 3 reads qdetail by MID; mode 4 passes '1' to read qitems by goods
                        // number.
                        String sendS = makeBarcode("1", mBatch, "0");
                        outBarcode(sendS, 1);
                        finish();
                    } else if (mItemMode == 4) {
                        Toast.makeText(AIncome.this, "目前選中貨號 : " + mBatch, Toast.LENGTH_SHORT).show();
                        String sendS = makeBarcode("1", mBatch, "1");
                        outBarcode(sendS, 1);
                        finish();
                    } else if (mItemMode == 5) {
                        Toast.makeText(AIncome.this, "目前選中貨號 : " + mBatch, Toast.LENGTH_SHORT).show();
                        String sendS = makeBarcode("1", mBatch, "0");
                        outBarcode(sendS, 1);
                    }
                }

            } else if (id == R.id.btn_unit) {
                // Switching on needs every nonzero count to divide by nUnit. With nUnit 6, counts
                // 12 and 18 become 2 and 3; a single 5 blocks the switch and shows a toast.
                // Switching off multiplies every cell, zeros included.
                if (nUnit <= 1) return;
                if (isUnit != 1) {
                    boolean err = false;
                    for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
                        int nCellKey = mCountRow.get(nRow);
                        for (int i = 2; i < mSizeLink.size(); i++) {
                            if (Utilis.toInt(mCountCell.get(nCellKey + i)) != 0) {
                                if (Utilis.toInt(mCountCell.get(nCellKey + i)) % nUnit != 0) {
                                    err = true;
                                    break;
                                }
                            }
                        }
                        if (err) break;
                    }

                    if (!err) {
                        for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
                            int nCellKey = mCountRow.get(nRow);
                            for (int i = 2; i < mSizeLink.size(); i++) {
                                if (Utilis.toInt(mCountCell.get(nCellKey + i)) != 0) {
                                    int value = Utilis.toInt(mCountCell.get(nCellKey + i)) / nUnit;
                                    mCountCell.remove(nCellKey + i);
                                    mCountCell.put(nCellKey + i, String.valueOf(value));

                                    TextView view = (TextView) mLayoutRoot.findViewById(nCellKey + i);
                                    view.setText("" + value);
                                }

                            }
                        }
                        isUnit = 1;
                        ((Button) findViewById(R.id.btn_unit)).setText(nUnit + "段");
                    } else
                        Toast.makeText(AIncome.this, "沒有整除,(件)無法換算為(段)", Toast.LENGTH_SHORT).show();
                } else {

                    for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
                        int nCellKey = mCountRow.get(nRow);
                        for (int i = 2; i < mSizeLink.size(); i++) {
                            int value = Utilis.toInt(mCountCell.get(nCellKey + i)) * nUnit;

                            mCountCell.remove(nCellKey + i);
                            mCountCell.put(nCellKey + i, String.valueOf(value));

                            TextView view = (TextView) mLayoutRoot.findViewById(nCellKey + i);
                            view.setText("" + value);
                        }
                    }
                    isUnit = 0;
                    ((Button) findViewById(R.id.btn_unit)).setText("件");
                }
            } else if (id == R.id.btn_color) {

                if (mItemMode < 2) {
                    if (mMode == IncomeMode.Count) {
                        DialogUtilis.showDialogChk(AIncome.this,
                                "訊息提示", "警告!此資料未存取，若是離開此頁資料將會清空，請問是否離開?",
                                new IReqCallback() {

                                    @Override
                                    public void onAction() {
                                        mViewMode = ViewMode.NORMAL;
                                        changeMode(IncomeMode.Color);
                                    }
                                });

                    } else {
                        if (mMode != IncomeMode.Color)
                            changeMode(IncomeMode.Color);

                    }
                } else {
                    if (mItemMode == 3) {
                        String sendS = makeBarcode("2", "" + mMID, "0");
                        outBarcode(sendS, 2);
                        finish();
                    } else if (mItemMode == 4) {
                        String sendS = makeBarcode("2", mBatch, "1");
                        outBarcode(sendS, 2);
                        finish();
                    } else if (mItemMode == 5) {

                        String sendS = makeBarcode("2", mBatch, "0");
                        outBarcode(sendS, 2);
                    }
                }
            } else if (id == R.id.btn_count) {
                if (mItemMode < 2) {

                    // The count grid opens only after a size is chosen and at least one color is
                    // checked.
                    if (mSize != null && mSize.length() > 0) {
                        if (mColorCheckList.size() <= 0) {
                            Toast.makeText(AIncome.this, "請選擇任一顏色", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            changeMode(IncomeMode.Count);
                        }
                    } else {
                        Toast.makeText(AIncome.this, "請先選擇 Size", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (mItemMode == 3) {
                        String sendS = makeBarcode("3", mBatch, "0");
                        outBarcode(sendS, 3);
                        finish();
                    } else if (mItemMode == 4) {

                        String sendS = makeBarcode("3", mBatch, "1");
                        outBarcode(sendS, 3);
                        finish();
                    } else if (mItemMode == 5) {

                        String sendS = makeBarcode("3", mBatch, "0");
                        outBarcode(sendS, 3);
                    }

                }

            } else if (id == R.id.btn_save) {
                if (mItemMode <= 2) {
                    if (mMode == IncomeMode.Count) {

                        // A save from an edit mode switches the screen to mode 3 and loads
                        // qc_default, which getmCode needs, so the same buttons now send blocks. A
                        // save from mode 2 closes the screen instead.
                        if (saveData()) {
                            if (mItemMode < 2) {
                                mItemMode = 3;

                                ((Button) findViewById(R.id.btn_size)).setText("吊牌1");
                                ((Button) findViewById(R.id.btn_color)).setText("吊牌2");
                                ((Button) findViewById(R.id.btn_count)).setText("條碼3");
                                ((Button) findViewById(R.id.btn_save)).setText("條碼4");
                                getDefaultData();
                            } else
                                finish();
                        }

                    } else {
                        Toast.makeText(AIncome.this, "訊息提示!請於數量頁面存取資料", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (mItemMode == 3) {

                        String sendS = makeBarcode("4", mBatch, "0");
                        outBarcode(sendS, 4);
                        finish();
                    } else if (mItemMode == 4) {

                        String sendS = makeBarcode("4", mBatch, "1");
                        outBarcode(sendS, 4);
                        finish();
                    } else if (mItemMode == 5) {
                        // Mode 5 saves without touching qdetail and closes only when saveData
                        // returns true.
                        if (saveData()) finish();
                    }
                }

            }

            /* Event */
            else if (id == R.id.btn_disc1) {
                // Each preset button copies its own label into the discount field.
                mDiscount.setText(BD1.getText().toString());
            } else if (id == R.id.btn_disc2) {
                mDiscount.setText(BD2.getText().toString());
            } else if (id == R.id.btn_disc3) {
                mDiscount.setText(BD3.getText().toString());
            } else if (id == R.id.btn_disc4) {
                mDiscount.setText(BD4.getText().toString());
            } else if (id == R.id.btn_disc5) {
                mDiscount.setText(BD5.getText().toString());

            } else if (id == R.id.btn_disc6) {
                mDiscount.setText(BD6.getText().toString());
            } else if (id == R.id.btn_disc7) {
                mDiscount.setText(BD7.getText().toString());
            } else if (id == R.id.btn_disc8) {
                mDiscount.setText(BD8.getText().toString());
            } else if (id == R.id.btn_disc9) {
                mDiscount.setText(BD9.getText().toString());
            }

            else if (id == R.id.text_discount) {
                // Tapping a price field moves the keypad buffer into it, then clears the buffer
                // and the input and returns focus to the input.
                mDiscount.setText(mBuf.toString());
                mBuf.delete(0, mBuf.toString().length());
                mBuf.append("");
                aInput = "";
                mInput.setText("");
                mInput.requestFocus();
            } else if (id == R.id.text_price) {
                mUnitprice.setText(mBuf.toString());
                mBuf.delete(0, mBuf.toString().length());
                mBuf.append("");
                aInput = "";
                mInput.setText("");
                mInput.requestFocus();

            }
        }
    }

    /**
     * Handles a long press on the sign key. For kind 10, item mode 2 and a non-empty goods number,
     * it resets every count and merges qitems totals into the grid, adding a row or column for any
     * unknown color or size. In every case it then redraws the grid.
     */
    class MainLongClick implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            int id = v.getId();
            Utilis.runVibrate(AIncome.this);
            //Get Default value


            if (id == R.id.btn_opreate_plus) {
                if (mKind.equalsIgnoreCase("10") && mBatch.length() > 0 && mItemMode == 2) {
                    SQLiteDatabase db = Utilis.getDB(AIncome.this);
                    Cursor cs = db.rawQuery("select COLOR, UNIT1, SIZE, sum(UNIT10) as SUM1, sum(UNIT30) as SUM3, sum(UNIT40) as SUM4" +
                            " from qitems where GOODSNO=? group by COLOR, UNIT1, SIZE", new String[]{mBatch});
                    if (cs.getCount() > 0) {

                        // The buffer is cleared first, so onSetAll writes the cleared buffer's
                        // value into every count cell before the totals are merged.
                        cleanNumber();
                        onSetAll();
                        cs.moveToFirst();

                        int colchk, sizchk;
                        for (int xx = 0; xx < cs.getCount(); xx++) {
                            colchk = -1;
                            sizchk = -1;
                            for (int i = 0; i < mArrayColorNumber.size(); i++) {
                                if (mArrayColorNumber.get(i).equalsIgnoreCase(cs.getString(0))) {
                                    colchk = i;
                                    break;
                                }
                            }

                            for (int k = 2; k < mSizeLink.size(); k++) {
                                if (mSizeLink.get(k).equalsIgnoreCase(cs.getString(2))) {
                                    sizchk = k;
                                    break;
                                }
                            }

                            // An unknown color is appended to both lists and gets a new row key
                            // with '0' counts, so later lookups find it.
                            if (colchk < 0) {
                                mArrayColorNumber.add(cs.getString(0));
                                mArrayColorName.add(cs.getString(1));

                                colchk = mArrayColorNumber.size() - 1;

                                mCountRow.put(colchk + 1, (colchk + 1) * 100);
                                mCountCell.put((colchk + 1) * 100, cs.getString(0));
                                mCountCell.put((colchk + 1) * 100 + 1, cs.getString(1));

                                for (int k = 2; k <= mSizeLink.size() + 1; k++) {
                                    mCountCell.put((colchk + 1) * 100 + k, "0");
                                }
                            }

                            // An unknown size becomes a new header column, and every color row
                            // gets '0' in that column.
                            if (sizchk < 0) {
                                mSizeLink.add(cs.getString(2));
                                sizchk = mSizeLink.size() - 1;

                                mCountCell.put(sizchk, cs.getString(2));
                                for (int i = 1; i <= mArrayColorNumber.size(); i++) {
                                    mCountCell.put(i * 100 + sizchk, "0");
                                }
                            }

                            // The cell gets minus (SUM1 - SUM3 - SUM4): sums of 10, 3 and 2 give
                            // '-5'. A zero result leaves the cell as it is.
                            if ((cs.getInt(3) - cs.getInt(4) - cs.getInt(5)) != 0) {
                                mCountCell.put((colchk + 1) * 100 + sizchk, "-" + (cs.getInt(3) - cs.getInt(4) - cs.getInt(5)));
                            }
                            cs.moveToNext();
                        }
                    }
                    db.close();
                    cs.close();
                }

                // Redraws from the maps, so rows and columns added above appear. All rows share
                // the width of the first row's template.
                if (mLayoutRoot != null) {
                    mLayoutRoot.removeAllViews();
                }

                ArrayList<TableRow> table = new ArrayList<TableRow>();
                for (int i = 0; i <= mArrayColorNumber.size(); i++) {

                    TableCell[] titles = new TableCell[mSizeLink.size()];
                    for (int k = 0; k < titles.length; k++) {
                        titles[k] = new TableCell(Wwidth / tabless - 8, tableHeight, 0);
                    }
                    table.add(new TableRow(titles));
                }

                final TableRow tableRow = table.get(0);

                for (int i = 0; i <= mArrayColorNumber.size(); i++) {
                    TableRowView row = new TableRowView(AIncome.this, tableRow, i);
                    mLayoutRoot.addView(row);
                }

            }
            // Returning false leaves the long press unconsumed, so Android also delivers the
            // normal click when the key is released, and the sign toggles as well.
            return false;
        }
    }

    /**
     * Routes keypad buttons. Digits go to processNumber, the three choice buttons set mChoiceMode
     * and highlight themselves, and the all button writes every cell at once.
     */
    class ProcessKeypadInput implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Utilis.runVibrate(AIncome.this);
            int id = v.getId();

            switch (id) {
                case R.id.btn_number_1: {
                    processNumber("1");
                    break;
                }
                case R.id.btn_number_2: {
                    processNumber("2");
                    break;
                }
                case R.id.btn_number_3: {
                    processNumber("3");
                    break;
                }
                case R.id.btn_number_4: {
                    processNumber("4");
                    break;
                }
                case R.id.btn_number_5: {
                    processNumber("5");
                    break;
                }
                case R.id.btn_number_6: {
                    processNumber("6");
                    break;
                }
                case R.id.btn_number_7: {
                    processNumber("7");
                    break;
                }
                case R.id.btn_number_8: {
                    processNumber("8");
                    break;
                }
                case R.id.btn_number_9: {
                    processNumber("9");
                    break;
                }
                case R.id.btn_number_0: {
                    processNumber("0");
                    break;
                }

                case R.id.btn_opreate_plus: {
                    // Switching to minus negates a positive buffer, so '12' becomes '-12'.
                    // Switching back turns '-12' into '12'.
                    if (mCountMode == CountMode.PLUS) {
                        mCountMode = CountMode.NEGATIVE;
                        ((Button) findViewById(R.id.btn_opreate_plus)).setText("-");

                        // Switching to minus negates a positive buffer, so "12" becomes "-12"; an
                        // empty or zero buffer is unchanged, and processNumber signs the next digit.
                        int value = Utilis.toInt(mBuf.toString());
                        if (value > 0) {
                            mBuf.delete(0, mBuf.length());
                            mBuf.append(0 - value);
                        }
                        mInput.setText(mBuf.toString());

                    } else {
                        mCountMode = CountMode.PLUS;
                        ((Button) findViewById(R.id.btn_opreate_plus)).setText("+");
                        int value;
                        try {
                            value = Utilis.toInt(mBuf.toString());
                            if (value < 0) {
                                mBuf.delete(0, mBuf.length());
                                mBuf.append(0 - value);
                            }
                            mInput.setText(mBuf.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case R.id.btn_save_item: {
                    // This keypad button closes the screen without saving.
                    finish();
                    break;
                }
                case R.id.btn_choice_single: {
                    clearAllBackground();
                    ((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_count_focus);
                    mChoiceMode = ChoiceMode.NORMAL;
                    break;
                }
                case R.id.btn_clean_number: {
                    cleanNumber();
                    break;
                }
                case R.id.btn_choice_row: {
                    clearAllBackground();
                    ((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_count_focus);
                    mChoiceMode = ChoiceMode.ROW;
                    break;
                }
                case R.id.btn_choice_cell: {
                    clearAllBackground();
                    ((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_count_focus);
                    mChoiceMode = ChoiceMode.CELL;
                    break;
                }
                case R.id.btn_choice_all: {
                    // Acts at once instead of setting a choice mode: every cell takes the buffer
                    // value, and then the buffer is cleared.
                    onSetAll();
                    cleanNumber();
                    break;
                }
            }
        }
    }

    class IncomeData {
        int nColor = 0;
        String strColor = null;

        ArrayList<Integer> countlist = new ArrayList<Integer>();
    }

    public class TableRowView extends LinearLayout {
        /**
         * Builds one grid row from the template's cell sizes. Each TextView gets the id
         * position*100+i, so handlers find it through its mCountCell key. A cell with no entry
         * shows 'X'.
         */
        public TableRowView(Context context, TableRow tableRow, int position) {
            super(context);

            setOrientation(LinearLayout.HORIZONTAL);

            for (int i = 0; i < tableRow.getSize(); i++) {
                TableCell tableCell = tableRow.getCellValue(i);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tableCell.width,
                        tableCell.height);
                // The 1-pixel right and bottom margins let the row's black background show through
                // as grid lines.
                layoutParams.setMargins(0, 0, 1, 1);

                TextView textCell = new TextView(context);
                textCell.setSingleLine();
                textCell.setGravity(Gravity.CENTER);
                textCell.setBackgroundColor(Color.WHITE);

                if (mCountRow.containsKey(position)) {
                    int key = mCountRow.get(position);
                    if (mCountCell.containsKey(key + i)) {
                        textCell.setText(String.valueOf(mCountCell.get(key + i)));
                    } else {
                        textCell.setText("X");
                    }
                } else {
                    textCell.setText("X");
                }

                textCell.setId((position * 100) + i);
                textCell.setTextColor(Color.BLACK);

                // Only color rows from column 2 on are tappable counts. Column 0 of a color row
                // takes its background from the third ';' field returned by DBUtil.ColorGetTxt,
                // and the header uses light gray.
                if (position >= 1 && i >= 2) {
                    textCell.setOnClickListener(new Clickable(position, i));
                    textCell.setBackgroundResource(R.drawable.keypad_table);

                } else if (position > 0 && i == 0) {
                    String[] colors = DBUtil.ColorGetTxt(AIncome.this, textCell.getText().toString()).split(";");
                    textCell.setBackgroundColor(Utilis.toInt(colors[2]));
                } else {
                    textCell.setBackgroundColor(Color.rgb(208, 208, 208));
                }
                addView(textCell, layoutParams);
            }
            setBackgroundColor(Color.BLACK);
        }
    }

    class Clickable implements View.OnClickListener {
        private int mRow, mCell;

        Clickable(int row, int cell) {
            mRow = row;
            mCell = cell;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Applies the current choice mode to the row and column captured when the cell was
            // built.
            handleCount(id, mRow, mCell, mChoiceMode);
        }
    }

    class NumberClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Vibrates on click; the view id read here is not used.
            v.getId();
            Utilis.runVibrate(AIncome.this);
        }

    }



    /**
     * Attached to mInput in onCreate, but all three callbacks are empty.
     */
    private TextWatcher watcherCount = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
}
