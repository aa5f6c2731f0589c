package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.example.pupumeow.test.format.ItemData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class QRep_01 extends Activity {
	/**
	 * Field initialisers here, such as this one and mMode, run when the Activity object is
	 * constructed, before any lifecycle callback.
	 */
	int mGroupMode = 0;

	private int mYear1, mYear2, mMonth1, mMonth2, mDay1, mDay2;
	HashMap<Integer,String> mCountCell;
	HashMap<Integer,Integer> mCountRow;

	public ProgressDialog myDialog;
	
	/**
	 * Non-static inner class: every RepData holds a reference to the QRep_01 that created it, so
	 * it can only be built from an instance, and keeping one keeps that Activity reachable.
	 */
	public class RepData{
    	public String iGoods;
    	public String iName;
    	public String iCompany;
    	public String iFormdate;
    	public String iUnit2;
    	public String iMoney;
    	public String iPic;
    	public String iImpo;

    	public String iNumber;
    	public int iSort;
    	public String iCountry;
	}	
	
    RepData datas = null;
    private final int RESULT_GALLERY;
    private final int COUNTRY_CODE;

    final String myAlbunList;
    private List<HashMap<String,Object>> albun_list;
    /**
     * Compile-time constant, so its value is copied into any class that reads it; those classes
     * must be recompiled if it changes.
     */
    protected static final int REFRESH_DATA = 1;
	String mKind,mEndDay,mStartDay,mDept,mPart,btns;
    final String myImportPath,myPath, defPic;
    int PSWD ;
    int mCloud, StkT, StkM, T10, M10, T30,M30, S30, TT10, TM10, TT30,TM30, TS30, Profit, Profits;
    String clouds ;
    
    String uriAPI1 ;
    String uriAPI2 ;
    String uriAPI3 ;
    String uriAPI30 ;
	String []deptStr, ImportStr;
	String[] DepNa, DepNo;
	String[] dataSend;
	int deptN = 0, country=0;
	int ColNoSizN = 0 ;
	String SQLADD;

	DatePicker dp1, dp2 ;
    String countryN;

	int nPart = 0;   
	int nKind = 0;
	int mMode = 102;
	String [] mode_E;
	String isSupply;

	int off_line;
	
	int orderMode = 0 ;

	int Wheight = 0, Wwidth, tabless =0, tableHeight = 0 ;
	StringBuffer sPrintB;	
	private String batch;

    /*****************************************************************/
    ListView mListView;
    ReportAdapter mAdapter = null;
    ExpandableListView mExpandListView ;
    TextView mTextDuration = null;

    private LinearLayout mLayoutRoot,lTableView;
    private ArrayList<String> mArrayColorNumber ;
    private ArrayList<String> mArrayColorName ;
    String[][] ColNoSiz;
	String[] SizeSplit ,ColorSplit;
	LinkedList<String> mSizeLink,mSizeLink1,mColorLink;
	int [][] Otott;
	ItemData detailData;
	String[] bttns;
	LinearLayout mDisplayStk;

	Handler mHandlerQm;
	Handler mHandlerQDR_11;
	Handler mHandlerQDR_12;
	Handler mHandlerQDR_13;
	Handler mHandlerQDR_30;

}
