/*
 * Stand-in for the three HTTPS servers the app calls (not reachable here), on 127.0.0.1:443:
 * - service.example, the licence server: it always refuses (jmcert: IsFull "false";
 *   jvoca_key: error_code "0000", voca_add "false").
 * - api.infoservice.example, the house-ad server: jinfo_info_new_day answers the ad list held in
 *   ads.json beside this folder (or one a test sets), jinfo_request and jinfo_click are
 *   acknowledged, /images/ serves the ad images of images/.
 * - download.example, the sound server: down2.aspx?level=N answers a zip of sounds/levelN/.
 * Tests and the start open it and close it. Its key store is the build's target/server.p12.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    private static final File DATA = new File(System.getProperty("stubs.dir", "stubs/server"));

    /** The service names of every request received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The JSON of the last request received. */
    public volatile String lastRequest = "";
    /** When set, the sound server sends only the first half of each zip, as a broken archive. */
    public volatile boolean truncateArchive = false;
    /** How long the sound server pauses in the middle of a zip, as a slow network would. */
    public volatile long archivePauseMillis = 0;
    /** The err_cd the ad server answers; "0000" is success. */
    public volatile String adErrorCode = "0000";
    /** The ad list the ad server answers in place of ads.json, when set. */
    public volatile String adList = null;

    private HttpsServer server;

    public StandInServer start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/JMKEYG/VocaMessage.aspx", this::licence);
        server.createContext("/JMINFO/JmRequest.aspx", this::ads);
        server.createContext("/images/", this::image);
        server.createContext("/files/linkrank/down2.aspx", this::sounds);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void licence(HttpExchange exchange) throws IOException {
        String service = serviceName(exchange.getRequestURI().getRawQuery());
        String data;
        if (service.equals("jmcert")) {
            data = "{\"IsFull\":\"false\"}";
        } else if (service.equals("jvoca_key")) {
            data = "{\"error_code\":\"0000\",\"voca_add\":\"false\"}";
        } else {
            answer(exchange, "{\"jvoca_res\":{\"err_cd\":\"9999\",\"err_msg\":\"refused\"}}");
            return;
        }
        answer(exchange, "{\"jvoca_res\":{\"err_cd\":\"0000\",\"service_name\":\"" + service + "\",\"service_data\":" + data + "}}");
    }

    private void ads(HttpExchange exchange) throws IOException {
        String service = serviceName(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!adErrorCode.equals("0000")) {
            answer(exchange, "{\"jinfo_res\":{\"err_cd\":\"" + adErrorCode + "\",\"err_msg\":\"error\"}}");
            return;
        }
        String data;
        if (service.equals("jinfo_info_new_day")) {
            String list = adList != null ? adList.trim() : new String(Files.readAllBytes(new File(DATA, "ads.json").toPath()), StandardCharsets.UTF_8).trim();
            int count = list.split("\"INFO_MINDEX\"").length - 1;
            data = "{\"info_res\":\"" + service + "\",\"info_list_count\":" + count + ",\"info_pnew\":\"4\",\"info_list\":" + list + "}";
        } else {
            data = "{\"info_res\":\"" + service + "\"}";
        }
        answer(exchange, "{\"jinfo_res\":{\"err_cd\":\"0000\",\"service_data\":" + data + "}}");
    }

    private void image(HttpExchange exchange) throws IOException {
        File file = new File(new File(DATA, "images"), new File(exchange.getRequestURI().getPath()).getName());
        send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
    }

    private void sounds(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        File dir = new File(new File(DATA, "sounds"), "level" + query.replace("level=", ""));
        File[] files = dir.listFiles();
        if (!query.startsWith("level=") || files == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files) {
                // STORED, so each local header carries the entry's sizes and CRC, as a zip tool writes them
                byte[] data = Files.readAllBytes(file.toPath());
                CRC32 crc = new CRC32();
                crc.update(data);
                ZipEntry entry = new ZipEntry(file.getName());
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCompressedSize(data.length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
        }
        byte[] zip = bytes.toByteArray();
        int length = truncateArchive ? zip.length / 2 : zip.length;
        exchange.sendResponseHeaders(200, length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(zip, 0, length / 2);
            out.flush();
            Thread.sleep(archivePauseMillis);
            out.write(zip, length / 2, length - length / 2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The service_name of a request's form-encoded requestData, recorded in requests. */
    private String serviceName(String form) {
        String json = URLDecoder.decode(String.valueOf(form).replaceFirst("^requestData=", ""), StandardCharsets.UTF_8);
        lastRequest = json;
        String key = "\"service_name\":\"";
        int start = json.indexOf(key);
        String service = start < 0 ? "" : json.substring(start + key.length(), json.indexOf('"', start + key.length()));
        requests.add(service);
        return service;
    }

    private void answer(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
