/*
 * Startup loads the persisted client id and hand-added hosts on a background thread, and binder
 * callers wait on a latch for that before relying on them. Rented devices come in through
 * getDeviceOrderInfoList and are merged by name into the same host list. startPolling runs one
 * polling thread that, every three seconds or when requestPoll wakes it, asks each host's
 * streaming server for its details, refreshes order state for hosts with an order id, and hands
 * the listener a copy of each host. The host list is guarded by its own monitor, while the polling
 * thread and the wake-up flag are guarded by pollLock.
 */
package com.limelight.computers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.limelight.LimeLog;
import com.limelight.binding.PlatformBinding;
import com.limelight.moonlight.base.UserManager;
import com.limelight.moonlight.model.entity.DeviceOrderDetail;
import com.limelight.moonlight.model.entity.DeviceOrderInfo;
import com.limelight.moonlight.model.entity.UserInfo;
import com.limelight.moonlight.service.Device.DeviceService;
import com.limelight.nvstream.http.ComputerDetails;
import com.limelight.nvstream.http.NvApp;
import com.limelight.nvstream.http.NvHTTP;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Keeps the user's hosts: the devices rented from the service and the PCs added by hand. While
 * a screen listens, every host is polled in turn: its streaming server tells whether it is
 * online and paired, and the service tells the state of a rented device's order. Hand-added PCs
 * are kept in the preferences so they stay across restarts.
 */
public class ComputerManagerService extends Service {
    private static final String PREFS_NAME = "computer_manager";
    private static final String KEY_UNIQUE_ID = "unique_id";
    private static final String KEY_MANUAL_COMPUTERS = "manual_computers";
    private static final long POLL_INTERVAL_MS = 3000;

