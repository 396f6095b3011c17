/*
 * Runs a list of child commands only after a comparison holds, and resumes them across calls.
 * Until started is set, each execute call retests compare. Once it passes, children run from
 * index, which advances for each finished child and stops at the first unfinished one. True comes
 * back only when all children are done.
 */
package unnamed;

import java.util.Vector;

public final class ConditionCommand extends SegmentedText {

	public Vector children;

	public boolean started;
	public int index;

	ConditionCommand(int commandType , String args) {
		super.type = commandType;
		super.text = args;

		children = new Vector(10);
	}

	/**
	 * 执行条件指令
	 *
	 * @param handler     - task handler
	 * @param stateHolder - 动作控制器实例
	 */
	public final boolean execute(TaskHandler handler , StateHolder stateHolder) {
		String property = getSegment(0);

		// For task-tag properties a failed test returns true, so the caller counts the command as
		// done and skips it. Other properties return false and are tested again on the next call.
		if (!started && handler.isTaskTag(property)) {
			if (compare(handler , stateHolder)) {
				started = true;
			}
			else {
				return true;
			}
		}

		if (!started) {
			if (!compare(handler , stateHolder)) {
				return false;
			}
		}
		started = true;

		int size = children.size();
		for (int i = index; i < size; i++) {
			SegmentedText command = (SegmentedText) children.elementAt(i);
			if (command.execute(handler , stateHolder)) {
				index++;
			}
			else {
				break;
			}
		}
		if (index >= size) {
			return true;
		}
		return false;
	}

	/**
	 * 比较指令
	 *
	 * @param handler     - task handler
	 * @param stateHolder - 动作控制器实例
	 * @return 比较是否成立
	 */
	private boolean compare(TaskHandler handler , StateHolder stateHolder) {
		String property = getSegment(0);
		int type = Integer.parseInt(getSegment(1));
		int expected = Integer.parseInt(getSegment(2));
		int actual = handler.queryValue(property , getSegment(3) , stateHolder);

		// Type 0 tests >, 1 <, 2 >=, 3 <= and 4 ==, and 5 tests !=. So actual 7 against expected 5
		// passes types 0, 2 and 5, and any other type fails.
		switch (type) {
			case 0:
				return actual > expected;
			case 1:
				return actual < expected;
			case 2:
				return actual >= expected;
			case 3:
				return actual <= expected;
			case 4:
				return actual == expected;
			case 5:
				return actual != expected;
		}
		return false;
	}
}
