/*
 * Keeps UploadManager.UploadTask objects by key in two maps, activeTasks and pendingTasks. addTask
 * and removeTask change only activeTasks, and pendingTasks is only exposed through its getter. As
 * an Observer, a true notification marks every active task paused.
 */
package app.download;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class DownloadRegistry implements Observer {

    public HashMap<String, UploadManager.UploadTask> activeTasks = new HashMap<>(), pendingTasks = new HashMap<>();

    public int getActiveCount() {
        return activeTasks.size();
    }

    public HashMap<String, UploadManager.UploadTask> getActiveTasks() {
        return activeTasks;
    }

    public HashMap<String, UploadManager.UploadTask> getPendingTasks() {
        return pendingTasks;
    }

    public void addTask(String key, UploadManager.UploadTask task) {
        activeTasks.put(key, task);
    }

    public void removeTask(String key) {
        activeTasks.remove(key);
    }

    @Override
    public void update(Observable o, Object arg) {
        // The arg must be a Boolean; false leaves all tasks unchanged.
        boolean paused = (boolean) arg;
        if (paused) {
            for (Map.Entry<String, UploadManager.UploadTask> entry : activeTasks.entrySet()) {
                entry.getValue().setPaused(true);
            }
        }
    }
}
