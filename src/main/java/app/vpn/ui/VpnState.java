/*
 * Keeps the VPN state in static fields, reached through INSTANCE. A tap in ServerAdapter sets
 * pendingProfile and either pending or reconnecting. start, startWithPending and stop then record
 * the result: startWithPending promotes the pending profile to active and sets restored, start
 * clears both profiles, and stop clears only the active one. getSelectedProfile picks the profile
 * to show or connect, preferring the active one, then the pending one, then a random stored one.
 */
package app.vpn.ui;

import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;
import com.talriren.proxy.android.vpn.base.PaintApp;
import com.talriren.proxy.android.vpn.bean.VpnInfo;
import com.talriren.proxy.android.vpn.utils.UtilsKt;

import java.util.List;

public final class VpnState {

    /**
     * All state is static, so every caller shares the same values through this instance.
     */
    public static final VpnState INSTANCE = new VpnState();
    public static Profile pendingProfile;
    public static Profile activeProfile;
    public static boolean active;
    public static boolean restored;
    public static boolean pending;
    public static boolean reconnecting;


    /**
     * Both profiles are cleared, so getActiveProfile returns null and no row is checked even
     * though active is true.
     */
    public final void start() {
        pendingProfile = null;
        activeProfile = null;
        pending = false;
        active = true;
        restored = false;
        PaintApp.Companion.isInBackground();
    }

    /**
     * pendingProfile and pending are left as they are, so a pick made before stopping still
     * stands.
     */
    public final void stop() {
        activeProfile = null;
        reconnecting = false;
        active = false;
        restored = false;
        PaintApp.Companion.isInBackground();
    }

    /**
     * If no profile is pending, the active profile becomes null.
     */
    public final void startWithPending() {
        activeProfile = pendingProfile;
        pending = false;
        active = true;
        restored = true;
        PaintApp.Companion.isInBackground();
    }

    public final boolean isPending() {
        return pending;
    }

    public final boolean isReconnecting() {
        return reconnecting;
    }

    public final Profile getActiveProfile() {
        return activeProfile;
    }

    /**
     * With nothing pending, the active profile, or else a random stored one, is saved as pending,
     * so later calls return that same profile instead of drawing again.
     */
    public final Profile getSelectedProfile() {
        Profile result;
        if (pendingProfile == null) {
            Profile profile = activeProfile;
            if (profile == null) {
                List<Profile> profiles = ProfileManager.INSTANCE.getAllProfiles();
                profile = profiles != null ? UtilsKt.pickRandom(profiles) : null;
            }

            pendingProfile = profile;
            result = profile;
        } else if (activeProfile == null) {
            result = pendingProfile;
            if (result == null) {
                List<Profile> profiles = ProfileManager.INSTANCE.getAllProfiles();
                result = profiles != null ? UtilsKt.pickRandom(profiles) : null;
            }
        } else {
            // When both are set, the active profile wins, so a profile tapped while another is
            // active is not returned until startWithPending promotes it.
            result = activeProfile;
        }

        return result;
    }

    public final boolean isRestored() {
        return restored;
    }

    public final boolean isActive() {
        // True after start or startWithPending until stop, which clears both flags.
        return active || restored;
    }

    public final void setPending(boolean pending) {
        VpnState.pending = pending;
    }

    public final void setReconnecting(boolean reconnecting) {
        VpnState.reconnecting = reconnecting;
    }

    public final void setPendingProfile(Profile profile) {
        pendingProfile = profile;
    }

    /**
     * The store is emptied first, so it ends with one profile per item in list order; host and
     * name come from each item, and the port and method are the same for all.
     */
    public final void replaceProfiles(List<VpnInfo> list) {
        ProfileManager.INSTANCE.clear();

        for (VpnInfo item : list) {
            Profile profile = new Profile();
            profile.setPassword("YOUR_SERVER_PASSWORD");
            profile.setRemotePort(4201);
            profile.setMethod("chacha20-ietf-poly1305");
            profile.setHost(item.getHost());
            profile.setName(item.getName());
            ProfileManager.INSTANCE.createProfile(profile);
        }

    }
}
