/*
 * Sends SMS messages through two SOAP endpoints and looks up phone numbers through two Axis RPC
 * calls. The SMS methods build envelopes by hand, post them with soapPost, and pull the reply text
 * out by namespace-aware XPath. On any failure they return "-90". The phone lookups send a small
 * XML document as a single string argument and let exceptions propagate. Endpoints, credentials
 * and operation names come from EncryptConf, and each outgoing request is logged with its password
 * masked.
 */
package com.sx.ldlsc.capinfo;

import com.sx.ldlsc.EncryptConf;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.components.logger.LogFactory;
import org.apache.axis.encoding.XMLType;
import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.xpath.DefaultXPath;
import org.xml.sax.SAXException;

public class CapinfoUtils {
    /**
     * Logs under Axis's timing category name, so these messages follow whatever log configuration
     * that category has.
     */
    private static Log log = LogFactory.getLog("org.apache.axis.TIME");

    private static String xmlText(String value) {
        // Ampersand goes first so that entities added by later replacements are not escaped again;
        // null becomes the text "null".
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static String parseXML_ww(String xml) throws DocumentException, SAXException {
        SAXReader reader = new SAXReader();
        reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = reader.read(new StringReader(xml));
        // Searches the whole document for sendMessageResponse. The ns1 prefix only has to match
        // the mapping set on the next line, not the prefix the server writes.
        DefaultXPath xpath = new DefaultXPath("//ns1:sendMessageResponse");
        xpath.setNamespaceURIs(Collections.singletonMap("ns1", "http://client.rbj.capinfo.com"));
        List list = xpath.selectNodes(doc);
        // With no match, get(0) throws IndexOutOfBoundsException; a missing "out" child makes
        // getText throw NullPointerException. Either way the caller returns -90.
        Element o = (Element) list.get(0);
        return o.element("out").getText();
    }

    private static String parseXML_nw(String xml) throws DocumentException, SAXException {
        SAXReader reader = new SAXReader();
        reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = reader.read(new StringReader(xml));
        DefaultXPath xpath = new DefaultXPath("//ns2:sendMessageResponse");
        // The namespace URI, including its trailing slash, must match the response exactly or no
        // node is found.
        xpath.setNamespaceURIs(Collections.singletonMap("ns2", "http://impl.service.worker.smsys.capinfo.com/"));
        List list = xpath.selectNodes(doc);
        Element o = (Element) list.get(0);
        // Reads the "return" child, which holds this endpoint's result.
        return o.element("return").getText();
    }


    //发送Post请求
    public static String soapPost(String xml, String wsdl) throws Exception {
        URL url = new URL(wsdl);


        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        conn.setRequestMethod("POST");//采用post方法
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        dos.write(xml.getBytes("utf-8"));
        dos.flush();
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
        String line = null;
        StringBuffer strBuf = new StringBuffer();
        // Line terminators are dropped, so a multi-line reply is joined into one string.
        while ((line = reader.readLine()) != null) {
            strBuf.append(line);
        }
        dos.close();
        reader.close();
        // Logs the complete raw reply at info level.
        log.info("return:" + strBuf.toString());

        return strBuf.toString();
    }


    /**
     * 发送短信，接口地址取自SXww_dxwsdl
     */
    public static String senMessage_ww(String[] userid, String content, String smscord) {
        StringBuffer sb = new StringBuffer();
        sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:cli=\"http://client.rbj.capinfo.com\">");
        sb.append("<soapenv:Header/><soapenv:Body><cli:sendMessage>");
        sb.append("<cli:userId>");
        // Each recipient becomes one cli:string item; an empty array yields an empty userId list.
        // A null array throws here, before the try block, so it is not turned into -90.
        for (int i = 0; i < userid.length; i++) {
            sb.append("<cli:string>" + xmlText(userid[i]) + "</cli:string>");
        }
        sb.append("</cli:userId>");
        sb.append("<cli:content>" + xmlText(content) + "</cli:content>");
        sb.append("<cli:smscord>" + xmlText(smscord) + "</cli:smscord>");
        sb.append("</cli:sendMessage></soapenv:Body></soapenv:Envelope>");

        String soapXML = sb.toString();
        try {
            log.info("sendXML:" + soapXML);
            // Parse and network failures are both caught below.
            return parseXML_ww(soapPost(soapXML, EncryptConf.SXww_dxwsdl));
        } catch (Exception e) {
            e.printStackTrace();
            return "-90";
        }
    }


