/*
 * Shows groups of Bluetooth devices in an ExpandableListView, with each GroupInfo as a header row
 * and its GroupValue list as the child rows. setData copies the non-null map values into a sorted
 * list, and every getter, row binding and click handler reads that list by position. Selection is
 * stored on the GroupKey and GroupValue objects themselves. Each selector click first runs
 * traverseSelector, which clears every other group, so selected items end up in one group; the
 * delete confirmation and getDeleteIndex then look for them. Header rows also post EventBus events
 * to add a device to the group or to send to it.
 */
package com.teltevan.solar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.teltevan.solar.R;
import com.teltevan.solar.bean.BleRssiDevice;
import com.teltevan.solar.bean.GroupInfo;
import com.teltevan.solar.bean.GroupKey;
import com.teltevan.solar.bean.GroupValue;
import com.teltevan.solar.event.AddDeviceEvent;
import com.teltevan.solar.event.GroupSendingEvent;
import com.teltevan.solar.ui.dialog.ModifyDialogFrag;
import com.teltevan.solar.utils.BleUtil;
import com.teltevan.solar.utils.ModelUtil;
import com.teltevan.solar.utils.SlUtil;
import com.teltevan.solar.utils.Util;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.lordetor.rmremote.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 用于构造listview的适配器
 */

public class GroupExpandableListViewAdapter extends BaseExpandableListAdapter {

    /**
     * The list this adapter feeds; handlers expand and collapse its groups by index into
     * groupInfoList, so those indexes must match the adapter's group positions.
     */
    private ExpandableListView mExpandableListView;
    /**
     * 传入的数据
     */
    private List<GroupInfo> groupInfoList = new ArrayList<>();

    public GroupExpandableListViewAdapter(ExpandableListView expandableListView) {
        this.mExpandableListView = expandableListView;
    }

    /**
     * A null or empty map returns before clearing, so the groups already shown stay on screen;
     * null values in the map are skipped.
     */
    public void setData(Map<String, GroupInfo> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        groupInfoList.clear();
        for (Map.Entry<String, GroupInfo> entry : data.entrySet()) {
            GroupInfo mGroupInfo = entry.getValue();
            if (mGroupInfo != null) {
                mGroupInfo.getGroupKey();
                groupInfoList.add(mGroupInfo);
            }
        }
        // Sorting gives positions a fixed order whatever order the map iterates in;
        // Collections.sort here relies on GroupInfo being Comparable.
        Collections.sort(groupInfoList);
        this.notifyDataSetChanged();
    }

    /**
     * 获取一级标签总数
     */
    public int getGroupCount() {
        return groupInfoList.size();
    }

    /**
     * 获取一级标签下二级标签的总数
     */
    public int getChildrenCount(int groupPosition) {
        return groupInfoList.get(groupPosition).getGroupValueList().size();
    }

    /**
     * 获取一级标签内容
     */
    public Object getGroup(int groupPosition) {
        return groupInfoList.get(groupPosition);
    }

    /**
     * 获取一级标签下二级标签的内容
     */
    public Object getChild(int groupPosition, int childPosition) {
        return groupInfoList.get(groupPosition).getGroupValueList().get(childPosition);
    }

