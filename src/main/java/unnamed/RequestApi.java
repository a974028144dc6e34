/*
 * Declares the requests the app can ask of the server, from komi registration and subscriptions to
 * kuchikomi publishing and synchronization. Every method returns void. RequestDispatcher
 * implements each one by building a request object and calling save on it, so callers get no
 * result from the call itself.
 */
package unnamed;

/**
 * Ajouter ici tous les call-back lorsqu'un pattern command est établi
 */
public interface RequestApi {
    public void registerKomi(String idKomi, String regId);
    public void unregisterKomi(String idKomi);
    public void updateKomiRegId(String idKomi);
    public void updateAppVersion(String idKomi, String version);

    public void subscribeKuchi(String idKomi, String idKuchi);
    /**
     * The FromQr variants differ from their plain counterparts only in the method code
     * RequestDispatcher attaches.
     */
    public void subscribeKuchiFromQr(String idKomi, String idKuchi);

    public void subscribeKuchiSearch(String idKomi, String idKuchi);

    public void unsubscribeKuchi(String idKomi, String idKuchi);

    public void subscribeKuchiGroup(String idKomi,String idKuchiGroup);
    public void subscribeKuchiGroupFromQr(String idKomi,String idKuchiGroup);

    /**
     * unsubscribeOption is passed unchanged to UnsubscribeKuchiGroupRequest.
     */
    public void unsubscribeKuchiGroup(String idKomi,String idKuchiGroup,int unsubscribeOption);

    public void sendThanks(long kuchikomiId);

    public void searchKomi(String idKomi, String searchKey);

    // Comportements au lancement de l'application
    public void syncKomiData();
    public void syncKomiAck();

    // Kuchi
    public void registerKuchi(String idKuchi, String password);

    // Communications
    public void sendKuchikomi(Kuchikomi kuchikomi);
    public void updateKuchikomi(Kuchikomi kuchikomi);
    public void deleteKuchikomi(long kuchikomiId);

    // Synchronisation
    public void syncKuchiData(String idKuchi);
    public void syncKuchiAck();
    public void syncKuchiRaz(String idKuchi);
}
