/*
 * Pulls the NDEF messages out of an NFC intent's extras and returns record payloads as text. The
 * constructor fills messages only when the extra is present. getRecordText therefore needs a
 * non-null messages and in-range indices for both the message and the record.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.util.Log;

public class NfcMessageReader {
    private final String tag = getClass().getSimpleName();
    
    private Parcelable[] rawMessages;
    protected NdefMessage[] messages = null;

    public NfcMessageReader(Context context, Intent intent) {
        rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        
        if (rawMessages != null) {
            Log.i(tag, "Message NDEF raws != null");

            messages = new NdefMessage[rawMessages.length];

            for (int i = 0; i < rawMessages.length; i++) {
                messages[i] = (NdefMessage) rawMessages[i];
            }
            
        } else Log.e(tag, "Message NDEF raws null");
    }
    
    public String getRecordText(int messageIndex, int recordIndex) {
        byte[] raw = messages[messageIndex].getRecords()[recordIndex].getPayload();
        // The payload bytes are decoded with the platform default charset, and the first three
        // characters are dropped.
        return new String(raw).substring(3); // Removes unnecessary data
    }
}
