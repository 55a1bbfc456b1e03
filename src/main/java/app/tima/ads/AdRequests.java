/*
 * Builds a default Google Mobile Ads request and a request configuration. The configuration gets
 * an empty test-device list, so no device is registered as a test device.
 */
package app.tima.ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;

public class AdRequests {

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static RequestConfiguration createRequestConfiguration() {
        ArrayList<String> testDeviceIds = new ArrayList<String>();
        return new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
    }
}
