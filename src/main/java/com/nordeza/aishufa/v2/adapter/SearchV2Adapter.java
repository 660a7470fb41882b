/*
 * Lists Bluetooth devices found by a scan, one row per distinct address, each row with a connect
 * button. devices and addresses are parallel lists kept at the same indices, so finding an address
 * in addresses locates its device. The first row can also show a countdown on its button, set
 * through daojishi. Pressing a row's connect button passes that row's device to the listener.
 */
package com.nordeza.aishufa.v2.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.R;

import java.util.ArrayList;
import java.util.List;

public class SearchV2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<BluetoothDevice> devices;
    /**
     * Parallel to devices: index i holds devices.get(i).getAddress(). Every method that adds,
     * replaces or clears entries changes both lists the same way.
     */
    private ArrayList<String> addresses;
    private LayoutInflater inflater;
    private int num;
    /**
     * Set to true by daojishi. Nothing in this class sets it back to false.
     */
    private boolean isDaojishi = false;

    public SearchV2Adapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        devices = new ArrayList<>();
        addresses = new ArrayList<>();
    }

    /**
     * Only row 0 is rebound, because only the first row's button text is set from the countdown.
     */
    public void daojishi(int num) {
        isDaojishi = true;
        this.num = num;
        notifyItemChanged(0);
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<BluetoothDevice> getDevices() {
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
        // Only position 0 has its button text changed while binding.
        if(position == 0) {
            if(isDaojishi) {
                // The number is clamped to the range 1..3 and written back to num. For example,
                // daojishi(5) shows 3 and daojishi(0) shows 1.
                if(num>=3) {
                    num = 3;
                }
                if(num<=0) {
                    num=1;
                }
                viewHolder.text_connect.setText("连接(" + num + ")");
            }
        }
        // Name and address are passed as format arguments to string resources, so the text around
        // them comes from resources.
        viewHolder.name.setText(context.getString(R.string.search_name, devices.get(position).getName()));
        viewHolder.address.setText(context.getString(R.string.search_address, devices.get(position).getAddress()));
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView name;
        private TextView address;
        private TextView text_connect;

        private ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            address = view.findViewById(R.id.address);
            text_connect = view.findViewById(R.id.text_connect);
            text_connect.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A click during a pending layout has no position and is dropped.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(devices.get(getAdapterPosition()));
            }
        }
    }

    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString().toUpperCase();
    }


    private boolean isToneSmartPen(byte[] scanRecord) {
        String str = bytesToHexString(scanRecord);
        return str.contains("FF31323334");
    }

    /**
     * Both lists are cleared together to keep them aligned.
     */
    public void clearDevice() {
        devices.clear();
        addresses.clear();
        notifyDataSetChanged();
    }

    public void addDevice(BluetoothDevice device, byte[] scanRecord) {
        // A device already listed, matched by address, replaces the stored object at the same
        // index. The list keeps its size and order.
        if (addresses.contains(device.getAddress())) {
            devices.set(addresses.indexOf(device.getAddress()), device);
            return;
        }

        devices.add(device);
        addresses.add(device.getAddress());
        notifyDataSetChanged();
    }

    /**
     * Replaces both lists with the given devices. No address check is made here, so duplicates in
     * the input become separate rows.
     */
    public void addAllDevice(List<BluetoothDevice> list) {
        devices.clear();
        addresses.clear();
        devices.addAll(list);
        for (int i = 0; i < list.size(); i++) {
            addresses.add(list.get(i).getAddress());
        }
        notifyDataSetChanged();
    }

    /**
     * Matches by the device's own address, like the other addDevice overload.
     */
    public void addDevice(BluetoothDevice device, String address) {
        if (addresses.contains(device.getAddress())) {
            devices.set(addresses.indexOf(device.getAddress()), device);
            return;
        }

        devices.add(device);
        addresses.add(device.getAddress());
        notifyDataSetChanged();
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(BluetoothDevice device);
    }
}
