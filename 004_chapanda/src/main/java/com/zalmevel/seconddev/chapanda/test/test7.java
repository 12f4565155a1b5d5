/*
 * Reads a local file fully into memory and prints its byte count, using a buffered read loop that
 * collects chunks in a ByteArrayOutputStream. A random UUID is printed first and is unrelated to
 * the file.
 */
package com.zalmevel.seconddev.chapanda.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class test7 {


    public static void main(String[] args) {

        String uuid = UUID.randomUUID().toString();
        System.out.println("uid:" + uuid);


        String filePath = "/Users/demo/Downloads/20250715/示例考勤模块开发需求.docx"; // 替换为你的文件路径

        try {
            // 创建 File 对象并转换为 InputStream
            InputStream inputStream = new FileInputStream(new File(filePath));

            // The whole file ends up in one array, so memory use grows with file size.
            byte[] data = convertInputStreamToBytes(inputStream);
            System.out.println("data:" + data.length);

            System.out.println("文件已成功转换为 InputStream");

            // 使用完毕后关闭流
            inputStream.close();
        } catch (FileNotFoundException e) {
            // Reached for a missing path. This handler must come before the IOException one
            // because FileNotFoundException is a subclass of it.
            System.err.println("文件未找到: " + e.getMessage());
        } catch (IOException e) {
            System.err.println("IO 异常: " + e.getMessage());
        }
    }

    public static byte[] convertInputStreamToBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        System.out.println("inputStream2:{}" + inputStream.available());
        byte[] buffer = new byte[4096]; // 缓冲区大小
        int bytesRead;
        // read returns -1 only at end of stream. For a 10000-byte file the loop might copy 4096,
        // 4096 and then 1808 bytes.
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteStream.write(buffer, 0, bytesRead);
        }
        System.out.println("byteStream:{}" + byteStream.toByteArray().length);
        return byteStream.toByteArray();
    }
}
