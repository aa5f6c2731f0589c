/*
 * Shows a list of TableRow descriptions as rows of cells, each row a horizontal LinearLayout of
 * TextView or EditText cells. Cell text comes from two maps set through setData: mCountRow gives
 * each row a base key, and mCountCell holds the text under that base key plus the cell index.
 * getView builds each row view once per position and keeps it in mTableLayout, so setData must be
 * called before a row is first shown. Every cell gets a Clickable that shows a toast with its row
 * and cell index.
 */
package com.example.pupumeow.test.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("UseSparseArrays") public class TableAdapter extends BaseAdapter{	// 表格式Adapter, 記錄欄(col) 列(row)
	
	LinkedList<String>mSizeLink = new LinkedList<String>();
	LinkedList<String>mColorLink = new LinkedList<String>();
    
    @SuppressLint("UseSparseArrays")
	HashMap<Integer,Integer>mCountRow = new HashMap<Integer,Integer>();
    @SuppressLint("UseSparseArrays")
	HashMap<Integer,String>mCountCell = new HashMap<Integer,String>();
    /**
     * Cache of built row views by position; getView returns these instead of the convertView it is
     * given.
     */
    HashMap<Integer,TableRowView>mTableLayout = new HashMap<Integer,TableRowView>();
	
    private Context context;
    private List<TableRow> table;
    
    @SuppressLint("UseSparseArrays")
	public TableAdapter(Context context, List<TableRow> table) {
        this.context    = context;
        this.table      = table;
    }
    
    @Override
    public int getCount() {
        return table.size();    // 給定Row數量
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public TableRow getItem(int position) {
        return table.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TableRow tblRow = this.table.get(position);
        TableRowView trv;
        // A row is built on its first request, and later requests return the same view without
        // rebuilding it.
        if (mTableLayout.containsKey(position)) trv = mTableLayout.get(position);
        else {
        	mTableLayout.put(position, new TableRowView(context, tblRow, position));
        	trv = mTableLayout.get(position);
        }
        // attach an onClick listener if you want to be able to select a row in the TableView
        for (int i = 0; i < trv.getChildCount(); i++)
        {
            View cellView = trv.getChildAt(i);
            cellView.setOnClickListener(new Clickable(position, i));
        }
        
        return trv;
    }
    
    // append TableRowView to LinearLayout class
    public class TableRowView extends LinearLayout
    {
        // constructor
        // Loops through every cell of the TableRow, creates a TextView or EditText
        // by the cell type, fills it from mCountRow/mCountCell and appends it to this row
         
    	@SuppressLint("UseSparseArrays")
    	public TableRowView(Context context, TableRow tblRow, int row)
        {
            super(context);
            this.setOrientation(HORIZONTAL);
            for (int i = 0; i < tblRow.getSize(); i++)
            {
                TableCell cell = tblRow.getCellValue(i);
                // Width and height come from the TableCell and are passed straight to
                // LayoutParams.
                LayoutParams params = new LayoutParams(cell.width, cell.height);
                // The 1-pixel right and bottom margins let the black row background show between
                // the white cells as grid lines.
                params.setMargins(0, 0, 1, 1);
                
                if (cell.type == TableCell.STRING) // string
                {
                    TextView tv = new TextView(context);
                    tv.setLines(1);
                    tv.setGravity(Gravity.LEFT);
                    tv.setBackgroundColor(Color.WHITE);
                    // Example: with mCountRow {2:10}, cell 3 of row 2 reads mCountCell key 13; a
                    // missing row key or cell key shows X.
                    if (mCountRow.containsKey(row)) {
                    	int col = mCountRow.get(row);
                    	if (mCountCell.containsKey(col+i)) tv.setText(String.valueOf(mCountCell.get(col+i)));
                    	else tv.setText("X");
                    }
                    else tv.setText("X");
                    tv.setTextColor(Color.BLACK);
                    tv.setTextSize(8);
                    tv.setOnClickListener(new Clickable(row,i));
                    this.addView(tv, params);
                }
                else if (cell.type == TableCell.IMAGE)
                {
                    // IMAGE cells get an editable EditText, filled the same way as STRING cells. A
                    // type that matches neither adds no view for that cell.
                    EditText tv = new EditText(context);
                    tv.setLines(1);
                    tv.setGravity(Gravity.LEFT);
                    tv.setBackgroundColor(Color.WHITE);
                    if (mCountRow.containsKey(row)) {
                    	int col = mCountRow.get(row);
                    	if (mCountCell.containsKey(col+i)) tv.setText(String.valueOf(mCountCell.get(col+i)));
                    	else tv.setText("X");
                    }
                    else tv.setText("X");
                    tv.setTextColor(Color.BLACK);
                    tv.setTextSize(8);
                    tv.setOnClickListener(new Clickable(row,i));
                    this.addView(tv, params);
                }
            }
            this.setBackgroundColor(Color.BLACK);
        }
    }
    
    /**
     * Remembers one cell's row and index so that its click toast can report them.
     */
    class Clickable implements View.OnClickListener {
        private int mRow;
        private int mCell;

        Clickable(int position, int cellId) {
            mRow = position;
            mCell = cellId;
        }

        @Override
        public void onClick(View view) {
            Toast.makeText(context, "Click " + mRow + " , " + mCell,
            		Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Replaces both maps by reference. Rows already cached in mTableLayout are not rebuilt, so
     * only rows first shown afterwards use the new data.
     */
    public void setData(HashMap<Integer,Integer>mRow,HashMap<Integer,String>mCell){
    	mCountRow = mRow;
    	mCountCell = mCell;
    }
    
    // # # # # # # # # # # # # # # # # # # # # # # # # # # # #
    // : : : : : : Going to some definitions of used classes here
    public static class TableCell {
        /**
         * Type codes compared in TableRowView to choose between a TextView and an EditText.
         */
        public static final int STRING  = 0;
        public static final int IMAGE   = 1;
        private int type;
        
        public int width;
        public int height; 
        // constructor
        public TableCell(int width, int height, int type) {
            this.width  = width;
            this.height = height;
            this.type   = type;
        }
    }
    
    public static class TableRow {
        private TableCell[] cell;
        
        // constructor
        public TableRow(TableCell[] cell) {
            this.cell   = cell;
        }
        
        public int getSize(){
            return cell.length;
        }
        
        /**
         * Returns null for an index at or past the end. TableRowView stays below getSize, so it
         * never reaches that case.
         */
        public TableCell getCellValue(int cellPosition) {
            if (cellPosition >= cell.length) {
                return null;
            } else {
                return cell[cellPosition];
            }
        }
    }
}