    /**
     * 获取一级标签的id
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * 获取一级标签下二级标签的id
     */
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition + childPosition;
    }

    /**
     * 指定位置相应的组视图
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        // The holder is created once per inflated view and kept in its tag, so recycled views skip
        // the findViewById calls.
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_parent, null);
            groupViewHolder = new GroupViewHolder(convertView);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        GroupInfo groupInfo = groupInfoList.get(groupPosition);
        GroupKey groupKey = groupInfo.getGroupKey();
        ArrayList<GroupValue> tempGroupValues = groupInfo.getGroupValueList();
        groupViewHolder.tvGroupName.setText(groupKey.getName());

        // Listeners are bound again on every call because a recycled view may still carry
        // listeners for another group.
        groupViewHolder.setEvent(convertView, groupKey, tempGroupValues);
        return convertView;
    }

    /**
     * 对一级标签下的二级标签的操作
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_child, null);
            childViewHolder = new ChildViewHolder(convertView);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        GroupInfo groupInfo = groupInfoList.get(groupPosition);
        String childAddress = groupInfo.getGroupValueList().get(childPosition).getBleRssiDevice().getBleAddress();
        String childName = groupInfo.getGroupValueList().get(childPosition).getBleRssiDevice().getDeviceAlias();
        childViewHolder.tvChildName.setText(childName);
        childViewHolder.tvChildAddress.setText(childAddress);
        // Cleared first so a recycled row does not keep the previous device's model name when this
        // alias gives none.
        childViewHolder.tvChildProName.setText("");
        // The model key is the alias text before the first '-', e.g. alias "AB12-roof" gives key
        // "AB12", which ModelUtil maps to a display name; if there is no '-' or the lookup is
        // empty, the field stays blank.
        if (!TextUtils.isEmpty(childName) && childName.contains("-")) {
            String proKey = childName.substring(0, childName.indexOf("-"));
            String proName = ModelUtil.INSTANCE.getModelValue(proKey);
            if (!TextUtils.isEmpty(proName)) {
                childViewHolder.tvChildProName.setText(proName);
            }
        }
        // Rebinds the switch and click listeners to this child's GroupValue, since the row view
        // may be reused for another child.
        childViewHolder.setEvent(groupInfo, childPosition, convertView);

        return convertView;
    }

    /**
     * 当选择子节点的时候，调用该方法
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Converts dp to pixels by scaling with the display density and rounding to nearest via +0.5
     * before truncation, e.g. 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    private int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Shows a confirmation dialog whose confirm button runs mOnConfirmListener; no cancel listener
     * is passed.
     */
    public void showDeleteDialog(BaseActivity context) {
        context.showCustomDialog(context, R.string.m_delete_confirm, mOnConfirmListener, null);
    }

    /**
     * On confirm, a selected group header takes priority and the whole group is deleted through
     * SlUtil and dropped from the list. Only if no header is selected are the selected children of
     * one group deleted instead.
     */
    private View.OnClickListener mOnConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int selectGroup = -1;
            for (int i = 0; i < groupInfoList.size(); i++) {
                // Groups are collapsed as they are scanned; removing an item shifts the positions
                // of every later group.
                mExpandableListView.collapseGroup(i);
                if (groupInfoList.get(i).getGroupKey().isSelect()) {
                    selectGroup = i;
                    SlUtil.Companion.instance().deleteGroupKey(groupInfoList.get(i).getGroupKey());
                    groupInfoList.remove(i);
                    notifyDataSetChanged();
                    break;
                }
            }
            // No header was selected, so the selected children are collected from the first group
            // that has any; traverseSelector clears other groups on each selection, so they
            // normally all sit in that one group.
            if (selectGroup == -1) {
                ArrayList<GroupValue> groupValues = new ArrayList<>();
                for (int i = 0; i < groupInfoList.size(); i++) {
                    ArrayList<GroupValue> groupValueArrayList = groupInfoList.get(i).getGroupValueList();
                    for (int j = 0; j < groupValueArrayList.size(); j++) {
                        if (groupValueArrayList.get(j).isSelect()) {
                            if (selectGroup == -1) {
                                selectGroup = i;
                            }
                            groupValues.add(groupValueArrayList.get(j));
                        }
                    }
                    if (selectGroup != -1) {
                        break;
                    }
                }
                // Nothing is selected anywhere, so the confirmation does nothing.
                if (groupValues.size() == 0) {
                    return;
                }
                GroupInfo groupInfo = groupInfoList.get(selectGroup);
                String groupId = "" + groupInfo.getGroupKey().getId();
                // The group id is passed as a string; the in-memory children are removed only when
                // the storage delete returns true, so the list keeps matching what was stored.
                boolean ret = SlUtil.Companion.instance().deleteGroupValueList(groupId, groupValues);
                if (ret) {
                    groupInfo.getGroupValueList().removeAll(groupValues);
                    mExpandableListView.expandGroup(selectGroup, true);
                }
            }
        }
    };

    /**
     * Returns the position of the group holding the selection, or -1 if nothing is selected, after
     * collapsing every group scanned and expanding the one found. A selected header stops the scan
     * at once, but a selected child only ends that group's inner loop, so the scan continues and a
     * later group with a selection replaces the result.
     */
    public int getDeleteIndex() {
        int selectGroup = -1;
        for (int i = 0; i < groupInfoList.size(); i++) {
            mExpandableListView.collapseGroup(i);
            if (groupInfoList.get(i).getGroupKey().isSelect()) {
                selectGroup = i;
                break;
            }
            ArrayList<GroupValue> groupValueArrayList = groupInfoList.get(i).getGroupValueList();
            for (GroupValue groupValue : groupValueArrayList) {
                if (groupValue.isSelect()) {
                    selectGroup = i;
                    break;
                }
            }
        }

        if (selectGroup != -1) {
            mExpandableListView.expandGroup(selectGroup, true);
        }

        return selectGroup;
    }

    /**
     * Holds the views of one header row and wires its clicks to the GroupKey and child list bound
     * in getGroupView.
     */
    class GroupViewHolder {
        private ImageView ivGroupSelector;
        private ImageView ivIcon;
        private TextView tvGroupName;
        private ImageView ivAddDevice;
        private TextView tvGroupSending;

        GroupViewHolder(View view) {
            ivGroupSelector = (ImageView) view.findViewById(R.id.ivGroupSelector);
            ivIcon = (ImageView) view.findViewById(com.lordetor.eta.R.id.ivIcon);
            tvGroupName = (TextView) view.findViewById(R.id.tvGroupName);
            ivAddDevice = (ImageView) view.findViewById(R.id.ivAddDeivce);
            tvGroupSending = (TextView) view.findViewById(R.id.tvGroupSending);
        }

        /**
         * 设置事件
         *
         * @param view
         * @param groupKey
         * @param groupValueList
         */
        void setEvent(View view, GroupKey groupKey, ArrayList<GroupValue> groupValueList) {
            // The icon is set from the stored flag before any click so recycled rows show this
            // group's current state.
            changeGroupSelector(groupKey);
            // A selector click clears and collapses every other group, expands this one, then
            // flips the flag. The new state is copied to all of the group's children, and the
            // refresh redraws their selectors. For example, an unselected header becomes selected,
            // and every child in that group is selected with it.
            ivGroupSelector.setOnClickListener((v) -> {
                traverseSelector(groupKey);
                if (groupKey.isSelect()) {
                    ivGroupSelector.setImageResource(R.drawable.ic_unselect);
                } else {
                    ivGroupSelector.setImageResource(R.drawable.ic_select);
                }
                groupKey.setSelect(!groupKey.isSelect());
                boolean select = groupKey.isSelect();
                for (int i = 0; i < groupInfoList.size(); i++) {
                    GroupInfo tempGroupInfo = groupInfoList.get(i);
                    if (tempGroupInfo.getGroupKey().equals(groupKey)) {
                        tempGroupInfo.getGroupKey().setSelect(select);
                        for (GroupValue value : tempGroupInfo.getGroupValueList()) {
                            value.setSelect(select);
                        }
                        break;
                    }
                }
                notifyDataSetChanged();
            });
            ivAddDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the group id is carried; whoever subscribes to AddDeviceEvent handles
                    // the addition.
                    EventBus.getDefault().post(new AddDeviceEvent(groupKey.getId()));
                }
            });
            tvGroupSending.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.Companion.clickItemDelay(v, 1000);
                    // The last connected device's send list is cleared and refilled with every
                    // device in this group, each keeping its row switch. This happens before the
                    // event is posted, so receivers see the full list.
                    ArrayList<GroupValue> sendGroupValues = BleUtil.Companion.instance().getLastConnect().getGroupValueList();
                    sendGroupValues.clear();
                    for (int i = 0; i < groupValueList.size(); i++) {
                        sendGroupValues.add(groupValueList.get(i));
                    }
                    // The event carries the group's type; the devices to send to are already in
                    // the last connection's list.
                    EventBus.getDefault().post(new GroupSendingEvent(groupKey.getType()));
                }
            });
            // Tapping the header works as an accordion: this group toggles and every other group
            // collapses. Groups are matched by id here rather than by equals.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < groupInfoList.size(); i++) {
                        GroupInfo groupInfo = groupInfoList.get(i);
                        if (groupInfo.getGroupKey().getId() == groupKey.getId()) {
                            if (mExpandableListView.isGroupExpanded(i)) {
                                mExpandableListView.collapseGroup(i);
                            } else {
                                mExpandableListView.expandGroup(i, true);
                            }
                        } else {
                            mExpandableListView.collapseGroup(i);
                        }
                    }
                }
            });
        }

        /**
         * 按分组的选中状态设置选择图标
         *
         * @param groupKey
         */
        private void changeGroupSelector(GroupKey groupKey) {
            if (groupKey.isSelect()) {
                ivGroupSelector.setImageResource(R.drawable.ic_select);
            } else {
                ivGroupSelector.setImageResource(R.drawable.ic_unselect);
            }
        }
    }

    /**
     * Expands the group whose key equals the given one. Every other group has its header and child
     * selection flags cleared and is collapsed, so selections never span groups. The matching
     * group's flags are left as they are.
     */
    private void traverseSelector(GroupKey key) {
        for (int i = 0; i < groupInfoList.size(); i++) {
            GroupInfo groupInfo = groupInfoList.get(i);
            if (groupInfo.getGroupKey().equals(key)) {
                mExpandableListView.expandGroup(i, true);
            } else {
                groupInfo.getGroupKey().setSelect(false);
                for (GroupValue groupValue : groupInfo.getGroupValueList()) {
                    groupValue.setSelect(false);
                }
                mExpandableListView.collapseGroup(i);
            }
        }
    }

    /**
     * 按蓝牙地址修改设备别名
     *
     * @param address
     * @param name
     */
    public void modifyItem(String address, String name) {
        for (int i = 0; i < groupInfoList.size(); i++) {
            ArrayList<GroupValue> groupValueList = groupInfoList.get(i).getGroupValueList();
            for (int j = 0; j < groupValueList.size(); j++) {
                if (groupValueList.get(j).getBleRssiDevice().getBleAddress().equals(address)) {
                    groupValueList.get(j).getBleRssiDevice().setDeviceAlias(name);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one child row and binds them to a single GroupValue in setEvent.
     */
    class ChildViewHolder {
        private TextView tvChildName;
        private TextView tvChildAddress;
        private TextView tvChildProName;
        private ImageView ivChildSelector;
        private ImageView ivChildModify;
        private SwitchMaterial switchMaterial;

        ChildViewHolder(View view) {
            ivChildSelector = (ImageView) view.findViewById(R.id.ivChildSelector);
            tvChildName = (TextView) view.findViewById(R.id.tvChildName);
            tvChildAddress = (TextView) view.findViewById(R.id.tvChildAddress);
            tvChildProName = (TextView) view.findViewById(R.id.tvChildProName);
            ivChildModify = (ImageView) view.findViewById(R.id.ivChildModify);
            switchMaterial = (SwitchMaterial) view.findViewById(R.id.switchCheck);
        }

        void setEvent(GroupInfo groupInfo, int childPosition, View view) {
            /**
             * 设置选择器
             */
            GroupValue groupValue = groupInfo.getGroupValueList().get(childPosition);
            changeChildSelector(groupValue);
            // The previous row's listener is dropped first so setting the switch cannot write to it.
            switchMaterial.setOnCheckedChangeListener(null);
            changeSwitch(groupValue);
            // The switch writes only the send flag of this row's GroupValue; the selection flag is
            // separate.
            switchMaterial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    groupValue.setSend(isChecked);
                }
            });
            // A tap anywhere on the row toggles this child's selection.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    childISelctorClick(groupInfo.getGroupKey(), groupValue);
                }
            });
            ivChildModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BleRssiDevice device = groupValue.getBleRssiDevice();
                    // The view's context is cast to FragmentActivity, so the list must be hosted
                    // in one; the dialog gets the device's address, name and current alias.
                    ModifyDialogFrag.Companion.show((FragmentActivity) v.getContext(), device.getBleAddress(), device.getBleName(), device.getDeviceAlias());
                }
            });
        }

        /**
         * Clears all other groups first, then flips only this child's flag; the header flag of its
         * own group is not changed. For example, tapping an unselected child in group 2 deselects
         * everything in groups 1 and 3 and selects just that child.
         */
        private void childISelctorClick(GroupKey key, GroupValue groupValue) {
            traverseSelector(key);
            if (groupValue.isSelect()) {
                ivChildSelector.setImageResource(R.drawable.ic_unselect);
            } else {
                ivChildSelector.setImageResource(R.drawable.ic_select);
            }
            groupValue.setSelect(!groupValue.isSelect());
            notifyDataSetChanged();
        }

        /**
         * Collects every selected child across all groups in list order; returns an empty list
         * when none is selected.
         */
        public ArrayList<GroupValue> getSelectGroupValueList() {
            ArrayList<GroupValue> groupValues = new ArrayList<>();
            for (int i = 0; i < groupInfoList.size(); i++) {
                ArrayList<GroupValue> groupValueList = groupInfoList.get(i).getGroupValueList();
                for (int j = 0; j < groupValueList.size(); j++) {
                    if (groupValueList.get(j).isSelect()) {
                        groupValues.add(groupValueList.get(j));
                    }
                }
            }
            return groupValues;
        }

        /**
         * 设置Selector
         *
         * @param groupValue
         */
        private void changeChildSelector(GroupValue groupValue) {
            if (groupValue.isSelect()) {
                ivChildSelector.setImageResource(R.drawable.ic_select);
            } else {
                ivChildSelector.setImageResource(R.drawable.ic_unselect);
            }
        }

        /**
         * 设置switch
         *
         * @param groupValue
         */
        private void changeSwitch(GroupValue groupValue) {
            // Safe to call here only because setEvent removes the old listener first; otherwise
            // this setChecked would write to the previous row's GroupValue.
            switchMaterial.setChecked(groupValue.isSend());
        }
    }
}
