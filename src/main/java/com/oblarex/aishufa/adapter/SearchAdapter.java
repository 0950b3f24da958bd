/*
 * RecyclerView adapter for a Bluetooth scan list. Both addDevice overloads and clearDevice post
 * their work to a main-thread Handler, so the devices list is changed only on the main thread and
 * in the order of the calls. A device whose address is already listed is skipped, which leaves one
 * row per address however often a scan reports it. A row shows the device name, or the address
 * when the name is null, above the address; a tap passes the device at the row's current position
 * to the listener.
 */
package com.oblarex.aishufa.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists found Bluetooth devices once per address. Devices may be added from the scan thread; the
 * list changes on the main thread.
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Bound to the main looper, so posts from scan callback threads run on the UI thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(BluetoothDevice device);
    }

    public SearchAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** scanRecord is not read. */
    public void addDevice(BluetoothDevice device, byte[] scanRecord) {
        main.post(() -> add(device));
    }

    /** source is not read. */
    public void addDevice(BluetoothDevice device, String source) {
        main.post(() -> add(device));
    }

    /**
     * Runs only on the main thread; it matches devices by their address strings.
     */
    private void add(BluetoothDevice device) {
        for (BluetoothDevice d : devices) {
            if (d.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
        // Notifies only the new last row, so the existing rows are not rebound.
        notifyItemInserted(devices.size() - 1);
    }

    /**
     * Posted as well, so a clear queued after pending adds runs after them and removes those
     * devices too.
     */
    public void clearDevice() {
        main.post(() -> {
            devices.clear();
            notifyDataSetChanged();
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BluetoothDevice device = devices.get(position);
        ((ViewHolder) holder).name.setText(device.getName() != null ? device.getName() : device.getAddress());
        ((ViewHolder) holder).address.setText(device.getAddress());
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView name, address;

        private ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            address = itemView.findViewById(R.id.address);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Same NO_POSITION guard as in the homework list: the position is checked before the
            // list is read.
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(devices.get(position));
            }
        }
    }
}
