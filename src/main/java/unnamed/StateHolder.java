package unnamed;

public interface StateHolder
{
    /**
     * Returns a runner for the caller to use.
     */
    TaskRunner startTurning();

    void setRunner(TaskRunner runner);
}
