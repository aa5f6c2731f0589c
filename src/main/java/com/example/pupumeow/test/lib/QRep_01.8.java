package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.widget.LinearLayout;
import com.example.pupumeow.test.adapter.TableAdapter;
import com.example.pupumeow.test.code.CodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

// Quantity report screen: loads sales and stock counts for each department and color/size
// and lays them out as table rows.
public class QRep_01 extends Activity {

    int off_line;
    public ProgressDialog myDialog;

    private LinearLayout mLayoutRoot;
    int tabless;
    LinkedList<String> mSizeLink;
    LinkedList<String> mSizeLink1;
    HashMap<Integer, Integer> mCountRow;
    HashMap<Integer, String> mCountCell;
    int Wwidth;
    int tableHeight;
    String[] DepNa;
    String[] DepNo;
    int deptN;
    String[] deptStr;
    String[][] ColNoSiz;
    int[][] Otott;
    int ColNoSizN;

    Handler mHandlerQm;


    private void DisplayPart0(String GoodsNo, int qmtrio) {

        // The server is used only when the device is online and off_line is 1; every other case
        // reads the local qitems table.
        if (Utilis.haveInternet(QRep_01.this) && off_line == 1) {
            final StringBuffer bfstr = new StringBuffer();
            final StringBuffer bfstrF = new StringBuffer();

            bfstr.append(Utilis.getIni(QRep_01.this, "SYS", "IMPORT", 2));
            bfstr.append(";");
            bfstrF.append("UID");
            bfstrF.append(";");
            bfstr.append(GoodsNo);
            bfstr.append(";");
            bfstrF.append("GOODSNO");
            bfstrF.append(";");
            bfstr.append(deptStr[5]);
            bfstr.append(";");
            bfstrF.append("PARTNO");
            bfstrF.append(";");
            bfstr.append(deptStr[6]);
            bfstrF.append("PARTNA");

            // Names and values are split on ";" and paired by position, so no value may contain
            // ";". split drops trailing empty strings, so an empty deptStr[6] leaves PARTNA
            // unsent, because the loop runs over fields.length.
            final String[] fields = bfstr.toString().split(";");
            final String[] fieldFs = bfstrF.toString().split(";");

            // The dialog is shown here and dismissed in the worker's finally block, so it closes
            // on success, on a non-200 status and on any exception.
            myDialog = ProgressDialog.show(QRep_01.this, "資料處理中.....", "請稍候.............", true);
            new Thread() {
                @Override
                public void run() {
                    try {
                        //啟動進度執行緒
                        String uriAPI = "http://" + Utilis.getIni(QRep_01.this, "SYS", "IMPORT", 1) + File.separator
                                + Utilis.getIni(QRep_01.this, "SYS", "IMPORT", 2) + File.separator + "qmtrio.php";

                        HttpPost httpRequest = new HttpPost(uriAPI);
                        List<NameValuePair> params = new ArrayList<NameValuePair>();

                        for (int x = 0; x < fields.length; x++) {
                            params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
                        }

                        try {
                            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                            HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);

                            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                String strResult = EntityUtils.toString(httpResponse.getEntity());
                                // Only a 200 response reaches mHandlerQm, as message what 1
                                // carrying the body text; other statuses send nothing.
                                mHandlerQm.obtainMessage(1, strResult).sendToTarget();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        myDialog.dismiss();
                    }
                }
            }.start();
        } else {
            SQLiteDatabase db = Utilis.getDB(QRep_01.this);
            // Only the part before the first "-" is the goods number
            if (GoodsNo.indexOf("-") > 0)
                GoodsNo = GoodsNo.substring(0, GoodsNo.indexOf("-"));

            StringBuffer mySqlBuf = new StringBuffer();
            mySqlBuf.append("select COLOR,SIZE,UNIT1,sum(UNIT10)");
            mySqlBuf.append(" from qitems where GOODSNO=? and ISCONFIRM='Y'");
            mySqlBuf.append(" group by COLOR,SIZE,UNIT1");
            Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{GoodsNo});
            if (cs.getCount() > 0) {
                // When this query returns no rows, ColNoSizN, ColNoSiz and Otott keep whatever an
                // earlier call left, and the rest of the method works from those.
                ColNoSizN = cs.getCount();
                ColNoSiz = new String[ColNoSizN][3];
                // Each color/size x owns three slots in each half of a row: x*3..x*3+2, and
                // ColNoSizN*3+x*3..+2. The second half holds the parenthesized figures. For
                // example, with ColNoSizN=2, x=1 uses 3..5 and 9..11.
                Otott = new int[deptN + 1][ColNoSizN * 6];
                for (int i = 0; i < (deptN + 1); i++)
                    for (int j = 0; j < (ColNoSizN * 6); j++)
                        Otott[i][j] = 0;

                cs.moveToFirst();
                for (int x = 0; x < ColNoSizN; x++) {
                    ColNoSiz[x][0] = cs.getString(0);
                    // ColNoSiz stores COLOR, UNIT1, SIZE in that order. Later matches read [0] as
                    // color and [2] as size, and the header prints all three.
                    ColNoSiz[x][1] = cs.getString(2);
                    ColNoSiz[x][2] = cs.getString(1);

                    // These totals go to row 0, the same row that later queries fill for DepNo[0].
                    Otott[0][(x * 3)] = cs.getInt(3);
                    Otott[0][(x * 3 + 2)] = Otott[0][(x * 3 + 2)] + cs.getInt(3);
                    Otott[0][(ColNoSizN * 3 + x * 3 + 2)] = Otott[0][(ColNoSizN * 3 + x * 3 + 2)] + cs.getInt(3);

                    cs.moveToNext();
                }
            }

            mySqlBuf.delete(0, mySqlBuf.toString().length());
            mySqlBuf.append("select USER,COLOR,SIZE,sum(UNIT20)");
            mySqlBuf.append(" from qitems where GOODSNO=? and ISCONFIRM='Y'");
            mySqlBuf.append(" group by USER,COLOR,SIZE");
            cs = db.rawQuery(mySqlBuf.toString(), new String[]{GoodsNo});
            if (cs.getCount() > 0) {
                cs.moveToFirst();
                for (int x = 0; x < cs.getCount(); x++) {
                    for (int xi = 0; xi < deptN; xi++) {
                        if (cs.getString(0).equalsIgnoreCase(DepNo[xi])) {
                            for (int xj = 0; xj < ColNoSizN; xj++) {
                                if (cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0])
                                        && (cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2]))
                                ) {

                                    // Rows whose USER equals deptStr[5] add UNIT20 to the
                                    // second-half first slot and subtract it from both third
                                    // slots. Other users add to all three.
                                    if (cs.getString(0).equalsIgnoreCase(deptStr[5])) {
                                        Otott[xi][ColNoSizN * 3 + xj * 3] = Otott[xi][ColNoSizN * 3 + xj * 3] + cs.getInt(3);
                                        Otott[xi][(xj * 3 + 2)] = Otott[xi][(xj * 3 + 2)] - cs.getInt(3);
                                        Otott[xi][(ColNoSizN * 3 + xj * 3 + 2)] = Otott[xi][(ColNoSizN * 3 + xj * 3 + 2)] - cs.getInt(3);
                                    } else {
                                        Otott[xi][xj * 3] = Otott[xi][xj * 3] + cs.getInt(3);
                                        Otott[xi][(xj * 3 + 2)] = Otott[xi][(xj * 3 + 2)] + cs.getInt(3);
                                        Otott[xi][(ColNoSizN * 3 + xj * 3 + 2)] = Otott[xi][(ColNoSizN * 3 + xj * 3 + 2)] + cs.getInt(3);
                                    }
                                }
                            }
                        }
                    }
                    cs.moveToNext();
                }
            }

            mySqlBuf.delete(0, mySqlBuf.toString().length());
            mySqlBuf.append("select DEPTNO,COLOR,SIZE,sum(UNIT20),sum(UNIT30),sum(UNIT40),sum(UNIT)");
            // This query covers confirmed rows plus unconfirmed rows not yet checked. Unconfirmed
            // checked rows are handled separately below and affect only the second half.
            mySqlBuf.append(" from qitems where GOODSNO=? and (ISCONFIRM='Y' or (ISCONFIRM<>'Y' and ISCHECK<>'Y'))");
            mySqlBuf.append(" group by DEPTNO,COLOR,SIZE");
            cs = db.rawQuery(mySqlBuf.toString(), new String[]{GoodsNo});
            if (cs.getCount() > 0) {
                cs.moveToFirst();
                for (int x = 0; x < cs.getCount(); x++) {
                    for (int xi = 0; xi < deptN; xi++) {
                        if (cs.getString(0).equalsIgnoreCase(DepNo[xi])) {
                            for (int xj = 0; xj < ColNoSizN; xj++) {
                                if (cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0])
                                        && (cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2]))
                                ) {
                                    Otott[xi][ColNoSizN * 3 + xj * 3] = Otott[xi][ColNoSizN * 3 + xj * 3] + cs.getInt(3);

                                    Otott[xi][xj * 3 + 1] = Otott[xi][xj * 3 + 1] + cs.getInt(4);
                                    Otott[xi][xj * 3 + 1] = Otott[xi][xj * 3 + 1] + cs.getInt(5);
                                    Otott[xi][ColNoSizN * 3 + xj * 3 + 1] = Otott[xi][ColNoSizN * 3 + xj * 3 + 1] + cs.getInt(6);

                                    // The third slot is a running balance: every quantity added to
                                    // the first two slots is subtracted here.
                                    Otott[xi][xj * 3 + 2] = Otott[xi][xj * 3 + 2] - cs.getInt(3) - cs.getInt(4) - cs.getInt(5);
                                    Otott[xi][ColNoSizN * 3 + xj * 3 + 2] = Otott[xi][ColNoSizN * 3 + xj * 3 + 2] - cs.getInt(3) - cs.getInt(4) - cs.getInt(5) - cs.getInt(6);
                                }
                            }
                        }
                    }
                    cs.moveToNext();
                }
            }
            //銷售 尚未完成出貨單
            mySqlBuf.delete(0, mySqlBuf.toString().length());
            mySqlBuf.append("select DEPTNO,COLOR,SIZE,sum(UNIT30),sum(UNIT40)");
            mySqlBuf.append(" from qitems where GOODSNO=? and ISCONFIRM<>'Y' and ISCHECK='Y'");
            mySqlBuf.append(" group by DEPTNO,COLOR,SIZE");
            Cursor cs1 = db.rawQuery(mySqlBuf.toString(), new String[]{GoodsNo});
            if (cs1.getCount() > 0) {
                cs1.moveToFirst();
                for (int x = 0; x < cs1.getCount(); x++) {
                    for (int xi = 0; xi < deptN; xi++) {
                        if (cs1.getString(0).equalsIgnoreCase(DepNo[xi])) {
                            for (int xj = 0; xj < ColNoSizN; xj++) {
                                if (cs1.getString(1).equalsIgnoreCase(ColNoSiz[xj][0])
                                        && (cs1.getString(2).equalsIgnoreCase(ColNoSiz[xj][2]))
                                ) {
                                    Otott[xi][ColNoSizN * 3 + xj * 3 + 1] = Otott[xi][ColNoSizN * 3 + xj * 3 + 1] + cs1.getInt(3) + cs1.getInt(4);

                                    Otott[xi][ColNoSizN * 3 + xj * 3 + 2] = Otott[xi][ColNoSizN * 3 + xj * 3 + 2] - cs1.getInt(3) - cs1.getInt(4);
                                }
                            }
                        }
                    }
                    cs1.moveToNext();
                }
            }
            db.close();

            mLayoutRoot.removeAllViews();

            // The lists and maps are cleared and refilled on every call so that rows from a
            // previous goods number do not remain.
            mSizeLink.clear();
            mSizeLink1.clear();
            mCountRow.clear();
            mCountCell.clear();
            mSizeLink.add("顏色");
            mSizeLink.add("尺寸");
            mSizeLink1.add("NO");
            mSizeLink1.add("門市");
            //試算表
            for (int i = 0; i < ColNoSizN; i++) {
                mSizeLink1.add("進/出");
                mSizeLink1.add("銷/(訂)");
                mSizeLink1.add("實(存)");
                // Each color/size spans three columns, so the header row repeats its three
                // ColNoSiz values over them.
                for (int j = 0; j < 3; j++) {
                    mSizeLink.add(ColNoSiz[i][j]);
                }
            }
            // Rows 0 and 1 are headers. Row i from 2 shows department i-2 from DepNo, DepNa and
            // Otott. Otott's last row (index deptN) is never shown.
            for (int i = 0; i <= deptN + 1; i++) {
                // Cell keys are row*200+column, so a row may hold at most 200 cells. With
                // ColNoSizN*3+2 cells, that allows up to 65 color/sizes; 66 would overlap the next
                // row's keys.
                mCountRow.put(i, (i * 200));
                for (int k = 0; k < mSizeLink.size(); k++) {
                    if (i == 0) mCountCell.put(k, (String) mSizeLink.get(k));
                    else if (i == 1) mCountCell.put((i * 200 + k), (String) mSizeLink1.get(k));
                    else if (k == 0) mCountCell.put((i * 200 + k), DepNo[i - 2]);
                    else if (k == 1) mCountCell.put((i * 200 + k), DepNa[i - 2]);
                    else mCountCell.put((i * 200 + k), (Otott[i - 2][k - 2]) + "(" + Otott[i - 2][(mSizeLink.size() - 2) + k - 2] + ")");
                }
            }

            if (mCountCell.size() > 0) {
                ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();

                table.removeAll(table);

                for (int i = 0; i <= deptN + 1; i++) {
                    // The cell count matches the column count of mSizeLink. tabless must be
                    // nonzero for the width division.
                    TableAdapter.TableCell[] titles = new TableAdapter.TableCell[(ColNoSizN * 3 + 2)];
                    for (int x = 0; x < titles.length; x++) {
                        titles[x] = new TableAdapter.TableCell((Wwidth / tabless) - 8, tableHeight, 0);
                    }
                    TableAdapter.TableRow header = new TableAdapter.TableRow(titles);
                    table.add(header);
                }

                // Header & first row
                final TableAdapter.TableRow mUserRow = table.get(0);

                for (int i = 0; i <= deptN + 1; i++) {
                    // Every row view is built from row 0's cell layout together with its own index
                    // i.
                    TableRowView tablerowview = new TableRowView(this, mUserRow, 1, i);

                    mLayoutRoot.addView(tablerowview);
                }
            }


        }
    }

    // 取得顏色名稱
    private String ColorGetName(Context ctx, String key) {
        // This name is returned when qc_color has no row for the key.
        String ColorName = "混色";
        SQLiteDatabase db = Utilis.getDB(ctx);
        StringBuffer mySqlBuf = new StringBuffer();
        mySqlBuf.append("select distinct NO,TXT from qc_color where NO=?");
        Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{key});
        if (cs.getCount() > 0) {
            cs.moveToFirst();
            ColorName = cs.getString(1);
        }
        db.close();
        cs.close();
        return ColorName;
    }

    private void selectCountry() {
        Intent intent = new Intent();
        intent.setClass(QRep_01.this, CodeList.class);
        intent.putExtra("code_mode", 0);
        intent.putExtra("edit_mode", 1);
        // The chosen code returns through onActivityResult with request code 1001.
        startActivityForResult(intent, 1001);
    }

}
