/*
 * Lists KuaidiCompany entries for a ListView, grouped by their letter, with a letter header on the
 * first row of each group. It also implements SectionIndexer for fast scrolling. getSections
 * builds the section list and both position maps, which getPositionForSection and
 * getSectionForPosition then read, so getSections must run before them.
 */
package com.taldetor.linkfitlife.ui.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.KuaidiCompany;

import java.util.ArrayList;
import java.util.List;

public class KuaidiCompanyAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private List<KuaidiCompany> companies;

    private SparseIntArray positionToSection;
    private SparseIntArray sectionToPosition;

    private List<String> sectionLetters;

    public KuaidiCompanyAdapter(Context context, List<KuaidiCompany> companies) {
        this.context = context;
        this.companies = companies;
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    public KuaidiCompany getCompany(int index) {
        return companies.get(index);
    }

    @Override
    public Object getItem(int index) {
        return getCompany(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View v, ViewGroup group) {
        ViewHolder holder;
        if (v == null) {
            // Inflating with a null parent drops the layout parameters on the layout's root.
            v = LayoutInflater.from(this.context).inflate(R.layout.item_kuaidi_company, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) v.findViewById(R.id.tv_name);
            holder.letterText = (TextView) v.findViewById(R.id.catalog);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        KuaidiCompany company = getCompany(pos);
        int section = getSectionOf(pos);
        // The header shows only on the first row whose letter starts with the same upper-cased
        // character, so with letters "a", "A", "B" only rows 0 and 2 show headers. Each bind scans
        // the list from the start.
        if (pos == findPositionOfSection(section)) {
            holder.letterText.setVisibility(View.VISIBLE);
            holder.letterText.setText(company.getLetter());
        } else {
            holder.letterText.setVisibility(View.GONE);
        }
        holder.nameText.setText(company.getName());
        return v;
    }

    /**
     * Returns the code of the letter's upper-cased first character, as findPositionOfSection
     * compares it.
     */
    private int getSectionOf(int pos) {
        // An empty letter makes charAt throw.
        String sortStr = companies.get(pos).getLetter();
        return sortStr.toUpperCase().charAt(0);
    }

    private int findPositionOfSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = getCompany(i).getLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        sectionToPosition = new SparseIntArray();
        positionToSection = new SparseIntArray();
        int count = getCount();
        sectionLetters = new ArrayList<>();
        // Section 0 always starts at position 0, and position 0 is always in section 0, even when
        // the list is empty.
        sectionToPosition.put(0, 0);
        positionToSection.put(0, 0);
        for (int i = 0; i < count; i++) {
            String letter = getCompany(i).getLetter();
            int section = sectionLetters.size();
            if (section == 0) {
                sectionLetters.add(letter);
            } else {
                // Sections follow runs of exactly equal letters, not the upper-cased first
                // character used in getView. Letters "A", "A", "B" give sections [A, B],
                // sectionToPosition {0:0, 1:2} and positionToSection {0:0, 1:0, 2:1}. A letter
                // that repeats after a different one opens a new section.
                if (sectionLetters.get(section - 1) != null && !sectionLetters.get(section - 1).equals(letter)) {
                    sectionLetters.add(letter);
                    sectionToPosition.put(section, i);
                    positionToSection.put(i, section);
                } else {
                    // A null previous letter also lands here, so the row joins the previous
                    // section.
                    positionToSection.put(i, section - 1);
                }
            }
        }
        return sectionLetters.toArray(new String[sectionLetters.size()]);
    }

    @Override
    public int getPositionForSection(int section) {
        // SparseIntArray.get returns 0 for a missing key, so an unknown section maps to position
        // 0.
        return sectionToPosition.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return positionToSection.get(position);
    }

    private static class ViewHolder {
        TextView nameText;
        TextView letterText;
    }
}
