/*
 * Binds client records to list rows and tracks which phone numbers the user has picked for a group
 * message. getView reuses row views through ViewHolder, fills in name, phone and added time, and
 * wires the call, message and checkbox controls to that row's client. The selection is kept in
 * checkedList by phone number rather than by position, so each row's box is set again from that
 * list every time the row is bound. addCheckItem and removeCheckItem send message 0 on the Handler
 * passed to the constructor; removeAll and checkAll only redraw the list, so their callers must
 * update any count themselves.
 */
package com.jalrarix.shouloubao.ui.custommanger;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.model.Client;
import com.jalrarix.shouloubao.ui.util.TelUtil;

import java.util.ArrayList;
import java.util.List;

public class ClientAdapter extends BaseCacheListAdapter<Client> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Receives an empty message 0 from addCheckItem when a number is really added and from every
     * removeCheckItem call.
     */
    private Handler mHandler;
    // 被选中的联系人的电话号码
    private List<String> checkedList = new ArrayList<String>();
    private List<String> telPhone = new ArrayList<String>();
    private boolean showCb = false;

    public ClientAdapter(Context context, Handler mHandler) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mHandler = mHandler;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup viewgroup) {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder as its tag, so the views are looked up
        // only when a row is first inflated.
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.client_item, null);
            holder.c_name = (TextView) contentView.findViewById(R.id.c_name);
            holder.c_tel = (TextView) contentView.findViewById(R.id.c_tel);
            holder.c_addtime = (TextView) contentView.findViewById(R.id.c_addtime);
            holder.btn_call = (Button) contentView.findViewById(R.id.btn_call);
            holder.btn_message = (Button) contentView.findViewById(R.id.btn_message);
            holder.cb = (CheckBox) contentView.findViewById(R.id.ckeck_all);
            holder.reserveTag = contentView.findViewById(R.id.tag_reserve);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        final Client client = getItem(position);
        telPhone.add(client.getC_phone());
        holder.c_name.setText(client.getC_name());
        holder.c_tel.setText(client.getC_phone());
        holder.c_addtime.setText(client.getC_addtime());
        // Type 2 shows the reserve tag and every other type hides it, which also clears the tag on
        // a recycled row that showed it for an earlier client.
        if (client.getC_type()==2) {
            holder.reserveTag.setVisibility(View.VISIBLE);
        }else{
            holder.reserveTag.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind so that a recycled row's buttons act on the client
        // it shows now, not on the client it was built for.
        holder.btn_call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(client.getC_phone()))
                    TelUtil.showCallDialog(client.getC_phone(), R.string.title_call, context, null);
            }
        });

        holder.btn_message.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (!TextUtils.isEmpty(client.getC_phone())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("address", client.getC_phone());
                    // Opens the messaging app with the number filled in as the recipient; an empty
                    // or null number makes the button do nothing.
                    intent.setType("vnd.android-dir/mms-sms");
                    context.startActivity(intent);
                }

            }
        });
        if(showCb){
            holder.cb.setVisibility(View.VISIBLE);
        }else{
            holder.cb.setVisibility(View.GONE);
        }
        
        // The new listener must be set before setChecked below, or the old listener, still bound
        // to the row's previous client, would add or remove that client's number. With this order,
        // a box that already matches checkedList triggers nothing. A box that changes state calls
        // addCheckItem or removeCheckItem for the current client, which leaves checkedList as it
        // was.
        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addCheckItem(client.getC_phone());
                } else {
                    removeCheckItem(client.getC_phone());
                }
            }
        });
        if (checkedList.contains(client.getC_phone())) {
            holder.cb.setChecked(true);
        } else {
            holder.cb.setChecked(false);
        }
        return contentView;
    }
    public List<String> getCheckedList(){
        return checkedList;
    }
    /**
     * The adapter keeps the given list object itself, so later checks and unchecks also change the
     * caller's list.
     */
    public void setAllNumcheckedList(List<String> str_num){
            checkedList = str_num;
    }
    public String getAllNumString(){
        return getPhoneNumString(checkedList);
    }
    /**
     * Joins the numbers with semicolons and adds none at the end: ["111", "222"] gives "111;222",
     * and an empty list gives "".
     */
    public String getPhoneNumString(List<String> ls){
    	String s="";
    	for(int i=0;i<ls.size();i++){
    		s+=ls.get(i);
    		if(i!=ls.size()-1){
    			s+=";";
    		}
    	}
    	return s;
    }
    /**
     * A duplicate is ignored and sends no message, so the handler hears only real additions.
     */
    public void addCheckItem(String item) {
        if (!checkedList.contains(item)) {
            checkedList.add(item);
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Removes one occurrence, if there is one, and sends message 0 even when the number was not
     * selected.
     */
    public void removeCheckItem(String item) {
        checkedList.remove(item);
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Empties the selection and redraws the rows so every box unchecks; no handler message is
     * sent.
     */
    public void removeAll() {
        checkedList.removeAll(checkedList);
        notifyDataSetChanged();
    }

    /**
     * 全选
     */
    public synchronized void checkAll() {
        getall();
        notifyDataSetChanged();
    }

    /**
     * Replaces the selection with every loaded client's phone in list order. Clients sharing a
     * number add it once, as addCheckItem does.
     */
    private void getall() {
        checkedList.clear();
        for (int i = 0; i < getList().size(); i++) {
            if (!checkedList.contains(getList().get(i).getC_phone()))
                checkedList.add(getList().get(i).getC_phone());
        }
    }

    class ViewHolder {
        TextView c_name;
        TextView c_tel;
        TextView c_addtime;
        Button btn_message;
        Button btn_call;
        CheckBox cb;
        View reserveTag;
    }

    /**
     * @return the showCb
     */
    public boolean isShowCb() {
        return showCb;
    }

    /**
     * @param showCb the showCb to set
     */
    public void setShowCb(boolean showCb) {
        this.showCb = showCb;
    }

}
