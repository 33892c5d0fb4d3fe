/*
 * Tests BiofUtil round trips through the local services: encrypt then decrypt, encrypt then phone
 * decrypt, and sign then verify. It also checks the version line that main prints and the "-9"
 * result for input that is not ciphertext.
 */
package com.sx.ldlsc.biof;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.sx.ldlsc.EncryptConf;
import com.sx.ldlsc.StubTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class BiofUtilTest extends StubTest {

    @Test
    public void mainPrintsTheVersionLine() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Output goes to a buffer so it can be compared, and the finally block restores the real
        // System.out even if main throws.
        System.setOut(new PrintStream(buf));
        try {
            BiofUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("==================Version 1.1======================", buf.toString().trim());
    }

    @Test
    public void encryptThenDecryptGivesTheTextOrItsPartBack() {
        // The &, < and > characters check that XML-special characters survive the SOAP round trip.
        String encrypted = BiofUtil.dataEncrypt("user01", "110101199001011234 & <name>");
        // "-9" is the error result, as the last test shows, so this rules out a failed encryption
        // before decrypting.
        assertNotEquals("-9", encrypted);
        assertEquals("110101199001011234 & <name>", BiofUtil.dataDecrypt("user01", encrypted));
        // With start 6 and length 4, only part of the plaintext comes back: characters 0 to 5 are
        // 110101, so characters 6 to 9 give 1990.
        assertEquals("1990", BiofUtil.dataDecrypt(EncryptConf.sysId, "user01", encrypted, EncryptConf.sxexArgs, "6", "4", EncryptConf.sxwsdl));
        // Chinese text checks that non-ASCII characters survive the round trip as well.
        assertEquals("张三", BiofUtil.dataDecrypt("user01", BiofUtil.dataEncrypt("user01", "张三")));
    }

    @Test
    public void phoneDecryptGivesTheEncryptedNumberBack() {
        assertEquals("13800138000", BiofUtil.phoneDecrypt("user01", BiofUtil.dataEncrypt("user01", "13800138000")));
    }

    @Test
    public void verifyAcceptsTheSignedTextOnly() {
        String sign = BiofUtil.sign("user01", "pay 100");
        assertEquals("true", BiofUtil.verify("user01", "pay 100", sign));
        assertEquals("false", BiofUtil.verify("user01", "pay 900", sign));
    }

    @Test
    public void textThatIsNotCiphertextGivesMinus9() {
        assertEquals("-9", BiofUtil.dataDecrypt("user01", "not ciphertext"));
    }
}
