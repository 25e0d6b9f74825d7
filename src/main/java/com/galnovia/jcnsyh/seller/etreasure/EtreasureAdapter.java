/*
 * Binds a list of AccountInfo records to rows built from item_etreasure1, with a single-choice
 * selection marker. getView reuses recycled rows through a ViewHolder stored as the view's tag,
 * fills six text views from the record at that position, and sets the marker icon from
 * selectedPosition. setSelectedPosition changes that index, and -1 means nothing is chosen.
 */
package com.galnovia.jcnsyh.seller.etreasure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class EtreasureAdapter extends BaseAdapter
{
    /**
     * The empty list is replaced by the constructor's list, which is held by reference, so later
     * changes made by the caller show up the next time rows are drawn.
     */
    private List<AccountInfo> items = new ArrayList<>();
    private LayoutInflater inflater ;
    private Context context;

    /**
     * Index of the chosen row; -1 means no row is selected, so every row shows the unselected
     * icon.
     */
    private int selectedPosition = -1;

    public EtreasureAdapter(Context context1, List<AccountInfo> items1)
    {
        context = context1;
        items = items1;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids follow the current order of the list rather than
        // identifying a record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder;
        // Inflation and the findViewById lookups run only for new rows; recycled rows get their
        // holder back from the tag, which avoids repeating the lookups while scrolling.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_etreasure1, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_ename);
            holder.bankNameText = (TextView) convertView.findViewById(R.id.tv_bankname);
            holder.rateText = (TextView) convertView.findViewById(R.id.tv_nianlilv);
            holder.amountText = (TextView) convertView.findViewById(R.id.tv_jine);
            holder.periodText = (TextView) convertView.findViewById(R.id.tv_qixian);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_etype);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_sure);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(items.get(position).getType()); //商品名称
        holder.bankNameText.setText(items.get(position).getDate());  //银行名字
        holder.rateText.setText(items.get(position).getName()); //利率
        holder.typeText.setText(items.get(position).getBalance()); //商品类型
        // The amount is the record's code value passed through FormatUtils.formatMoney, with a
        // yuan sign in front.
        holder.amountText.setText("¥" + FormatUtils.formatMoney(items.get(position).getCode())); //交易金额
        holder.periodText.setText(items.get(position).getStatus()); //商品期限

        // Every branch sets the icon, which matters for recycled rows: with selectedPosition 2,
        // row 2 shows address_selected, and a view recycled from row 2 into row 5 is reset to
        // address_unselect.
        if (selectedPosition != -1)
        {
            if (selectedPosition == position)
            {
                holder.selectIcon.setImageResource(R.drawable.address_selected);
            }
            else
            {
                holder.selectIcon.setImageResource(R.drawable.address_unselect);
            }
        }
        else
        {
            holder.selectIcon.setImageResource(R.drawable.address_unselect);
        }
        return convertView;
    }

    /**
     * Only stores the index; icons change when getView next runs for each row, for example after
     * the list is told its data changed.
     */
    public void setSelectedPosition(int position)
    {
        selectedPosition = position;
    }


    private static class ViewHolder
    {
        private TextView nameText;
        private TextView bankNameText;
        private TextView rateText;
        private TextView amountText;
        private TextView periodText;
        private TextView typeText;
        private ImageView selectIcon;
    }
}
