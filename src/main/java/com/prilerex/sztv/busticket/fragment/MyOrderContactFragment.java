/*
 * Shows the logged-in user's saved passenger contacts in a list and lets them add, edit or delete
 * entries through an overlay form. onActivityCreated wires the form and list to the shared
 * OrderServer and user id, then loadData fills myContacts, the list the adapter renders. Every
 * server call runs in an AsyncTask: doInBackground treats a non-null message string from
 * OrderServer as failure, and onPostExecute updates myContacts and notifies the adapter on the UI
 * thread. The overlay's visibility and the inEdit flag are changed only by switchUI, and the add,
 * edit and delete buttons do nothing while inEdit is true.
 */
package com.prilerex.sztv.busticket.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilerex.sztv.R;
import com.prilerex.sztv.busticket.data.ContactEntity;
import com.prilerex.sztv.busticket.webservices.OrderServer;

import java.util.ArrayList;
import java.util.List;

public class MyOrderContactFragment extends BaseContentFragment implements View.OnClickListener {

    private OrderServer orderServer;
    private ListView list;
    private OnMyContactAdapter myAdapter;
    private List<ContactEntity> myContacts;
    private View addLayout;
    private EditText username;
    private EditText personId;
    private EditText phoneNumber;
    private Button addNewOne;
    private View headView;
    private String userId;
    private TextView contactTitle;
    // index of the contact being edited, -1 when adding a new one
    private int editPosition = -1;
    /**
     * True while the add/edit form overlay is visible. Only switchUI flips it, so it always
     * matches the overlay's visibility.
     */
    private boolean inEdit = false;

    @Override
    public int getTitleResourceId() {
        return R.string.bus_tickets_myorder_contact_title;
    }

    @Override
    public NavbarFragment.NavbarStyle getNavbarStyle() {
        return NavbarFragment.NavbarStyle.ChildTransparentMenu;
    }

    @Override
    public boolean needLogin() {
        return true;
    }

    @Override
    public boolean hideTabbar() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is inflated without a parent so it can be attached later with addHeaderView,
        // once the ListView has been found in onActivityCreated.
        headView = inflater.inflate(R.layout.bus_tickets_myorder_contact_list_head, null);
        return inflater.inflate(R.layout.bus_tickets_myorder_contact_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        orderServer = actionListener.getActionData().getOrderService();
        userId = actionListener.getActionData().getUserId();
        addLayout = getActivity().findViewById(R.id.bus_tickets_contact_add_layout);

        Button cancel = (Button) getActivity().findViewById(R.id.bus_tickets_contact_cancel);
        cancel.setOnClickListener(this);
        Button addInPop = (Button) getActivity().findViewById(R.id.bus_tickets_contact_ok);
        addInPop.setOnClickListener(this);

        addNewOne = (Button) getActivity().findViewById(R.id.bus_tickets_contact_submit);
        addNewOne.setOnClickListener(this);

        username = (EditText) getActivity().findViewById(R.id.bus_tickets_name_add);
        personId = (EditText) getActivity().findViewById(R.id.bus_tickets_personid_add);
        phoneNumber = (EditText) getActivity().findViewById(R.id.bus_tickets_phone_add);
        contactTitle = (TextView) getActivity().findViewById(R.id.bus_tickets_contact_title);

        // This is the adapter's backing list. Every async task mutates this same instance and then
        // calls notifyDataSetChanged, so it must not be replaced.
        myContacts = new ArrayList<ContactEntity>();
        list = (ListView)getActivity().findViewById(android.R.id.list);
        // The header is added before setAdapter, an order older ListView versions require.
        // Positions passed to the adapter's getView exclude the header, so they index myContacts
        // directly.
        list.addHeaderView(headView);
        myAdapter = new OnMyContactAdapter(getActivity(), R.layout.bus_tickets_order_contact_list_item, myContacts);
        list.setAdapter(myAdapter);

        loadData();
    }

    /**
     * Sends a new contact to the server. On success the same object is appended locally; on
     * failure nothing is added and the server's message is toasted. onClick has already closed the
     * form before this runs.
     */
    private void addContact(ContactEntity contact) {
        AsyncTask<ContactEntity, Void, ContactEntity> task = new AsyncTask<ContactEntity, Void, ContactEntity>() {

            String msg;

            @Override
            protected void onPostExecute(ContactEntity result) {
                if (result != null) {
                    myContacts.add(result);
                    myAdapter.notifyDataSetChanged();
                }
                if (msg != null) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
                // On failure the message is shown as a toast.
            }

            @Override
            protected ContactEntity doInBackground(ContactEntity... params) {
                ContactEntity result = params[0];
                // A null message means success. Any non-null message discards the result, so the
                // contact is not added locally.
                msg = orderServer.addContact(userId, result);
                if (msg != null) {
                    result = null;
                }
                return result;
            }
        };
        task.execute(contact);
    }

