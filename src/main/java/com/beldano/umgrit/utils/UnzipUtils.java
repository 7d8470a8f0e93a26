/*
 * Copies every entry of a zip archive from the app's assets into a directory on disk, reading
 * entries in order through one ZipInputStream and one reused 1 MB buffer. Directory entries become
 * folders and file entries become files. A file that already exists at the target path is left
 * untouched.
 */
package com.beldano.umgrit.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtils {

    // assest内的文件名 ；  要解压到的路径
    public static boolean unZip(Context context, String zipFile, String targetDir) throws IOException {
        // 根据路径new一个file对象

        int BUFFER = 1024 * 1024; // 这里缓冲区我们使用1MB
        File file = new File(targetDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        InputStream inputStream = context.getAssets().open(zipFile);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);

        ZipEntry ze = zipInputStream.getNextEntry(); // 获取 zip 条目
        byte[] b = new byte[BUFFER];


        // getNextEntry returns null after the last entry, which ends the loop.
        while (ze != null) {
            if (ze.isDirectory()) {
                File zfile = new File(targetDir + File.separator + ze.getName());
                if (!zfile.exists()) {
                    zfile.mkdir();
                }
            }else {
                File zfile = new File(targetDir + File.separator + ze.getName());
                // 已存在的文件不覆盖
                if (!zfile.exists()) {
                    zfile.getParentFile().mkdirs();
                    zfile.createNewFile();
                    // 创建输出流
                    FileOutputStream out = new FileOutputStream(zfile);
                    int len;
                    // 开始读取 zip 文件，并逐项写入到指定的位置
                    while ((len = zipInputStream.read(b)) != -1) {
                        out.write(b, 0, len);
                    }
                    // 关闭输出流
                    out.close();
                }
            }
            ze = zipInputStream.getNextEntry();
        }

        // 关闭 zipInputStream
        zipInputStream.close();


        return true;
    }
}
