package com.limelight.nvstream.http;

import android.util.Xml;

import com.limelight.binding.crypto.AndroidCryptoProvider;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Talks to the streaming server of one host PC. Every request names this client by its unique
 * id and every reply is an XML document whose root carries status_code and status_message.
 * Server info, pairing and unpairing go to the host's address; the app list, launch and quit
 * need a paired client and go to the host's second (https) port.
 */
public class NvHTTP {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * The first pairing step waits until the PIN is entered on the host.
     */
    private static final OkHttpClient pairingClient = client.newBuilder()
            .readTimeout(120, TimeUnit.SECONDS)
            .build();

    private final ComputerDetails.AddressTuple address;
    private final int httpsPort;
    private final String uniqueId;
    private final PairingManager pairingManager;

    public NvHTTP(ComputerDetails.AddressTuple address, int httpsPort, String uniqueId,
                  X509Certificate serverCert, AndroidCryptoProvider cryptoProvider) {
        this.address = address;
        this.httpsPort = httpsPort;
        this.uniqueId = uniqueId;
        this.pairingManager = new PairingManager(this, serverCert, cryptoProvider);
    }

    public PairingManager getPairingManager() {
        return pairingManager;
    }

    /**
     * @param likelyOnline false waits less for a host that has not answered lately
     */
    public String getServerInfo(boolean likelyOnline) throws IOException, XmlPullParserException {
        OkHttpClient httpClient = likelyOnline ? client
                : client.newBuilder().readTimeout(3, TimeUnit.SECONDS).build();
        return request(httpClient, url(address.port, "serverinfo"));
    }

    /**
     * The host as its server info describes it, reached at this connection's address.
     */
    public ComputerDetails getComputerDetails(boolean likelyOnline) throws IOException, XmlPullParserException {
        String serverInfo = getServerInfo(likelyOnline);
        ComputerDetails details = new ComputerDetails();
        details.name = getXmlString(serverInfo, "hostname");
        details.uuid = getXmlString(serverInfo, "uniqueid");
        details.httpsPort = Integer.parseInt(getXmlString(serverInfo, "HttpsPort"));
        details.runningGameId = Integer.parseInt(getXmlString(serverInfo, "currentgame"));
        details.pairState = getPairState(serverInfo);
        details.state = ComputerDetails.State.ONLINE;
        details.activeAddress = address;
        details.lastOnLine = System.currentTimeMillis();
        return details;
    }

    public PairingManager.PairState getPairState() throws IOException, XmlPullParserException {
        return getPairState(getServerInfo(true));
    }

    public PairingManager.PairState getPairState(String serverInfo) throws IOException, XmlPullParserException {
        return "1".equals(getXmlString(serverInfo, "PairStatus"))
                ? PairingManager.PairState.PAIRED : PairingManager.PairState.NOT_PAIRED;
    }

    public void unpair() throws IOException, XmlPullParserException {
        request(client, url(address.port, "unpair"));
    }

    public List<NvApp> getAppList() throws IOException, XmlPullParserException {
        String xml = request(client, url(pairedPort(), "applist"));
        List<NvApp> apps = new ArrayList<>();
        XmlPullParser parser = newParser(xml);
        String title = null;
        String tag = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
            } else if (event == XmlPullParser.TEXT && "AppTitle".equals(tag)) {
                title = parser.getText();
            } else if (event == XmlPullParser.TEXT && "ID".equals(tag)) {
                apps.add(new NvApp(title, Integer.parseInt(parser.getText().trim())));
            } else if (event == XmlPullParser.END_TAG) {
                tag = null;
            }
        }
        return apps;
    }

    /**
     * Starts the app on the host.
     *
     * @param mode width x height x frame rate, e.g. 1920x1080x60
     */
    public void launchApp(int appId, String mode) throws IOException, XmlPullParserException {
        HttpUrl url = url(pairedPort(), "launch").newBuilder()
                .addQueryParameter("appid", String.valueOf(appId))
                .addQueryParameter("mode", mode)
                .build();
        if (!"1".equals(getXmlString(request(client, url), "gamesession"))) {
            throw new IOException("host did not start the app");
        }
    }

    /**
     * Ends the app that the host is streaming.
     */
    public void quitApp() throws IOException, XmlPullParserException {
        request(client, url(pairedPort(), "cancel"));
    }

    /**
     * One step of pairing; the first step waits for the PIN entered on the host.
     */
    String executePairingCommand(String phrase, String... arguments) throws IOException, XmlPullParserException {
        HttpUrl.Builder url = url(address.port, "pair").newBuilder().addQueryParameter("phrase", phrase);
        for (int i = 0; i + 1 < arguments.length; i += 2) {
            url.addQueryParameter(arguments[i], arguments[i + 1]);
        }
        return request(pairingClient, url.build());
    }

    private int pairedPort() {
        return httpsPort > 0 ? httpsPort : address.port;
    }

    private HttpUrl url(int port, String path) {
        return new HttpUrl.Builder().scheme("http").host(address.address).port(port)
                .addPathSegment(path)
                .addQueryParameter("uniqueid", uniqueId)
                .build();
    }

    /**
     * Returns the reply, or throws when the host answers with a status other than 200.
     */
    private static String request(OkHttpClient httpClient, HttpUrl url) throws IOException, XmlPullParserException {
        String body;
        try (Response response = httpClient.newCall(new Request.Builder().url(url).get().build()).execute()) {
            body = response.body().string();
        }
        XmlPullParser parser = newParser(body);
        parser.nextTag();
        int status = Integer.parseInt(parser.getAttributeValue(null, "status_code"));
        if (status == 404) {
            throw new FileNotFoundException(url.encodedPath());
        } else if (status != 200) {
            throw new IOException(parser.getAttributeValue(null, "status_message"));
        }
        return body;
    }

    /**
     * The text of the first element with this name, or null when there is none.
     */
    static String getXmlString(String xml, String tagName) throws XmlPullParserException, IOException {
        XmlPullParser parser = newParser(xml);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && tagName.equals(parser.getName())) {
                return parser.nextText();
            }
        }
        return null;
    }

    private static XmlPullParser newParser(String xml) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }
}
