// Stand-in for the iHealth device SDK (not served by any registry): no Bluetooth; the licence check always refuses; devices and readings come only from code calling deliver*.
package com.ihealth.communication.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ihealth.communication.control.Bg5Control;
import com.ihealth.communication.control.Hs4Control;
import com.ihealth.communication.control.Bp3lControl;
import com.ihealth.communication.control.Po3Control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Unlike the iHealth SDK, which finds and links devices over Bluetooth, this manager learns of
 * devices only through the deliver methods. A MAC counts as connected, and its get*Control hands
 * out a control, only after deliverConnectionState reports status 1 for it with the matching type.
 * Each delivery goes to every registered callback, in registration order, that has no type filter
 * or whose filter names that type.
 */
public class iHealthDevicesManager {
    private static final int CONNECTED = 1;
    private static final int DISCONNECTED = 2;

    private static final iHealthDevicesManager instance = new iHealthDevicesManager();

    private final Map<Integer, iHealthDevicesCallback> callbacks = new LinkedHashMap<>();
    private final Map<Integer, Set<String>> filters = new HashMap<>();
    private final Map<String, String> connected = new HashMap<>();
    private int nextId = 1;

    public static iHealthDevicesManager getInstance() {
        return instance;
    }

    public void init(Context context, int logLevel, int fileLogLevel) {
    }

    public boolean sdkAuthWithLicense(byte[] license) {
        return false;
    }

    public synchronized int registerClientCallback(iHealthDevicesCallback callback) {
        int id = nextId++;
        callbacks.put(id, callback);
        return id;
    }

    public synchronized void unRegisterClientCallback(int id) {
        callbacks.remove(id);
        filters.remove(id);
    }

    public synchronized void addCallbackFilterForDeviceType(int id, String... types) {
        Set<String> set = filters.get(id);
        if (set == null) filters.put(id, set = new HashSet<>());
        for (String type : types) set.add(type);
    }

    /** Without a valid licence there is no discovery: it reports an error at once. */
    public void startDiscovery(DiscoveryTypeEnum type) {
        for (iHealthDevicesCallback callback : targets(null)) callback.onScanError("SDK not authorized", 0);
    }

    public void stopDiscovery() {
    }

    /** Returns false: without a valid licence no connection request is accepted. */
    public boolean connectDevice(String userName, String mac, String deviceType) {
        return false;
    }

    public synchronized Bg5Control getBg5Control(String mac) {
        return "BG5".equals(connected.get(mac)) ? new Bg5Control(mac) : null;
    }

    public synchronized Hs4Control getHs4Control(String mac) {
        return "HS4".equals(connected.get(mac)) ? new Hs4Control(mac) : null;
    }

    public synchronized Bp3lControl getBp3lControl(String mac) {
        return "BP3L".equals(connected.get(mac)) ? new Bp3lControl(mac) : null;
    }

    public synchronized Po3Control getPo3Control(String mac) {
        return "PO3".equals(connected.get(mac)) ? new Po3Control(mac) : null;
    }

    public void deliverScanDevice(String mac, String deviceType, int rssi) {
        for (iHealthDevicesCallback callback : targets(deviceType))
            callback.onScanDevice(mac, deviceType, rssi, null);
    }

    public void deliverConnectionState(String mac, String deviceType, int status, int errorID) {
        synchronized (this) {
            if (status == CONNECTED) connected.put(mac, deviceType);
            else connected.remove(mac);
        }
        for (iHealthDevicesCallback callback : targets(deviceType))
            callback.onDeviceConnectionStateChange(mac, deviceType, status, errorID, null);
    }

    public void deliverNotify(String mac, String deviceType, String action, String message) {
        for (iHealthDevicesCallback callback : targets(deviceType))
            callback.onDeviceNotify(mac, deviceType, action, message);
    }

    /** Like a device link, the disconnection is reported later, on the main thread. */
    public void disconnect(String mac) {
        String type;
        synchronized (this) {
            type = connected.get(mac);
        }
        if (type != null)
            new Handler(Looper.getMainLooper()).post(() -> deliverConnectionState(mac, type, DISCONNECTED, 0));
    }

    private synchronized ArrayList<iHealthDevicesCallback> targets(String deviceType) {
        ArrayList<iHealthDevicesCallback> list = new ArrayList<>();
        for (Map.Entry<Integer, iHealthDevicesCallback> e : callbacks.entrySet()) {
            Set<String> set = filters.get(e.getKey());
            if (set == null || deviceType == null || set.contains(deviceType)) list.add(e.getValue());
        }
        return list;
    }
}
