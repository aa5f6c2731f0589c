package com.example.pupumeow.test.main;

import static com.example.pupumeow.test.Shop.manageItem;
import static com.example.pupumeow.test.Shop.open;
import static com.example.pupumeow.test.Shop.q;
import static com.example.pupumeow.test.Shop.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.code.CodeList;
import com.example.pupumeow.test.lib.Utilis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubs.DeviceStandIn;

/** Goods master: ManageItem → AItem → AIncome grid; quantities → kind-10 purchase form; hang tags. */
@RunWith(RobolectricTestRunner.class)
public class ManageItemTest {

    /** A goods row of batch B01 with two colours and two sizes, ordered 1,2 / 3,4. */
    static void seedGoods(Activity a) {
        // Writes straight into qdetail, skipping AItem, so the next ManageItem built lists this
        // row under batch B01.
        SQLiteDatabase db = Utilis.getDB(a);
        ContentValues v = new ContentValues();
        v.put("BATCH", "B01"); v.put("GOODSNO", "B01001"); v.put("SOURCENO", "B01"); v.put("SUPPLY", "F01");
        v.put("GOODSTYPE", 1); v.put("GOODSNAME", "T恤"); v.put("COUNTRY", 1); v.put("SEASON", 1); v.put("UNIT", 1);
        v.put("UNIT1", "1"); v.put("UNIT2", "2026"); v.put("BILLRATE", 1); v.put("STATE", 0);
        // Prices P0 and P1 are 100, which the purchase-form test multiplies by the counts: 5 × 100
        // gives a SUBPRICE of 500.
        v.put("P0", 100); v.put("P1", 100); v.put("P2", 150); v.put("P3", 200); v.put("P4", 250); v.put("P5", 300);
        v.put("CREATEDATETIME", Utilis.getCurrentDateDB());
        // Colours are split by a full-width comma and sizes by an ASCII comma. INLIST uses the
        // full-width comma between colour rows and the ASCII comma inside a row, so "1,2，3,4"
        // means colour 01 has S 1 and M 2, and colour 02 has S 3 and M 4. IMPO 10 is 1+2+3+4.
        v.put("COLORNO", "01，02"); v.put("COLOR", "紅，藍"); v.put("SIZE", "S,M"); v.put("INLIST", "1,2，3,4"); v.put("IMPO", 10);
        v.put("QUALITY_ID", 1); v.put("WASH_ID", 1); v.put("PIC", ""); v.put("PICTURE", "");
        db.insert("qdetail", null, v);
        db.close();
    }

