package app.ble;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What an audio-device firmware update needs: the account (programId), the firmware file id
 * (deviceName), its version, its download address, the device-name pattern of the devices it
 * fits and the selected stages as a JSON array text (firmwareMd5).
 */
public final class OtaParams implements Parcelable {
    public final String programId;
    public final String deviceName;
    public final String firmwareVersion;
    public final String firmwareUrl;
    public final String devicePattern;
    public final String firmwareMd5;

    public OtaParams(String programId, String deviceName, String firmwareVersion, String firmwareUrl,
                     String devicePattern, String firmwareMd5) {
        this.programId = programId;
        this.deviceName = deviceName;
        this.firmwareVersion = firmwareVersion;
        this.firmwareUrl = firmwareUrl;
        this.devicePattern = devicePattern;
        this.firmwareMd5 = firmwareMd5;
    }

    /** The stage list a page sends with its OTA request, as JSON array text, or null. */
    public static String fromJson(JSONObject o) {
        if (o == null) return null;
        JSONArray stages = o.optJSONArray("stages");
        if (stages == null) stages = o.optJSONArray("files");
        return stages != null ? stages.toString() : null;
    }

    /**
     * The accessory pair codes to write before the transfer, one per entry of the stages text (a
     * plain code or an object with "accCode"); an absent or malformed list gives an empty one.
     */
    public final List<PairingCode> getStages() {
        ArrayList<PairingCode> list = new ArrayList<>();
        if (firmwareMd5 == null || firmwareMd5.trim().isEmpty()) return list;
        try {
            JSONArray array = new JSONArray(firmwareMd5);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                String s = o != null ? o.optString("accCode", o.optString("code", "")) : array.optString(i, "");
                if (!s.trim().isEmpty()) list.add(new PairingCode(s, false));
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(programId);
        dest.writeString(deviceName);
        dest.writeString(firmwareVersion);
        dest.writeString(firmwareUrl);
        dest.writeString(devicePattern);
        dest.writeString(firmwareMd5);
    }

    public static final Creator<OtaParams> CREATOR = new Creator<OtaParams>() {
        @Override
        public OtaParams createFromParcel(Parcel in) {
            return new OtaParams(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString());
        }

        @Override
        public OtaParams[] newArray(int size) {
            return new OtaParams[size];
        }
    };
}
