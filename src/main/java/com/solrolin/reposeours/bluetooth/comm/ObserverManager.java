/*
 * An eagerly created singleton that keeps a list of Observers and tells each one of a device
 * disconnection.
 */
package com.solrolin.reposeours.bluetooth.comm;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备断开时通知观察者
 */
public class ObserverManager {
    private static ObserverManager instance = new ObserverManager();
    private List<Observer> observers = new ArrayList<>();

    public static ObserverManager getInstance() {
        return instance;
    }

    public void addObserver(Observer observer) {
        // There is no duplicate check, so an observer added twice is told twice; remove takes out
        // one occurrence per call.
        observers.add(observer);
    }

    public void deleteObserver(Observer observer) {
        observers.remove(observer);
    }

    public void notifyObserver(BleDevice bleDevice) {
        // This iterates over a copy, so an observer that deletes itself in disConnected does not
        // break the loop.
        for (Observer observer : new ArrayList<>(observers)) {
            observer.disConnected(bleDevice);
        }
    }
}
