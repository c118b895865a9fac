/*
 * Lists orders with a running number, creation time, total amount and a status icon, and can
 * reorder them in place by time or amount. setOrders copies the incoming list. sort applies the
 * chosen comparator, taking the direction from setSortOrder. getView renders whatever order the
 * list holds at that moment, and since getItemId returns the position, IDs change whenever the
 * list is re-sorted.
 */
package com.belvira.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvira.FormatUtils;
import com.belvira.MyOrder;
import com.belvira.R;
import com.belvira.Sort;
import com.belvira.SortOrder;
import com.fontawesome.ToggleButtonAwesome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MyOrder> orders;
    /**
     * Only ASCENDING gives ascending order; null, which is the value until setSortOrder is called,
     * sorts descending like any other value.
     */
    private SortOrder sortOrder;
    public OrderListAdapter(Activity activity) {
        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        orders = new ArrayList<MyOrder>();
    }
    
    public void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}
    
    public void setOrders(List<MyOrder> orders) {
        // A null argument keeps the current orders but still notifies.
        if (orders != null) {
            this.orders = new ArrayList<MyOrder>(orders);
        }
        notifyDataSetChanged();
    }
    
    public List<MyOrder> getListDate() {
        return orders;
    }
    
    /**
     * Types other than TIME and AMOUNT leave the order unchanged; the sort helpers notify on their
     * own, so a real sort notifies twice.
     */
    public void sort(Sort sortType) {
		switch (sortType) {
		case TIME:
			sortByTime();
			break;
		case AMOUNT:
			sortByAmount();
			break;
			
		default:
			break;
		}
		notifyDataSetChanged();
	}
    
    /**
     * Compares creation dates: orders created on three successive days come out oldest first when
     * ascending and newest first otherwise.
     */
    private void sortByTime() {
		Collections.sort(orders, new Comparator<MyOrder>() {
			@Override
			public int compare(MyOrder lhs, MyOrder rhs) {
				Date left = lhs.getCreatedAt();
				Date right = rhs.getCreatedAt();
				if(sortOrder == SortOrder.ASCENDING)
					return left.compareTo(right);
				return right.compareTo(left);
			}
		});
		notifyDataSetChanged();
	}
    /**
     * Compares total amounts as Double values: amounts 5.0, 12.5 and 3.0 become 3.0, 5.0, 12.5
     * when ascending and 12.5, 5.0, 3.0 otherwise.
     */
    private void sortByAmount() {
		Collections.sort(orders, new Comparator<MyOrder>() {
			@Override
			public int compare(MyOrder lhs, MyOrder rhs) {
				Double left = lhs.getTotalAmount();
				Double right = rhs.getTotalAmount();
				if(sortOrder == SortOrder.ASCENDING)
					return left.compareTo(right);
				return right.compareTo(left);
			}
		});
		notifyDataSetChanged();
	}
    
    
    
    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public MyOrder getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_order, parent,
                    false);
            holder = new ViewHolder();
            
            holder.name_textView = (TextView) convertView
                    .findViewById(R.id.name_textView);
            holder.price_textView = (TextView) convertView
                    .findViewById(R.id.price_textView);
            holder.index_textView = (TextView) convertView
            		.findViewById(R.id.text_index);
            holder.image_status = (ToggleButtonAwesome) convertView
                    .findViewById(R.id.image_status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        MyOrder order = orders.get(position);
        
        // The shown number is the position plus one, so it follows the current sort and the first
        // row always reads 1.
        holder.index_textView.setText(""+(position+1));
        holder.name_textView.setText(FormatUtils.formatDateTime(order
                .getCreatedAt()));
        holder.price_textView.setText(FormatUtils.formatAmount(order
                .getTotalAmount().doubleValue()));
        
        // Type 3 hides the status icon entirely, and GONE frees its space. Other types show it,
        // checked when status is 0, with the return background for type 2 and the default one
        // otherwise.
        if(order.getType() == 3){
        	holder.image_status.setVisibility(View.GONE);
        }else{
	        holder.image_status.setVisibility(View.VISIBLE);
	        
			holder.image_status.setVisibility(View.VISIBLE);
			holder.image_status.setChecked(order.getStatus() == 0);
			int drawable = R.drawable.shape_oval_lock_default;
			if (order.getType() == 2) {
				drawable = R.drawable.shape_oval_lock_return;
			}
			holder.image_status.setBackgroundResource(drawable);
        }
        

        return convertView;
    }

    private class ViewHolder {
        public TextView name_textView;
        public TextView price_textView;
        public TextView index_textView;
        public ToggleButtonAwesome image_status;
    }
}
