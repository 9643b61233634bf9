/*
 * Reports whether a file or directory exists at the given path.
 */
package com.landeto.utilities;

import java.io.File;

public class FilepathValidator {
    public static boolean verifyFilepathExists (String filepath) {
        File file = new File(filepath);
        boolean exists = file.exists();
        return exists;
    }
}
