/*
 * Reads one entry of a resource pack as UTF-8 text and parses it into one of three static caches.
 * The number before the first ">" picks the cache: 0 gives an int array, 1 an int table and 2 a
 * string table. load is the entry point: it calls readText, then parseType, then the matching
 * parser, and the static getters return whatever the latest load of that kind stored. The caches
 * are static and shared by the single instance, so a caller must read its getter right after its
 * own load, before another load of the same kind replaces it.
 */
package unnamed;

import java.util.Vector;

/**
 * 数据加载器 — 从资源文件中读取整型数据、二维整型表和二维字符串表
 * <p>
 * 该单例类负责从游戏资源包中读取各种格式的数据文件，
 * 支持三种数据类型：
 * <ul>
 *     <li>整型数组（类型 0）— 从 "*键=值;" 格式的文本中提取 = 与 ; 之间的整数</li>
 *     <li>二维整型表（类型 1）— 带行列头信息的二维整数矩阵</li>
 *     <li>二维字符串表（类型 2）— 带行列头信息的二维字符串矩阵</li>
 * </ul>
 * </p>
 * <p>
 * 数据格式说明：
 * <ul>
 *     <li>值分隔符为 "*"（valueSeparator）</li>
 *     <li>段落分隔符为 ">"（headerSeparator）</li>
 * </ul>
 * </p>
 *
 * <p>使用示例：</p>
 * <pre>
 *   DataLoader.getInstance().load("/res/string.bin", 6);
 *   String[][] table = DataLoader.getStringTable();
 * </pre>
 */
public final class DataLoader 
{
    /** 单例实例 */
    public static DataLoader instance = new DataLoader();
    
    /** 当前已加载的数据类型 */
    private int dataType;
    
    /** 缓存的整型数组数据（类型 0） */
    private static int intData[];
    
    /** 缓存的二维整型表数据（类型 1） */
    private static int intTable[][];
    
    /** 缓存的二维字符串表数据（类型 2） */
    private static String stringTable[][];
    
    /** 值分隔符 "*" */
    private static String valueSeparator = "*";
    
    /** 段落分隔符 ">" */
    private String headerSeparator = ">";

    /**
     * 获取 DataLoader 的单例实例
     *
     * @return DataLoader 单例
     */
    public static DataLoader getInstance()
    {
        return instance;
    }

    /**
     * 从指定资源文件中加载并解析数据
     * <p>
     * 自动检测数据类型（整型数组/整型表/字符串表），
     * 并调用对应的解析方法，结果缓存在静态字段中。
     * </p>
     *
     * @param path         资源文件路径
     * @param sectionIndex 资源包中的段落索引
     * @return true 表示加载完成
     */
    public final boolean load(String path, int sectionIndex)
    {        
        String data = null;
        // An empty entry skips parsing and leaves every cache as it was.
        if((data = readText(path, sectionIndex)).length() > 0)
        {
            // 根据头部标记判断数据类型
            this.dataType = parseType(data);
            // A type of -1 from parseType, or any value outside 0 to 2, matches no case, so
            // nothing is cached.
            switch(dataType)
            {                    
                case 0: // 整型数组：解析 "*键=值;" 格式
                    String s = data;
                    
                    int nextPos, 
                        iTmp = 0,
                        iWidth = 0;
                    Vector vData = new Vector();
                    // 循环查找格式为 "*键=值;" 的段落
                    do 
                    {
                        // Worked example: for "0>*a=5;*b=7;" the first pass finds '*' at 2, '=' at
                        // 4 and ';' at 6 and keeps "5". The next search for '*' starts from the
                        // '=' at 4, finds 7 and keeps "7". The third pass finds no '*', so the
                        // loop ends with {5, 7}.
                        nextPos = s.indexOf(valueSeparator, iTmp);
                        if (nextPos >= 0) 
                        {
                            iTmp = nextPos;
                            if (nextPos >= 0) //找到了分界符
                            {
                                nextPos = s.indexOf("=", iTmp + 1);
                                if (nextPos >= 0) //找到了=符号
                                {
                                    //分隔符与=之间的内容（未使用）
                                    s.substring(iTmp + valueSeparator.length(), nextPos);
                                    // iTmp is left on the '=' rather than moved past the ';', so
                                    // the next search for '*' starts inside the current pair.
                                    iTmp = nextPos;
                                    if (nextPos >= 0) 
                                    {
                                        // A pair with '=' but no later ';' makes nextPos negative,
                                        // which ends the loop without adding a value.
                                        nextPos = s.indexOf(";", iTmp + 1);
                                        if (nextPos >= 0) //找到了;符号
                                        {
                                            //放到vData中
                                            vData.addElement(s.substring(iTmp + 1, nextPos));
                                            iWidth++;                                           
                                        }
                                    }
                                }
                            }
                        }
                    } while (iTmp >= 0 && nextPos >= 0);
                    // 将提取到的值转换为整型数组
                    int[] result = new int[iWidth];
                    // Each kept text must be a plain integer; otherwise Integer.parseInt throws
                    // NumberFormatException, which propagates out of load.
                    for (int i = 0; i < vData.size(); i++)
                        result[i] = Integer.parseInt((String) vData.elementAt(i));
                    // The new array replaces the previous type-0 cache even when no pairs were
                    // found, in which case its length is 0.
                    intData = result;
                    break;
                    
                case 1: // 二维整型表
                    intTable = parseIntTable(data);
                    break;
                    
                case 2: // 二维字符串表
                    stringTable = parseStringTable(data);
                    break;
            }
        }
        // The result is true whenever load returns normally, so it carries no success information.
        return true;
    }
    