    private final ComputerManagerBinder binder = new ComputerManagerBinder();
    /**
     * Shared by the binder, the load thread and the polling thread; every access to the list locks
     * on the list itself.
     */
    private final List<ComputerDetails> computers = new ArrayList<>();
    /**
     * Opened once the load thread has read the unique id and the saved hosts.
     */
    private final CountDownLatch ready = new CountDownLatch(1);
    private final DeviceService deviceService = new DeviceService();
    /**
     * Guards pollingThread and pollNow, and is the monitor the polling thread waits on.
     */
    private final Object pollLock = new Object();
    private SharedPreferences preferences;
    private String uniqueId;
    private Thread pollingThread;
    /**
     * Set by requestPoll so the next cycle starts without waiting; cleared each time a cycle
     * begins.
     */
    private boolean pollNow;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Preferences are read off the main thread; binder calls that need the loaded data wait on
        // the ready latch.
        new Thread(() -> {
            uniqueId = preferences.getString(KEY_UNIQUE_ID, null);
            if (uniqueId == null) {
                // 64 random bits as hex without leading zeros, so at most 16 digits; made once and
                // then stored.
                uniqueId = new BigInteger(64, new SecureRandom()).toString(16);
                preferences.edit().putString(KEY_UNIQUE_ID, uniqueId).apply();
            }
            loadManualComputers();
            ready.countDown();
        }, "ComputerManagerLoad").start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Only interrupts the polling thread; it may still be finishing a request when this
        // returns.
        binder.stopPolling();
        super.onDestroy();
    }

    public class ComputerManagerBinder extends Binder {

        /**
         * Waiting continues through interrupts; the interrupt flag is set again afterwards so the
         * caller can still notice it.
         */
        public void waitForReady() {
            boolean interrupted = false;
            while (true) {
                try {
                    ready.await();
                    break;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }

        /**
         * Set by the load thread, so it may still be null until waitForReady has returned.
         */
        public String getUniqueId() {
            return uniqueId;
        }

        /**
         * Fetches the logged-in user's rented devices from the service and keeps them; the
         * listener is told when the fetch has ended, successfully or not.
         */
        public void getDeviceOrderInfoList(PcViewUpdateListener listener) {
            UserInfo userInfo = UserManager.getUserInfo();
            // Without a logged-in user id nothing is fetched, but the listener is still told, as
            // on failure.
            if (userInfo == null || userInfo.getUserId() == null) {
                listener.notifyPcViewUpdate();
                return;
            }
            deviceService.getDeviceOrderInfoList(userInfo.getUserId(), new DeviceService.GetDeviceOrderDetailCallback() {
                @Override
                public void onSuccess(List<DeviceOrderDetail> list) {
                    if (list != null) {
                        for (DeviceOrderDetail detail : list) {
                            addRentedComputer(detail);
                        }
                    }
                    // Wakes the polling thread so the new devices are asked about without waiting
                    // for the interval.
                    requestPoll();
                    listener.notifyPcViewUpdate();
                }

                @Override
                public void onFailure(String err) {
                    LimeLog.warning("Device list not loaded: " + err);
                    listener.notifyPcViewUpdate();
                }
            });
        }

        /**
         * Tells the listener of every known host at once, as last seen, then of each host after
         * every poll.
         */
        public void startPolling(ComputerManagerListener listener) {
            // Listeners get copies here and after each poll; only getComputer hands out the kept
            // objects.
            for (ComputerDetails computer : snapshot()) {
                listener.notifyComputerUpdated(computer.copy());
            }
            synchronized (pollLock) {
                // An earlier polling thread is interrupted first; pollLock is reentrant, so
                // calling stopPolling while holding it is allowed.
                stopPolling();
                // A poll requested before this call is dropped; the new thread starts by waiting
                // the interval.
                pollNow = false;
                pollingThread = new Thread(() -> pollLoop(listener), "ComputerPolling");
                pollingThread.start();
            }
        }

        public void stopPolling() {
            synchronized (pollLock) {
                if (pollingThread != null) {
                    pollingThread.interrupt();
                }
            }
        }

        /**
         * Joins whichever thread startPolling last made; if this thread is interrupted meanwhile
         * it stops waiting and keeps the flag set.
         */
        public void waitForPollingStopped() {
            Thread thread;
            synchronized (pollLock) {
                thread = pollingThread;
            }
            if (thread != null) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        /**
         * The kept host itself, not a copy, so changes to it last.
         */
        public ComputerDetails getComputer(String name) {
            synchronized (computers) {
                for (ComputerDetails computer : computers) {
                    // First match by name wins; names act as the key for rented and hand-added
                    // hosts alike.
                    if (computer.name.equals(name)) {
                        return computer;
                    }
                }
            }
            return null;
        }

        public void removeComputer(ComputerDetails details) {
            synchronized (computers) {
                // Looks the host up by name, so a copy from a listener removes the kept entry; the
                // saved list is rewritten afterwards.
                computers.remove(getComputer(details.name));
                saveManualComputers();
            }
        }

        /**
         * Forgets what the host last reported, so it is polled again at once.
         */
        public void invalidateStateForComputer(String name) {
            ComputerDetails computer = getComputer(name);
            if (computer != null) {
                // UNKNOWN is not OFFLINE, so the next poll passes true to getComputerDetails for
                // this host.
                computer.state = ComputerDetails.State.UNKNOWN;
            }
            requestPoll();
        }

        /**
         * The apps of a paired host, or null when it cannot be asked.
         */
        public List<NvApp> getAppList(ComputerDetails details) {
            try {
                // Any failure to connect or read is logged and gives null.
                return newConnection(details).getAppList();
            } catch (Exception e) {
                LimeLog.warning("App list of " + details.name + " not read: " + e.getMessage());
                return null;
            }
        }

        /**
         * Asks the host at the typed address for its server info and keeps it when it answers.
         *
         * @return false when no streaming server answered there
         * @throws IllegalArgumentException when the host name is unknown
         */
        public boolean addComputerBlocking(ComputerDetails details) throws InterruptedException {
            waitForReady();
            try {
                // The typed address is resolved first so a bad host name is told apart from a host
                // that does not answer.
                InetAddress.getByName(details.manualAddress.address);
            } catch (UnknownHostException e) {
                throw new IllegalArgumentException(e);
            }
            ComputerDetails found;
            try {
                found = newConnection(details).getComputerDetails(true);
            } catch (Exception e) {
                // Thread.interrupted also clears the flag; an interrupt during the request ends
                // the call with InterruptedException instead of false.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                LimeLog.info("No host at " + details.manualAddress + ": " + e.getMessage());
                return false;
            }
            // The name the host reports replaces whatever was typed, and then displaces any entry
            // with the same name, rented or not.
            details.name = found.name;
            takeServerInfo(details, found);
            synchronized (computers) {
                ComputerDetails existing = getComputer(details.name);
                if (existing != null) {
                    computers.remove(existing);
                }
                computers.add(details);
                saveManualComputers();
            }
            // The new host is polled at once rather than after the interval.
            requestPoll();
            return true;
        }
    }

    /**
     * A connection to the host at the address it is polled at.
     */
    private NvHTTP newConnection(ComputerDetails details) {
        // Every host, rented or hand-added, is reached at manualAddress; the stored server
        // certificate is passed along, and a new crypto provider is made for each connection.
        return new NvHTTP(details.manualAddress, details.httpsPort, uniqueId, details.serverCert,
                PlatformBinding.getCryptoProvider(this));
    }

    private void addRentedComputer(DeviceOrderDetail detail) {
        // The service gives the port as text; a value that is not a number throws
        // NumberFormatException out of the success callback.
        ComputerDetails.AddressTuple address = new ComputerDetails.AddressTuple(detail.getIP(),
                Integer.parseInt(detail.getPort()));
        synchronized (computers) {
            // A device seen before, matched by name, keeps its polled state and only gets its
            // address and order info refreshed.
            ComputerDetails computer = binder.getComputer(detail.getName());
            if (computer == null) {
                computer = new ComputerDetails();
                computer.name = detail.getName();
                // An empty order object is made so update below can fill it.
                computer.orderInfo = new DeviceOrderInfo();
                // Counts as seen now, so a device that never answers is kept for the grace time.
                computer.lastOnLine = System.currentTimeMillis();
                computers.add(computer);
            }
            computer.manualAddress = address;
            computer.orderInfo.update(detail.getDeviceOrderInfo());
        }
    }

    /**
     * The copy lets hosts be polled without holding the list lock during network calls.
     */
    private List<ComputerDetails> snapshot() {
        synchronized (computers) {
            return new ArrayList<>(computers);
        }
    }

    /**
     * If the polling thread is mid-cycle, the flag makes its next cycle start without waiting.
     */
    private void requestPoll() {
        synchronized (pollLock) {
            pollNow = true;
            pollLock.notifyAll();
        }
    }

    /**
     * Runs until its thread is interrupted; each cycle waits, then polls the hosts one after
     * another on this thread, so a slow host delays the rest.
     */
    private void pollLoop(ComputerManagerListener listener) {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // The listener has just been told the current state, so polling starts after an
                // interval or when asked to.
                synchronized (pollLock) {
                    if (!pollNow) {
                        // An interrupt while waiting throws here and ends the loop.
                        pollLock.wait(POLL_INTERVAL_MS);
                    }
                    pollNow = false;
                }
                for (ComputerDetails computer : snapshot()) {
                    pollComputer(computer);
                    // The flag is also checked after each host, so stopping does not wait for the
                    // rest of the list.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    ComputerDetails copy;
                    synchronized (computers) {
                        // A host removed while it was polled is not announced again.
                        copy = computers.contains(computer) ? computer.copy() : null;
                    }
                    if (copy != null) {
                        listener.notifyComputerUpdated(copy);
                    }
                }
            }
        } catch (InterruptedException e) {
            // Polling stopped.
        }
    }

    /**
     * Changes the kept host in place, without holding the list lock.
     */
    private void pollComputer(ComputerDetails computer) {
        try {
            ComputerDetails answer = newConnection(computer)
                    .getComputerDetails(computer.state != ComputerDetails.State.OFFLINE);
            takeServerInfo(computer, answer);
        } catch (Exception e) {
            // Any failure marks the host OFFLINE, which changes the argument of its next request.
            computer.state = ComputerDetails.State.OFFLINE;
        }
        // Only hosts with an order id have their order state refreshed from the service; this runs
        // even when the server did not answer.
        if (computer.orderInfo != null && computer.orderInfo.getOrderId() != null) {
            DeviceOrderInfo order = deviceService.upDateDeviceOrderInfo(computer.orderInfo);
            // A null reply leaves the last known order state.
            if (order != null) {
                computer.orderInfo.update(order);
            }
        }
    }

    /**
     * What the host's server info told, taken over by the kept host.
     */
    private static void takeServerInfo(ComputerDetails computer, ComputerDetails answer) {
        // Name, address, saved input address, server certificate and order info are not taken
        // over, so they stay as the service or the user set them.
        computer.uuid = answer.uuid;
        computer.httpsPort = answer.httpsPort;
        computer.runningGameId = answer.runningGameId;
        computer.pairState = answer.pairState;
        computer.state = answer.state;
        computer.activeAddress = answer.activeAddress;
        computer.lastOnLine = answer.lastOnLine;
    }

    private void loadManualComputers() {
        // Nothing saved yet reads as an empty array.
        JSONArray saved = JSONArray.parseArray(preferences.getString(KEY_MANUAL_COMPUTERS, "[]"));
        synchronized (computers) {
            for (int i = 0; i < saved.size(); i++) {
                JSONObject item = saved.getJSONObject(i);
                ComputerDetails computer = new ComputerDetails();
                computer.name = item.getString("name");
                computer.uuid = item.getString("uuid");
                computer.manualAddress = new ComputerDetails.AddressTuple(item.getString("address"), item.getIntValue("port"));
                computer.inputPublicAddress = item.getString("input");
                computer.orderInfo = item.getObject("order", DeviceOrderInfo.class);
                // Counts as seen at load time, as rented devices do when first added.
                computer.lastOnLine = System.currentTimeMillis();
                computers.add(computer);
            }
        }
    }

    /**
     * Called with the computers lock held.
     */
    private void saveManualComputers() {
        JSONArray saved = new JSONArray();
        for (ComputerDetails computer : computers) {
            // Only entries whose order info exists but has no order id are saved; entries without
            // order info or with an order id are skipped.
            if (computer.orderInfo == null || computer.orderInfo.getOrderId() != null) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("name", computer.name);
            item.put("uuid", computer.uuid);
            item.put("address", computer.manualAddress.address);
            item.put("port", computer.manualAddress.port);
            item.put("input", computer.inputPublicAddress);
            item.put("order", computer.orderInfo);
            saved.add(item);
        }
        // apply writes in the background, so the change may not be on disk yet when this returns.
        preferences.edit().putString(KEY_MANUAL_COMPUTERS, saved.toJSONString()).apply();
    }
}
