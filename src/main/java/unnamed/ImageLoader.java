package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

	/**
	 * A shared static buffer, so concurrent loads interfere with each other.
	 */
	private static byte[] buffer = new byte[4];

	/**
	 * 读入4个字节合成int
	 *
	 * @param data   - 字节数组
	 * @param offset - 起始索引
	 * @param length - 长度
	 * @return 合成后的int值
	 */
	static int readInt(byte[] data , int offset , int length) {
		// Little-endian. For example, bytes 10 00 00 00 give 16. Only byte 3 keeps its sign.
		int value = 0;
		for (int i = length - 1; i >= 0; i--) {
			value <<= 8;
			if (i == 3) {
				value |= data[i + offset];
			}
			else {
				value |= data[i + offset] & 0xff;
			}
		}
		return value;
	}

	/**
	 * 载入图片
	 * 
	 * @param path - 资源路径
	 * @param index - 图片索引
	 * @return Image 图片对象
	 */
	public static Image loadImage(String path , int index) {
		byte[] temp = readImageBytes(path , index);
		// readImageBytes returns null on error, which makes temp.length throw here.
		Image img = Image.createImage(temp , 0 , temp.length);
		System.gc();
		return img;
	}

	/**
	 * 读取图片内容，字节数组
	 *
	 * @param path  - 资源路径
	 * @param index - 图片索引
	 * @return 图片内容字节数组
	 */
	static byte[] readImageBytes(String path , int index) {

		int offset = 0; // 图片起始位置
		int size = 0;
		InputStream in = null;
		try {
			in = ImageLoader.class.getResourceAsStream(path);
			new java.io.DataInputStream(in).readFully(buffer);
			int imageNumber = readInt(buffer , 0 , 4);
			for (int i = 0; i < imageNumber; i++) {
				new java.io.DataInputStream(in).readFully(buffer);
				if (i == index) {
					offset = readInt(buffer , 0 , 4);
				}
				else if (i == index + 1) {
					size = readInt(buffer , 0 , 4) - offset;
				}
			}
			while (offset > 0) {
				offset -= in.skip(offset);
			}
			byte[] temp = new byte[size];
			new java.io.DataInputStream(in).readFully(temp);
			in.close();
			return temp;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private ImageLoader() {

	}
}
