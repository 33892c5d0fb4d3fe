// Stand-in for the outside SOAP services that com.sx.ldlsc calls; it is no part of the library.
// On localhost:8089 it serves, one path a service as src/main/resources/encrypt.properties names them,
// the phone-number decryption service (/bf) and the data encryption and signing service (/sx).
// Its key is in stubs/stub.properties. Start it from the project's root: java stubs/ServiceStub.java

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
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
import org.xml.sax.InputSource;

public class ServiceStub {
    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    private static Properties conf = new Properties();

    public static void main(String[] args) throws Exception {
        conf.load(new FileInputStream("stubs/stub.properties"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        for (String path : new String[]{"/bf", "/sx"}) {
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
        switch (path + " " + op.getLocalName()) {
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
            default:
                throw new IllegalArgumentException("no operation " + op.getLocalName() + " at " + path);
        }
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
