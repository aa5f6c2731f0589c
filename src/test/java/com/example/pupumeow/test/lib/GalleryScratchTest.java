package com.example.pupumeow.test.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ListView;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.main.MainMenu;
import com.example.pupumeow.test.main.ManageItem;
import com.example.pupumeow.test.main.StockManage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryScratchTest {
    static String seedGoods(Activity ctx, String batch, String goods) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(ctx, "SYS", "YEAR", 7) + File.separator + batch);
        dir.mkdirs();
        File pic = new File(dir, "mtr_" + DateUtil.getSystemTime() + ".jpg");
        Bitmap b = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream o = new FileOutputStream(pic)) { b.compress(Bitmap.CompressFormat.JPEG, 90, o); }
        ContentValues v = new ContentValues();
        v.put("TR", 1004); v.put("SUPPLY", "F01"); v.put("SOURCENO", "S" + goods); v.put("GOODSNO", goods);
        v.put("GOODSTYPE", 1); v.put("GOODSNAME", "洋裝" + goods); v.put("UNIT1", "件"); v.put("UNIT2", "2012");
        v.put("BILL", DateUtil.getSystemTime().substring(2, 12)); v.put("BILLRATE", 1); v.put("ADDCOST", 0);
        v.put("COUNTRY", 1); v.put("BATCH", batch); v.put("P0", 990); v.put("P1", 400); v.put("P2", 900);
        v.put("P3", 850); v.put("P4", 800); v.put("P5", 700); v.put("CREATEDATETIME", Utilis.getCurrentDateDB());
        v.put("PS", ""); v.put("SEASON", 1); v.put("STATE", 0); v.put("UNIT", 1);
        v.put("PIC", pic.getAbsolutePath()); v.put("PICTURE", pic.getAbsolutePath());
        v.put("WASH_ID", 1); v.put("QUALITY_ID", 1); v.put("ACCOUNT", 1);
        v.put("SPOSS", 0); v.put("IM_OUTSTK", 1); v.put("IM_POSSTK", 1);
        v.put("COLORNO", "01，02"); v.put("COLOR", "紅，藍"); v.put("SIZE", "S,M"); v.put("INLIST", "0,0，0,0");
        v.put("IMPO", "0"); v.put("IMPOS", "0"); v.put("OUTPO", "0"); v.put("OUTPOS", "0"); v.put("SPOS", "0"); v.put("ORD", "0");
        SQLiteDatabase db = Utilis.getDB(ctx);
        db.insert("qdetail", null, v);
        db.close();
        return pic.getAbsolutePath();
    }

    static ManageItem openManageItem() {
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        m.findViewById(R.id.layout_csetting).performClick();
        StockManage s = Robolectric.buildActivity(StockManage.class, shadowOf(m).getNextStartedActivity()).setup().get();
        ListView lv = s.findViewById(R.id.listview);
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(ManageItem.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(ManageItem.class, i).setup().get();
    }

    static void out(String tag, String s) { for (String l : (tag + "\n" + s).split("\n")) System.out.println("@@ " + l); }
    static android.app.Activity build(Class<? extends android.app.Activity> c, Intent i) {
        try { android.app.Activity a = Robolectric.buildActivity(c, i).setup().get(); Host.idle(300); out("SCREEN " + c.getSimpleName() + " finishing=" + a.isFinishing(), Host.screen(a)); return a; }
        catch (Throwable t) { java.io.StringWriter w = new java.io.StringWriter(); t.printStackTrace(new java.io.PrintWriter(w)); out("CRASH " + c.getSimpleName(), w.toString().substring(0, Math.min(3000, w.toString().length()))); return null; }
    }
    static Intent menu(android.app.Activity g, android.view.View img, int pos) {
        img.performClick(); Host.idle(100);
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        out("MENU", java.util.Arrays.toString(shadowOf(d).getItems()));
        shadowOf(d).clickOnItem(pos); Host.idle(300);
        Intent i = shadowOf(g).getNextStartedActivity();
        out("INTENT " + pos, i == null ? "null" : i + " " + i.getExtras());
        return i;
    }

    static Intent childMenu(ManageItem mi, int child, int pos) {
        android.widget.ExpandableListView ev = mi.findViewById(R.id.list_item_expand);
        ev.expandGroup(0);
        Host.idle(100);
        long packed = android.widget.ExpandableListView.getPackedPositionForChild(0, child);
        int flat = ev.getFlatListPosition(packed);
        ev.performItemClick(null, flat, 0);
        Host.idle(100);
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        shadowOf(d).clickOnItem(pos); Host.idle(300);
        Intent i = shadowOf(mi).getNextStartedActivity();
        out("CHILD " + pos, i == null ? "null" : i + " " + i.getExtras());
        return i;
    }

    static void dump(android.content.Context c, String sql) {
        SQLiteDatabase db = Utilis.getDB(c);
        android.database.Cursor cs = db.rawQuery(sql, null);
        StringBuilder b = new StringBuilder();
        while (cs.moveToNext()) { for (int k = 0; k < cs.getColumnCount(); k++) b.append(cs.getColumnName(k)).append('=').append(cs.getString(k)).append(' '); b.append('\n'); }
        cs.close(); db.close();
        out("DUMP " + sql, b.toString());
    }

    @Test
    public void explore() throws Exception {
        Host.install();
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        seedGoods(m, "B001", "G1");
        seedGoods(m, "B001", "G2");
        SQLiteDatabase db = Utilis.getDB(m);
        db.execSQL("insert into qcust(TR,CUSTNO,CUSTNAME,TRADETYPE,DISCOUNT) values('30','M1','王小姐','5',100)");
        db.execSQL("insert into qhead(TR,ID,QKIND,FORMNO,HANDNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,USER,USERNAME,TRADETYPE,DEPTNO,ATOT,ASUM) values('30',1004,'30','A30001','+2','2024-03-01','240301100000','N','Y','M1','王小姐','5','A',2,1400)");
        db.execSQL("insert into qitems(TR,ID,QKIND,FORMNO,HANDNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,USER,USERNAME,TRADETYPE,DEPTNO,GOODSNO,GOODSNOS,GOODSNAME,UNIT1,UNIT2,COLOR,SIZE,UNIT,UNIT30,UNITPRICE,DISCOUNT,SUBPRICE,P1,PIC) values('30',1004,'30','A30001','G201S','2024-03-01','240301100000','N','Y','M1','王小姐','5','A','G2','G2-01-S','洋裝G2','件','01','01','S',2,2,700,100,1400,400,'')");
        db.close();
        m.findViewById(R.id.layout_psetting).performClick();
        android.app.Activity am = build((Class) Class.forName("com.example.pupumeow.test.main.AnslyManage"), shadowOf(m).getNextStartedActivity());
        ListView lv = am.findViewById(R.id.listview);
        lv.performItemClick(lv.getAdapter().getView(7, null, lv), 7, 7);
        Intent oi = shadowOf(am).getNextStartedActivity();
        out("O INTENT", oi + " " + oi.getExtras());
        android.app.Activity o = build(GalleryViewO.class, oi);
        o.findViewById(R.id.btn_allyes).performClick(); Host.idle(200);
        out("AFTER ALLYES", Host.screen(o));
        o.findViewById(R.id.btn_save).performClick(); Host.idle(500);
        out("AFTER SAVE finishing=" + o.isFinishing() + " result=" + shadowOf(o).getResultCode(), Host.screen(o));
        dump(m, "select FORMNO,QKIND,ISCONFIRM,ISCHECK,USER,GOODSNOS,UNIT,UNIT30,TR from qitems");
        dump(m, "select FORMNO,QKIND,ISCONFIRM,ISCHECK,USER,ATOT,ASUM,HANDNO,TR from qhead");
    }
}
