/*
 * Part of the stand-in for the app's backend HTTP API (the real backend can't be had here; see
 * ApiServer). The real backend gave every new user an account on the chat server; this class does
 * the same on the XMPP server the app talks to (chat.example:5222, TLS required, in-band
 * registration): username = the uid in decimal, password = lowercase hex MD5 of "xmpp:" + uid,
 * the value the app computes in CommonUtils.getPassword.
 *
 * Accounts are made on one background thread, so a missing or slow XMPP server never holds up an
 * HTTP reply; a failure is logged and tried again the next time the user logs in.
 * System properties: backend.xmpp=off disables it; backend.xmpp.host and backend.xmpp.port
 * override the address connected to (default chat.example:5222); the XMPP domain stays chat.example.
 */
package backend;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;

/**
 * ensure skips uids recorded in done and relies on queued.add returning false so a uid already
 * waiting is not submitted twice; each task runs create on the single worker thread and removes
 * its uid from queued afterwards whatever the outcome, so only a success or a conflict reply
 * leaves the uid in done. await works because the empty task it submits runs only after every task
 * queued before it on that one thread.
 */
final class XmppAccounts {
    static final String SERVICE = "chat.example";
    static final String HOST = System.getProperty("backend.xmpp.host", SERVICE);
    static final int PORT = Integer.getInteger("backend.xmpp.port", 5222);
    private static final int TIMEOUT_MS = 5000;

    private final boolean enabled = !"off".equalsIgnoreCase(System.getProperty("backend.xmpp", "on"));
    /** uids whose account exists (created now or found already there), and uids queued. */
    private final Set<Integer> done = Collections.synchronizedSet(new HashSet<Integer>());
    private final Set<Integer> queued = Collections.synchronizedSet(new HashSet<Integer>());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "backend-xmpp-accounts");
        t.setDaemon(true);
        return t;
    });

    static String password(int uid) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(("xmpp:" + uid).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Queues the creation of uid's chat account unless it exists or is already queued. */
    void ensure(final int uid) {
        if (!enabled || done.contains(uid) || !queued.add(uid)) return;
        worker.execute(() -> {
            try {
                create(uid);
            } finally {
                queued.remove(uid);
            }
        });
    }

    /** Waits until every queued creation has been tried; true if that happened in time. */
    boolean await(long timeoutMillis) {
        try {
            worker.submit(() -> { }).get(timeoutMillis, TimeUnit.MILLISECONDS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    void shutdown() {
        worker.shutdownNow();
    }

    private void create(int uid) {
        String where = HOST + ":" + PORT;
        XMPPTCPConnection conn = null;
        try {
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setServiceName(SERVICE)
                    .setHost(HOST)
                    .setPort(PORT)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .setConnectTimeout(TIMEOUT_MS)
                    .build();
            conn = new XMPPTCPConnection(config);
            conn.setPacketReplyTimeout(TIMEOUT_MS);
            conn.connect();
            AccountManager.getInstance(conn).createAccount(String.valueOf(uid), password(uid));
            done.add(uid);
            System.out.println("[backend] XMPP account " + uid + "@" + SERVICE + " created on " + where);
        } catch (XMPPException.XMPPErrorException e) {
            XMPPError err = e.getXMPPError();
            if (err != null && err.getCondition() == XMPPError.Condition.conflict) {
                // Same uid, same derived password: the existing account is the one wanted.
                done.add(uid);
                System.out.println("[backend] XMPP account " + uid + "@" + SERVICE + " already exists");
            } else {
                System.out.println("[backend] XMPP account " + uid + " not created on " + where + ": " + e);
            }
        } catch (Throwable t) {
            System.out.println("[backend] XMPP server " + where + " not usable, account " + uid
                    + " not created (will retry at login): " + t);
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Throwable ignored) {
                    // nothing to clean up beyond this
                }
            }
        }
    }
}
