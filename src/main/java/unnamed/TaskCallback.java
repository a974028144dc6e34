/*
 * The pair of calls CallbackTask makes before and after its background work.
 */
package unnamed;

public interface TaskCallback {
    void onStart(String... strings);
    void onResult(String string);
}
