package nfc;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the campus card held to the phone, from the NFC intent that brought it: the card's id
 * (its UID in upper-case hex) and its technologies. The last card read is kept for the page.
 */
public class NfcCardReader {
    private static String lastCardId;
    private static List<String> lastTechs = new ArrayList<>();

    private final Context context;
    private final Intent intent;

    public NfcCardReader(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /** False when the intent carries no card. */
    public boolean readCard() {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        if (!NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) && !NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            return false;
        }
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null || tag.getId() == null || tag.getId().length == 0) {
            return false;
        }
        StringBuilder id = new StringBuilder();
        for (byte b : tag.getId()) {
            id.append(String.format("%02X", b & 0xff));
        }
        lastCardId = id.toString();
        lastTechs = new ArrayList<>(Arrays.asList(tag.getTechList()));
        return true;
    }

    public static String getLastCardId() {
        return lastCardId;
    }

    public static List<String> getLastTechs() {
        return lastTechs;
    }
}
