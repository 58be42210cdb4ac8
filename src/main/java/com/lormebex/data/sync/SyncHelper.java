/*
 * Reads and clears sync settings in the common-settings store, tracks which ThoughtCollections are
 * flagged in sync, gathers their pending Change records, and turns change maps into UTF-8 JSON
 * bytes and back with Gson. Each DAO-using method fetches its DAO from DaoService on every call.
 * Most of them catch ThoughtDataException, log it and return a default such as false, null or an
 * empty list. getPendingChangesByCollection, getPendingChanges and getTargetDeviceId have no catch
 * of their own.
 */
package com.lormebex.data.sync;

import com.google.gson.Gson;
import com.lormebex.core.util.LogHelper;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.dao.ChangeDao;
import com.lormebex.data.dao.CommonSettingDao;
import com.lormebex.data.dao.DaoService;
import com.lormebex.data.dao.FtDeviceDao;
import com.lormebex.data.dao.ThoughtCollectionDao;
import com.lormebex.data.database.util.DateHelper;
import com.lormebex.data.model.ThoughtCollection;
import com.lormebex.data.model.sync.Change;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncHelper {
    public static final int INVALID_ID = -1;
    public static final int INVALID_VERSION = -1;
    public static final String UNKNOWN_VALUE = "unknown";
    private static final String EMPTY_VALUE = "";

    /**
     * Suspended means the "sed" setting holds an epoch value in milliseconds that is later than
     * now. A failed DAO lookup or read is logged and reported as not suspended.
     */
    public static boolean isSyncSuspended() {
        String suspendValue = null;
        boolean isSuspended = false;

        try {
            CommonSettingDao dao = DaoService.getDao2(CommonSettingDao.class);
            suspendValue = dao.getCommonSetting("sed");
            isSuspended = SyncHelper.isTimestampInFuture(suspendValue);
        } catch (ThoughtDataException e) {
            LogHelper.logError("Can't read DB data.", e);
        }

        return isSuspended;
    }

    /**
     * Null, empty and the literal text "null" all count as not in the future; any other text must
     * parse as a long or NumberFormatException propagates. The test is strict: with now at 5000, a
     * value of 5000 gives false and 5001 gives true.
     */
    public static boolean isTimestampInFuture(String timestamp) {
        boolean future = false;

        if (timestamp != null && !timestamp.isEmpty() && !timestamp.equals("null")) {
            long present = System.currentTimeMillis();
            long timestampValue = Long.parseLong(timestamp);
            if (timestampValue > present) {
                future = true;
            }
        }

        return future;
    }

    /**
     * An account counts as defined only when the "sai" setting is non-null and has non-whitespace
     * content, so a value of three spaces reads as no account.
     */
    public static boolean hasSyncAccount() {
        boolean isDefined = false;
        String accountId = null;

        try {
            CommonSettingDao dao = DaoService.getDao2(CommonSettingDao.class);
            accountId = dao.getCommonSetting("sai");
            if (accountId != null && accountId.trim().length() > 0) {
                isDefined = true;
            }
        } catch (ThoughtDataException e) {
            LogHelper.logError("Can't read DB data.", e);
        }

        return isDefined;
    }

    /**
     * Overwrites eight sync settings, then calls deleteAllFtDevices and deleteAllChanges in that
     * order. There is no rollback, so a failure partway leaves the earlier writes in place, skips
     * the rest and is only logged.
     */
    public static void clearSyncData() {
        try {
            CommonSettingDao dao = DaoService.getDao2(CommonSettingDao.class);
            dao.saveCommonSetting("sai", "");
            dao.saveCommonSetting("sun", "");
            dao.saveCommonSetting("sap", "");
            dao.saveCommonSetting("spk", "");
            dao.saveCommonSetting("spbk", "");
            dao.saveCommonSetting("sodn", "");
            dao.saveCommonSetting("sodi", "");
            dao.saveCommonSetting("sto", "");

            FtDeviceDao ftDeviceDao = DaoService.getDao2(FtDeviceDao.class);
            ftDeviceDao.deleteAllFtDevices();

            // TODO : Which should go first. Maybe a transaction is needed.
            ChangeDao changeDao = DaoService.getDao2(ChangeDao.class);
            changeDao.deleteAllChanges();
        } catch (ThoughtDataException e) {
            LogHelper.logError("Can't remove DB data.", e);
        }
    }

    /**
     * Returns false both when the collection does not exist and when getCollection failed and
     * returned null.
     */
    public static boolean isCollectionInSync(long collectionId) {
        ThoughtCollection collection = getCollection(collectionId);
        if (collection != null && collection.isInSync()) {
            return true;
        }

        return false;
    }

    /**
     * Returns null on a ThoughtDataException, as well as whatever the DAO returns for an unknown
     * id.
     */
    public static ThoughtCollection getCollection(long collectionId) {
        try {
            ThoughtCollectionDao dao = DaoService.getDao2(ThoughtCollectionDao.class);
            return dao.getThoughtCollection(collectionId);
        } catch (ThoughtDataException e) {
            LogHelper.logError("Can't read collection.", e);
        }

        return null;
    }

    /**
     * Passes the external id to getThoughtCollectionByName; a failure is logged and gives null.
     */
    public static ThoughtCollection getCollectionByExternalId(String externalId) {
        try {
            ThoughtCollectionDao dao = DaoService.getDao2(ThoughtCollectionDao.class);
            return dao.getThoughtCollectionByName(externalId);
        } catch (ThoughtDataException e) {
            LogHelper.logError("Can't read collection.", e);
        }

        return null;
    }

    /**
     * Filters the full collection list by isInSync. On a ThoughtDataException it returns whatever
     * list was gathered before the failure.
     */
    public static List<ThoughtCollection> getCollectionsInSync() {
        List<ThoughtCollection> collectionsInSync = new ArrayList<>();

        try {
            ThoughtCollectionDao dao = DaoService.getDao2(ThoughtCollectionDao.class);
            List<ThoughtCollection> collections = dao.listThoughtCollections();
            for (ThoughtCollection collection : collections) {
                if (collection.isInSync()) {
                    collectionsInSync.add(collection);
                }
            }

            return collectionsInSync;
        } catch (ThoughtDataException e) {
            LogHelper.logError("Can't read collection.", e);
        }

        return collectionsInSync;
    }

    /**
     * The in-memory flag is set before the DAO is fetched. If the update then fails, the object
     * stays marked in sync while the stored row may not be.
     */
    public static void markInSync(ThoughtCollection collection) {
        try {
            collection.setInSync(true);
            ThoughtCollectionDao dao = DaoService.getDao2(ThoughtCollectionDao.class);
            dao.updateThoughtCollection(collection);
        } catch (ThoughtDataException e) {
            LogHelper.logError("Can't update collection.", e);
        }
    }

    /**
     * Each collection is updated on its own, so a failure mid-loop leaves earlier collections
     * marked out of sync and later ones untouched.
     */
    public static void markAllOutOfSync() {
        List<ThoughtCollection> collections = null;
        try {
            ThoughtCollectionDao dao = DaoService.getDao2(ThoughtCollectionDao.class);
            collections = dao.listThoughtCollections();
            for (ThoughtCollection collection : collections) {
                collection.setInSync(false);
                dao.updateThoughtCollection(collection);
            }
        } catch (ThoughtDataException e) {
            LogHelper.logError("Can't read and update collections.", e);
        }
    }

    /**
     * Builds one single-entry map per in-sync collection that has pending changes, keyed by that
     * collection's external id. Collections that are not in sync, or have no pending changes, are
     * left out. For example, two in-sync collections where only one has changes yield a list of
     * one map.
     */
    public static List<Map<String, List<Change>>> getPendingChangesByCollection() {
        List<Map<String, List<Change>>> changesInSync = new ArrayList<>();
        ThoughtCollectionDao thoughtCollectionDao = DaoService.getDao2(ThoughtCollectionDao.class);
        ChangeDao changeDao = DaoService.getDao2(ChangeDao.class);
        List<ThoughtCollection> collections = thoughtCollectionDao.listThoughtCollections();
        for (ThoughtCollection collection : collections) {
            if (collection.isInSync()) {
                List<Change> changes = changeDao.listPendingChanges(collection.getCollectionId());
                if (!changes.isEmpty()) {
                    Map<String, List<Change>> collectionPayload = new HashMap<>();
                    collectionPayload.put(collection.getExternalColId(), changes);
                    changesInSync.add(collectionPayload);
                }
            }
        }

        return changesInSync;
    }

    /**
     * Reads only the default collection; when there is none, it returns an empty list.
     */
    public static List<Change> getPendingChanges() {
        List<Change> changes = new ArrayList<>();
        ThoughtCollectionDao dao = DaoService.getDao2(ThoughtCollectionDao.class);
        ThoughtCollection collection = dao.getDefaultThoughtCollection();
        if (collection != null) {
            ChangeDao changeDao = DaoService.getDao2(ChangeDao.class);
            changes = changeDao.listPendingChanges(collection.getCollectionId());
        }

        return changes;
    }

    /**
     * Wraps the change maps with the collection's id, name, username and password, the sender's
     * device id, and the current Unix time as a string under "sync_data", then serializes the
     * result.
     */
    public static byte[] buildCollectionPayload(ThoughtCollection collection, List<Map<String, Object>> changeMap, String ownDeviceId) {
        long unixTime = DateHelper.getUnixTime();
        Map<String, Object> packetData = new HashMap<>();
        packetData.put("col_id", collection.getExternalColId());
        packetData.put("col_name", collection.getColName());
        packetData.put("col_username", collection.getColUsername());
        packetData.put("col_pass", collection.getColPass());
        packetData.put("source_device_id", ownDeviceId);
        packetData.put("sync_data", String.valueOf(unixTime));
        packetData.put("changes", changeMap);

        return toJsonBytes(packetData);
    }

    /**
     * Uses the same packet keys as buildCollectionPayload, but the four collection fields carry
     * UNKNOWN_VALUE.
     */
    public static byte[] buildPayload(List<Map<String, Object>> changeMap, String ownDeviceId) {
        long unixTime = DateHelper.getUnixTime();
        Map<String, Object> packetData = new HashMap<>();
        packetData.put("col_id", UNKNOWN_VALUE);
        packetData.put("col_name", UNKNOWN_VALUE);
        packetData.put("col_username", UNKNOWN_VALUE);
        packetData.put("col_pass", UNKNOWN_VALUE);
        packetData.put("source_device_id", ownDeviceId);
        packetData.put("sync_data", String.valueOf(unixTime));
        packetData.put("changes", changeMap);

        return toJsonBytes(packetData);
    }

    /**
     * Builds a new Gson on each call. The JSON text is encoded as UTF-8, matching the charset
     * fromJsonBytes decodes with.
     */
    public static byte[] toJsonBytes(Map<String, Object> data) {
        Gson gson = new Gson();

        return gson.toJson(data).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Decoding into Map<String, Object> through PayloadTypeToken yields nested maps and lists.
     * With Gson's default settings, numeric values come back as Double.
     */
    public static Map<String, Object> fromJsonBytes(byte[] data) {
        Gson gson = new Gson();
        return gson.fromJson(new String(data, StandardCharsets.UTF_8), new PayloadTypeToken().getType());
    }

    /**
     * Returns null when no collection matches or when the read fails.
     */
    public static String getCollectionName(String externalId) {
        String name = null;

        try {
            ThoughtCollectionDao dao = DaoService.getDao2(ThoughtCollectionDao.class);
            ThoughtCollection collection = dao.getThoughtCollectionByName(externalId);
            if (collection != null) {
                name = collection.getColName();
            }
        } catch (ThoughtDataException e) {
            LogHelper.logError("Can't read collection.", e);
        }

        return name;
    }

    /**
     * Unlike the other readers, this throws when the "sodi" setting is null. Any non-null value is
     * returned unchanged.
     */
    public static String getTargetDeviceId() throws ThoughtDataException {
        CommonSettingDao dao = DaoService.getDao2(CommonSettingDao.class);
        String deviceId = dao.getCommonSetting("sodi");
        if (deviceId == null) {
            throw new ThoughtDataException("Device ID is null, cant find target device.");
        }

        return deviceId;
    }
}
