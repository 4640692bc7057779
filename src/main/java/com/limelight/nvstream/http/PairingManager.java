package com.limelight.nvstream.http;

import com.limelight.binding.crypto.AndroidCryptoProvider;

import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

/**
 * Pairs this client with a host. The client sends a random salt and its certificate; once the
 * PIN is entered on the host, the host answers with its own certificate. The client then proves
 * it knows the PIN by a hash over salt, PIN and both certificates, which the host recomputes with
 * the PIN it was given. The PIN itself never goes over the network from here.
 */
public class PairingManager {

    public enum PairState {
        NOT_PAIRED,
        PAIRED,
        PIN_WRONG,
        FAILED,
        ALREADY_IN_PROGRESS
    }

    private static final SecureRandom random = new SecureRandom();

    private final NvHTTP http;
    private final AndroidCryptoProvider cryptoProvider;
    private X509Certificate serverCert;

    PairingManager(NvHTTP http, X509Certificate serverCert, AndroidCryptoProvider cryptoProvider) {
        this.http = http;
        this.serverCert = serverCert;
        this.cryptoProvider = cryptoProvider;
    }

    /**
     * Four random digits.
     */
    public static String generatePinString() {
        return String.format(Locale.ROOT, "%04d", random.nextInt(10000));
    }

    /**
     * The host's certificate, known once pairing succeeded.
     */
    public X509Certificate getPairedCert() {
        return serverCert;
    }

    public PairState pair(String serverInfo, String pin) throws IOException, XmlPullParserException {
        if (http.getPairState(serverInfo) == PairState.PAIRED) {
            return PairState.PAIRED;
        }
        try {
            byte[] salt = new byte[16];
            random.nextBytes(salt);
            byte[] clientCert = cryptoProvider.getClientCertificate().getEncoded();

            String reply = http.executePairingCommand("getservercert",
                    "salt", toHex(salt), "clientcert", toHex(clientCert));
            if ("1".equals(NvHTTP.getXmlString(reply, "busy"))) {
                return PairState.ALREADY_IN_PROGRESS;
            }
            if (!"1".equals(NvHTTP.getXmlString(reply, "paired"))) {
                return PairState.FAILED;
            }
            X509Certificate hostCert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(fromHex(NvHTTP.getXmlString(reply, "plaincert"))));

            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            digest.update(pin.getBytes(StandardCharsets.UTF_8));
            digest.update(clientCert);
            digest.update(hostCert.getEncoded());
            reply = http.executePairingCommand("pairchallenge", "clienthash", toHex(digest.digest()));
            if (!"1".equals(NvHTTP.getXmlString(reply, "paired"))) {
                return PairState.PIN_WRONG;
            }
            serverCert = hostCert;
            return PairState.PAIRED;
        } catch (CertificateException | NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return hex.toString();
    }

    static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
