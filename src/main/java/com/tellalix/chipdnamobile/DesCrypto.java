/*
 * Provides DES and triple-DES encrypt and decrypt helpers, plus a MAC built from them. The helpers
 * use no padding and, in CBC mode, an all-zero IV. computeMac splits the key through KeyParts and
 * CBC-encrypts the whole message under the left part. It then decrypts the final 8-byte block
 * under the middle part and encrypts it again under the right part. Each failure is logged and
 * returned as null, not thrown.
 */
package com.tellalix.chipdnamobile;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

class DesCrypto {
    /**
     * Splits an 8, 16 or 24-byte key into three 8-byte DES keys. For example, a 16-byte key K1|K2
     * gives left K1, middle K2 and right K1 again, while an 8-byte key is shared by all three
     * fields without copying.
     */
    static class KeyParts {
        byte[] leftKey;
        byte[] middleKey;
        byte[] rightKey;

        KeyParts(byte[] key) {
            if (key == null) {
                throw new IllegalArgumentException("Key is not properly formatted");
            }
            if (key.length == 8) {
                leftKey = key;
                middleKey = key;
                rightKey = key;
            }
            else if (key.length == 16) {
                leftKey = Arrays.copyOfRange(key, 0, 8);
                middleKey = Arrays.copyOfRange(key, 8, 16);
                rightKey = Arrays.copyOfRange(key, 0, 8);
            } else if (key.length == 24) {
                leftKey = Arrays.copyOfRange(key, 0, 8);
                middleKey = Arrays.copyOfRange(key, 8, 16);
                rightKey = Arrays.copyOfRange(key, 16, 24);
            }
        }
    }

    /**
     * The data length must be a multiple of 8 because NoPadding is used; otherwise the cipher
     * fails and null is returned. On success the result is a single 8-byte block.
     */
    static byte[] computeMac(byte[] data, byte[] keyData) {
        try {
            KeyParts key = new KeyParts(keyData);

            byte[] result = encryptDes(data, key.leftKey);
            if (result == null) {
                Timber.w("Failed to generate MAC");
                return null;
            } else {
                // Only the last CBC block depends on every earlier block, so it alone goes through
                // the second and third steps.
                result = decryptDes(Arrays.copyOfRange(result, result.length - 8, result.length), key.middleKey);
                if (result == null) {
                    Timber.w("Failed to generate MAC");
                    return null;
                }
                else {
                    result = encryptDes(result, key.rightKey);
                    if (result == null) {
                        Timber.w("Failed to generate MAC");
                        return null;
                    }
                }
            }

            return result;
        } catch (IllegalArgumentException ex) {
            Timber.w("Key has invalid format");
            return null;
        }
    }

    static byte[] encryptDes(byte[] data, byte[] key) {
        return encryptWith(data, key, "DES", "CBC", "NoPadding");
    }

    static byte[] encryptDesede(byte[] data, byte[] key, String algType) {
        return encryptWith(data, key, "DESede", algType, "NoPadding");
    }

    private static byte[] encryptWith(byte[] data, byte[] keyData, String keyType, String algType, String paddingType) {
        try {
            SecretKeySpec key = new SecretKeySpec(keyData, keyType);
            Cipher cipher = Cipher.getInstance(keyType + "/" + algType + "/" + paddingType);
            // Any mode other than CBC or ECB leaves the cipher uninitialised, so doFinal throws
            // and null is returned.
            if (algType.equalsIgnoreCase("CBC")) {
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[8]));
            }
            else if (algType.equalsIgnoreCase("ECB")) {
                cipher.init(Cipher.ENCRYPT_MODE, key);
            }

            return cipher.doFinal(data);
        }
        catch (Exception ex) {
            Timber.w(ex, "Failed to encrypt data");
            return null;
        }
    }

    static byte[] decryptDes(byte[] data, byte[] key) {
        return decryptWith(data, key, "DES", "CBC", "NoPadding");
    }

    static byte[] decryptDesede(byte[] data, byte[] key) {
        return decryptWith(data, key, "DESede", "CBC", "NoPadding");
    }

    private static byte[] decryptWith(byte[] data, byte[] keyData, String keyType, String algType, String paddingType) {
        try {
            SecretKeySpec key = new SecretKeySpec(keyData, keyType);
            Cipher cipher = Cipher.getInstance(keyType + "/" + algType + "/" + paddingType);
            // For a single 8-byte block, CBC decryption with a zero IV equals plain block
            // decryption, which computeMac's middle step relies on.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[8]));

            return cipher.doFinal(data);
        }
        catch (Exception ex) {
            Timber.w(ex, "Failed to encrypt data");
            return null;
        }
    }
}