    /**
     * 获取缓存的整型数组数据（类型 0）
     *
     * @return 整型数组
     */
    public static int[] getIntData()
    {
        return intData;
    }
    
    /**
     * 获取缓存的二维整型表数据（类型 1）
     *
     * @return 二维整型数组
     */
    public static int[][] getIntTable()
    {
        return intTable;
    }
    
    /**
     * 获取缓存的二维字符串表数据（类型 2）
     *
     * @return 二维字符串数组
     */
    public static String[][] getStringTable()
    {
        return stringTable;
    }
    
    /**
     * 从资源文件中读取段落内容为字符串
     * <p>
     * 使用 UTF-8 编码解码。
     * </p>
     *
     * @param path         文件路径
     * @param sectionIndex 段落索引
     * @return 读取的文本内容，读取失败返回 null
     */
    private static String readText(String path, int sectionIndex)
    {
        try
        {
            byte[] buffer = null;
            buffer = ResourceIO.readResource(path, sectionIndex);
            // ResourceIO.readResource supplies the bytes of entry sectionIndex in path, which are
            // decoded as UTF-8.
            return new String(buffer, "UTF-8");
        }
        catch(Exception e)
        {
            // Any exception thrown by the read or the decode yields null.
            return null;
        }
    }

    /**
     * 解析带头部信息的二维整型表
     * <p>
     * 数据格式：
     * "类型>行数>列数>数据1*数据2*...*>数据1*数据2*...*>..."
     * </p>
     *
     * @param data 原始文本数据
     * @return 解析后的二维整型数组
     */
    private int[][] parseIntTable(String data)
    {
        int nextPos, oldPos;
        int i = 0, j = 0, k = 0, m = 0;
        // The header is type>rows>cols>, with each field ended by '>'. The type before the first
        // '>' is skipped here because parseType has already read it.
        oldPos = data.indexOf(headerSeparator, 0);
        nextPos = data.indexOf(headerSeparator, oldPos + 1);
        // rows and cols size the result, so the body must hold at most rows segments of at most
        // cols values each; otherwise the store below throws ArrayIndexOutOfBoundsException.
        int rows = Integer.parseInt(data.substring(oldPos + headerSeparator.length(), nextPos));
        oldPos = nextPos; i=oldPos;
        nextPos = data.indexOf(headerSeparator, oldPos + 1);
        int cols = Integer.parseInt(data.substring(oldPos + headerSeparator.length(), nextPos) );
        oldPos = nextPos + 1;        
        int[][] result = new int[rows][cols];
        Vector vData = new Vector(10);
        do 
        {
            // Worked example: "1>2>3>4*5*6*>7*8*9*>" reads rows 2 and cols 3, then splits the body
            // at each '>' into "4*5*6*" and "7*8*9*", giving {{4,5,6},{7,8,9}}. Any text after the
            // last '>' is dropped.
            nextPos = data.indexOf(headerSeparator, oldPos);
            if(nextPos >= 0)
            {
                vData.addElement(data.substring(oldPos, nextPos)); 
                oldPos = nextPos + 1;
            }
        }while(oldPos >= 0 && nextPos >= 0);
        for(i = 0;i < vData.size(); i++)
        {
            k = 0;
            m = 0;
            String s = (String)vData.elementAt(i);
            do 
            {
                // Each value must be followed by '*', so text after the last '*' in a segment is
                // ignored. Segments shorter than cols leave their remaining cells at 0.
                nextPos = s.indexOf(valueSeparator, k);
                if(nextPos >= 0)
                {
                    result[i][m] = Integer.parseInt( 
                            s.substring(k, nextPos) );
                    m++;
                    k = nextPos + 1;
                }
            }while(k >= 0 && nextPos >= 0);
        }
        
        return result;
    }

