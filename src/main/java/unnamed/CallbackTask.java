/*
 * Wraps a TaskCallback in an AsyncTask. runTask calls onStart on the worker thread and returns an
 * empty result, and finishTask passes that result to onResult on the main thread once the task
 * completes.
 */
package unnamed;

import android.os.AsyncTask;

public class CallbackTask extends AsyncTask<String, String, String> {

    TaskCallback callback;

    @Override
    protected String doInBackground(String... string) {
        return runTask(string);
    }

    @Override
    protected void onPostExecute(String string) {
        finishTask(string);
    }

    public CallbackTask(TaskCallback subject) {
        this.callback = subject;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String runTask(String... strings) {
        callback.onStart();
        return "";
    }

    protected void finishTask(String result) {
        super.onPostExecute(result);
        callback.onResult(result);
    }
}
