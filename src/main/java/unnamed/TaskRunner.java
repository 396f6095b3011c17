package unnamed;

import java.io.DataInputStream;

/**
 * Runs one loaded ScriptTask, chosen by current, a step at a time.
 */
public final class TaskRunner {


	ScriptTask tasks[];

	int ownerIndex;

	int current;

	public TaskRunner(DataInputStream in , TaskHandler handler) {
		load(in , handler);
	}

	public final boolean tick(StateHolder stateHolder) {
		// current is clamped to the last task; with zero tasks there is nothing to run.
		if (current >= tasks.length) {
			current = tasks.length - 1;
		}
		if (tasks.length > 0 && tasks[current] != null) {
			ScriptTask currentTask = tasks[current];
			int size = currentTask.commands.size();
			int i = currentTask.pc;
			boolean done;
			// One tick runs commands until one reports it is not done. The stop flags are checked
			// before each command and jump pc to the end.
			for (; i < size && currentTask.pc < size; i++) {
				if (ScriptTask.stopAll) {
					ScriptTask.stopAll = false;
					currentTask.pc = size;
					done = true;
					break;
				}
				if (currentTask.stopTask) {
					currentTask.stopTask = false;
					currentTask.pc = size;
					done = true;
					break;
				}
				SegmentedText command = (SegmentedText) currentTask.commands.elementAt(i);
				if (command.execute(currentTask.host , stateHolder)) {
					currentTask.pc++;
				}
				else {
					done = false;
					break;
				}
			}

			// true means the task finished this tick. A looping task is rewound to pc 0 with its
			// top-level ConditionCommand state reset. Nested conditions inside groups or children
			// keep their state.
			if (currentTask.pc >= size) {
				done = true;
			}
			else {
				done = false;
			}

			if (done) {
				if (this.tasks[current].loop) {
					currentTask = this.tasks[current];
					currentTask.pc = 0;

					size = currentTask.commands.size();
					for (i = 0; i < size; i++) {
						SegmentedText command = (SegmentedText) currentTask.commands.elementAt(i);
						if (command instanceof ConditionCommand) {
							ConditionCommand condition = (ConditionCommand) command;
							condition.started = false;
							condition.index = 0;
						}
					}
					return true;
				}
				return true;
			}
			return false;
		}
		return false;
	}



	private void load(DataInputStream in , TaskHandler handler) {
		try {
			// Layout: one ignored byte, an owner byte (the owner's sprite slot), a signed task count
			// byte, then that many tasks back to back.
			in.readByte();
			ownerIndex = in.readByte();
			int n = in.readByte();
			tasks = new ScriptTask[n];

			for (int i = 0; i < n; i++) {
				ScriptTask task = new ScriptTask(handler , in);
				tasks[i] = task;
			}

		}
		catch (Exception e) {
			e.printStackTrace();
			// A runner that failed to load is not built; TaskHandler.readTaskEntry gets the error.
			throw new RuntimeException(e.toString());
		}
	}

}
