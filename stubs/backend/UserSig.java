/*
 * Part of the backend replacement: the user signature that usLogin hands out and that the IM and
 * AV stand-ins check at login, an HMAC of the identifier under the service's key.
 */
package backend;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UserSig {

    private static final byte[] KEY = "backend-replacement-im-key".getBytes();

    public static String sign(String identifier) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(identifier.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean verify(String identifier, String sig) {
        return identifier != null && sig != null && sign(identifier).equals(sig);
    }
}
