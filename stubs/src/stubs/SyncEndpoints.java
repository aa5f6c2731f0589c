// Stand-in for the sync pages of the shop's cloud host (code tables, uploads, downloads, form moves).
package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the sync pages of the shop's cloud host: the code tables (mupdate_yn, qc_*_ninsert,
 * qc_*_download, qc_each_del), the uploads the app sends as CSV files over FTP and then announces with a
 * POST (aa1_aa0_*), the downloads it asks for with its last stamp (aa0_aa1_*), the sale / pre-order / hold
 * moves (aa0_aa1_gvor, aa1_aa0_gvor) and the table set-up scripts. Not the shop's PHP: it keeps what
 * arrives in the host's SQLite store, marking every stored row with a change stamp (yyMMddHHmmss, always
 * above the last one), so a download returns the rows changed after the stamp the app sent.
 * Replies are the formats the app's handlers parse (lib/DBCloud mHandlerQC, sendPostRunnable and
 * sendPostRunnable1; lib/GalleryViewO, main/QPosff, main/APos). Download files go to the FTP folder
 * data/&lt;QYEARS&gt;, the folder the app's SYS/YEAR 7 (/cwbuyer/data/&lt;YEAR 1+2&gt;) maps to. One shop: UID is
 * the URL folder and is not otherwise read.
 */
final class SyncEndpoints {
    private SyncEndpoints() {
    }

    /** The code tables in the order of mupdate_yn's stamps; qc_each_del's QKIND is the position + 1. */
    static final String[] QC = {"qc_country", "qc_type", "qc_color", "qc_size", "qc_defpri", "qc_quality",
            "qc_wash", "qc_macc", "qc_ppri"};

    static void registerAll(CloudHost h) throws SQLException {
        try (Statement st = h.db().createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS cloud_stamp(TBL TEXT, RID INTEGER, STAMP INTEGER, PRIMARY KEY(TBL, RID))");
            st.execute("CREATE TABLE IF NOT EXISTS cloud_tstamp(TBL TEXT PRIMARY KEY, STAMP INTEGER)");
        }
        // code tables
        h.register("mupdate_yn", SyncEndpoints::qcStamps);
        h.register("update_yn", SyncEndpoints::qcStamps);
        for (String t : QC) {
            h.register(t + "_ninsert", (host, f) -> qcInsert(host, t, f));
            h.register(t + "_download", (host, f) -> qcDownload(host, t));
        }
        h.register("qc_each_del", SyncEndpoints::qcDelete);
        // uploads
        h.register("aa1_aa0_hi_update_n", SyncEndpoints::formsUp);
        h.register("aa1_aa0_qmacc_update", (host, f) -> tableUp(host, "aa1_aa0_qmacc_update", "qmacc",
                f.get("QDEPT") + "_aa0_QMACC.csv", true, new String[]{"DEPTNO", "FORMDATE", "CTIME"}));
        h.register("aa1_aa0_qfact", (host, f) -> tableUp(host, "aa1_aa0_qfact", "qfact",
                f.get("QDEPTNO") + "_aa0_qfact.csv", false, new String[]{"FACTNO"}));
        h.register("aa1_aa0_qcust", (host, f) -> tableUp(host, "aa1_aa0_qcust", "qcust",
                f.get("QDEPTNO") + "_aa0_qcust.csv", false, new String[]{"CUSTNO"}));
        h.register("aa1_aa0_batch_qdetail_n", (host, f) -> tableUp(host, "aa1_aa0_batch_qdetail_n", "qdetail",
                f.get("QDEPT") + "_aa0_qdetail.csv", true, new String[]{"GOODSNO", "BATCH"}));
        h.register("aa1_aa0_pan_update", (host, f) -> tableUp(host, "aa1_aa0_pan_update", "qpandn",
                f.get("QDEPT") + "_aa0_PAN.csv", true, new String[]{"USER", "PNDNADAY", "PNDNFKIND"}));
        // downloads
        h.register("aa0_aa1_auto_qdetail_n", (host, f) -> tableDown(host, "aa0_aa1_auto_qdetail_n", "qdetail", f.get("QDEPT"), f));
        h.register("aa0_aa1_auto_qmacc", (host, f) -> tableDown(host, "aa0_aa1_auto_qmacc", "qmacc", f.get("QDEPT"), f));
        h.register("aa0_aa1_auto_qfact", (host, f) -> tableDown(host, "aa0_aa1_auto_qfact", "qfact", f.get("QDEPTNO"), f));
        h.register("aa0_aa1_auto_qcust", (host, f) -> tableDown(host, "aa0_aa1_auto_qcust", "qcust", f.get("QDEPTNO"), f));
        h.register("aa0_aa1_auto_hi_n", SyncEndpoints::formsSince);
        h.register("aa0_aa1_dn_hi", SyncEndpoints::formsBetween);
        h.register("aa0_aa1_auto_hi_orny_n", SyncEndpoints::formGvo);
        // sale / pre-order / hold
        h.register("aa0_aa1_gvor", SyncEndpoints::gvorList);
        h.register("aa1_aa0_gvor", SyncEndpoints::gvorMove);
        // set-up scripts: the store's tables, columns and indexes
        for (String s : new String[]{"aa1_addmaccs_table", "aa1_addppri_table", "aa1_addpandn_table", "aa1_add44_index",
                "cw_maintain_171030", "cw_maintain_171114"}) {
            h.register(s, (host, f) -> setUp(host, s));
        }
    }