    /**
     * onClick has already changed the entity in place, so on success only a redraw is needed. On
     * failure the local list holds unsaved edits, so it is cleared and reloaded from the server.
     * The form closes only when the result arrives, so inEdit stays true and blocks other row
     * actions meanwhile.
     */
    private void editContact(ContactEntity contact) {
        AsyncTask<ContactEntity, Void, ContactEntity> task = new AsyncTask<ContactEntity, Void, ContactEntity>() {

            String msg;

            @Override
            protected void onPostExecute(ContactEntity result) {
                if (result != null) {
                    myAdapter.notifyDataSetChanged();
                }
                else {
                    myContacts.clear();
                    myAdapter.notifyDataSetChanged();
                    loadData();
                }
                if (msg != null) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
                // switchUI runs here rather than in onClick, so the form closes whether the edit
                // succeeded or failed.
                switchUI();
            }

            @Override
            protected ContactEntity doInBackground(ContactEntity... params) {
                ContactEntity result = params[0];
                msg = orderServer.editContact(userId, result);
                if (msg != null) {
                    result = null;
                }
                return result;
            }
        };
        task.execute(contact);
    }

    /**
     * Deletes on the server, then removes the object from myContacts. A failed delete leaves the
     * list unchanged and shows no message.
     */
    private void deleteContact(ContactEntity contact) {
        AsyncTask<ContactEntity, Void, ContactEntity> task = new AsyncTask<ContactEntity, Void, ContactEntity>() {


            @Override
            protected void onPostExecute(ContactEntity result) {
                if (result != null) {
                    // remove(Object) drops the first element equal to the entity, which was taken
                    // from myContacts in the delete dialog.
                    myContacts.remove(result);
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected ContactEntity doInBackground(ContactEntity... params) {
                ContactEntity result = params[0];
                String msg = orderServer.deleteContact(userId, result.getId());
                if (msg != null) {
                    result = null;
                }
                return result;
            }
        };
        task.execute(contact);
    }

    /**
     * Fetches the user's contacts and appends them to myContacts without clearing it first. A
     * caller that wants a fresh list must clear it beforehand, as editContact's failure path does.
     */
    private void loadData() {
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {

            private List<ContactEntity> loaded;

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    if (loaded != null) {
                        myContacts.addAll(loaded);
                    }
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected Boolean doInBackground(String... params) {
                // A null list from the server leaves myContacts empty. The task still returns
                // true, so the adapter is always notified. The rows reach the adapter's list in
                // onPostExecute, on the UI thread.
                loaded = orderServer.getContactList(params[0]);
                return true;
            }
        };
        task.execute(userId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Cancel only closes the form. editPosition keeps its value until the form is next opened
        // for adding or editing, which sets it again.
        case R.id.bus_tickets_contact_cancel: {
            switchUI();
        }
            break;
        case R.id.bus_tickets_contact_ok: {
            boolean canAdd = true;
            String uname = username.getText().toString();
            String id = personId.getText().toString();
            String phone = phoneNumber.getText().toString();

            // The name must be non-empty and made only of characters in the Unicode range U+4E00
            // to U+9FA5, so Latin letters, spaces or digits fail. Each failed check breaks out
            // before editPosition is reset, so the form stays open in the same add or edit mode.
            if (!(uname.length() > 0 && uname.matches("^[\u4e00-\u9fa5]+$"))) {
                actionListener.showAlert("联系人", "请输入有效姓名！");
                break;
            }
            // The ID must be exactly 18 characters: 17 digits, then a digit or x/X. Seventeen
            // digits followed by X passes; a 15-digit number fails the length test.
            if (!(id.length() == 18 && id.substring(0, 17).matches("^[0-9]+$") && id.substring(17, 18).matches(
                    "[0-9xX]"))) {
                actionListener.showAlert("联系人", "请输入有效证件号码！");
                break;
            }
            // Only a length of 11 and a leading '1' are checked, so 13800000000 passes and 12345
            // fails on length.
            if (!(phone.length() == 11 && phone.startsWith("1"))) {
                actionListener.showAlert("联系人", "手机号码无效，请重新输入！");
                break;
            }
            
            // In edit mode the existing object is changed before the server replies. If the edit
            // fails, editContact reloads the list from the server.
            if (editPosition > -1) {
                ContactEntity entity = myContacts.get(editPosition);
                entity.setName(uname);
                entity.setPhoneNubmer(phone);
                entity.setPersonId(id);
                editContact(entity);
            }
            else {
                // The duplicate check compares only the ID number and applies only to new
                // contacts.
                for (ContactEntity entity : myContacts) {
                    if (entity.getPersonId().equals(id)) {
                        canAdd = false;
                        break;
                    }
                }
                if (!canAdd) {
                    actionListener.showAlert("联系人", "该乘车人已存在，请使用不同的姓名和证件！");
                    break;
                }
                ContactEntity entity = new ContactEntity();
                entity.setName(uname);
                entity.setPhoneNubmer(phone);
                entity.setPersonId(id);
                // The form closes before the request starts, so the list is usable while
                // addContact runs.
                switchUI();
                addContact(entity);
            }
            // Reset after both paths, so the form defaults to adding unless an edit row sets the
            // position again.
            editPosition = -1;
        }
            break;
        case R.id.bus_tickets_contact_submit: {
            // Clears the fields and sets adding mode before opening the form. It is ignored while
            // the form is already open.
            if (!inEdit) {
                personId.setText("");
                username.setText("");
                phoneNumber.setText("");
                editPosition = -1;
                contactTitle.setText("添加新乘客");
                switchUI();
            }
        }
            break;
        case R.id.bus_tickets_contact_edit: {
            if (!inEdit) {
                // The index comes from the tag that getView sets on each bind, so it is the row's
                // current position in myContacts.
                editPosition = Integer.parseInt(v.getTag(R.id.bus_tickets_contact_edit).toString());
                ContactEntity entity = myContacts.get(editPosition);
                personId.setText(entity.getPersonId());
                username.setText(entity.getName());
                phoneNumber.setText(entity.getPhoneNubmer());
                contactTitle.setText("修改乘客信息");
                switchUI();
            }
        }
            break;
        case R.id.bus_tickets_contact_del: {
            if (!inEdit) {
                // position is captured now and read again when the user confirms. Whatever entity
                // sits at that index at confirm time is the one deleted.
                final int position = Integer.parseInt(v.getTag(R.id.bus_tickets_contact_del).toString());
                actionListener.showAlert("删除确认", "你确认要删除当前选择的联系人吗？", new AlertFragment.DialogClickListener() {
                    @Override
                    public void doPositiveClick() {
                        ContactEntity entity = myContacts.get(position);
                        deleteContact(entity);
                    }
                    @Override
                    public void doNegativeClick() {  }
                });
            }
        }
            break;
        default:
            break;
        }
    }

    /**
     * Opening shows the overlay above the list and disables the list and add button. Closing hides
     * the overlay, re-enables them and asks the host to close the soft keyboard.
     */
    private void switchUI() {
        if (inEdit) {
            addLayout.setVisibility(View.GONE);
            list.setEnabled(true);
            addNewOne.setEnabled(true);
            actionListener.checkAndCloseIMM();
        }
        else {
            addLayout.setVisibility(View.VISIBLE);
            addLayout.bringToFront();
            list.setEnabled(false);
            addNewOne.setEnabled(false);
        }
        inEdit = !inEdit;
    }

    /**
     * Renders each ContactEntity as a row with name, ID and phone, plus edit and delete buttons
     * that report to the fragment's onClick.
     */
    class OnMyContactAdapter extends ArrayAdapter<ContactEntity> {

        public OnMyContactAdapter(Context context, int textViewResourceId, List<ContactEntity> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Rows may be recycled, so the tags and listeners below are set on every call. A
            // reused row then carries its current position, not the one it was first built for.
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.bus_tickets_myorder_contact_list_item, null);
            }
            ContactEntity entity = getItem(position);
            View edit = row.findViewById(R.id.bus_tickets_contact_edit);
            edit.setTag(R.id.bus_tickets_contact_edit, position);
            edit.setOnClickListener(MyOrderContactFragment.this);
            View del = row.findViewById(R.id.bus_tickets_contact_del);
            del.setTag(R.id.bus_tickets_contact_del, position);
            del.setOnClickListener(MyOrderContactFragment.this);
            TextView name = (TextView) row.findViewById(R.id.bus_tickets_name);
            name.setText(entity.getName());
            TextView personId = (TextView) row.findViewById(R.id.bus_tickets_personid);
            personId.setText(entity.getPersonId());
            TextView phone = (TextView) row.findViewById(R.id.bus_tickets_phone);
            phone.setText(entity.getPhoneNubmer());
            return row;
        }
    }
}
