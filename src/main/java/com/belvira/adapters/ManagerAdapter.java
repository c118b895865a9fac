/*
 * Lists managers by name in one-line rows, reusing each row view through a holder kept in its tag.
 */
package com.belvira.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvira.R;
import com.belvira.dao.Manager;

import java.util.ArrayList;
import java.util.List;

public class ManagerAdapter extends BaseAdapter
{

    private class ViewHolder
    {
        public TextView textView_manager_name;

    }

    private LayoutInflater inflater;
    private List<Manager> managers;

    public ManagerAdapter(Activity activity)
    {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        managers = new ArrayList<Manager>();
    }

    /**
     * Copies the given list, so later changes to the caller's list show only after another call. A
     * null list keeps the current data but still notifies.
     */
    public void setListData(List<Manager> manag)
    {
        if (manag != null)
            managers = new ArrayList<Manager>(manag);
        notifyDataSetChanged();

    }

    /**
     * Returns the adapter's own copy; changes to it appear in the rows after the next notify.
     */
    public List<Manager> getListData()
    {
        return managers;
    }

    @Override
    public int getCount()
    {
        return managers.size();
    }

    @Override
    public Manager getItem(int position)
    {
        return managers.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // IDs are positions, not manager identities.
        return position;
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // New rows are inflated once and cache their text view; recycled rows take the holder from
        // their tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.list_row_manager, parent, false);
            holder = new ViewHolder();
            holder.textView_manager_name = (TextView) convertView
                    .findViewById(R.id.textView_manager_name);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        Manager man = managers.get(position);
        holder.textView_manager_name.setText(man.getName());
        return convertView;
    }

}
