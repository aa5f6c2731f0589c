/*
 * Exercises the member directory's bulk-messaging paths with Robolectric. Setup opens the
 * directory through the main menu and saves two members through the member editor. Each test then
 * opens a picker or message screen from the directory's menu or buttons, building every screen
 * from the Intent the previous one started. Assertions check the Intents the message screen would
 * send, or the flag columns written to qcust. The members, add and start helpers hold the
 * navigation steps.
 */
package com.example.pupumeow.test.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.Shop;
import com.example.pupumeow.test.main.DataManage;
import com.example.pupumeow.test.main.MainMenu;
import com.example.pupumeow.test.main.QCust;
import com.example.pupumeow.test.main.QCustff;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Recipient picker (CustActivity) and the bulk SMS / e-mail screen (Qsms_one), from the member directory. */
@RunWith(RobolectricTestRunner.class)
public class CustActivityTest {
    /**
     * Directory screen the tests start from; reassigned in setup once both members are saved.
     */
    private QCustff ff;

    @Before
    public void setUp() throws Exception {
        Host.install();
        // The first add needs no button press because QCustff must already have started the editor
        // for result; otherwise add would find no pending request.
        ff = members();
        add("M001", "王小明", "0912345678", "wang@example.com", 0);       // 外幣
        ff.findViewById(R.id.btn_new).performClick();
        add("M002", "李小華", "0933222111", "lee@example.com", 5);        // 零售
        // A new directory screen, so it lists both saved members and starts with an untouched
        // started-activity queue.
        ff = members();
    }

    @Test
    public void smsGoesToTheCheckedRecipients() {
        shadowOf(ff).clickMenuItem(2);                          // 簡訊群發
        CustActivity pick = start(CustActivity.class, ff);
        pick.findViewById(R.id.btn_send).performClick();        // both are eligible and checked
        Qsms_one sms = start(Qsms_one.class, pick);
        ((ListView) sms.findViewById(R.id.qsms_list)).setItemChecked(0, false);
        ((EditText) sms.findViewById(R.id.qsms_message)).setText("週年慶");
        // Position 0 (M001) was unchecked above, so only M002's number is sent.
        sms.findViewById(R.id.btn_qsms_send).performClick();
        Intent sent = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("smsto:0933222111", sent.getData().toString());
        assertEquals("週年慶", sent.getStringExtra("sms_body"));

        sms.findViewById(R.id.btn_qsms_all).performClick();     // all checked again
        sms.findViewById(R.id.btn_qsms_send).performClick();
        // With both checked, the numbers are joined by a semicolon in list order.
        assertEquals("smsto:0912345678;0933222111", shadowOf(sms).getNextStartedActivity().getData().toString());

        // Emptying the picker's queue makes the null check see only what the next send starts.
        shadowOf(pick).clearNextStartedActivities();
        pick.findViewById(R.id.cancel).performClick();           // none checked: nothing to send to
        pick.findViewById(R.id.btn_send).performClick();
        assertNull(shadowOf(pick).getNextStartedActivity());
    }

