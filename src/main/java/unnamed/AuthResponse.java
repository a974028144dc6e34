/*
 * Decrypts a scanned or received code with a cipher built from AppConfig's second and third keys,
 * then splits it on "%%". It records whether the code carries the supported version tag at both
 * ends and a known role label. All results are fixed in the constructor, and isValid, getRole and
 * getId only read them. getRole and getId stay null when decryption, splitting or the version
 * check fails.
 */
package unnamed;

public class AuthResponse {

    public enum AuthRole {
        ADMIN, KUCHI_ID, KUCHI_GROUP_ID, UNKNOWN
    }

    private final String adminIdKey = "ID_ADMIN";
    private final String idKey = "ID";
    private final String groupIdKey = "ID_GROUP";

    private AuthRole role;
    private boolean valid = false;
    private String id;

    /**
     * When shouldValidateId is false, the download-link prefix that ImageUtils.generateQrCode adds
     * is stripped before decrypting, and the instance token is not compared. AppConfig.getInstance
     * must have run first, or both keys are null.
     */
    public AuthResponse(String data, boolean shouldValidateId, String expectedId) {
        // decrypt data
        String decoded = new CbcAesCipher(AppConfig.getSecondKey(), AppConfig.getThirdKey())
                .decrypt(!shouldValidateId ? data.replace("http://www.app.example/download/", "") : data );

        if (decoded == null || !decoded.contains("%%")) {
            valid = false;
            return;
        }

        // separate into tokens
        String[] token = decoded.split("%%");
        // %%VERSION%%INSTANCE%%TYPEID%%VALUE%%VERSION%%
        if (token.length < 6) {
            valid = false;
            return;
        }

        // For a code from generateQrCode the split gives six tokens: the piece before the first
        // delimiter, the version, an empty instance, "ID", the qr value and the version again. Its
        // role is therefore KUCHI_ID.
        String version  = token[1]; // OB-DO-2-0-0
        String instance = token[2]; // compared with expectedId
        String label = token[3]; // id type
        String value = token[4]; // id to compare
        String trailing = token[5]; // OB-DO-2-0-0

        // check if version is supported
        if (version.equals("OB-DO-2-0-0")) {
            // extract role
            if (label.equals(adminIdKey)) {
                role = AuthRole.ADMIN;
            } else if (label.equals(idKey)) {
                role = AuthRole.KUCHI_ID;
            } else if (label.equals(groupIdKey)) {
                role = AuthRole.KUCHI_GROUP_ID;
            } else {
                role = AuthRole.UNKNOWN;
            }

            // validate role
            if (role == AuthRole.ADMIN || role == AuthRole.KUCHI_ID || role == AuthRole.KUCHI_GROUP_ID) {
                // id is kept for any known role, even when the trailing version check then marks
                // the response invalid.
                id = value;
                if (trailing.equals("OB-DO-2-0-0")) {
                    valid = true;
                } else {
                    valid = false;
                }
            } else {
                valid = false;
            }

            // ID verification, ignore on scan card
            if (shouldValidateId) {
                // expectedId is read only here, so it is never dereferenced when shouldValidateId
                // is false.
                if (!expectedId.equals(instance)) {
                    valid = false;
                }
            }

        } else {
            valid = false;
        }
    }

    public boolean isValid() {
        return valid;
    }

    public String getId() { return id; }

    public AuthRole getRole() {
        return role;
    }

}
