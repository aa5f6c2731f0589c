/*
 * Builds a stock-management menu whose entries and click targets depend on whether two SYS/DEPT
 * settings match and on the registration status. onCreate fills menuNames from a comma-separated
 * setting, either nine names (nPart 0) or seven with the last three replaced by fixed labels
 * (nPart 1), and DataAdapter shows that array in the list view. Each row click builds an Intent
 * whose target and extras depend on the position and nPart. In mode 0, three rows first open
 * QCustff for a result, and onActivityResult forwards the returned key to QPosff with a mode code
 * chosen by the request code.
 */
package com.example.pupumeow.test.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.AppUtil;
import com.example.pupumeow.test.lib.QpandnF;
import com.example.pupumeow.test.lib.Utilis;

public class StockManage extends Activity{
    /**
     * Labels shown by DataAdapter. The array stays null when the settings differ and the
     * registration check fails, and then the list shows no rows.
     */
    private String[] menuNames;
    private String []list;
    /**
     * The copy loops read the first 9 or 7 items, so the setting must hold at least that many
     * comma-separated names, or onCreate throws ArrayIndexOutOfBoundsException.
     */
    String []buttonNames;

    /**
     * These are request codes for the QCustff lookups. onActivityResult maps them to QPosff modes:
     * QPOS21 opens mode 21, QPOS30 opens mode 31, and QPOS40 opens mode 40 or 41.
     */
    private final int RESULT_QCUSTFF_QPOS21 = 7777;
    private final int RESULT_QCUSTFF_QPOS30 = 8888;
    private final int RESULT_QCUSTFF_QPOS40 = 9999;
    /**
     * 0 selects the nine-row menu and 1 the seven-row menu. It is set in onCreate before the click
     * listener exists, and every click case reads it.
     */
    private int nPart =0;
    String buttonList = null;
    int regStatus = 0;
    /**
     * Only read in mode 1, row 5: AParam opens only when this parsed value is not 1.
     */
    int deptFlag = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));
    /**
     * Fixed department passed to several QPosff and QCustff launches.
     */
    private String mDept = "SOS";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_layout);
        regStatus = AppUtil.isRegSucceed(this, 1);

        // Both values are read from the same SYS/DEPT group at indexes 1 and 6, compared
        // case-insensitively. A match selects the nine-item menu from the STOCK setting.
        if (Utilis.getIni(this, "SYS", "DEPT", 1)
                .equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 6))) {
            menuNames = new String[9];
            buttonList = Utilis.getIni(this, "SYS", "STOCK", 9);
            buttonNames = buttonList.split(",");
            for (int i = 0; i < 9; i++) menuNames[i] = buttonNames[i];// 解析選單名稱
        } else {
            nPart = 1;
            buttonList = Utilis.getIni(this, "SYS", "MAILFROM", 9);
            // The seven-item menu is built only for status values below 6 other than 3 and 4. For
            // example, 5 builds it, while 4 or 6 leave menuNames null and the list empty.
            if (regStatus < 6 && regStatus != 3 && regStatus != 4) {
                menuNames = new String[7];
                buttonNames = buttonList.split(",");
                for (int i = 0; i < 7; i++)
                    menuNames[i] = buttonNames[i];// 解析選單名稱
                // Only the first four names come from the setting. Slots 4 to 6 are overwritten
                // with fixed labels, though the setting must still supply seven names for the
                // loop.
                menuNames[4] = "採購單(新品&追加)";
                menuNames[5] = "採購參數設定";
                menuNames[6] = "廠商進貨";
            }
        }
        DataAdapter adapter = new DataAdapter(this);
        ListView listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new  AdapterView.OnItemClickListener(){
            public void onItemClick(final AdapterView<?> parent, final View view,final int position, final long id){
                Utilis.runVibrate(StockManage.this);
                Intent intent  = new Intent();
                // Positions 7 and 8 exist only in the nine-row menu, so those cases are reached
                // only with nPart 0.
                switch (position)
                {
                    case 0:
                        if (nPart == 0) {
                            intent.setClass(StockManage.this, AParam.class);
                        } else {
                            // In mode 1, row 0 searches mode 21 in the fixed department. In mode
                            // 0, row 7 reaches mode 21 only after a QCustff lookup.
                            intent.putExtra("search_mode", 100);
                            intent.putExtra("search_dept", mDept);
                            intent.putExtra("QPosff", 21);
                            intent.setClass(StockManage.this, QPosff.class);
                        }
                        startActivity(intent);
                        break;
                    case 1:
                        if (nPart == 0) {
                            intent.setClass(StockManage.this, ManageItem.class);
                            startActivity(intent);
                        } else {
                            intent.putExtra("search_mode", 100);
                            // Here the department comes from setting index 6 rather than mDept,
                            // which row 3 of mode 0 uses for the same mode 20.
                            intent.putExtra("search_dept", Utilis.getIni(StockManage.this, "SYS", "DEPT", 6));
                            intent.putExtra("QPosff", 20);
                            intent.setClass(StockManage.this, QPosff.class);
                            startActivity(intent);
                        }
                        break;
                    case 2:
                        intent.putExtra("search_mode", 100);
                        if (nPart == 0) {
                            intent.putExtra("search_dept", Utilis.getIni(StockManage.this, "SYS", "DEPT", 6));
                            intent.putExtra("QPosff", 10);
                            intent.setClass(StockManage.this, QPosff.class);
                            startActivity(intent);
                        } else {
                            intent.putExtra("search_dept", mDept);
                            intent.putExtra("QPosff", 41);
                            intent.setClass(StockManage.this, QPosff.class);
                            startActivity(intent);
                        }
                        break;
                    case 3:
                        if (nPart == 0) {
                            intent.putExtra("search_mode", 100);
                            intent.putExtra("search_dept",mDept);
                            intent.putExtra("QPosff", 20);
                            intent.setClass(StockManage.this, QPosff.class);
                            startActivity(intent);
                        } else {
                            intent.setClass(StockManage.this, QpandnF.class);
                            startActivity(intent);
                        }
                        break;
                    case 4:
                        // The three QCustff launches send the same extras (kind 21, mode 0, empty
                        // key, fixed department). Only the request code decides what
                        // onActivityResult opens next.
                        if (nPart == 0) {
                            intent.putExtra("qcustf_qkind", 21);
                            intent.putExtra("qcustf_mode", 0);
                            intent.putExtra("qcustf_key", "");
                            intent.putExtra("pos_dept", mDept);
                            intent.setClass(StockManage.this, QCustff.class);
                            startActivityForResult(intent, RESULT_QCUSTFF_QPOS30);
                        } else {
                            intent.setClass(StockManage.this, ManageItem.class);
                            startActivity(intent);
                        }
                        break;
                    case 5:
                        if (nPart == 0) {
                            intent.putExtra("qcustf_qkind", 21);
                            intent.putExtra("qcustf_mode", 0);
                            intent.putExtra("qcustf_key", "");
                            intent.putExtra("pos_dept", mDept);
                            intent.setClass(StockManage.this, QCustff.class);
                            startActivityForResult(intent, RESULT_QCUSTFF_QPOS40);
                        } else {
                            // When deptFlag is 1, this row only vibrates and starts nothing,
                            // because the Intent is built but never used.
                            if (deptFlag != 1) {
                                intent.setClass(StockManage.this, AParam.class);
                                startActivity(intent);
                            }
                        }
                        break;
                    case 6:
                        if (nPart == 0) {
                            intent.setClass(StockManage.this, ACode.class);
                            startActivity(intent);
                        } else {
                            intent.putExtra("search_mode", 100);
                            intent.putExtra("search_dept", Utilis.getIni(StockManage.this, "SYS", "DEPT", 6));
                            intent.putExtra("QPosff", 10);
                            intent.setClass(StockManage.this, QPosff.class);
                            startActivity(intent);
                        }
                        break;
                    case 7:
                        if (nPart == 0) {
                            intent.putExtra("qcustf_qkind", 21);
                            intent.putExtra("qcustf_mode", 0);
                            intent.putExtra("qcustf_key", "");
                            intent.putExtra("pos_dept", mDept);
                            intent.setClass(StockManage.this, QCustff.class);
                            startActivityForResult(intent, RESULT_QCUSTFF_QPOS21);
                        }
                        break;
                    case 8:
                        // Opens QpandnF with no extras, the same target as row 3 in mode 1.
                        intent.setClass(StockManage.this, QpandnF.class);
                        startActivity(intent);
                        break;
                }
            }
        });

        Button btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new MainClick());

    }

    /**
     * Shared exit handler. It checks the view id, so it only reacts to btn_exit even if attached
     * elsewhere.
     */
    class MainClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Utilis.runVibrate(StockManage.this);
            if (v.getId() == R.id.btn_exit) {
                finish();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled lookup, fall through and open nothing.
        if (requestCode == RESULT_QCUSTFF_QPOS30) {
            if (resultCode == Activity.RESULT_OK) {
                // The key QCustff returns under "qcust_key" becomes the searched department for
                // QPosff mode 31.
                String Deptno = data.getStringExtra("qcust_key");
                Intent intent = new Intent();
                intent.putExtra("search_mode", 100);
                intent.putExtra("search_dept", Deptno);
                intent.putExtra("QPosff", 31);
                intent.setClass(this, QPosff.class);
                startActivity(intent);
            }
        } else if (requestCode == RESULT_QCUSTFF_QPOS40) {
            if (resultCode == Activity.RESULT_OK) {

                Intent intent = new Intent();
                intent.putExtra("search_mode", 100);
                String Deptno = data.getStringExtra("qcust_key");

                // If the chosen key differs from setting index 6 (ignoring case), that department
                // is searched in mode 41. If it matches, the search uses "SOS" in mode 40 instead
                // of the key itself.
                if (!Deptno.equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 6))) {
                    intent.putExtra("search_dept", Deptno);
                    intent.putExtra("QPosff", 41);
                } else {
                    intent.putExtra("search_dept", "SOS");
                    intent.putExtra("QPosff", 40);
                }
                intent.setClass(this, QPosff.class);
                startActivity(intent);
            }
        } else if (requestCode == RESULT_QCUSTFF_QPOS21) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();

                intent.putExtra("search_mode", 100);
                // Same forwarding as the other results, but into QPosff mode 21 with the returned
                // department.
                String Deptno =data.getStringExtra( "qcust_key");
                intent.putExtra("search_dept", Deptno);
                intent.putExtra("QPosff", 21);
                intent.setClass(this, QPosff.class);
                startActivity(intent);
            }
        }

    }
    //////////////////////////Adapter///////////////////////////////////////
    class DataAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        /**
         * The inflater is taken once from the activity context and reused for every row.
         */
        public DataAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // The row count follows the menu array: 9 or 7, or 0 when no menu was built.
            return menuNames == null ? 0 : menuNames.length ;
        }
        @Override
        public Object getItem(int position) {
            // The position itself serves as both item and id, since clicks are dispatched by
            // position alone.
            return position ;
        }
        @Override
        public long getItemId(int position) {
            return position ;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when no recycled view is offered. A recycled view already
            // carries its ViewHolder in the tag, so findViewById runs once per inflated row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_param, null);
                holder = new ViewHolder();
                holder.textName =  (TextView) convertView.findViewById(R.id.text_title);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Safe indexing relies on getCount returning menuNames.length, so position never
            // passes the array end.
            holder.textName.setText( menuNames[position]);
            return convertView;
        }

        /**
         * Caches the title TextView so rebinding a recycled row skips the lookup.
         */
        private class ViewHolder
        {
            TextView textName;
        }
    }

}
