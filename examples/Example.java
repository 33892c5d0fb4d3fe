/*
 * Calls the library's encryption, signing, text-message and phone-number functions and prints each
 * result. The ciphertext from the first dataEncrypt feeds dataDecrypt and phoneDecrypt, and the
 * signature feeds verify, so those calls must stay after the calls that produce their input.
 */
import com.sx.ldlsc.EncryptConf;
import com.sx.ldlsc.biof.BiofUtil;
import com.sx.ldlsc.capinfo.CapinfoUtils;

//调用库的每项功能一次并打印结果；先启动替身服务 java stubs/ServiceStub.java
public class Example {

    public static void main(String[] args) throws Exception {
        String encrypted = BiofUtil.dataEncrypt("user01", "13800138000");
        System.out.println("dataEncrypt: " + encrypted);
        System.out.println("dataDecrypt: " + BiofUtil.dataDecrypt("user01", encrypted));
        String sign = BiofUtil.sign("user01", "13800138000");
        System.out.println("sign: " + sign);
        // The user and text are the same as in the sign call, so this prints true, while a changed
        // text prints false.
        System.out.println("verify: " + BiofUtil.verify("user01", "13800138000", sign));
        System.out.println("phoneDecrypt: " + BiofUtil.phoneDecrypt("user01", encrypted));
        System.out.println("senMessage_ww: " + CapinfoUtils.senMessage_ww(new String[]{"user01", "user02"}, "明天9点开会", "001"));
        System.out.println("senMessage_nw: " + CapinfoUtils.senMessage_nw("13800138000", "验证码 123456", "1", "login"));
        System.out.println("getPhoneNumber_ww: " + CapinfoUtils.getPhoneNumber_ww("8d9e7b2ab3c31a4f0b61de3a2cbd5a8e"));
        System.out.println("getPhoneNumber_nw: " + CapinfoUtils.getPhoneNumber_nw("2f1acd3e8c2e5b0f8a67c4a8d0f3e911", EncryptConf.nw_keyId));
    }
}
