// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package master.lib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import master.core.MasterProcess;

/** RSA in blocks, Base64, with a key pair kept in <folder>/rsa/ and made on first use. */
public class libRSA {
	private static final int key_size = 2048;
	private static final String transformation = "RSA/ECB/PKCS1Padding";

	public static String Encrypt_Data(String data) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, keyPair().getPublic());
			return Base64.getEncoder().encodeToString(inBlocks(cipher, data.getBytes(StandardCharsets.UTF_8), key_size / 8 - 11));
		} catch (GeneralSecurityException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String Decrypt_Data(String data) {
		if (data.equals(""))
			return "";
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.DECRYPT_MODE, keyPair().getPrivate());
			return new String(inBlocks(cipher, Base64.getDecoder().decode(data), key_size / 8), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] inBlocks(Cipher cipher, byte[] data, int block_size) throws GeneralSecurityException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += block_size) {
			out.writeBytes(cipher.doFinal(data, i, Math.min(block_size, data.length - i)));
		}
		return out.toByteArray();
	}

	private static synchronized KeyPair keyPair() throws GeneralSecurityException, IOException {
		File folder = new File(MasterProcess.server_config_path + "/rsa");
		File public_key = new File(folder, "public.key");
		File private_key = new File(folder, "private.key");
		if (!public_key.exists() || !private_key.exists()) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(key_size);
			KeyPair pair = generator.generateKeyPair();
			folder.mkdirs();
			Files.write(public_key.toPath(), Base64.getEncoder().encode(pair.getPublic().getEncoded()));
			Files.write(private_key.toPath(), Base64.getEncoder().encode(pair.getPrivate().getEncoded()));
			return pair;
		}
		KeyFactory factory = KeyFactory.getInstance("RSA");
		return new KeyPair(factory.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(Files.readAllBytes(public_key.toPath())))),
				factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(Files.readAllBytes(private_key.toPath())))));
	}
}
