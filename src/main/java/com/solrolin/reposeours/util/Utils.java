/*
 * Static helpers for an Android app, with no instance state. They write raw bytes under external
 * storage, read app-private files, and store strings in the default or a named SharedPreferences
 * file. They also turn a ControlBean into a URL-encoded text string and back, and convert between
 * text, hex strings, shorts and byte arrays. serialize and deSerialization share the static
 * startTime/endTime fields, so each call overwrites the other's timing. getByte chains isString
 * padding with change to build a byte array from an array of hex fields.
 */
package com.solrolin.reposeours.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solrolin.reposeours.bean.ControlBean;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;

public class Utils {
    /**
     * Written by both serialize and deSerialization; only the difference logged right after each
     * write is meaningful.
     */
    public static long startTime;
    public static long endTime;
    /**
     * Lookup table indexed by a nibble value 0 to 15, so index 10 gives 'A'.
     */
    static private String hexString = "0123456789ABCDEF";
    //控制器WiFi热点的地址，默认192.168.4.1:50，可用-Drepose.host/-Drepose.port指向别处
    public static String controllerHost = System.getProperty("repose.host", "192.168.4.1");
    public static int controllerPort = Integer.getInteger("repose.port", 50);

    /**
     * The path is relative to the external storage root. Any existing file is replaced rather than
     * appended to. Exceptions are printed and not thrown, so a caller cannot tell whether the
     * write succeeded.
     */
    public final static void createFileWithByte(byte[] SendBuff, String path) {
        File myFile = null;
        BufferedOutputStream bos = null;
        FileOutputStream fo = null;
        try {
            myFile = new File(Environment.getExternalStorageDirectory(), path);
            // Deleting first means a shorter buffer leaves no trailing bytes from an older, longer
            // file.
            if (myFile.exists()) {
                myFile.delete();
            }
            myFile.createNewFile();
            fo = new FileOutputStream(myFile);
            bos = new BufferedOutputStream(fo);
            bos.write(SendBuff);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public final static void RemoveFile(Context context, String path) {
        File myFile = new File(Environment.getExternalStorageDirectory(), path);
        if (myFile.exists()) {
            myFile.delete();
        }
    }

    /**
     * Reads a file from the app's private files directory in 1024-byte chunks. If the file is
     * missing, openFileInput throws before anything is written, so the method returns an empty
     * array rather than null.
     */
    public static byte[] getFileWithByte(Context context, String Filename) {
        byte[] byteData = new byte[1024];
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        try {
            FileInputStream is = context.openFileInput(Filename);
            int len;
            while ((len = is.read(byteData)) != -1) {
                bao.write(byteData, 0, len);
            }
            if (is != null)
                is.close();
            if (bao != null)
                bao.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bao.toByteArray();
    }

    private static final SharedPreferences getSharedPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static final void RemoveValue(Context context, String key) {
        SharedPreferences sharePre = getSharedPreference(context);
        SharedPreferences.Editor editor = sharePre.edit();
        editor.remove(key);
        if (!editor.commit()) {
            Log.e("移除Shared", "save " + key + " failed");
        }
    }

    /**
     * The key is removed with its own commit before the new value is put, so two commits happen
     * per call. The return value reflects only the second commit.
     */
    public static final boolean putValue(String key, String value,
                                         Context context) {
        RemoveValue(context, key);
        // A null value is stored as the empty string, so getValue later returns "" both for a null
        // that was saved and for a key never set.
        if (value == null) {
            value = "";
        }
        SharedPreferences sharePre = getSharedPreference(context);
        SharedPreferences.Editor editor = sharePre.edit();
        editor.putString(key, value);
        if (editor.commit()) {
            return true;
        } else {
            return false;
        }
    }

    public static final String getValue(String key, Context context) {
        SharedPreferences shared = getSharedPreference(context);
        String value = shared.getString(key, "");
        return value;
    }

    /**
     * Each name gets its own preferences file, and the string is stored under a key equal to that
     * file name.
     */
    public static void saveObject(String obj, Context context, String Filename) {
        //获取SharedPreferences对象
        SharedPreferences sp = context.getSharedPreferences(Filename,
                Context.MODE_PRIVATE);
        //存入数据
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Filename, obj);
        editor.commit();
    }

    public static String getObject(Context context, String filename) {
        //获取SharedPreferences对象
        SharedPreferences sp = context.getSharedPreferences(filename,
                Context.MODE_PRIVATE);
        // Unlike getValue, a missing entry here yields null rather than "".
        String obj = sp.getString(filename, null);
        return obj;
    }

    public static void RemoveObject(Context context, String filename) {
        //获取SharedPreferences对象
        SharedPreferences sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        //清空数据
        sp.edit().clear().commit();
    }

    /**
     * Java object serialization produces arbitrary bytes. Decoding them as ISO-8859-1 maps each
     * byte to exactly one char and loses nothing, and URL-encoding then makes the text printable
     * for storage. deSerialization must undo these steps in reverse order with the same two
     * charsets.
     */
    public static String serialize(ControlBean object) throws IOException {
        startTime = System.currentTimeMillis();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(object);
        String serStr = byteArrayOutputStream.toString("ISO-8859-1");
        serStr = URLEncoder.encode(serStr, "UTF-8");
        objectOutputStream.close();
        byteArrayOutputStream.close();
        Log.d("serial", "serialize str =" + serStr);
        endTime = System.currentTimeMillis();
        Log.d("serial", "序列化耗时为:" + (endTime - startTime));

        return serStr;
    }

    public static ControlBean deSerialization(String str) throws IOException,
            ClassNotFoundException {
        startTime = System.currentTimeMillis();
        // Reverses serialize: URL-decode, then take the ISO-8859-1 bytes to get back the exact
        // byte stream that ObjectOutputStream wrote.
        String redStr = URLDecoder.decode(str, "UTF-8");
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                redStr.getBytes("ISO-8859-1"));
        ObjectInputStream objectInputStream = new ObjectInputStream(
                byteArrayInputStream);
        // The cast throws ClassCastException if the stream holds some other serializable type.
        ControlBean b = (ControlBean) objectInputStream.readObject();
        objectInputStream.close();
        byteArrayInputStream.close();
        endTime = System.currentTimeMillis();
        Log.d("serial", "反序列化耗时为:" + (endTime - startTime));
        return b;
    }

    /**
     * Each byte of the string in the platform default charset becomes two uppercase hex digits,
     * high nibble first. For example "A" is byte 0x41, giving "41".
     */
    public static String encode(String bstr) {
        byte[] bs = bstr.getBytes();
        StringBuilder sb = new StringBuilder(bs.length * 2);
        for (int i = 0; i < bs.length; i++) {
            // The mask keeps the byte's high four bits before shifting, so a negative byte such as
            // 0xF3 gives index 15, not a sign-extended value.
            sb.append(hexString.charAt((bs[i] & 0xf0) >> 4));
            sb.append(hexString.charAt((bs[i] & 0x0f) >> 0));
        }
        return sb.toString();
    }

    public static void printHexString(byte[] b) {
        String[] mStrBytes = new String[b.length];
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF maps a negative byte to 0..255. For example, byte -1 gives "ff"
            // and is logged as "FF", while byte 5 gives "5" and is padded to "05".
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            mStrBytes[i] = hex.toUpperCase();
        }
        Log.d("toHexString", Arrays.toString(mStrBytes));
        return;
    }

