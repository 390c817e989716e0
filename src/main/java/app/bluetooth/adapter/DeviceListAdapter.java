/*
 * Shows each device found by a Bluetooth scan as one RecyclerView row and reports taps to a
 * listener. The adapter owns the list, which only grows by appending. Rows read the list by
 * position when they bind. addDevice does not check for duplicates, so containsDevice lets a
 * caller test a device first.
 */
package app.bluetooth.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import bluetooth.BluetoothDeviceInfo;
import pl.zalravik.micmobile.R;

/**
 * The devices found by the scan, one row each (name, address and the stored description); a tap
 * hands the device to the listener.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {

    private final List<BluetoothDeviceInfo> devices = new ArrayList<>();
    private final DeviceSelectListener listener;

    public DeviceListAdapter(DeviceSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Relies on BluetoothDeviceInfo.equals, so that class decides what counts as the same device.
     */
    public boolean containsDevice(BluetoothDeviceInfo device) {
        return devices.contains(device);
    }

    /**
     * Appends and notifies only the new position, so existing rows are not rebound. For example,
     * with 3 devices the new one is inserted at position 3.
     */
    public void addDevice(BluetoothDeviceInfo device) {
        devices.add(device);
        notifyItemInserted(devices.size() - 1);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bt_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final BluetoothDeviceInfo device = devices.get(position);
        holder.name.setText(device.getName());
        holder.address.setText(device.getAddress());
        holder.description.setText(device.getDescription());
        // The description line is hidden when it is null or empty, so devices without a stored
        // description show only name and address.
        holder.description.setVisibility(TextUtils.isEmpty(device.getDescription()) ? View.GONE : View.VISIBLE);
        // The lambda captures the device bound now, so a recycled holder reports the device of its
        // latest binding.
        holder.itemView.setOnClickListener(v -> listener.onDeviceClicked(device));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;
        final TextView description;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.bt_device_name);
            address = itemView.findViewById(R.id.bt_device_address);
            description = itemView.findViewById(R.id.bt_device_description);
        }
    }

    /**
     * Receives the device of the tapped row.
     */
    public interface DeviceSelectListener {
        void onDeviceClicked(BluetoothDeviceInfo device);
    }
}
