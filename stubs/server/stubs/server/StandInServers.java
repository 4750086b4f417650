// Stand-ins for the app's outside servers (test scope, JDK only): quote/push, trade and HTTP, on
// 127.0.0.1, answering from the data files under stubs/data.
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Starts the three stand-in servers and points the app at them.
 *
 * <pre>
 *   StandInServers servers = StandInServers.start();          // data from stubs/data, free ports
 *   servers.quotePort / servers.tradePort / servers.httpPort
 *   servers.updateQuote("2330", "DEAL", "600.00");            // pushes to subscribed apps
 *   servers.stop();
 * </pre>
 *
 * start() sets the system properties that the app's transport (com.drateto.network.ServerSettings)
 * reads: drateto.server.host=127.0.0.1, drateto.quote.port, drateto.trade.port,
 * drateto.http.port. The data directory is the system property standin.data, else stubs/data
 * below the working directory. stocks.csv is polled every 300 ms: a change to the file is pushed
 * to the apps subscribed to the changed codes.
 *
 * While the servers run, http(s) connections that code opens itself (java.net.URL) to any host
 * other than this machine go through the HTTP stand-in as their proxy and are answered by it by path
 * (https as plain http, see routeHttps). Nothing reaches another machine.
 */
public final class StandInServers {
    public static final String DATA_PROPERTY = "standin.data";

    public final File dataDir;
    public final MarketData market;
    public final FileStore files;
    public final QuoteServer quote;
    public final TradeServer trade;
    public final HttpStandIn http;
    public final int quotePort;
    public final int tradePort;
    /** The price alerts the quote stand-in keeps. */
    public final AlertService alerts;
    public final int httpPort;
    private final Thread watcher;
    private volatile boolean running = true;
    private final java.net.ProxySelector previousProxy;

