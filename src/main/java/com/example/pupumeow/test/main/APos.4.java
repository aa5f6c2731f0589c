package com.example.pupumeow.test.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.PItemData;
import com.example.pupumeow.test.lib.DBUtil;
import com.example.pupumeow.test.lib.QPosSave;
import com.example.pupumeow.test.lib.Utilis;

public class APos extends Activity {

    EditText pInput;

    private String edInput;

    private int nPart;

    private String msCust;

    private String msFno;

    private PItemData data;


    /**
     * Tested against 10 and 20 in the "$" handler and passed to QPosSave and DBUtil.getStk.
     */
    private static int myKind = 30;


    /**
     * deptStr[8] decides which columns the searches match, and it is appended to most runGVP
     * arguments. The values "0", "1" and "2" are tested. The setting must split into at least nine
     * fields, or reading deptStr[8] throws.
     */
    private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split(",");

    private int mMode;

    private int nSingle;

    private PItemData datax;

    String rDept;

    int selectM;

    private int PlusMinus;


    String mDept;

    int mGroup;

    /**
     * Handles one typed or scanned entry. The first character picks the action. "+" opens
     * QPosSave. "$" and "/" open lookups. "." looks up a HANDNO. "*" lists matches. Anything else
     * is read as a goods code, with goods-color-size parts when it contains a dash.
     */
    private void chkKeyin(String aPut) {
        Intent it;
        if (aPut.length() > 0) {
            // Every branch below runs only when mMode is not 2, so each nested mMode != 2 test
            // holds there. Non-empty input in mode 2 skips all lookups and reloads the list with
            // ",0,".
            if (mMode != 2) {
                this.edInput = aPut;
                if (edInput.substring(0, 1).equalsIgnoreCase("+")) {
                    // Opens QPosSave only when mIsconfirm is neither "O" nor "R", ignoring case.
                    // Otherwise "+" only clears the input.
                    if (!datax.mIsconfirm.equalsIgnoreCase("O") && !datax.mIsconfirm.equalsIgnoreCase("R")) {
                        it = new Intent();
                        it.putExtra("pos_npart", nPart);
                        it.putExtra("pos_mode", mMode);
                        it.putExtra("pos_formno", msFno);
                        it.putExtra("pos_qkind", myKind);
                        it.putExtra("pos_where", 1);
                        it.putExtra("pos_group", mGroup);
                        it.setClass(APos.this, QPosSave.class);
                        // The result comes back under request code 5555. The lookups below use
                        // 9999, 8888 and 1020.
                        startActivityForResult(it, 5555);
                    }
                } else if (edInput.substring(0, 1).equalsIgnoreCase("$")) {
                    edInput = edInput.substring(1);
                    it = new Intent();
                    it.putExtra("qcustf_qkind", myKind);
                    // myKind 10 searches through Qfactff. myKind 20 with nPart 1 only shows a
                    // toast. Every other kind searches through QCustff.
                    if (myKind != 10) {
                        if (nPart == 1 && myKind == 20) {
                            Toast.makeText(this, "無需調整門市代號!!", Toast.LENGTH_SHORT).show();
                        } else {
                            // mMode is never 2 here, so qcustf_mode is always 2.
                            if (mMode != 2) {
                                it.putExtra("qcustf_mode", 2);
                            } else {
                                it.putExtra("qcustf_mode", 1);
                            }
                            it.putExtra("qcustf_key", edInput);
                            it.putExtra("pos_dept", mDept);
                            it.setClass(APos.this, QCustff.class);
                            startActivityForResult(it, 9999);
                        }

                    } else {
                        it.putExtra("qfact_key", edInput);
                        it.putExtra("mode", 2);
                        it.putExtra("countryid", 0);
                        it.setClass(APos.this, Qfactff.class);
                        startActivityForResult(it, 1020);
                    }
                } else if (edInput.substring(0, 1).equalsIgnoreCase("/")) {
                    edInput = edInput.substring(1);
                    // Cuts the key at the first "999" found after position 0, so "/12399945"
                    // becomes "123". A "999" at the very start is kept, so "/99912" stays "99912".
                    if (edInput.indexOf("999") > 0) {
                        edInput = edInput.substring(0, edInput.indexOf("999"));
                    }
                    it = new Intent();
                    it.putExtra("qcustf_qkind", 40);
                    if (mMode != 2) {
                        it.putExtra("qcustf_mode", 2);
                    } else {
                        it.putExtra("qcustf_mode", 1);
                    }
                    it.putExtra("qcustf_key", edInput);
                    it.putExtra("pos_dept", mDept);
                    it.setClass(APos.this, QCustff.class);
                    startActivityForResult(it, 8888);

                } else if (edInput.substring(0, 1).equalsIgnoreCase(".")) {
                    edInput = edInput.substring(1);
                    SQLiteDatabase db = Utilis.getDB(this);
                    StringBuffer mySqlBuf = new StringBuffer();
                    mySqlBuf.append("select distinct * from qitems");
                    mySqlBuf.append(" where HANDNO = ?");
                    mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 1");
                    // Takes the newest qitems row with this HANDNO.
                    Cursor cursor = db.rawQuery(mySqlBuf.toString(), new String[]{edInput.trim()});
                    if (cursor.getCount() > 0) { //有資料
                        // With nSingle 1 the stored GOODSNOS is added to the form directly.
                        // Otherwise the row's GOODSNO is handed to the picker.
                        if (nSingle == 1) {
                            cursor.moveToFirst();

                            // getColumnIndex returns -1 for a missing column and getString(-1)
                            // throws, so qitems must have GOODSNOS.
                            edInput = cursor.getString(cursor.getColumnIndex("GOODSNOS"));
                            int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
                            long result = 0;
                            if (YN != 1) {
                                ContentValues value = new ContentValues();
                                int isYn = YN;
                                if (YN == 0)
                                    isYn = 2;
                                upDBH(this, isYn, msFno, value, datax);

                                String stkAt = DBUtil.getStk(this, db, myKind, rDept, msCust, edInput, PlusMinus);
                                value.put("FINEDATE", stkAt);
                                data.mFinedate = stkAt;
                                if (stkAt.indexOf("庫存不足") > 0)
                                    Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();
                                upDBIN(this, cursor, value, data, edInput, "", "", "", 0);
                                //寫入新資料至資料庫
                                result = db.insert("qitems", null, value);
                            }

                            if (YN != 0 || result > 0) { //寫入成功
                                reItems(this, msFno);
                                String Toot = recountHead(this, msFno, "");
                                String[] arrayFieldH = Toot.toString().split(";");
                                Button but_type = (Button) findViewById(R.id.btn_receive);
                                but_type.setText(arrayFieldH[0]);
                                but_type = (Button) findViewById(R.id.btn_inc);
                                but_type.setText(arrayFieldH[1]);
                                but_type = (Button) findViewById(R.id.btn_mic);
                                but_type.setText(arrayFieldH[2]);
                            }
                        } else {
                            cursor.moveToFirst();
                            edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
                            if (mMode != 2) {
                                runGVP(",2," + deptStr[8]);
                            } else {
                                runGVP(",0," + deptStr[8]);
                            }
                        }
                    } else
                        Toast.makeText(this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
                    cursor.close();
                    db.close();

                } else {

                    SQLiteDatabase db = Utilis.getDB(this);
                    boolean ifFound = false;
                    Cursor cursor = null;
                    final StringBuffer mySqlBuf = new StringBuffer();
                    // A dash at position 0 does not count, so that input takes the no-dash path.
                    if (edInput.indexOf("-") > 0) {
                        int chkC = 0;
                        int chkS = 0;

                        if (selectM != 0) {
                            String DGOODS;
                            String DCOLORNO;
                            String DSIZES;
                            // With two or more dashes, the text before the first dash is the goods
                            // number, the text between the first and last dash is the color, and
                            // the text after the last dash is the size. "A12-RED-M" gives A12,
                            // RED, M, and "A12-R-D-M" gives the color "R-D". With one dash the
                            // size defaults to "F".
                            if (edInput.indexOf("-") != edInput.lastIndexOf("-")) {
                                DGOODS = edInput.substring(0, edInput.indexOf("-"));
                                DCOLORNO = edInput.substring(edInput.indexOf("-") + 1, edInput.lastIndexOf("-"));
                                DSIZES = edInput.substring(edInput.lastIndexOf("-") + 1).trim();
                            } else {
                                DGOODS = edInput.substring(0, edInput.indexOf("-"));
                                DCOLORNO = edInput.substring(edInput.indexOf("-") + 1).trim();
                                DSIZES = "F";
                            }
                            mySqlBuf.delete(0, mySqlBuf.toString().length());
                            mySqlBuf.append("select distinct * from qdetail");
                            mySqlBuf.append(" where GOODSNO = ? and COLORNO like ? and SIZE like ? ");

                            mySqlBuf.append(" order by BATCH DESC LIMIT 1");
                            // LIKE with % on both sides also matches substrings, so this only
                            // finds a candidate row, preferring the newest BATCH. The exact check
                            // is done by the loops below.
                            cursor = db.rawQuery(mySqlBuf.toString(),
                                    new String[]{DGOODS, "%" + DCOLORNO + "%", "%" + DSIZES + "%"});
                            if (cursor.getCount() > 0) {
                                ifFound = true;
                                cursor.moveToFirst();
                                if (nSingle == 1) {
                                    // Colors split on the full-width comma "，" but sizes split on
                                    // the ASCII ",". Changing either separator breaks the match. A
                                    // hit replaces the typed value with the stored spelling,
                                    // because equalsIgnoreCase ignores case.
                                    String[] Col = cursor.getString(cursor.getColumnIndexOrThrow("COLORNO")).split("，");
                                    String[] Siz = cursor.getString(cursor.getColumnIndexOrThrow("SIZE")).split(",");
                                    for (int x = 0; x < Col.length; x++) {
                                        if (DCOLORNO.equalsIgnoreCase(Col[x])) {
                                            chkC = 1;
                                            DCOLORNO = Col[x];
                                            break;
                                        }
                                    }

                                    for (int x = 0; x < Siz.length; x++) {
                                        if (DSIZES.equalsIgnoreCase(Siz[x])) {
                                            chkS = 1;
                                            DSIZES = Siz[x];
                                            break;
                                        }
                                    }

                                    // If the color or size has no exact match, nothing is added
                                    // and no message shows. ifFound is already true, so the qitems
                                    // fallback is skipped too.
                                    if (chkC > 0 && chkS > 0) {

                                        int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
                                        long result = 0;
                                        // IsExistItem's result drives the add. 1 skips the insert
                                        // but still refreshes the screen. Any other value builds a
                                        // new qitems row, and 0 is passed to upDBH as 2.
                                        if (YN != 1) {
                                            ContentValues value = new ContentValues();
                                            int isYn = YN;
                                            if (YN == 0)
                                                isYn = 2;
                                            upDBH(this, isYn, msFno, value, datax);
                                            // The key passed here is rebuilt from the stored color
                                            // and size spelling, not the typed text.
                                            String stkAt = DBUtil.getStk(this, db, myKind, rDept, msCust, DGOODS + "-" + DCOLORNO + "-" + DSIZES, PlusMinus);
                                            // indexOf > 0 shows the stock message only when that
                                            // text appears after the first character. A message
                                            // that starts with it gets no toast.
                                            if (stkAt.indexOf("庫存不足") > 0)
                                                Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();

                                            value.put("FINEDATE", stkAt);
                                            data.mFinedate = stkAt;
                                            upDBIN(this, cursor, value, data, DGOODS + "-" + DCOLORNO + "-" + DSIZES, cursor.getString(cursor.getColumnIndex("COLOR")),
                                                    cursor.getString(cursor.getColumnIndex("SIZE")),
                                                    cursor.getString(cursor.getColumnIndex("COLORNO")), 2);
                                            //寫入新資料至資料庫
                                            result = db.insert("qitems", null, value);
                                        }

                                        // db.insert returns -1 on failure. The screen refreshes
                                        // when YN is nonzero or a row id came back, so YN 0 with a
                                        // failed insert leaves it unchanged.
                                        if (YN != 0 || result > 0) { //寫入成功
                                            reItems(this, msFno);
                                            String Toot = recountHead(this, msFno, "");
                                            // recountHead must return at least three ";"-separated
                                            // fields. Fewer fields throw
                                            // ArrayIndexOutOfBoundsException while the three
                                            // buttons are filled.
                                            String[] arrayFieldH = Toot.toString().split(";");
                                            Button but_type = (Button) findViewById(R.id.btn_receive);
                                            but_type.setText(arrayFieldH[0]);
                                            but_type = (Button) findViewById(R.id.btn_inc);
                                            but_type.setText(arrayFieldH[1]);
                                            but_type = (Button) findViewById(R.id.btn_mic);
                                            but_type.setText(arrayFieldH[2]);
                                        }
                                    }

                                } else {
                                    // Without direct adding, the candidate's goods number opens
                                    // the picker with ",8,0".
                                    edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
                                    if (mMode != 2) {
                                        runGVP(",8,0");
                                    }
                                }
                            }
                        }

                        // Reached when selectM is 0 or qdetail had no candidate. This matches the
                        // whole typed text exactly against GOODSNOS. FORMDATE sorts ascending and
                        // only CREATEDATETIME sorts descending, so LIMIT 1 keeps a row with the
                        // oldest FORMDATE.
                        if (!ifFound) {
                            mySqlBuf.delete(0, mySqlBuf.toString().length());
                            mySqlBuf.append("select distinct * from qitems");
                            mySqlBuf.append(" where GOODSNOS = ?");
                            mySqlBuf.append(" order by FORMDATE,CREATEDATETIME DESC LIMIT 1");
                            cursor = db.rawQuery(mySqlBuf.toString(), new String[]{edInput.trim()});
                            if (cursor.getCount() > 0) {
                                if (nSingle == 1) {
                                    cursor.moveToFirst();
                                    int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
                                    long result = 0;
                                    if (YN != 1) {
                                        ContentValues value = new ContentValues();
                                        int isYn = YN;
                                        if (YN == 0)
                                            isYn = 2;
                                        upDBH(this, isYn, msFno, value, datax);
                                        String stkAt = DBUtil.getStk(this, db, myKind, rDept, msCust, edInput, PlusMinus);
                                        if (stkAt.indexOf("庫存不足") > 0)
                                            Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();
                                        value.put("FINEDATE", stkAt);
                                        data.mFinedate = stkAt;
                                        upDBIN(this, cursor, value, data, edInput, "", "", "", 0);
                                        //寫入新資料至資料庫
                                        result = db.insert("qitems", null, value);
                                    }

                                    if (YN != 0 || result > 0) { //寫入成功
                                        reItems(this, msFno);
                                        String Toot = recountHead(this, msFno, "");
                                        String[] arrayFieldH = Toot.toString().split(";");
                                        Button but_type = (Button) findViewById(R.id.btn_receive);
                                        but_type.setText(arrayFieldH[0]);
                                        but_type = (Button) findViewById(R.id.btn_inc);
                                        but_type.setText(arrayFieldH[1]);
                                        but_type = (Button) findViewById(R.id.btn_mic);
                                        but_type.setText(arrayFieldH[2]);
                                    }
                                } else {
                                    // Keeps only the part before the first dash before opening the
                                    // picker, so "A12-RED-M" becomes "A12".
                                    edInput = edInput.substring(0, edInput.indexOf("-"));
                                    if (mMode != 2) {
                                        runGVP(",2," + deptStr[8]);
                                    } else {
                                        runGVP(",0," + deptStr[8]);
                                    }
                                }

                            } else {
                                Toast.makeText(this, edInput + "顏色尺寸規格不符!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else { //沒有顏色尺寸
                        // A leading "*" always lists matches and never adds an item directly.
                        if (edInput.substring(0, 1).equalsIgnoreCase("*")) {
                            edInput = edInput.substring(1);
                            mySqlBuf.delete(0, mySqlBuf.toString().length());
                            if (selectM != 0) {
                                String keyArg;
                                mySqlBuf.append("select * from qdetail");
                                // When deptStr[8] is "1", GOODSNO is matched anywhere in the text.
                                // Other values match SOURCENO by prefix. The plain-input search
                                // below assigns these the other way round.
                                if (deptStr[8].equalsIgnoreCase("1")) {
                                    mySqlBuf.append(" where GOODSNO like ?");
                                    keyArg = "%" + edInput.trim() + "%";
                                } else {
                                    mySqlBuf.append(" where SOURCENO like ?");
                                    keyArg = edInput.trim() + "%";
                                }
                                mySqlBuf.append(" order by BATCH DESC LIMIT 50");
                                cursor = db.rawQuery(mySqlBuf.toString(), new String[]{keyArg});
                                // A qdetail hit opens the picker. With no hit, the search is
                                // retried on GOODSNAME.
                                if (cursor.getCount() > 0 && mMode != 2) {
                                    if (deptStr[8].equalsIgnoreCase("1"))
                                        runGVP(",5,0");
                                    else
                                        runGVP(",5,1");
                                } else {
                                    mySqlBuf.delete(0, mySqlBuf.toString().length());
                                    mySqlBuf.append("select * from qdetail");
                                    mySqlBuf.append(" where GOODSNAME like ?");
                                    mySqlBuf.append(" order by BATCH DESC LIMIT 50");
                                    cursor = db.rawQuery(mySqlBuf.toString(), new String[]{"%" + edInput.trim() + "%"});
                                    if (cursor.getCount() > 0) {
                                        if (mMode != 2) {
                                            runGVP(",4," + deptStr[8]);
                                        }
                                    } else {
                                        Toast.makeText(this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                String keyArg;
                                mySqlBuf.append("select distinct GOODSNO from qitems");
                                if (deptStr[8].equalsIgnoreCase("1")) {
                                    mySqlBuf.append(" where GOODSNO like ?");
                                    keyArg = "%" + edInput.trim() + "%";
                                } else {
                                    mySqlBuf.append(" where SOURCENO like ?");
                                    keyArg = edInput.trim() + "%";
                                }
                                // LIMIT 300 caps the count. More than 200 rows shows the too-many
                                // message instead of a list.
                                mySqlBuf.append(" order by FORMDATE DESC LIMIT 300");
                                cursor = db.rawQuery(mySqlBuf.toString(), new String[]{keyArg});
                                if (cursor.getCount() > 0) {

                                    if (cursor.getCount() > 200) {
                                        Toast.makeText(this, "找到的商品(>300)太多了!!請縮小範圍!!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (mMode != 2) {
                                            if (deptStr[8].equalsIgnoreCase("1"))
                                                runGVP(",1," + deptStr[8]);
                                            else
                                                runGVP(",3," + deptStr[8]);
                                        } else {
                                            runGVP(",0," + deptStr[8]);
                                        }
                                    }
                                } else {
                                    // The count here is always 0, so the name search below always
                                    // runs.
                                    mySqlBuf.delete(0, mySqlBuf.toString().length());


                                    if (cursor.getCount() <= 0) {
                                        mySqlBuf.delete(0, mySqlBuf.toString().length());
                                        mySqlBuf.append("select distinct GOODSNO from qitems");
                                        mySqlBuf.append(" where GOODSNAME like ?");
                                        mySqlBuf.append(" order by FORMDATE DESC LIMIT 100");
                                        cursor = db.rawQuery(mySqlBuf.toString(), new String[]{"%" + edInput + "%"});
                                        if (cursor.getCount() > 0 && cursor.getCount() <= 200) {
                                            if (mMode != 2)
                                                runGVP(",7," + deptStr[8]);
                                            else
                                                runGVP(",7,0");
                                        } else {
                                            Toast.makeText(this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }

                        } else {
                            mySqlBuf.delete(0, mySqlBuf.toString().length());

                            if (selectM != 0) {
                                String keyArg;
                                mySqlBuf.append("select * from qdetail");
                                // Here deptStr[8] "1" matches SOURCENO by prefix, and other values
                                // match GOODSNO anywhere, the reverse of the "*" search.
                                if (!deptStr[8].equalsIgnoreCase("1")) {
                                    mySqlBuf.append(" where GOODSNO  like ?");
                                    mySqlBuf.append(" order by BATCH DESC LIMIT 50");
                                    keyArg = "%" + edInput.trim() + "%";
                                } else {
                                    mySqlBuf.append(" where SOURCENO  like ?");
                                    mySqlBuf.append(" order by BATCH DESC LIMIT 50");
                                    keyArg = edInput.trim() + "%";
                                }
                                cursor = db.rawQuery(mySqlBuf.toString(), new String[]{keyArg});
                                // A single hit with nSingle 1 is added directly when it has one
                                // size and one color, or whenever deptStr[8] is "2". The first
                                // color number and the first size are used. For GOODSNO A12,
                                // COLORNO "01，02" and SIZE "S,M" with deptStr[8] "2", the item
                                // added is "A12-01-S".
                                if (cursor.getCount() == 1 && nSingle == 1) {
                                    ifFound = true;
                                    cursor.moveToFirst();
                                    if ((cursor.getString(cursor.getColumnIndex("SIZE")).split(",").length == 1
                                            && cursor.getString(cursor.getColumnIndex("COLOR")).split("，").length == 1)
                                            || deptStr[8].equalsIgnoreCase("2")) {

                                        String DGOODS = cursor.getString(cursor.getColumnIndex("GOODSNO"));
                                        String DCOLORNO = cursor.getString(cursor.getColumnIndex("COLORNO")).split("，")[0];
                                        String DSIZES = cursor.getString(cursor.getColumnIndex("SIZE")).split(",")[0];
                                        edInput = DGOODS + "-" + DCOLORNO + "-" + DSIZES;
                                        int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
                                        long result = 0;
                                        if (YN != 1) {
                                            ContentValues value = new ContentValues();
                                            int isYn = YN;
                                            if (YN == 0)
                                                isYn = 2;
                                            upDBH(this, isYn, msFno, value, datax);
                                            String stkAt = DBUtil.getStk(this, db, myKind, rDept, msCust, edInput, PlusMinus);
                                            if (stkAt.indexOf("庫存不足") > 0)
                                                Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();
                                            value.put("FINEDATE", stkAt);
                                            data.mFinedate = stkAt;
                                            upDBIN(this, cursor, value, data, edInput, cursor.getString(cursor.getColumnIndex("COLOR")),
                                                    cursor.getString(cursor.getColumnIndex("SIZE")),
                                                    cursor.getString(cursor.getColumnIndex("COLORNO")), 2);
                                            //寫入新資料至資料庫
                                            result = db.insert("qitems", null, value);
                                        }

                                        if (YN != 0 || result > 0) { //寫入成功
                                            reItems(this, msFno);
                                            String Toot = recountHead(this, msFno, "");
                                            String[] arrayFieldH = Toot.toString().split(";");
                                            Button but_type = (Button) findViewById(R.id.btn_receive);
                                            but_type.setText(arrayFieldH[0]);
                                            but_type = (Button) findViewById(R.id.btn_inc);
                                            but_type.setText(arrayFieldH[1]);
                                            but_type = (Button) findViewById(R.id.btn_mic);
                                            but_type.setText(arrayFieldH[2]);
                                        }
                                    } else {
                                        // A product with several colors or sizes opens the picker
                                        // on its goods or source number.
                                        if (mMode != 2) {
                                            if (!deptStr[8].equalsIgnoreCase("1"))
                                                edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
                                            else
                                                edInput = cursor.getString(cursor.getColumnIndex("SOURCENO"));

                                            runGVP(",8," + deptStr[8]);
                                        }
                                    }

                                } else if (cursor.getCount() == 1) {
                                    ifFound = true;
                                    if (mMode != 2) {
                                        cursor.moveToFirst();
                                        if (!deptStr[8].equalsIgnoreCase("1"))
                                            edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
                                        else
                                            edInput = cursor.getString(cursor.getColumnIndex("SOURCENO"));
                                        runGVP(",8," + deptStr[8]);
                                    }
                                } else if (cursor.getCount() > 0) {
                                    ifFound = true;
                                    if (mMode != 2) {
                                        runGVP(",5," + deptStr[8]);
                                    }
                                }
                            }

                            // If qdetail gave nothing or selectM is 0, past orders in qitems are
                            // searched with the same key rules.
                            if (!ifFound) {

                                String keyArg;
                                mySqlBuf.delete(0, mySqlBuf.toString().length());
                                mySqlBuf.append("select distinct GOODSNO,SOURCENO from qitems");
                                if (!deptStr[8].equalsIgnoreCase("1")) {
                                    mySqlBuf.append(" where GOODSNO  like ?");
                                    keyArg = "%" + edInput.trim() + "%";
                                } else {
                                    mySqlBuf.append(" where SOURCENO  like ?");
                                    keyArg = edInput.trim() + "%";
                                }

                                mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 20");

                                cursor = db.rawQuery(mySqlBuf.toString(), new String[]{keyArg});

                                // One past goods number with direct adding on is resolved to a
                                // full GOODSNOS variant before it is added.
                                if (cursor.getCount() == 1 && nSingle == 1) {
                                    cursor.moveToFirst();
                                    edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));

                                    mySqlBuf.delete(0, mySqlBuf.toString().length());
                                    mySqlBuf.append("select distinct GOODSNO,GOODSNOS from qitems");
                                    mySqlBuf.append(" where GOODSNO  = ?");
                                    mySqlBuf.append(" order by FORMDATE ");

                                    cursor = db.rawQuery(mySqlBuf.toString(), new String[]{edInput.trim()});

                                    // A single stored variant is used as it is. With deptStr[8]
                                    // "2" and several variants, the last row in FORMDATE order is
                                    // taken.
                                    if (cursor.getCount() == 1 || (deptStr[8].equalsIgnoreCase("2") && cursor.getCount() > 1)) {
                                        cursor.moveToLast();
                                        edInput = cursor.getString(cursor.getColumnIndex("GOODSNOS"));

                                        mySqlBuf.delete(0, mySqlBuf.toString().length());
                                        mySqlBuf.append("select distinct * from qitems");
                                        mySqlBuf.append(" where GOODSNOS  = ?");
                                        mySqlBuf.append(" order by FORMDATE DESC LIMIT 1");

                                        cursor = db.rawQuery(mySqlBuf.toString(), new String[]{edInput.trim()});
                                        // The GOODSNOS came from qitems just above, so this query
                                        // finds at least one row.
                                        cursor.moveToFirst();
                                        int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
                                        long result = 0;
                                        if (YN != 1) {
                                            ContentValues value = new ContentValues();
                                            // 0 from IsExistItem is passed to upDBH as 2, the same
                                            // as in the other add paths.
                                            int isYn = YN == 0 ? 2 : YN;
                                            upDBH(this, isYn, msFno, value, datax);

                                            String stkAt = DBUtil.getStk(this, db, myKind, rDept, msCust, edInput, PlusMinus);
                                            if (stkAt.indexOf("庫存不足") > 0)
                                                Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();
                                            value.put("FINEDATE", stkAt);
                                            data.mFinedate = stkAt;
                                            upDBIN(this, cursor, value, data, edInput, "", "", "", 0);
                                            //寫入新資料至資料庫
                                            result = db.insert("qitems", null, value);
                                        }

                                        if (YN != 0 || result > 0) { //寫入成功
                                            reItems(this, msFno);
                                            String Toot = recountHead(this, msFno, "");
                                            String[] arrayFieldH = Toot.toString().split(";");
                                            Button but_type = (Button) findViewById(R.id.btn_receive);
                                            but_type.setText(arrayFieldH[0]);
                                            but_type = (Button) findViewById(R.id.btn_inc);
                                            but_type.setText(arrayFieldH[1]);
                                            but_type = (Button) findViewById(R.id.btn_mic);
                                            but_type.setText(arrayFieldH[2]);
                                        }
                                    } else {
                                        cursor.moveToFirst();
                                        if (!deptStr[8].equalsIgnoreCase("1"))
                                            edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
                                        else
                                            edInput = cursor.getString(cursor.getColumnIndex("SOURCENO"));
                                        runGVP(",8," + deptStr[8]);
                                    }

                                } else if (cursor.getCount() > 0) {

                                    // LIMIT 20 above keeps the count at 20 or less here.
                                    if (cursor.getCount() > 200) {
                                        Toast.makeText(this, "找到的商品(>200)太多了!!請縮小範圍!!", Toast.LENGTH_SHORT).show();
                                    } else {

                                        if (mMode != 2) {
                                            if (deptStr[8].equalsIgnoreCase("1"))
                                                runGVP(",3," + deptStr[8]);
                                            else
                                                runGVP(",1,0");
                                        } else {
                                            runGVP(",0," + deptStr[8]);
                                        }
                                    }
                                } else {
                                    // Exact qdetail match as a last try. It matches on SOURCENO
                                    // unless deptStr[8] is "0" or "2". It runs only when selectM
                                    // is 0, since otherwise qdetail was already searched by
                                    // pattern.
                                    if (selectM == 0) {
                                        mySqlBuf.delete(0, mySqlBuf.toString().length());
                                        mySqlBuf.append("select distinct GOODSNO from qdetail");
                                        if (!deptStr[8].equalsIgnoreCase("0") && !deptStr[8].equalsIgnoreCase("2"))
                                            mySqlBuf.append(" where SOURCENO  = ?");
                                        else
                                            mySqlBuf.append(" where GOODSNO  = ?");
                                        cursor = db.rawQuery(mySqlBuf.toString(), new String[]{edInput.trim()});
                                        if (cursor.getCount() > 0) {
                                            ifFound = true;
                                            if (mMode != 2) {
                                                runGVP(",8," + deptStr[8]);
                                            }
                                        }
                                    }
                                    // Finally looks for the text anywhere in the PS column.
                                    if (!ifFound) {
                                        mySqlBuf.delete(0, mySqlBuf.toString().length());
                                        mySqlBuf.append("select distinct GOODSNO from qdetail");
                                        mySqlBuf.append(" where PS  like ?");
                                        cursor = db.rawQuery(mySqlBuf.toString(), new String[]{"%" + edInput.trim() + "%"});
                                        if (cursor.getCount() > 0) {
                                            if (mMode != 2) {
                                                runGVP(",9," + deptStr[8]);
                                            }
                                        } else {
                                            Toast.makeText(this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Closes the database and the cursor from the last query on this path.
                    db.close();
                    if (cursor != null)
                        cursor.close();
                }
            } else {
                runGVP(",0," + deptStr[8]);
            }
        } else {
            // Empty input reloads the list with ",0," in either mode.
            if (mMode != 2) {
                runGVP(",0," + deptStr[8]);

            } else {
                runGVP(",0," + deptStr[8]);
            }
        }
        // The input field is cleared on every path, including after another activity has been
        // started.
        pInput.setText("");
    }

}
