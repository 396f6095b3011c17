/*
 * Runs child items as one task: each call executes every child not yet finished and marks those
 * that report done, so finished children are skipped on later calls.
 */
package unnamed;

import java.util.Vector;

public final class SpriteGroup extends SegmentedText {
   public Vector items;

   public final boolean execute(TaskHandler handler, StateHolder holder) {
      int count = this.items.size();
      int doneCount = 0;

      for(int index = 0; index < count; ++index) {
         SegmentedText item;
         if(!(item = (SegmentedText)this.items.elementAt(index)).finished && !item.execute(handler, holder)) {
            continue;
         }

         item.finished = true;
         ++doneCount;
      }

      // Once every child is done, the flags are reset so the group can run again; an empty group
      // counts as done at once.
      if(doneCount >= count) {
         for(int index = 0; index < count; ++index) {
            ((SegmentedText)this.items.elementAt(index)).finished = false;
         }
      }

      if(doneCount >= count) {
         return true;
      } else {
         return false;
      }
   }

   SpriteGroup(int type, String text) {
      super.type = type;
      this.text = text;
      this.items = new Vector(10);
   }
}