    // ------------------------------------------------------------------------------------------ stamps

    /** One request's changes: each stored or deleted row is stamped with one new stamp. */
    private static final class Store {
        final Connection db;
        long stamp;

        Store(CloudHost h) {
            db = h.db();
        }

        long stamp() throws SQLException {
            if (stamp == 0) {
                long now = Long.parseLong(new SimpleDateFormat("yyMMddHHmmss").format(new Date()));
                stamp = Math.max(now, last(db) + 1);
            }
            return stamp;
        }

        /** Inserts a row (names/values, "null" as NULL) and stamps it; returns its rowid. */
        long insert(String table, List<String> names, List<String> values) throws SQLException {
            StringBuilder sql = new StringBuilder("insert into " + table + "(");
            StringBuilder q = new StringBuilder();
            for (int i = 0; i < names.size(); i++) {
                sql.append(i == 0 ? "" : ",").append(names.get(i));
                q.append(i == 0 ? "?" : ",?");
            }
            sql.append(") values(").append(q).append(")");
            long rid;
            try (PreparedStatement ps = db.prepareStatement(sql.toString())) {
                for (int i = 0; i < values.size(); i++) ps.setString(i + 1, nul(values.get(i)));
                ps.executeUpdate();
            }
            try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("select last_insert_rowid()")) {
                rs.next();
                rid = rs.getLong(1);
            }
            mark(table, rid);
            return rid;
        }

        void mark(String table, long rid) throws SQLException {
            exec("insert or replace into cloud_stamp(TBL,RID,STAMP) values(?,?,?)", table, rid, stamp());
            exec("insert or replace into cloud_tstamp(TBL,STAMP) values(?,?)", table, stamp());
        }

