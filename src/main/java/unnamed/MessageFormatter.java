/*
 * Builds %%-delimited strings tagged OB-DO-2-1-0 at both ends; for example, wrapId("42") gives
 * %%OB-DO-2-1-0%%0%%ID%%42%%OB-DO-2-1-0%%.
 */
package unnamed;

public class MessageFormatter {

    private static final String DELIMITER = "%%";
    private static final String VERSION = "2.1.0";


    /**
     * prefix and suffix come out identical because replace turns 2.1.0 into 2-1-0.
     */
    private static final String prefix = DELIMITER + "OB-DO-" + VERSION.replace('.', '-') + DELIMITER;
    private static final String suffix = DELIMITER + "OB-DO-" + VERSION.replace('.', '-') + DELIMITER;


    public static String wrapId(String id) {
        if (id == null) {
            return null;
        }

        return prefix +
                "0" + DELIMITER +
                "ID" + DELIMITER +
                id + suffix;
    }

    /**
     * Only wrapId checks for null; here and in wrapKuchiCredentials a null argument is written as
     * the text null.
     */
    public static String wrap(String message) {
        return prefix + message + suffix;
    }

    public static String wrapKuchiCredentials(String message, String kuchi, String pwd) {
        return prefix + message + DELIMITER + "ID_KUCHI" + DELIMITER +
                kuchi + DELIMITER +
                "ID_PWD" + DELIMITER +
                pwd + suffix;
    }

}
