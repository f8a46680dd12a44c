package co.zensaria.update;

public abstract class UpdateTask {

    /**
     * This id forms the preference key that records the run, so it must be unique and never
     * change.
     */
    private final String uniqueId;

    public UpdateTask(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Implement this method to run the update task.
     */
    public abstract void run();

}
