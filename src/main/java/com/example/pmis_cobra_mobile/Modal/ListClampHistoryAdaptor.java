/*
 * Binds clamp history records to cards and lets a search text narrow them. It keeps two copies of
 * the records: clampHistoryList is what the cards show and clampHistoryListFull is every record
 * given to the constructor. The filter matches against the full copy and then replaces the
 * contents of the shown list, so clearing the search brings every card back.
 */
package com.example.pmis_cobra_mobile.Modal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.pmis_cobra_mobile.Helpers.ListClampHistoryHelper;
import com.example.pmis_cobra_mobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows one card per clamped vehicle. The search filter narrows the cards to those whose plate,
 * places, reason or transaction contain the typed text; an empty text shows them all.
 */
public class ListClampHistoryAdaptor extends RecyclerView.Adapter<ListClampHistoryAdaptor.ClampHistoryViewHolder> implements Filterable {

    Context context;
    /**
     * Cards shown now; publishResults rewrites its contents in place.
     */
    List<ListClampHistoryHelper> clampHistoryList;
    /**
     * Every record, never changed after construction; each search starts from it.
     */
    List<ListClampHistoryHelper> clampHistoryListFull;

    public ListClampHistoryAdaptor(Context context, List<ListClampHistoryHelper> clampHistoryList) {
        this.context = context;
        // Both lists are copies, so filtering never changes the list the caller passed in.
        this.clampHistoryList = new ArrayList<>(clampHistoryList);
        this.clampHistoryListFull = new ArrayList<>(clampHistoryList);
    }

    @NonNull
    @Override
    public ClampHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.clamp_history_card, parent, false);
        return new ClampHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClampHistoryViewHolder holder, int position) {
        ListClampHistoryHelper clampHistory = clampHistoryList.get(position);
        holder.plate.setText(clampHistory.getVehiclePlate());
        holder.clampTime.setText(clampHistory.getClampTime());
        // Each place line is a fixed prefix, then the location name, a comma and the street name.
        holder.clampPlace.setText("Clamped at: " + clampHistory.getClampLocationName() + ", " + clampHistory.getClampStreetName());
        holder.reportPlace.setText("Reported at: " + clampHistory.getReportLocationName() + ", " + clampHistory.getReportStreetName());
        holder.clampedFor.setText(clampHistory.getClampedFor());
        holder.transaction.setText("Transaction " + clampHistory.getClampTransactionId());
    }

    @Override
    public int getItemCount() {
        return clampHistoryList.size();
    }

    @Override
    public Filter getFilter() {
        return clampHistoryFilter;
    }

    private final Filter clampHistoryFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<ListClampHistoryHelper> filteredList = new ArrayList<>();
            // Lowercased with the root locale and trimmed, so a typed " ABC " searches for abc; an
            // empty or null constraint becomes the empty string, which every record contains.
            String pattern = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT).trim();
            for (ListClampHistoryHelper item : clampHistoryListFull) {
                // Fields are joined with spaces, so a search can also match across two
                // neighbouring fields, such as the end of a street name and the start of the
                // reason; a null field joins as the text null.
                String text = (item.getVehiclePlate() + " " + item.getClampLocationName() + " " + item.getClampStreetName() + " "
                        + item.getReportLocationName() + " " + item.getReportStreetName() + " " + item.getClampedFor() + " "
                        + item.getClampTransactionId()).toLowerCase(Locale.ROOT);
                if (text.contains(pattern)) {
                    filteredList.add(item);
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread after performFiltering, which Filter runs on a worker
            // thread; notifyDataSetChanged redraws every card.
            clampHistoryList.clear();
            clampHistoryList.addAll((List<ListClampHistoryHelper>) results.values);
            notifyDataSetChanged();
        }
    };

    public static class ClampHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView plate, clampTime, clampPlace, reportPlace, clampedFor, transaction;

        /**
         * Looks up the six text views once per card, so binding only sets their text.
         */
        public ClampHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            plate = itemView.findViewById(R.id.historyPlate);
            clampTime = itemView.findViewById(R.id.historyClampTime);
            clampPlace = itemView.findViewById(R.id.historyClampPlace);
            reportPlace = itemView.findViewById(R.id.historyReportPlace);
            clampedFor = itemView.findViewById(R.id.historyClampedFor);
            transaction = itemView.findViewById(R.id.historyTransaction);
        }
    }
}
