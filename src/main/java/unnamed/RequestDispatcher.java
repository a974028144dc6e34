/*
 * Queues server requests and runs them in the background. Each RequestApi call builds the matching
 * request object and calls save on it. Meanwhile, a one-thread scheduled executor runs pendingTask
 * from construction onward and waits one second after each run ends. On each run, if
 * ConnectionStatus reports a connection, the task takes one request from
 * DataBufferDao.getFirstPending, performs its REST actions and calls onSuccess or handleFailure
 * according to the returned status code.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.pelrenia.citykomi.module.komi.controller.KomiBaseActivityBR;

import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestDispatcher implements RequestApi {

    private Context context;
    private DataBufferDao dataBuffer;
    private ConnectionStatus connectionChecker;
    private final String tag = getClass().getSimpleName();

    /**
     * With one core thread, at most one request is in flight at a time, in the order
     * getFirstPending yields.
     */
    private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    private final Runnable pendingTask = new Runnable(){
        // synchronized locks this Runnable. Fixed-delay scheduling already keeps runs from
        // overlapping, because the delay counts from the end of the previous run.
        @Override
        public synchronized void run()
        {
            // When offline, nothing is read from the buffer, and the next tick, one second later,
            // checks again.
            if(connectionChecker.isConnected())
            {
                // At most one request is handled per tick, so three queued requests need at least
                // three ticks.
                BaseRequest item = dataBuffer.getFirstPending();

                if(item != null)
                {
                    try {

                        HashMap<String,String> result = item.performRestActions();

                        // A null map is treated as a failure. Otherwise, only the string "200"
                        // under the key "statutcode" counts as success. If that key is missing,
                        // get returns null and equals throws NullPointerException, which the catch
                        // below turns into handleFailure.
                        if(result == null)
                        {
                            Log.i(tag, "Result from Rest Actions : null" + " - onFailed()");
                            item.handleFailure();
                        }
                        else if(result.get("statutcode").equals("200"))
                        {
                            Log.i(tag, "Result from Rest Actions : sucessfull" + " : " + result.get("statutcode") + " - onSuccess()");
                            item.onSuccess();
                        }
                        else
                        {
                            // Any other status, such as "404" or "500", lands here.
                            Log.i(tag, "Result from Rest Actions : error" + ", " + result.get("statutcode") + " - onFailed()");
                            item.handleFailure();
                        }

                    }
                    catch (Exception e)
                    {
                        // Catching Exception keeps the schedule running, because an exception
                        // escaping run would cancel every later execution of a fixed-delay task;
                        // so a handleFailure that throws here (no response at all) is caught too.
                        Log.i(tag, "Result from Rest Actions : Exception, force called onFailed()");
                        e.printStackTrace();
                        try {
                            item.handleFailure();
                        } catch (Exception failure) {
                            failure.printStackTrace();
                        }
                    }
                }
            }
        }
    };


    /**
     * The context is kept as given and passed to every request the API methods create.
     */
    public RequestDispatcher(Context context) {
        this.context = context;
        this.connectionChecker = new ConnectionStatus(this.context);
        this.dataBuffer = (DataBufferDao) DaoFactory.createDao(this.context, DaoFactory.DaoType.DataBuffer);
        // Scheduling comes after connectionChecker and dataBuffer are assigned, because the first
        // run starts with no delay and reads both fields.
        executor.scheduleWithFixedDelay(pendingTask, 0L, 1000L, TimeUnit.MILLISECONDS);
        // Keep-alive is set before allowCoreThreadTimeOut(true), which throws
        // IllegalArgumentException unless the keep-alive time is above zero. Together they let the
        // idle worker thread end after one second.
        executor.setKeepAliveTime(1000L, TimeUnit.MILLISECONDS);
        executor.allowCoreThreadTimeOut(true);

    }

    @Override
    public void registerKomi(String idKomi,String regId) {
        RegisterKomiRequest request = new RegisterKomiRequest(context, idKomi, regId);
        request.save();
    }

    @Override
    public void unregisterKomi(String idKomi) {
        UnregisterKomiRequest request = new UnregisterKomiRequest(context, idKomi);
        request.save();
    }

    @Override
    public void updateKomiRegId(String idKomi) {
        // The registration id is read from PrefsHelper at call time rather than passed in by the
        // caller.
        UpdateKomiRegIdRequest request = new UpdateKomiRegIdRequest(context, idKomi, PrefsHelper.getRegId(context));
        request.save();
    }

    @Override
    public void updateAppVersion(String idKomi, String version) {
        UpdateAppVersionRequest request = new UpdateAppVersionRequest(context, idKomi, version);
        request.save();
    }

    @Override
    public void subscribeKuchi(String idKomi, String idKuchi) {
        // The third argument is the method code: 0 here, 1 for the QR variant and 3 for the search
        // subscription.
        dispatchSubscribeKuchi(idKomi, idKuchi, "0");
    }

    @Override
    public void subscribeKuchiFromQr(String idKomi, String idKuchi) {
        dispatchSubscribeKuchi(idKomi, idKuchi, "1");
    }

    /* SEARCH */
    @Override
    public void subscribeKuchiSearch(String idKomi, String idKuchi) {
        dispatchSubscribeSearch(idKomi, idKuchi, "3");
    }

    /**
     * Shared by subscribeKuchi and subscribeKuchiFromQr; method is stored with the request as given.
     */
    private void dispatchSubscribeKuchi(String idKomi, String idKuchi, String method) {
        SubscribeKuchiRequest request = new SubscribeKuchiRequest(context, idKomi, idKuchi, method);
        request.save();
    }

    private void dispatchSubscribeSearch(String idKomi, String idKuchi, String method) {
        SubscribeKuchiSearchRequest request = new SubscribeKuchiSearchRequest(context, idKomi, idKuchi, method);
        request.save();
    }

    @Override
    public void unsubscribeKuchi(String idKomi, String idKuchi) {
        UnsubscribeKuchiRequest request = new UnsubscribeKuchiRequest(context, idKomi, idKuchi);
        request.save();
    }

    @Override
    public void subscribeKuchiGroup(String idKomi, String idKuchiGroup) {
        // These are the same codes as the kuchi subscriptions: 0 here and 1 from QR.
        dispatchSubscribeGroup(idKomi, idKuchiGroup, "0");
    }

    @Override
    public void subscribeKuchiGroupFromQr(String idKomi, String idKuchiGroup) {
        dispatchSubscribeGroup(idKomi, idKuchiGroup, "1");
    }

    private void dispatchSubscribeGroup(String idKomi, String idKuchiGroup, String method) {
        SubscribeKuchiGroupRequest request = new SubscribeKuchiGroupRequest(context, idKomi, idKuchiGroup, method);
        request.save();
    }

    @Override
    public void unsubscribeKuchiGroup(String idKomi,String idKuchiGroup, int unsubscribeOption) {
        UnsubscribeKuchiGroupRequest request = new UnsubscribeKuchiGroupRequest(context, idKomi, idKuchiGroup, unsubscribeOption);
        request.save();
    }

    @Override
    public void sendThanks(long idKuchikomi) {
        SendThanksRequest request = new SendThanksRequest(context, idKuchikomi);
        request.save();
    }

    @Override
    public void searchKomi(String idKomi, String searchKey) {
        SearchRequest request = new SearchRequest(context, idKomi, searchKey);
        request.save();
    }


    @Override
    public void syncKomiData() {
        // The loading action is broadcast before the sync request is built, and the komi id comes
        // from PrefsHelper rather than from an argument.
        KomiBaseActivityBR.sendAction(context, KomiBaseActivityBR.Action.ACTION_SHOW_LOAD, "");
        SyncKomiDataRequest request = new SyncKomiDataRequest(context,PrefsHelper.getKomiId(context));
        request.save();
    }

    @Override
    public void syncKomiAck() {
        // As in syncKomiData, the komi id comes from PrefsHelper, but no loading action is sent.
        SyncKomiAckRequest request = new SyncKomiAckRequest(context,PrefsHelper.getKomiId(context));
        request.save();
    }

    @Override
    public void registerKuchi(String idKuchi, String password) {
        RegisterKuchiRequest request = new RegisterKuchiRequest(context, idKuchi, password);
        request.save();
    }

    @Override
    public void sendKuchikomi(Kuchikomi kuchikomi) {
        SendKuchikomiRequest request = new SendKuchikomiRequest(context, kuchikomi);
        request.save();
    }

    @Override
    public void updateKuchikomi(Kuchikomi kuchikomi) {
        UpdateKuchikomiRequest request = new UpdateKuchikomiRequest(context, kuchikomi);
        request.save();
    }

    @Override
    public void deleteKuchikomi(long idKuchikomi) {
        DeleteKuchikomiRequest request = new DeleteKuchikomiRequest(context, idKuchikomi);
        request.save();
    }

    @Override
    public void syncKuchiData(String idKuchi) {
        SyncKuchiDataRequest request = new SyncKuchiDataRequest(context);
        request.save();
    }

    @Override
    public void syncKuchiAck() {
        SyncKuchiAckRequest request = new SyncKuchiAckRequest(context);
        request.save();
    }

    @Override
    public void syncKuchiRaz(String idKuchi) {
        SyncKuchiRazRequest request = new SyncKuchiRazRequest(context);
        request.save();
    }
}
