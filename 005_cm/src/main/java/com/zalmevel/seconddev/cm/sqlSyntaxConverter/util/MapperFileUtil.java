package com.zalmevel.seconddev.cm.sqlSyntaxConverter.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * mapper 文件读写
 */
public class MapperFileUtil {

    /** 按 UTF-8 读出文件全文，换行统一为 \n */
    public static String readFromFile(String path) throws IOException {
        // Unifying line endings lets later searches treat files saved with \r\n or \n alike. A
        // lone \r is kept.
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8).replace("\r\n", "\n");
    }
}
