/*
 * Application subclass that gives the framework the cache name "Repose" and holds a single static
 * BleDevice that any code in the process can read or replace through the static getter and setter.
 */
package com.solrolin.reposeours.app;

import com.clj.fastble.data.BleDevice;
import com.solrolin.framework.FrameworkApplication;
import com.solrolin.framework.ParseImpl;

public class ReposeApplication extends FrameworkApplication {

    private static BleDevice curConnDevice;

    @Override
    public ParseImpl getParseImpl() {
        return null;
    }

    @Override
    public String getCacheName() {
        return "Repose";
    }

    public static BleDevice getCurConnDevice() {
        return curConnDevice;
    }

    public static void setCurConnDevice(BleDevice curConnDevice) {
        ReposeApplication.curConnDevice = curConnDevice;
    }
}
