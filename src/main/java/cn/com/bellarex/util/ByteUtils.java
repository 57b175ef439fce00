/*
 * Converts between byte arrays, little-endian integers and hexadecimal strings.
 */
package cn.com.bellarex.util;

public class ByteUtils
{
	private static String HEX_CHARS = "0123456789ABCDEF";
	
	public static short readShort(byte[] data, int pos)
	{
		// Little-endian: the low byte at pos is masked to 0–255, and the high byte at pos+1 keeps
		// its sign. {0x34, 0x12} gives 0x1234, and {0x00, 0xFF} gives -256.
		return (short) ((data[pos + 1] << 8) | data[pos + 0] & 0xff);
	}

	public static byte[] intToBytes(int value)
	{
		// Low byte first: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
		return new byte[]
		{ (byte) (value & 0xFF), (byte) ((value & 0xff00) >> 8),
			(byte) ((value & 0xff0000) >> 16), (byte) ((value & 0xff000000) >> 24) };
	}
	
    /**
     * 返回十六进制字符串
     */
    public static String bytesToHex(byte[] data) 
    {
    	// Lowercase, two digits per byte: {0x0A, 0xFF} gives "0aff". Null input gives null.
    	String strRet = null;
    	if (data != null)
    	{
    		StringBuffer sb = new StringBuffer ();
    		for (int i = 0; i < data.length; i++) 
    		{
    			String hex = Integer.toHexString (data[i] & 0xFF);
    			if (hex.length () < 2) 
    			{
    				sb.append (0);
    			}
    			sb.append (hex);
    		}
    		strRet = sb.toString ();
    	}
        return strRet;
    }
    
    /** 
     * 转化16进制字符串到二进制数组。
     */
    public static byte[] hexToBytes (String strIn) 
    {
    	byte[] arrRet = null;
    	
    	// Upper-casing first makes case irrelevant. An odd trailing digit is dropped, so "0aF"
    	// gives {0x0A}.
    	if (strIn != null)
    	{
	        strIn = strIn.toUpperCase ();
	        int iLen = strIn.length () / 2;
	        char[] arrCh = strIn.toCharArray ();
	        arrRet = new byte[iLen];
	        
	        for (int i = 0; i < iLen; i ++) 
	        {
	            int p = 2 * i;
	            arrRet[i] = (byte) (hexCharToByte (arrCh[p]) << 4 | hexCharToByte (arrCh[p + 1]));
	        }
    	}
    	
        return arrRet;
    }

    public static byte hexCharToByte (char clch) 
    {
        // Gives 0–15 for '0'–'9' and 'A'–'F', and -1 for any other character, including lowercase
        // letters.
        return (byte) HEX_CHARS.indexOf (clch);
    }
}