    /**
     * 解析带头部信息的二维字符串表
     * <p>
     * 数据格式：
     * "类型>行数>列数>数据1*数据2*...*>数据1*数据2*...*>..."
     * </p>
     *
     * @param data 原始文本数据
     * @return 解析后的二维字符串数组
     */
    private String[][] parseStringTable(String data)
    {
        int nextPos, oldPos;
        int i = 0, j = 0, k = 0, m = 0;
        oldPos = data.indexOf(headerSeparator, 0);
        nextPos = data.indexOf(headerSeparator, oldPos + 1);
        // The header is read exactly as in parseIntTable: rows lies between the first and second
        // '>', and cols between the second and third.
        int rows = Integer.parseInt(data.substring(oldPos + headerSeparator.length(), nextPos));
        oldPos = nextPos; i=oldPos;
        nextPos = data.indexOf(headerSeparator, oldPos + 1);
        int cols = Integer.parseInt(data.substring(oldPos + headerSeparator.length(), nextPos) );
        oldPos = nextPos + 1;        
        String[][] result = new String[rows][cols];
        Vector vData = new Vector(10);
        do
        {
            nextPos = data.indexOf(headerSeparator, oldPos);
            if(nextPos >= 0)
            {
                vData.addElement(data.substring(oldPos, nextPos)); 
                oldPos = nextPos + 1;
            }
        }while(oldPos >= 0 && nextPos >= 0);
        for(i = 0;i < vData.size(); i++)
        {
            k = 0;
            m = 0;
            String s = (String)vData.elementAt(i);
            do
            {
                nextPos = s.indexOf(valueSeparator, k);
                if(nextPos >= 0)
                {
                    // Splitting follows parseIntTable, but cells are kept as text, and cells that
                    // a short segment does not reach stay null.
                    result[i][m] = s.substring(k, nextPos);
                    m++;
                    k = nextPos + 1;
                }
            }while(k >= 0 && nextPos >= 0);
        }
        
        return result;
    }

    /**
     * 解析数据的类型标记
     * <p>
     * 从文本数据的第一段读取类型数字：
     * <ul>
     *     <li>0 — 整型数组</li>
     *     <li>1 — 二维整型表</li>
     *     <li>2 — 二维字符串表</li>
     * </ul>
     * </p>
     *
     * @param data 原始文本数据
     * @return 类型编号，解析失败返回 -1
     */
    private int parseType(String data)
    {
        int nextPos, oldPos;
        oldPos = 0;
        // oldPos is not used; the type is the text before the first '>'.
        nextPos = data.indexOf(headerSeparator, 0);
        
        try
        {
            // With no '>' at all, nextPos is -1 and substring throws, as does non-numeric text;
            // both are caught and give -1.
            return Integer.parseInt(data.substring(0, nextPos) );            
        }
        catch(Exception e)
        {
            return -1;
        }
    }
}
