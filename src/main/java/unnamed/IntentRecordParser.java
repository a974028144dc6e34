package unnamed;

import android.content.Context;
import android.content.Intent;

public class IntentRecordParser extends NfcMessageReader {

    private String parsedValue;

    public IntentRecordParser(Context ctx, Intent intent) {
        super(ctx, intent);

        // Parse the first message from the taken NDEF
        if (messages[0] != null) {
            // Two records are identified, parse the second one
            if (messages[0].getRecords().length == 2) {
                // A failing read is only logged, which leaves getParsedValue returning null.
                try {
                    parsedValue = getRecordText(0, 1); // parse text from NDEF record#2
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Otherwise parse the first record
            else {
                try {
                    parsedValue = getRecordText(0, 0); // parse text from NDEF record#1
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getParsedValue() {
        return parsedValue;
    }

}
