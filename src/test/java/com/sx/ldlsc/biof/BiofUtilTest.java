package com.sx.ldlsc.biof;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class BiofUtilTest {

    @Test
    public void mainPrintsTheVersionLine() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            BiofUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("==================Version 1.1======================", buf.toString().trim());
    }
}
