package app.net.connectivity;

import app.Flags;
import app.logging.ExceptionLogger;

import java.net.InetAddress;
import java.net.URL;

public class ConnectivityChecker {

    /**
     * Shared by both checks and written from worker threads; a lookup that outlasts its wait
     * counts as offline, but its late result can still overwrite the flag.
     */
    static volatile boolean reachable;

    public static boolean isConnected() {
        try {
            // Only the host name is used; the check is a DNS lookup, no connection is opened.
            final URL url = new URL("https://connectivity-check.example");
            Thread lookup = new Thread(new Runnable() {
                @Override
                public void run() {
                    InetAddress ipAddr = null;
                    try {
                        ipAddr = InetAddress.getByName(url.getHost());
                    } catch (Exception e) {

                    }

                    // Comparing an InetAddress to a String is never equal, so any resolved address
                    // counts as reachable.
                    if (ipAddr != null && !ipAddr.equals("")) {
                        reachable = true;
                    } else {
                        reachable = false;
                    }

                }
            });
            lookup.start();
            lookup.join(3750);
            if (lookup.isAlive()) {
                reachable = false;
            }

        } catch (Exception e) {
            ExceptionLogger.logException("checkConnection", e);
        }

        // In strict mode both checks always report true, whatever the lookup gave.
        if (Flags.strictMode) {
            reachable = true;
        }

        return reachable;
    }

    //resolves the host on a worker thread and waits at most 15 checks of 250 ms for it
    public static boolean isConnectedWithTimeout() {

        try {
            final Thread checkUrl = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        InetAddress ipAddr = InetAddress.getByName(new URL("https://connectivity-check.example").getHost());

                        if (ipAddr.equals("")) {
                            reachable = false;
                        } else {
                            reachable = true;
                        }
                    } catch (Exception e) {
                        reachable = false;
                    }


                }
            });
            checkUrl.start();

            // 15 checks of 250 ms wait at most about 3.75 seconds before giving up on the lookup.
            int remainingChecks = 15;
            while (checkUrl.isAlive() && remainingChecks > 0) {
                try {
                    Thread.sleep(250);
                    remainingChecks--;
                } catch (Exception e) {
                    // An interrupted wait stops waiting, as one that runs out does.
                    break;
                }
            }
            if (checkUrl.isAlive()) {
                reachable = false;
            }

            // Interrupting does not stop a blocking DNS lookup, so a late result can still
            // overwrite reachable after this returns.
            checkUrl.interrupt();
        } catch (Exception e) {
        }

        if (Flags.strictMode) {
            reachable = true;
        }

        return reachable;
    }

}
