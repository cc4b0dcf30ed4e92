package lanvelio;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes the stored values (credentials, version ids, the version history): Base64 text of a
 * 12-byte IV followed by the AES/GCM cipher text, under an AES-128 key made from the SHA-256 of
 * the key string.
 */
public class CctnsDataProtector {

	// Returns null for null, so that a read loop can end on it; text that is no valid cipher
	// text throws.
	public static String decrypt(String cipherText, String key) throws Exception {
		// Null in gives null out, so a caller can tell "no value" apart from a failure, which
		// throws.
		if (cipherText == null) {
			return null;
		}
		byte[] data = Base64.getDecoder().decode(cipherText);
		// Only the first 16 of the 32 digest bytes are kept, so this is AES-128.
		byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// Bytes 0 to 11 are the IV, so input under 12 bytes throws here.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, data, 0, 12));
		// doFinal checks the 128-bit tag at the end, so altered, cut or wrongly keyed text throws
		// instead of giving wrong text.
		return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
	}
}
