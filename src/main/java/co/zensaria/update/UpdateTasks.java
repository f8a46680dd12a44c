/*
 * Runs one-time upgrade tasks, each at most once per install. The constructor registers them in
 * list order, and run() skips any task whose flag is already set in the default SharedPreferences;
 * otherwise it runs the task and then stores the flag. The flag key is the prefix plus the task's
 * unique id, so ids must stay distinct and unchanged.
 */
package co.zensaria.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.zensaria.AccountManager;

import java.util.ArrayList;
import java.util.List;

public class UpdateTasks {

    private static final String PREF_KEY_PREFIX = "upd_tsk_";

    private final Context context;
    private final SharedPreferences preferences;
    private final List<UpdateTask> updateTasks;

    public UpdateTasks(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        updateTasks = new ArrayList<UpdateTask>();
        addUpdateTasks();
    }

    private void addUpdateTasks() {
        updateTasks.add(new LogoutFacebookUpdateTask());
        // Add new update tasks here...
    }

    public void run() {
        for (UpdateTask updateTask : updateTasks) {
            if (wasTaskRun(updateTask)) {
                continue;
            }
            // The flag is written only after run returns, so a task that throws is not marked and
            // is tried again on the next call.
            updateTask.run();
            setTaskRun(updateTask);
        }
    }

    private void setTaskRun(UpdateTask updateTask) {
        // commit writes synchronously, so the flag is stored before the next task starts.
        preferences.edit().putBoolean(getPrefKey(updateTask), true).commit();
    }

    private boolean wasTaskRun(UpdateTask updateTask) {
        return preferences.getBoolean(getPrefKey(updateTask), false);
    }

    private String getPrefKey(UpdateTask updateTask) {
        return PREF_KEY_PREFIX + updateTask.getUniqueId();
    }

    /**
     * Logs the user out of Facebook once after an upgrade.
     */
    private class LogoutFacebookUpdateTask extends UpdateTask {

        public LogoutFacebookUpdateTask() {
            // This id forms the preference key; changing it would make the task run again.
            super("logoutFB_104");
        }

        @Override
        public void run() {
            new AccountManager(context).setLoggedIn("facebook", false);
        }
    }
}
