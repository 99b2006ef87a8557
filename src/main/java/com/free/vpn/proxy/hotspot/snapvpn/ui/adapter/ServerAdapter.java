/*
 * Binds the list it was given without copying it, so the owner changes rows by mutating that list
 * and notifying the adapter. Taps go out on the default EventBus rather than through a listener,
 * so whichever subscriber handles code 4097 receives the tapped city.
 */
package com.free.vpn.proxy.hotspot.snapvpn.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.vpn.proxy.hotspot.snapvpn.R;
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.CityServerEntity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import app.common.util.CountryFlags;
import app.common.util.IndexedTask;

/**
 * One row per city: flag, name, latency and the VIP/free label. A tap posts IndexedTask(4097, city).
 */
public class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.Holder> {
    /**
     * Shared with the caller, and getItemCount and binding read it live.
     */
    private final ArrayList<CityServerEntity> servers;

    public ServerAdapter(ArrayList<CityServerEntity> servers) {
        this.servers = servers;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CityServerEntity city = servers.get(position);
        holder.flag.setImageResource(CountryFlags.getFlagResourceByCode(city.getCountryCode()));
        // Country code comes first, e.g. code DE with city Berlin shows "DE Berlin".
        holder.name.setText(city.getCountryCode() + " " + city.getCityName());
        holder.speed.setText(city.speedText());
        // Only isVipServer picks the label, so any other server gets the free icon.
        holder.label.setImageResource(city.isVipServer() ? R.drawable.icon_server_vip : R.drawable.icon_server_free);
        // The listener is set again on every bind, so a recycled row posts the city it now shows.
        holder.itemView.setOnClickListener(v -> EventBus.getDefault().post(new IndexedTask(4097, city)));
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    /**
     * Looks up the four views once per inflated row, so binding does no lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView flag;
        final TextView name;
        final TextView speed;
        final ImageView label;

        Holder(View view) {
            super(view);
            flag = view.findViewById(R.id.img_flag);
            name = view.findViewById(R.id.tv_city_name);
            speed = view.findViewById(R.id.tv_speed);
            label = view.findViewById(R.id.img_server_label);
        }
    }
}
