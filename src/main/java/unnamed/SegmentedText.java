/*
 * Holds a type code, a text and a finished flag for subclasses to execute, and cuts the text into
 * numbered segments.
 */
package unnamed;

public abstract class SegmentedText
{
    public int    type;
    public String text;
    public boolean finished;

    public abstract boolean execute(TaskHandler handler, StateHolder state);

    /** Returns the segment at the given index; segments are separated by "%#%". */
    public final String getSegment(int index) {
        int start;
        int end;
        // index drops by one for each delimiter found, and the loop stops once it turns negative
        // or the delimiters run out. For "a%#%b%#%c", index 1 gives "b"; an index past the last
        // delimiter gives "c", and a negative one acts as 0.
        for (start = 0; (end = this.text.indexOf("%#%", start)) >= 0 && --index >= 0; start = end + "%#%".length()) {
        }
        return (end >= 0) ? this.text.substring(start, end) : this.text.substring(start, this.text.length());
    }
}