    @Test
    public void pickerNamesEachMembersTrade() {
        shadowOf(ff).clickMenuItem(2);                          // 簡訊群發
        CustActivity pick = start(CustActivity.class, ff);
        ListView lv = pick.findViewById(R.id.lv);
        StringBuilder trades = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            trades.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_tv3)).getText()).append('|');
        // Spinner positions 0 and 5 chosen in setup show as these two trade names in each row's
        // third text.
        assertTrue(trades.toString(), trades.toString().contains("外幣(") && trades.toString().contains("零售("));
    }

    @Test
    public void emailButtonSendsToEveryMemberWithAnAddress() {
        ff.findViewById(R.id.btn_email).performClick();
        Qsms_one mail = start(Qsms_one.class, ff);
        mail.findViewById(R.id.btn_qsms_send).performClick();
        Intent sent = shadowOf(mail).getNextStartedActivity();
        // The addresses travel in EXTRA_EMAIL, leaving the mailto URI bare.
        assertEquals("mailto:", sent.getData().toString());
        String[] to = sent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        // Sorted before comparing, since the order of addresses is not under test.
        java.util.Arrays.sort(to);
        assertArrayEquals(new String[]{"lee@example.com", "wang@example.com"}, to);
        assertEquals("我的商店", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void albumListOpensTheCatalogue() {
        shadowOf(ff).clickMenuItem(5);                          // 相簿名單
        CustActivity pick = start(CustActivity.class, ff);
        pick.findViewById(R.id.btn_send).performClick();
        Intent next = shadowOf(pick).getNextStartedActivity();
        assertEquals(Mkqr.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(Mkqr.class, next).setup();    // reads every field it needs
        Host.idle(200);
        // File.length is 0 for a missing file, so this checks that the page was written and is not
        // empty. The folder is external storage plus ini YEAR slot 6.
        File page = new File(Environment.getExternalStorageDirectory() + Utilis.getIni(null, "SYS", "YEAR", 6), "Cust_6X3_100.png");
        assertTrue(page + "", page.length() > 0);
    }

    @Test
    public void flagPassCountsAMemberWithNoMobileOrAddressAsUnreachable() {
        Shop.sql(ff, "insert into qcust(TR,CUSTNO,CUSTNAME) values('30','M003','無號碼')");
        // Clearing every send and mail flag means the picker's start must set them again.
        Shop.sql(ff, "update qcust set S1='0',M1='0'");
        shadowOf(ff).clickMenuItem(2);                          // 簡訊群發: no member flagged yet
        Intent next = shadowOf(ff).getNextStartedActivity();
        // The picker finishes at once, having flagged only the members with a mobile number; M003
        // stays at 0.
        assertTrue(Robolectric.buildActivity(CustActivity.class, next).setup().get().isFinishing());
        assertEquals("M001,M002", Shop.one(ff, "select group_concat(CUSTNO) from qcust where S1='1'"));
        // the older copy of the picker does the same pass for mail
        Intent mail = new Intent(next).putExtra("Qcustf", 2);
        // With Qcustf 2, CopyOfDEMO also finishes at once and sets M1 on the two members with an
        // address.
        assertTrue(Robolectric.buildActivity(CopyOfDEMO.class, mail).setup().get().isFinishing());
        assertEquals("M001,M002", Shop.one(ff, "select group_concat(CUSTNO) from qcust where M1='1'"));
    }

    /** MainMenu → 通訊錄管理 → 會員通訊錄. */
    private static QCustff members() {
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        // layout_manage opens DataManage, and position 0 of its list opens QCustff.
        m.findViewById(R.id.layout_manage).performClick();
        DataManage dm = Robolectric.buildActivity(DataManage.class, shadowOf(m).getNextStartedActivity()).setup().get();
        ((ListView) dm.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        QCustff f = Robolectric.buildActivity(QCustff.class, shadowOf(dm).getNextStartedActivity()).setup().get();
        Host.idle(100);
        return f;
    }

    /** Fills the member editor QCustff has just opened and saves. */
    private void add(String no, String name, String mobile, String email, int trade) {
        // Pops the request QCustff started for result; the same request is handed back below.
        Intent req = shadowOf(ff).getNextStartedActivityForResult().intent;
        QCust q = Robolectric.buildActivity(QCust.class, req).setup().get();
        ((EditText) q.findViewById(R.id.edCustno)).setText(no);
        ((EditText) q.findViewById(R.id.edCustname)).setText(name);
        ((EditText) q.findViewById(R.id.edmobil)).setText(mobile);
        ((EditText) q.findViewById(R.id.edemail)).setText(email);
        ((Spinner) q.findViewById(R.id.spinner_trade)).setSelection(trade);
        q.findViewById(R.id.btn_save).performClick();
        ShadowActivity s = shadowOf(q);
        // Delivers the editor's result to the directory as returning from the editor would, so the
        // directory can take in the new member.
        shadowOf(ff).receiveResult(req, s.getResultCode(), s.getResultIntent());
    }

    private static <T extends Activity> T start(Class<T> type, Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A click that opened another screen fails here with both class names; a missing Intent
        // throws here.
        assertEquals(type.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, next).setup().get();
        // Short idle for work the new screen posts while starting.
        Host.idle(100);
        return a;
    }
}
