package unnamed;

/**
 * Holds the saved steps of one task id: a list of (owner index, step) pairs, one per runner.
 */
public final class IndexTable
{

    public IndexTable(int id, TaskRunner runners[])
    {
        this.taskId = id;
        fill(runners);
    }

    public IndexTable()
    {
    }

    public final void fill(TaskRunner runners[])
    {
        steps = new int[runners.length][2];
        for(int i = 0; i < steps.length; i++)
        {
            steps[i][0] = runners[i].ownerIndex;
            steps[i][1] = runners[i].current;
        }

    }

    /**
     * Layout at mark: task id, a count n, then n pairs of bytes. Returns the index just past the last
     * pair, which is mark + 2 + 2n. A count byte above 127 reads as negative and throws.
     */
    public final int read(byte b[], int mark)
    {
        taskId = b[mark];
        steps = new int[b[mark + 1]][2];
        int end = mark + 2 + (steps.length << 1);
        for(int i = 0; i < steps.length; i++)
        {
            for(int j = 0; j < 2; j++)
                steps[i][j] = b[mark + 2 + (i << 1) + j];

        }

        return end;
    }

    int taskId;
    public int steps[][];
}
