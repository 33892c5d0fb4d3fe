/*
 * Checks that EncryptConf still reads encrypt.properties when its class is loaded from a folder
 * whose path contains a space. The class and the properties file are copied from target/classes,
 * so the build must have run first.
 */
package com.sx.ldlsc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class EncryptConfTest {

    @Test
    public void settingsAreReadFromAFolderWithASpaceInItsName(@TempDir Path tmp) throws Exception {
        Path dir = tmp.resolve("ldlsc conf");
        Files.createDirectories(dir.resolve("com/sx/ldlsc"));
        Files.copy(Paths.get("target/classes/encrypt.properties"), dir.resolve("encrypt.properties"));
        Files.copy(Paths.get("target/classes/com/sx/ldlsc/EncryptConf.class"), dir.resolve("com/sx/ldlsc/EncryptConf.class"));
        // A null parent leaves only the bootstrap loader above this loader, so EncryptConf and its
        // properties can come only from the copied folder. The field is then compared with the one
        // in the normally loaded class.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL()}, null)) {
            Class<?> conf = Class.forName("com.sx.ldlsc.EncryptConf", true, loader);
            assertEquals(EncryptConf.sxwsdl, conf.getField("sxwsdl").get(null));
        }
    }
}
