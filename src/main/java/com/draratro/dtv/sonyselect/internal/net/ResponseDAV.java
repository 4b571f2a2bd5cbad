package com.draratro.dtv.sonyselect.internal.net;

import org.jose4j.lang.JoseException;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.jose4j.jwe.JsonWebEncryption;

import org.jose4j.jwk.JsonWebKey;

import org.jose4j.jws.JsonWebSignature;

/**
 * A class to decrypt and pass through a response received from the select web service.
 */
public final class ResponseDAV {

    private static final int PBEKEYSPEC_ITERAT_CNT = 1000;

    private static byte[] salt = ".2s2jfj44".getBytes(Charset.defaultCharset());
    private static byte[] iv = "gbj37sNG3hsdfn2A".getBytes(Charset.defaultCharset());
    private static String basePassword = "uyFDfh723";

    private static Map<String, ResponseDAV> iMap = null;

    private static final Object MAP_LOCK = new Object();

    private PrivateKey mBuiltinPriv;
    private JsonWebKey mClientActiveKey;
    private JsonWebKey mServerPublicKey;
    private String mClientToken;
    private boolean mKeyInvalid;

    /**
     * Constructor of ResponseDAV with password.
     *
     * @param key The encrypted built-in private key.
     * @param password A password for decrypting the built-in private key.
     */
    private ResponseDAV(byte[] key, String password) {
        if (0 != key.length) {             
            try {
                mBuiltinPriv = decryptKey(key, password);
                return;
            } catch (NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException
                    | InvalidKeyException | IllegalBlockSizeException | InvalidAlgorithmParameterException
                    | BadPaddingException e) {
                e.printStackTrace();
                mKeyInvalid = true;
            }
        }
        mBuiltinPriv = null;
    }

    /**
     * Decryption method for inner encrypted key.
     * 
     * @param sourceBuffer The source buffer to decrypt
     * @param password The decrypto password
     * @return Private decrypted key
     */
    private PrivateKey decryptKey(byte[] sourceBuffer, String password)
            throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, InvalidAlgorithmParameterException,
            BadPaddingException {
        String key = basePassword + password;
        SecretKey secretKey = getkey(key.toCharArray());

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        byte[] decryptedBuf = cipher.doFinal(sourceBuffer);

        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(decryptedBuf);
        KeyFactory keyFactory;
        keyFactory = KeyFactory.getInstance("RSA");
        return (keyFactory.generatePrivate(keySpec));
    }

    /**
     * Create or get the ResponseDAV cached for the given password.
     * 
     * @param key The encrypted built-in private key
     * @param password The decrypto password
     * @return A ResponseDAV instance 
     */
    public static ResponseDAV getResponseDAV(byte[] key, String password) {        
        synchronized (MAP_LOCK) {
            if(null == iMap) {
                iMap = new HashMap<String, ResponseDAV>();
            }
        
            if (!iMap.containsKey(password)) {
                ResponseDAV dav = new ResponseDAV(key, password);
                iMap.put(password, dav);
            }
            return iMap.get(password);
        }
    }
    
    /**
     * Method to get the Secret Key for decrypting.
     * @param password The decryption password
     * @return Secret key
     */
    private SecretKey getkey(char... password) throws NoSuchAlgorithmException,
            InvalidKeySpecException {

        SecretKey pbkdf2SecretKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
                new PBEKeySpec(password, salt, PBEKEYSPEC_ITERAT_CNT, 128));

        return (new SecretKeySpec(pbkdf2SecretKey.getEncoded(), "AES"));
    }

    /**
     * Decrypting the message from server using the client active key and validating it with
     * the server public key.
     * @param message The encrypted message from server
     * @return Decrypted message using ClientActiveKey
     * @throws SyncException
     */
    public String decryptMessage(String message) throws SyncException {
        if (mKeyInvalid) {
            throw new SyncException("Built-in key unavailable");
        }
        if(mBuiltinPriv == null) {
            return message;
        }
        JsonWebEncryption kcontext = null;
        JsonWebSignature kmaterial = null;
        kcontext = new JsonWebEncryption();        
        try {
            kcontext.setCompactSerialization(message);
            kcontext.setKey(mClientActiveKey.getKey());
            
            String msg = kcontext.getPlaintextString();
            
            kmaterial = new JsonWebSignature();
            kmaterial.setCompactSerialization(msg);
            kmaterial.setKey(mServerPublicKey.getKey());
            
            if(kmaterial.verifySignature()) {
                return kmaterial.getPayload();
            }
            
        } catch (JoseException e) {
            throw new SyncException("Failed to decrypt message", e);
        }

        throw new SyncException("Failed to validate message");
    }

    /**
     * Decrypting the register message from server.
     * @param message The encrypted message from server
     * @return Decrypted message
     * @throws SyncException
     */
    public String decryptRegisterMessage(String message) throws SyncException {
        if (mKeyInvalid) {
            throw new SyncException("Built-in key unavailable");
        }
        if(mBuiltinPriv == null) {
            return message;
        }        
        JsonWebEncryption kcontext;
        kcontext = new JsonWebEncryption();
        try {
            kcontext.setKey(mBuiltinPriv);
            kcontext.setCompactSerialization(message);

            return kcontext.getPlaintextString();
        } catch (JoseException e) {
            throw new SyncException("Failed to decrypt register message", e);
        }
    }

    /**
     * Getting the client token.
     * @return Client token
     */
    public String getToken() {
        return mClientToken;
    }

    /**
     * Update ClientKey which has been provided at register process and encrypted before.
     * @param message The message to decrypt for ClientKey
     * @throws SyncException
     */
    public void updateClientKey(String message) throws SyncException {
        if (mKeyInvalid) {
            throw new SyncException("Built-in key unavailable");
        }
        if(mBuiltinPriv == null) {
            return;
        }
        try {
            JsonWebEncryption kcontext = new JsonWebEncryption();
            kcontext.setKey(mBuiltinPriv);
            kcontext.setCompactSerialization(message);
            mClientActiveKey = JsonWebKey.Factory.newJwk(kcontext.getPlaintextString());
        } catch (JoseException e) {
            throw new SyncException("Failed to update client key", e);
        }
    }

    /**
     * Update ClientToken which has been provided at register message.
     * @param token Client token
     */
    public void updateClientToken(String token) {
        mClientToken = token;
    }

    /**
     * Update ServerPublicKey which has been provided at register process.
     * @param key Server public key
     */
    public void updateServerPublicKey(JsonWebKey key) {
        mServerPublicKey = key;
    }
}
