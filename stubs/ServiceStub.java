// Stand-in for the outside SOAP services that com.sx.ldlsc calls; it is no part of the library.
// On localhost:8089 it serves, one path a service as src/main/resources/encrypt.properties names them,
// the phone-number decryption service (/bf), the data encryption and signing service (/sx), the two
// text-message gateways (/sms-ww, /sms-nw), which print the messages instead of sending them, and the
// two phone-number services (/phone-ww, /phone-nw, Axis rpc/encoded). Its key, accounts and phone book
// are in stubs/stub.properties. Start it from the project's root: java stubs/ServiceStub.java

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ServiceStub {
    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    private static Properties conf = new Properties();
    private static int messageId = 0;

    public static void main(String[] args) throws Exception {
        conf.load(new FileInputStream("stubs/stub.properties"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        for (String path : new String[]{"/bf", "/sx", "/sms-ww", "/sms-nw", "/phone-ww", "/phone-nw"}) {
            server.createContext(path, ServiceStub::handle);
        }
        server.start();
        System.out.println("ServiceStub listening on http://localhost:8089");
    }

    //读出SOAP Body的第一个元素，按路径和元素名作答；出错时回SOAP Fault和HTTP 500
    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            Node soapBody = parse(new InputSource(ex.getRequestBody())).getElementsByTagNameNS(SOAP, "Body").item(0);
            body = answer(ex.getRequestURI().getPath(), firstElement(soapBody));
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + xmlText(e.toString()) + "</faultstring></soap:Fault>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + SOAP + "\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes("utf-8");
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String answer(String path, Element op) throws Exception {
        String name = op.getLocalName();
        if (path.startsWith("/phone-") && name.equals(conf.getProperty(path.substring(1)))) {
            Element p = firstElement(parse(new InputSource(new StringReader(field(op, "in0")))).getDocumentElement());
            String number = conf.getProperty("phone." + p.getAttribute("code"));
            if (!account(path, p) || number == null) {
                throw new IllegalArgumentException("no number for this account and code");
            }
            return "<ns1:" + name + "Response xmlns:ns1=\"" + op.getNamespaceURI() + "\" soap:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                    + "<" + name + "Return xsi:type=\"xsd:string\">" + number + "</" + name + "Return></ns1:" + name + "Response>";
        }
        switch (path + " " + name) {
            case "/sx Encrypt":
                return result(op, Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(field(op, "source").getBytes("utf-8"))));
            case "/sx Decrypt":
                String text = decrypt(field(op, "source"));
                int start = Integer.parseInt(field(op, "startIndex"));
                int length = Integer.parseInt(field(op, "length"));
                return result(op, text.substring(start, length == 0 ? text.length() : start + length));
            case "/sx Sign":
                return result(op, sign(field(op, "source")));
            case "/sx Verify":
                return result(op, String.valueOf(sign(field(op, "source")).equals(field(op, "sign"))));
            case "/bf DecryptData1":
                return result(op, decrypt(field(op, "encryptedData")));
            case "/sms-ww sendMessage":
                NodeList users = op.getElementsByTagNameNS("*", "string");
                for (int i = 0; i < users.getLength(); i++) {
                    System.out.println("SMS to " + users.item(i).getTextContent() + " [" + field(op, "smscord") + "]: " + field(op, "content"));
                }
                return "<ns1:sendMessageResponse xmlns:ns1=\"http://client.rbj.capinfo.com\"><ns1:out>" + users.getLength() + "</ns1:out></ns1:sendMessageResponse>";
            case "/sms-nw sendMessage":
                String id = "-1";
                if (account(path, op)) {
                    id = String.valueOf(++messageId);
                    System.out.println("SMS " + id + " to " + field(op, "telNumber") + " [" + field(op, "messageNum") + ", type " + field(op, "type")
                            + ", " + field(op, "remark") + "]: " + field(op, "content"));
                }
                return "<ns2:sendMessageResponse xmlns:ns2=\"http://impl.service.worker.smsys.capinfo.com/\"><return>" + id + "</return></ns2:sendMessageResponse>";
            default:
                throw new IllegalArgumentException("no operation " + name + " at " + path);
        }
    }

    //stub.properties中以路径开头的每个账户项（如sms-nw.pwd）须与请求中的同名字段或属性相同
    private static boolean account(String path, Element request) {
        for (String key : conf.stringPropertyNames()) {
            if (key.startsWith(path.substring(1) + ".")) {
                String name = key.substring(path.length());
                String given = request.hasAttribute(name) ? request.getAttribute(name) : field(request, name);
                if (!conf.getProperty(key).equals(given)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static String result(Element op, String value) {
        String name = op.getLocalName();
        return "<" + name + "Response xmlns=\"" + op.getNamespaceURI() + "\"><" + name + "Result>" + xmlText(value)
                + "</" + name + "Result></" + name + "Response>";
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES");
        c.init(mode, new SecretKeySpec(conf.getProperty("key").getBytes("utf-8"), "AES"));
        return c;
    }

    private static String decrypt(String source) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(source)), "utf-8");
    }

    private static String sign(String source) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(conf.getProperty("key").getBytes("utf-8"), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(source.getBytes("utf-8")));
    }

    private static Document parse(InputSource in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(in);
    }

    private static Element firstElement(Node parent) {
        Node n = parent.getFirstChild();
        while (!(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static String field(Element op, String name) {
        Node n = op.getElementsByTagNameNS("*", name).item(0);
        return n == null ? null : n.getTextContent();
    }

    private static String xmlText(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
