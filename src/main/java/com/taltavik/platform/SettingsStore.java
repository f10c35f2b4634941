/*
 * Reads and writes string settings by key. Each call opens the record store, creating it on first
 * use, and closes it in a finally block, so no handle is held between calls. Lookup scans the
 * records for the first one that starts with the key and "=". Store errors are printed and become
 * a null read or a lost write.
 */
package com.taltavik.platform;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// the game's settings, each kept as a "key=value" record in one record store
public final class SettingsStore
{
    private static final String STORE_NAME = "settings";

    public static String getValue(String key)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try
            {
                int id = findRecord(store, key);
                // Cuts off the key and its "=", so the record "iap_uid=123456" gives "123456"; an
                // unknown key gives null.
                return (id == -1) ? null : new String(store.getRecord(id)).substring(key.length() + 1);
            }
            finally
            {
                store.closeRecordStore();
            }
        }
        catch (RecordStoreException e)
        {
            System.out.println("error:SettingsStore.getValue->" + e);
            return null;
        }
    }

    public static void setValue(String key, String value)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try
            {
                byte[] data = (key + "=" + value).getBytes();
                int id = findRecord(store, key);
                // A new key appends a record, while a known key is rewritten in place, so each key
                // keeps one record.
                if (id == -1)
                    store.addRecord(data, 0, data.length);
                else
                    store.setRecord(id, data, 0, data.length);
            }
            finally
            {
                store.closeRecordStore();
            }
        }
        catch (RecordStoreException e)
        {
            System.out.println("error:SettingsStore.setValue->" + e);
        }
    }

    private static int findRecord(RecordStore store, String key) throws RecordStoreException
    {
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        while (records.hasNextElement())
        {
            int id = records.nextRecordId();
            if (new String(store.getRecord(id)).startsWith(key + "="))
                return id;
        }
        return -1;
    }
}