        /** Deletes the rows matching where (and their stamps); the table's stamp moves when any went. */
        int delete(String table, String where, Object... args) throws SQLException {
            List<Long> rids = new ArrayList<>();
            try (PreparedStatement ps = db.prepareStatement("select rowid from " + table + " where " + where)) {
                bind(ps, args);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) rids.add(rs.getLong(1));
                }
            }
            for (long rid : rids) {
                exec("delete from " + table + " where rowid=?", rid);
                exec("delete from cloud_stamp where TBL=? and RID=?", table, rid);
            }
            if (!rids.isEmpty()) exec("insert or replace into cloud_tstamp(TBL,STAMP) values(?,?)", table, stamp());
            return rids.size();
        }

        void exec(String sql, Object... args) throws SQLException {
            try (PreparedStatement ps = db.prepareStatement(sql)) {
                bind(ps, args);
                ps.executeUpdate();
            }
        }
    }

    /** The last stamp given (0 before any change). */
    private static long last(Connection db) throws SQLException {
        try (Statement st = db.createStatement();
             ResultSet rs = st.executeQuery("select coalesce(max(STAMP),0) from cloud_tstamp")) {
            rs.next();
            return rs.getLong(1);
        }
    }

    private static long tableStamp(Connection db, String table) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement("select STAMP from cloud_tstamp where TBL=?")) {
            ps.setString(1, table);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong(1) : 0;
            }
        }
    }

    /** Rowids of table stamped after since. */
    private static Set<Long> changedSince(Connection db, String table, long since) throws SQLException {
        Set<Long> rids = new HashSet<>();
        try (PreparedStatement ps = db.prepareStatement("select RID from cloud_stamp where TBL=? and STAMP>?")) {
            ps.setString(1, table);
            ps.setLong(2, since);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) rids.add(rs.getLong(1));
            }
        }
        return rids;
    }

    // ------------------------------------------------------------------------------------------ code tables

    /** mupdate_yn: the nine code tables' stamps, "s1;...;s9" (DBCloud.sendPostRunnable compares them with SYS/ALBUN). */
    private static String qcStamps(CloudHost h, Map<String, String> f) throws SQLException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < QC.length; i++) sb.append(i == 0 ? "" : ";").append(tableStamp(h.db(), QC[i]));
        return sb.toString();
    }

    /** qc_*_ninsert: one code-table row (the form's fields that are columns); an existing _ID is updated. */
    private static String qcInsert(CloudHost h, String table, Map<String, String> f) throws SQLException {
        Store s = new Store(h);
        List<String> cols = columns(h.db(), table);
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> e : f.entrySet()) {
            String c = column(cols, e.getKey());
            if (c == null || c.equals("_ID")) continue;
            names.add(c);
            values.add(e.getValue());
        }
        long id = toLong(f.get("_ID"));
        if (id > 0) {
            s.delete(table, "_ID=?", id);
            names.add("_ID");
            values.add("" + id);
        }
        s.insert(table, names, values);
        return table + "_ninsert_okok;SSSS\r\n";
    }

    /**
     * qc_*_download: "table_&lt;table&gt;_okok" and the table's rows, one a line, fields ";" in column order
     * (DBCloud.sendPostRunnable1 replaces the local table with them).
     */
    private static String qcDownload(CloudHost h, String table) throws SQLException {
        StringBuilder sb = new StringBuilder("table_" + table + "_okok\r\n");
        try (Statement st = h.db().createStatement();
             ResultSet rs = st.executeQuery("select * from " + table + " order by _ID")) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                for (int i = 1; i <= n; i++) {
                    String v = rs.getString(i);
                    sb.append(i == 1 ? "" : ";").append(v == null ? "" : v);
                }
                sb.append("\r\n");
            }
        }
        return sb.toString();
    }

    /** qc_each_del: deletes row _ID of the code table QKIND (2 qc_type ... 9 qc_ppri). */
    private static String qcDelete(CloudHost h, Map<String, String> f) throws SQLException {
        int k = (int) toLong(f.get("QKIND"));
        if (k < 1 || k > QC.length) return "qc_each_del_error;QKIND;SSSS\r\n";
        new Store(h).delete(QC[k - 1], "_ID=?", toLong(f.get("_ID")));
        return "qc_each_del_okok;SSSS\r\n";
    }

    // ------------------------------------------------------------------------------------------ uploads

    /**
     * aa1_aa0_hi_update_n: the forms of &lt;QDEPT&gt;_aa0_qhead.csv / _qitems.csv. A head replaces the form
     * (head and lines with its FORMNO and QKIND's first digit); a TR 'Y2' head stays as the deletion mark.
     */
    private static String formsUp(CloudHost h, Map<String, String> f) throws Exception {
        String ep = "aa1_aa0_hi_update_n";
        File fh = uploaded(h, f.get("QDEPT") + "_aa0_qhead.csv");
        File fi = uploaded(h, f.get("QDEPT") + "_aa0_qitems.csv");
        if (fh == null) return ep + "_error;nofile;SSSS\r\n";
        Store s = new Store(h);
        List<String> hc = columns(h.db(), "qhead");
        List<String> ic = columns(h.db(), "qitems");
        for (String[] head : records(fh, true)) {
            if (head.length != hc.size()) continue;
            String k = head[2].length() > 0 ? head[2].substring(0, 1) : "";
            s.delete("qhead", "FORMNO=? and substr(QKIND,1,1)=?", head[3], k);
            s.delete("qitems", "FORMNO=? and substr(QKIND,1,1)=?", head[3], k);
            s.insert("qhead", hc, Arrays.asList(head));
        }
        if (fi != null) {
            for (String[] item : records(fi, true)) {
                if (item.length == ic.size()) s.insert("qitems", ic, Arrays.asList(item));
            }
            fi.delete();
        }
        fh.delete();
        return ep + "_okok;SSSS\r\n";
    }

    /**
     * A table's upload file: its rows replace the host's rows with the same keys (an _ID/MID/ID counter is
     * the host's own). ssss: records end "SSSS\r\n" (else they are lines, the last field without ";").
     */
    private static String tableUp(CloudHost h, String ep, String table, String file, boolean ssss, String[] keys)
            throws Exception {
        File up = uploaded(h, file);
        if (up == null) return ep + "_error;nofile;SSSS\r\n";
        Store s = new Store(h);
        List<String> cols = columns(h.db(), table);
        int own = cols.contains("_ID") ? cols.indexOf("_ID") : cols.contains("MID") ? cols.indexOf("MID")
                : table.equals("qpandn") ? cols.indexOf("ID") : -1;
        StringBuilder where = new StringBuilder();
        for (String k : keys) where.append(where.length() == 0 ? "" : " and ").append(k).append(" is ?");
        List<String[]> rows = new ArrayList<>();
        for (String[] row : records(up, ssss)) {
            if (row.length != cols.size()) continue;
            Object[] args = new Object[keys.length];
            for (int i = 0; i < keys.length; i++) args[i] = nul(row[cols.indexOf(keys[i])]);
            s.delete(table, where.toString(), args);
            rows.add(row);
        }
        for (String[] row : rows) {
            List<String> names = new ArrayList<>(cols);
            List<String> values = new ArrayList<>(Arrays.asList(row));
            if (own >= 0) {
                names.remove(own);
                values.remove(own);
            }
            s.insert(table, names, values);
        }
        up.delete();
        return ep + "_okok;SSSS\r\n";
    }

    // ------------------------------------------------------------------------------------------ downloads

    /**
     * A table's rows changed after LUPDATE, in a file of "f1;...;fn;SSSS\r\n" records in column order:
     * "&lt;ep&gt;_okok;&lt;stamp&gt;;&lt;file&gt;;SSSS\r\n" (no file when no row changed).
     */
    private static String tableDown(CloudHost h, String ep, String table, String dept, Map<String, String> f)
            throws Exception {
        long now = last(h.db());
        Set<Long> rids = changedSince(h.db(), table, toLong(f.get("LUPDATE")));
        List<String[]> rows = select(h.db(), "select rowid as RID__,* from " + table + " order by rowid", rids);
        StringBuilder reply = new StringBuilder(ep + "_okok;" + now + ";");
        if (!rows.isEmpty()) {
            String name = "AA0_" + dept + "_" + table.toUpperCase() + ".csv";
            write(new File(folder(h, f), name), rows);
            reply.append(name).append(";");
        }
        return reply.append("SSSS\r\n").toString();
    }

    /** aa0_aa1_auto_hi_n: the forms whose head changed after LUPDATE (TR 'Y2' heads are deletions). */
    private static String formsSince(CloudHost h, Map<String, String> f) throws Exception {
        Set<Long> rids = changedSince(h.db(), "qhead", toLong(f.get("LUPDATE")));
        return formsReply(h, f, "aa0_aa1_auto_hi_n", "", select(h.db(), "select rowid as RID__,* from qhead order by rowid", rids));
    }

    /** aa0_aa1_dn_hi: the forms dated BGDATE..ENDATE. */
    private static String formsBetween(CloudHost h, Map<String, String> f) throws Exception {
        return formsReply(h, f, "aa0_aa1_dn_hi", "_DN", select(h.db(),
                "select * from qhead where FORMDATE>=? and FORMDATE<=? order by FORMDATE", null, f.get("BGDATE"), f.get("ENDATE")));
    }

    /** "&lt;ep&gt;_okok;&lt;stamp&gt;;&lt;heads file&gt;;&lt;lines file&gt;;SSSS\r\n", the files left out when no form. */
    private static String formsReply(CloudHost h, Map<String, String> f, String ep, String tag, List<String[]> heads)
            throws Exception {
        long now = last(h.db());
        StringBuilder reply = new StringBuilder(ep + "_okok;" + now + ";");
        if (!heads.isEmpty()) {
            String dept = f.get("QDEPT");
            String nh = "AA0_" + dept + "_QHEAD" + tag + ".csv";
            String ni = "AA0_" + dept + "_QITEMS" + tag + ".csv";
            write(new File(folder(h, f), nh), heads);
            write(new File(folder(h, f), ni), linesOf(h.db(), heads));
            reply.append(nh).append(";").append(ni).append(";");
        }
        return reply.append("SSSS\r\n").toString();
    }

    /** aa0_aa1_auto_hi_orny_n: form FORMNO into AA0_&lt;QDEPT&gt;_QHEAD_GVO.csv / _QITEMS_GVO.csv (DBCloud.aa1_aa0_update_GVO). */
    private static String formGvo(CloudHost h, Map<String, String> f) throws Exception {
        List<String[]> heads = select(h.db(), "select * from qhead where FORMNO=?", null, f.get("FORMNO"));
        String dept = f.get("QDEPT");
        write(new File(folder(h, f), "AA0_" + dept + "_QHEAD_GVO.csv"), heads);
        write(new File(folder(h, f), "AA0_" + dept + "_QITEMS_GVO.csv"), linesOf(h.db(), heads));
        return "aa0_aa1_auto_hi_orny_n_okok;SSSS\r\n";
    }

    /** The lines of the heads that are not deletion marks. */
    private static List<String[]> linesOf(Connection db, List<String[]> heads) throws SQLException {
        List<String[]> lines = new ArrayList<>();
        for (String[] head : heads) {
            if ("Y2".equalsIgnoreCase(head[0])) continue;
            lines.addAll(select(db, "select * from qitems where FORMNO=? and substr(QKIND,1,1)=? order by CREATEDATETIME",
                    null, head[3], head[2] == null || head[2].isEmpty() ? "" : head[2].substring(0, 1)));
        }
        return lines;
    }

    // ------------------------------------------------------------------------------------------ gvor

    /**
     * aa0_aa1_gvor (GalleryViewO's pre-order / hold list): "aa0aa1_gvor;SSSS\r\n" and the rows of ASKSQL
     * run on the store, ";HHHH\r\n", the qitems rows of ASKC changed after LUPDATE, ";HHHH\r\n", their
     * changed qhead rows, ";HHHH\r\n", the host's stamp, ";HHHH\r\n". Rows are "v;...;SSSS\r\n".
     */
    private static String gvorList(CloudHost h, Map<String, String> f) throws Exception {
        Connection db = h.db();
        StringBuilder sb = new StringBuilder("aa0aa1_gvor;SSSS\r\n");
        append(sb, select(db, f.get("ASKSQL"), null));
        sb.append(";HHHH\r\n");
        long since = toLong(f.get("LUPDATE"));
        String askc = f.get("ASKC") == null ? "" : f.get("ASKC");
        List<String[]> items = select(db, "select rowid as RID__,* from qitems " + askc, changedSince(db, "qitems", since));
        append(sb, items);
        sb.append(";HHHH\r\n");
        Set<String> forms = new LinkedHashSet<>();
        for (String[] item : items) forms.add(item[3]);
        Set<Long> heads = changedSince(db, "qhead", since);
        for (String form : forms) {
            append(sb, select(db, "select rowid as RID__,* from qhead where FORMNO=?", heads, form));
        }
        sb.append(";HHHH\r\n").append(last(db)).append(";HHHH\r\n");
        return sb.toString();
    }

    /**
     * aa1_aa0_gvor: SERVERSTR = "updateserver;HHHH\r\n", qitems rows ("v;" per column, "\r\n"), ";HHHH\r\n",
     * qhead rows, ";HHHH\r\n", the forms "'a','b'", ";HHHH\r\n" (PosUtilis.changeItems, GalleryViewO). A line
     * replaces the line of the same goods, price, discount, member and time on its form or the listed ones;
     * a head replaces its form's head. Reply: "...aa1_aa0_gvo;&lt;stamp&gt;;SSSS\r\n" (stored in SYS/AUPDATE 4).
     */
    private static String gvorMove(CloudHost h, Map<String, String> f) throws Exception {
        Store s = new Store(h);
        String[] part = (f.get("SERVERSTR") == null ? "" : f.get("SERVERSTR")).split(";HHHH\r\n");
        List<String> forms = new ArrayList<>();
        if (part.length > 3) {
            for (String fn : part[3].split(",")) {
                fn = fn.trim().replace("'", "");
                if (!fn.isEmpty()) forms.add(fn);
            }
        }
        List<String> ic = columns(h.db(), "qitems");
        List<String> hc = columns(h.db(), "qhead");
        if (part.length > 1) {
            for (String line : part[1].split("\r\n")) {
                String[] v = fields(line);
                if (v.length != ic.size()) continue;
                Set<String> in = new LinkedHashSet<>(forms);
                in.add(v[3]);
                StringBuilder w = new StringBuilder("FORMNO in (");
                List<Object> args = new ArrayList<>();
                for (String fn : in) {
                    w.append(args.isEmpty() ? "?" : ",?");
                    args.add(fn);
                }
                w.append(") and QKIND=? and GOODSNOS=? and UNITPRICE=? and DISCOUNT=? and USER=? and CREATEDATETIME=?");
                args.addAll(Arrays.asList(v[2], v[16], v[21], v[22], v[11], v[6]));
                s.delete("qitems", w.toString(), args.toArray());
                s.insert("qitems", ic, Arrays.asList(v));
            }
        }
        if (part.length > 2) {
            for (String line : part[2].split("\r\n")) {
                String[] v = fields(line);
                if (v.length != hc.size()) continue;
                s.delete("qhead", "FORMNO=? and QKIND=?", v[3], v[2]);
                s.insert("qhead", hc, Arrays.asList(v));
            }
        }
        return "aa1_aa0_gvor_okok\r\naa1_aa0_gvo;" + (s.stamp == 0 ? last(h.db()) : s.stamp) + ";SSSS\r\n";
    }

    // ------------------------------------------------------------------------------------------ set-up

    /** The table scripts: the store's tables and the upgrade chain's columns and indexes, where missing. */
    private static String setUp(CloudHost h, String ep) throws SQLException {
        Connection db = h.db();
        try (Statement st = db.createStatement()) {
            st.execute(CloudHost.QC_MACC);
            st.execute(CloudHost.QMACC);
            st.execute(CloudHost.QC_PPRI);
            List<String> pc = columns(db, "qpandn");
            for (String c : CloudHost.QPANDN_V29) {
                if (!pc.contains(c.substring(0, c.indexOf(' ')))) st.execute("ALTER TABLE qpandn ADD COLUMN " + c);
            }
            if (ep.equals("aa1_add44_index") || ep.startsWith("cw_maintain")) {
                String[][] idx = {{"qheadF", "qhead", "FORMNO"}, {"qheadM", "qhead", "FORMDATE"}, {"qheadC", "qhead", "USER"},
                        {"qitemsF", "qitems", "FORMNO"}, {"qitemsM", "qitems", "FORMDATE"}, {"qitemsG", "qitems", "GOODSNO"},
                        {"qitemsD", "qitems", "DEPTNO"}, {"qdetailG", "qdetail", "GOODSNO"}, {"qcustC", "qcust", "CUSTNO"}};
                for (String[] i : idx) st.execute("CREATE INDEX IF NOT EXISTS " + i[0] + " ON " + i[1] + " (" + i[2] + ")");
            }
        }
        return ep + "_okok;SSSS\r\n";
    }

    // ------------------------------------------------------------------------------------------ helpers

    private static List<String> columns(Connection db, String table) throws SQLException {
        List<String> cols = new ArrayList<>();
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("pragma table_info(" + table + ")")) {
            while (rs.next()) cols.add(rs.getString("name"));
        }
        return cols;
    }

    private static String column(List<String> cols, String name) {
        for (String c : cols) if (c.equalsIgnoreCase(name)) return c;
        return null;
    }

    /**
     * The rows of sql as text (NULL as "null"). With only != null, the first column is a rowid (RID__)
     * that must be in only and is left out of the row.
     */
    private static List<String[]> select(Connection db, String sql, Set<Long> only, Object... args) throws SQLException {
        List<String[]> rows = new ArrayList<>();
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            bind(ps, args);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                int from = only != null ? 2 : 1;
                while (rs.next()) {
                    if (only != null && !only.contains(rs.getLong(1))) continue;
                    String[] row = new String[md.getColumnCount() - from + 1];
                    for (int i = from; i <= md.getColumnCount(); i++) {
                        String v = rs.getString(i);
                        row[i - from] = v == null ? "null" : v;
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static void append(StringBuilder sb, List<String[]> rows) {
        for (String[] row : rows) {
            for (String v : row) sb.append(v).append(';');
            sb.append("SSSS\r\n");
        }
    }

    private static void write(File file, List<String[]> rows) throws IOException {
        StringBuilder sb = new StringBuilder();
        append(sb, rows);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The records of an uploaded file, each as its fields. */
    private static List<String[]> records(File file, boolean ssss) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        List<String[]> rows = new ArrayList<>();
        for (String r : text.split(ssss ? "SSSS\r\n" : "\r\n")) {
            if (r.isEmpty()) continue;
            if (ssss) rows.add(fields(r));
            else rows.add(r.split(";", -1));
        }
        return rows;
    }

    /** "v1;v2;...;vn;" as its n fields. */
    private static String[] fields(String record) {
        String r = record.endsWith(";") ? record.substring(0, record.length() - 1) : record;
        return r.isEmpty() ? new String[0] : r.split(";", -1);
    }

    /** The newest uploaded file of that name anywhere in the FTP folders, or null. */
    private static File uploaded(CloudHost h, String name) throws IOException {
        File[] best = {null};
        try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(h.ftpRoot().toPath())) {
            paths.map(java.nio.file.Path::toFile).filter(x -> x.isFile() && x.getName().equals(name)).forEach(x -> {
                if (best[0] == null || x.lastModified() > best[0].lastModified()) best[0] = x;
            });
        }
        return best[0];
    }

    /** The FTP folder of the year's data: data/&lt;QYEARS&gt; (the app's SYS/YEAR 7). */
    private static File folder(CloudHost h, Map<String, String> f) {
        String y = f.get("QYEARS");
        return new File(h.ftpRoot(), "data" + (y == null || y.isEmpty() ? "" : "/" + y));
    }

    private static void bind(PreparedStatement ps, Object... args) throws SQLException {
        for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
    }

    private static String nul(String v) {
        return v == null || v.equalsIgnoreCase("null") ? null : v;
    }

    private static long toLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
