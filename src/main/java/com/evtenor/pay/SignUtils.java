/*
 * Produces a Base64 signature of a string, taking the key algorithm, signature algorithm and
 * charset names from AliPayModel.
 */
package com.evtenor.pay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {

	/**
	 * 
	 * sign:(签名方法). <br/>
	 * (用Base64编码的PKCS8私钥生成签名,失败时返回null)
	 */
	public static String sign(String content, String sign) {
		try {
			PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(
					Base64.decode(sign));
			// Asks the provider named "BC" for the key factory; if that provider is not
			// registered, getInstance throws and the catch below ends in null.
			KeyFactory keyf = KeyFactory.getInstance(AliPayModel.ALGORITHM, "BC");
			PrivateKey priKey = keyf.generatePrivate(pkcs8EncodedKeySpec);
			
			Signature signature = Signature
					.getInstance(AliPayModel.SIGN_ALGORITHMS);

			signature.initSign(priKey);
			signature.update(content.getBytes(AliPayModel.DEFAULT_CHARSET));

			byte[] signed = signature.sign();

			return Base64.encode(signed);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
