/*
 * Gives a holder read and write access to its current TaskRunner.
 */
package unnamed;

public interface StateHolder
{
    TaskRunner getTaskRunner();

    void setTaskRunner(TaskRunner runner);
}
