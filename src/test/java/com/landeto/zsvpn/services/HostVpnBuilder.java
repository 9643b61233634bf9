package com.landeto.zsvpn.services;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import com.android.internal.net.VpnConfig;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

/**
 * The host's part of VpnService.Builder that Robolectric lacks (not the device's VPN): address literals are parsed
 * with the JVM (the framework calls a libcore-only method), and establish() hands the app a descriptor of a host file
 * that stands for the tun device, once the user has given VPN consent (VpnService.prepare gives no intent). The
 * configuration of the last VPN established is kept, as the system shows it.
 */
@Implements(VpnService.Builder.class)
public class HostVpnBuilder {
    /** The configuration of the last VPN established. */
    static volatile VpnConfig established;

    @RealObject
    private VpnService.Builder builder;

    private static InetAddress numeric(String address) {
        if (address == null || !address.matches("[0-9A-Fa-f:.]+")) throw new IllegalArgumentException("Not a numeric address: " + address);
        try {
            return InetAddress.getByName(address);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return builder.addAddress(numeric(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return builder.addRoute(numeric(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        return builder.addDnsServer(numeric(address));
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        android.content.Context context = RuntimeEnvironment.getApplication();
        if (VpnService.prepare(context) != null) return null;
        established = ReflectionHelpers.getField(builder, "mConfig");
        return ParcelFileDescriptor.open(new File(context.getCacheDir(), "tun0"),
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
    }
}
