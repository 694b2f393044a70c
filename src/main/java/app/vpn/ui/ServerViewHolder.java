/*
 * Holds one row's inflated binding and passes its root up as the item view, so ServerAdapter
 * reaches the row's widgets through getBinding.
 */
package app.vpn.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.talriren.proxy.android.vpn.databinding.ItemServerBinding;

public final class ServerViewHolder extends RecyclerView.ViewHolder {
    public final ItemServerBinding binding;

    public ServerViewHolder(ItemServerBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public final ItemServerBinding getBinding() {
        return this.binding;
    }

}
