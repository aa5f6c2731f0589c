package com.example.pupumeow.test.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.QMacc;
import com.example.pupumeow.test.lib.QRep_01;
import com.example.pupumeow.test.lib.QRep_02;
import com.example.pupumeow.test.lib.Utilis;

public class QPosff extends Activity {
    /**
     * Date-range mode: 100 daily, 102 weekly, 103 monthly. 101 steps like 100.
     */
    int mMode = 100;
    /**
     * 1 while picture sort is active, 0 for the other sort buttons.
     */
    int abMode = 0;
    private String mDept = "SOS";
    /**
     * Set by the sort buttons: 0 number or picture, 1 category, 2 company, 3 keepa.
     */
    int mGroupMode;
    String mEndDay;
    String mStartDay;
    String mKind;
    int nKind;
    int isPass;
    String aDept;
    String QUA;
    String ANS;
    ListView mListView;
    ExpandableListView mExpandListView;
    ExpandChildClick mChildClcik;

    /**
     * A single listener for every button on this screen, dispatching by view id. Most branches end
     * by refreshing the condition display and reloading groups for mStartDay to mEndDay.
     */
    class MainClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Utilis.runVibrate(QPosff.this);
            switch (id) {
                case R.id.btn_sort_number:
                    // Coming back to daily mode from another mode collapses the range to the start
                    // day, so one day is shown.
                    if (mMode != 100) {
                        mMode = 100;
                        ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_next_date)).setText("下一日");
                        ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
                        mEndDay = mStartDay;
                    }
                    resetButton(v.getId());
                    abMode = 0;
                    mGroupMode = 0;
                    mListView.setVisibility(View.GONE);
                    mExpandListView.setVisibility(View.VISIBLE);
                    mExpandListView.setOnChildClickListener(mChildClcik);
                    // A null QUA and ANS means a sort button always clears any batch search
                    // filter.
                    getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
                    setCondition();
                    DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
                    DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
                    break;
                case R.id.btn_sort_cate:
                    if (mMode != 100) {
                        mMode = 100;
                        ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_next_date)).setText("下一日");
                        ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
                        mEndDay = mStartDay;
                    }
                    resetButton(v.getId());
                    abMode = 0;
                    mGroupMode = 1;
                    mListView.setVisibility(View.GONE);
                    mExpandListView.setVisibility(View.VISIBLE);
                    mExpandListView.setOnChildClickListener(mChildClcik);
                    getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
                    DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
                    DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
                    setCondition();
                    break;
                // Unlike the other sort buttons, company sort keeps the current mode and date
                // range.
                case R.id.btn_sort_company:
                    resetButton(v.getId());
                    abMode = 0;
                    mGroupMode = 2;
                    mListView.setVisibility(View.GONE);
                    mExpandListView.setVisibility(View.VISIBLE);
                    mExpandListView.setOnChildClickListener(mChildClcik);
                    getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
                    DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
                    DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
                    setCondition();
                    break;
                case R.id.btn_sort_keepa:
                    if (mMode != 100) {
                        mMode = 100;
                        ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_next_date)).setText("下一日");
                        ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
                        mEndDay = mStartDay;
                    }
                    resetButton(v.getId());
                    abMode = 0;
                    mGroupMode = 3;
                    mListView.setVisibility(View.GONE);
                    mExpandListView.setVisibility(View.VISIBLE);
                    mExpandListView.setOnChildClickListener(mChildClcik);
                    getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
                    DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
                    DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
                    setCondition();
                    break;

                // Picture sort uses the same group mode 0 as number sort and differs only in
                // abMode being 1.
                case R.id.btn_sort_pic:
                    abMode = 1;
                    resetButton(v.getId());
                    mGroupMode = 0;
                    mListView.setVisibility(View.GONE);
                    mExpandListView.setVisibility(View.VISIBLE);
                    mExpandListView.setOnChildClickListener(mChildClcik);
                    getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
                    setCondition();
                    DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
                    DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
                    break;

                case R.id.btn_fbatch:
                    // The batch search dialog opens only in picture sort (abMode 1) or in group
                    // modes 1 and 3. In every other state this button does nothing.
                    if (abMode == 1 || (abMode != 1 && (mGroupMode == 1 || mGroupMode == 3))) {
                        LayoutInflater factory = LayoutInflater.from(QPosff.this);
                        final View textEntryView = factory.inflate(R.layout.fbatch, null);
                        final EditText edtReg = (EditText) textEntryView.findViewById(R.id.edtsh);

                        edtReg.setText("");

                        new AlertDialog.Builder(QPosff.this).setTitle(getString(R.string.detail_msg_fpos))
                                .setView(textEntryView).setNeutralButton("開始搜尋", new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       boolean isParse = false;
                                       SQLiteDatabase db = Utilis.getDB(QPosff.this);
                                       Cursor cs = null;
                                       QUA = null;
                                       ANS = null;
                                       String QstartDay = "";
                                       String QendDay = "";
                                       StringBuffer bufSH = new StringBuffer();
                                       // Empty input skips every lookup. isParse stays false, so
                                       // the view falls back to today with no filter.
                                       if (edtReg.length() > 0) {
                                           // A leading "+" searches BSUM; otherwise try USER, FORMNO, USERNAME, then FORMDATE
                                           if ((edtReg.getText().toString().substring(0, 1)).equalsIgnoreCase("+")) {
                                               bufSH.append("select distinct max(FORMDATE) from qhead");
                                               bufSH.append(" where BSUM like ? and QKIND='"
                                                   + mKind + "'");
                                               cs = db.rawQuery(bufSH.toString(),
                                                   new String[] { "%" + edtReg.getText().toString().substring(1) + "%" });
                                               // An aggregate max() query returns one row even when
                                               // nothing matches, so getCount() is at least 1 here.
                                               // The null or empty check on the value below is what
                                               // decides whether there was a match.
                                               if (cs != null && cs.getCount() > 0) {
                                                   cs.moveToFirst();
                                                   QendDay = cs.getString(0);
                                                   if (QendDay != null && QendDay.length() > 0) {
                                                       // Stored FORMDATE values may use "-". They are
                                                       // rewritten with "/" to match the form mStartDay and
                                                       // mEndDay use, since getCurrentDate results are
                                                       // converted the same way.
                                                       QendDay = QendDay.replace("-", "/");
                                                       // A BSUM match searches a 60-day window that ends on
                                                       // the newest matching FORMDATE.
                                                       QstartDay = Utilis.addDate(QendDay, -60);

                                                       // QUA and ANS are joined as raw SQL text, not bound.
                                                       // Single quotes in the input are doubled so the text
                                                       // stays inside the literal that QUA opens and ANS
                                                       // closes with "%'". substring(1) drops the leading
                                                       // "+".
                                                       QUA = "" + " BSUM like '%";
                                                       ANS = (edtReg.getText().toString().substring(1)).replace("'", "''") + "%' ";
                                                       isParse = true;
                                                   }
                                               }
                                           } else {
                                               bufSH.delete(0, bufSH.toString().length());
                                               bufSH.append("select distinct max(FORMDATE) from qhead");
                                               bufSH.append(" where USER =? and QKIND='" + mKind + "'");
                                               cs = db.rawQuery(bufSH.toString(), new String[] { edtReg.getText().toString() });
                                               if (cs != null && cs.getCount() > 0) {
                                                   cs.moveToFirst();
                                                   QendDay = cs.getString(0);
                                                   if (QendDay != null && QendDay.length() > 0) {
                                                       QendDay = QendDay.replace("-", "/");
                                                       QstartDay = Utilis.addDate(QendDay, -30);
                                                       QUA = "" + " USER =";
                                                       ANS = DatabaseUtils.sqlEscapeString(edtReg.getText().toString()) + " ";
                                                       isParse = true;
                                                   }
                                               }
                                               // Each fallback runs only if every earlier lookup
                                               // failed. The order USER, FORMNO, USERNAME, FORMDATE
                                               // therefore sets the priority when input matches
                                               // more than one column.
                                               if (!isParse) {
                                                   bufSH.delete(0, bufSH.toString().length());
                                                   bufSH.append("select distinct max(FORMDATE) from qhead");
                                                   bufSH.append(" where FORMNO LIKE ? and QKIND='" + mKind + "'");
                                                   cs = db.rawQuery(bufSH.toString(), new String[] { edtReg.getText().toString() + "%" });
                                                   if (cs != null && cs.getCount() > 0) {
                                                       cs.moveToFirst();
                                                       QendDay = cs.getString(0);
                                                       if (QendDay != null && QendDay.length() > 0) {
                                                           QendDay = QendDay.replace("-", "/");
                                                           // A FORMNO prefix match uses the narrowest window, 3
                                                           // days back from the newest match. USER and USERNAME
                                                           // use 30 days.
                                                           QstartDay = Utilis.addDate(QendDay, -3);

                                                           QUA = "" + " FORMNO LIKE ";
                                                           ANS = DatabaseUtils.sqlEscapeString(edtReg.getText().toString() + "%") + " ";

                                                           isParse = true;
                                                       }
                                                   }
                                               }
                                               if (!isParse) {
                                                   bufSH.delete(0, bufSH.toString().length());
                                                   bufSH.append("select distinct max(FORMDATE) from qhead");
                                                   bufSH.append(" where USERNAME =? and QKIND='" + mKind + "'");
                                                   cs = db.rawQuery(bufSH.toString(), new String[] { edtReg.getText().toString() });
                                                   if (cs != null && cs.getCount() > 0) {
                                                       cs.moveToFirst();
                                                       // Unlike the other branches, QUA and ANS are set
                                                       // before the null check. If max() is null, isParse
                                                       // stays false and the else branch below clears them
                                                       // again.
                                                       QUA = "" + " USERNAME=";
                                                       ANS = DatabaseUtils.sqlEscapeString(edtReg.getText().toString()) + " ";
                                                       QendDay = cs.getString(0);
                                                       if (QendDay != null && QendDay.length() > 0) {
                                                           QendDay = QendDay.replace("-", "/");
                                                           QstartDay = Utilis.addDate(QendDay, -30);
                                                           isParse = true;
                                                       }
                                                   }
                                               }

                                               if (!isParse) {
                                                   // The date lookup is tried only when the first "-"
                                                   // sits at index 2 or later. "ab-c" qualifies, while
                                                   // "-x" and "a-b" do not.
                                                   if (edtReg.getText().toString().indexOf("-") >= 2) {
                                                       bufSH.delete(0, bufSH.toString().length());
                                                       bufSH.append("select distinct max(FORMDATE) from qhead");
                                                       bufSH.append(" where FORMDATE LIKE ? and QKIND='" + mKind
                                                           + "'");
                                                       cs = db.rawQuery(bufSH.toString(),
                                                           new String[] { "%" + edtReg.getText().toString() + "%" });
                                                       if (cs != null && cs.getCount() > 0) {
                                                           cs.moveToFirst();
                                                           QUA = ""
                                                               + " FORMDATE LIKE ";
                                                           ANS = DatabaseUtils.sqlEscapeString("%"
                                                               + edtReg.getText().toString() + "%") + " ";
                                                           QendDay = cs.getString(0);
                                                           if (QendDay != null
                                                               && QendDay.length() > 0) {
                                                               QendDay = QendDay.replace("-", "/");
                                                               // Only the date lookup also moves mStartDay and
                                                               // mEndDay. After it, prev and next stepping
                                                               // continues from the matched day; the other lookups
                                                               // leave the navigation range untouched.
                                                               QstartDay = QendDay;
                                                               mStartDay = mEndDay = QendDay;
                                                               isParse = true;
                                                           }
                                                       }
                                                   }
                                               }
                                           }
                                           db.close();
                                           cs.close();
                                       }
                                       // QUA is non-null whenever isParse is true, because every
                                       // branch that sets isParse assigns QUA first.
                                       if (isParse && QUA.length() > 0) {
                                           setCondition();
                                           getGroupData(QPosff.this, QstartDay, QendDay, QUA,
                                               ANS);
                                       } else {
                                           // No match, or empty input: the filter is cleared and
                                           // the range resets to a single day, today.
                                           QUA = null;
                                           ANS = null;
                                           mEndDay = Utilis.getCurrentDate();
                                           mEndDay = mEndDay.replace("-", "/");
                                           mStartDay = mEndDay;
                                           setCondition();
                                           getGroupData(QPosff.this, mStartDay, mEndDay,
                                               null, null);
                                       }
                                   }
                               }).setNegativeButton("離開", new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       // Closing the dialog also drops any filter and resets the
                                       // range to today.
                                       QUA = null;
                                       ANS = null;
                                       mEndDay = Utilis.getCurrentDate();
                                       mEndDay = mEndDay.replace("-", "/");
                                       mStartDay = mEndDay;
                                       setCondition();
                                       getGroupData(QPosff.this, mStartDay, mEndDay, null,
                                           null);
                                   }
                               }).show();
                    }

                    break;
                case R.id.btn_prev_date:
                    // Modes 100 and 101 step by one day, 102 by seven days and 103 by one month.
                    // Any other mMode leaves the dates unchanged but still reloads.
                    switch (mMode) {
                        case 100:// 昨天
                            mStartDay = Utilis.addDate(mStartDay, -1);
                            mEndDay = Utilis.addDate(mEndDay, -1);
                            break;
                        case 101:
                            mStartDay = Utilis.addDate(mStartDay, -1);
                            mEndDay = Utilis.addDate(mEndDay, -1);
                            break;
                        case 102:// 上周
                            mStartDay = Utilis.addDate(mStartDay, -7);
                            mEndDay = Utilis.addDate(mEndDay, -7);
                            break;
                        case 103:// 上个月
                            // In month mode the end is recomputed from the new start rather than
                            // shifted on its own. The range therefore always spans one month from
                            // mStartDay.
                            mStartDay = Utilis.addMonth(mStartDay, -1, true);
                            mEndDay = Utilis.addMonth(mStartDay, +1);
                            break;
                    }
                    setCondition();
                    getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
                    break;
                case R.id.btn_next_date:
                    switch (mMode) {
                        case 100:// 明天
                            mStartDay = Utilis.addDate(mStartDay, +1);
                            mEndDay = Utilis.addDate(mEndDay, +1);
                            break;
                        case 101:
                            mStartDay = Utilis.addDate(mStartDay, +1);
                            mEndDay = Utilis.addDate(mEndDay, +1);
                            break;
                        case 102:// 下周
                            mStartDay = Utilis.addDate(mStartDay, +7);
                            mEndDay = Utilis.addDate(mEndDay, +7);
                            break;
                        case 103:// 下个月
                            mStartDay = Utilis.addMonth(mStartDay, 1, true);
                            mEndDay = Utilis.addMonth(mStartDay, +1);
                            break;
                    }
                    setCondition();
                    getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
                    break;
                case R.id.btn_qmacc:
                    Intent intent3 = new Intent();
                    intent3.setClass(QPosff.this, QMacc.class);
                    intent3.putExtra("search_mode", 101);
                    intent3.putExtra("search_group", 1);
                    startActivity(intent3);
                    break;
                case R.id.btn_state:
                    Intent impos = new Intent();
                    impos.setClass(QPosff.this, QRep_01.class);
                    startActivity(impos);
                    break;
                case R.id.btn_new:
                    // For isPass values 3, 4 and 6 or more, only a cancellable spinner with a
                    // message is shown and no record screen opens. Values 0–2 and 5 open APos.
                    if (isPass >= 6 || isPass == 3 || isPass == 4) {
                        ProgressDialog mProgress = new ProgressDialog(QPosff.this);
                        mProgress.setCancelable(true);
                        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫Example:0900000000客服");
                        mProgress.show();

                    } else {
                        Utilis.runVibrate(QPosff.this);
                        Intent register = new Intent();
                        // mGroupMode is changed to 2 here and stays 2 in this activity after APos
                        // returns. It is also passed as pos_group.
                        mGroupMode = 2;
                        register.putExtra("pos_mode", 0);
                        register.putExtra("pos_qkind", nKind);
                        register.putExtra("pos_dept", mDept);
                        register.putExtra("pos_where", 0);
                        register.putExtra("pos_group", mGroupMode);
                        register.setClass(QPosff.this, APos.class);
                        startActivityForResult(register, 3333);
                    }
                    break;
                case R.id.btn_account:
                    Intent im = new Intent();
                    String Dept = mDept;
                    // While mDept still holds its initial "SOS", aDept is sent to the report
                    // instead.
                    if (mDept.equalsIgnoreCase("SOS"))
                        Dept = aDept;
                    im.putExtra("QRep_Dept", Dept);
                    im.putExtra("QRep_02", nKind);
                    im.putExtra("QRep_who", "QPosff");
                    im.putExtra("QRep_user", "");
                    im.setClass(QPosff.this, QRep_02.class);
                    startActivityForResult(im, 6602);
                    break;
                case R.id.btn_exit: // 離開
                    finish();
                    break;
                case R.id.text_duration:
                    // This toggles between weekly mode (102) and daily mode (100). Both directions
                    // force picture sort with mGroupMode 0 and abMode 1.
                    if (mMode != 102) {
                        mMode = 102;
                        // In weekly mode the range ends 7 days after the start.
                        mEndDay = Utilis.addDate(mStartDay, 7);
                        resetButton(R.id.btn_sort_pic);
                        mGroupMode = 0;
                        abMode = 1;
                        ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_next_date)).setText("下一週");
                        ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_prev_date)).setText("上一週");
                        setCondition();
                        getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
                    } else {
                        mMode = 100;
                        ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_next_date)).setText("下一日");
                        ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
                        // Returning to daily mode collapses the range to the start day.
                        mEndDay = mStartDay;
                        resetButton(R.id.btn_sort_pic);
                        mGroupMode = 0;
                        abMode = 1;
                        setCondition();
                        getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
                    }
                    break;

            }
        }

    }
}
