/*
 * Shows a list of Stop objects in a RecyclerView as item_stop rows, each with its sequence number,
 * code and name. When a row's edit button is pressed, the adapter passes that row's stopId to the
 * OnEditListener. The adapter keeps the list given to its constructor and changes it in place:
 * resetData empties it and updateList appends to it, and each then asks the RecyclerView to redraw
 * every row. ViewHolder looks up a row's views once, when the row is created. onBindViewHolder
 * fills them from the stop at the row's position.
 */
package one.widebox.umbus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import one.widebox.umbus.R;
import one.widebox.umbus.entities.Stop;

/**
 * The stops of the Settings screen, a row each, with an edit button.
 */
public class GeoAdapter extends RecyclerView.Adapter<GeoAdapter.ViewHolder> {
    private final Context context;
    private final List<Stop> list;
    /**
     * Null until setOnEditListener is called; clicks are ignored while it is null.
     */
    private OnEditListener listener;

    public interface OnEditListener {
        void onEdit(Long stopId);
    }

    public GeoAdapter(Context context, List<Stop> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnEditListener(OnEditListener listener) {
        this.listener = listener;
    }

    public void resetData() {
        list.clear();
        notifyDataSetChanged();
    }

    public void updateList(List<Stop> stops) {
        // Appends rather than replaces, so calling this twice with the same stops shows each stop
        // twice unless resetData runs first.
        list.addAll(stops);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself, while parent
        // still supplies the layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_stop, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // final so the click listener below can capture this row's stop.
        final Stop stop = list.get(position);
        holder.seq.setText(String.valueOf(stop.getSeq()));
        holder.code.setText(stop.getCode());
        holder.name.setText(stop.getName());
        // A new listener is set at every bind, which replaces the one from the row's previous stop
        // when the row is recycled.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after the rows are bound.
                if (listener != null) {
                    listener.onEdit(stop.getStopId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView seq;
        final TextView code;
        final TextView name;
        final View edit;

        ViewHolder(View itemView) {
            super(itemView);
            seq = itemView.findViewById(R.id.tv_seq);
            code = itemView.findViewById(R.id.tv_code);
            name = itemView.findViewById(R.id.tv_name);
            edit = itemView.findViewById(R.id.btn_edit);
        }
    }
}
