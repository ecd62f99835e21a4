/*
 * Stand-in for the phone's VPN under Robolectric, which has none: a shadow of VpnService.Builder
 * that takes the interface address and DNS servers and gives a descriptor from establish(). It
 * keeps the DNS servers and the descriptor of the last VPN established, for tests to read.
 */
package com.cyralin.dnschanger.dns_changer_vpn;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    public static List<String> lastDnsServers = new ArrayList<>();
    public static ParcelFileDescriptor lastInterface;
    private final List<String> dnsServers = new ArrayList<>();
    @RealObject
    private VpnService.Builder realBuilder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        // Always returns a pipe reader whose writer is closed, so reads hit end of stream; the
        // real builder returns a tunnel descriptor, or null if unprepared.
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        pipe[1].close();
        lastDnsServers = new ArrayList<>(dnsServers);
        lastInterface = pipe[0];
        return lastInterface;
    }
}
