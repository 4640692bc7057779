/*
 * getClientCertificate makes sure both the certificate file and the key file exist, calling
 * generate when either is missing, then parses the certificate from its file. One static lock is
 * shared by every instance, so only one caller at a time can check or generate.
 */
package com.limelight.binding.crypto;

import android.content.Context;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * The client's identity towards host PCs: an RSA key pair and a self-signed certificate, made
 * on first use and kept in the app's files.
 */
public class AndroidCryptoProvider {
    private static final String CERT_FILE = "client.crt";
    private static final String KEY_FILE = "client.key";
    private static final Object lock = new Object();

    private final File dataDir;

    /**
     * Only the files directory is kept, not the context.
     */
    public AndroidCryptoProvider(Context context) {
        dataDir = context.getFilesDir();
    }

    public X509Certificate getClientCertificate() {
        synchronized (lock) {
            File certFile = new File(dataDir, CERT_FILE);
            try {
                // If either file is missing, both are made anew.
                if (!certFile.exists() || !new File(dataDir, KEY_FILE).exists()) {
                    generate(certFile);
                }
                // The certificate is parsed from disk even right after generating it.
                return (X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(Files.readAllBytes(certFile.toPath())));
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("client certificate unavailable", e);
            }
        }
    }

    private void generate(File certFile) throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name subject = new X500Name("CN=CloudPC Client");
        Date now = new Date();
        // Twenty years of 365 days: 20 × 365 × 86,400,000 = 630,720,000,000 ms, past int range,
        // hence the 20L.
        Date expiry = new Date(now.getTime() + 20L * 365 * 24 * 60 * 60 * 1000);
        try {
            // Issuer and subject are the same name and the signature uses the pair's own private
            // key; the serial number is the creation time in milliseconds.
            X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
                    new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now.getTime()), now, expiry,
                            subject, keyPair.getPublic())
                            .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
            // The key goes first; if writing stops before the certificate, the next call finds it
            // missing and generates again.
            write(new File(dataDir, KEY_FILE), keyPair.getPrivate().getEncoded());
            write(certFile, cert.getEncoded());
        } catch (org.bouncycastle.operator.OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
