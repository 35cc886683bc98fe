/*
 * Stand-in for com.fenletro.util.MEncrypt, the camera vendor's native helper library (JNI), which is
 * not available. The data encodings the app uses are done for real here: base64 ("basex", flag 1),
 * Diffie-Hellman key agreement on decimal numbers (dh_*) and DES encryption (mdes_enc).
 * The Wi-Fi / sound-wave provisioning and LAN multicast parts (mwfc_*, mfsk_create, *_multicast)
 * are a plain stand-in: they send nothing and report "no session" / "no sound".
 */
package com.fenletro.util;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MEncrypt {

	/** Receives LAN multicast messages (never called by the stand-in). */
	public interface Callback {
		int on_msg_multicast(String type, String msg);
	}

	private static MEncrypt sInstance;
	private static final SecureRandom sRandom = new SecureRandom();

	private final HashMap<Integer, BigInteger[]> mDh = new HashMap<Integer, BigInteger[]>();
	private int mNextDh = 1;
	private Callback mMulticastCallback;

	public MEncrypt() {
	}

	public static synchronized MEncrypt getInstance() {
		if (sInstance == null)
			sInstance = new MEncrypt();
		return sInstance;
	}

	/** Base64 encoding (flag 1 is the only one used). */
	public String basex_encode(byte[] data, int flag) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** Base64 decoding; returns an empty array for text that is not base64. */
	public byte[] basex_decode(String data, int flag) {
		try {
			return Base64.getDecoder().decode(data.trim());
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}

	/** Creates a Diffie-Hellman key pair over (prime, root) given in decimal; returns its id, 0 on bad input. */
	public synchronized int dh_create(String prime, String root) {
		try {
			BigInteger p = new BigInteger(prime);
			BigInteger g = new BigInteger(root);
			BigInteger priv = new BigInteger(p.bitLength() - 1, sRandom).add(BigInteger.ONE);
			int id = mNextDh++;
			mDh.put(id, new BigInteger[] { p, g, priv });
			return id;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** The public key root^priv mod prime, in decimal. */
	public synchronized String dh_get_public_key(int id) {
		BigInteger[] k = mDh.get(id);
		return k == null ? "" : k[1].modPow(k[2], k[0]).toString();
	}

	/** The shared key peer^priv mod prime, in decimal. */
	public synchronized String dh_get_share_key(int id, String peerPublicKey) {
		BigInteger[] k = mDh.get(id);
		if (k == null)
			return "";
		try {
			return new BigInteger(peerPublicKey).modPow(k[2], k[0]).toString();
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** DES (ECB, PKCS5 padding) with the first 8 bytes of key (zero padded); null on failure. */
	public byte[] mdes_enc(byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 8), "DES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}

	/** Stand-in: no Wi-Fi provisioning session is started; 0 means "no session". */
	public int mwfc_create(String json) {
		return 0;
	}

	/** Stand-in: nothing to stop. */
	public void mwfc_destroy() {
	}

	/** Stand-in: renders no sound-wave; 0 bytes of PCM are written. */
	public int mfsk_create(String voice, String json, byte[] pcmOut) {
		return 0;
	}

	/** Stand-in: the callback is kept but no multicast message is ever received. */
	public void set_multicast_callback(Callback callback) {
		mMulticastCallback = callback;
	}

	/** Stand-in: nothing is sent on the LAN. */
	public void msg_send_multicast(String type, String json) {
	}
}
