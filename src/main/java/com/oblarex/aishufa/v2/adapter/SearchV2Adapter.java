/*
 * Lists scanned BLE devices as rows showing name and address, marks the row whose address matches
 * the stored pen_address preference, and shows a countdown on the first row's connect view.
 * Devices enter through addDevice or addAllDevice, and the parallel addresses list is kept
 * index-aligned with devices so that looking up an address yields the position to replace. A tap
 * on a row's connect view hands that row's device to the registered OnItemClickListener. daojishi
 * sets the count and rebinds only row 0, where onBindViewHolder clamps it.
 */
package com.oblarex.aishufa.v2.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.utils.SPUtils;
import com.midatix.blesdk.model.KCBleDevice;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SearchV2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<KCBleDevice> devices;
    /**
     * Holds the address of devices.get(i) at index i and is used for duplicate checks and index
     * lookup, so every change to devices must be mirrored here.
     */
    private ArrayList<String> addresses;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    /**
     * Once daojishi sets it, it stays true, because nothing in this class resets it.
     */
    private boolean isDaojishi = false;
    /**
     * Countdown value shown on row 0; onBindViewHolder writes the clamped value back into it.
     */
    private int num;
    /**
     * 开始倒计时
     */
    public void daojishi(int num) {
        isDaojishi = true;
        this.num = num;
        // Only row 0 carries the countdown, so only that row is rebound.
        notifyItemChanged(0);
    }

    public interface OnItemClickListener {
        void onItemClick(KCBleDevice device);
    }

    public SearchV2Adapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        devices = new ArrayList<>();
        addresses = new ArrayList<>();
    }

    /**
     * Returns the backing list itself, not a copy, so edits made through it are not mirrored in
     * addresses.
     */
    public ArrayList<KCBleDevice> getDevices() {
        return devices;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_v2_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        if (position == 0) {
            if (isDaojishi) {
                // Clamps the count to 1..3 before display: daojishi(5) shows 连接(3), and
                // daojishi(0) or a negative count shows 连接(1).
                if (num >= 3) {
                    num = 3;
                }
                if (num <= 0) {
                    num = 1;
                }
                viewHolder.text_connect.setText("连接(" + num + ")");
            }

        }
        // The marker is set on every branch because holders are recycled and would otherwise keep
        // a previous row's visibility.
        if (SPUtils.getInstance(context).contains("pen_address")) {
            if (devices.get(position).getDevice().getAddress().equals(SPUtils.getInstance(context).getString("pen_address"))) {
                viewHolder.text_last.setVisibility(View.VISIBLE);
            } else {
                viewHolder.text_last.setVisibility(View.GONE);
            }
        } else {
            viewHolder.text_last.setVisibility(View.GONE);
        }
        viewHolder.name.setText(context.getString(R.string.search_name, devices.get(position).getDevice().getName()));
        viewHolder.address.setText(context.getString(R.string.search_address, devices.get(position).getDevice().getAddress()));

    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView name, address;
        private TextView text_last;
        private TextView text_connect;

        private ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            address = itemView.findViewById(R.id.address);
            text_connect = itemView.findViewById(R.id.text_connect);
            text_last = itemView.findViewById(R.id.text_last);
            text_connect.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap while a layout is pending (NO_POSITION) is ignored.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(devices.get(getAdapterPosition()));
            }
        }
    }

    /**
     * Renders each byte as two upper-case hex digits, masking with 255 so negative bytes map to
     * 0..255; for example {0x0A, (byte)0xFF} becomes "0AFF".
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 255;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                hv = "0" + hv;
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString().toUpperCase();
    }

    /**
     * Matches when the hex text of record contains the given digit run anywhere, not only at its
     * start.
     */
    private boolean isToneSmartPen(byte[] record) {
        return bytesToHexString(record).contains("FF31323334");
    }

    public void clearDevice() {
        devices.clear();
        addresses.clear();
        notifyDataSetChanged();
    }

    public void addDevice(KCBleDevice device, byte[] record) {
        // A new address is appended to both lists and triggers a refresh; a known address has its
        // stored device replaced in place at the same position, with no notify call.
        if (!addresses.contains(device.getDevice().getAddress())) {
            devices.add(device);
            addresses.add(device.getDevice().getAddress());
            notifyDataSetChanged();
        } else {
            int index = addresses.indexOf(device.getDevice().getAddress());
            devices.set(index, device);
        }
    }

    /**
     * Replaces everything. addresses is rebuilt in the same order as newDevices, and duplicates in
     * newDevices are kept.
     */
    public void addAllDevice(List<KCBleDevice> newDevices) {
        devices.clear();
        addresses.clear();
        devices.addAll(newDevices);
        for (int i = 0; i < newDevices.size(); i++) {
            addresses.add(newDevices.get(i).getDevice().getAddress());
        }
        notifyDataSetChanged();
    }

    /**
     * A known address is replaced in place and the method returns early without re-sorting. A new
     * device is kept only when a mac_end preference exists and the lower-cased address contains
     * it; otherwise nothing is added, yet the list is still re-sorted and refreshed.
     */
    public void addDevice(KCBleDevice device, String vendorData) {
        if (addresses.contains(device.getDevice().getAddress())) {
            int index = addresses.indexOf(device.getDevice().getAddress());
            devices.set(index, device);
            return;
        }
        if (SPUtils.getInstance(context).contains("mac_end")) {
            String end = SPUtils.getInstance(context).getString("mac_end");
            if (device.getDevice().getAddress().toLowerCase().contains(end)) {
                devices.add(device);
                addresses.add(device.getDevice().getAddress());
            }
        }
        // List.sort and Comparator.comparing need API 24 (N), so on older devices the order stays
        // as added; the sort puts the highest RSSI first.
        if (devices.size() > 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            devices.sort(Comparator.comparing(KCBleDevice::getRssi).reversed());
        // Rebuilt after sorting so that addresses stays index-aligned with the reordered devices.
        addresses.clear();
        for (KCBleDevice d : devices) {
            addresses.add(d.getDevice().getAddress());
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
