/*
 * Runs a native IKEv2 daemon behind an Android VpnService. setNextServer stores the target server
 * and submits this Runnable to CharonControlExecutor. run tears down any live connection, then,
 * when the queued server has a host, initializes the daemon with a BuilderAdapter and starts it
 * with a serialized settings string. The daemon calls back into BuilderAdapter to gather
 * addresses, routes, DNS and MTU and to open the tunnel, and into updateStatus, which turns daemon
 * states into onStatus/onError calls on the service. BuilderCache keeps tunnel settings until
 * establish, then a fresh cache takes over.
 */
package co.mellevel.lib.strongswan;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.system.OsConstants;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class CharonVpnServiceProxy implements Runnable {
    private static final String LOG_FILE = "charon.log";
    private static final int LOG_LEVEL = 0;
    /**
     * Daemon state codes handled by updateStatus; a value outside 1..9 matches no case and is
     * ignored.
     */
    private static final int STATE_CHILD_SA_UP = 1;
    private static final int STATE_CHILD_SA_DOWN = 2;
    private static final int STATE_AUTH_ERROR = 3;
    private static final int STATE_PEER_AUTH_ERROR = 4;
    private static final int STATE_LOOKUP_ERROR = 5;
    private static final int STATE_UNREACHABLE_ERROR = 6;
    private static final int STATE_CERTIFICATE_UNAVAILABLE = 7;
    private static final int STATE_GENERIC_ERROR = 8;
    private static final int STATE_DISCONNECTED = 9;

    /**
     * False where the native daemon cannot be loaded; ACVpnService then runs the stand-in daemon.
     */
    static boolean sLibraryLoaded;

    static {
        try {
            // Below API 18 the three daemon libraries are loaded one by one before androidbridge;
            // from 18 on only androidbridge is loaded.
            if (Build.VERSION.SDK_INT < 18) {
                System.loadLibrary("strongswan");
                System.loadLibrary("charon");
                System.loadLibrary("ipsec");
            }
            System.loadLibrary("androidbridge");
            // The flag is set only after every load call has returned, so any UnsatisfiedLinkError
            // leaves it false and is merely logged.
            sLibraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.w("vpn", "native daemon not available: " + e.getMessage());
        }
    }

    private ACVpnService mACVpnService;
    private BuilderAdapter mBuilderAdapter = new BuilderAdapter();
    /**
     * True while a connection is torn down, so that a CHILD_SA_DOWN report during deinitialization
     * does not switch the status back to connecting.
     */
    private volatile boolean mIsDisconnecting = false;
    /**
     * Last status passed on to the service; starting at -1, which is no state code, lets the first
     * updateStatus call through the duplicate check.
     */
    private AtomicInteger mVpnStatus = new AtomicInteger(-1);
    // CA证书
    private volatile X509Certificate mCertificate;

    /**
     * Sixteen hex characters regenerated for every new connection in run and prefixed to the local
     * identity; null if generation fails.
     */
    private String mConnSession;

    // 当前vpn连接的服务器
    private volatile VpnServer mCurrentServer;
    // 待连接的服务器
    private volatile VpnServer mNextServer;

    public CharonVpnServiceProxy(ACVpnService ACVpnService) {
        mACVpnService = ACVpnService;
    }

    public Context getContext() {
        return mACVpnService.getApplicationContext();
    }

    public native boolean initializeCharon(BuilderAdapter builder, String logfile, int loglevel, String files_dir);

    public native void initiate(String conn);

    public native void deinitializeCharon();

    public void addRemediationInstruction(String xml) {
    }

    public void updateImcState(int state) {
    }

    /**
     * A UUID string of 36 characters loses its 4 hyphens to become 32 hex digits, of which the
     * first 16 are kept; any other outcome leaves the session null.
     */
    private void refreshConnSession() {
        UUID uuid = UUID.randomUUID();
        if (uuid.version() == 4) {
            try {
                String hexStr = uuid.toString();
                hexStr = hexStr.replace("-", "");
                if (hexStr.length() > 16) {
                    mConnSession = hexStr.substring(0, 16);
                    return;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mConnSession = null;
    }

    public String getConnSession() {
        return mConnSession;
    }

    @Override
    public void run() {
        // The CA certificate is parsed once and cached, so a later getTrustedCertificates call
        // finds it ready.
        if (mCertificate == null) {
            mCertificate = parseCertificate();
        }
        // The old daemon is always stopped first, so a server switch is a full stop followed by a
        // fresh start on this same thread.
        stopCurrentConnection();
        // A null server or one with an empty host means "disconnect" and leads to the DISCONNECTED
        // branch below.
        if (mNextServer != null && !TextUtils.isEmpty(mNextServer.host)) {
            refreshConnSession();
            mCurrentServer = mNextServer;
            // Clearing the queue means a later run without a new setNextServer only disconnects.
            mNextServer = null;

            // Must be reset before the status update below; otherwise updateStatus would swallow
            // the connecting state.
            mIsDisconnecting = false;
            // 切换到连接中状态
            updateStatus(STATE_CHILD_SA_DOWN);

            SimpleFetcher.enable();


            // Gives the daemon callbacks a new VpnService.Builder and an empty cache before
            // initializeCharon can call into them.
            mBuilderAdapter.init();
            String logfile = mACVpnService.getFilesDir().getAbsolutePath() + "/" + LOG_FILE;
            String data_dir = mACVpnService.getFilesDir().getAbsolutePath();
            if (initializeCharon(mBuilderAdapter, logfile, LOG_LEVEL, data_dir)) {
                SettingsWriter writer = new SettingsWriter();
                writer.setValue("global.language", Locale.getDefault().getLanguage());
                writer.setValue("global.crl", true);
                writer.setValue("global.ocsp", true);

                // 端口范围配置
                writer.setValue("global.drop_port_udp_start", 15000);
                writer.setValue("global.drop_port_udp_end", 65535);
                writer.setValue("global.drop_port_tcp_start", 15000);
                writer.setValue("global.drop_port_tcp_end", 65535);

                writer.setValue("connection.server", mCurrentServer.host);
                writer.setValue("connection.port", mCurrentServer.port);
                writer.setValue("connection.username", mCurrentServer.eapUser);
                writer.setValue("connection.password", mCurrentServer.eapPassword);
                writer.setValue("connection.type", "ikev2-eap");
                writer.setValue("connection.certreq", true);
                // 加入连接会话标识（16位随机字符），及账号＋密码＋设备号＋uid
                String local_id_account = mCurrentServer.account;
                // The local identity is built as [session_]account.password@deviceid@uid@suffix;
                // with session "ab12cd34ef567890" and account "u1" the first part becomes
                // "ab12cd34ef567890_u1".
                String connSession = this.getConnSession();
                if (!TextUtils.isEmpty(connSession)) {
                    local_id_account = connSession + "_" + local_id_account;
                }
                String local_id = local_id_account + "." + mCurrentServer.password + "@" + mCurrentServer.diviceid + "@" + mCurrentServer.uid + "@ThisIsSparta.we";
                writer.setValue("connection.local_id", local_id);
                writer.setValue("connection.remote_id", "ThisIsSparta.we");

                Log.d("vpn", "mCurrentServer.token " + mCurrentServer.uid);
                Log.d("vpn", "mCurrentServer.diviceid " + mCurrentServer.diviceid);
                // The daemon receives every setting in one serialized string; its progress comes
                // back through updateStatus and the BuilderAdapter callbacks.
                initiate(writer.serialize());
            } else {
                // 连接初始化失败
                updateStatus(STATE_GENERIC_ERROR);
                // Clearing the server stops stopCurrentConnection from deinitializing a daemon
                // that never started.
                mCurrentServer = null;
            }
        } else {
            // 退出vpn
            updateStatus(STATE_DISCONNECTED);
        }
    }

    /**
     * Only a non-null server with an empty host takes the service out of the foreground, unless
     * the service's flag blocks it; a null server skips this.
     */
    public void setNextServer(VpnServer server) {
        if (server != null && TextUtils.isEmpty(server.host) &&
                !mACVpnService.blockDisconnectedStatusNotification) {
            // 中断前台服务
            mACVpnService.stopForeground(true);
        }
        mNextServer = server;
        // Work is queued rather than done here, so the caller returns at once and run does the
        // stopping and starting.
        CharonControlExecutor.getInstance().submit(this);
    }

    public boolean protect(int socket) {
        return mACVpnService.protect(socket);
    }

    /**
     * Reports DISCONNECTED before setting mIsDisconnecting, so the disconnect status goes out
     * first and CHILD_SA_DOWN reports from deinitializeCharon are then ignored.
     */
    private void stopCurrentConnection() {
        if (mCurrentServer != null && !TextUtils.isEmpty(mCurrentServer.host)) {
            // 断开连接
            updateStatus(STATE_DISCONNECTED);
            mIsDisconnecting = true;
            SimpleFetcher.disable();
            deinitializeCharon();
            mCurrentServer = null;
            // 未切换服务器
            if (mNextServer == null || TextUtils.isEmpty(mNextServer.host)) {
                // When another server is queued, the PacketDropper keeps running across the
                // switch; it is stopped here only when nothing follows.
                mBuilderAdapter.closeBlocking();
            }
        }
    }

    public void updateByteCount(long in, long out) {
        // 更新流量
        VpnStatus.updateByteCount(in, out);
    }

    public void disconnectByServer() {
        setNextServer(null);
    }

    /**
     * A status equal to the last one is dropped, so the service sees each change once; a
     * CHILD_SA_DOWN skipped while disconnecting does not update mVpnStatus either.
     */
    public void updateStatus(int status) {
        if (mVpnStatus.get() == status) {
            return;
        }

        switch (status) {
            case STATE_CHILD_SA_UP:
                // 连接上vpn
                mVpnStatus.set(status);
                // Connected maps to service status 8 and resets the byte counters to zero.
                mACVpnService.onStatus(8);
                updateByteCount(0, 0);
                break;
            case STATE_CHILD_SA_DOWN:
                // 如果中断连接
                if (mIsDisconnecting) {
                    break;
                }
                mVpnStatus.set(status);
                mACVpnService.onStatus(2);
                break;
            case STATE_DISCONNECTED:
                // 退出连接
                mVpnStatus.set(status);
                mACVpnService.onStatus(0);
                break;
            case STATE_AUTH_ERROR:
            case STATE_PEER_AUTH_ERROR:
            case STATE_LOOKUP_ERROR:
            case STATE_UNREACHABLE_ERROR:
            case STATE_CERTIFICATE_UNAVAILABLE:
            case STATE_GENERIC_ERROR:
                // 连接出错
                mVpnStatus.set(status);
                // Any error queues a disconnect; the resubmitted run stops the daemon or, with no
                // server left, reports DISCONNECTED.
                setNextServer(null);
                String message;
                if (STATE_AUTH_ERROR == status) {
                    message = "auth_error";
                } else if (STATE_PEER_AUTH_ERROR == status) {
                    message = "peer_auth_error";
                } else if (STATE_LOOKUP_ERROR == status) {
                    message = "lookup_error";
                } else if (STATE_UNREACHABLE_ERROR == status) {
                    message = "unreachable_error";
                } else if (STATE_CERTIFICATE_UNAVAILABLE == status) {
                    message = "certificate_unavailable";
                } else {
                    message = "generic_error";
                }
                // Every error kind reaches the service under code 11, told apart only by the
                // message string.
                mACVpnService.onError(11, message);
                break;
        }
    }

    /**
     * Reads the PEM certificate from the app asset "cert.pem"; a missing asset or a bad
     * certificate is logged and gives null.
     */
    private X509Certificate parseCertificate() {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            AssetManager assetManager = mACVpnService.getAssets();
            InputStream inputStream = assetManager.open("cert.pem");
            return (X509Certificate) certificateFactory.generateCertificate(inputStream);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an array holding the DER encoding of the bundled CA certificate, or null when it
     * cannot be loaded or encoded.
     */
    private byte[][] getTrustedCertificates() {
        ArrayList<byte[]> certificateEncodings = new ArrayList<byte[]>();
        try {
            if (mCertificate == null) {
                mCertificate = parseCertificate();
            }
            if (mCertificate == null) {
                return null;
            }
            certificateEncodings.add(mCertificate.getEncoded());
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return certificateEncodings.toArray(new byte[certificateEncodings.size()][]);
    }

    /**
     * Only EAP credentials are set up in run, so no client certificate or private key is offered
     * and both of these methods throw.
     */
    private byte[][] getUserCertificate() {
        throw new UnsupportedOperationException("unsupported getUserCertificate");
    }

    private PrivateKey getUserKey() {
        throw new UnsupportedOperationException("unsupported getUserKey");
    }

    /**
     * For example "Android <release> - <display>", with "/<security patch>" added from API 23 on.
     */
    private static String getAndroidVersion() {
        String version = "Android " + Build.VERSION.RELEASE + " - " + Build.DISPLAY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            version += "/" + Build.VERSION.SECURITY_PATCH;
        }
        return version;
    }

    private static String getDeviceString() {
        return Build.MODEL + " - " + Build.BRAND + "/" + Build.PRODUCT + "/" + Build.MANUFACTURER;
    }

    /**
     * Every method is synchronized on the adapter, so daemon callbacks, establish and init never
     * interleave. Addresses, routes and MTU go into the cache, while DNS servers and search
     * domains go straight to the builder.
     */
    public class BuilderAdapter {
        private VpnService.Builder mBuilder;
        private BuilderCache mCache;
        private BuilderCache mEstablishedCache;

        public synchronized void init() {
            mBuilder = mACVpnService.getVpnServiceBuilder();
            mCache = new BuilderCache();
        }

        /**
         * Returning false instead of throwing lets the daemon see that a value was rejected.
         */
        public synchronized boolean addAddress(String address, int prefixLength) {
            try {
                mCache.addAddress(address, prefixLength);
                return true;
            } catch (IllegalArgumentException ex) {
                return false;
            }
        }

        public synchronized boolean addDnsServer(String address) {
            try {
                mBuilder.addDnsServer(address);
                // Recording the DNS server's family means that family gets routes in applyData
                // even if no tunnel address of that family was added.
                mCache.recordAddressFamily(address);
                return true;
            } catch (IllegalArgumentException ex) {
                return false;
            }
        }

        public synchronized boolean addRoute(String address, int prefixLength) {
            try {
                mCache.addRoute(address, prefixLength);
            } catch (IllegalArgumentException ex) {
                return false;
            }
            return true;
        }

        public synchronized boolean addSearchDomain(String domain) {
            try {
                mBuilder.addSearchDomain(domain);
            } catch (IllegalArgumentException ex) {
                return false;
            }
            return true;
        }

        public synchronized boolean setMtu(int mtu) {
            try {
                mCache.setMtu(mtu);
            } catch (IllegalArgumentException ex) {
                return false;
            }
            return true;
        }

        /**
         * 生成虚拟网卡
         *
         * @return 包含虚拟网卡文件描述符的ParcelFileDescriptor，失败时返回null
         */
        private synchronized ParcelFileDescriptor establishIntern() {
            ParcelFileDescriptor fd;
            try {
                // The cached addresses, routes and MTU are applied only now, just before
                // establish, so everything the daemon sent is included.
                mCache.applyData(mBuilder);
                fd = mBuilder.establish();
                if (fd != null) {
                    // Once the real tunnel exists, the packet-dropping tunnel is no longer needed.
                    closeBlocking();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (fd == null) {
                // 正常不会出现这里的
                return null;
            }
            // A used builder is not reused; the next establish starts from a fresh builder.
            mBuilder = mACVpnService.getVpnServiceBuilder();
            // The applied cache is kept so establishNoDns can rebuild the same tunnel later.
            mEstablishedCache = mCache;
            /* reset builder, create a new cache only if establish() was successful */
            mCache = new BuilderCache();
            return fd;
        }

        /**
         * detachFd hands the raw descriptor over to the caller, which then owns it; -1 means
         * establish failed.
         */
        public synchronized int establish() {
            ParcelFileDescriptor descriptor = establishIntern();
            if (descriptor != null) {
                return descriptor.detachFd();
            }
            return -1;
        }

        /**
         * Sets up a catch-all tunnel with fixed IPv4 and IPv6 addresses, default routes for both
         * families and fixed DNS servers, made blocking on API 21 and later, whose packets
         * PacketDropper reads and discards. init must have run first so mCache and mBuilder exist.
         */
        public synchronized void establishBlocking() {
            mCache.addAddress("172.16.252.1", 32);
            mCache.addAddress("fd00::fd02:1", 128);
            mCache.addRoute("0.0.0.0", 0);
            mCache.addRoute("::", 0);
            mBuilder.addDnsServer("8.8.8.8");
            mBuilder.addDnsServer("2001:4860:4860::8888");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setBlocking(true);
            }
            ParcelFileDescriptor descriptor = establishIntern();
            if (descriptor != null) {
                PacketDropper.getInstance().start(descriptor, mCache.mMtu);
            }
        }

        public synchronized void closeBlocking() {
            PacketDropper.getInstance().stop();
        }

        /**
         * Rebuilds the last established tunnel on a new builder: addresses, routes and MTU repeat,
         * but DNS servers and search domains, which were set only on the old builder, are missing.
         * Returns -1 before any successful establish.
         */
        public synchronized int establishNoDns() {
            if (mEstablishedCache == null) {
                return -1;
            }
            ParcelFileDescriptor fd;
            try {
                VpnService.Builder builder = mACVpnService.getVpnServiceBuilder();
                mEstablishedCache.applyData(builder);
                fd = builder.establish();
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            if (fd == null) {
                return -1;
            }
            return fd.detachFd();
        }
    }

    /**
     * Holds tunnel settings until applyData puts them on a builder. The included-subnet sets are
     * never filled in this code and split tunneling is fixed at 0, so each family's routes come
     * from its route list.
     */
    public class BuilderCache {
        private final List<IPRange> mAddresses;
        private final List<IPRange> mRoutesIPv4;
        private final List<IPRange> mRoutesIPv6;
        private final IPRangeSet mIncludedSubnetsv4;
        private final IPRangeSet mIncludedSubnetsv6;

        private boolean mIPv4Seen, mIPv6Seen;
        private int mMtu;

        private final int mSplitTunneling;

        private static final int SPLIT_TUNNELING_BLOCK_IPV4 = 1;
        private static final int SPLIT_TUNNELING_BLOCK_IPV6 = 2;

        public BuilderCache() {
            mAddresses = new ArrayList<IPRange>();
            mRoutesIPv4 = new ArrayList<IPRange>();
            mRoutesIPv6 = new ArrayList<IPRange>();
            mIncludedSubnetsv4 = new IPRangeSet();
            mIncludedSubnetsv6 = new IPRangeSet();

            mSplitTunneling = 0;
            // 1500 stays the MTU unless the daemon calls setMtu.
            mMtu = 1500;
        }

        /**
         * An address that cannot be parsed is logged and skipped, not rethrown, so
         * BuilderAdapter.addAddress still returns true.
         */
        public void addAddress(String address, int prefixLength) {
            try {
                mAddresses.add(new IPRange(address, prefixLength));
                recordAddressFamily(address);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        /**
         * Routes are sorted by family so applyData can handle each family on its own.
         */
        public void addRoute(String address, int prefixLength) {
            try {
                if (isIPv6(address)) {
                    mRoutesIPv6.add(new IPRange(address, prefixLength));
                } else {
                    mRoutesIPv4.add(new IPRange(address, prefixLength));
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        public void setMtu(int mtu) {
            mMtu = mtu;
        }


        public void recordAddressFamily(String address) {
            try {
                if (isIPv6(address)) {
                    mIPv6Seen = true;
                } else {
                    mIPv4Seen = true;
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        @SuppressWarnings("NewApi")
        public void applyData(VpnService.Builder builder) {
            /* add addresses */
            for (IPRange address : mAddresses) {
                builder.addAddress(address.getFrom(), address.getPrefix());
            }

            /* proxies that must bypass the VPN */
            IPRangeSet excludedSubnetsv4 = new IPRangeSet();

            // Each proxy becomes a single-host range; a proxy string that cannot be parsed is
            // logged and left out of the exclusions.
            for (String proxy : UrlGenerator.getPendingBypassVpnProxies()) {
                try {
                    excludedSubnetsv4.add(new IPRange(proxy, 32));
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }

            /* add routes */
            if (mIPv4Seen) {
                IPRangeSet included = new IPRangeSet();
                /* split tunneling? */
                if ((mSplitTunneling & SPLIT_TUNNELING_BLOCK_IPV4) == 0) {
                    if (mIncludedSubnetsv4.size() > 0) {
                        included.add(mIncludedSubnetsv4);
                    } else {
                        included.addAll(mRoutesIPv4);
                    }
                    included.remove(excludedSubnetsv4);
                }
                for (IPRange route : included.subnets()) {
                    try {
                        builder.addRoute(route.getFrom(), route.getPrefix());
                    } catch (IllegalArgumentException ex) {
                        /* routes for multicast addresses may be rejected, those are skipped */
                        if (!route.getFrom().isMulticastAddress()) {
                            // Only multicast routes may fail silently; any other rejected route
                            // aborts applyData and so establish.
                            throw ex;
                        }
                    }
                }
            } else if (Build.VERSION.SDK_INT >= 21) {
                builder.allowFamily(OsConstants.AF_INET);
            }
            if (mIPv6Seen) {
                IPRangeSet included = new IPRangeSet();
                /* split tunneling? */
                if ((mSplitTunneling & SPLIT_TUNNELING_BLOCK_IPV6) == 0) {
                    if (mIncludedSubnetsv6.size() > 0) {
                        included.add(mIncludedSubnetsv6);
                    } else {
                        included.addAll(mRoutesIPv6);
                    }
                    included.remove(excludedSubnetsv4);
                }
                for (IPRange route : included.subnets()) {
                    try {
                        builder.addRoute(route.getFrom(), route.getPrefix());
                    } catch (IllegalArgumentException ex) {
                        if (!route.getFrom().isMulticastAddress()) {
                            throw ex;
                        }
                    }
                }
            } else if (Build.VERSION.SDK_INT >= 21) {
                builder.allowFamily(OsConstants.AF_INET6);
            }
            builder.setMtu(mMtu);
        }

        /**
         * Parses the address with InetAddress.getByName; anything that is not an Inet6Address
         * counts as IPv4.
         */
        private boolean isIPv6(String address) throws UnknownHostException {
            InetAddress addr = InetAddress.getByName(address);
            if (addr instanceof Inet4Address) {
                return false;
            } else if (addr instanceof Inet6Address) {
                return true;
            }
            return false;
        }

    }
}
