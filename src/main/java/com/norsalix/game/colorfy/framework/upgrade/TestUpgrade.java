/*
 * Two upgrade tasks, each making a single call with a tag and a text; UpgradeHelper runs them in
 * order as indexes 0 and 1 and records the progress.
 */
package com.norsalix.game.colorfy.framework.upgrade;

import java.util.ArrayList;
import java.util.List;

public class TestUpgrade extends UpgradeHelper {

    @Override
    protected String getName() {
        return "Test";
    }

    @Override
    protected List<Runnable> getUpgradeTasks() {
        ArrayList<Runnable> tasks = new ArrayList<>();
        tasks.add(new Runnable() {
            @Override
            public void run() {
                com.ihs.commons.e.e.a("upgrade_test", "version 0");
            }
        });
        tasks.add(new Runnable() {
            @Override
            public void run() {
                com.ihs.commons.e.e.a("upgrade_test", "version 1");
            }
        });
        return tasks;
    }

}
