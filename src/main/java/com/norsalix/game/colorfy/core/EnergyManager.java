/*
 * Tracks a stored energy count and refills it one unit per recovery interval, up to a configured
 * maximum. The energy count, the refresh count and the countdown start time all live in one
 * SharedPrefs file, and a start time of -1 means no countdown is running. consumeEnergy lowers the
 * count and starts the countdown. RecoveryHandler then receives message 102 once the remaining
 * time has passed, adds one unit, notifies listeners, and reschedules itself until energy is full.
 * On construction, every whole interval elapsed since the stored start time is credited.
 */
package com.norsalix.game.colorfy.core;

import android.os.Handler;
import android.os.Message;

import com.norsalix.game.colorfy.framework.utils.SharedPrefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EnergyManager {
    private final String prefsFileName = "refresh_mgr_file_name";
    private final String refreshCountKey = "refresh_count";
    private final String energyCountKey = "energy_count";
    private final String lastAddTimeKey = "last_start_add_energy_count_key";

    private final int noTimeValue = -1; // no recovery countdown running

    private final String clickCountKey = "item_click_count_while_refresh";

    private static EnergyManager instance;

    private RecoveryHandler handler;

    List<EnergyListener> listeners = new ArrayList<>();

    /**
     * Built with the no-argument Handler constructor in restoreRecovery, so it runs on the Looper
     * of the thread that first calls getInstance, and that thread must have a Looper.
     */
    private static class RecoveryHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 102) {
                EnergyManager.getInstance().addRecoveredEnergy(1);
                EnergyManager.getInstance().notifyEnergyAdded();
                // The chain of ticks stops once energy is full; by then addRecoveredEnergy has
                // already cleared the start time.
                if (!EnergyManager.getInstance().isEnergyFull()) {
                    EnergyManager.getInstance().scheduleRecovery();
                }
            }
        }
    }

    private EnergyManager() {
        // Creates the handler before scheduleRecovery can use it.
        restoreRecovery();
    }

    public static EnergyManager getInstance() {
        if (instance == null) {
            synchronized (EnergyManager.class) {
                if (instance == null) {
                    instance = new EnergyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Adds amount directly, with no clamp to the maximum and no change to the countdown, then
     * fires onEnergyAdded.
     */
    public void addEnergy(int amount) {
        saveEnergy(getEnergy() + amount);

        notifyEnergyAdded();
    }

    public void addListener(EnergyListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public long getRefreshCount() {
        return SharedPrefs.getLongFromFile(prefsFileName, refreshCountKey, 0);
    }


    public void removeListener(EnergyListener listener) {
        listeners.remove(listener);
    }

    public int getMaxEnergy() {
        return com.ihs.commons.config.ConfigManager.getInt(5, new String[]{"Application", "Energy_System", "max_energy_value"});
    }


    public int getRecoveryInterval() {
        // The config value is in minutes, default 120, which gives 7,200,000 ms; a value of 0.5
        // gives 30,000 ms.
        float fValue = com.ihs.commons.config.ConfigManager.getFloat(120f, new String[]{"Application", "Energy_System", "Recovery_time"});
        return (int) (fValue * (60 * 1000));
    }

    public int getDefaultEnergy() {
        return 5;
    }

    public long getLastAddTime() {
        return SharedPrefs.getLongFromFile(prefsFileName, lastAddTimeKey, noTimeValue);
    }

    /**
     * Moves the countdown start forward by whole intervals and keeps any partial interval: a start
     * of T with 2 recovered units becomes T + 2 * interval.
     */
    private void saveLastAddTime(int amount) {
        long startTime = getLastAddTime();
        if (amount > 0) {
            SharedPrefs.putLongInFile(prefsFileName, lastAddTimeKey, startTime + amount * getRecoveryInterval());
        }
    }

    public long getRemainingRecoveryMs() {
        long lastTime = getLastAddTime();
        long now = new Date().getTime();
        long interval = getRecoveryInterval();
        // Time left until the next unit, measured from the stored start; it is negative once a
        // full interval has already passed.
        return interval - (now - lastTime);
    }

    public int getEnergy() {
        return SharedPrefs.getIntFromFile(prefsFileName, energyCountKey, getDefaultEnergy());
    }

    private void saveEnergy(int count) {
        SharedPrefs.putIntInFile(prefsFileName, energyCountKey, count);
    }

    public boolean isEnergyFull() {
        return getEnergy() >= getMaxEnergy();
    }

    private void restoreRecovery() {
        long lastAddtime = getLastAddTime();
        handler = new RecoveryHandler();
        if (lastAddtime == noTimeValue) {
            return;
        }
        int interval = getRecoveryInterval();
        long now = new Date().getTime();
        long diff = now - lastAddtime;
        // Counts whole intervals only: 2.5 intervals elapsed credits 2 units, and saveLastAddTime
        // keeps the remaining half interval running.
        int count = (int) (diff / interval);
        if (count > 0) {
            addRecoveredEnergy(count);
        }
        // Schedules the next tick even when nothing was credited, so a countdown that was running
        // before construction carries on.
        scheduleRecovery();
    }

    public void consumeEnergy() {
        int current = getEnergy();
        current = current - 1;
        saveEnergy(current);
        // Must run before scheduleRecovery so the delay is measured from a real start time; a
        // countdown that is already running keeps its start.
        startRecoveryIfNeeded();
        incrementRefreshCount();
        notifyEnergyUsed();
        // Does nothing while a tick is pending, so consuming again neither restarts nor stacks the
        // countdown.
        scheduleRecovery();
    }

    private void incrementRefreshCount() {
        SharedPrefs.putLongInFile(prefsFileName, refreshCountKey, getRefreshCount() + 1);
        // A refresh also resets the click counter kept in the same file.
        SharedPrefs.putIntInFile(prefsFileName, clickCountKey, 0);
    }

    private void addRecoveredEnergy(int count) {
        int current = getEnergy();
        // When the count is above the maximum, it is left as it is and the countdown is cleared.
        if (current > getMaxEnergy()) {
            clearLastAddTime();
            return;
        }
        int energy;
        energy = current + count;

        // With a max of 5: current 3 plus 1 saves 4 and advances the start time; current 3 plus 3
        // clamps to 5 and clears the start time.
        if (energy >= getMaxEnergy()) {
            energy = getMaxEnergy();
            clearLastAddTime();
        } else {
            saveLastAddTime(count);
        }
        saveEnergy(energy);
    }

    private void scheduleRecovery() {
        // Message code 102 is shared with RecoveryHandler, and the hasMessages check keeps at most
        // one tick queued.
        if (!handler.hasMessages(102)) {
            long delay = getRemainingRecoveryMs();
            handler.sendEmptyMessageDelayed(102, delay);
        }
    }

    private void startRecoveryIfNeeded() {
        if (getLastAddTime() == noTimeValue) {// start the countdown if none is running
            SharedPrefs.putLongInFile(prefsFileName, lastAddTimeKey, new Date().getTime());
        }
    }

    private void clearLastAddTime() {
        SharedPrefs.putLongInFile(prefsFileName, lastAddTimeKey, noTimeValue);
    }

    private void notifyEnergyAdded() {
        if (listeners.isEmpty()) {
            return;
        }
        // Iterates over a copy so a listener can add or remove listeners from inside its callback.
        List<EnergyListener> listeners = new ArrayList<>(this.listeners);

        for (EnergyListener listener : listeners) {
            listener.onEnergyAdded();
        }
    }

    private void notifyEnergyUsed() {
        if (listeners.isEmpty()) {
            return;
        }
        List<EnergyListener> listeners = new ArrayList<>(this.listeners);

        for (EnergyListener listener : listeners) {
            listener.onEnergyUsed();
        }
    }

    public interface EnergyListener {
        void onEnergyAdded();

        void onEnergyUsed();
    }
}