    //将hex16进制的字符串转换成BYTE数组
    public static byte[] change(String hex) {
        byte[] bt = null;
        // A single hex digit is parsed on its own, so "A" yields the one byte 0x0A. Longer input
        // is read two digits per byte, for example "0A1F" gives {0x0A, 0x1F}.
        if (hex.length() == 1) {
            bt = new byte[1];
            bt[0] = (byte) (Integer.parseInt(hex, 16) & 0xff);
        } else {
            bt = new byte[hex.length() / 2];
            for (int i = 0; i < hex.length() / 2; i++) {
                bt[i] = (byte) (Integer.parseInt(hex.substring(i * 2, (i + 1) * 2), 16) & 0xff);
            }
        }
        return bt;
    }

    /**
     * The array is padded in place by isString, so the caller's array is changed. The joined hex
     * text is then parsed into bytes. For example, with s[0] = "1F" and s[2] = "3", the text
     * starts "001F" and the third field becomes "03".
     */
    public static byte[] getByte(String[] s) {

        s = Utils.isString(s);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < s.length; i++) {
            stringBuilder.append(s[i]);
        }
        Log.d("getByte", stringBuilder.toString());
        return Utils.change(stringBuilder.toString());
    }

    //判断字符串
    public static String[] isString(String[] s) {
        if (s[0].length() == 3) {
            s[0] = "0" + s[0];
        } else if (s[0].length() == 2) {
            s[0] = "00" + s[0];
        } else if (s[0].length() == 1) {
            s[0] = "000" + s[0];
        }
        if (s[1].length() == 3) {
            s[1] = "0" + s[1];
        } else if (s[1].length() == 2) {
            s[1] = "00" + s[1];
        } else if (s[1].length() == 1) {
            s[1] = "000" + s[1];
        }
        if (s[4].length() == 3) {
            s[4] = "0" + s[4];
        } else if (s[4].length() == 2) {
            s[4] = "00" + s[4];
        } else if (s[4].length() == 1) {
            s[4] = "000" + s[4];
        }
        if (s[5].length() == 3) {
            s[5] = "0" + s[5];
        } else if (s[5].length() == 2) {
            s[5] = "00" + s[5];
        } else if (s[5].length() == 1) {
            s[5] = "000" + s[5];
        }
        if (s[8].length() == 3) {
            s[8] = "0" + s[8];
        } else if (s[8].length() == 2) {
            s[8] = "00" + s[8];
        } else if (s[8].length() == 1) {
            s[8] = "000" + s[8];
        }
        if (s[9].length() == 3) {
            s[9] = "0" + s[9];
        } else if (s[9].length() == 2) {
            s[9] = "00" + s[9];
        } else if (s[9].length() == 1) {
            s[9] = "000" + s[9];
        }

        // Runs after the four-digit padding, so it only pads the other fields. Any one-digit entry
        // becomes two digits, which is one byte.
        for (int i = 0; i < s.length; i++) {
            if (s[i].length() == 1) {
                s[i] = "0" + s[i];
            }
        }
        return s;
    }


    /**
     * Big-endian: i = 0 takes the bits shifted right by 8 and i = 1 the low 8 bits. For example
     * 0x1234 gives {0x12, 0x34}.
     */
    public static byte[] shortToByteArray(short s) {
        byte[] targets = new byte[2];
        for (int i = 0; i < 2; i++) {
            int offset = (targets.length - 1 - i) * 8;
            targets[i] = (byte) ((s >>> offset) & 0xff);
        }
        return targets;
    }


    /**
     * Same big-endian layout as shortToByteArray, two bytes per element, so the output is twice
     * the input length.
     */
    public static byte[] shortArrayToByteArray(short[] shortArray) {
        int len = shortArray.length;
        byte[] bytes = new byte[len << 1];
        for (int i = 0; i < len; i++) {
            bytes[i * 2] = (byte) ((shortArray[i]) >> 8);
            bytes[i * 2 + 1] = (byte) ((shortArray[i]) >> 0);
        }
        return bytes;
    }

    public static byte[] shortArrayToByteArray(int[] shortArray) {
        int len = shortArray.length;
        byte[] bytes = new byte[len << 1];
        for (int i = 0; i < len; i++) {
            // Each int is first cut to its low 16 bits. For example 70000 (0x11170) becomes
            // 0x1170, giving {0x11, 0x70}.
            bytes[i * 2] = (byte) ((short) (shortArray[i]) >> 8);
            bytes[i * 2 + 1] = (byte) ((short) (shortArray[i]) >> 0);
        }
        return bytes;
    }


    /**
     * Keeps only the low 8 bits of each UTF-16 char. 'A' gives 65, while a char above 0xFF such as
     * U+4E2D gives 0x2D.
     */
    public static byte[] stringToAscii(String value) {
        char[] chars = value.toCharArray(); //将字符串转为字符数组
        byte[] bytes = new byte[chars.length];

        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        return bytes;
    }
}
