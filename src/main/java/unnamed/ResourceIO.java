package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * 资源包读取。每个 /res/*.bin 先是小端的条目数，再是每个条目一个小端偏移，偏移从表尾算起。
 */
public final class ResourceIO {

	/**
	 * 打开资源包，定位到第 index 个条目的开头；失败时返回 null
	 */
	public static InputStream openStream(String path , int index) {
		InputStream in = null;
		try {
			byte[] temp = new byte[4];
			in = ResourceIO.class.getResourceAsStream(path);
			new java.io.DataInputStream(in).readFully(temp);
			int amount = readField(temp , 0 , 4);
			int start = 0;
			// The whole table is read even after index is found, so the skip below counts from the
			// table's end.
			for (int i = 0; i < amount; i++) {
				new java.io.DataInputStream(in).readFully(temp);
				if (i == index) {
					start = readField(temp , 0 , 4);
				}
			}
			// skip may move fewer bytes than asked, so it repeats until the entry's start is
			// reached.
			while (start > 0) {
				start -= in.skip(start);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return in;
	}

	/** 第 index 个条目的全部字节；失败时返回 null */
	public static byte[] readResource(String path , int index) {
		return ImageLoader.readImageBytes(path , index);
	}

	public static Image loadImage(String path , int index) {
		return ImageLoader.loadImage(path , index);
	}

	public static byte readByte(InputStream in) throws IOException {
		return (byte) in.read();
	}

	/** 小端 short */
	public static short readShort(InputStream in) throws IOException {
		// Bytes 0x34 then 0x12 give 0x1234; the cast to short takes the sign from the second byte.
		int low = in.read() & 0xff;
		return (short) (low | (in.read() << 8));
	}

	/** 小端读取；只有下标 3 的字节带符号 */
	public static int readField(byte[] data , int offset , int length) {
		return ImageLoader.readInt(data , offset , length);
	}

	/** 小端 long，每个字节都无符号 */
	public static long readLong(byte[] data , int offset , int length) {
		long value = 0;
		for (int i = length - 1; i >= 0; i--) {
			// Works from the last byte down, so bytes 01 02 give 0x0201.
			value = (value << 8) | (data[i + offset] & 0xffL);
		}
		return value;
	}

	private ResourceIO() {

	}
}
