/*
 * Compresses byte arrays to GZIP and back entirely in memory, and XORs a key over the leading
 * bytes of a buffer. The request code combines them: a body is gzipped and then XORed, and a reply
 * is XORed with the matching key and then gunzipped. I/O failures are logged and reported by
 * returning null instead of being thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils
{
    private static Throwable trace = new Throwable();
    
	/**
     * 功能: 数据进行GZIP压缩过程 
     * 参数：data - 需要压缩的数据
     * 返回：压缩后的数据
     */
    public static byte[] gzip(byte[] data)
    {
        byte[] retArr = null;
        ByteArrayInputStream bis = null;
        ByteArrayOutputStream baos = null;
        GZIPOutputStream gos = null;
        try
        {
            bis = new ByteArrayInputStream(data);
            baos = new ByteArrayOutputStream();
            gos = new GZIPOutputStream(baos);
            // Input is copied in 8192-byte chunks; the chunk size bounds only the copy buffer, not
            // the input size.
            byte[] buf = new byte[8192];
            int num = -1;
            while ((num = bis.read(buf)) != -1)
            {
                gos.write(buf, 0, num);
            }
            // 写入结束块和尾部
            gos.finish();
            gos.flush();
            // The bytes are taken only after finish, so the array holds a complete stream with its
            // trailer; on an IOException retArr stays null.
            retArr = baos.toByteArray();
        }
        catch (IOException e1)
        {
            Logger.error("IflyHelper", "gZip() error!", e1);
        }
        catch (NumberFormatException e2)
        {
            Logger.error("IflyHelper", "gZip() error!", e2);
        }
        finally
        {
            // Streams are closed in reverse order of creation, and close errors are ignored
            // because the result was already captured.
            if (gos != null)
            {
                try
                {
                    gos.close();
                }
                catch (IOException e)
                {
                }
            }
            if (baos != null)
            {
                try
                {
                    baos.flush();
                    baos.close();
                }
                catch (IOException e)
                {
                }
            }
            if (bis != null)
            {
                try
                {
                    bis.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        return retArr;
    }
    
    /**
     *  异或操作
     * 
     * @param content
     *            - 待异或数据，前 xor.length 个字节被原地异或
     * @param xor
     *            - 异或密钥，长度不得超过待异或数据
     * @return 异或后的数据；密钥为空或长于待异或数据时返回 null
     */
    public static final byte[] xor(byte[] content, byte[] xor)
    {
        // 密钥为空或长于待异或数据时不处理
        if (xor == null || xor.length == 0 || xor.length > content.length)
        {
            return null;
        }
        // 遍历异或
        for (int i = 0; i < xor.length; i++)
        {
            // Only the first xor.length bytes change, in place, so the caller's array is altered
            // and the same array is returned; XORing again with the same key restores it.
            content[i] = (byte) (content[i] ^ xor[i]);
        }
        return content;
    }
    
    /**
     * 数据GUNZIP解压过程
     * 
     * @param data
     *            需要解压的数据
     * @return 解压过后的数据
     */
    public static byte[] gunzip(byte[] data)
    {
        byte[] retArr = null;
        int num = -1;
        // The output buffer starts at 100 times the compressed size, so 200 input bytes give a
        // 20000-byte buffer.
        byte[] tempBuf = new byte[data.length * 100];
        int offset = 0;
        DataInputStream dis = null;
        ByteArrayInputStream bis = null;
        GZIPInputStream gis = null;
        try
        {
            bis = new ByteArrayInputStream(data);
            gis = new GZIPInputStream(bis);
            dis = new DataInputStream(gis);
            while ((num = dis.read(tempBuf, offset, tempBuf.length - offset)) != -1)
            {
                offset += num;
                // When a read fills the buffer exactly its capacity doubles, so the next read
                // always has room; 20000 becomes 40000.
                if (offset == tempBuf.length)
                {
                    tempBuf = Arrays.copyOf(tempBuf, tempBuf.length * 2);
                }
            }
            // The result is trimmed to the bytes actually read, so spare buffer space never
            // reaches the caller.
            retArr = new byte[offset];
            System.arraycopy(tempBuf, 0, retArr, 0, offset);
        }
        catch (IOException e)
        {
            Logger.error("IflyHelper", "unGZip() error!", e);
        }
        finally
        {
        	if (dis != null)
        	{
            	try
                {
            		dis.close();
                }
                catch (IOException e)
                {
                }
        	}
            if (bis != null)
            {
                try
                {
                    bis.close();
                }
                catch (IOException e)
                {
                }
            }
            if (gis != null)
            {
            	try
                {
            		gis.close();
                }
                catch (IOException e)
                {
                }
            }
            
        }
        return retArr;
    }

}
