/*
 * Tests the layers under FYData one at a time. DataStorage keeps events across its instances, and
 * EventQueue drains them. ConnectionQueue puts events back when a send fails. DeviceUuidFactory
 * keeps its UUID in the fydata_device_id preferences, and FYDMetaDataUtil reads manifest meta-data
 * as text.
 */
package com.obdavex.youli.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedEventsOutliveTheStorageAndAreDrainedOnce() {
        // Two separate instances write the events and a third sees both, in insertion order, with
        // a null segmentation allowed. events() empties the queue, so its size and a second call
        // both give zero.
        new DataStorage(context).addEvent("buy", Collections.singletonMap("sku", "gem"), 42);
        new DataStorage(context).addEvent("quit", null, 43);

        EventQueue queue = new EventQueue(new DataStorage(context));
        assertEquals(2, queue.size());
        List<Event> events = queue.events();
        assertEquals("buy", events.get(0).key);
        assertEquals("gem", events.get(0).segmentation.get("sku"));
        assertEquals(42, events.get(0).timestamp);
        assertEquals("quit", events.get(1).key);
        assertEquals(0, queue.size());
        assertEquals(0, queue.events().size());
    }

    @Test
    public void failedSendPutsEventsBack() throws Exception {
        DataStorage storage = new DataStorage(context);
        storage.addEvent("buy", null, 42);
        ConnectionQueue connection = new ConnectionQueue();
        // Port 1 on localhost is expected to refuse the connection, so the send fails and the
        // event must return to storage; the loop polls up to 100 × 50 ms for that.
        connection.setAppHost("https://127.0.0.1:1/");
        connection.setStorage(storage);
        connection.recordEvents(new EventQueue(storage).events());
        for (int i = 0; i < 100 && storage.events().length == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals("buy", storage.eventsList().get(0).key);
    }

    @Test
    public void deviceUuidIsKeptAndMadeFromAndroidId() {
        // The UUID is made from ANDROID_ID once and then kept. A new ANDROID_ID changes nothing
        // until the preferences are cleared, and the first id, a1b2, reproduces the first UUID.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        String uuid = new DeviceUuidFactory(context).getDeviceUUID();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "c3d4");
        assertEquals(uuid, new DeviceUuidFactory(context).getDeviceUUID());

        context.getSharedPreferences("fydata_device_id", 0).edit().clear().commit();
        assertNotEquals(uuid, new DeviceUuidFactory(context).getDeviceUUID());
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        context.getSharedPreferences("fydata_device_id", 0).edit().clear().commit();
        assertEquals(uuid, new DeviceUuidFactory(context).getDeviceUUID());
    }

    @Test
    public void metaDataIsTextOrEmpty() {
        // An int meta-data value of 1001 comes back as "1001"; an absent key gives an empty
        // string.
        Bundle metaData = new Bundle();
        metaData.putInt("FY_DATA_APPID", 1001);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("1001", FYDMetaDataUtil.getStringMetaData(context, "FY_DATA_APPID"));
        assertEquals("", FYDMetaDataUtil.getStringMetaData(context, "FY_GAME_EXTRA_JSON"));
    }
}
