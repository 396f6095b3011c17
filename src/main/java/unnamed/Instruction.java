package unnamed;

import java.util.Hashtable;

/**
 * One leaf script command. type holds the type byte from ScriptTask.readCommand, and text holds
 * its "%#%"-joined arguments.
 */
public final class Instruction extends SegmentedText {

	/** target actor */
	public Actor target;
	public int timer;
	public Unit2 actor;
	public boolean started;

	static {
		new Hashtable();
	}

	Instruction(int commandType , String args , ScriptTask task) {
		super.type = commandType;
		super.text = args;
	}

	/**
	 * 设置标记
	 *
	 * @param value - 值
	 * @param flag1 - 参数1
	 * @param flag2 - 参数2
	 * @return 处理后的值
	 */
	private int applyFlags(int value , String flag1 , String flag2) {
		// Nonzero flag1 sets bit 31 and nonzero flag2 sets bit 30. For example, value 5 with both
		// flags gives 0xC0000005. The value must stay below bit 30 or these bits mix with it.
		boolean hasFlag1 = (Integer.parseInt(flag1) != 0);
		boolean hasFlag2 = (Integer.parseInt(flag2) != 0);
		if (hasFlag1) {
			value |= 0x80000000;
		}
		if (hasFlag2) {
			value |= 0x40000000;
		}
		return value;
	}

	/**
	 * 执行指定命令。
	 *
	 * @param handler     - task handler
	 * @param stateHolder - 动作控制器实例
	 * @return 指令是否执行完毕
	 */
	public final boolean execute(TaskHandler handler , StateHolder stateHolder) {
		boolean ok = false;

		// Returning false keeps the task on this command so it is retried next tick. Types with no
		// case here return false.
		switch (type) {

			case 0:
				ok = handler.moveActor(Integer.parseInt(getSegment(0)), Integer.parseInt(getSegment(1)), Integer.parseInt(getSegment(2)), this);
				break;

			case 1: {
				int value = applyFlags(Integer.parseInt(getSegment(1)), getSegment(2), getSegment(3));
				ok = handler.playActorAnimation(Integer.parseInt(getSegment(0)), value, this);
				break;
			}

			case 2:
				ok = handler.setSlidingSprites(Integer.parseInt(getSegment(0)), Integer.parseInt(getSegment(1)));
				break;

			case 3:
				// Segment 0, the type byte, is read but not passed on.
				ok = handler.moveCamera(Integer.parseInt(getSegment(1)), Integer.parseInt(getSegment(2)));
				break;

			case 4:
				ok = handler.releaseCamera();
				break;

			case 5:
				// The byte, 9 shorts and 2 strings read for type 5 land in segments 0 to 11. Segment 9
				// is not passed on; segments 10 and 11 are the two strings.
				ok = handler.postEvent(Integer.parseInt(getSegment(0)), Integer.parseInt(getSegment(1)), Integer.parseInt(getSegment(2)), Integer.parseInt(getSegment(3)), Integer.parseInt(getSegment(4)), Integer.parseInt(getSegment(5)), Integer.parseInt(getSegment(6)), Integer.parseInt(getSegment(7)), Integer.parseInt(getSegment(8)), getSegment(10), getSegment(11), this, stateHolder);
				break;

			case 6:
				ok = handler.showDialog(Integer.parseInt(getSegment(0)), getSegment(1), getSegment(2));
				break;

			case 7:
				ok = handler.activateActor(Integer.parseInt(getSegment(0)), Integer.parseInt(getSegment(1)), this);
				break;

			case 8: {
				int animation = applyFlags(Integer.parseInt(getSegment(1)), getSegment(4), getSegment(5));
				// Segments 4 and 5 hold the two flag bytes, which become bits 31 and 30 of the
				// animation value.
				ok = handler.spawnActor(Integer.parseInt(getSegment(0)), animation, Integer.parseInt(getSegment(2)), Integer.parseInt(getSegment(3)), Integer.parseInt(getSegment(6)), this);
				break;
			}

			case 9:
				// These parse but discard their arguments, so a malformed field still throws, and
				// the command always completes.
				Integer.parseInt(getSegment(0));
				Integer.parseInt(getSegment(1));
				Integer.parseInt(getSegment(2));
				Integer.parseInt(getSegment(3));
				Integer.parseInt(getSegment(6));
				ok = true;
				break;

			case 10:
				ok = handler.changeScene(Integer.parseInt(getSegment(0)), Integer.parseInt(getSegment(1)), Integer.parseInt(getSegment(2)), Integer.parseInt(getSegment(3)), Integer.parseInt(getSegment(4)));
				break;

			case 11:
				ok = handler.showText(Integer.parseInt(getSegment(0)), Integer.parseInt(getSegment(1)), getSegment(2), this);
				break;

			case 12:
				ok = handler.playerCommand(Integer.parseInt(getSegment(0)), Integer.parseInt(getSegment(1)), Integer.parseInt(getSegment(2)), Integer.parseInt(getSegment(3)), Integer.parseInt(getSegment(4)), stateHolder, this);
				break;

			case 13:
				ok = handler.actorCommand(Integer.parseInt(getSegment(0)), Integer.parseInt(getSegment(1)), Integer.parseInt(getSegment(2)), Integer.parseInt(getSegment(3)), Integer.parseInt(getSegment(4)), this);
				break;

			case 18:
				Integer.parseInt(getSegment(0));
				ok = true;
				break;

			case 19:
				ok = handler.startMusic(Integer.parseInt(getSegment(0)), Integer.parseInt(getSegment(1)));
				break;

			case 20:
				ok = handler.stopMusic();
				break;

			case 21:
				Integer.parseInt(getSegment(0));
				ok = true;
				break;

			case 22:
				ok = handler.screenEffect(Integer.parseInt(getSegment(0)), Integer.parseInt(getSegment(1)), Integer.parseInt(getSegment(2)), Integer.parseInt(getSegment(3)), this);
				break;

			case 23:
				ok = handler.waitForKey(Integer.parseInt(getSegment(0)));
				break;

			case 24:
				Integer.parseInt(getSegment(0));
				ok = true;
				break;

			case 25:
				ok = handler.setTaskStep(Integer.parseInt(getSegment(0)), stateHolder);
				break;

			case 26: {
				ok = handler.showChoiceDialog(Integer.parseInt(getSegment(0)), Integer.parseInt(getSegment(1)), getSegment(2), getSegment(3));
				break;
			}

		}
		return ok;
	}

}