    private StandInServers(File dataDir, int quotePort, int tradePort, int httpPort) throws IOException {
        this.dataDir = dataDir;
        this.market = new MarketData(dataDir);
        this.files = new FileStore(new File(dataDir, "files"));
        this.quote = new QuoteServer(market, files);
        this.quote.register("SMART", new SmartService(dataDir, market));
        OptionService options = new OptionService(dataDir, market);
        this.quote.register("OPTEX", options);
        this.quote.register("GETOPTEX", options); // the order pages' option chain
        WarrantService warrants = new WarrantService(dataDir, market);
        this.quote.register("WSEARCH", warrants);
        this.quote.register("WCALC", warrants);
        this.quote.register("WLIST", warrants);
        this.quote.register("WTARGET", warrants);
        this.quote.register("WRNTHEDGE", warrants);
        this.quote.register("AFTERMARKET", new AfterMarketService(dataDir));
        this.quote.register("TDATA", new TDataService(dataDir, market));
        this.quote.register("LEGALPERSON", new LegalPersonService(dataDir));
        // SpNewCompany: a warrant's basic data (JSON, wcompany.csv), else the company profile
        final CompanyService company = new CompanyService(dataDir);
        final JsonTableService warrantCompany = new JsonTableService(dataDir, "wcompany.csv");
        this.quote.register("SpNewCompany", new FrameServer.Handler() {
            @Override
            public FrameServer.Reply handle(FrameServer.Client client, String channel, java.util.Map<String, String> f) {
                String code = f.get("stk") != null ? f.get("stk") : f.get("CODE");
                return warrantCompany.has(code) ? warrantCompany.handle(client, channel, f)
                        : company.handle(client, channel, f);
            }
        });
        this.quote.register("SpNewCorp", new JsonTableService(dataDir, "spcorp.csv"));
        this.quote.register("SpNewMDealer", new JsonTableService(dataDir, "mdealer.csv"));
        this.quote.register("SpNewWCorp", new JsonTableService(dataDir, "wcorp.csv"));
        this.quote.register("SpNewDeposit", new JsonTableService(dataDir, "deposit.csv"));
        this.quote.register("SpNewPHold", new CompanyService(dataDir, "phold.csv"));
        this.quote.register("SpNewChip", new JsonTableService(dataDir, "chip.csv"));
        this.quote.register("SpNewLoan", new JsonTableService(dataDir, "loan.csv"));
        this.quote.register("SpNewTransStk", new CompanyService(dataDir, "transfer.csv"));
        this.quote.register("SpNewStock", new CompanyService(dataDir, "relate.csv"));
        this.quote.register("SpNewInvest", new CompanyService(dataDir, "invest.csv"));
        this.quote.register("SpNewPStk", new CompanyService(dataDir, "pledge.csv"));
        this.quote.register("SpNewMJornalStk", new CompanyService(dataDir, "jornal.csv"));
        this.quote.register("SpNewFund", new CompanyService(dataDir, "fund.csv"));
        this.quote.register("BUYSELL", new CompanyService(dataDir, "buysell.csv"));
        this.quote.register("SpNewWDealer", new JsonTableService(dataDir, "wdealer.csv"));
        this.quote.register("SpNewWPrice", new JsonTableService(dataDir, "wprice.csv"));
        FinanceService finance = new FinanceService(dataDir);
        for (String fun : FinanceService.FUNCTIONS) {
            this.quote.register(fun, finance);
        }
        ChartService charts = new ChartService(market);
        this.quote.register("JBDIAGRAM", charts);
        this.quote.register("RANGE", charts);
        this.quote.register("TECH", charts);
        this.quote.register("NC", charts);
        this.quote.register("CHART2", charts);
        this.quote.register("TREND", charts);
        this.alerts = new AlertService(market, quote);
        this.quote.register("SETALERT", alerts);
        this.quote.register("GETALERT", alerts);
        this.quote.register("DELALERT", alerts);
        MessageService messages = new MessageService(dataDir);
        this.quote.register("MSGLIST", messages);
        this.quote.register("MSGREAD", messages);
        this.quote.register("MSGDELETE", messages);
        this.quote.register("NOTICE", messages);
        this.quote.register("NOTICEDETAIL", messages);
        this.trade = new TradeServer(dataDir, files, market);
        SpeedOrderAccountService speedOrderAccounts = new SpeedOrderAccountService(dataDir, market);
        this.trade.register("S3083", speedOrderAccounts);
        this.trade.register("S3086", speedOrderAccounts);
        this.trade.register("S3087", speedOrderAccounts);
        this.http = new HttpStandIn(dataDir, market, files, trade); // the password page's form posts through trade
        this.quotePort = quote.start(quotePort);
        this.tradePort = trade.start(tradePort);
        this.httpPort = http.start(httpPort);
        System.setProperty("drateto.server.host", "127.0.0.1");
        System.setProperty("drateto.quote.port", String.valueOf(this.quotePort));
        System.setProperty("drateto.trade.port", String.valueOf(this.tradePort));
        System.setProperty("drateto.http.port", String.valueOf(this.httpPort));
        previousProxy = java.net.ProxySelector.getDefault();
        java.net.ProxySelector.setDefault(new LocalOnlyProxySelector(this.httpPort));
        routeHttps();
        watcher = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        Thread.sleep(300);
                        market.reload();
                    } catch (InterruptedException e) {
                        return;
                    } catch (IOException e) {
                        System.err.println("stand-in data unreadable: " + e);
                    }
                }
            }
        }, "standin-data-watch");
        watcher.setDaemon(true);
        watcher.start();
    }

    /** Starts on free ports with the default data directory. */
    public static StandInServers start() throws IOException {
        return start(defaultDataDir(), 0, 0, 0);
    }

    public static StandInServers start(File dataDir) throws IOException {
        return start(dataDir, 0, 0, 0);
    }

    /** Starts on the given ports (0: a free one). */
    public static StandInServers start(File dataDir, int quotePort, int tradePort, int httpPort) throws IOException {
        if (!new File(dataDir, "stocks.csv").isFile()) {
            throw new IOException("no stand-in data in " + dataDir.getAbsolutePath());
        }
        return new StandInServers(dataDir, quotePort, tradePort, httpPort);
    }

    public static File defaultDataDir() {
        String configured = System.getProperty(DATA_PROPERTY);
        if (configured != null) {
            return new File(configured);
        }
        File dir = new File("stubs/data").getAbsoluteFile();
        File here = new File("").getAbsoluteFile();
        while (!new File(dir, "stocks.csv").isFile() && here.getParentFile() != null) {
            here = here.getParentFile();
            dir = new File(here, "stubs/data");
        }
        return dir;
    }

    /** Changes one quote field of a code (e.g. "DEAL", "VOL"); subscribed apps get a push. */
    public void updateQuote(String code, String field, String value) {
        market.update(code, field, value);
    }

    public Map<String, String> quoteOf(String code) {
        return market.stock(code);
    }

    public List<Map<String, String>> orders() {
        return trade.getOrders();
    }

    public void stop() {
        running = false;
        java.net.ProxySelector.setDefault(previousProxy);
        watcher.interrupt();
        quote.stop();
        trade.stop();
        http.stop();
    }

    /** Runs the servers until the process ends, on the ports given as arguments (default free). */
    public static void main(String[] args) throws Exception {
        int q = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int t = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        int h = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        StandInServers s = start(defaultDataDir(), q, t, h);
        System.out.println("stand-in servers: quote " + s.quotePort + ", trade " + s.tradePort + ", http "
                + s.httpPort + ", data " + s.dataDir);
        Thread.currentThread().join();
    }

    /**
     * https connections that code opens itself (an image's URL) go to the HTTP stand-in of this run as plain http
     * with their host, path and query (it cannot answer a TLS tunnel); with no stand-in running they are refused.
     */
    private static void routeHttps() {
        try {
            java.net.URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new java.net.URLStreamHandler() {
                @Override
                protected java.net.URLConnection openConnection(java.net.URL u) throws IOException {
                    int port = Integer.parseInt(System.getProperty("drateto.http.port", "0"));
                    return new java.net.URL("http", u.getHost(), u.getFile()).openConnection(
                            new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", port)));
                }
            });
        } catch (Error alreadySet) {
            // set once per JVM; the handler reads the running stand-in's port
        }
    }

    /** Sends every http(s) connection to a remote host through the HTTP stand-in. */
    static final class LocalOnlyProxySelector extends java.net.ProxySelector {
        private final java.net.Proxy proxy;

        LocalOnlyProxySelector(int httpPort) {
            proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", httpPort));
        }

        @Override
        public List<java.net.Proxy> select(java.net.URI uri) {
            String host = uri.getHost();
            boolean local = host == null || host.equals("localhost") || host.equals("127.0.0.1") || host.equals("::1")
                    || host.equals("[::1]");
            return java.util.Collections.singletonList(local ? java.net.Proxy.NO_PROXY : proxy);
        }

        @Override
        public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, IOException ioe) {
            System.err.println("stand-in proxy: " + uri + " failed: " + ioe);
        }
    }
}
