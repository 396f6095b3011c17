package unnamed;

/**
 * Holds a value header and a list of number pairs.
 */
public final class IndexTable
{

    public IndexTable(int p, TaskRunner f[])
    {
        this.header = p;
        fill(f);
    }

    public IndexTable()
    {
    }

    public final void fill(TaskRunner f[])
    {
        frames = new int[f.length][2];
        for(int i = 0; i < frames.length; i++)
        {
            frames[i][0] = f[i].version;
            frames[i][1] = f[i].current;
        }

    }

    /**
     * Layout at mark: header, a count n, then n pairs of bytes. Returns the index just past the last
     * pair, which is mark + 2 + 2n. A count byte above 127 reads as negative and throws.
     */
    public final int read(byte b[], int mark)
    {
        header = b[mark];
        int len = b[mark + 1];
        frames = new int[len][2];
        int end = mark + 2 + (frames.length << 1);
        for(int i = 0; i < frames.length; i++)
        {
            for(int j = 0; j < 2; j++)
                frames[i][j] = b[mark + 2 + (i << 1) + j];

        }

        return end;
    }

    int header;
    public int frames[][];
}