    /**
     * 发送短信，接口地址取自SXnw_dxwsdl
     */
    public static String senMessage_nw(String tel, String content, String messageNum, String remark) {
        StringBuffer sb = new StringBuffer("");
        sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:impl=\"http://impl.service.worker.smsys.capinfo.com/\">");
        sb.append("<soapenv:Header/><soapenv:Body><impl:sendMessage>");
        // The application id, password and type come from configuration, not from the arguments.
        sb.append("<impl:appId>" + xmlText(EncryptConf.SXnw_dxid) + "</impl:appId>");
        sb.append("<impl:pwd>" + xmlText(EncryptConf.SXnw_dxpwd) + "</impl:pwd>");
        sb.append("<impl:telNumber>" + xmlText(tel) + "</impl:telNumber>");
        sb.append("<impl:content>" + xmlText(content) + "</impl:content>");
        sb.append("<impl:messageNum>" + xmlText(messageNum) + "</impl:messageNum>");

        sb.append("<impl:type>" + xmlText(EncryptConf.SXnw_dxtype) + "</impl:type>");
        sb.append(" <impl:remark>" + xmlText(remark) + "</impl:remark>");
        sb.append("</impl:sendMessage></soapenv:Body></soapenv:Envelope>");

        String soapXML = sb.toString();

        try {
            // Only the logged copy is masked; the request is sent unchanged. For example,
            // <impl:pwd>abc</impl:pwd> is logged as <impl:pwd>***</impl:pwd>. The lazy .*? stops
            // at the first closing tag, and it does not cross line breaks.
            log.info("sendXML:" + soapXML.replaceAll("<impl:pwd>.*?</impl:pwd>", "<impl:pwd>***</impl:pwd>"));
            return parseXML_nw(soapPost(soapXML, EncryptConf.SXnw_dxwsdl));
        } catch (Exception e) {
            e.printStackTrace();
            return "-90";
        }
    }

    //获取手机号码
    public static String getPhoneNumber_ww(String md5code) throws RemoteException, ServiceException, MalformedURLException {

        // create root node
        Document dom = DocumentHelper.createDocument();
        Element root = dom.addElement("root");

        //create  element
        Element p = root.addElement("p");
        // dom4j escapes attribute values when asXML serializes them, so md5code needs no manual
        // escaping.
        p.addAttribute("code", md5code);
        p.addAttribute("uri", EncryptConf.ww_uri);
        p.addAttribute("opType", EncryptConf.ww_opType);
        p.addAttribute("userid", EncryptConf.ww_userid);
        p.addAttribute("pwd", EncryptConf.ww_pwd);
        // The whole serialized document, declaration included, becomes the single string argument.
        String xml = dom.asXML();

        Service service = new Service();
        // A new Service and Call are created on every lookup, so no call state is shared between
        // invocations.
        Call call = (Call) service.createCall();
        call.setTargetEndpointAddress(new URL(EncryptConf.ww_url));
        // The operation name is qualified by the configured namespace, and both must match the
        // service's declaration.
        call.setOperationName(new QName(EncryptConf.ww_nameSpace, EncryptConf.ww_methodName));
//webservice中声明的参数名in0
        call.addParameter("in0", XMLType.XSD_STRING, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_STRING);
        // Masks the value of any attribute whose name ends in pwd; here only the pwd attribute
        // matches. Example: pwd="x1" is logged as pwd="***".
        log.info("sendXML:" + xml.replaceAll("pwd=\"[^\"]*\"", "pwd=\"***\""));
        // Blocks until the reply arrives. Remote faults propagate as RemoteException, and the
        // result is cast to String.
        return (String) call.invoke(new Object[]{xml});

    }

    //根据keyId获取手机号码
    public static String getPhoneNumber_nw(String md5code, String keyID) throws RemoteException, ServiceException, MalformedURLException {

        // create root node
        Document dom = DocumentHelper.createDocument();
        Element root = dom.addElement("root");

        //create  element
        Element p = root.addElement("p");
        p.addAttribute("code", md5code);
        // keyId is the only attribute that the ww lookup does not send. The other values come from
        // the nw configuration.
        p.addAttribute("keyId", keyID);
        p.addAttribute("uri", EncryptConf.nw_uri);
        p.addAttribute("opType", EncryptConf.nw_opType);
        p.addAttribute("userid", EncryptConf.nw_userid);
        p.addAttribute("pwd", EncryptConf.nw_pwd);
        String xml = dom.asXML();

        Service objService = new Service();
        Call call = (Call) objService.createCall();
        call.setTargetEndpointAddress(new URL(EncryptConf.nw_url));
        call.setOperationName(new QName(EncryptConf.nw_nameSpace, EncryptConf.nw_methodName));
//webservice中声明的参数名in0
        call.addParameter("in0", XMLType.XSD_STRING, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_STRING);
        // Masks the pwd attribute only in the logged copy.
        log.info("sendXML:" + xml.replaceAll("pwd=\"[^\"]*\"", "pwd=\"***\""));
        // Exceptions propagate to the caller, unlike the SMS methods, which return -90.
        return (String) call.invoke(new Object[]{xml});

    }

}
