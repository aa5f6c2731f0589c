package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.LinearLayout;
import com.example.pupumeow.test.adapter.TableAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class QRep_01 extends Activity {
    LinkedList<String> mSizeLink;
    HashMap<Integer, Integer> mCountRow;
    HashMap<Integer, String> mCountCell;
    private ArrayList<String> mArrayColorName;
    private ArrayList<String> mArrayColorNumber;
    int Wwidth, tableHeight;
    int nPart;
    int tabless;
    private LinearLayout mLayoutRoot;
    int M30;
    String mDept;
    private void makeTable(String kGoods, String kSplitColorNo, String kSplitColor, String kSplitSizes) {
        // Nothing is cleared when any list is missing or empty, so the previous table stays on
        // screen.
        if (kSplitSizes == null || kSplitSizes.length() <= 0 || kSplitColorNo == null || kSplitColorNo.length() <= 0 || kSplitColor == null || kSplitColor.length() <= 0)
            return;

        mArrayColorNumber.clear();
        mArrayColorNumber.removeAll(mArrayColorNumber);

        mArrayColorName.clear();
        mArrayColorName.removeAll(mArrayColorName);

        // Colour codes and names are split on the full-width comma, sizes on the ASCII comma. The
        // two colour lists are paired by position.
        String[] tmpColorsNo = kSplitColorNo.split("，");//顏色
        String[] tmpColors = kSplitColor.split("，");//顏色
        String[] tmpSizes = kSplitSizes.split(",");

        // Each cell of ttot is one colour and size pair with three slots: in, sold(ordered) and
        // stock. For 2 sizes, colour 1 size 0 uses slots (1*2+0)*3 = 6, 7 and 8.
        double[] attot = new double[tmpSizes.length * tmpColorsNo.length];
        for (int i = 0; i < tmpColorsNo.length; i++) {
            mArrayColorNumber.add(tmpColorsNo[i]);
        }
        //--------------------顏色-----------------------
        String[] tmpNames = kSplitColor.split("，");
        for (int i = 0; i < tmpNames.length; i++) {
            mArrayColorName.add(tmpNames[i]);
        }
        mLayoutRoot.removeAllViews();
        mSizeLink.clear();
        mCountRow.clear();
        mCountCell.clear();
        mSizeLink.add("代碼");
        mSizeLink.add("顏色");
        String[] ttot = new String[tmpSizes.length * 3 * tmpColorsNo.length];
        String[] ptot = new String[tmpSizes.length * tmpColorsNo.length];
        // Every slot starts at "0" so the running sums parsed with Utilis.toInt begin from zero.
        for (int i = 0; i < tmpSizes.length * 3 * tmpColorsNo.length; i++) {
            ttot[i] = "0";
        }
        for (int i = 0; i < tmpSizes.length * tmpColorsNo.length; i++) {
            ptot[i] = "";
        }
        // Each size gives three columns after the code and colour columns, so a row has 2 + 3 *
        // sizes columns.
        for (int i = 0; i < tmpSizes.length; i++) {
            mSizeLink.add(tmpSizes[i] + "進");
            mSizeLink.add(tmpSizes[i] + "銷(訂)");
            mSizeLink.add(tmpSizes[i] + "存");
        }
        // Row 0 is the header and rows 1 to n are the colours, so the loop runs to size()
        // inclusive.
        for (int i = 0; i <= mArrayColorName.size(); i++) {
            // Cell keys are row * 100 + column. They stay distinct only while a row has fewer than
            // 100 columns.
            mCountRow.put(i, (i * 100));
            for (int k = 0; k < mSizeLink.size(); k++) {
                if (i == 0) {
                    mCountCell.put(k, mSizeLink.get(k));
                } else {
                    // Column 0 holds the colour code. Every other column starts with the colour
                    // name, and columns 2 onward are overwritten with counts later.
                    if (k == 0) {
                        mCountCell.put(i * 100 + k, mArrayColorNumber.get(i - 1));
                    } else {
                        mCountCell.put(i * 100 + k, mArrayColorName.get(i - 1));
                    }
                }
            }
        }

        try {
            SQLiteDatabase mDB = Utilis.getDB(this);
            StringBuffer mySqlBuf = new StringBuffer();
            Cursor cs;

            mySqlBuf.delete(0, (mySqlBuf.toString()).length());
            if (nPart != 0) {
                mySqlBuf.append("select GOODSNO,COLOR,SIZE,USER,QKIND,");
                mySqlBuf.append("sum(UNIT20) as SUM20,sum(UNIT30) as SUM30,sum(UNIT40) as SUM40,sum(UNIT) as SUM1");
                mySqlBuf.append(" from qitems");
                mySqlBuf.append(" where GOODSNO=?");
                mySqlBuf.append(" group by GOODSNO,COLOR,SIZE,USER,QKIND");
                cs = mDB.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(kGoods)});
                if (cs.getCount() > 0) {
                    cs.moveToFirst();
                    for (int j = 0; j < cs.getCount(); j++) {
                        String acol = cs.getString(cs.getColumnIndex("COLOR"));
                        String asiz = cs.getString(cs.getColumnIndex("SIZE"));

                        for (int i = 0; i < tmpColorsNo.length; i++) {
                            if (acol.equalsIgnoreCase(tmpColorsNo[i])) {
                                for (int k = 0; k < tmpSizes.length; k++) {
                                    if (asiz.equalsIgnoreCase(tmpSizes[k])) {
                                        // QKIND "20", and "21" from the own dept, add SUM20 to
                                        // both in and stock. The next branch subtracts a "21" from
                                        // any other dept.
                                        if (cs.getString(4).equalsIgnoreCase("20") || (cs.getString(3).equalsIgnoreCase(mDept) && cs.getString(4).equalsIgnoreCase("21"))) {
                                            ttot[(i * tmpSizes.length + k) * 3] = (Utilis.toInt(ttot[(i * tmpSizes.length + k) * 3]) + Math.round(cs.getInt(cs.getColumnIndex("SUM20")))) + "";
                                            ttot[(i * tmpSizes.length + k) * 3 + 2] = (Utilis.toInt(ttot[(i * tmpSizes.length + k) * 3 + 2]) + Math.round(cs.getInt(cs.getColumnIndex("SUM20")))) + "";
                                        } else
                                        {
                                            if (cs.getString(4).equalsIgnoreCase("21") && !cs.getString(3).equalsIgnoreCase(mDept)) {
                                                ttot[(i * tmpSizes.length + k) * 3] = (Utilis.toInt(ttot[(i * tmpSizes.length + k) * 3]) - Math.round(cs.getInt(cs.getColumnIndex("SUM20")))) + "";
                                                ttot[(i * tmpSizes.length + k) * 3 + 2] = (Utilis.toInt(ttot[(i * tmpSizes.length + k) * 3 + 2]) - Math.round(cs.getInt(cs.getColumnIndex("SUM20")))) + "";
                                            } else {
                                                int M300 = 0, M30 = 0, M1 = 0, M11 = 0;
                                                if (nPart == 0 && (cs.getString(4).equalsIgnoreCase("30") || cs.getString(4).equalsIgnoreCase("40"))) {
                                                    M30 = cs.getInt(cs.getColumnIndex("SUM30")) + cs.getInt(cs.getColumnIndex("SUM40"));
                                                } else if (nPart == 1 && (cs.getString(4).equalsIgnoreCase("31") || cs.getString(4).equalsIgnoreCase("41"))) {
                                                    M30 = cs.getInt(cs.getColumnIndex("SUM30")) + cs.getInt(cs.getColumnIndex("SUM40"));
                                                }
                                                M1 = cs.getInt(cs.getColumnIndex("SUM1"));
                                                ttot[(i * tmpSizes.length + k) * 3 + 2] = (Utilis.toInt(ttot[(i * tmpSizes.length + k) * 3 + 2]) - M30) + "";
                                                // The sold slot is text "sold(ordered)", so both
                                                // parts are parsed and added. "5(2)" with M30 = 3
                                                // and M1 = 1 becomes "8(3)".
                                                if (ttot[(i * tmpSizes.length + k) * 3 + 1].indexOf("(") > -1) {
                                                    M11 = Utilis.toInt(ttot[(i * tmpSizes.length + k) * 3 + 1].substring(ttot[(i * tmpSizes.length + k) * 3 + 1].indexOf("(") + 1, ttot[(i * tmpSizes.length + k) * 3 + 1].indexOf(")"))) + M1;
                                                    try {
                                                        M300 = Utilis.toInt(ttot[(i * tmpSizes.length + k) * 3 + 1].substring(0, ttot[(i * tmpSizes.length + k) * 3 + 1].indexOf("("))) + M30;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    M300 = Utilis.toInt(ttot[(i * tmpSizes.length + k) * 3 + 1]) + M30;
                                                }
                                                ttot[(i * tmpSizes.length + k) * 3 + 1] = M300 + "(" + M11 + ")";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        cs.moveToNext();
                    }
                }
            } else {
                // The query groups by colour and size, so each cell gets one row here and its
                // slots are assigned rather than added.
                mySqlBuf.append("select GOODSNO,COLOR,SIZE,");
                mySqlBuf.append("sum(UNIT10) as SUM10,sum(UNIT20) as SUM20,sum(UNIT30) as SUM30,sum(UNIT40) as SUM40,sum(UNIT) as SUM1");
                mySqlBuf.append(" from qitems");
                mySqlBuf.append(" where GOODSNO=? and (QKIND ='10' or QKIND ='20' or QKIND ='30' or QKIND ='40')");
                mySqlBuf.append(" group by GOODSNO,COLOR,SIZE");
                cs = mDB.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(kGoods)});
                if (cs.getCount() > 0) {
                    cs.moveToFirst();
                    for (int j = 0; j < cs.getCount(); j++) {
                        String acol = cs.getString(cs.getColumnIndex("COLOR"));
                        String asiz = cs.getString(cs.getColumnIndex("SIZE"));

                        for (int i = 0; i < tmpColorsNo.length; i++) {
                            if (acol.equalsIgnoreCase(tmpColorsNo[i])) {
                                for (int k = 0; k < tmpSizes.length; k++) {
                                    if (asiz.equalsIgnoreCase(tmpSizes[k])) {
                                        // With SUM10 = 10, SUM20 = 1, SUM30 = 3, SUM40 = 1 and
                                        // SUM1 = 2, the cell reads "10", "2(2)" and "5".
                                        ttot[(i * tmpSizes.length + k) * 3] = (Math.round(cs.getInt(cs.getColumnIndex("SUM10")))) + "";
                                        ttot[(i * tmpSizes.length + k) * 3 + 1] = (Math.round(cs.getInt(cs.getColumnIndex("SUM30")) + cs.getInt(cs.getColumnIndex("SUM40")) - cs.getInt(cs.getColumnIndex("SUM1")))) + "(" + cs.getInt(cs.getColumnIndex("SUM1")) + ")";
                                        ttot[(i * tmpSizes.length + k) * 3 + 2] = (Math.round(cs.getInt(cs.getColumnIndex("SUM10")) - (cs.getInt(cs.getColumnIndex("SUM20")) + cs.getInt(cs.getColumnIndex("SUM30")) + cs.getInt(cs.getColumnIndex("SUM40"))))) + "";
                                    }
                                }
                            }
                        }
                        cs.moveToNext();
                    }
                }
            }
            mDB.close();
            cs.close();
            // Slots are joined with "," inside a colour and "，" between colours, so the split
            // below gives one string per colour row.
            StringBuffer mCountList = new StringBuffer();
            StringBuffer mInCountList = new StringBuffer();
            for (int i = 0; i < tmpColorsNo.length; i++) {
                for (int j = 0; j < tmpSizes.length; j++) {
                    mInCountList.append("" + Math.round(attot[i * tmpSizes.length + j]));
                    mCountList.append(ttot[(i * tmpSizes.length + j) * 3]);
                    mCountList.append(",");
                    mCountList.append(ttot[(i * tmpSizes.length + j) * 3 + 1]);
                    mCountList.append(",");
                    mCountList.append(ttot[(i * tmpSizes.length + j) * 3 + 2]);
                    if (j < tmpSizes.length - 1) {
                        mCountList.append(",");
                        mInCountList.append(",");
                    }
                }
                if (i < tmpColorsNo.length - 1) {
                    mCountList.append("，");
                    mInCountList.append("，");
                }
            }
            String[] tmpSlks = mCountList.toString().split("，");
            // Row ik takes the joined string of colour ik - 1 and writes it from column 2, after
            // the code and colour columns.
            for (int ik = 1; ik < mCountRow.size(); ik++) {
                tmpColors = tmpSlks[ik - 1].split(",");
                int inColor = 0;
                int nKey = mCountRow.get(ik);
                for (int kk = 2; kk < mSizeLink.size(); kk++) {
                    // If there are fewer values than columns, the extra columns keep the colour
                    // name.
                    if (inColor < tmpColors.length)
                        mCountCell.put(nKey + kk, tmpColors[inColor]);
                    inColor++;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
        table.removeAll(table);
        for (int i = 0; i <= mArrayColorName.size(); i++) {
            TableAdapter.TableCell[] item = new TableAdapter.TableCell[mSizeLink.size()];
            for (int k = 0; k < item.length; k++) {
                // The code and colour columns use Wwidth / (tabless + 1) - 8 and the size columns
                // use Wwidth / tabless - 8. tabless must not be zero.
                if (k <= 1)
                    item[k] = new TableAdapter.TableCell(Wwidth / (tabless + 1) - 8, tableHeight, 0);
                else
                    item[k] = new TableAdapter.TableCell(Wwidth / (tabless) - 8, tableHeight, 0);
            }
            table.add(new TableAdapter.TableRow(item));
        }

        // Every row view is given the first row's cell sizes, with the row index i passed
        // alongside.
        TableAdapter.TableRow tableRow = table.get(0);
        for (int i = 0; i <= mArrayColorName.size(); i++) {
            TableRowView rowView = new TableRowView(this, tableRow, 0, i);
            mLayoutRoot.addView(rowView);
        }
    }

}
