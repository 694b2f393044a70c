/*
 * Shows every stored profile as a checkable row. The list is read again from ProfileManager on
 * each count and each bind, so the rows follow that store. A row is checked when its id matches
 * VpnState's active profile. A tap stores the tapped profile as pending in VpnState and sets
 * pending when nothing is active, or reconnecting otherwise, then calls the listener given at
 * construction so the owner can react.
 */
package app.vpn.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;
import com.talriren.proxy.android.vpn.databinding.ItemServerBinding;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ServerAdapter extends RecyclerView.Adapter<ServerViewHolder> {

    /**
     * Runs after each tap, once VpnState has been updated; it is set only by the constructor.
     */
    public Function0<Unit> onChanged;

    public ServerAdapter(Function0<Unit> listener) {
        super();
        this.onChanged = listener;
    }

    @SuppressLint({"UseCompatTextViewDrawableApis"})
    @Override
    public void onBindViewHolder(ServerViewHolder holder, int position) {
        // The list is fetched again for every bind, and position indexes it, so it must still
        // match the size getItemCount last reported.
        List<Profile> profiles = ProfileManager.INSTANCE.getAllProfiles();
        if (profiles != null) {
            holder.getBinding().tvServer.setText(profiles.get(position).getName());
            Profile activeProfile = VpnState.INSTANCE.getActiveProfile();
            // Ids are compared rather than objects, so a separately loaded profile with the same
            // id is still checked; with no active profile, no row is checked.
            boolean checked = activeProfile != null && activeProfile.getId() == profiles.get(position).getId();
            holder.getBinding().tvServer.setChecked(checked);
            holder.getBinding().tvServer.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Each bind sets a new listener, so a recycled row drops the list and position
                    // captured by its earlier bind.
                    onItemClicked(profiles, position, ServerAdapter.this, view);
                }
            });
        }
    }

    /**
     * Exactly one flag ends true: pending for a first connect when nothing is active, reconnecting
     * when switching away from an active profile.
     */
    public static final void onItemClicked(List<Profile> profiles, int position, ServerAdapter adapter, View view) {
        VpnState.INSTANCE.setPendingProfile(profiles.get(position));
        if (VpnState.INSTANCE.getActiveProfile() == null) {
            VpnState.INSTANCE.setPending(true);
            VpnState.INSTANCE.setReconnecting(false);
        } else {
            VpnState.INSTANCE.setPending(false);
            VpnState.INSTANCE.setReconnecting(true);
        }
        adapter.onChanged.invoke();
    }

    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemServerBinding binding = ItemServerBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ServerViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        List<Profile> list = ProfileManager.INSTANCE.getAllProfiles();
        // A null list counts as zero rows, matching the null check in onBindViewHolder.
        return list != null ? list.size() : 0;
    }

}
