// Stand-in for the SectionedRecyclerViewAdapter library: lays out each section's header and items in order.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 0, ITEM = 1, TYPES = 2;
    private final List<StatelessSection> sections = new ArrayList<>();

    public void addSection(StatelessSection section) {
        sections.add(section);
    }

    public void removeAllSections() {
        sections.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections) count += section.getSectionItemsTotal();
        return count;
    }

    /** The view type tells the section (type / TYPES) and whether the row is its header. */
    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < sections.size(); i++) {
            StatelessSection section = sections.get(i);
            int total = section.getSectionItemsTotal();
            if (position < total) {
                boolean header = section.parameters.headerResourceId != null && position == 0;
                return i * TYPES + (header ? HEADER : ITEM);
            }
            position -= total;
        }
        throw new IndexOutOfBoundsException("no row " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = sections.get(viewType / TYPES);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType % TYPES == HEADER) {
            return section.getHeaderViewHolder(inflater.inflate(section.parameters.headerResourceId, parent, false));
        }
        return section.getItemViewHolder(inflater.inflate(section.parameters.itemResourceId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (StatelessSection section : sections) {
            int total = section.getSectionItemsTotal();
            if (position < total) {
                if (section.parameters.headerResourceId != null) {
                    if (position == 0) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    position--;
                }
                section.onBindItemViewHolder(holder, position);
                return;
            }
            position -= total;
        }
    }
}
