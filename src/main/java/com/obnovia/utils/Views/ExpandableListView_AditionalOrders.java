/*
 * Adapter that feeds an expandable list, with order headers as groups and each header's detail
 * rows as children. Groups come from the headers list in order. Children are found by using the
 * header object itself as the key into the map, so both collections must stay in step. A row view
 * is inflated only when no recycled view is passed in, and every field is then rewritten from the
 * current item.
 */
package com.obnovia.utils.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovia.R;
import com.obnovia.structures.obnovia.ST_AditionalOrderDetail;
import com.obnovia.structures.obnovia.ST_AditionalOrderHeader;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class ExpandableListView_AditionalOrders extends BaseExpandableListAdapter {

    public Context context;
    public List<ST_AditionalOrderHeader> headers;
    /**
     * Every header in the list needs an entry here, because a header with no mapped list makes the
     * child lookups fail with a null pointer.
     */
    public HashMap<ST_AditionalOrderHeader, List<ST_AditionalOrderDetail>> detailsByHeader;

    public ExpandableListView_AditionalOrders(Context context, List<ST_AditionalOrderHeader> headers, HashMap<ST_AditionalOrderHeader, List<ST_AditionalOrderDetail>> detailsByHeader) {
        this.context = context;
        this.headers = headers;
        this.detailsByHeader = detailsByHeader;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ST_AditionalOrderHeader header = (ST_AditionalOrderHeader) getGroup(groupPosition);
        // A recycled view is reused as is, which is why every text, icon and background below is
        // set on each call rather than only when the view is inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_header, parent, false);


        }

        RelativeLayout headerLayout=(RelativeLayout) convertView.findViewById(R.id.headerLayout);
        ImageView expand_icon= (ImageView) convertView.findViewById(R.id.expand_icon);

        TextView title_order_id = (TextView) convertView.findViewById(R.id.title_order_id);
        TextView order_id = (TextView) convertView.findViewById(R.id.order_id);
        TextView original_cause = (TextView) convertView.findViewById(R.id.original_cause);
        TextView original_detail_cause = (TextView) convertView.findViewById(R.id.original_detail_cause);


        order_id.setText(header.order_id);
        original_cause.setText(header.cause);
        original_detail_cause.setText(header.detail_cause);

        // Both branches set the same four properties, so a recycled header that was last drawn
        // expanded is reset to the plain look when it is shown collapsed.
        if (isExpanded){
            expand_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chevron_up_circle_outline_grey600_36dp));
            order_id.setTypeface(null, Typeface.BOLD);
            title_order_id.setTypeface(null, Typeface.BOLD);
            headerLayout.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner_pink));
        }
        else {
            expand_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chevron_down_circle_outline_grey600_36dp));
            order_id.setTypeface(null, Typeface.NORMAL);
            title_order_id.setTypeface(null, Typeface.NORMAL);
            headerLayout.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner));


        }

            return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ST_AditionalOrderDetail detail = (ST_AditionalOrderDetail) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_childs, parent, false);
        }


        ImageView status = (ImageView) convertView.findViewById(R.id.status);

        TextView new_cause = (TextView) convertView.findViewById(R.id.new_cause);
        TextView new_detail_cause = (TextView) convertView.findViewById(R.id.new_detail_cause);
        TextView new_request_date = (TextView) convertView.findViewById(R.id.new_request_date);
        TextView amount = (TextView) convertView.findViewById(R.id.amount);
        TextView detalle_peticion = (TextView) convertView.findViewById(R.id.detalle_peticion);



        new_cause.setText(detail.cause);
        new_detail_cause.setText(detail.detail_cause);
        new_request_date.setText(detail.requestDate);
        // The "###" pattern prints no fraction digits and no grouping, so a fractional amount is
        // rounded: 12.6 becomes "13€".
        amount.setText(new DecimalFormat("###").format(detail.amount)+"€");
        detalle_peticion.setText(detail.notes);


        // Only the exact strings "Aceptada" and "Rechazada" get their own icons. Any other status,
        // including one that differs only in case, gets the generic icon, and a null status throws
        // here.
        if (detail.status.equals("Aceptada")) {
            status.setImageDrawable(context.getResources().getDrawable(R.drawable.aceptar));
        } else if (detail.status.equals("Rechazada")) {
            status.setImageDrawable(context.getResources().getDrawable(R.drawable.rechazar));
        } else {
            status.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_announcement_white));
        }

        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is the size of the list mapped to this group's header. Two headers that are
        // equal as map keys share one children list.
        return this.detailsByHeader.get(this.headers.get(groupPosition)).size();
    }

    @Override
    public ST_AditionalOrderHeader getGroup(int groupPosition) {
        return this.headers.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.headers.size();
    }




    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions and change when items move, which is why hasStableIds reports
        // false.
        return groupPosition;
    }

    @Override
    public ST_AditionalOrderDetail getChild(int groupPosition, int childPosition) {
        return this.detailsByHeader.get(this.headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; for example, the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
