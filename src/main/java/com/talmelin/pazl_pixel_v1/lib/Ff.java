/*
 * Byte helpers for assets: they read an asset fully into memory and can XOR it with a repeating
 * key given as a hex string. XOR is its own inverse, so enCrypt both scrambles and restores data
 * when given the same key.
 */
package com.talmelin.pazl_pixel_v1.lib;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Ff {


        //получение массива байт из файла и возможность расподавания
        public static byte[] getBytesAssets(Context c, String assetsImg) throws IOException {
            // try-with-resources closes the asset stream even when reading fails, and any
            // IOException reaches the caller.
            try (InputStream in = c.getAssets().open(assetsImg)) {
                return getBytes(in);
            }
        }
    public static byte[] getBytesAssets(Context c, String assetsImg, String keyEn) throws IOException {
        return enCrypt(getBytesAssets(c, assetsImg), keyEn);
    }

        public static byte[] getBytes(InputStream inputStream) throws IOException {
            // For an in-memory stream, available() is the exact remaining count, so a single read
            // fills the array. Other streams are copied in 1024-byte chunks until read returns -1.
            if (inputStream instanceof ByteArrayInputStream) {
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer, 0, size);
                return buffer;
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte buffer[] = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            return outputStream.toByteArray();
        }

        public static byte[] enCrypt(byte[] source, byte[] key) {
            byte[] out = new byte[source.length];
            //keyH - позиция в ключе
            for (int i = 0, keyH = 0; i < source.length; i++, keyH++) {
                // при достижении конца массива словаря возвращаемся в начало
                if (keyH == key.length) keyH = 0;
                // Example: a 5-byte source with a 2-byte key uses key indexes 0, 1, 0, 1, 0.
                out[i] = (byte) (source[i] ^ key[keyH]);
            }
            return out;
        }

        public static byte[] enCrypt(byte[] source, String pass) {
            // from convert Hex string to byte array
            int len = pass.length() / 2;
            byte[] k =  new byte[len];
            for (int i = 0; i < len; i++) {
                // Each pair of hex digits makes one byte, high digit first, and an odd trailing
                // digit is dropped. Example: "1aff" gives 0x1A and 0xFF, stored as 26 and -1.
                int b = (Character.digit(pass.charAt(i * 2), 16) << 4)
                        | Character.digit(pass.charAt(i * 2 + 1), 16);
                // This maps 128 to 255 onto -128 to -1, the same result the byte cast alone would
                // keep.
                if (b > Byte.MAX_VALUE) b -= 256;
                k[i] = (byte) b;
            }
            return enCrypt(source, k);
        }


}