    /** Taps child c of group g in the goods list and picks menu entry n. */
    static void childMenu(ManageItem mi, int g, int c, int n) {
        ExpandableListView ev = mi.findViewById(R.id.list_item_expand);
        // A collapsed group's children have no flat position, so the group is expanded before the
        // packed position is turned into a flat index.
        ev.expandGroup(g);
        // The packed (group, child) position is converted to the flat row index that
        // performItemClick expects. The view passed is null.
        ev.performItemClick(null, ev.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
        Host.pick(n);
    }

    /** AItem's guided first step: after its 500 ms timer, the category list (CodeList) is asked for. */
    static IntentForResult firstStep(AItem ai) {
        // Polls for up to five seconds and fails with "no first step" once the deadline passes.
        long end = System.currentTimeMillis() + 5000;
        IntentForResult r;
        // Peeks without consuming until the queued request targets CodeList. Only then does the
        // return consume that request, so the caller gets its intent for building CodeList.
        while ((r = shadowOf(ai).peekNextStartedActivityForResult()) == null
                || !r.intent.getComponent().getClassName().equals(CodeList.class.getName())) {
            assertTrue("no first step", System.currentTimeMillis() < end);
            // Each pass idles 100 ms so AItem's delayed step gets time to fire.
            Host.idle(100);
        }
        return shadowOf(ai).getNextStartedActivityForResult();
    }

    static String cell(Activity a, int row, int col) {
        // Grid cells carry the view id row × 100 + col, so cell(a, 1, 2) reads id 102 and cell(a,
        // 2, 3) reads id 203, the same raw ids the tests click.
        return ((TextView) a.findViewById(row * 100 + col)).getText().toString();
    }

    @Test
    public void newGoodsFromManageItemGetsItsColourSizeGrid() throws Exception {
        Host.install();
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        // There is one category, one size set and two colours, so CodeList row 0 and list_size row
        // 0 are the only choices.
        sql(m, "insert into qc_type(GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) values('上衣',1,4,20,'')");
        sql(m, "insert into qc_size(SIZES) values('S,M')");
        sql(m, "insert into qc_color(NO,TXT,PIC) values('01','紅','0XFFFF0000')");
        sql(m, "insert into qc_color(NO,TXT,PIC) values('02','藍','0XFF0000FF')");
        ManageItem mi = manageItem();
        mi.findViewById(R.id.btn_new).performClick();
        AItem ai = open(mi, AItem.class);
        // the guided first step (qc_default ITEMFIRST 4) asks for the category
        IntentForResult pick = firstStep(ai);
        CodeList cl = Robolectric.buildActivity(CodeList.class, pick.intent).setup().get();
        shadowOf((ListView) cl.findViewById(R.id.list_param)).performItemClick(0);
        // Hands CodeList's result code and intent to AItem as the framework would after CodeList
        // finishes.
        shadowOf(ai).receiveResult(pick.intent, shadowOf(cl).getResultCode(), shadowOf(cl).getResultIntent());
        assertEquals("上衣", ((EditText) ai.findViewById(R.id.edit_cate)).getText().toString());

        ((EditText) ai.findViewById(R.id.edit_supply)).setText("F01");
        ((EditText) ai.findViewById(R.id.edit_batch)).setText("b01");
        // The batch is typed in lower case as "b01", yet the goods-number field is expected to
        // read "B01001".
        assertEquals("B01001", ((EditText) ai.findViewById(R.id.edit_goods_number)).getText().toString());
        ((EditText) ai.findViewById(R.id.edit_inprice)).setText("100");
        ai.findViewById(R.id.btn_save).performClick();
        assertTrue(ai.isFinishing());
        // INLIST and IMPO are both 0 because no quantities have been entered yet.
        assertEquals("B01;B01001;B01;F01;1;0;0", q(ai, "select BATCH,GOODSNO,SOURCENO,SUPPLY,GOODSTYPE,INLIST,IMPO from qdetail"));

        // the saved goods opens its grid: size set, colour, then counts
        AIncome inc = open(ai, AIncome.class);
        shadowOf((ListView) inc.findViewById(R.id.list_size)).performItemClick(0);
        Host.idle(100);
        GridView colors = inc.findViewById(R.id.gridview);
        // populateItems makes the GridView build its child rows, so getChildAt(0) exists for the
        // checkbox.
        shadowOf(colors).populateItems();
        ((CheckBox) colors.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        // the checked row recycled for the unchecked 藍 shows it unchecked
        View row = colors.getAdapter().getView(1, colors.getChildAt(0), colors);
        assertFalse(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        inc.findViewById(R.id.btn_count).performClick();
        inc.findViewById(R.id.btn_number_3).performClick();
        inc.findViewById(R.id.btn_choice_all).performClick();
        inc.findViewById(R.id.btn_number_2).performClick();
        // The buffer holds 2 at this point. Tapping cell 102 (row 1, col 2) adds it to the 3
        // already there, giving 5.
        inc.findViewById(102).performClick();   // 紅 / S: 3 + 2
        inc.findViewById(R.id.btn_clean_number).performClick();
        inc.findViewById(R.id.btn_opreate_plus).performClick();   // minus on an empty buffer
        inc.findViewById(R.id.btn_number_1).performClick();
        // After the minus toggle, 1 typed and cell 103 tapped takes 3 − 1 = 2.
        inc.findViewById(103).performClick();   // 紅 / M: 3 - 1
        inc.findViewById(R.id.btn_save).performClick();
        // Only the checked colour 01 is saved. INLIST "5,2" holds its S and M counts, and IMPO 7
        // is 5 + 2.
        assertEquals("01;紅;S,M;5,2;7", q(inc, "select COLORNO,COLOR,SIZE,INLIST,IMPO from qdetail"));

        // back in the list the batch shows the new goods
        mi = manageItem();
        // Group 0, child 0 of the rebuilt list is the goods just saved.
        assertEquals("B01001", mi.mExpandAdapter.getData(0, 0).GoodsNo);
    }

    @Test
    public void quantitiesBuildAndUpdateKind10PurchaseForm() throws Exception {
        Host.install();
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        seedGoods(m);
        ManageItem mi = manageItem();
        mi.findViewById(R.id.btn_sort_invoice).performClick();
        childMenu(mi, 0, 0, 2);
        IntentForResult req = shadowOf(mi).getNextStartedActivityForResult();
        // Entry 2 of the child menu opens AIncome for result with item_mode 5.
        assertEquals(5, req.intent.getIntExtra("item_mode", 0));
        AIncome inc = Robolectric.buildActivity(AIncome.class, req.intent).setup().get();
        // the grid opens on the ordered counts, one row per colour
        assertEquals("1,2,3,4", cell(inc, 1, 2) + "," + cell(inc, 1, 3) + "," + cell(inc, 2, 2) + "," + cell(inc, 2, 3));
        inc.findViewById(R.id.btn_number_5).performClick();
        // With 5 in the buffer, choice_all sets every cell to 5; the later check of "5,5,5,5"
        // confirms this.
        inc.findViewById(R.id.btn_choice_all).performClick();
        inc.findViewById(R.id.btn_save).performClick();
        assertTrue(inc.isFinishing());
        shadowOf(mi).receiveResult(req.intent, shadowOf(inc).getResultCode(), shadowOf(inc).getResultIntent());

        String head = q(mi, "select FORMNO,QKIND,EMPNAME,USER,ATOT,ASUM,HANDNO,ISCONFIRM from qhead");
        // FORMNO is generated, so it is taken from the first column and reused in the expected
        // strings.
        String formno = head.split(";")[0];
        // ATOT 20 is 4 cells × 5 and ASUM 2000 is 20 × 100. EMPNAME holds the batch B01 and USER
        // holds the supplier F01, with QKIND 10 and ISCONFIRM N.
        assertEquals(formno + ";10;B01;F01;20;2000;+20;N", head);
        // Each line's GOODSNOS is goods-colour-size. UNIT10 is 5 and SUBPRICE is 5 × 100 = 500, in
        // rowid order.
        assertEquals("B01001-01-S;5;500|B01001-01-M;5;500|B01001-02-S;5;500|B01001-02-M;5;500",
                q(mi, "select GOODSNOS,UNIT10,SUBPRICE from qitems where FORMNO=? and QKIND='10' order by rowid", formno));

        // a second entry starts from what the open form holds and rewrites it, no new form
        childMenu(mi, 0, 0, 2);
        req = shadowOf(mi).getNextStartedActivityForResult();
        inc = Robolectric.buildActivity(AIncome.class, req.intent).setup().get();
        // This time the grid opens on the open form's counts, not qdetail's 1,2,3,4.
        assertEquals("5,5,5,5", cell(inc, 1, 2) + "," + cell(inc, 1, 3) + "," + cell(inc, 2, 2) + "," + cell(inc, 2, 3));
        inc.findViewById(R.id.btn_clean_number).performClick();
        // Id 203 is row 2, col 3, which is 藍 / M. Tapping it with a cleared buffer sets it to 0.
        inc.findViewById(203).performClick();   // 藍 / M back to 0
        inc.findViewById(R.id.btn_save).performClick();
        shadowOf(mi).receiveResult(req.intent, shadowOf(inc).getResultCode(), shadowOf(inc).getResultIntent());
        // The same FORMNO is rewritten: 20 − 5 gives ATOT 15, ASUM 1500 and HANDNO +15.
        assertEquals(formno + ";15;1500;+15", q(mi, "select FORMNO,ATOT,ASUM,HANDNO from qhead"));
        // Four lines remain, so the zeroed cell keeps its row with UNIT10 0, and the sum is 15.
        assertEquals("4;15", q(mi, "select count(*),sum(UNIT10) from qitems where FORMNO=?", formno));

        // saved again as shown, the form keeps what it holds
        childMenu(mi, 0, 0, 2);
        req = shadowOf(mi).getNextStartedActivityForResult();
        inc = Robolectric.buildActivity(AIncome.class, req.intent).setup().get();
        inc.findViewById(R.id.btn_save).performClick();
        shadowOf(mi).receiveResult(req.intent, shadowOf(inc).getResultCode(), shadowOf(inc).getResultIntent());
        assertEquals(formno + ";15;1500;+15", q(mi, "select FORMNO,ATOT,ASUM,HANDNO from qhead"));
        assertEquals("4;15", q(mi, "select count(*),sum(UNIT10) from qitems where FORMNO=?", formno));
    }

    @Test
    public void hangTagsGoToLabelPrinterAndKeyboardGridToDevPrinter() throws Exception {
        Host.install();
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        seedGoods(m);
        try (DeviceStandIn label = new DeviceStandIn(); DeviceStandIn dev = new DeviceStandIn()) {
            Utilis.putIni(m, "SYS", "BAR_IP", "127.0.0.1", 2);
            Utilis.putIni(m, "SYS", "BAR_IP", "" + label.port(), 3);
            Utilis.putIni(m, "SYS", "DEV", "127.0.0.1", 5);
            Utilis.putIni(m, "SYS", "DEV", "" + dev.port(), 6);
            ManageItem mi = manageItem();
            childMenu(mi, 0, 0, 4);
            AIncome inc = open(mi, AIncome.class);
            // Entry 4 of the child menu opens AIncome with item_mode 3.
            assertEquals(3, inc.getIntent().getIntExtra("item_mode", 0));
            inc.findViewById(R.id.btn_size).performClick();   // 吊牌1
            assertTrue(inc.isFinishing());
            assertEquals(1, label.received(1, 5000).size());
            String text = label.text();
            // one label block per ordered cell, copies = the cell's count
            assertEquals(4, text.split("\\^KF1\r\n", -1).length - 1);
            assertTrue(text, text.startsWith("^KF1\r\nB01001\r\nB01\r\nB01001-01-S\r\nT恤\r\n"));
            // The 02/M cell was ordered 4, matching the "~P4" copies field in the text.
            assertTrue(text, text.contains("B01001-02-M\r\n") && text.contains("E\r\n~P4\r\n"));

            // DEPT slot 8 = 1 (hardware keyboard) opens AIncomePc; its 條碼4 goes to the SYS/DEV printer
            Utilis.putIni(m, "SYS", "DEPT", "1", 8);
            // A fresh ManageItem is built after DEPT slot 8 changes, so the new setting is in
            // place when the goods is opened again.
            mi = manageItem();
            childMenu(mi, 0, 0, 4);
            AIncomePc pc = open(mi, AIncomePc.class);
            pc.findViewById(R.id.btn_save).performClick();   // 條碼4
            assertEquals(1, dev.received(1, 5000).size());
            assertTrue(dev.text(), dev.text().startsWith("^KF4\r\nB01001\r\n") && dev.text().contains("~P3\r\n"));
        }
    }
}
