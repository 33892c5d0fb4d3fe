/*
 * Calls a remote SOAP service to decrypt a phone value, encrypt and decrypt data, and sign data or
 * verify a signature. Each operation builds its request body from escaped parameters, wraps it
 * with soapXML, sends it with soapPost and reads one result element with parseXML. Each public
 * operation has a full overload and a short overload that fills the system id, extra arguments and
 * endpoint from EncryptConf. Any failure yields the string "-9", which the caller cannot tell
 * apart from a service that returns "-9" itself.
 */
package com.sx.ldlsc.biof;

import com.sx.ldlsc.EncryptConf;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class BiofUtil {

    //拼装成完整的SOAP XML字符串
    private static String soapXML(String soapBody) {
        StringBuffer sb = new StringBuffer("");
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<soap:Envelope xmlns:api='http://demo.ls.com/' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'>");
        sb.append("<soap:Body>");
        // The body is inserted verbatim, so it must already be well-formed markup; each operation
        // below escapes its values with xmlText before building it.
        sb.append(soapBody);
        sb.append("</soap:Body>");
        sb.append("</soap:Envelope>");
        return sb.toString();
    }


    //转义XML文本中的特殊字符
    private static String xmlText(String value) {
        // Ampersand is replaced first so that the entities made by later replacements are not
        // escaped again: "<" becomes "&lt;", not "&amp;lt;". String.valueOf turns null into the
        // literal text "null".
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }


    //解析接口返回的SOAP XML
    private static String parseXML(String xml, String parentName, String childName) throws DocumentException, SAXException {
        SAXReader sx = new SAXReader();  //创建一个SAXReader对象
        // Any DOCTYPE in the response makes parsing fail, and the caller then returns -9.
        sx.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = sx.read(new StringReader(xml));  //创建一个Document对象读取接口返回的SOAPXML数据流
        Element e = doc.getRootElement();  //获取根目录
        Element el = e.element("Body"); // 获取根目录下的Body子元素
        // dom4j's element returns null when no child has that name, and the next call then throws
        // NullPointerException, which the callers turn into -9.
        el = el.element(parentName).element(childName);  //根据元素名称获取元素
        // getText returns this element's own text content.
        return el.getText();
    }


    //发送Post请求
    private static String soapPost(String xml, String wsdl) throws Exception {
        URL url = new URL(wsdl);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        conn.setRequestMethod("POST");//采用post方法
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        // Writing to the connection's output stream sends the request. getInputStream below then
        // waits for the reply and throws IOException on an error status such as 500, so SOAP
        // faults reach callers as -9.
        dos.write(xml.getBytes("utf-8"));
        dos.flush();
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
        String line = null;
        StringBuffer strBuf = new StringBuffer();
        // readLine drops line terminators, so a multi-line reply is joined with no separator, and
        // any line breaks inside the result text are lost.
        while ((line = reader.readLine()) != null) {
            strBuf.append(line);
        }
        dos.close();
        reader.close();

        return strBuf.toString();
    }


    //电话解密
    public static String phoneDecrypt(String userID, String encryptedData, String exArgs, String wsdl) {
        StringBuffer sb = new StringBuffer("");
        sb.append("<DecryptData1  xmlns=\"http://www.w3.org/\">");
        sb.append(" <userID>" + xmlText(userID) + "</userID>");                  //此处为登陆ID
        sb.append("<encryptedData>" + xmlText(encryptedData) + "</encryptedData>");
        sb.append("<exArgs>" + xmlText(exArgs) + "</exArgs>");
        // The space before > in a closing tag is allowed by XML, so these tags still match their
        // opening tags.
        sb.append(" </DecryptData1 >");

        String soapXML = soapXML(sb.toString());

        //发送Post请求并获取接口返回的XML数据
        try {
            // Expects the reply as Body/DecryptData1Response/DecryptData1Result. Network, HTTP,
            // parse and lookup failures all end here as -9.
            return parseXML(soapPost(soapXML, wsdl), "DecryptData1Response", "DecryptData1Result");
        } catch (Exception e) {
            return "-9";
        }

    }

    public static String phoneDecrypt(String userID, String encryptedData) {
        // Uses the bf settings, unlike the other short overloads, which share sysId, sxexArgs and
        // sxwsdl.
        return phoneDecrypt(userID, encryptedData, EncryptConf.bfexArgs, EncryptConf.bfwsdl);
    }

    //数据加密
    public static String dataEncrypt(String sysID, String userID, String encryptedData, String exArgs, String wsdl) {
        StringBuffer sb = new StringBuffer("");
        sb.append("<Encrypt xmlns=\"www.bjrbj.gov.cn\">");
        sb.append("<sysId>" + xmlText(sysID) + "</sysId>");
        sb.append("<userId>" + xmlText(userID) + "</userId>");                  //此处为登陆ID
        sb.append("<source>" + xmlText(encryptedData) + "</source>");
        sb.append("<exArgs>" + xmlText(exArgs) + "</exArgs>");
        sb.append(" </Encrypt >");

        String soapXML = soapXML(sb.toString());

        //发送Post请求并获取接口返回的XML数据
        try {
            // Reads Body/EncryptResponse/EncryptResult; every exception becomes -9.
            return parseXML(soapPost(soapXML, wsdl), "EncryptResponse", "EncryptResult");
        } catch (Exception e) {
            return "-9";
        }

    }

    public static String dataEncrypt(String userID, String encryptedData) {
        return dataEncrypt(EncryptConf.sysId, userID, encryptedData, EncryptConf.sxexArgs, EncryptConf.sxwsdl);

    }

    //数据解密
    public static String dataDecrypt(String sysId,String userId,String source,String exArgs,String startIndex,String length, String wsdl) {
        StringBuffer sb = new StringBuffer("");
        sb.append("<Decrypt xmlns=\"www.bjrbj.gov.cn\">");
        sb.append("<sysId>" + xmlText(sysId) + "</sysId>");
        sb.append("<userId>" + xmlText(userId) + "</userId>");
        sb.append("<source>" + xmlText(source) + "</source>");
        sb.append("<exArgs>" + xmlText(exArgs) + "</exArgs>");
        sb.append("<startIndex>" + xmlText(startIndex) + "</startIndex>"); //返回的解密数据范围
        sb.append("<length>" + xmlText(length) + "</length>");             //由startIndex和length参数控制。
        sb.append("</Decrypt >");

        String soapXML = soapXML(sb.toString());

        //发送Post请求并获取接口返回的XML数据
        try {
            return parseXML(soapPost(soapXML, wsdl), "DecryptResponse", "DecryptResult");
        } catch (Exception e) {
            return "-9";
        }

    }

    public static String dataDecrypt(String userId, String source) {
        // Sends the strings "0" and "0" as startIndex and length.
        return dataDecrypt(EncryptConf.sysId, userId, source, EncryptConf.sxexArgs, "0", "0", EncryptConf.sxwsdl);
    }

    //签名
    public static String sign(String sysId,String userId,String source,String exArgs,String wsdl) {
        StringBuffer sb = new StringBuffer("");
        sb.append("<Sign xmlns=\"www.bjrbj.gov.cn\">");
        sb.append("<sysId>" + xmlText(sysId) + "</sysId>");
        sb.append("<userId>" + xmlText(userId) + "</userId>");                  //此处为登陆ID
        sb.append("<source>" + xmlText(source) + "</source>");
        sb.append("<exArgs>" + xmlText(exArgs) + "</exArgs>");
        sb.append("</Sign >");

        String soapXML = soapXML(sb.toString());

        //发送Post请求并获取接口返回的XML数据
        try {
            // Reads Body/SignResponse/SignResult. The returned signature is what verify later
            // takes as its sign argument.
            return parseXML(soapPost(soapXML, wsdl), "SignResponse", "SignResult");
        } catch (Exception e) {
            return "-9";
        }

    }

    public static String sign(String userId, String source) {
        return sign(EncryptConf.sysId, userId, source, EncryptConf.sxexArgs, EncryptConf.sxwsdl);
    }

    //核验签名
    public static String verify(String sysId,String userId,String source,String sign,String exArgs,String wsdl) {
        StringBuffer sb = new StringBuffer("");
        sb.append("<Verify xmlns=\"www.bjrbj.gov.cn\">");
        sb.append("<sysId>" + xmlText(sysId) + "</sysId>");
        sb.append("<userId>" + xmlText(userId) + "</userId>");                  //此处为登陆ID
        sb.append("<source>" + xmlText(source) + "</source>");
        sb.append("<sign>" + xmlText(sign) + "</sign>");
        sb.append("<exArgs>" + xmlText(exArgs) + "</exArgs>");
        sb.append("</Verify >");

        String soapXML = soapXML(sb.toString());


        //发送Post请求并获取接口返回的XML数据
        try {
            // Reads Body/VerifyResponse/VerifyResult as text; the caller interprets that value.
            return parseXML(soapPost(soapXML, wsdl), "VerifyResponse", "VerifyResult");
        } catch (Exception e) {
            return "-9";
        }

    }

    public static String verify(String userId, String source, String sign) {
        return verify(EncryptConf.sysId, userId, source, sign, EncryptConf.sxexArgs, EncryptConf.sxwsdl);
    }


    /**
     * Only prints a version banner; it calls no service.
     */
    public static void main(String[] args) {
        System.out.println("==================Version 1.1======================");
    }

}
