/*
 * Builds one script task from a binary stream: a signed short command count, a loop flag byte,
 * then commands that each begin with a type byte, closed by the end byte 0x74. readCommand turns
 * each type's fixed fields into a "%#%"-joined argument string for an Instruction. For types 14
 * and 16 it builds a container and reads nested commands until it meets a type it has no case for.
 * TaskRunner later runs the commands from pc onward through host, and resets pc to 0 for looping
 * tasks.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ScriptTask {

	/** 命令列表 */
	public Vector commands = null;
	/** 任务是否结束时重新开始 */
	public boolean loop;
	/** 当前执行到的命令索引 */
	public int pc;

	/** 停止当前任务标记 */
	public boolean stopTask;
	/** 终止所有任务命令 */
	public static boolean stopAll;

	/** 任务处理器 */
	public TaskHandler host;

	/**
	 * 解释进程任务
	 */
	public ScriptTask(TaskHandler handler , DataInputStream in) {
		// The handler is kept as host, so every command read here later executes through it.
		host = handler;
		// Reading happens in the constructor, so commands is already filled once the object exists;
		// a read error fails the constructor.
		readCommands(in);
	}

	/** 读取脚本命令语句 */
	private boolean readCommands(DataInputStream in) {
		try {
			short n = in.readShort();
			loop = (in.readByte() != 0);
			// A negative count makes this throw; the catch below rethrows it, as it does a short read.
			commands = new Vector(n);
			// ok stays true only if all n commands were read without meeting the end byte.
			boolean ok = true;
			for (int i = 0; i < n; ++i) {
				byte b = in.readByte();
				// Meeting 0x74 early ends the list with fewer than n commands, and then no further
				// end byte is expected.
				if (b == 0x74) {// 结束标志
					ok = false;
					break;
				}
				SegmentedText command = readCommand(b , in);
				commands.addElement(command);
			}
			if (ok) {
				// 如果没碰到结束符号，再读取一个字节 结束符号
				byte b = in.readByte();
				// After a full count the end byte must still follow; a different byte is only
				// printed, and the stream has already moved past it.
				if (b != 0x74) {
					System.out.println("task SP read error");
				}
			}
		}
		catch (Exception e) {
			// A read error is printed and rethrown, so no task is built from a short stream.
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}

		// Every path that returns gives true; a failure leaves through the exception.
		return true;
	}

	/** 读取并构造脚本命令对象 */
	private SegmentedText readCommand(int type , DataInputStream in) throws IOException {
		// command stays null for any type without a case, such as 15 or 17, and the nested reads
		// for types 14 and 16 use that null as their end marker.
		SegmentedText command = null;
		// Fields are joined with %#% in read order, so segment numbers follow this order. Type 0
		// with shorts 3, -1 and 20 becomes 3%#%-1%#%20, which is segments 0 to 2.
		StringBuffer args = new StringBuffer();
		// Each case must read exactly the widths the stream was written with, or every later field
		// and command shifts.
		switch (type) {
			case 0:
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort());
				command = (new Instruction(type , args.toString(), this));
				break;
			case 1:
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readByte()).append("%#%");
				args.append(in.readByte());
				command = (new Instruction(type , args.toString(), this));
				break;
			case 2:
				args.append(in.readByte()).append("%#%");
				args.append(in.readShort());
				command = (new Instruction(type , args.toString(), this));
				break;
			case 3:
				args.append(in.readByte()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort());
				command = (new Instruction(type , args.toString(), this));
				break;
			case 4:
				command = (new Instruction(type , "", this));
				break;
			case 5:
				args.append(in.readByte()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(readString(in)).append("%#%");
				args.append(readString(in));
				command = (new Instruction(type , args.toString(), this));
				break;
			case 6:
				args.append(in.readShort()).append("%#%");
				args.append(readString(in)).append("%#%");
				args.append(readString(in));
				command = (new Instruction(type , args.toString(), this));
				break;
			case 7:
				args.append(in.readShort()).append("%#%");
				args.append(in.readByte());
				command = (new Instruction(type , args.toString(), this));
				break;
			case 8:
				args.append(in.readByte()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readByte()).append("%#%");
				args.append(in.readByte()).append("%#%");
				args.append(in.readShort());
				command = (new Instruction(type , args.toString(), this));
				break;
			case 9:
				args.append(in.readByte()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort());
				command = (new Instruction(type , args.toString(), this));
				break;
			case 10:
				args.append(in.readByte()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort());
				command = (new Instruction(type , args.toString(), this));
				break;
			case 11:
				args.append(in.readByte()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(readString(in));
				command = (new Instruction(type , args.toString(), this));
				break;
			case 12:
				args.append(in.readByte()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort());
				command = (new Instruction(type , args.toString(), this));
				break;
			case 13:
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort());
				command = (new Instruction(type , args.toString(), this));
				break;
			case 14: {
				SpriteGroup group = new SpriteGroup(type , "");
				command = (group);
				// 读取子命令，直到遇到无法识别的命令类型
				SegmentedText child;
				// Children are read by recursion, so containers can nest; the type byte that stops
				// the loop is consumed and not stored.
				while ((child = readCommand(in.readByte() , in)) != null) {
					group.items.addElement(child);
				}
				break;
			}
			// These four fields become segments 0 to 3 for ConditionCommand.compare: the property,
			// the comparison type, the expected value and the extra query argument.
			case 16: {
				args.append(readString(in)).append("%#%");
				args.append(in.readByte()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort());
				ConditionCommand condition = new ConditionCommand(type , args.toString());
				command = condition;
				// 读取子命令，直到遇到无法识别的命令类型
				SegmentedText child;
				while ((child = readCommand(in.readByte() , in)) != null) {
					condition.children.addElement(child);
				}
				break;
			}
			// Types 18, 19, 21, 23 and 25 carry one byte, 24 carries one short, and 4 and 20 carry
			// nothing.
			case 18:
				args.append(in.readByte());
				command = (new Instruction(type , args.toString(), this));
				break;
			case 19:
				args.append(in.readByte());
				command = (new Instruction(type , args.toString(), this));
				break;
			case 20:
				command = (new Instruction(type , "", this));
				break;
			case 21:
				args.append(in.readByte());
				command = (new Instruction(type , args.toString(), this));
				break;
			case 22:
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort());
				command = (new Instruction(type , args.toString(), this));
				break;
			case 23:
				args.append(in.readByte());
				command = (new Instruction(type , args.toString(), this));
				break;
			case 24:
				args.append(in.readShort());
				command = (new Instruction(type , args.toString(), this));
				break;
			case 25:
				args.append(in.readByte());
				command = (new Instruction(type , args.toString(), this));
				break;
			case 26:
				args.append(in.readShort()).append("%#%");
				args.append(in.readShort()).append("%#%");
				args.append(readString(in)).append("%#%");
				args.append(readString(in));
				command =(new Instruction(type , args.toString(), this));
				break;
			default:
				break;
		}
		return command;
	}

	/**
	 * 读取字符串
	 * 
	 * @param in - 输入流
	 * @return 读取到的字符串
	 */
	private static String readString(DataInputStream in) {
		String text = null;
		try {
			// The length is one signed byte, so at most 127 bytes fit, and a negative length
			// throws inside the try.
			byte[] bytes = new byte[in.readByte()];
			in.readFully(bytes);
			// The length counts bytes of UTF-8, so fewer characters fit when they take several
			// bytes each.
			text = new String(bytes , "UTF-8");

		}
		catch (Exception e) {
			// Errors are printed, not thrown, so a failed read returns null and the caller carries
			// on reading.
			e.printStackTrace();
		}
		return text;
	}

}
