// Stand-in for the report pages of the shop's cloud host (store reports, punch clock, member lists, web pages).
package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the report pages of the shop's cloud host: the store reports (QRep_01/02/03/08/12/14, QHis),
 * the punch clock (MainMenu's clock dialog, QRep_05), the per-store stock grid (GalleryViewS/S2/VP: qmtrio),
 * the member totals and lists (QCustff), the goods' web pages (GalleryViewWeb, MkqrList) and the missing-photo
 * package (DBCloud.aa0_aa1_auto_pic_n). Each page runs the SQL the request carries (SQLADD, SQLADM, SQLSTR, ...)
 * against the host's store, or the query the app builds for the same figures when it is offline, and answers
 * in the layout the app's handler parses. Not the shop's server; nothing here is canned.
 */
final class ReportEndpoints {
    private ReportEndpoints() {}

    static void registerAll(CloudHost h) {
        try (Statement st = h.db().createStatement()) {
            // the web shop's product pages (getweb_prod / putweb_prod)
            st.execute("CREATE TABLE IF NOT EXISTS web_prod(PROD_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " GOODSNO varchar(20), PARTNO varchar(8), DETAIL TEXT)");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        h.register("qrepclock00", ReportEndpoints::qrepclock00);
        h.register("qrepclock01", ReportEndpoints::qrepclock01);
        h.register("qrepclock02", (host, f) -> sqlAddRows(host, f, ""));
        h.register("qrep01_1", (host, f) -> sqlAddRows(host, f, "rep01;"));
        h.register("qrep01_2", ReportEndpoints::qrep01_2);
        h.register("qrep01_3", ReportEndpoints::qrep01_3);
        h.register("qrep01_30", ReportEndpoints::qrep01_3);
        h.register("qrep02_1", ReportEndpoints::qrep02_1);
        h.register("qrep02_2", (host, f) -> sqlAddRows(host, f, "rep02;"));
        h.register("qrep02_3", (host, f) -> sqlAddRows(host, f, "rep02;"));
        h.register("qrep02_p", (host, f) -> sqlAddRows(host, f, "rep02;"));
        h.register("qrep02_pA4", ReportEndpoints::qrep02_pA4);
        h.register("qrep03_1", ReportEndpoints::qrep03_1);
        h.register("qrephisn", ReportEndpoints::qrephisn);
        h.register("qrep08_1", ReportEndpoints::qrep08_1);
        h.register("qdeptrep_30_N44", ReportEndpoints::qdeptrep_30_N44);
        h.register("qdeptrep_31_N", (host, f) -> reporting(host, v(f, "SQLADD"), 10));
        h.register("qdeptrep_32_N44", (host, f) -> reporting(host, v(f, "SQLADD"), 11));
        h.register("qrep12_pA4", ReportEndpoints::qrep12_pA4);
        h.register("qdeptrep_30", ReportEndpoints::qdeptrep_30);
        h.register("qdeptrep_31", ReportEndpoints::qdeptrep_31);
        h.register("qdeptrep_32", ReportEndpoints::qdeptrep_32);
        h.register("qmtrio", ReportEndpoints::qmtrio);
        h.register("getweb_bsum", ReportEndpoints::getweb_bsum);
        h.register("getweb_bsumreport", ReportEndpoints::getweb_bsumreport);
        h.register("getweb_prod", ReportEndpoints::getweb_prod);
        h.register("putweb_prod", ReportEndpoints::putweb_prod);
        h.register("getweb_pic", ReportEndpoints::getweb_pic);
    }

    // ---------------------------------------------------------------------------------------------
    // punch clock: MainMenu.Tclock (00 clerk lookup, 01 punch) and QRep_05 (02 the month's punches)

    /** SQLADD = the clerk lookup (CUSTNO,CUSTNAME,MSN); reply "qrepclock00;no;name;shift;SSSS\r\n". */
    static String qrepclock00(CloudHost h, Map<String, String> f) throws SQLException {
        List<String[]> r = rows(h.db(), v(f, "SQLADD"));
        if (r.isEmpty()) return "qrepclock00;";
        String[] c = r.get(0);
        return "qrepclock00;" + s(c[0]) + ";" + s(c[1]) + ";" + s(c[2]) + ";SSSS\r\n";
    }

    /**
     * The punch, kept in qemp as MainMenu keeps it locally (MOBIL = day, EMAIL = in, GMAIL = out); SQLADD finds
     * the clerk's shift (GMAIL = start, PS = end, GPSLA = tolerance). Reply: insert_success_RADIO,
     * goD_is_update(_fail), outD_is_update(_fail), goD_is_already or outD_is_already.
     */
    static String qrepclock01(CloudHost h, Map<String, String> f) throws SQLException {
        Connection c = h.db();
        String goD = "", outD = "";
        double sala = 0;
        List<String[]> shift = rowsNamed(c, v(f, "SQLADD"), "GMAIL", "PS", "GPSLA");
        if (!shift.isEmpty()) {
            goD = shift.get(0)[0];
            outD = shift.get(0)[1];
            sala = d(shift.get(0)[2]);
        }
        String emp = v(f, "EMPID"), day = v(f, "TDAY"), time = v(f, "TTIME"), radio = v(f, "RADIO");
        List<String[]> had = rows(c, "select EMAIL,GMAIL from qemp where QEMPID=? and MOBIL=?", emp, day);
        if (!had.isEmpty()) {
            if ("0".equals(radio)) {
                if (s(had.get(0)[0]).length() > 0) return "goD_is_already";
                int n = update(c, "update qemp set MOBIL=?,EMAIL=?,STATE='0',PIC=?,BIRTHDAY=?,PS=?,CREATEDATETIME=?"
                        + " where QEMPID=? and MOBIL=?", day, time, goD, outD, v(f, "WDAY"), v(f, "WHATIME"), emp, day);
                return n > 0 ? "goD_is_update" : "goD_is_update_fail";
            }
            if (s(had.get(0)[1]).length() > 0) return "outD_is_already";
            int n = update(c, "update qemp set MSN=?,GMAIL=?,STATE='1',PIC=?,BIRTHDAY=?,PS=?,CREATEDATETIME=?"
                    + " where QEMPID=? and MOBIL=?", day, time, goD, outD, v(f, "WDAY"), v(f, "WHATIME"), emp, day);
            return n > 0 ? "outD_is_update" : "outD_is_update_fail";
        }
        update(c, "insert into qemp(" + ("0".equals(radio) ? "EMAIL" : "GMAIL")
                        + ",QEMPID,QEMPNAME,MOBIL,GPSLA,DEPTNO,STATE,PIC,BIRTHDAY,ADDRESS,PS,CREATEDATETIME)"
                        + " values(?,?,?,?,?,?,?,?,?,?,?,?)",
                time, emp, v(f, "EMPNAME"), day, sala, v(f, "DEPTNO"), radio, goD, outD, v(f, "SATA"), v(f, "WDAY"),
                v(f, "WHATIME"));
        return "insert_success_" + radio;
    }

    /**
     * The rows of SQLADD after prefix, fields ended by ";", each record by "SSSS\r\n": qrepclock02 (select * from
     * qemp ..., no prefix), QRep_01 group 1 ("rep01;"), QRep_02's forms, lines and print list ("rep02;").
     */
    static String sqlAddRows(CloudHost h, Map<String, String> f, String prefix) throws SQLException {
        StringBuilder b = new StringBuilder(prefix);
        for (String[] r : rows(h.db(), v(f, "SQLADD"))) b.append(join(r, r.length)).append("SSSS\r\n");
        return b.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // QRep_01: goods rankings

    /**
     * Group 2: SQLADD's goods (0-8, this store's sales at 2-4) followed by the goods' totals over the stores as
     * QRep_01 sums them offline: 9 bought in (ISPART 1: shipped to DEPTNO), 10 its cost, 11 sold, 12 sales, 13 cost.
     */
    static String qrep01_2(CloudHost h, Map<String, String> f) throws SQLException {
        Connection c = h.db();
        boolean part = "1".equals(v(f, "ISPART"));
        String dept = v(f, "DEPTNO");
        StringBuilder b = new StringBuilder("rep01;");
        for (String[] r : rows(c, v(f, "SQLADD"))) {
            long t10 = 0, m10 = 0, t30 = 0, m30 = 0, s30 = 0;
            for (String[] t : rows(c, "select QKIND," + (part ? "sum(UNIT20)" : "sum(UNIT10)")
                    + ",sum(UNIT30),sum(UNIT40),round(sum(SUBPRICE)),round(sum(ACOST)),USER,DEPTNO from qitems"
                    + " where GOODSNO=? and (ISCONFIRM='Y') group by QKIND,USER,DEPTNO", r[0])) {
                int k = i(t[0]);
                if (!part && k == 10 || part && (k == 20 || k == 21) && dept.equalsIgnoreCase(t[6])) {
                    t10 += i(t[1]);
                    m10 += i(t[5]);
                } else if (part && k == 21 && !dept.equalsIgnoreCase(t[6])) {
                    t10 -= i(t[1]);
                    m10 -= i(t[5]);
                } else if ((!part || dept.equalsIgnoreCase(t[7])) && (k == 30 || k == 31 || k == 40 || k == 41)) {
                    t30 += i(t[2]) + i(t[3]);
                    m30 += i(t[4]);
                    s30 += i(t[5]);
                }
            }
            b.append(join(r, 9)).append(t10).append(';').append(m10).append(';').append(t30).append(';')
                    .append(m30).append(';').append(s30).append(";SSSS\r\n");
        }
        return b.toString();
    }

    /** Group 3 and the purchase-order export (qrep01_30): a "rep01;SSSS\r\n" header record, then SQLADD's rows. */
    static String qrep01_3(CloudHost h, Map<String, String> f) throws SQLException {
        List<String[]> r = rows(h.db(), v(f, "SQLADD"));
        if (r.isEmpty()) return "rep01;";
        StringBuilder b = new StringBuilder("rep01;SSSS\r\n");
        for (String[] x : r) b.append(join(x, x.length)).append("SSSS\r\n");
        return b.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // QRep_02: account statements

    /**
     * Level 1. Kinds 3x/4x: SQLADD is each party's balance up to ENDDAY; per party the period's sums are taken
     * as QRep_02 takes them offline, and the record is those 13 sums then the balance and the period's open
     * amount. Kind 10: SQLADD's rows. Kinds 2x: SQLADD's rows less what the store shipped on (QKIND 21).
     */
    static String qrep02_1(CloudHost h, Map<String, String> f) throws SQLException {
        Connection c = h.db();
        String kind = v(f, "QKIND"), sql = v(f, "SQLADD"), bg = v(f, "STARTDAY"), en = v(f, "ENDDAY");
        StringBuilder b = new StringBuilder("rep02;");
        for (String[] r : rows(c, sql)) {
            if (kind.startsWith("3") || kind.startsWith("4")) {
                double owl = d(r[2]) - (d(r[4]) + d(r[5]) + d(r[6]) + d(r[7]) + d(r[11]));
                StringBuilder q = new StringBuilder("select A.USER,B.CUSTNAME,sum(A.BSUM),sum(A.COSTS),sum(A.CASH),"
                        + "sum(A.CARD),sum(A.ORDCASH),sum(A.ORDCARD),sum(A.ATOT),sum(A.DISMONEY),sum(A.ASUM),sum(A.ATM),"
                        + "sum(A.TRCASH) from qhead A join qcust B on A.USER=B.CUSTNO where (((A.FORMDATE >= ? and"
                        + " A.FORMDATE <= ?) and A.ISCONFIRM='Y' and A.ISCHECK='N') or ((A.FINEDATE<>'' and"
                        + " A.FINEDATE>=? and A.FINEDATE <= ?) and A.ISCONFIRM='Y' and A.ISCHECK='N')");
                List<Object> a = new ArrayList<>(List.of(bg, en, bg, en));
                // the level-1 query shows whether pre-orders count (SYS/DEPT_SEND 6 != 2)
                if (sql.contains("A.ORDDATE")) {
                    q.append(" or ((A.ORDDATE<>'' and A.ORDDATE>=? and A.ORDDATE <= ?) and ((A.ISCONFIRM='Y')"
                            + " or (A.ISCONFIRM='N' and A.ISCHECK='Y'))))");
                    a.add(bg);
                    a.add(en);
                } else {
                    q.append(")");
                }
                if (kind.startsWith("3")) {
                    q.append(" and A.DEPTNO=?");
                    a.add(v(f, "DEPTNO"));
                }
                q.append(" and A.USER=? and A.QKIND like ? group by A.USER");
                a.add(r[0]);
                a.add(kind.substring(0, 1) + "%");
                List<String[]> p = rows(c, q.toString(), a.toArray());
                if (p.isEmpty()) continue;
                String[] x = p.get(0);
                double owl2 = d(x[2]) - (d(x[4]) + d(x[5]) + d(x[6]) + d(x[7]) + d(x[11]));
                b.append(join(x, 13)).append(owl).append(';').append(owl2).append(";SSSS\r\n");
            } else if (kind.equals("10")) {
                b.append(join(r, r.length)).append("SSSS\r\n");
            } else {
                List<String[]> p = rows(c, "select sum(UNIT20),sum(SUBPRICE) from qitems where FORMDATE>=? and"
                        + " FORMDATE<=? and QKIND='21' and DEPTNO=? group by DEPTNO", bg, en, r[0]);
                if (!p.isEmpty()) {
                    b.append(join(r, 5)).append(i(r[5]) - i(p.get(0)[0])).append(';')
                            .append(d(r[6]) - d(p.get(0)[1])).append(";SSSS\r\n");
                } else {
                    b.append(join(r, r.length)).append("SSSS\r\n");
                }
            }
        }
        return b.toString();
    }

    /**
     * A4 statement: "rep02;" then per form of SQLADD a group: the form's record, its lines as QRep_02 lists them
     * (ISSOURCENO 4: by SOURCENO), ";HHHH\r\n".
     */
    static String qrep02_pA4(CloudHost h, Map<String, String> f) throws SQLException {
        Connection c = h.db();
        boolean src = "4".equals(v(f, "ISSOURCENO"));
        String unit = "UNIT" + v(f, "QKIND").substring(0, 1) + "0";
        String lines = "select " + (src ? "SOURCENO" : "GOODSNO") + ",GOODSNAME,sum(" + unit
                + "),max(UNITPRICE),sum(SUBPRICE),max(PS) from qitems where FORMNO=? and USER=? group by "
                + (src ? "SOURCENO" : "GOODSNO") + ",GOODSNAME order by CREATEDATETIME";
        StringBuilder b = new StringBuilder("rep02;");
        for (String[] r : rows(c, v(f, "SQLADD"))) {
            b.append(join(r, r.length)).append("SSSS\r\n");
            for (String[] l : rows(c, lines, r[0], v(f, "USER"))) b.append(join(l, 6)).append("SSSS\r\n");
            b.append(";HHHH\r\n");
        }
        return b.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // QRep_03 sales analysis, QHis tracking: "rep03;" then groups (header record, child records) ";HHHH\r\n"

    /**
     * SQLADD = the groups; each group's goods are taken as QRep_03 takes them offline: SQLSTR within the days (or
     * BATCH), DEPTNO when given, SQLD = the group's key, grouped by GOODCHG/COLORCHG/SIZECHG, sorted by SORT.
     */
    static String qrep03_1(CloudHost h, Map<String, String> f) throws SQLException {
        Connection c = h.db();
        String sql = v(f, "SQLADD");
        String head = "select sum(A.UNIT30) as SUM30,sum(A.UNIT40),sum(A.SUBPRICE) as SUMSUB,";
        String cnts = sql.startsWith(head) && sql.contains("as SUMALL,")
                ? sql.substring(head.length(), sql.indexOf("as SUMALL,") + 10) : "sum(A.ACOST),sum(A.SUBPRICE-A.ACOST) as SUMALL,";
        String good = v(f, "GOODCHG"), color = v(f, "COLORCHG"), size = v(f, "SIZECHG");
        double sort = d(v(f, "SORT"));
        StringBuilder b = new StringBuilder("rep03;");
        for (String[] g : rows(c, sql)) {
            StringBuilder q = new StringBuilder(head + cnts + good + ",A.GOODSNAME,A.PIC," + color + "," + size
                    + " from qitems A");
            List<Object> a = new ArrayList<>();
            if (v(f, "BATCH").length() > 0) {
                q.append(" where A.BATCH = ?");
                a.add(v(f, "BATCH"));
            } else {
                q.append(" where A.FORMDATE >= ? and A.FORMDATE <= ?");
                a.add(v(f, "STARTDAY"));
                a.add(v(f, "ENDDAY"));
            }
            q.append(" and ").append(v(f, "SQLSTR"));
            if (v(f, "DEPTNO").length() > 0) {
                q.append(" and A.DEPTNO = ?");
                a.add(v(f, "DEPTNO"));
            }
            q.append(" and ").append(v(f, "SQLD")).append(" = ?");
            a.add(g[5]);
            q.append(" group by ").append(good).append(",A.GOODSNAME,A.PIC,").append(color).append(",").append(size)
                    .append(" order by").append(sort == 0 ? " SUMSUB desc" : sort == 1 ? " SUM30 desc" : " SUMALL desc");
            b.append(join(g, g.length)).append("SSSS\r\n");
            for (String[] x : rows(c, q.toString(), a.toArray())) b.append(join(x, x.length)).append("SSSS\r\n");
            b.append(";HHHH\r\n");
        }
        return b.toString();
    }

    /**
     * QHis: SQLADD = the groups (by goods, or by party when GOODSUSER != 0); each group's lines as QHis lists them
     * offline: SQLSTR, the group's USER (GOODSUSER 1) or GOODSNO (0), the days when MODE < 5.
     */
    static String qrephisn(CloudHost h, Map<String, String> f) throws SQLException {
        Connection c = h.db();
        int who = i(v(f, "GOODSUSER"));
        StringBuilder b = new StringBuilder("rep03;");
        for (String[] g : rows(c, v(f, "SQLADD"))) {
            StringBuilder q = new StringBuilder("select FORMDATE,GOODSNOS,UNITPRICE,PIC,DISCOUNT,UNIT1,"
                    + v(f, "SQLKIND") + ",SUBPRICE,FORMNO,ISCONFIRM,ISCHECK from qitems WHERE " + v(f, "SQLSTR"));
            List<Object> a = new ArrayList<>();
            if (who == 0) {
                q.append(" and GOODSNO=?");
                a.add(g[0]);
            } else if (who == 1) {
                q.append(" and USER=?");
                a.add(g[0]);
            }
            if (i(v(f, "MODE")) < 5) {
                q.append(" and FORMDATE >=? and FORMDATE <=?");
                a.add(v(f, "STARTDAY"));
                a.add(v(f, "ENDDAY"));
            }
            b.append(join(g, g.length)).append("SSSS\r\n");
            for (String[] x : rows(c, q.toString(), a.toArray())) b.append(join(x, x.length)).append("SSSS\r\n");
            b.append(";HHHH\r\n");
        }
        return b.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // QRep_08: changed/deleted forms. The list goes to FTP <year folder>/AA0_<QDEPT>_QHEAD_DEL.csv.

    /** The forms the store holds as changed (TR Y1) or deleted (TR Y2), one ";"-record per form ending "SSSS\r\n"; reply "rep08_okok". */
    static String qrep08_1(CloudHost h, Map<String, String> f) throws Exception {
        File out = new File(yearFolder(h, f), "AA0_" + v(f, "QDEPT") + "_QHEAD_DEL.csv");
        out.getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(out), StandardCharsets.UTF_8)) {
            for (String[] r : rows(h.db(), "select FORMDATE,FORMNO,HANDNO,CREATEDATETIME,QKIND,DEPTNO,USER,USERNAME,"
                    + "EMPID,EMPNAME,BSUM,CASH,ifnull(CARD,0)+ifnull(ATM,0),ATOT,BANKNAME,TR from qhead where TR in ('Y1','Y2')"
                    + " order by FORMDATE,FORMNO")) {
                if (s(r[3]).length() < 10) r[3] = s(r[0]) + "          ";
                w.write(join(r, r.length) + "SSSS\r\n");
            }
        }
        return "rep08_okok";
    }

    // ---------------------------------------------------------------------------------------------
    // QRep_12: store sales and receivables (the same strings QRep_12 builds offline)

    /**
     * Level 1: SQLADM = each store's totals up to ENDAY; SQLADD = the period's totals, %SDEPTNO standing for the
     * store. Record: DEPTNO,name,pic, the 11 period sums, the balance, the period's open amount.
     */
    static String qdeptrep_30_N44(CloudHost h, Map<String, String> f) throws SQLException {
        Connection c = h.db();
        StringBuilder b = new StringBuilder("DEPTREP_30_REPORTING;SSSS\r\n");
        for (String[] g : rows(c, v(f, "SQLADM"))) {
            double owl = d(g[3]) - (d(g[5]) + d(g[6]) + d(g[7]) + d(g[8]) + d(g[11]));
            List<String[]> p = rows(c, v(f, "SQLADD").replace("%SDEPTNO", String.valueOf(g[0])));
            if (p.isEmpty()) continue;
            String[] x = p.get(0);
            double owl2 = d(x[1]) - (d(x[3]) + d(x[4]) + d(x[5]) + d(x[6]) + d(x[9]));
            b.append(g[0]).append(',').append(g[1]).append(',').append(g[2]);
            for (int k = 1; k <= 11; k++) b.append(',').append(d(x[k]));
            b.append(',').append(owl).append(',').append(owl2).append(";SSSS\r\n");
        }
        return b.toString();
    }

    /** Levels 2/3 (qdeptrep_31_N, qdeptrep_32_N44): "reporting;SSSS\r\n", then SQLADD's rows, "," cells. */
    static String reporting(CloudHost h, String sql, int cols) throws SQLException {
        StringBuilder b = new StringBuilder("reporting;SSSS\r\n");
        for (String[] r : rows(h.db(), sql)) {
            for (int k = 0; k < cols - 1; k++) b.append(r[k]).append(',');
            b.append(r[cols - 1]).append(";SSSS\r\n");
        }
        return b.toString();
    }

    /**
     * A4 monthly report (QRep_12, QRep_14): "rep12;", SQLADD's rows (14 fields), ";HHHH\r\n", then the days'
     * sales per PS1 within the same conditions.
     */
    static String qrep12_pA4(CloudHost h, Map<String, String> f) throws SQLException {
        Connection c = h.db();
        String sql = v(f, "SQLADD");
        List<String[]> r = rows(c, sql);
        StringBuilder b = new StringBuilder("rep12;");
        if (r.isEmpty()) return b.toString();
        for (String[] x : r) {
            for (int k = 0; k < Math.min(14, x.length); k++) b.append(x[k]).append(';');
            b.append(";SSSS\r\n");
        }
        b.append(";HHHH\r\n");
        int w = sql.toLowerCase().indexOf(" where "), g = sql.toLowerCase().lastIndexOf(" group by ");
        if (w > 0 && g > w) {
            for (String[] x : rows(c, "select a.FORMDATE,a.PS1,sum(a.BSUM) from qhead as a where" + sql.substring(w + 6, g)
                    + " group by a.FORMDATE,a.PS1 order by a.FORMDATE,a.PS1")) {
                b.append(x[0]).append(';').append(x[1]).append(';').append(x[2]).append(';').append(";SSSS\r\n");
            }
        }
        return b.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // QRep_14: salesperson figures; SQLADD is the kind condition, lines of "," cells ending "\r\n"

    private static final String DAYS = " ((FORMDATE >= ? and FORMDATE <= ? and ISCONFIRM='Y') or"
            + " (FINEDATE<>'' and FINEDATE >= ? and FINEDATE <= ? and ISCONFIRM='Y'))";

    /**
     * Level 1, per salesperson (qhead EMPID): store sent, EMPID, receivable, cost, cash, card, deposit cash,
     * deposit card, pieces, transfer, balance up to ENDAY, the period's open amount.
     */
    static String qdeptrep_30(CloudHost h, Map<String, String> f) throws SQLException {
        Connection c = h.db();
        String bg = v(f, "BGDAY"), en = v(f, "ENDAY"), kind = v(f, "SQLADD");
        StringBuilder b = new StringBuilder();
        for (String[] r : rows(c, "select EMPID,sum(BSUM),sum(COSTS),sum(CASH),sum(CARD),sum(ORDCASH),sum(ORDCARD),"
                + "sum(ATOT),sum(ATM),sum(BSUM-CASH-CARD-ORDCASH-ORDCARD-ATM) from qhead where" + DAYS
                + " and TR<>'Y2' and " + kind + " group by EMPID order by EMPID", bg, en, bg, en)) {
            List<String[]> all = rows(c, "select sum(BSUM-CASH-CARD-ORDCASH-ORDCARD-ATM) from qhead where"
                    + " ((FORMDATE <= ? and ISCONFIRM='Y') or (FINEDATE<>'' and FINEDATE <= ? and ISCONFIRM='Y'))"
                    + " and TR<>'Y2' and EMPID=? and " + kind, en, en, r[0]);
            b.append(v(f, "EMPID")).append(',').append(s(r[0]));
            for (int k = 1; k <= 8; k++) b.append(',').append(Math.round(d(r[k])));
            b.append(',').append(Math.round(d(all.get(0)[0]))).append(',').append(Math.round(d(r[9]))).append("\r\n");
        }
        return b.toString();
    }

    /** Level 2, one salesperson by day: EMPID, day, EMPID, pieces, receivable, cash, card+transfer, deposits. */
    static String qdeptrep_31(CloudHost h, Map<String, String> f) throws SQLException {
        String bg = v(f, "BGDAY"), en = v(f, "ENDAY"), emp = v(f, "EMPID");
        StringBuilder b = new StringBuilder();
        for (String[] r : rows(h.db(), "select FORMDATE,sum(ATOT),sum(BSUM),sum(CASH),sum(CARD)+sum(ATM),sum(ORDCASH),"
                + "sum(ORDCARD) from qhead where" + DAYS + " and TR<>'Y2' and EMPID=? and " + v(f, "SQLADD")
                + " group by FORMDATE order by FORMDATE", bg, en, bg, en, emp)) {
            b.append(emp).append(',').append(s(r[0]));
            b.append(',').append(emp);
            for (int k = 1; k <= 6; k++) b.append(',').append(Math.round(d(r[k])));
            b.append("\r\n");
        }
        return b.toString();
    }

    /** Level 3, one salesperson's forms of a day (as QRep_14 lists them offline). */
    static String qdeptrep_32(CloudHost h, Map<String, String> f) throws SQLException {
        String day = v(f, "BGDAY"), emp = v(f, "EMPID");
        StringBuilder b = new StringBuilder();
        for (String[] r : rows(h.db(), "select FORMNO,USER,USERNAME,HANDNO,BSUM,CASH,ifnull(CARD,0)+ifnull(ATM,0),"
                + "ORDCASH,ORDCARD from qhead where ((FORMDATE = ? and ISCONFIRM='Y') or (FINEDATE<>'' and FINEDATE=?"
                + " and ISCONFIRM='Y') or (ORDDATE<>'' and ORDDATE=? and ISCHECK='Y' and ISCONFIRM='N')) and TR<>'Y2'"
                + " and EMPID=? and " + v(f, "SQLADD") + " order by FORMNO", day, day, day, emp)) {
            b.append(emp);
            for (int k = 0; k < 4; k++) b.append(',').append(s(r[k]));
            for (int k = 4; k < 9; k++) b.append(',').append(Math.round(d(r[k])));
            b.append("\r\n");
        }
        return b.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // qmtrio: one goods' colour x size stock per store, the grid GalleryViewS builds offline

    /**
     * Lines: "顏色,尺寸" + (COLOR,UNIT1,SIZE) per column group; "NO,門市" + labels; one line per store (PARTNO
     * first, then the stores of qcust TR 20 that dealt in the goods): "no,name" + "main(bracketed)" cells.
     */
    static String qmtrio(CloudHost h, Map<String, String> f) throws SQLException {
        Connection c = h.db();
        String goods = v(f, "GOODSNO"), part = v(f, "PARTNO");
        List<String[]> st = rows(c, "SELECT distinct CUSTNO,CUSTNAME FROM qcust WHERE TR='20' and CUSTNO <>? and"
                + " (CUSTNO in (select distinct USER FROM qitems where GOODSNO =?) or CUSTNO in"
                + " (select distinct DEPTNO FROM qitems where GOODSNO =?)) order by CUSTNO", part, goods, goods);
        int deptN = st.size() + 1;
        String[] depNo = new String[deptN], depNa = new String[deptN];
        depNo[0] = part;
        depNa[0] = v(f, "PARTNA");
        for (int k = 0; k < st.size(); k++) {
            depNo[k + 1] = st.get(k)[0];
            depNa[k + 1] = st.get(k)[1];
        }
        List<String[]> cs = rows(c, "select COLOR,SIZE,UNIT1,sum(UNIT10) from qitems where GOODSNO=?"
                + " group by COLOR,SIZE,UNIT1", goods);
        int n = cs.size();
        String[][] col = new String[n][3];
        int[][] ot = new int[deptN + 1][n * 6];
        for (int x = 0; x < n; x++) {
            col[x][0] = cs.get(x)[0];
            col[x][1] = cs.get(x)[2];
            col[x][2] = cs.get(x)[1];
            ot[0][x * 3] = i(cs.get(x)[3]);
            ot[0][x * 3 + 2] += i(cs.get(x)[3]);
            ot[0][n * 3 + x * 3 + 2] += i(cs.get(x)[3]);
        }
        for (String[] r : rows(c, "select USER,COLOR,SIZE,sum(UNIT20) from qitems where GOODSNO=? and ISCONFIRM='Y'"
                + " group by USER,COLOR,SIZE", goods)) {
            for (int xi = 0; xi < deptN; xi++) {
                if (!same(r[0], depNo[xi])) continue;
                for (int xj = 0; xj < n; xj++) {
                    if (!same(r[1], col[xj][0]) || !same(r[2], col[xj][2])) continue;
                    int u = i(r[3]);
                    if (same(r[0], part)) {
                        ot[xi][n * 3 + xj * 3] += u;
                        ot[xi][xj * 3 + 2] -= u;
                        ot[xi][n * 3 + xj * 3 + 2] -= u;
                    } else {
                        ot[xi][xj * 3] += u;
                        ot[xi][xj * 3 + 2] += u;
                        ot[xi][n * 3 + xj * 3 + 2] += u;
                    }
                }
            }
        }
        for (String[] r : rows(c, "select DEPTNO,COLOR,SIZE,sum(UNIT20),sum(UNIT30),sum(UNIT40),sum(UNIT) from qitems"
                + " where GOODSNO=? and (ISCONFIRM='Y' or (ISCONFIRM<>'Y' and ISCHECK<>'Y'))"
                + " group by DEPTNO,COLOR,SIZE", goods)) {
            for (int xi = 0; xi < deptN; xi++) {
                if (!same(r[0], depNo[xi])) continue;
                for (int xj = 0; xj < n; xj++) {
                    if (!same(r[1], col[xj][0]) || !same(r[2], col[xj][2])) continue;
                    int u20 = i(r[3]), u30 = i(r[4]), u40 = i(r[5]), u = i(r[6]);
                    ot[xi][n * 3 + xj * 3] += u20;
                    ot[xi][xj * 3 + 1] += u30 + u40;
                    ot[xi][n * 3 + xj * 3 + 1] += u;
                    ot[xi][xj * 3 + 2] -= u20 + u30 + u40;
                    ot[xi][n * 3 + xj * 3 + 2] -= u20 + u30 + u40 + u;
                }
            }
        }
        for (String[] r : rows(c, "select DEPTNO,COLOR,SIZE,sum(UNIT30),sum(UNIT40) from qitems where GOODSNO=?"
                + " and ISCONFIRM<>'Y' and ISCHECK='Y' group by DEPTNO,COLOR,SIZE", goods)) {
            for (int xi = 0; xi < deptN; xi++) {
                if (!same(r[0], depNo[xi])) continue;
                for (int xj = 0; xj < n; xj++) {
                    if (!same(r[1], col[xj][0]) || !same(r[2], col[xj][2])) continue;
                    ot[xi][n * 3 + xj * 3 + 1] += i(r[3]) + i(r[4]);
                    ot[xi][n * 3 + xj * 3 + 2] -= i(r[3]) + i(r[4]);
                }
            }
        }
        StringBuilder head = new StringBuilder("顏色,尺寸"), label = new StringBuilder("NO,門市");
        for (int x = 0; x < n; x++) {
            head.append(',').append(col[x][0]).append(',').append(col[x][1]).append(',').append(col[x][2]);
            label.append(",進/出,銷/(訂),實(存)");
        }
        StringBuilder b = new StringBuilder().append(head).append("\r\n").append(label).append("\r\n");
        for (int y = 0; y < deptN; y++) {
            b.append(depNo[y]).append(',').append(depNa[y]);
            for (int k = 0; k < n * 3; k++) b.append(',').append(ot[y][k]).append('(').append(ot[y][n * 3 + k]).append(')');
            b.append("\r\n");
        }
        return b.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // QCustff: a member's totals, the member lists

    /** SQLSTR = the member's sum(BSUM), cash, card; reply "bsum_okok;total;cash;card". */
    static String getweb_bsum(CloudHost h, Map<String, String> f) throws SQLException {
        List<String[]> r = rows(h.db(), v(f, "SQLSTR"));
        String[] x = r.isEmpty() ? new String[3] : r.get(0);
        return "bsum_okok;" + i(x[0]) + ";" + i(x[1]) + ";" + i(x[2]);
    }

    /**
     * SQLSTR = the member list (MODE 1, 14 columns, "----" for empty) or the unpaid list (MODE 2, 15 columns), as
     * QCustff writes its CSV offline: "reporting;SSSS\r\n", the lines ("v;...;\r\n"), ";SSSS\r\n".
     */
    static String getweb_bsumreport(CloudHost h, Map<String, String> f) throws SQLException {
        boolean all = "1".equals(v(f, "MODE"));
        StringBuilder b = new StringBuilder("reporting;SSSS\r\n");
        for (String[] r : rows(h.db(), v(f, "SQLSTR"))) {
            for (int k = 0; k < (all ? 14 : 15); k++) {
                if (all && (r[k] == null || r[k].equalsIgnoreCase("null") || r[k].length() == 0)) b.append("----;");
                else b.append(r[k]).append(';');
            }
            b.append("\r\n");
        }
        return b.append(";SSSS\r\n").toString();
    }

    // ---------------------------------------------------------------------------------------------
    // the goods' web-shop page (GalleryViewWeb, MkqrList) and the missing photos (ManageItem via DBCloud)

    /** The page saved for GOODSNO: "getweb_prod_okok" + id + "prod_okok" + html; "getweb_prod_none" when none. */
    static String getweb_prod(CloudHost h, Map<String, String> f) throws SQLException {
        List<String[]> r = rows(h.db(), "select PROD_ID,DETAIL from web_prod where GOODSNO=?", v(f, "GOODSNO"));
        if (r.isEmpty()) return "getweb_prod_none";
        return "getweb_prod_okok" + r.get(0)[0] + "prod_okok" + s(r.get(0)[1]);
    }

    /** Keeps the page (PARTNA = the html) for GOODSNO; the pictures came by FTP to web/uploadFile/images. */
    static String putweb_prod(CloudHost h, Map<String, String> f) throws SQLException {
        Connection c = h.db();
        if (update(c, "update web_prod set PARTNO=?,DETAIL=? where GOODSNO=?", v(f, "PARTNO"), v(f, "PARTNA"),
                v(f, "GOODSNO")) == 0) {
            update(c, "insert into web_prod(GOODSNO,PARTNO,DETAIL) values(?,?,?)", v(f, "GOODSNO"), v(f, "PARTNO"),
                    v(f, "PARTNA"));
        }
        return "putweb_prod_okok";
    }

    /**
     * PICSTR = the missing photos, one tail of their FTP path a line; the photos found under the year folder go
     * into <year folder>/aa0_<PARTNOS>.zip, named from that folder (the app unzips into its own). Reply "success".
     */
    static String getweb_pic(CloudHost h, Map<String, String> f) throws Exception {
        File year = yearFolder(h, f);
        List<String> want = new ArrayList<>();
        for (String l : v(f, "PICSTR").split("\r\n")) if (l.trim().length() > 0) want.add(l.trim());
        List<Path> found = new ArrayList<>();
        if (year.isDirectory()) {
            try (Stream<Path> all = Files.walk(year.toPath())) {
                for (Path p : all.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    String rel = "/" + year.toPath().relativize(p).toString().replace(File.separatorChar, '/');
                    for (String w : want) if (rel.endsWith(w)) { found.add(p); break; }
                }
            }
        }
        if (found.isEmpty()) return "getweb_pic_none";
        File zip = new File(year, "aa0_" + v(f, "PARTNOS") + ".zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Path p : found) {
                z.putNextEntry(new ZipEntry(year.toPath().relativize(p).toString().replace(File.separatorChar, '/')));
                z.write(Files.readAllBytes(p));
                z.closeEntry();
            }
        }
        return "success";
    }

    // ---------------------------------------------------------------------------------------------

    /** The FTP folder of the app's SYS/YEAR 7 (/cwbuyer/data/<QYEARS> on the device, /data/<QYEARS> here). */
    private static File yearFolder(CloudHost h, Map<String, String> f) {
        return new File(h.ftpRoot(), "data" + File.separator + v(f, "QYEARS"));
    }

    private static String v(Map<String, String> f, String k) {
        String s = f.get(k);
        return s == null ? "" : s;
    }

    private static String s(String x) {
        return x == null ? "" : x;
    }

    private static double d(String x) {
        if (x == null || x.trim().length() == 0) return 0;
        try {
            return Double.parseDouble(x.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int i(String x) {
        return (int) d(x);
    }

    private static boolean same(String a, String b) {
        return a != null && a.equalsIgnoreCase(b);
    }

    /** The first n fields, each followed by ";" (NULL as empty, as the host's pages print it). */
    private static String join(String[] r, int n) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < n; k++) b.append(k < r.length ? s(r[k]) : "").append(';');
        return b.toString();
    }

    private static List<String[]> rows(Connection c, String sql, Object... args) throws SQLException {
        List<String[]> out = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int k = 0; k < args.length; k++) ps.setObject(k + 1, args[k]);
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    String[] r = new String[n];
                    for (int k = 0; k < n; k++) r[k] = rs.getString(k + 1);
                    out.add(r);
                }
            }
        }
        return out;
    }

    /** The named columns of the query's rows. */
    private static List<String[]> rowsNamed(Connection c, String sql, String... cols) throws SQLException {
        List<String[]> out = new ArrayList<>();
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                String[] r = new String[cols.length];
                for (int k = 0; k < cols.length; k++) r[k] = rs.getString(cols[k]);
                out.add(r);
            }
        }
        return out;
    }

    private static int update(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int k = 0; k < args.length; k++) ps.setObject(k + 1, args[k]);
            return ps.executeUpdate();
        }
    }
}
