/*
 * Keeps three secrets, a client key as bytes plus an API key and root data as strings, each
 * encrypted with one AES key held in the Android KeyStore and saved Base64-encoded in its own
 * private preference file. The constructor picks the storage context, moving the three files to
 * device-protected storage when DE_MODE is on. It then loads the KeyStore and creates the key if
 * it is missing, and the store and get methods rely on that loaded mKeyStore. Each store call
 * encrypts with AES/CTR, writes the cipher's IV to that file's "iv" entry, then writes the
 * ciphertext; each get call reads both back and decrypts. Caught crypto and KeyStore exceptions
 * are logged and turned into null or an empty result.
 */
package com.draratro.dtv.sonyselect.internal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * security library to store/retrieve the Client Key and Client APIKey
 * An Android KeyStore and AES are used to encrypt/decrypt the Client Key and Client APIKey
 * which are stored in Shared Preferences.
 */
public class KeyStoreProvider {
    private static final String LOG_TAG = KeyStoreProvider.class.getSimpleName();

    /**
     * Provider name used both to open the KeyStore and to create the key generator, so the key
     * lives in the Android KeyStore.
     */
    private static final String KEY_PROVIDER = "AndroidKeyStore";
    /**
     * The single alias under which the AES key is created and looked up by every encrypt and
     * decrypt call.
     */
    private static final String KEY_ALIAS = "erabu key";

    private static final String PREF_CLIENTKEY = "ClientKey";
    private static final String PREF_APIKEY = "ApiKey";
    private static final String PREF_ROOTDATA = "RootDataKey";
    /**
     * The IV entry has the same name in all three files, and each file holds the IV of its own
     * last encryption.
     */
    private static final String PREF_IV = "iv";

    /**
     * clear() lists these same three names as literals, so a rename here must be matched there.
     */
    private static final String PREFNAME_ROOT = "Root";
    private static final String PREFNAME_CLIENTKEY = "ClientKey";
    private static final String PREFNAME_APIKEY = "ApiKey";

    /**
     * Stays null if KeyStore.getInstance throws in the constructor.
     */
    private KeyStore mKeyStore = null;
    /**
     * Either the caller's context or its device-protected storage context; every preference read
     * and write in this class goes through it.
     */
    private final Context mContext;

    public KeyStoreProvider(Context context) {
        AppBuildConfig buildConfig = AppBuildConfig.getInstance(context);
        if (buildConfig.isDeviceProtectedStorageContext()) {
            mContext = context.createDeviceProtectedStorageContext();
            // Moving all three files on each construction carries values stored earlier in
            // credential-encrypted storage across, so the getters still find them.
            mContext.moveSharedPreferencesFrom(context, PREFNAME_APIKEY);
            mContext.moveSharedPreferencesFrom(context, PREFNAME_CLIENTKEY);
            mContext.moveSharedPreferencesFrom(context, PREFNAME_ROOT);
        } else {
            mContext = context;
        }

        try {


            mKeyStore = KeyStore.getInstance(KEY_PROVIDER);
            // The Android KeyStore is initialised with load(null), without a stream or password.
            mKeyStore.load(null);
            // Runs only after a successful load so containsAlias can query the store; if an
            // earlier step throws, no key is created here.
            createNewKey();
        } catch (KeyStoreException e) {
            Log.e(LOG_TAG, "KeyStoreProvider KeyStoreException");
            e.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(LOG_TAG, "KeyStoreProvider NoSuchAlgorithmException");
            e.toString();
        } catch (CertificateException e) {
            Log.e(LOG_TAG, "KeyStoreProvider CertificateException");
            e.toString();
        } catch (IOException e) {
            Log.e(LOG_TAG, "KeyStoreProvider IOException");
            e.toString();
        }
    }

    /**
     * Clears the shared preference
     *
     * @param context context
     */
    public static void clear(Context context) {
        // These literals match PREFNAME_ROOT, PREFNAME_CLIENTKEY and PREFNAME_APIKEY.
        ArrayList<String> prefNames = new ArrayList<>();
        prefNames.add("Root");
        prefNames.add("ClientKey");
        prefNames.add("ApiKey");
        // ContextUtil.getStorageContext picks the same DE_MODE-based context as the constructor
        // but moves nothing, so only the files already in that area are cleared.
        final Context c = ContextUtil.getStorageContext(context);
        for (String prefName : prefNames) {
            final SharedPreferences pref = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            // commit() writes synchronously, so the files are empty on return; the KeyStore key
            // itself is kept.
            pref.edit().clear().commit();
        }
    }

