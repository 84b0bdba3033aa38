package com.brinedor.girls.view.sectionadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.brinedor.girls.R;

/**
 * Flat list of sections, each a header followed by its items. Every section has a header, even
 * an empty one. The position map is rebuilt by notifyGroupDataChange() and on
 * notifyDataSetChanged().
 */
public abstract class SimpleSectionedAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /** section of each adapter position */
    private int[] sections;
    /** index inside the section, or -1 for the header */
    private int[] positionsInSection;

    public SimpleSectionedAdapter() {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyGroupDataChange();
            }
        });
    }

    protected abstract String getSectionHeaderTitle(int section);

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItemViewHolder(VH holder, int section, int positionInSection);

    /**
     * Called after a header is bound, to adjust it per section.
     */
    protected void handlerHeader(int section, HeaderViewHolder holder) {
    }

    /**
     * Rebuilds the position map from the current section counts. Call it after changing the data
     * and before the matching notifyItem* call; it does not notify by itself.
     */
    public void notifyGroupDataChange() {
        int sectionCount = getSectionCount();
        int total = 0;
        for (int s = 0; s < sectionCount; s++) {
            total += 1 + getItemCountForSection(s);
        }
        sections = new int[total];
        positionsInSection = new int[total];
        int p = 0;
        for (int s = 0; s < sectionCount; s++) {
            sections[p] = s;
            positionsInSection[p++] = -1;
            int count = getItemCountForSection(s);
            for (int i = 0; i < count; i++) {
                sections[p] = s;
                positionsInSection[p++] = i;
            }
        }
    }

    @Override
    public int getItemCount() {
        if (sections == null) {
            notifyGroupDataChange();
        }
        return sections.length;
    }

    @Override
    public int getItemViewType(int position) {
        return positionsInSection[position] == -1 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_section_header, parent, false), R.id.section_header_title);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int section = sections[position];
        if (positionsInSection[position] == -1) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.render(getSectionHeaderTitle(section));
            handlerHeader(section, headerHolder);
        } else {
            onBindItemViewHolder((VH) holder, section, positionsInSection[position]);
        }
    }
}
