// Stand-in for the shop's own cloud host (its PHP pages over HTTP and its FTP server), on 127.0.0.1 only.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the shop's own cloud host: the web server whose PHP pages the app POSTs to
 * (http://{SYS/IMPORT 1}/{SYS/IMPORT 2}/name.php, form-encoded UTF-8) and the FTP server on the same host
 * (user SYS/IMPORT 4 / password 5) the app sends CSVs to and fetches them from.
 * Not the shop's server: it listens on 127.0.0.1 ports 80 and 21, keeps its data in its own SQLite store
 * (the tables of the app's main DB) and an FTP root folder, and answers each page with the registered Endpoint.
 */
public class CloudHost {
    private static CloudHost instance;

    private final File ftpRoot;
    private final Connection db;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** The one host of this JVM, started on first call. */
    public static synchronized CloudHost start() {
        if (instance == null) {
            try {
                instance = new CloudHost();
                SyncEndpoints.registerAll(instance);
                ReportEndpoints.registerAll(instance);
            } catch (Exception e) {
                throw new IllegalStateException("cloud host stand-in did not start", e);
            }
        }
        return instance;
    }

    private CloudHost() throws Exception {
        File folder = Files.createTempDirectory("cloudhost").toFile();
        ftpRoot = new File(folder, "ftp");
        ftpRoot.mkdirs();
        Class.forName("org.sqlite.JDBC");
        db = DriverManager.getConnection("jdbc:sqlite:" + new File(folder, "cloud.db").getAbsolutePath());
        createTables();
        // ports 80 and 21 are the host's; another run on this machine may hold them for a while
        long end = System.currentTimeMillis() + 180000;
        while (true) {
            try {
                startHttp();
                break;
            } catch (java.net.BindException busy) {
                if (System.currentTimeMillis() > end) throw busy;
                Thread.sleep(1000);
            }
        }
        while (true) {
            try {
                startFtp();
                break;
            } catch (Exception busy) {
                if (System.currentTimeMillis() > end) throw busy;
                Thread.sleep(1000);
            }
        }
    }

    public Connection db() {
        return db;
    }

    public File ftpRoot() {
        return ftpRoot;
    }

    public synchronized void register(String name, Endpoint e) {
        endpoints.put(name, e);
    }

    /** The page names received so far, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // the app's main DB tables and the install's rows (seed/main.sql), qpandn (seed/qmtrio.sql + the v29 columns)
    // and the tables the upgrade chain of lib/SQLite adds (createQacc, createQMacc, createPpri)
    private void createTables() throws IOException, SQLException {
        File seed = new File(System.getProperty("user.dir"), "seed");
        StringBuilder sql = new StringBuilder();
        for (String f : new String[]{"main.sql", "qmtrio.sql"}) {
            for (String line : Files.readAllLines(new File(seed, f).toPath(), StandardCharsets.UTF_8)) {
                if (!line.startsWith("--")) sql.append(line).append('\n');
            }
        }
        try (Statement st = db.createStatement()) {
            for (String s : sql.toString().split(";\\s*\n")) {
                String t = s.trim();
                String u = t.toUpperCase();
                if ((u.startsWith("CREATE TABLE") || u.startsWith("INSERT")) && !t.contains("android_metadata")) st.execute(t);
            }
            for (String c : QPANDN_V29) st.execute("ALTER TABLE qpandn ADD COLUMN " + c);
            st.execute(QC_PPRI);
            st.execute(QC_MACC);
            st.execute(QMACC);
        }
    }

    // the upgrade chain's tables and qpandn columns (lib/SQLite createPpri, createQacc, createQMacc, step 29)
    static final String QC_PPRI = "CREATE TABLE IF NOT EXISTS qc_ppri(_ID INTEGER PRIMARY KEY AUTOINCREMENT, ID varchar(12),"
            + " BPRI varchar(8), APRI varchar(8), YEAR varchar(4), SEASON varchar(12), PIC TEXT)";
    static final String QC_MACC = "CREATE TABLE IF NOT EXISTS qc_macc(_ID INTEGER PRIMARY KEY AUTOINCREMENT, ID varchar(2),"
            + " QNOM varchar(6), TXT varchar(20), IOKEY varchar(1), PIC TEXT)";
    static final String QMACC = "CREATE TABLE IF NOT EXISTS qmacc(TR varchar(2), ID INTEGER, QKIND varchar(2), FORMNO varchar(16),"
            + " FORMDATE varchar(10), CTIME varchar(16), UTIME varchar(16), ISCONFIRM varchar(1), QATYPE varchar(20),"
            + " QNOM varchar(6), QNOI varchar(6), PS varchar(512), MOUT double, MINTO double, MBEFORE double,"
            + " MBALANCE double, MBETWEEN double, MAFTER double, DEPTNO varchar(6), DEPTNAME varchar(20),"
            + " DEVISE varchar(2), ATMNO varchar(20), ATMNAME varchar(20), ATMDATE varchar(10), EMPID varchar(10),"
            + " EMPNAME varchar(20), PIC varchar(128), BANKNAME varchar(10))";
    static final String[] QPANDN_V29 = {"SDT varchar(12)", "BANKNAME varchar(12)", "TR varchar(6)"};

    private void startHttp() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 50);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "cloud-host-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.endsWith(".php")) name = name.substring(0, name.length() - 4);
        Map<String, String> form = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), form);
        parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), form);
        requests.add(name);
        Endpoint e;
        synchronized (this) {
            e = endpoints.get(name);
        }
        int code = 200;
        String reply;
        // A page with no registered Endpoint answers 404 "Not Found", so a page the app calls
        // works here only once SyncEndpoints or ReportEndpoints registers a handler for its name.
        if (e == null) {
            code = 404;
            reply = "Not Found";
        } else {
            try {
                synchronized (db) {
                    reply = e.handle(this, form);
                }
            } catch (Exception err) {
                err.printStackTrace();
                code = 500;
                reply = String.valueOf(err);
            }
        }
        byte[] out = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String s, Map<String, String> form) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    private void startFtp() throws Exception {
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        lf.setPort(21);
        DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
        dc.setPassiveAddress("127.0.0.1");
        dc.setPassiveExternalAddress("127.0.0.1");
        lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
        sf.addListener("default", lf.createListener());
        PropertiesUserManagerFactory uf = new PropertiesUserManagerFactory();
        uf.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager um = uf.createUserManager();
        // The account is fixed as user shop with password shop, so the app logs in here only when
        // SYS/IMPORT 4 and 5 hold those values, as StartRun sets them, whatever account the
        // settings would name on the shop's host.
        BaseUser u = new BaseUser();
        u.setName("shop");
        u.setPassword("shop");
        u.setHomeDirectory(ftpRoot.getAbsolutePath());
        List<Authority> auth = new ArrayList<>();
        auth.add(new WritePermission());
        u.setAuthorities(auth);
        um.save(u);
        sf.setUserManager(um);
        // the host's folders exist for whatever path the app stores to (it sends no MKD)
        Map<String, org.apache.ftpserver.ftplet.Ftplet> ftplets = new HashMap<>();
        ftplets.put("folders", new DefaultFtplet() {
            @Override
            public FtpletResult onUploadStart(FtpSession session, FtpRequest request) {
                try {
                    FtpFile f = session.getFileSystemView().getFile(request.getArgument());
                    if (f.getPhysicalFile() instanceof File) ((File) f.getPhysicalFile()).getParentFile().mkdirs();
                } catch (Exception e) {
                    // the STOR itself reports what is wrong
                }
                return FtpletResult.DEFAULT;
            }
        });
        sf.setFtplets(ftplets);
        sf.createServer().start();
    }
}