    /**
     * Generates the key only when the alias is absent, so an existing key, and every ciphertext
     * made with it, survives new instances.
     */
    private void createNewKey() {
        try {
            // Check if Keystore contains alias or not
            if (!mKeyStore.containsAlias(KEY_ALIAS)) {
                try {
                    KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_PROVIDER);
                    // CTR with no padding gives a ciphertext as long as its input; for example, a
                    // 32-byte client key encrypts to 32 bytes, or 44 Base64 characters. No user
                    // authentication is needed to use the key.
                    keyGenerator.init(new KeyGenParameterSpec.Builder(
                            KEY_ALIAS,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CTR)
                            .setUserAuthenticationRequired(false)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .build());
                    keyGenerator.generateKey();
                } catch (NoSuchProviderException e) {
                    Log.e(LOG_TAG, "createNewKey NoSuchProviderException");
                    e.toString();
                } catch (NoSuchAlgorithmException e) {
                    Log.e(LOG_TAG, "createNewKey NoSuchAlgorithmException");
                    e.toString();
                } catch (InvalidAlgorithmParameterException e) {
                    Log.e(LOG_TAG, "createNewKey InvalidAlgorithmParameterException");
                    e.toString();
                }
            }

        } catch (KeyStoreException e) {
            Log.e(LOG_TAG, "createNewKey KeyStoreException");
            e.toString();
        }
    }

    /**
     * Encodes clearText as UTF-8, encrypts it, saves the IV under pref and returns the Base64
     * ciphertext. It returns null if a listed exception is caught or getIV gives null, and in
     * those cases no IV is written.
     */
    private String encryptString(String clearText, String pref) {
        String str = null;  // encrypted string
        SecretKey secret;
        try {
            secret = (SecretKey) mKeyStore.getKey(KEY_ALIAS, null);
            // initialize to encrypt mode
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            // No IV is passed, so the cipher picks one; it has to be read back with getIV and
            // saved, because decryption needs the same value.
            cipher.init(Cipher.ENCRYPT_MODE, secret);

            byte[] bytes = clearText.getBytes("UTF-8");
            byte[] encryption = cipher.doFinal(bytes);

            // store the IV information for decryption later
            byte[] iv = cipher.getIV();
            byte[] baseIv = null;
            if (iv != null) {
                baseIv = iv;
                // The IV is written before the ciphertext is returned, so the caller's later write
                // pairs with it; a 16-byte AES IV becomes 24 Base64 characters.
                setPrefIV(Base64.encodeToString(baseIv, Base64.DEFAULT), pref);
                str = Base64.encodeToString(encryption, Base64.DEFAULT);
            }
        } catch (KeyStoreException e) {
            Log.e(LOG_TAG, "etc Exception");
            e.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(LOG_TAG, "etc Exception");
            e.toString();
        } catch (NoSuchPaddingException e) {
            Log.e(LOG_TAG, "etc Exception");
            e.toString();
        } catch (IllegalBlockSizeException e) {
            Log.e(LOG_TAG, "createNewKey IllegalBlockSizeException");
            e.toString();
        } catch (BadPaddingException e) {
            Log.e(LOG_TAG, "createNewKey BadPaddingException");
            e.toString();
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "createNewKey UnsupportedEncodingException");
            e.toString();
        } catch (InvalidKeyException e) {
            Log.e(LOG_TAG, "createNewKey InvalidKeyException");
            e.toString();
        } catch (UnrecoverableEntryException e) {
            Log.e(LOG_TAG, "createNewKey UnrecoverableEntryException");
            e.toString();
        }
        return str;
    }

    /**
     * Reverses encryptByte: fetches the key entry and the IV saved under pref, then decodes and
     * decrypts encrypted. A missing entry, a missing IV or a caught exception gives an empty array
     * rather than null.
     */
    private byte[] decryptByte(String encrypted, String pref) {
        byte[] ret = new byte[0];
        try {
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) mKeyStore.getEntry(KEY_ALIAS, null);
            // Without a key under the alias there is nothing to decrypt with.
            if (secretKeyEntry == null) {
                return ret;
            }
            SecretKey secret = secretKeyEntry.getSecretKey();
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");

            String iv = getPrefIV(pref);
            // A missing IV means no encryption has run for this file yet.
            if (iv == null) {
                return ret;
            }
            byte[] decodedIv = Base64.decode(iv, Base64.DEFAULT);
            IvParameterSpec spec = new IvParameterSpec(decodedIv);
            // Decryption needs the same IV as the matching encrypt call; with CTR a wrong IV gives
            // wrong bytes, not an exception.
            cipher.init(Cipher.DECRYPT_MODE, secret, spec);


            byte[] bytes = Base64.decode(encrypted, Base64.DEFAULT);
            // The result has the same length as the decoded ciphertext, because CTR adds no
            // padding.
            ret = cipher.doFinal(bytes);
        } catch (NoSuchAlgorithmException e) {
            Log.e(LOG_TAG, "decryptByte Exception");
            e.toString();
        } catch (UnrecoverableEntryException e) {
            Log.e(LOG_TAG, "decryptByte Exception");
            e.toString();
        } catch (KeyStoreException e) {
            Log.e(LOG_TAG, "decryptByte Exception");
            e.toString();
        } catch (InvalidKeyException e) {
            Log.e(LOG_TAG, "decryptByte Exception");
            e.toString();
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(LOG_TAG, "decryptByte Exception");
            e.toString();
        } catch (NoSuchPaddingException e) {
            Log.e(LOG_TAG, "decryptByte Exception");
            e.toString();
        } catch (IllegalBlockSizeException e) {
            Log.e(LOG_TAG, "decryptByte Exception");
            e.toString();
        } catch (BadPaddingException e) {
            Log.e(LOG_TAG, "decryptByte Exception");
            e.toString();
        }
        return ret;
    }

    /**
     * Follows the same steps as encryptString but starts from raw bytes, so there is no UTF-8
     * step. It also returns null on a caught exception or a null IV.
     */
    private String encryptByte(byte[] clearText, String pref) {
        String str = null;  // encrypted string
        SecretKey secret;
        try {
            secret = (SecretKey) mKeyStore.getKey(KEY_ALIAS, null);

            // initialize to encrypt mode
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secret);

            byte[] encryption = cipher.doFinal(clearText);

            // store the IV information for decryption later
            byte[] iv = cipher.getIV();
            byte[] baseIv = null;
            if (iv != null) {
                baseIv = iv;
                setPrefIV(Base64.encodeToString(baseIv, Base64.DEFAULT), pref);
                str = Base64.encodeToString(encryption, Base64.DEFAULT);
            }
        } catch (KeyStoreException e) {
            Log.e(LOG_TAG, "etc Exception");
            e.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(LOG_TAG, "etc Exception");
            e.toString();
        } catch (NoSuchPaddingException e) {
            Log.e(LOG_TAG, "etc Exception");
            e.toString();
        } catch (IllegalBlockSizeException e) {
            Log.e(LOG_TAG, "createNewKey IllegalBlockSizeException");
            e.toString();
        } catch (BadPaddingException e) {
            Log.e(LOG_TAG, "createNewKey BadPaddingException");
            e.toString();
        } catch (InvalidKeyException e) {
            Log.e(LOG_TAG, "createNewKey InvalidKeyException");
            e.toString();
        } catch (UnrecoverableEntryException e) {
            Log.e(LOG_TAG, "createNewKey UnrecoverableEntryException");
            e.toString();
        }

        return str;
    }

    /**
     * Follows the same steps as decryptByte, then decodes the plaintext as UTF-8. It returns null,
     * not an empty array, on a missing entry, a missing IV or a caught exception.
     */
    private String decryptString(String encrypted, String pref) {

        String ret = null;
        try {
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) mKeyStore.getEntry(KEY_ALIAS, null);
            if (secretKeyEntry == null) {
                return ret;
            }

            SecretKey secret = secretKeyEntry.getSecretKey();
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");

            String iv = getPrefIV(pref);
            if (iv == null) {
                return ret;
            }
            byte[] decodedIv = Base64.decode(iv, Base64.DEFAULT);
            IvParameterSpec spec = new IvParameterSpec(decodedIv);
            cipher.init(Cipher.DECRYPT_MODE, secret, spec);

            byte[] bytes = Base64.decode(encrypted, Base64.DEFAULT);
            byte[] decryption = cipher.doFinal(bytes);

            ret = new String(decryption, "UTF-8");
        } catch (KeyStoreException e) {
            Log.e(LOG_TAG, "decryptString Exception");
            e.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(LOG_TAG, "decryptString Exception");
            e.toString();
        } catch (NoSuchPaddingException e) {
            Log.e(LOG_TAG, "decryptString Exception");
            e.toString();
        } catch (IllegalBlockSizeException e) {
            Log.e(LOG_TAG, "decryptString Exception");
            e.toString();
        } catch (BadPaddingException e) {
            Log.e(LOG_TAG, "decryptString Exception");
            e.toString();
        } catch (InvalidKeyException e) {
            Log.e(LOG_TAG, "decryptString Exception");
            e.toString();
        } catch (UnrecoverableEntryException e) {
            Log.e(LOG_TAG, "decryptString Exception");
            e.toString();
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "decryptString Exception");
            e.toString();
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(LOG_TAG, "decryptString Exception");
            e.toString();
        }

        return ret;
    }

    public void setPrefIV(String value, String pref) {

        // Opens the file named by pref, so each of the three secrets keeps its own IV beside its
        // ciphertext.
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(pref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PREF_IV, value);
        // apply() updates the in-memory copy at once, so a getPrefIV on the same context sees the
        // new IV before the disk write ends.
        editor.apply();
    }

    public String getPrefIV(String pref) {

        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(pref, Context.MODE_PRIVATE);
        // Null here means nothing has been encrypted for this file yet; the decrypt methods return
        // early on it.
        return mSharedPreferences.getString(PREF_IV, null);
    }

    public void storeClientKey(byte[] clientKey) {

        // Encrypting first writes the new IV, which replaces the one for any older ciphertext in
        // this file.
        String encrypted = encryptByte(clientKey, PREFNAME_CLIENTKEY);

        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(PREFNAME_CLIENTKEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // If encryption failed, encrypted is null, and putString with null removes the entry.
        editor.putString(PREF_CLIENTKEY, encrypted);
        // apply() will write the changes to RAM and queues all disk-writes into a single background thread.
        editor.apply();
    }

    public byte[] getClientKey() {

        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(PREFNAME_CLIENTKEY, Context.MODE_PRIVATE);
        String pref = mSharedPreferences.getString(PREF_CLIENTKEY, null);
        // Returns an empty array when nothing can be decrypted.
        return decryptByte(pref, PREFNAME_CLIENTKEY);
    }


    public void storeApiKey(String apiKey) {

        // Writes this file's IV first, as in storeClientKey.
        String encrypted = encryptString(apiKey, PREFNAME_APIKEY);

        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(PREFNAME_APIKEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PREF_APIKEY, encrypted);
        // apply() will write the changes to RAM and queues all disk-writes into a single background thread.
        editor.apply();
    }

    public String getApiKey() {

        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(PREFNAME_APIKEY, Context.MODE_PRIVATE);
        String pref = mSharedPreferences.getString(PREF_APIKEY, null);
        // Returns null when no IV or key is found or decryption fails.
        return decryptString(pref, PREFNAME_APIKEY);
    }

    public void storeRootData(String RootData) {

        // Uses the Root file, so its IV is kept apart from the other two secrets.
        String encrypted = encryptString(RootData, PREFNAME_ROOT);

        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(PREFNAME_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PREF_ROOTDATA, encrypted);
        // apply() will write the changes to RAM and queues all disk-writes into a single background thread.
        editor.apply();
    }

    public String getUpdateRootData() {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(PREFNAME_ROOT, Context.MODE_PRIVATE);
        String pref = mSharedPreferences.getString(PREF_ROOTDATA, null);
        // Reads back what storeRootData wrote to the Root file, using that file's own IV.
        return decryptString(pref, PREFNAME_ROOT);
    }

}
