/*
 * Binds a list of address entries to RecyclerView rows inflated from one layout, each row filling
 * four views from its entry, and forwards taps to an optional listener that receives the tapped
 * entry. setData swaps the list by reference without notifying the RecyclerView, so the caller
 * must request the refresh itself.
 */
package address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.login.bean.AddressInfoPage;

import java.util.ArrayList;

/**
 * Rows of delivery addresses: name, phone, full address and the default mark. A tapped row goes to
 * the select listener when one is set.
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {

    public interface OnItemSelectListener {
        void onItemSelected(AddressInfoPage.AddressInfo addressInfo);
    }

    private final Context context;
    /**
     * Starts empty so the adapter can be attached and counted before any data arrives.
     */
    private ArrayList<AddressInfoPage.AddressInfo> data = new ArrayList<>();
    private OnItemSelectListener onItemSelectListener;

    public AddressAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<AddressInfoPage.AddressInfo> data) {
        this.data = data;
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_address, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AddressInfoPage.AddressInfo info = data.get(position);
        holder.name.setText(info.getConsigneeName());
        holder.phone.setText(info.getContactNO());
        holder.address.setText(info.getFullAddress());
        // GONE rather than INVISIBLE, so rows without the default mark leave no empty space for
        // it.
        holder.defaultMark.setVisibility(info.isDefault() ? View.VISIBLE : View.GONE);
        // The listener field is read at tap time, not bind time, so a listener set after binding
        // still receives taps; the entry passed on is the one captured when this position was
        // bound.
        holder.itemView.setOnClickListener(v -> {
            if (onItemSelectListener != null) {
                onItemSelectListener.onItemSelected(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Finds the four text views once per inflated row so that each bind does not search the view
     * tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView phone;
        final TextView address;
        final TextView defaultMark;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.address_name);
            phone = itemView.findViewById(R.id.address_phone);
            address = itemView.findViewById(R.id.address_full);
            defaultMark = itemView.findViewById(R.id.address_default);
        }
    }
}
